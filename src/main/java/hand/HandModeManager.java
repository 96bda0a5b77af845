package hand;

import android.content.Context;
import android.provider.Settings;

import com.evmerel.launcher2.LauncherApplication;

/**
 * One-handed mode of the system. While it is active, a home press shows the locate tip instead of
 * moving the workspace.
 */
public class HandModeManager {
    private static final String ONE_HANDED_MODE_ACTIVATED = "one_handed_mode_activated";
    private static final HandModeManager INSTANCE = new HandModeManager();

    public static HandModeManager getInstance() {
        return INSTANCE;
    }

    /**
     * @return true while the system's one-handed mode is active
     */
    public boolean isPending() {
        Context context = LauncherApplication.getInstance();
        // Before the application instance exists, the mode counts as inactive.
        if (context == null) {
            return false;
        }
        // A missing setting reads as 0; only exactly 1 counts as active.
        return Settings.Secure.getInt(context.getContentResolver(), ONE_HANDED_MODE_ACTIVATED, 0) == 1;
    }
}
