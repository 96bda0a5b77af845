package launcher.upgrade;

import android.content.ComponentName;

public class LauncherConstants {
    /**
     * AutoUpgradeManager compares this package name with the resolved default home.
     */
    public static final ComponentName launcherComponent =
            new ComponentName("com.evmerel.launcher2", "com.evmerel.launcher2.Launcher");
}
