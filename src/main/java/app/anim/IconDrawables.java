/*
 * Loads one of several drawable resources through the application's Resources, choosing by two
 * flags and the current layout type. getIcon, getIconWithFlag, getAltIcon and getAltIconWithFlag
 * all end in resolveIcon, with primary set to true for the first two and false for the alternates.
 * When secondary is set and LayoutMetrics reports layout type 4 or 6, a layout-specific pair of
 * resources is used, and every other case falls back to a default pair.
 */
package app.anim;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.evmerel.launcher2.LauncherApplication;

import app.launcher.layout.LayoutMetrics;

public class IconDrawables {
    public static Drawable getIcon(boolean secondary) {
        return getIconWithFlag(secondary, (Boolean)null);
    }

    public static Drawable getIconWithFlag(boolean secondary, Boolean flag) {
        return resolveIcon(true, secondary, flag);
    }

    public static Drawable resolveIcon(boolean primary, boolean secondary, Boolean flag) {
        int resId;
        if (secondary) {
            if (LayoutMetrics.currentLayoutType() == 4) {
                if (primary) {
                    resId = 2131231845;
                } else {
                    resId = 2131231842;
                }

                // mutate() gives the returned drawable its own state, so a color filter or alpha
                // set on it does not spread to other drawables loaded from the same resource.
                return LauncherApplication.getInstance().getResources().getDrawable(resId, null).mutate();
            }

            if (LayoutMetrics.currentLayoutType() == 6) {
                if (primary) {
                    resId = 2131231844;
                } else {
                    resId = 2131231841;
                }

                return LauncherApplication.getInstance().getResources().getDrawable(resId, null).mutate();
            }
        }

        Resources resources = LauncherApplication.getInstance().getResources();
        if (primary) {
            resId = 2131231843;
        } else {
            resId = 2131231840;
        }

        return resources.getDrawable(resId, null).mutate();
    }

    public static Drawable getAltIcon(boolean secondary) {
        return getAltIconWithFlag(secondary, (Boolean)null);
    }

    public static Drawable getAltIconWithFlag(boolean secondary, Boolean flag) {
        return resolveIcon(false, secondary, flag);
    }
}
