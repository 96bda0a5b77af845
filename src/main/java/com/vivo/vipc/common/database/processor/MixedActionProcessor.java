/*
 * Runs actions of any kind together for their side effects only. combineResult logs and discards
 * every result, so the batch result stays null. match accepts every id. from copies another
 * processor's queued actions into a new processor under a different id.
 */
package com.vivo.vipc.common.database.processor;

import androidx.annotation.NonNull;

import com.vivo.vipc.common.database.action.base.DatabaseAction;

import util2.VipcLog;

/**
 * 可以处理{@link DatabaseAction}混合的情况
 */
public class MixedActionProcessor extends AbstractBatchActionProcessor<MixedActionProcessor, DatabaseAction, Object /*单个结果*/, Void> {
    private static final String TAG = "MixedActionProcessor";
    private MixedActionProcessor(int actionId){
        super(actionId);
    }

    @Override
    public boolean match(int actionId) {
        return true; // 任何ID都可以处理
    }

    @Override
    public void combineResult(Object result) {
        VipcLog.debug(TAG, "combineResult: ignore:" + result);
    }

    public static MixedActionProcessor create(int actionId) {
        return new MixedActionProcessor(actionId);
    }

    /**
     * Both processors then list the same action objects. Recycling either one recycles actions the
     * other still holds.
     */
    public static MixedActionProcessor from(int actionId, @NonNull ActionProcessor proxy) {
        return new MixedActionProcessor(actionId).addAllActions(proxy.getAllActions());
    }

    @Override
    public String toString() {
        return "MixedActionProcessor{" +
                "mActionId=" + mActionId +
                '}';
    }
}
