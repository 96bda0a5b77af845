/*
 * Sums the row counts returned by a batch of delete actions, starting from 0, so the batch result
 * is the total number of rows deleted. Null and non-positive results are ignored. match claims
 * action ids 4001 and 4002, and instances come only from create because the constructor is
 * private.
 */
package com.vivo.vipc.common.database.processor;

import com.vivo.vipc.common.database.action.delete.DeleteAction;

import util2.VipcLog;

public class DeleteActionProcessor<DA extends DeleteAction> extends AbstractBatchActionProcessor<DeleteActionProcessor, DA, Integer /*执行结果*/, Integer /*总共结果*/>{
    private static final String TAG = "DeleteActionProcessor";

    private DeleteActionProcessor(int actionId) {
        super(actionId);
        mBatchResult = 0;
    }

    @Override
    public boolean match(int actionId) {
        return actionId == 4001 || actionId == 4002;
    }

    @Override
    public void combineResult(Integer result) {
        VipcLog.debug(TAG, "combineResult integer=" + result);
        // For example, results 2, null, 0 and 3 give a total of 5.
        if (null != result && result > 0) {
            VipcLog.debug(TAG, "combineResult mBatchResult before=" + mBatchResult);
            mBatchResult += result;
            VipcLog.debug(TAG, "combineResult mBatchResult after =" + mBatchResult);
        }
    }

    @Override
    public String toString() {
        return "DeleteActionProcessor{" +
                "mActionId=" + mActionId +
                '}';
    }

    public static <T extends DeleteAction> DeleteActionProcessor<T> create(int actionId) {
        return new DeleteActionProcessor<>(actionId);
    }
}
