package theme;

import com.evmerel.launcher2.Launcher;

/**
 * Holds the launcher activity for theme work; the launcher clears it when it is destroyed.
 */
public class ThemeHelper {
    private static Launcher sLauncher;

    public static void setLauncher(Launcher launcher) {
        sLauncher = launcher;
    }

    public static Launcher getLauncher() {
        return sLauncher;
    }
}
