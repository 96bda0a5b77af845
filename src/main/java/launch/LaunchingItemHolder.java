package launch;

import com.evmerel.launcher2.data.info.ItemInfo2;

/**
 * The item whose activity the launcher is starting. Set just before the start call and reset to
 * null on every path where the launch fails, so a later transition never attaches to a launch
 * that did not happen.
 */
public class LaunchingItemHolder {
    /**
     * Volatile so the value set before the start call is seen by other threads.
     */
    public static volatile ItemInfo2 launchingItem = null;

    public static void setLaunchingItem(ItemInfo2 item) {
        launchingItem = item;
    }
}
