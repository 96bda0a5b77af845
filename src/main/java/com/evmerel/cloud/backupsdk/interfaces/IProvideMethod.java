/*
 * Receives each request from the binder and routes it by method name to a handler.
 */
package com.evmerel.cloud.backupsdk.interfaces;

import android.os.Bundle;

import com.evmerel.cloud.backupsdk.aidls.BackupCallBackAidlToClient;

public interface IProvideMethod {
    void dispatchByMethodName(Bundle inData, BackupCallBackAidlToClient callback);
}
