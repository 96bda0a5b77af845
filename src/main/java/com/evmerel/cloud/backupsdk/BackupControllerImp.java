package com.evmerel.cloud.backupsdk;

import com.evmerel.cloud.backupsdk.open.IBackupRestoreHandler;

/**
 * Backup Controller.
 */
public class BackupControllerImp {

    /** data handler. */
    private IBackupRestoreHandler mDataHandler;

    /**
     * Constructor.
     */
    public BackupControllerImp() {

    }

    /**
     * get data handler.
     *
     * @return data handler
     */
    public IBackupRestoreHandler getDataHandler() {
        // Returns null until a non-null handler has been set.
        return mDataHandler;
    }

    /**
     * set data handler; null is ignored.
     *
     * @param dataHandler data handler
     */
    public void setDataHandler(IBackupRestoreHandler dataHandler) {
        // A null argument never clears the current handler, so once set, the handler can only be
        // replaced by another non-null one.
        if (null == dataHandler) {
            return;
        }

        this.mDataHandler = dataHandler;
    }
}
