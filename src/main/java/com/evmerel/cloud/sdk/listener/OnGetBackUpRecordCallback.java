/*
 * Callback receiving either a list of backup records or an integer error code.
 */
package com.evmerel.cloud.sdk.listener;

import com.evmerel.cloud.sdk.BackUpRecord;

import java.util.List;

public interface OnGetBackUpRecordCallback {
    void onSuc(List<BackUpRecord> backUpRecords);

    void onFail(int errorCode);
}
