/*
 * Shows one shared loading dialog as an application overlay window and reports its shown and
 * dismissed events to a callback. postShowLoadingDialog runs the show step on the main thread,
 * either directly or through the main-looper Handler. That step checks the overlay permission,
 * creates the dialog if needed, binds the listeners to the new callback, shows it and restarts a
 * 7-second timeout that destroys it. Without the permission, the callback gets onShown and then
 * onDismissed 100 ms later, so the caller's flow still completes. destroyOverlayDialog dismisses
 * and drops the dialog, so the next show builds a new one.
 */
package com.evmerel.launcher2.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;

import dialog.VDialog;
import dialog.DialogBuilder;
import log2.Logger;
import app.util3.LauncherUtilities;

public class OverlayDialogManager {

    public VDialog mOverlayDialog = null;
    /**
     * One stored Runnable instance, so removeCallbacks can find and cancel the timeout posted
     * earlier.
     */
    public final Runnable mTimeoutRunnable = this::handleTimeout;
    /**
     * Bound to the main looper, so the timeout, the permission-less dismissal and cross-thread
     * shows all run on the UI thread.
     */
    public final Handler mMainHandler = new Handler(Looper.getMainLooper());

    // 单例模式
    public static OverlayDialogManager getInstance() {
        // The holder class is initialized on first use, and JVM class initialization makes that
        // creation happen once.
        return OverlayDialogManagerHolder.getInstance();
    }

    /**
     * 超时处理
     */
    private void handleTimeout() {
        destroyOverlayDialog("timeOut");
    }

    public static void onDialogShown(OverlayDialogCallback callback, DialogInterface dialog) {
        Logger.d("OverlayDialogManager", "overlayDialog--->shown");
        if (callback != null) {
            callback.onShown();
        }
    }

    public static void onDialogDismissed(OverlayDialogCallback callback, DialogInterface dialog) {
        Logger.d("OverlayDialogManager", "overlayDialog--->dismissed");
        if (callback != null) {
            callback.onDismissed();
        }
    }

    private void showSimpleLoadingDialog(OverlayDialogCallback callback) {
        LauncherApplication launcherApplication = LauncherApplication.getInstance();
        boolean canDrawOverlays = Settings.canDrawOverlays(launcherApplication);
        // 检查是否已经有权限弹出悬浮窗
        Logger.d("OverlayDialogManager", "showSimpleLoadingDialog mOverlayDialog:"
                + mOverlayDialog + ",canDrawOverlays:" + canDrawOverlays);
        if (canDrawOverlays) {
            if (mOverlayDialog == null) {
                createOverlayDialog(launcherApplication);
            }
            // The listeners are replaced on each show, so only the latest callback hears later
            // shown and dismissed events.
            mOverlayDialog.setOnShowListener(dialog -> onDialogShown(callback, dialog));
            mOverlayDialog.setOnDismissListener(dialog -> onDialogDismissed(callback, dialog));
            // Reports onShown directly when the dialog is already up, so a new callback is not
            // left waiting on a show event.
            if (mOverlayDialog.isShowing()) {
                onDialogShown(callback, mOverlayDialog);
            }
            mOverlayDialog.show();
            // Removing before posting restarts the 7-second window on each show instead of
            // stacking timers.
            mMainHandler.removeCallbacks(mTimeoutRunnable);
            mMainHandler.postDelayed(mTimeoutRunnable, 7000);
        } else {
            notifyOverlayUnavailable(launcherApplication, callback);
        }
    }

    /**
     * 销毁Dialog
     *
     * @param caller Dialog销毁的地方
     */
    public void destroyOverlayDialog(String caller) {
        Logger.d("OverlayDialogManager", "destroyOverlayDialog caller:" + caller
                + ",mOverlayDialog:" + mOverlayDialog);
        if (mOverlayDialog != null) {
            if (mOverlayDialog.isShowing()) {
                mOverlayDialog.dismiss();
            }
            // Dropping the reference makes the next show create a new dialog. Any dismiss above
            // also reaches the current callback through the dismiss listener.
            mOverlayDialog = null;
        }
        // Cancels the timeout even when there was no dialog, so a stale timer never fires later.
        mMainHandler.removeCallbacks(mTimeoutRunnable);
    }

    public final void notifyOverlayUnavailable(Context context, OverlayDialogCallback callback) {
        if (callback != null) {
            callback.onShown();
        }
        // Delays onDismissed by 100 ms on the main thread, so the caller sees shown and dismissed
        // as two separate steps.
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onDismissed();
                }
            }
        }, 100);
    }

    /**
     * OverlayDialog绘制
     *
     * @param context 上下文
     */
    public final void createOverlayDialog(Context context) {
        mOverlayDialog = new DialogBuilder(context, -1)
                .setMessage(context.getResources().getString(R.string.multitask_switch_loading)).create(); // 多任务中
        // The back key can close it but outside taps cannot; closing it this way still triggers
        // the dismiss listener.
        mOverlayDialog.setCancelable(true);  // 可以点击返回键关闭
        mOverlayDialog.setCanceledOnTouchOutside(false);  // 不可以点击空白处关闭
        // 设置为悬浮窗类型
        Window window = mOverlayDialog.getWindow();
        // The overlay window type is what lets the dialog appear from the application context
        // outside an activity, and it depends on the canDrawOverlays permission checked before
        // creation.
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
    }

    /**
     * 显示loading Dialog.
     *
     * @param callback 通知dialog显示/关闭的回调
     */
    public void postShowLoadingDialog(OverlayDialogCallback callback) {
        Runnable showRunnable = () -> showSimpleLoadingDialog(callback);
        // Runs immediately on the main thread; otherwise the show is queued on the main handler,
        // because dialog and window calls belong on the UI thread.
        if (LauncherUtilities.isMainThread()) {
            showRunnable.run();
        } else if (mMainHandler != null) {
            mMainHandler.post(showRunnable);
        }
    }

    public static class OverlayDialogManagerHolder {
        public static final OverlayDialogManager INSTANCE = new OverlayDialogManager();

        public static OverlayDialogManager getInstance() {
            return INSTANCE;
        }
    }

    /**
     * The manager calls onShown before onDismissed, both on the main thread.
     */
    public interface OverlayDialogCallback {
        void onShown();

        void onDismissed();
    }
}
