/*
 * Keeps one process-wide link to an external multi-window service and forwards split-screen and
 * small-window requests to it. Each request goes through execute, which runs it at once while the
 * service is bound; otherwise it queues the request in mPendingTasks and starts a bind.
 * onServiceConnected runs the queue in order and then registers two callbacks. The blur callback
 * animates the launcher's TransitionBlurView, and the recents callback reports animation support
 * and starts an alpha fade. getFreeFormForRect races the service query against a 300 ms
 * main-thread timeout that answers with DEFAULT_SMALL_WINDOW_RECT; the two sides share
 * mGetRectConsumer and mCalledTimeoutTask.
 */
package com.android.quickstep.multiwindow;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;

import com.android.launcher3.anim.Interpolators;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.Constants;
import com.android.quickstep.VivoLauncherHelper;
import com.android.quickstep.gesture.selrilio.SelriLioProvider;
import com.android.quickstep.gesture.otheractivity.SmallWindowGestureAnimationUtils;
import com.android.quickstep.vivo.recents.utils.DoubleAppUtils;
import com.android.quickstep.vivo.views.DynamicBlurHelper;
import com.android.quickstep.vivo.views.TransitionBlurView;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.vivo.smartmultiwindow.RecentsGestureMultiWindowCallback;
import com.vivo.smartmultiwindow.SmartMultiWindowBlurCallback;
import com.vivo.smartmultiwindow.SmartMultiWindowUtil;

import java.util.ArrayDeque;
import java.util.function.Consumer;

import log2.Logger;
import app.util3.TraceHelper;

public class ScreenSplitHelper {
    private static final String TAG = "ScreenSplitHelper";
    private static final String BIND_PACKAGE = "com.vivo.smartmultiwindow";
    private static final String BIND_ACTION = "com.vivo.smartmultiwindow.util_recent";
    /**
     * JSON rect with every edge and the corner at zero, handed to rect consumers when the service
     * replies empty or does not reply within the timeout.
     */
    public static final String DEFAULT_SMALL_WINDOW_RECT = "{\"left\":\"0\",\"top\":\"0\","
            +"\"right\":\"0\",\"bottom\":\"0\", \"corner\":\"0\"}";

    /**
     * Created lazily by get and holds the application context.
     */
    private static ScreenSplitHelper sInstance;

    /**
     * Work queued while the service is not bound; drained on connect. addLast/pop make it run
     * in queued order.
     */
    private ArrayDeque<Runnable> mPendingTasks = new ArrayDeque<>();

    private Context mContext;
    private final Handler mMainHandle = new Handler(Looper.getMainLooper());
    private SmartMultiWindowUtil mSmartMultiWindowService;
    private Consumer<String> mGetRectConsumer = null;
    /**
     * Set once the timeout has delivered the default rect, so a queued query that runs later
     * returns without calling the consumer a second time.
     */
    private boolean mCalledTimeoutTask = false;
    // Falls back to the default rect when the service does not answer in time
    private Runnable mGetRectTimeoutTask = () -> {
        if (mGetRectConsumer != null) {
            mGetRectConsumer.accept(DEFAULT_SMALL_WINDOW_RECT);
            mCalledTimeoutTask = true;
        }
    };

