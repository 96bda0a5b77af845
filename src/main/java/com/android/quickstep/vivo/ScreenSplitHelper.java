/*
 * Process-wide helper that binds to a multi-window service, forwards split-screen commands to it
 * and runs the blur animations it asks for. Commands go through execute, which runs them at once
 * when bound, or queues them and starts a bind. onServiceConnected drains the queue in order, then
 * registers the blur callback. Blur callbacks arrive on binder threads and are posted to the main
 * looper, where performBlurAnimation animates the transition blur view and, with dynamic blur,
 * takes or releases a color lock. isCornerSlideEnabled never queues and answers false while
 * unbound.
 */
package com.android.quickstep.vivo;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.view.View;

import com.android.launcher3.anim.Interpolators;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.vivo.gesture.selrilio.SelriLioProvider;
import com.android.quickstep.vivo.views.DynamicBlurHelper;
import com.android.quickstep.vivo.views.TransitionBlurView;
import log2.Logger;
import com.vivo.multiwindow.ISmartMultiWindowBlurCallback;
import com.vivo.multiwindow.ISmartMultiWindowService;

import java.util.ArrayDeque;

public class ScreenSplitHelper {

    private static final String TAG = "ScreenSplitHelper";
    private static final String BIND_PACKAGE = "com.vivo.smartmultiwindow";
    private static final String BIND_ACTION = "com.vivo.smartmultiwindow.util_recent";
    private ISmartMultiWindowService mSmartMultiWindowService;
    /**
     * Filled by execute while unbound and emptied in onServiceConnected.
     */
    private ArrayDeque<Runnable> mPendingTasks = new ArrayDeque<>();
    private final Handler mMainHandle = new Handler(Looper.getMainLooper());
    private Context mContext;
    /**
     * Holds the application context, so the singleton keeps no activity alive.
     */
    private static ScreenSplitHelper sInstance;
    private ServiceConnection mSmartMultiWindowServiceConn = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.d(TAG, "onServiceConnected: service=" + service);
                mSmartMultiWindowService = ISmartMultiWindowService.Stub.asInterface(service);
            // Queued tasks run after the service field is set, so their null checks pass.
            while (!mPendingTasks.isEmpty()) {
                // push adds at the head and pollLast takes from the tail, so pending tasks run in
                // the order they were queued.
                Runnable pending = mPendingTasks.pollLast();
                if (pending != null) {
                    pending.run();
                }
            }
            //绑定时候 会向系统多开设置blur的回调
            try {
                LogUtils.d(TAG, "setBlurViewCallBack");
                // Registered after the queue is drained, so queued commands run before blur
                // callbacks are set up.
                mSmartMultiWindowService.setBlurViewCallback(mIVivoSmartMultiWindowBlurCallback);
            } catch (RemoteException e) {
                LogUtils.e(TAG, "setBlurViewCallBack.error:" + e.toString());
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtils.d(TAG, "onServiceDisconnected");
            // With the field null, the next command queues again and starts a new bind.
            mSmartMultiWindowService = null;
        }
    };

    private ISmartMultiWindowBlurCallback.Stub mIVivoSmartMultiWindowBlurCallback = new ISmartMultiWindowBlurCallback.Stub() {

        @Override
        public void dismissBlurView() {
            // dismiss 动画逻辑的处理
            mMainHandle.post(() -> performBlurAnimation(false));
        }

        @Override
        public void showBlurView() {
            // The view animation needs the main thread, so the binder-thread callback posts to the
            // main handler.
            mMainHandle.post(() -> {
                performBlurAnimation(true);
            });
        }
    };

    /**
     * Each command queued while unbound calls create, which unbinds and rebinds; every queued task
     * still waits for the next connection.
     */
    private void execute(Runnable task) {
        if (mSmartMultiWindowService != null) {
            task.run();
        } else {
            mPendingTasks.push(task);
            create();
        }
    }

    private ScreenSplitHelper(Context context) {
        mContext = context;
    }

    /**
     * Double-checked lazy creation; the instance always keeps the application context of the first
     * caller.
     */
    public static ScreenSplitHelper get(Context context) {
        if (sInstance == null) {
            synchronized (ScreenSplitHelper.class) {
                if (sInstance == null) {
                    sInstance = new ScreenSplitHelper(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    private void performBlurAnimation(boolean appear) {
        LogUtils.d(TAG, "performBlurAnimation,show:" + appear);
        boolean isSupportDynamicBlur = Constants.SUPPORT_DYNAMIC_BLUR;
        TransitionBlurView transitionBlurView = VivoLauncherHelper.INSTANCE.get(mContext).getTransitionBlurView();
        // No blur view means nothing to animate and no color lock change.
        if (transitionBlurView == null) {
            return;
        }

        //如果是dismiss且blurview已经隐藏，则无需执行动画
        if (!appear && transitionBlurView != null && transitionBlurView.getVisibility() != View.VISIBLE) {
            LogUtils.d(TAG, "performBlurAnimation don't need show , return");
            return;
        }

        //最近任务界面在显示时直接return
        if (transitionBlurView.isFlagShowing(8)) {
            LogUtils.d(TAG, "recentsview showing, return");
            return;
        }

        //分屏模糊后刷色强化的起始和结束值
        float startClarity = 0f;
        float endClarity = 0f;
        //处理初始和结束的boolean
        boolean isDismiss = appear ? false : true;
        // Without dynamic blur both clarity values stay 0; with it both equal the provider's start
        // clarity.
        if (isSupportDynamicBlur) { //支持动态模糊的情况下是参数才不一样
            startClarity = SelriLioProvider.get(mContext).getRectStartBlurClarity();
            endClarity = startClarity;
        }
        // Show animates clarity from 1 to endClarity over 450 ms; dismiss goes from startClarity
        // to 1 over 400 ms, and only then does the end action hide flag 16.
        transitionBlurView.animateBlurView(16,
                isDismiss ? startClarity : 1f,
                isDismiss ? 1f : endClarity,
                isDismiss ? 400L : 450L,
                isDismiss ? Interpolators.BACK_BLUR : Interpolators.ENTER_BACKSTAGE,
                () -> {
                    if (transitionBlurView != null && !appear) {
                        transitionBlurView.hide(16);
                    }
                }).start();

        //动态模糊时随显示和隐藏获取或释放刷色锁
        if (isSupportDynamicBlur) {
            // The lock is taken on show and released on dismiss, so the two calls stay paired with
            // the blur's visibility.
            DynamicBlurHelper dynamicBlur = DynamicBlurHelper.get(mContext);
            if (appear) {
                dynamicBlur.acquireColorLock();
            } else {
                dynamicBlur.releaseColorLock();
            }
        }
    }

    public void checkDismissSplitBlur() {
        TransitionBlurView transitionBlurView = VivoLauncherHelper.INSTANCE.get(mContext).getTransitionBlurView();
        // Hides flag 16 only while the view is visible and that flag is showing.
        if (transitionBlurView != null
                && transitionBlurView.getVisibility() == View.VISIBLE
                && transitionBlurView.isFlagShowing(16)) {
            transitionBlurView.hide(16);
        }
    }

    public void create() {
        LogUtils.d(TAG, "create");
        Intent intent = new Intent(BIND_ACTION);
        intent.setPackage(BIND_PACKAGE);
        try {
            // Unbinding first leaves only one registration of this connection; unbindService logs
            // the exception the platform throws when the connection is not registered.
            unbindService();
            // BIND_AUTO_CREATE starts the service if it is not running.
            mContext.bindService(intent, mSmartMultiWindowServiceConn, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            LogUtils.e(TAG, "Failed to bind service." + e);
        }
    }

    public void destroy() {
        LogUtils.d(TAG, "destroy");
        try {
            // Errors are logged, not rethrown, so destroy may be called when nothing is bound.
            mContext.unbindService(mSmartMultiWindowServiceConn);
        } catch (Exception e) {
            LogUtils.e(TAG, "Failed to unbind service." + e);
        }
    }

    public void dismissSplitScreen(String reason) {
        execute(() -> {
            // Checked again inside the task because a queued task runs later, and the service may
            // have disconnected by then.
            if (mSmartMultiWindowService != null) {
                try {
                    mSmartMultiWindowService.dismissSplitScreen(reason);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void enterSplitScreen(String from) {
        execute(() -> {
            if (mSmartMultiWindowService != null) {
                try {
                    mSmartMultiWindowService.enterSplitScreen(from);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void exitSplitScreen() {
        execute(() -> {
            if (mSmartMultiWindowService != null) {
                try {
                    mSmartMultiWindowService.exitSplitScreen();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public boolean isCornerSlideEnabled() {
        // Reads the service synchronously; it returns false when unbound or when the remote call
        // fails, and it does not start a bind.
        if (mSmartMultiWindowService != null) {
            try {
                boolean r = mSmartMultiWindowService.isCornerSlideEnabled();
                LogUtils.d(TAG, "isCornerSlideEnabled:" + r);
                return r;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public void resizeStackToMiddle() {
        execute(() -> {
            if (mSmartMultiWindowService != null) {
                try {
                    mSmartMultiWindowService.resizeStackToMiddle();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void showCornerSlideTip() {
        execute(() -> {
            if (mSmartMultiWindowService != null) {
                try {
                    LogUtils.d(TAG, "showCornerSlideTip");
                    mSmartMultiWindowService.showCornerSlideTip();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void unbindService() {
        try {
            if (mSmartMultiWindowServiceConn != null) {
                mContext.unbindService(mSmartMultiWindowServiceConn);
            }
        } catch (Exception e) {
            Logger.e(TAG, "Failed to unbind service.", e);
        }
    }
}
