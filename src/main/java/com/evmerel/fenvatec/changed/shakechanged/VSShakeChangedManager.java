/*
 * Turns a device shake into an arrange request while the launcher's menu is showing, and is shared
 * as one process-wide instance. A shake is seen in two ways. The first is an ordered system shake
 * broadcast, which this receiver aborts when arranging is possible. The second is an accelerometer
 * listener (ShakeDetector calling ArrangeTrigger), added on lifecycle start and removed on stop,
 * only in menu states. Both ways use canArrangeItems as the gate. Starting detection also reloads
 * the stored count of remind hints, and canShowRemindHint caps that count at two and saves it
 * after each allowed hint.
 */
package com.evmerel.fenvatec.changed.shakechanged;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.fenvatec.FenvaTecLauncher;
import com.evmerel.fenvatec.data.event.DataManager;
import com.evmerel.fenvatec.data.event.model.ArrangeEvent;
import com.evmerel.fenvatec.sdk.datareport.VSVCodeDataReport;
import com.evmerel.fenvatec.ui.VSCellLayout;
import com.evmerel.fenvatec.ui.presenter.CellPresenter;
import com.evmerel.fenvatec.ui.dragndrop.DragManager;
import com.evmerel.fenvatec.util.DeviceUtils;
import com.evmerel.fenvatec.util.log.Logger;
import com.evmerel.fenvatec.util.executor.BackgroundExecutor2;
import com.evmerel.fenvatec.util.system.InputMethodUtils;

import java.util.concurrent.atomic.AtomicInteger;

public class VSShakeChangedManager extends BroadcastReceiver implements FenvaTecLauncher.LifecycleListener {

    private static final String TAG = "ShakeChangedManager";

    // 整理事件摇晃回调
    class ArrangeTrigger implements ShakeDetector.ShakeListener {
        @Override
        public void onShake() {
            // If the gate fails, the shake is dropped without posting anything.
            if (canArrangeItems()) {
                if (Logger.isDebug) {
                    Logger.debug(TAG, "trigger arrange");
                }
                // 43：摇一摇触发的整理事件
                ArrangeEvent arrangeEvent = new ArrangeEvent(43, ArrangeEvent.EventSource.ALL);
                DataManager.getInstance().post(arrangeEvent);
                VSVCodeDataReport.getInstance(LauncherApplication.getInstance()).reportStateChangeEvent("00009|097");
            }
        }
    }

    /**
     * 静态内部类，避免初始化问题
     */
    private static class InstanceHolder {
        /**
         * The holder class is only initialised on the first getInstance call, so JVM class
         * initialisation creates the instance lazily, once, without explicit locking.
         */
        static VSShakeChangedManager instance = new VSShakeChangedManager();
    }

    /**
     * Tracks only the broadcast receiver registration, not the sensor listener, so
     * registerReceiver is never called twice.
     */
    private boolean registered = false;
    /**
     * Count of remind hints already shown, reloaded from DeviceUtils on each new detection start
     * and compared against the cap of 2.
     */
    private volatile AtomicInteger remindCount = new AtomicInteger(0);
    /**
     * Non-null once startShakeDetection has found a SensorManager; it is the guard against double
     * registration and the listener that stop removes.
     */
    private ShakeDetector shakeDetector = null;
    private ArrangeTrigger arrangeTrigger = null;

    private VSShakeChangedManager() {
        arrangeTrigger = new ArrangeTrigger();
    }

    public static VSShakeChangedManager getInstance() {
        return VSShakeChangedManager.InstanceHolder.instance;
    }

    /**
     * 窗口有焦点、未拖拽且处于菜单状态时可进行整理
     */
    private boolean canArrangeItems() {
        if (FenvaTecLauncher.getInstance() == null) {
            return false;
        }
        FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
        // All three must hold: window focus, no drag in progress, and menu state.
        if (launcher.hasWindowFocus() && !DragManager.getInstance().isDragging() && launcher.isMenuState()) {
            return true;
        }

        Logger.debug(TAG, "arrange item unable, dragging:" + DragManager.getInstance().isDragging());
        return false;
    }

    public void registerShakeReceiver(final Context context) {
        if (!registered) {
            try {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("android.vivo.action.shake");
                // Priority 900 puts this receiver ahead of lower-priority receivers in ordered
                // delivery, so abortBroadcast in onReceive can keep the shake from reaching them.
                intentFilter.setPriority(900);
                context.registerReceiver(this, intentFilter);
                // Set only after registerReceiver returns, so if it throws
                // IllegalArgumentException the flag stays false and a later call retries.
                registered = true;
            } catch (IllegalArgumentException e) {
                Logger.warn(TAG, "registReceiver e: ", e);
            }
        }
    }

    // 生命周期start，开启摇晃监听
    @Override
    public void start() {
        if (com.evmerel.fenvatec.FenvaTecLauncher.getInstance() == null) {
            return;
        }
        // Only the four menu states start detection; any other state falls through the switch,
        // which has no default, and nothing happens.
        switch (com.evmerel.fenvatec.FenvaTecLauncher.getInstance().getState()) {
            case MENU:
            case MENU_FOLDER:
            case MENU_DRAG:
            case MENU_FOLDER_DRAG:
                startShakeDetection();
                break;
        }
    }

