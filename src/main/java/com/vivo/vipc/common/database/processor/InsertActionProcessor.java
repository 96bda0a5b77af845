/*
 * Collects the Uri returned by each insert action into one list in execution order, dropping null
 * results, so the list can be shorter than the number of actions. match accepts ids 1001 and 1002,
 * and create is the only way to build one.
 */
package com.vivo.vipc.common.database.processor;

import android.net.Uri;

import com.vivo.vipc.common.database.action.insert.InsertAction;

import java.util.ArrayList;

import util2.VipcLog;

public class InsertActionProcessor<IA extends InsertAction> extends AbstractBatchActionProcessor<InsertActionProcessor, IA, Uri /*单个结果*/, ArrayList<Uri> /*总共结果*/> {
    private static final String TAG = "InsertActionProcessor";

    private InsertActionProcessor(int actionId) {
        super(actionId);
        mBatchResult = new ArrayList<>();
    }

    /**
     * 添加数据
     * @param <T> 传入的泛型
     */
    public static <T extends InsertAction> InsertActionProcessor<T> create(int actionId) {
        return new InsertActionProcessor<>(actionId);
    }

    @Override
    public boolean match(int actionId) {
        return actionId == 1001 || actionId == 1002;
    }

    @Override
    public void combineResult(Uri uri) {
        VipcLog.debug(TAG, "combineResult uri=" + uri);
        // A null result leaves no gap: with three actions where the second returns null, the list
        // holds two entries.
        if (null == uri) {
            return;
        }
        mBatchResult.add(uri);
    }

    @Override
    public String toString() {
        return "InsertActionProcessor{" +
                "mActionId=" + mActionId +
                '}';
    }
}
