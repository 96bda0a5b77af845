package bar;

import android.content.res.Resources;

/**
 * System bar sizes.
 */
public class BarUtil {

    /**
     * @return the status bar height in pixels from the framework's dimension, or 0 when the
     * framework has none
     */
    public static int getStatusBarHeight() {
        Resources res = Resources.getSystem();
        // getIdentifier returns 0 when the framework has no such dimension, hence the id > 0
        // check.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
