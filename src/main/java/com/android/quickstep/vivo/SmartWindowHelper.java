/*
 * Opens the selected recents task in a small window. init reads the task from a task menu and
 * picks a strategy from the recents view's running task, trigger acts on that strategy, and a
 * shared runnable starts an external service with the task's component. All state lives in one
 * shared instance, so init must run before trigger for each request, and the runnable or
 * invalidOperate calls release afterwards to clear it. The runnable is never run directly here; it
 * is handed as a callback to the recents view or to the running task's view.
 */
package com.android.quickstep.vivo;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.recents.model.RecentsModel;
import com.android.quickstep.recents.views.RecentsView;
import com.android.quickstep.views.TaskStackView;
import com.android.quickstep.views.TaskView;
import com.android.quickstep.vivo.gesture.IOverviewInterface;
import com.android.quickstep.vivo.gesture.ServiceHolder;
import com.android.quickstep.vivo.recents.utils.DoubleAppUtils;
import com.android.quickstep.vivo.recents.utils.MiniProgrammerUtils;
import com.android.quickstep.vivo.views.VivoTaskMenuView;
import com.android.systemui.shared.recents.model.Task;
import com.evmerel.launcher2.R;

public class SmartWindowHelper {
    private static final String TAG = SmartWindowHelper.class.getSimpleName();

    /**
     * Strategy codes chosen by init and read by trigger; 0 also marks a released or unusable
     * state.
     */
    private static final int STRATEGY_INVALID = 0;
    private static final int STRATEGY_RECENTS_FROM_APP_TO_SELF = 1;
    private static final int STRATEGY_RECENTS_FROM_APP_TO_OTHER = 2;
    private static final int STRATEGY_RECENTS_FROM_LAUNCHER_TO_OTHER = 3;
    private static final int STRATEGY_FORBID_FOR_SPLIT_WINDOW = 4;

    private Context mContext;
    private int mStrategy;
    private VivoTaskMenuView mTaskMenuView;
    private Task mTask;
    private TaskView mOriginTaskView;
    private RecentsView mRecentsView;
    /**
     * User id of the task, replaced by 6 for tasks that MiniProgrammerUtils.isMiniProgrammer
     * accepts; the clone check in the runnable reads it, and release does not reset it.
     */
    private int mUserId;

    private static SmartWindowHelper sInstance;

    private SmartWindowHelper() {}

    /**
     * Lazily creates the single instance with double-checked locking; every caller shares the same
     * fields, so a second init replaces the state of the first.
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

    /**
     * Resets the strategy first so any early return leaves it invalid. If the target view, its
     * task or the task key is missing, or the stack view is not inside a RecentsView, the strategy
     * stays invalid and trigger only closes the menu. Returns this so calls can chain, e.g.
     * init(menu).trigger().
     */
    public SmartWindowHelper init(VivoTaskMenuView taskMenuView) {
        mStrategy = STRATEGY_INVALID;
        mTaskMenuView = taskMenuView;
        mContext = mTaskMenuView.getContext();
        TaskView taskView = mTaskMenuView.getTarget();
        mTask = taskView != null ? taskView.getTask() : null;
        if (mTask != null && mTask.key != null) {
            mUserId = mTask.key.userId;
            LogUtils.d(TAG,"init mUserId=" + mUserId + ", task=" + mTask.key.getPackageName());
            if (MiniProgrammerUtils.isMiniProgrammer(mTask)) {
                LogUtils.d(TAG, "init isMiniProgrammer");
                mUserId = 6;
            }
            TaskStackView taskStackView = taskView.getTaskStackView();
            if (taskStackView == null || !(taskStackView.getParent() instanceof RecentsView)) {
                return this;
            }

            mRecentsView = (RecentsView) taskStackView.getParent();
            int runningTaskId = mRecentsView.getRunningTaskId();
            LogUtils.d(TAG, String.format("runningTaskId=%s, key.id=%s", runningTaskId, mTask.key.id));
            // Worked cases: a running id of -1 gives launcher-to-other; a running id equal to the
            // task's id gives app-to-self; any other id gives app-to-other if the stack still
            // holds a view for the running task, else launcher-to-other.
            if (runningTaskId != -1 && runningTaskId != mTask.key.id) {
                mOriginTaskView = taskStackView.getTaskView(runningTaskId);
                mStrategy = mOriginTaskView != null ? STRATEGY_RECENTS_FROM_APP_TO_OTHER :
                        STRATEGY_RECENTS_FROM_LAUNCHER_TO_OTHER;

                if (mOriginTaskView == null) {
                    LogUtils.w(TAG, "running task view is null");
                }
            } else if (runningTaskId != -1){
                mStrategy = STRATEGY_RECENTS_FROM_APP_TO_SELF;
            } else {
                mStrategy = STRATEGY_RECENTS_FROM_LAUNCHER_TO_OTHER;
            }
            LogUtils.d(TAG, "init: strategy=" + mStrategy);
        }
        return this;
    }

