/*
 * Binder endpoint of the backup service: every incoming transaction is first checked against the
 * caller's package signature, and only then does the generated AIDL stub unpack it and call
 * invokeMethod. invokeMethod hands the request Bundle and the client callback to the
 * IProvideMethod given at construction.
 */
package com.evmerel.cloud.backupsdk.core;

import android.content.Context;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

import com.evmerel.cloud.backupsdk.aidls.BackupAidlFromServer;
import com.evmerel.cloud.backupsdk.aidls.BackupCallBackAidlToClient;
import com.evmerel.cloud.backupsdk.interfaces.IProvideMethod;
import com.sp.sdk.log.SdkLog;
import com.evmerel.cloud.backupsdk.utils.SignatureUtil;

public class BackupServiceBinder extends BackupAidlFromServer.Stub {
    private static final String TAG = "BackupServiceBinder";
    private final IProvideMethod mProvideMethod;
    private final Context mContext;

    public BackupServiceBinder(Context context, IProvideMethod provideMethod) {
        mProvideMethod = provideMethod;
        mContext = context;
    }

    @Override
    public void invokeMethod(Bundle inData, BackupCallBackAidlToClient callback) {
        // The provider comes from the service and may be null; the call is then only logged and
        // the callback is not invoked.
        if (mProvideMethod == null) {
            SdkLog.e(TAG, "invokeMethod: provider method is null");
            return;
        }
        mProvideMethod.dispatchByMethodName(inData, callback);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Only the first package sharing the calling UID is checked; if the UID has no packages,
        // pkName stays null and is passed on as such.
        String[] packages = mContext.getPackageManager().getPackagesForUid(Binder.getCallingUid());
        String pkName = null;
        if (packages != null && packages.length > 0) {
            pkName = packages[0];
        }
        if (!SignatureUtil.isIncludePassport(mContext, pkName)) {
            throw new RemoteException("onTransact: " + pkName + " signature is invalid!");
        }
        return super.onTransact(code, data, reply, flags);
    }
}
