package javax.microedition.lcdui;

/**
 * MIDP alert type: the nature of an Alert.
 */
public class AlertType {

    public static final AlertType INFO = new AlertType();

    protected AlertType() {
    }
}
