package javax.microedition.lcdui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordetix.android.GameActivity;

import java.util.Vector;

/**
 * MIDP screen holding a list of items and a row of commands. Its view is the title, the items in
 * the container of layout midpform and one Button per command in a row of layout commandarea.
 */
public class Form extends Displayable {

    private final String title;

    private final Vector<Item> items = new Vector<Item>();

    private View view;

    public Form(String title) {
        this.title = title;
    }

    public int append(Item item) {
        items.addElement(item);
        return items.size() - 1;
    }

    public Item get(int itemNum) {
        return items.elementAt(itemNum);
    }

    /**
     * Not MIDP: the commands added to this form, in order.
     */
    public Vector<Command> getCommands() {
        return commands;
    }

    /**
     * Not MIDP: the listener set with setCommandListener.
     */
    public CommandListener getCommandListener() {
        return commandListener;
    }

    /**
     * Built once, with the items and commands the form holds then.
     */
    public View getView() {
        if (view == null) {
            GameActivity act = GameActivity.DEFAULT_ACTIVITY;
            LayoutInflater inflater = act.getLayoutInflater();
            LinearLayout root = new LinearLayout(act);
            root.setOrientation(LinearLayout.VERTICAL);

            TextView titleView = new TextView(act);
            titleView.setText(title);
            root.addView(titleView);

            View formView = inflater.inflate(act.getResourceId("layout", "midpform"), root, false);
            ViewGroup container = (ViewGroup) formView.findViewById(act.getResourceId("id", "midpform"));
            for (Item item : items) {
                container.addView(item.getView());
            }
            root.addView(formView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

            ViewGroup commandArea = (ViewGroup) inflater.inflate(act.getResourceId("layout", "commandarea"), root, false);
            for (final Command cmd : commands) {
                Button button = new Button(act);
                button.setText(cmd.getLabel());
                button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (commandListener != null) {
                            commandListener.commandAction(cmd, Form.this);
                        }
                    }
                });
                commandArea.addView(button);
            }
            root.addView(commandArea);
            view = root;
        }
        return view;
    }
}