    private ServiceConnection mSmartMultiWindowServiceConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            LogUtils.d(TAG, "onServiceConnected: service=" + service);
            // The interface is assigned before the queue is drained because every queued lambda
            // returns early while mSmartMultiWindowService is null.
            mSmartMultiWindowService = SmartMultiWindowUtil.Stub.asInterface(service);
            while (!mPendingTasks.isEmpty()) {
                Runnable task = mPendingTasks.pop();
                if (task != null) {
                    task.run();
                }
            }
            // Each registration has its own try block, so a RemoteException from the blur callback
            // does not skip the recents callback; both are registered again on every reconnect.
            try {
                LogUtils.d(TAG, "setBlurViewCallBack");
                mSmartMultiWindowService.registerBlurCallback(mIVivoSmartMultiWindowBlurCallback);
            } catch (RemoteException e){
                LogUtils.e(TAG, "setBlurViewCallBack.error:" +e);
            }
            try {
                LogUtils.d(TAG, "setRecentsGestureMultiWindowCallBack");
                mSmartMultiWindowService.registerRecentsCallback(
                        mIVivoRecentsGestureMultiWindowBlurCallback);
            } catch (RemoteException e){
                LogUtils.e(TAG, "setRecentsGestureMultiWindowCallBack.error:" +e);
            }
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            LogUtils.d(TAG, "onServiceDisconnected");
            // With the reference cleared, later execute calls queue their work and bind again
            // instead of calling a dead binder.
            mSmartMultiWindowService = null;
        }
    };

    /**
     * Stub methods are invoked on binder threads, so both blur requests are posted to the main
     * looper before they touch views.
     */
    private SmartMultiWindowBlurCallback.Stub mIVivoSmartMultiWindowBlurCallback =
            new SmartMultiWindowBlurCallback.Stub() {
                @Override
                public void dismissBlurView() {

                    mMainHandle.post(() -> {
                        performBlurAnimation(false);
                    });
                }

                @Override
                public void showBlurView() {
                    mMainHandle.post(() -> {
                        performBlurAnimation(true);
                    });
                }
            };

    private RecentsGestureMultiWindowCallback.Stub mIVivoRecentsGestureMultiWindowBlurCallback =
            new RecentsGestureMultiWindowCallback.Stub() {
                @Override
                public boolean isSupportTransitionAnim() {
                    LogUtils.d(TAG, "isSupportTransitionAnim");
                    // The answer comes from the launcher's gesture flag, not from any state kept
                    // here.
                    return LauncherEnvironmentManager.getInstance().getQPGestureFlag()
                            .doesSupportLauncherMultiWindowAnimation();
                }

                @Override
                public void notifyFreeformShowed() {
                    LogUtils.d(TAG, "notifyFreeformShowed");
                    mMainHandle.post(() -> {
                        // Runs on the main thread because the remote call arrives on a binder
                        // thread; the arguments are 150 and 0.
                        SmallWindowGestureAnimationUtils.getInstance().startAlphaAnimation(
                                150L,
                                0L);
                    });
                }
            };

    /**
     * Show animates the blur from 1.0 to alpha over 450 ms; hide runs from alpha back to 1.0 over
     * 400 ms and then clears flag 16. Alpha is 0 unless dynamic blur is on, in which case it is
     * the provider's start clarity. For example, with dynamic blur off, show goes 1.0 to 0.0 over
     * 450 ms.
     */
    private void performBlurAnimation(boolean show) {
        LogUtils.d(TAG, "performBlurAnimation,show:" +show);
        boolean dynamicBlurEnabled = Constants.SUPPORT_DYNAMIC_BLUR;

        final TransitionBlurView transitionBlurView = VivoLauncherHelper.INSTANCE.get(mContext)
                .getTransitionBlurView();
        if (transitionBlurView == null) {
            return;
        }

        // A hide request for a view that is not visible does nothing, so no animation runs and no
        // color lock is released.
        if (!show && transitionBlurView.getVisibility() != View.VISIBLE) {
            LogUtils.d(TAG, "performBlurAnimation don't need show , return");
            return;
        }

        // No animation runs in either direction while flag 8 is showing.
        if (transitionBlurView.isFlagShowing(8)){
            LogUtils.d(TAG, "recentsview showing, return");
            return;
        }

        float alpha = 0.0f;
        if (dynamicBlurEnabled) {
            alpha = SelriLioProvider.get(mContext).getRectStartBlurClarity();
        }
        transitionBlurView.animateBlurView(16,
                show ? 1.0f : alpha, show ? alpha : 1.0f,
                show ? 450L :
                        400L,
                show ? Interpolators.ENTER_BACKSTAGE : Interpolators.BACK_BLUR,
                () -> {
                    if (transitionBlurView != null) {
                        if (!show) {
                            transitionBlurView.hide(16);
                        }
                    }
                }).start();

        // The color lock is taken on show and released on hide, and only when dynamic blur is
        // enabled, pairing each show with the next hide.
        if (dynamicBlurEnabled) {
            if (show) {
                DynamicBlurHelper.get(mContext).acquireColorLock();
            } else {
                DynamicBlurHelper.get(mContext).releaseColorLock();
            }
        }
    }

    /**
     * Every call made while unbound calls create again, which unbinds and then rebinds. Queued
     * tasks stay in the queue across these rebinds and run once on the next connection.
     */
    private void execute(final Runnable runnable) {
        if (mSmartMultiWindowService != null) {
            runnable.run();
        } else {
            mPendingTasks.addLast(runnable);
            create();
        }
    }

    private ScreenSplitHelper(Context context) {
        mContext = context;
    }

    /**
     * Stores the application context, so the singleton never keeps the caller's context alive.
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

    /**
     * Hides the blur view only when it is visible with flag 16 set, the same flag that
     * performBlurAnimation clears after its hide animation.
     */
    public void checkDismissSplitBlur(){
        final TransitionBlurView transitionBlurView = VivoLauncherHelper.INSTANCE.get(mContext)
                .getTransitionBlurView();
        if (transitionBlurView != null && transitionBlurView.getVisibility() == View.VISIBLE
                && transitionBlurView.isFlagShowing(
                        16)){
            transitionBlurView.hide(16);
        }
    }

    /**
     * Binds to the util service of SmartMultiWindow.
     */
    public void create() {
        LogUtils.d(TAG, "create");
        final Intent intent = new Intent(BIND_ACTION);
        intent.setPackage(BIND_PACKAGE);
        try {
            // Unbinding first stops repeated create calls from stacking bindings on the same
            // connection; unbindService handles its own failure when nothing is bound.
            unbindService();
            mContext.bindService(intent, mSmartMultiWindowServiceConn, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            LogUtils.e(TAG, "Failed to bind service." + e);
        }
    }

    /**
     * Unbinds from the util service of SmartMultiWindow.
     */
    public void destroy() {
        LogUtils.d(TAG, "destroy");
        try {
            mContext.unbindService(mSmartMultiWindowServiceConn);
        } catch (Exception e) {
            LogUtils.e(TAG, "Failed to unbind service." + e);
        }
    }

    public void dismissSplitScreen(final String pak){
        // Asks the service to remove the given package, either now or once the queued task runs
        // after connecting.
        execute(() -> {
            if (mSmartMultiWindowService == null) {
                return;
            }
            try {
                mSmartMultiWindowService.removePackage(pak);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        });
    }

    public void enterSplitScreen(final String pkg) {
        execute(() -> {
            if (mSmartMultiWindowService == null) {
                return;
            }
            try {
                mSmartMultiWindowService.setTopPackage(pkg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Request to exit the SmartMultiWindow.
     */
    public void exitSplitScreen() {
        execute(() -> {
            if (mSmartMultiWindowService == null) {
                return;
            }
            try {
                mSmartMultiWindowService.exitSmartMultiWindow();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Case one, service bound: the task runs inside execute, cancels the not-yet-posted timeout,
     * clears mGetRectConsumer and answers the consumer. The timeout posted afterwards then finds
     * no consumer and does nothing. Case two, unbound: if the connection arrives within 300 ms,
     * the queued task cancels the timeout and answers. If it arrives later, the timeout has
     * already delivered the default rect and the task returns early.
     */
    public void getFreeFormForRect(ActivityManager.RunningTaskInfo runningTaskInfo,
                                    Consumer<String> consumer) {
        mGetRectConsumer = consumer;
        mCalledTimeoutTask = false;
        execute(() -> {
            if (mSmartMultiWindowService == null) {
                return;
            }
            try {
                LogUtils.d(TAG, "getFreeFormForRect");
                if (mCalledTimeoutTask) {
                    LogUtils.d(TAG, "getFreeFormForRect mCalledTimeoutTask is true");
                    return;
                }
                mMainHandle.removeCallbacks(mGetRectTimeoutTask);
                mGetRectConsumer = null;
                // The bundle carries the component from the task's base intent (null when there is
                // none) and mirror_type 1 for a clone-app user, otherwise 0.
                boolean cloneMode = DoubleAppUtils.isCloneApp(runningTaskInfo.userId);
                final Intent intent = runningTaskInfo.baseIntent;
                ComponentName componentName = intent != null ? intent.getComponent() : null;
                Bundle bundle = new Bundle();
                bundle.putParcelable("component_name", componentName);
                bundle.putInt("mirror_type", cloneMode?1:0);
                String roundedRectF = mSmartMultiWindowService.getLaunchInfo(bundle);
                // A null or empty reply is replaced by the default rect, so the consumer always
                // receives a parseable value.
                if (TextUtils.isEmpty(roundedRectF)) {
                    roundedRectF = DEFAULT_SMALL_WINDOW_RECT;
                    LogUtils.d(TAG, "getFreeFormForRect roundedRectF is empty");
                }
                consumer.accept(roundedRectF);
            } catch (RemoteException e) {
                LogUtils.e(TAG, "getFreeFormForRect", e);
            }
        });
        // Posted after execute, so in the bound case the removeCallbacks above has nothing to
        // cancel.
        mMainHandle.postDelayed(mGetRectTimeoutTask, 300);
    }

    /**
     * Returns whether or not corner slide is enabled.
     * @return Whether or not corner slide is enabled.
     */
    public boolean isCornerSlideEnabled() {
        // Neither binds nor queues; it returns false while unbound or when the remote call fails.
        if (mSmartMultiWindowService != null) {
            try {
                boolean smallWindowEnable = mSmartMultiWindowService.isMultiWindowEnabled();
                LogUtils.d(TAG, "isCornerSlideEnabled:" + smallWindowEnable);
                return smallWindowEnable;
            } catch (RemoteException e) {
                e.printStackTrace();
                return false;
            }
        }

        return false;
    }

    public void resizeStackToMiddle() {
        execute(() -> {
            if (mSmartMultiWindowService == null) {
                return;
            }
            try {
                // Forwards to the service's enableSmartMultiWindow call.
                mSmartMultiWindowService.enableSmartMultiWindow();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Show the small-window tip in Launcher.
     */
    public void showCornerSlideTip() {
        execute(() -> {
            if (mSmartMultiWindowService == null) {
                return;
            }
            try {
                LogUtils.d(TAG, "showCornerSlideTip");
                // The remote call made here is clearCallbacks.
                mSmartMultiWindowService.clearCallbacks();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Unbinds the smart multi window service.
     */
    public void unbindService() {
        // The trace section wraps the unbind, and any failure is logged with its throwable instead
        // of being thrown.
        TraceHelper.INSTANCE.beginTraceWithResult("unbindService_ScreenSplitHelper");
        try {
            if (mSmartMultiWindowServiceConn != null) {
                mContext.unbindService(mSmartMultiWindowServiceConn);
            }
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "Failed to unbind service." , e);
        }
        TraceHelper.INSTANCE.endTraceInstance();
    }
}
