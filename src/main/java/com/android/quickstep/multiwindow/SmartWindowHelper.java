/*
 * Singleton that, from a task's menu in recents, works out how to leave recents and then starts an
 * external multi-window service for that task. init reads the menu's target task and the running
 * task id from the enclosing recents view, which is standard or virtual depending on
 * FenvaTecHelper, and stores a strategy. trigger acts on that strategy, and the
 * mStartSmallWindowService runnable builds the intent, starts the service and clears state. All
 * state lives in the one shared instance, so init must come before trigger and only one operation
 * can be in flight.
 */
package com.android.quickstep.multiwindow;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewParent;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.android.launcher3.R;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.recents.FenvaTecHelper;
import com.android.quickstep.recents.model.RecentsModel;
import com.android.quickstep.vivo.recents.utils.DoubleAppUtils;
import com.android.quickstep.recents.utils.MiniProgrammerUtils;
import com.android.quickstep.views.RecentsView;
import com.android.quickstep.views.TaskStackView;
import com.android.quickstep.views.TaskView;
import com.android.quickstep.views.VirtualRecentsView;
import com.android.quickstep.views.VivoTaskMenuView;
import com.android.systemui.shared.recents.model.Task;

public class SmartWindowHelper {
    private static final String TAG = "SmartWindowHelper";

    private Context mContext;
    private Task mTask;
    private TaskView mOriginTaskView;

    private VivoTaskMenuView mTaskMenuView;
    private RecentsView mRecentsView;
    private VirtualRecentsView mVirtualRecentsView;

    private static final int STRATEGY_INVALID = 0;
    private static final int STRATEGY_RECENTS_FROM_APP_TO_SELF = 1;
    private static final int STRATEGY_RECENTS_FROM_APP_TO_OTHER = 2;
    private static final int STRATEGY_RECENTS_FROM_LAUNCHER_TO_OTHER = 3;
    private static final int STRATEGY_FORBID_FOR_SPLIT_WINDOW = 4;
    /**
     * Set by init, read by trigger, and put back to STRATEGY_INVALID by release.
     */
    private int mStrategy;
    private int mUserId;
    /**
     * Set in init from FenvaTecHelper and decides whether trigger uses mVirtualRecentsView or
     * mRecentsView; release does not reset it.
     */
    private boolean isInVirtual = false;

    private static SmartWindowHelper sInstance;

    /**
     * Lazily creates the single instance under a class lock; the second null check stops two
     * racing callers from each creating one.
     */
    public static SmartWindowHelper get() {
        if (sInstance == null) {
            synchronized (SmartWindowHelper.class) {
                if (sInstance == null) {
                    sInstance = new SmartWindowHelper();
                }
            }
        }
        return sInstance;
    }

    private SmartWindowHelper() {
    }

    /**
     * Shared exit for operations that cannot go ahead: it closes the menu if one is attached, then
     * drops all state.
     */
    private void invalidOperate() {
        if (mTaskMenuView != null) {
            mTaskMenuView.animateClose();
        }
        release();
    }

    public SmartWindowHelper init(@NonNull VivoTaskMenuView menuView) {
        // Reset first, so every early return below leaves the strategy invalid and trigger then
        // only closes the menu.
        mStrategy = STRATEGY_INVALID;
        mTaskMenuView = menuView;
        mContext = mTaskMenuView.getContext();

        TaskView targetView = mTaskMenuView.getTarget();
        mTask = targetView != null ? targetView.getTask() : null;
        if (mTask == null || mTask.key == null) return this;

        mUserId = mTask.key.userId;
        LogUtils.d(TAG, "init mUserId=" + mUserId
                + ", task=" + mTask.key.getPackageName());
        if (MiniProgrammerUtils.isMiniProgrammer(mTask)) {
            LogUtils.d(TAG, "init isMiniProgrammer");
            // Mini programs are started with a fixed user id
            mUserId = 6;
        }

        // targetView is non-null here, because mTask could only be non-null if it came from
        // targetView.
        TaskStackView taskStackView = targetView.getTaskStackView();
        if (taskStackView == null) return this;

        ViewParent parent = taskStackView.getParent();
        if (!(parent instanceof RecentsView) && !(parent instanceof VirtualRecentsView)) return this;

        int runningTaskId = -1;
        // The assignment inside the condition both records the mode for trigger and picks which
        // recents view the parent is cast to.
        if (isInVirtual = FenvaTecHelper.getInstance(mContext).isFenvaTec()) {
            mVirtualRecentsView = (VirtualRecentsView) parent;
            runningTaskId = mVirtualRecentsView.getRunningTaskId();
        } else {
            mRecentsView = (RecentsView) parent;
            runningTaskId = mRecentsView.getRunningTaskId();
        }

        LogUtils.d(TAG, String.format("runningTaskId=%s, key.id=%s", runningTaskId, mTask.key.id));
        // Example: running id -1 gives FROM_LAUNCHER_TO_OTHER; running 42 with task 42 gives
        // FROM_APP_TO_SELF; running 17 with task 42 looks up the view for 17, giving
        // FROM_APP_TO_OTHER if found and FROM_LAUNCHER_TO_OTHER if not.
        if (runningTaskId == -1 || runningTaskId == mTask.key.id) {
            mStrategy = runningTaskId != -1
                    ? STRATEGY_RECENTS_FROM_APP_TO_SELF : STRATEGY_RECENTS_FROM_LAUNCHER_TO_OTHER;
        } else {
            mOriginTaskView = taskStackView.getTaskView(runningTaskId);
            mStrategy = mOriginTaskView == null
                    ? STRATEGY_RECENTS_FROM_LAUNCHER_TO_OTHER : STRATEGY_RECENTS_FROM_APP_TO_OTHER;
            if (mOriginTaskView == null) {
                LogUtils.w(TAG, "running task view is null");
            }
        }

        LogUtils.d(TAG, "init: strategy=" + mStrategy);
        return this;
    }

