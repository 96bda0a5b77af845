/*
 * Wraps a platform LauncherActivityInfo so launcher code can read an activity's icons, label,
 * component, install time and user through one type. Every getter delegates straight to the held
 * info, and getUserHandle converts the platform user into the launcher's UserHandleCompat.
 */
package app.launcher.compat;

import android.content.ComponentName;
import android.content.pm.LauncherActivityInfo;
import android.graphics.drawable.Drawable;

import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;

public class LauncherActivityWrapper {
    /**
     * Kept exactly as passed in, so a null info makes every getter except getActivityInfo throw.
     */
    private LauncherActivityInfo activityInfo;

    public LauncherActivityWrapper(LauncherActivityInfo activityInfo) {
        this.activityInfo = activityInfo;
    }

    public Drawable getBadgedIcon(int density) {
        return activityInfo.getBadgedIcon(density);
    }

    public ComponentName getComponentName() {
        return activityInfo.getComponentName();
    }

    public long getFirstInstallTime() {
        return activityInfo.getFirstInstallTime();
    }

    public Drawable getIcon(int density) {
        return activityInfo.getIcon(density);
    }

    public CharSequence getLabel() {
        return activityInfo.getLabel();
    }

    public LauncherActivityInfo getActivityInfo() {
        return activityInfo;
    }

    public UserHandleCompat getUserHandle() {
        return UserHandleCompat.fromUserHandle(activityInfo.getUser());
    }
}
