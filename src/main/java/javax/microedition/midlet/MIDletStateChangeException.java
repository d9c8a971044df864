package javax.microedition.midlet;

/**
 * MIDP exception thrown when a MIDlet cannot make the requested state change.
 */
public class MIDletStateChangeException extends Exception {
}
