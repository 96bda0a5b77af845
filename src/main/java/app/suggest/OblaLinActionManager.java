/*
 * Handles the enable and disable callbacks of the suggestion widget card through one lazily
 * created shared instance. On disable, unless OblaLinUtils.hasLauncherShortcuts() returns true, it
 * clears the suggestion widget model, resets the refresh control, drops the card pending in
 * SuggestAnimManager, and clears the up-slide hide item and the custom widget crash count.
 * Enabling only logs.
 */
package app.suggest;

import android.content.Context;

import app.copilot.SuggestWidgetsModel;
import app.suggest.util.OblaLinUtils;
import app.suggest.widget.SugWidgetRefreshControl;
import app.crash.widget.CustomWidgetCrashHelper;
import launcher.upslide.UpSlideServiceManager;
import log2.Logger;

/**
 * 动态小布建议小卡片生命周期管理
 */
public class OblaLinActionManager {
    private static final String TAG = "SugWidgetActionManager";
    public static volatile OblaLinActionManager instance;

    /**
     * Double-checked locking: the volatile field lets callers skip the lock once the instance
     * exists, and the second null check inside the lock stops two threads from each creating one.
     */
    public static OblaLinActionManager getInstance() {
        if (instance == null) {
            synchronized (OblaLinActionManager.class) {
                if (instance == null) {
                    instance = new OblaLinActionManager();
                }
            }
        }
        return instance;
    }

    /**
     * 小布建议小卡片被禁用时清除相关缓存，本地已生成快捷方式时不清除
     */
    public void onWidgetDisabled(Context context) {
        Logger.d(TAG, "onDisabled");
        // Returning here leaves every cache below untouched, so the model and refresh state
        // survive the disable.
        if (OblaLinUtils.hasLauncherShortcuts()) {
            return;
        }
        SuggestWidgetsModel.getInstance().clear();
        SugWidgetRefreshControl.getInstance().resetAll();
        // The pending card is dropped without restoring its item alpha.
        SuggestAnimManager.getInstance().clearPendingWidget();
        UpSlideServiceManager.getInstance().clearSuggestHideItem();
        CustomWidgetCrashHelper.clearCustomWidgetExceptionCount();
    }

    /**
     * 小布建议小卡片启用回调
     */
    public void onWidgetEnabled(Context context) {
        Logger.d(TAG, "onEnabled");
    }

}
