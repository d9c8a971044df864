package javax.microedition.lcdui;

/**
 * MIDP command: a label, a type and a priority. Unlike MIDP, any type is accepted, including 0.
 */
public class Command {

    private final String label;
    private final int commandType;

    public Command(String label, int commandType, int priority) {
        this.label = label;
        this.commandType = commandType;
    }

    public String getLabel() {
        return label;
    }

    public int getCommandType() {
        return commandType;
    }
}