    /**
     * Asks the overview service's recents view whether the task with this id counts as an open
     * recents app; false when the service is absent or its view is not a RecentsView.
     */
    public boolean isOpenRecentsApp(int taskId) {
        IOverviewInterface overviewInterface = ServiceHolder.provideOverviewService();
        RecentsView recentsView = null;
        if (overviewInterface != null && overviewInterface.getRecentsView() instanceof RecentsView) {
            recentsView = (RecentsView) overviewInterface.getRecentsView();
            return recentsView.isOpenRecentsApp(taskId);
        }
        return false;
    }

    public void release() {
        LogUtils.d(TAG, "release");
        mStrategy = STRATEGY_INVALID;
        mTaskMenuView = null;
        mOriginTaskView = null;
        mTask = null;
        mContext = null;
        mRecentsView = null;
    }

    /**
     * The self and launcher cases exit recents with true and pass the service runnable. The
     * app-to-other case instead queues the runnable on the running task's view before exiting with
     * false. These strategies are only set after init stored mRecentsView, so it is non-null here.
     * The remaining cases close the menu and clear state without starting anything.
     */
    public void trigger() {
        switch (mStrategy) {
            case STRATEGY_RECENTS_FROM_APP_TO_SELF:
            case STRATEGY_RECENTS_FROM_LAUNCHER_TO_OTHER:
                LogUtils.d(TAG, "trigger: start home");
                mRecentsView.exitStandardRecents(true, mStartSmallWindowService);
                break;
            case STRATEGY_RECENTS_FROM_APP_TO_OTHER:
                LogUtils.d(TAG, "trigger: launch running task");
                mOriginTaskView.setPendingTaskAfterLaunchTask(mStartSmallWindowService);
                mRecentsView.exitStandardRecents(false);
                break;
            case STRATEGY_FORBID_FOR_SPLIT_WINDOW:
                LogUtils.d(TAG, "trigger: forbid in split window");
                Toast.makeText(mContext, mContext.getString(R.string.tip_smart_window_forbid_in_split), Toast.LENGTH_SHORT).show();
                invalidOperate();
                break;
            case STRATEGY_INVALID:
                LogUtils.w(TAG, "trigger: invalid operation");
                invalidOperate();
                break;
            default:
                break;
        }
    }

    /**
     * Closes the menu if one is still held, then clears all state; used whenever no window will be
     * started.
     */
    private void invalidOperate() {
        if (mTaskMenuView != null) {
            mTaskMenuView.animateClose();
        }
        release();
    }

    /**
     * Builds the extras for the external service: the component, mirror type 1 for a clone user
     * and 0 otherwise, and whether the task is an open recents app. Runs after trigger has
     * returned, so it re-checks the task in case release already cleared it.
     */
    private Runnable mStartSmallWindowService = () -> {
        if (mTask == null || mTask.key == null) {
            invalidOperate();
            LogUtils.e(TAG, "start smartWindow error: task is null");
            return;
        }
        ComponentName cmp = mTask.key.getComponent();
        boolean isCloneApp = DoubleAppUtils.getInstance(mContext).isCloneApp(mUserId);
        LogUtils.d(TAG,"click button: small window, cmp=" + cmp + ", isClone=" + isCloneApp);
        Bundle data = new Bundle();
        data.putString("source_package_name", "com.evmerel.launcher2");
        data.putString("start_from_module", "recent_task");
        data.putParcelable("component_name", cmp);
        data.putInt("mirror_type", isCloneApp ? 1 : 0);
        data.putBoolean("app_open_recents", isOpenRecentsApp(mTask.key.id));
        Intent intent = new Intent();
        intent.putExtras(data);
        intent.setAction("com.vivo.smartmultiwindow.manager_smartmultiwindow_state");
        intent.setPackage("com.vivo.smartmultiwindow");
        // A failure from startService is only logged; the finally block clears state whether the
        // start succeeded or threw.
        try {
            mContext.startService(intent);
            RecentsModel.INSTANCE.get(mContext).onFreeFormModeChanged();
        } catch (Exception e) {
            LogUtils.i(TAG, "Start SmartMultiWindow Service error :" + e);
        } finally {
            release();
        }
    };

}