    // 生命周期stop，关闭摇晃监听
    @Override
    public void stop() {
        if (com.evmerel.fenvatec.FenvaTecLauncher.getInstance() == null) {
            return;
        }
        // Mirrors start: the listener is removed only when the launcher reports one of the same
        // menu states.
        switch (com.evmerel.fenvatec.FenvaTecLauncher.getInstance().getState()) {
            case MENU:
            case MENU_FOLDER:
            case MENU_DRAG:
            case MENU_FOLDER_DRAG:
                stopShakeDetection();
                break;
        }
    }

    public void unregisterShakeReceiver(final Context context) {
        if (registered) {
            try {
                context.unregisterReceiver(this);
                Logger.info(TAG, "unregistReceiver successed.", true);
            } catch (IllegalArgumentException e) {
                Logger.logWarning(TAG, "unregistReceiver failed.");
            }
            // Cleared even when unregisterReceiver threw, so the next registerShakeReceiver
            // registers again.
            registered = false;
        } else {
            Logger.info(TAG, "unregistReceiver failed because mInstance is null", true);
        }
    }

    @Override
    public void resume() { }

    @Override
    public void pause() { }

    @Override
    public void destroy() { }

    @Override
    public void attachWindow() { }

    @Override
    public void detachWindow() { }

    // 注册监听
    public void startShakeDetection() {
        // Makes repeated starts no-ops; in that case the remind count is also not reloaded.
        if (shakeDetector != null) {
            return;
        }
        Logger.debug(TAG, "registerShakeDetector");

        try {
            SensorManager sm = InputMethodUtils.getSensorManager();
            if (sm != null) {
                if (shakeDetector == null) {
                    shakeDetector = new ShakeDetector(arrangeTrigger);
                }
                // 采样周期 20000 微秒
                sm.registerListener(shakeDetector,
                        sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                        20000);
            }
        } catch (Exception e) {
            // Sensor lookup or registration errors are only logged; the remind count below is
            // still reloaded.
            Logger.error(TAG, "registerShakeDetector", e);
        }
        // The stored count is read on a background thread, so remindCount changes some time after
        // this method returns, and the AtomicInteger makes that write visible to other threads.
        BackgroundExecutor2.execute(new Runnable() {
            @Override
            public void run() {
                int timeCount = DeviceUtils.getRemindShowTimes();
                remindCount.set(timeCount);
                Logger.debug(TAG, "RemindShowTimes: " + remindCount.get());
            }
        });
    }

    // 停止监听
    public void stopShakeDetection() {
        Logger.debug(TAG, "unRegisterShakeDetector");
        if (shakeDetector == null) {
            return;
        }

        try {
            SensorManager sm = InputMethodUtils.getSensorManager();
            if (sm != null) {
                sm.unregisterListener(shakeDetector);
            }
            // Cleared so the next start builds a fresh detector; if unregisterListener throws,
            // this line is skipped and a later stop tries again.
            shakeDetector = null;
        } catch (Exception e) {
            Logger.error(TAG, "unRegisterShakeDetector", e);
        }
    }

    /**
     * 用于判断提示是否应该再次提示
     */
    public boolean canShowRemindHint() {
        LauncherApplication application = LauncherApplication.getInstance();
        if (application == null) {
            return false;
        }
        // Example: counts 0 and 1 can be allowed and become 1 and 2; once the count is 2, this
        // returns false without asking the presenter.
        if (remindCount.get() >= 2) {
            return false;
        }

        if (com.evmerel.fenvatec.FenvaTecLauncher.getInstance() == null) {
            return false;
        }
        boolean allowed = false;
        // Only the current workspace screen is asked; if it is null or its presenter is not a
        // CellPresenter, allowed stays false.
        VSCellLayout currentCellLayout = com.evmerel.fenvatec.FenvaTecLauncher.getInstance().getWorkspace().getCurrentScreen();
        if (currentCellLayout != null && currentCellLayout.getPresenter() instanceof CellPresenter) {
            allowed = ((CellPresenter) currentCellLayout.getPresenter()).isRemindHintAllowed();
        }
        // A true answer counts as one shown hint, so each allowed call increments the count and
        // persists it immediately.
        if (allowed) {
            remindCount.incrementAndGet();
            DeviceUtils.saveRemindShowTimes(remindCount.get());
        }
        return allowed;
    }

    /**
     * 监听特定广播事件，与摇晃事件相关，优先拦截处理
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (Logger.isDebug) {
            Logger.debug(TAG, "receiver vivo shake");
        }
        if (canArrangeItems()) {
            if (Logger.isDebug) {
                Logger.debug(TAG, "abort vivo shake");
            }
            // Aborting stops lower-priority receivers from acting on this shake while arranging is
            // possible; the arrange itself comes from the accelerometer path, not from here.
            abortBroadcast();
        }
    }
}
