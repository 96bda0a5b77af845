package clone;

import android.content.Context;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.ItemInfo2;

import app.clone.CloneAppManager;
import log2.Logger;

/**
 * 图标弹出菜单里“应用分身”一项的辅助类：菜单弹出前预读分身状态，点击时把分身请求交给 CloneAppManager。
 */
public final class ClonePresenterHelper {
    private static final String TAG = "Launcher.ClonePresenterHelper";

    private static volatile ClonePresenterHelper sInstance;

    private ClonePresenterHelper() {
    }

    /**
     * Double-checked locking; the volatile field makes the built instance visible to other
     * threads.
     */
    public static ClonePresenterHelper getInstance() {
        if (sInstance == null) {
            synchronized (ClonePresenterHelper.class) {
                if (sInstance == null) {
                    sInstance = new ClonePresenterHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * 预读分身引导标记、分身开关和白名单，菜单需要时已就绪。
     * 服务尚未绑定时开关和白名单保持原值，绑定后由 CloneAppManager 自己刷新。
     */
    public void preload(Context context) {
        // With a null context nothing is preloaded.
        if (context == null) {
            return;
        }
        CloneAppManager manager = CloneAppManager.getInstance();
        // Only the guidance flag reads the context.
        manager.initDualGuidance(context);
        manager.initCanCloneSwitch();
        manager.initWhiteList();
        Logger.debug(TAG, "preload clone state, switch: " + manager.cloneSwitchEnabled);
    }

    /**
     * 记录用户点了分身：保存为当前分身请求（分身用户稍后建好时据此继续），并写入首次分身标记。
     */
    public void reportClone(ItemInfo2 info) {
        if (info == null) {
            return;
        }
        CloneAppManager manager = CloneAppManager.getInstance();
        // Saved as the current request before the first-launch flags are written.
        manager.setCurrentInfo(info);
        // The flags are written with the application context, whatever context the caller holds.
        manager.setFirstLaunchFlags(LauncherApplication.getAppContext(), info);
        Logger.debug(TAG, "reportClone " + info.getPackageName3());
    }
}
