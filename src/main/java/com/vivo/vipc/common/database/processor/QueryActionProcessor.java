/*
 * Merges the entity lists returned by several query actions into one list in execution order. The
 * base match accepts ids 3001 and 3002. createNotification and createRegister return anonymous
 * subclasses, each typed for one table, whose match accepts only 3002 or only 3001. The
 * constructor is private, so these two factories are the only way to get an instance.
 */
package com.vivo.vipc.common.database.processor;

import com.vivo.vipc.common.database.action.query.NotificationTableQueryAction;
import com.vivo.vipc.common.database.action.query.QueryAction;
import com.vivo.vipc.common.database.action.query.RegisterTableQueryAction;
import com.vivo.vipc.common.database.entity.NotificationTableEntity;
import com.vivo.vipc.common.database.entity.RegisterTableEntity;
import com.vivo.vipc.common.database.entity.TableEntity;

import java.util.ArrayList;

import util2.VipcLog;

public class QueryActionProcessor<QA extends QueryAction, TE extends TableEntity> extends AbstractBatchActionProcessor<QueryActionProcessor, QA, ArrayList<TE>, ArrayList<TE>> {
    private static final String TAG = "QueryActionProcessor";

    @Override
    public boolean match(int actionId) {
        return actionId == 3001 || actionId == 3002;
    }

    @Override
    public void combineResult(ArrayList<TE> tableEntities) {
        VipcLog.debug(TAG, "combineResult tableEntities=" + tableEntities);
        // Null or empty results are skipped. For two actions returning 2 and 3 entities, the batch
        // result holds 5, with the first action's entities first.
        if (null != tableEntities && tableEntities.size() != 0) {
            mBatchResult.addAll(tableEntities);
        }
    }

    @Override
    public String toString() {
        return "QueryActionProcessor{" +
                "mActionId=" + mActionId +
                '}';
    }

    /**
     * The list is created here because combineResult adds to it without a null check.
     */
    private QueryActionProcessor(int actionId) {
        super(actionId);
        mBatchResult = new ArrayList<>();
    }

    /**
     * 创建类
     */
    public static QueryActionProcessor<NotificationTableQueryAction, NotificationTableEntity> createNotification(int actionId) {
        // The actionId argument only becomes the processor's id; match compares the id it is given
        // against 3002, regardless of that argument.
        return new QueryActionProcessor<NotificationTableQueryAction, NotificationTableEntity>(actionId) {
            @Override
            public boolean match(int actionId) {
                return actionId == 3002; // 限定此Processor的范围
            }
        };
    }

    public static QueryActionProcessor<RegisterTableQueryAction, RegisterTableEntity> createRegister(int actionId) {
        // Same pattern as createNotification, narrowed to id 3001.
        return new QueryActionProcessor<RegisterTableQueryAction, RegisterTableEntity>(actionId) {
            @Override
            public boolean match(int actionId) {
                return actionId == 3001;
            }
        };
    }
}
