package app.util3;

import android.content.res.Configuration;

import com.evmerel.launcher2.LauncherApplication;

/** Picks the icon of the no-network reminder for the current light or dark mode. */
public final class IconResolver {
    private IconResolver() {
    }

    public static int getIconRes() {
        int night = LauncherApplication.getInstance().getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK;
        return night == Configuration.UI_MODE_NIGHT_YES
                ? android.R.drawable.ic_dialog_alert : android.R.drawable.stat_sys_warning;
    }
}
