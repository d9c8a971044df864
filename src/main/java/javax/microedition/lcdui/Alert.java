package javax.microedition.lcdui;

/**
 * MIDP alert, shown as a dialog with one button per command over the current view.
 */
public class Alert extends Displayable {

    private final String title;
    private final String alertText;
    private final Image alertImage;
    private final AlertType alertType;

    public Alert(String title, String alertText, Image alertImage, AlertType alertType) {
        this.title = title;
        this.alertText = alertText;
        this.alertImage = alertImage;
        this.alertType = alertType;
    }
}
