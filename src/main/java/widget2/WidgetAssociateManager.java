/*
 * Keeps one shared instance holding an on/off switch stored as 1 or 0, which starts at 1. Reads of
 * the switch go only to the field. A set always updates the field, and only when the call says it
 * came from the current user tab does it also write the value, under the same key, to both
 * Settings.Global and Settings.System.
 */
package widget2;

import android.content.ContentResolver;
import android.provider.Settings;

import com.evmerel.launcher2.LauncherApplication;

import log2.Logger;

public final class WidgetAssociateManager {
    /**
     * Volatile so that a thread passing the unlocked null check in getInstance sees a fully built
     * instance, not a partly published one.
     */
    public static volatile WidgetAssociateManager instance = null;
    // 1-默认自启动
    public int associateStartUpSwitch = 1;

    public static WidgetAssociateManager getInstance() {
        if (instance == null) {
            synchronized (WidgetAssociateManager.class) {
                // Checked again under the lock so that two threads that both passed the first
                // check still create only one instance.
                if (instance == null) {
                    instance = new WidgetAssociateManager();
                }
            }
        }
        return instance;
    }

    public void setAssociateStartUpSwitch(boolean checked, boolean fromUserCurrTab) {
        // Logged before the assignment, so the number shown is the previous value, not the new
        // one.
        Logger.debug("WidgetAssociateManager", "commitAssociateStartUpSwitch " + checked + "; " + associateStartUpSwitch);
        associateStartUpSwitch = checked ? 1 : 0;
        if(fromUserCurrTab) {
            ContentResolver contentResolver =
                    LauncherApplication.getInstance().getContentResolver();

            Settings.Global.putInt(contentResolver,
                    "current_origin_widget_associate_switch",
                    associateStartUpSwitch);
            Settings.System.putInt(contentResolver,
                    "current_origin_widget_associate_switch",
                    associateStartUpSwitch);
        }
    }
    
    /**
     * 1 - 开启  0 - 关闭
     */
    public boolean isValidSwitchValue(int value) {
        return value == 1 || value == 0;
    }

    public boolean isAssociateStartUpSwitchOn() {
        Logger.debug("WidgetAssociateManager", "isAssociateStartUpSwitchOn " + associateStartUpSwitch);
        // Only 1 counts as on; any other stored number reads as off.
        return associateStartUpSwitch == 1;
    }
}
