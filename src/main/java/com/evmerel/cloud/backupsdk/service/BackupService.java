/*
 * Android service that exposes the backup SDK to bound clients. onCreate prepares the SDK
 * singleton with this context and creates the BackupServiceImpl that handles requests. Each onBind
 * then builds a fresh BackupServiceBinder around that handler and links a death recipient to it,
 * which onUnbind unlinks again. onDestroy drops all three references.
 */
package com.evmerel.cloud.backupsdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.evmerel.cloud.backupsdk.core.BackupServiceBinder;
import com.evmerel.cloud.backupsdk.core.BackupServiceImpl;
import com.evmerel.cloud.backupsdk.interfaces.IProvideMethod;
import com.evmerel.cloud.backupsdk.open.BBKCloudBackupSDK;
import com.sp.sdk.log.SdkLog;

/**
 * 备份sdk服务
 */
public class BackupService extends Service {
    private static final String TAG = "BackupService";
    /**
     * 备份服务Binder
     */
    private BackupServiceBinder mBackupServiceBinder;
    /**
     * 服务断开监听
     */
    private BackupServiceDeathRecipient mBackupServiceDeathRecipient;
    private IProvideMethod mProvideMethod;

    @Override
    public synchronized IBinder onBind(Intent intent) {
        mBackupServiceDeathRecipient = new BackupServiceDeathRecipient();
        mBackupServiceBinder = new BackupServiceBinder(this,mProvideMethod);
        try {
            // A failure to link is only logged; the binder is still returned.
            mBackupServiceBinder.linkToDeath(mBackupServiceDeathRecipient, 0);
        } catch (Exception e) {
            SdkLog.e(TAG, "linkToDeath exception, " + e);
        }
        return mBackupServiceBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        BBKCloudBackupSDK.getInstance().innerPrepare(this);
        mProvideMethod = new BackupServiceImpl();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mProvideMethod = null;
        mBackupServiceDeathRecipient = null;
        mBackupServiceBinder = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // The field is read into a local so the null check and the unlink act on the same object.
        Binder binder = mBackupServiceBinder;
        if (binder != null && mBackupServiceDeathRecipient != null) {
            try {
                binder.unlinkToDeath(mBackupServiceDeathRecipient, 0);
            } catch (Exception e) {
                SdkLog.e(TAG, "unlinkToDeath exception, " + e);
            }
        }
        return super.onUnbind(intent);
    }

}