    /**
     * Clears the references so the singleton does not hold views or a context between operations;
     * mUserId and isInVirtual are left as they are.
     */
    public void release() {
        LogUtils.d(TAG, "release");
        mStrategy = STRATEGY_INVALID;
        mTaskMenuView = null;
        mOriginTaskView = null;
        mTask = null;
        mContext = null;
        mRecentsView = null;
        mVirtualRecentsView = null;
    }

    /**
     * Reads the fields when it runs, not when it is created, so it must run before release clears
     * them; trigger runs it directly, as an exit callback, or after the running task launches.
     */
    private Runnable mStartSmallWindowService = () -> {
        if (mTask == null || mTask.key == null) {
            invalidOperate();
            LogUtils.e(TAG, "start smartWindow error: task is null");
            return;
        }

        ComponentName cmp = mTask.key.getComponent();
        // The clone check and the user_id extra both use mUserId, which may be the fixed
        // mini-program id.
        boolean isCloneApp = DoubleAppUtils.isCloneApp(mUserId);
        LogUtils.d(TAG, "click button: small window, cmp=" + cmp + ", isClone=" + isCloneApp);

        Bundle bundle = new Bundle();
        bundle.putString("source_package_name", "com.evmerel.launcher2");
        bundle.putString("start_from_module", "recent_task");
        bundle.putInt("task_id", mTask.key.id);
        bundle.putParcelable("component_name", cmp);
        bundle.putInt("user_id", mUserId);
        // mirror_type is 1 for a clone-app user and 0 otherwise.
        bundle.putInt("mirror_type", isCloneApp ? 1 : 0);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setAction("com.vivo.smartmultiwindow.manager_smartmultiwindow_state");
        intent.setPackage("com.vivo.smartmultiwindow");
        // A failed start is only logged, and onFreeFormModeChanged runs only after a start that
        // succeeds; the finally block releases state in both cases.
        try {
            mContext.startService(intent);
            RecentsModel.INSTANCE.get(mContext).onFreeFormModeChanged();
        } catch (Exception e) {
            LogUtils.i(TAG, "Start SmartMultiWindow Service error :" + e);
        } finally {
            release();
        }
    };

    /**
     * When launchTaskAfterExitRecents is true, the service start is passed as the exit callback;
     * when false, the exit begins and the service starts right away.
     */
    public void trigger(boolean launchTaskAfterExitRecents) {
        switch (mStrategy) {
            case STRATEGY_INVALID:
                LogUtils.w(TAG, "trigger: invalid operation");
                invalidOperate();
                break;
            case STRATEGY_FORBID_FOR_SPLIT_WINDOW:
                LogUtils.d(TAG, "trigger: forbid in split window");
                // Needs the context from init, so this case only works between init and release.
                Toast.makeText(mContext, mContext.getString(R.string.not_support_tip), Toast.LENGTH_SHORT).show();
                invalidOperate();
                break;
            case STRATEGY_RECENTS_FROM_LAUNCHER_TO_OTHER:
            case STRATEGY_RECENTS_FROM_APP_TO_SELF:
                LogUtils.d(TAG, "trigger: start home");
                if (isInVirtual) {
                    if (launchTaskAfterExitRecents) {
                        mVirtualRecentsView.exitStandardRecents(true, mStartSmallWindowService);
                    } else {
                        mVirtualRecentsView.exitStandardRecents(true, null);
                        mStartSmallWindowService.run();
                    }
                } else {
                    if (launchTaskAfterExitRecents) {
                        mRecentsView.exitStandardRecents(true, mStartSmallWindowService);
                    } else {
                        mRecentsView.exitStandardRecents(true, null);
                        mStartSmallWindowService.run();
                    }
                }
                break;
            case STRATEGY_RECENTS_FROM_APP_TO_OTHER:
                LogUtils.d(TAG, "trigger: launch running task");
                // The runnable is attached to the running task's view so it fires after that task
                // launches; the exit call itself gets no callback here.
                mOriginTaskView.setPendingTaskAfterLaunchTask(mStartSmallWindowService);
                if (isInVirtual) {
                    mVirtualRecentsView.exitStandardRecents(false);
                } else {
                    mRecentsView.exitStandardRecents(false);
                }
                break;
        }
    }
}
