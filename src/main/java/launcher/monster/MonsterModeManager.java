/*
 * Watches the system power_save_type setting and reacts when the device enters or leaves the mode
 * with value 5. init registers a ContentObserver whose changes are posted to the HeavyWorker
 * handler as updateRunnable. That runnable recomputes the mode flags through refreshMode and
 * closes the PelsaLia view through updateBehavior. When the theme has monster dynamic icons and
 * the mode was entered or left, it also clears the icon cache, refreshes the drag layer, snaps a
 * moving workspace and animates the desktop icons. release unregisters the observer, and init can
 * then be called again.
 */
package launcher.monster;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.provider.Settings;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.ui.Workspace;

import app.iconcache.IconCache;
import app.launcher.style.PelsaLiaManager;
import app.launcher.util.HeavyWorker;
import app.style.IconStyleImageUtil;
import app.theme.ThemeUtils;

import iconstyle.IconStyleChangeTask;

import log2.Logger;

/**
 * 电竞态逻辑
 */
public class MonsterModeManager {
    private static final String TAG = "Launcher.MonsterModeManager";

    /**
     * Only this exact URI is observed, since registration passes false for descendants.
     */
    private final Uri powerSaveUri = Settings.System.getUriFor("power_save_type");
    private Context context;
    private ContentObserver settingsObserver = null;

    /**
     * These flags are written on the HeavyWorker thread and read through isMonsterMode from other
     * threads, hence volatile.
     */
    private volatile boolean isMonsterMode = false;
    private volatile boolean isEnterMonster = false; // 是否进入电竞态
    private volatile boolean isExitMonster = false; // 是否退出电竞态
    private boolean isAlienMode = false; // 是否进入异星态
    private boolean monsterChanged = false; //电竞态是否发生变化

    public static MonsterModeManager getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        public static final MonsterModeManager instance = new MonsterModeManager();
    }

    private MonsterModeManager() {
    }

    public boolean isMonsterMode() {
        return isMonsterMode;
    }

    /**
     * Unregisters only after init has stored a context; failures are logged, and both fields are
     * cleared so a later init starts fresh.
     */
    public void release() {
        if (context != null) {
            try {
                context.getContentResolver().unregisterContentObserver(settingsObserver);
            } catch (Exception e) {
                Logger.exception(TAG, "onDestroy exception:", e);
            }
        }
        context = null;
        settingsObserver = null;
    }

    public void init(Context context) {
        if (context == null) {
            return;
        }
        // Stores the application context so the observer does not keep the caller's context alive.
        this.context = context.getApplicationContext();
        settingsObserver = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                Logger.d(TAG, "onChange...");
                // Removing a pending run first merges a burst of changes into one update.
                HeavyWorker.getHandler().removeCallbacks(updateRunnable);
                HeavyWorker.getHandler().post(updateRunnable);
            }
        };
        try {
            // If registration throws, the error is ignored and no updates will arrive.
            this.context.getContentResolver().registerContentObserver(
                    powerSaveUri, false, settingsObserver);
        } catch (Exception e) {
            // do nothing
        }
    }

    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            final Launcher launcher = Launcher.getInstance();
            if (launcher == null) {
                return;
            }
            // The Launcher serves as the Context for reading the setting.
            MonsterModeManager.this.refreshMode(launcher);
            updateBehavior();

            // 图标是否支持电竞态
            if (!ThemeUtils.hasMonsterDynamicIcons()) {
                return;
            }
            // Icons are only reloaded on a transition or while the mode stays on, since
            // isEnterMonster stays true on every read of 5.
            if (isEnterMonster || isExitMonster) {
                // Cached icons are dropped so the redraws that follow load icons for the new mode.
                IconCache.getInstance().clearCache();
                monsterChanged = true;
                if (launcher.getDragLayer() != null) {
                    launcher.getDragLayer().refresh(true, -1, "MonsterModeChanged");
                }
                final Workspace workspace = launcher.getWorkspace();
                if (workspace == null) {
                    Logger.w(TAG, "workspace is null.");
                    return;
                }

                if (launcher.getHandler() != null) {
                    // Snapping is posted to the launcher's own handler instead of running on the
                    // HeavyWorker thread.
                    launcher.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (workspace != null && workspace.isPageMoving()) {
                                workspace.snapToNearestPage();
                            }
                        }
                    });
                }

                if (workspace.getCurrentScreen() == null) {
                    Logger.e(TAG, "workspace current screen is null.");
                    return;
                }
                PelsaLiaManager.updateDesktopIconWithAnimation(IconStyleChangeTask.iconChangeTypeNormal, 0, 3);
            } else {
                Logger.d(TAG, "not enter or exit monster mode.");
            }

        }
    };

    /**
     * Runs on every setting change, whatever the new mode, and only closes PelsaLia when it is
     * showing.
     */
    public void updateBehavior() {
        boolean bLauncherCreated = Launcher.getInstance() != null;
        if (!bLauncherCreated) {
            Logger.d(TAG, "updateBehaviorIqooMode launcher is null");
            return;
        }
        if (PelsaLiaManager.getInstance().isPelsaLiaShowing()) {
            PelsaLiaManager.getInstance().closePelsaLia("Launcher.MonsterModeManager-updateBehaviorIqooMode");
        }
    }

    /**
     * 上一次电竞模式类型
     */
    private static int lastPowerSaveType = 1;

    public void refreshMode(Context context) {
        if (context == null) {
            return;
        }
        // A missing setting reads as 1, the same as the initial lastPowerSaveType.
        int newMode = Settings.System.getInt(context.getContentResolver(),
                "power_save_type", 1);
        // power_save_type 5 is the monster mode
        isMonsterMode = newMode == 5;

        // Examples: 1 then 5 sets enter; 5 then 1 sets exit; 1 then 2 clears both.
        if (isMonsterMode) {
            isEnterMonster = true;
            isExitMonster = false;
        } else {
            isExitMonster = lastPowerSaveType == 5;
            isEnterMonster = false;
        }
        // Kept in a static field, so the previous value survives release and a new init.
        lastPowerSaveType = newMode;
        // 异星态图标形变是否关闭
        IconStyleImageUtil.getInstance().initVariableIconState();
        // Only recorded and logged here; nothing in this class reads it.
        isAlienMode = IconStyleImageUtil.getInstance().getVariableIconDisabled();
        Logger.d(TAG, "newMode: " + newMode + ", enter: " + isEnterMonster + ", exist: " + isExitMonster + ", mIsAlienMode: " + isAlienMode);
    }

}
