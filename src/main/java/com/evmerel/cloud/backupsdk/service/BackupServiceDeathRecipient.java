/*
 * Death recipient that the backup service links to its binder on bind and unlinks on unbind; it
 * also holds a settable BackupAidlFromServer reference.
 */
package com.evmerel.cloud.backupsdk.service;

import android.os.IBinder;

import com.evmerel.cloud.backupsdk.aidls.BackupAidlFromServer;

/**
 * 备份服务断开监听对象
 */
public class BackupServiceDeathRecipient implements IBinder.DeathRecipient {
    private final static String TAG = "BackupServiceDeathRecipient";

    private BackupAidlFromServer mBackupAidlFromServer;

    @Override
    public void binderDied() {
    }

    public void setClientCloudSyncSdk(BackupAidlFromServer backupAidlFromServer) {
        mBackupAidlFromServer = backupAidlFromServer;
    }
}
