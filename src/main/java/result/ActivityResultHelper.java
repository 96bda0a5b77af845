package result;

import com.evmerel.launcher2.Launcher;

import log2.Logger;

/**
 * Handles activity results the launcher passes on (request 2 returning OK is handled as type 0).
 */
public class ActivityResultHelper {
    /**
     * -1 until the first result is handled.
     */
    private static int sLastHandledType = -1;

    public static void handle(Launcher launcher, int type) {
        // Only the type is kept; the launcher is logged, not stored.
        sLastHandledType = type;
        Logger.info("Launcher.ActivityResultHelper", "handle result type " + type + " for " + launcher);
    }

    public static int getLastHandledType() {
        return sLastHandledType;
    }
}
