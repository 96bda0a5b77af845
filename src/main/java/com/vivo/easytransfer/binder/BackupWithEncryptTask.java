/*
 * Runs an encrypted backup off the caller's thread. If the binder holds a backup/restore handler
 * and that handler accepts onInit with code 2, it starts onBackup with the binder's encrypt
 * listener and the given type; otherwise the listener gets finish code -1.
 */
package com.vivo.easytransfer.binder;

import vivo.util.VLog;

class BackupWithEncryptTask implements Runnable {
    final EasyTransferBinder binder;
    final int type;

    public BackupWithEncryptTask(EasyTransferBinder binder, int type) {
        this.binder = binder;
        this.type = type;
    }

    @Override
    public void run() {
        try {
            if (EasyTransferBinder.getDataBackupRestore(this.binder) != null && EasyTransferBinder.getDataBackupRestore(this.binder).onInit(EasyTransferBinder.getService(this.binder).getApplicationContext(), 2)) {
                VLog.d("EasyTransferBinder", "dataBackupRestore.onBackup");
                EasyTransferBinder.getDataBackupRestore(this.binder).onBackup(this.binder.encryptProgressListener, this.type);
            } else {
                this.binder.encryptProgressListener.onFinish(-1);
            }
        } catch (Exception e) {
            VLog.e("EasyTransferBinder", "error in backupAsyncWithEncrypt thread ", e);
            // Any exception, including one thrown from onBackup itself, is turned into finish code
            // -1 so the listener still receives an outcome.
            this.binder.encryptProgressListener.onFinish(-1);
        }
    }
}
