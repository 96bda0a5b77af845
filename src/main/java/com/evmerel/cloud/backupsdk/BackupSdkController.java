/*
 * Keeps one process-wide holder for the caller's IBackupRestoreHandler. It passes get and set
 * through to a single BackupControllerImp that the private constructor creates. getInstance is the
 * only way in. The handler stays null until setDataHandler gets a non-null value, because the
 * delegate ignores null.
 */
package com.evmerel.cloud.backupsdk;

import com.evmerel.cloud.backupsdk.open.IBackupRestoreHandler;

/**
 * Backup Sdk Controller.
 */
public class BackupSdkController {

    /**
     * Monitor for the lazy creation in getInstance; an empty array serves only as a lock object.
     */
    private static byte[] LOCK = new byte[0];

    /** 单例模式 */
    private static volatile BackupSdkController sBackupSdkController;

    private final BackupControllerImp mBackupControllerImp;

    /**
     * Constructor.
     */
    private BackupSdkController() {
        mBackupControllerImp = new BackupControllerImp();
    }

    /**
     * 获取SDK调用实例
     *
     * @return 返回 SDK的实例
     */
    public static BackupSdkController getInstance() {
        // Double-checked locking: the volatile field lets the unlocked check see a fully built
        // instance, and the second check inside the lock stops two threads that both saw null from
        // each creating one.
        if (null == sBackupSdkController) {
            synchronized (LOCK) {
                if (null == sBackupSdkController) {
                    sBackupSdkController = new BackupSdkController();
                }
            }
        }
        return sBackupSdkController;
    }

    /**
     * 开发者调用此方法可获取SDK实例对应的模块代理,模块由调用方提供
     *
     * @return 模块代理 {@link IBackupRestoreHandler}
     */
    public IBackupRestoreHandler getDataHandler() {
        // Returns null until a non-null handler has been set.
        return mBackupControllerImp.getDataHandler();
    }

    /**
     * 开发者调用此方法可设置SDK实例对应的模块代理,模块由调用方提供
     *
     * @param dataHandler 实现  {@link IBackupRestoreHandler} 方法的模块
     */
    public void setDataHandler(IBackupRestoreHandler dataHandler) {
        mBackupControllerImp.setDataHandler(dataHandler);
    }

}
