/*
 * Runs a batch of database actions in the order they were added and folds each action's result
 * into one batch result through the subclass's combineResult. Actions are queued with addAction or
 * addAllActions. They then run either inline through executeOnCurrentThread, or on TaskExecutor
 * through run after executeOnBackgroundThread stores the db version in mDbVersion. After running,
 * the action list is recycled and cleared, so queued actions run once.
 */
package com.vivo.vipc.common.database.processor;

import androidx.annotation.NonNull;

import com.vivo.vipc.common.database.action.base.DatabaseAction;

import java.util.ArrayList;
import java.util.List;

import executor.TaskExecutor;

import util2.VipcLog;

/**
 * @param <APB> 自身的类型
 * @param <DA>  处理的Action类型
 * @param <Result>  返回值
 */
public abstract class AbstractBatchActionProcessor<APB extends AbstractBatchActionProcessor, DA extends DatabaseAction, ExecuteResult, Result>
        implements Runnable, ActionProcessor<APB, DA, Result> {
    private static final String TAG = "AbstractBatchActionProcessor";
    protected final int mActionId;
    /**
     * Version used when none is given. executeOnBackgroundThread(int) overwrites it before
     * scheduling so that run passes on the caller's value.
     */
    protected int mDbVersion = 3;
    protected List<DA> mActions = new ArrayList<>();
    /**
     * Each subclass constructor initialises it, combineResult accumulates into it, and it is
     * returned as is. Reusing a processor keeps adding to the same value.
     */
    protected Result mBatchResult;

    public AbstractBatchActionProcessor(int actionId) {
        this.mActionId = actionId;
    }

    /**
     * 添加Action
     */
    @Override
    public APB addAction(@NonNull DA databaseAction) {
        this.mActions.add(databaseAction);
        return (APB) this;
    }

    /**
     * 添加Actions
     */
    @Override
    public APB addAllActions(@NonNull List<DA> databaseActions) {
        this.mActions.addAll(databaseActions);
        return (APB) this;
    }

    @Override
    public int executeOnBackgroundThread() {
        return executeOnBackgroundThread(mDbVersion);
    }

    @Override
    public Result executeOnCurrentThread() {
        return executeOnCurrentThread(mDbVersion);
    }

    @Override
    public int getActionId() {
        return mActionId;
    }

    @Override
    public List<DA> getAllActions() {
        return mActions;
    }

    /**
     * Each action releases itself, then the list is emptied. A list obtained earlier from
     * getAllActions is the same object, so it becomes empty too.
     */
    @Override
    public void recycle() {
        // 回收所有的Action
        for (DatabaseAction action : mActions) {
            action.recycle();
        }
        mActions.clear();
    }

    /**
     * Entry point for TaskExecutor. The batch result is dropped here, so background callers only
     * get the action id from executeOnBackgroundThread.
     */
    @Override
    public void run() {
        VipcLog.debug(TAG, "run:" + this);
        executeOnCurrentThread(mDbVersion);
        recycle();
    }

    @Override
    public String toString() {
        return "mActionId=" + mActionId;
    }

    /**
     * Returns mActionId right away, before the batch has run.
     */
    @Override
    public int executeOnBackgroundThread(int dbVersion) {
        this.mDbVersion = dbVersion;
        TaskExecutor.getInstance().execute(this);
        VipcLog.debug(TAG, "executeOnBackgroundThread: taskId=" + mActionId);
        return mActionId;
    }

    @Override
    public Result executeOnCurrentThread(int dbVersion) {
        VipcLog.debug(TAG, "executeOnCurrentThread: taskId=" + mActionId);
        for (DA action : mActions) { // 把单个Action的结果进行组装
            // The cast is unchecked, so the type is only enforced where a subclass's combineResult
            // uses the value.
            ExecuteResult executeResult = (ExecuteResult) action.executeOnCurrentThread(dbVersion);
            combineResult(executeResult);
        }
        // Because the list is cleared here, a second call runs nothing and returns the result
        // already combined.
        this.recycle();
        return mBatchResult;
    }

    public abstract void combineResult(ExecuteResult executeResult);

}
