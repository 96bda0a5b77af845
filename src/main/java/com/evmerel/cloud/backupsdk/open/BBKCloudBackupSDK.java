/*
 * Process-wide singleton that holds the application context and forwards the host's data handler
 * to BackupSdkController. innerPrepare sets the context and is called from BackupService.onCreate;
 * until then getApplicationContext returns null.
 */
package com.evmerel.cloud.backupsdk.open;

import android.content.Context;

import com.evmerel.cloud.backupsdk.BackupSdkController;
import com.sp.sdk.log.SdkLog;

public class BBKCloudBackupSDK {


    private static volatile BBKCloudBackupSDK sInstance;
    private static final byte[] sLock = new byte[0];

    private Context mContext;

    /**
     * Double-checked locking; the volatile field makes a second reader see a fully built instance.
     */
    public static BBKCloudBackupSDK getInstance() {
        if (sInstance == null) {
            synchronized (sLock) {
                if (sInstance == null) {
                    sInstance = new BBKCloudBackupSDK();
                }
            }
        }
        return sInstance;
    }

    public void debug() {
        SdkLog.openLog();
    }

    public Context getApplicationContext() {
        return mContext;
    }

    /**
     * sdk内部接口，外部业务不允许调用
     *
     * @param context
     */
    @Deprecated
    public void innerPrepare(Context context) {
        if (context == null) {
            throw new RuntimeException("init context is null!");
        }
        // Stores the application context rather than the one passed in, so a Service or Activity
        // given here is not held.
        this.mContext = context.getApplicationContext();
    }

    public void registerDataHandler(final IBackupRestoreHandler handler) {
        BackupSdkController.getInstance().setDataHandler(handler);
    }
}
