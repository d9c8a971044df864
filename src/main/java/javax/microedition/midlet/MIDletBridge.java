package javax.microedition.midlet;

import android.os.Bundle;

/**
 * Lets the activity, in another package, create a MIDlet and drive its protected lifecycle methods.
 */
public final class MIDletBridge {

    private MIDletBridge() {
    }

    /**
     * Creates, without starting it, the MIDlet whose class the meta-data names under "midlet".
     */
    public static MIDlet create(Bundle metaData) throws Exception {
        MIDlet midlet = (MIDlet) Class.forName(metaData.getString("midlet")).newInstance();
        midlet.appProperties = metaData;
        return midlet;
    }

    public static void startApp(MIDlet midlet) throws MIDletStateChangeException {
        midlet.startApp();
    }

    public static void pauseApp(MIDlet midlet) {
        midlet.pauseApp();
    }

    public static void destroyApp(MIDlet midlet, boolean unconditional) throws MIDletStateChangeException {
        midlet.destroyApp(unconditional);
    }
}
