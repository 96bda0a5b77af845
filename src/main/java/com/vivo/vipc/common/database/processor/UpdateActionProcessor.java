/*
 * Adds up the affected-row counts returned by a batch of update actions, starting from 0 and
 * skipping null or non-positive counts. match accepts ids 2001 and 2002, and the private
 * constructor leaves create as the only factory.
 */
package com.vivo.vipc.common.database.processor;

import com.vivo.vipc.common.database.action.update.UpdateAction;

import util2.VipcLog;

public class UpdateActionProcessor<UA extends UpdateAction> extends AbstractBatchActionProcessor<UpdateActionProcessor, UA, Integer /*执行结果*/, Integer /*总共结果*/>{
    private static final String TAG = "UpdateActionProcessor";
    private UpdateActionProcessor(int actionId) {
        super(actionId);
        mBatchResult = 0;
    }

    @Override
    public boolean match(int actionId) {
        return actionId == 2001 || actionId == 2002;
    }

    @Override
    public void combineResult(Integer result) {
        VipcLog.debug(TAG, "combineResult integer=" + result);
        // For example, counts 1, -1 and 4 give 5; a negative count never lowers the total.
        if(null != result && result > 0){
            VipcLog.debug(TAG, "combineResult mBatchResult before=" + mBatchResult);
            mBatchResult += result;
            VipcLog.debug(TAG, "combineResult mBatchResult after =" + mBatchResult);
        }
    }

    @Override
    public String toString() {
        return "UpdateActionProcessor{" +
                "mActionId=" + mActionId +
                '}';
    }

    public static <T extends UpdateAction> UpdateActionProcessor<T> create(int actionId) {
        return new UpdateActionProcessor<>(actionId);
    }
}
