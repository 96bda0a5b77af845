package com.vivo.vipc.common.database.processor;

import androidx.annotation.NonNull;

import com.vivo.vipc.common.database.action.base.DatabaseAction;

import java.util.List;

/**
 * A batch of database actions run together, on the calling thread (returning the combined result)
 * or on the background executor (returning the batch's action id).
 *
 * @param <APB> the processor type, returned for chaining
 * @param <DA> the kind of action it runs
 * @param <Result> the combined result of the batch
 */
public interface ActionProcessor<APB extends ActionProcessor, DA extends DatabaseAction, Result> {

    /**
     * Returns the processor's own type for chaining, e.g.
     * addAction(a).addAction(b).executeOnCurrentThread().
     */
    APB addAction(@NonNull DA databaseAction);

    APB addAllActions(@NonNull List<DA> databaseActions);

    /**
     * Returns the batch's action id without waiting for the batch to finish.
     */
    int executeOnBackgroundThread();

    int executeOnBackgroundThread(int dbVersion);

    Result executeOnCurrentThread();

    Result executeOnCurrentThread(int dbVersion);

    int getActionId();

    List<DA> getAllActions();

    /** Whether an action of this type can join the batch. */
    boolean match(int actionType);

    void recycle();
}
