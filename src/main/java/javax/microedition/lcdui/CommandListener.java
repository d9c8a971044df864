package javax.microedition.lcdui;

/**
 * MIDP listener that receives the commands chosen on a Displayable.
 */
public interface CommandListener {

    public void commandAction(Command c, Displayable d);
}
