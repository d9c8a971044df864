package javax.microedition.lcdui;

import java.util.Vector;

/**
 * MIDP screen holding a list of items and a row of commands.
 */
public class Form extends Displayable {

    private final String title;

    public Form(String title) {
        this.title = title;
    }

    public int append(Item item) {
        throw new UnsupportedOperationException("written by issue #3 (Platform)");
    }

    public Item get(int itemNum) {
        throw new UnsupportedOperationException("written by issue #3 (Platform)");
    }

    /**
     * Not MIDP: the commands added to this form, in order.
     */
    public Vector<Command> getCommands() {
        throw new UnsupportedOperationException("written by issue #3 (Platform)");
    }

    /**
     * Not MIDP: the listener set with setCommandListener.
     */
    public CommandListener getCommandListener() {
        return commandListener;
    }
}
