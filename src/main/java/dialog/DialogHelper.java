package dialog;

import log2.Logger;

/**
 * Switch for the launcher's own dialogs: they are turned on once the home activity has finished
 * its early set-up, so no dialog opens over a half-built window.
 */
public class DialogHelper {
    private static final String TAG = "DialogHelper";

    /**
     * Volatile, so a value set on one thread is seen on the others.
     */
    private static volatile boolean sDialogEnabled = false;

    public static void setDialogEnabled(boolean enabled) {
        // Logged before the write, so the old value still shows.
        Logger.debug(TAG, "setDialogEnabled " + sDialogEnabled + " -> " + enabled);
        sDialogEnabled = enabled;
    }
}
