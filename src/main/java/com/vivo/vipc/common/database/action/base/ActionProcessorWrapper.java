/*
 * Groups database actions under one shared action id and hands execution to a single inner
 * processor. The first action added picks a processor for its type. Later actions that the
 * processor matches are appended to it. An action of a different type replaces the inner processor
 * with a mixed one that wraps the previous processor. Execution calls go to whichever processor is
 * current, with a callback type of 3 when none is given.
 */
package com.vivo.vipc.common.database.action.base;

import androidx.annotation.NonNull;

import com.vivo.vipc.common.database.processor.ActionProcessor;
import com.vivo.vipc.common.database.processor.DeleteActionProcessor;
import com.vivo.vipc.common.database.processor.InsertActionProcessor;
import com.vivo.vipc.common.database.processor.MixedActionProcessor;
import com.vivo.vipc.common.database.processor.QueryActionProcessor;
import com.vivo.vipc.common.database.processor.UpdateActionProcessor;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import util2.VipcLog;

public final class ActionProcessorWrapper implements ActionProcessor<ActionProcessorWrapper, DatabaseAction, Object> {
    private static final String TAG = "ActionProcessorWrapper";

    /**
     * Shared by every wrapper, so ids stay distinct until the counter wraps; it starts at 1.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);
    private ActionProcessor mActionProcessor;
    private final int mActionId;

    private ActionProcessorWrapper() {
        // Each wrapper gets its id once, at construction, and passes it to every inner processor
        // it creates.
        mActionId = generateActionId();
    }

    /**
     * The constructor is private, so every wrapper is built here and starts with one action.
     */
    public static ActionProcessorWrapper from(@NonNull DatabaseAction singleActionEngine) {
        return new ActionProcessorWrapper().addAction(singleActionEngine);
    }

    /**
     * Returns the current counter value and advances it, restarting at 1 past 0xffffff, so ids run
     * from 1 to 16777215 and 0 is never handed out. For example, when the counter holds 0xffffff,
     * that value is returned and the counter becomes 1. The compare-and-set loop retries if
     * another thread changed the counter between the read and the write, so two callers never get
     * the same value from one counter state.
     */
    public static int generateActionId() {
        int result;
        int newValue;
        do {
            result = sNextGeneratedId.get();
            newValue = result + 1;
            if (newValue > 0xffffff) {
                newValue = 1;
            }
        } while (!sNextGeneratedId.compareAndSet(result, newValue));
        return result;
    }

    @Override
    public ActionProcessorWrapper addAction(@NonNull DatabaseAction action) {
        if (mActionProcessor == null) {
            mActionProcessor = from(action.getType(), mActionId).addAction(action);
            VipcLog.debug(TAG, "addAction: create mActionProcessor=" + mActionProcessor);
        } else if (mActionProcessor.match(action.getType())) {
            mActionProcessor.addAction(action);
            VipcLog.debug(TAG, "addAction: append mActionProcessor=" + mActionProcessor);
        } else {
            // A type mismatch keeps earlier actions: the current processor is passed into the
            // mixed processor, which then takes its place.
            VipcLog.debug(TAG, "addAction: mix before mActionProcessor=" + mActionProcessor);
            mActionProcessor = MixedActionProcessor.from(mActionId, mActionProcessor).addAction(action);
            VipcLog.debug(TAG, "addAction: mix after mActionProcessor=" + mActionProcessor);
        }
        return this;
    }

    @Override
    public ActionProcessorWrapper addAllActions(@NonNull List<DatabaseAction> actions) {
        for (DatabaseAction singleActionEngine : actions) {
            addAction(singleActionEngine);
        }

        return this;
    }

    @Override
    public int executeOnBackgroundThread() {
        return executeOnBackgroundThread(3);
    }

    @Override
    public Object executeOnCurrentThread() {
        return executeOnCurrentThread(3);
    }

    @Override
    public int getActionId() {
        return mActionId;
    }

    @Override
    public List<DatabaseAction> getAllActions() {
        return mActionProcessor != null ? mActionProcessor.getAllActions() : null;
    }

    @Override
    public boolean match(int actionType) {
        return false;
    }

    @Override
    public void recycle() {
        mActionProcessor.recycle();
    }

    @Override
    public String toString() {
        return "mActionId=" + mActionId;
    }

    private static ActionProcessor from(int actionType, int actionId) {
        switch (actionType) {
            case DatabaseAction.ACTION_TYPE_INSERT_REGISTER:
            case DatabaseAction.ACTION_TYPE_INSERT_NOTIFICATION:
                return InsertActionProcessor.create(actionId);
            case DatabaseAction.ACTION_TYPE_UPDATE_REGISTER:
            case DatabaseAction.ACTION_TYPE_UPDATE_NOTIFICATION:
                return UpdateActionProcessor.create(actionId);
            case DatabaseAction.ACTION_TYPE_QUERY_REGISTER:
                return QueryActionProcessor.createRegister(actionId);
            case DatabaseAction.ACTION_TYPE_QUERY_NOTIFICATION:
                return QueryActionProcessor.createNotification(actionId);
            case DatabaseAction.ACTION_TYPE_DELETE_REGISTER:
            case DatabaseAction.ACTION_TYPE_DELETE_NOTIFICATION:
                return DeleteActionProcessor.create(actionId);
            default:
                return MixedActionProcessor.create(actionId);
        }
    }

    @Override
    public int executeOnBackgroundThread(int actionCallbackType) {
        VipcLog.debug(TAG, "executeOnBackgroundThread: this=" + this);
        if (mActionProcessor != null) {
            mActionProcessor.executeOnBackgroundThread(actionCallbackType);
        }
        return mActionId;
    }

    @Override
    public Object executeOnCurrentThread(int actionCallbackType) {
        VipcLog.debug(TAG, "executeOnCurrentThread: this=" + this);
        if (mActionProcessor != null) {
            return mActionProcessor.executeOnCurrentThread(actionCallbackType);
        }
        return null;
    }
}
