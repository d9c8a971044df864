package javax.microedition.lcdui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * MIDP alert, shown as a dialog with one button per command over the current view: a STOP (6)
 * command on the positive button, BACK (2) on the negative one, any other on the neutral one.
 */
public class Alert extends Displayable {

    private final String title;
    private final String alertText;

    public Alert(String title, String alertText, Image alertImage, AlertType alertType) {
        this.title = title;
        this.alertText = alertText;
    }

    /**
     * Shows the dialog; called on the UI thread. A button click hands its command to the listener.
     */
    void show(Activity act) {
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setTitle(title);
        builder.setMessage(alertText);
        for (final Command cmd : commands) {
            DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface di, int which) {
                    if (commandListener != null) {
                        commandListener.commandAction(cmd, Alert.this);
                    }
                }
            };
            if (cmd.getCommandType() == 6) {
                builder.setPositiveButton(cmd.getLabel(), click);
            } else if (cmd.getCommandType() == 2) {
                builder.setNegativeButton(cmd.getLabel(), click);
            } else {
                builder.setNeutralButton(cmd.getLabel(), click);
            }
        }
        builder.create().show();
    }
}
