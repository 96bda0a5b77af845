/*
 * Runs an encrypted restore of the given type. When the binder's handler exists and onInit with
 * code 3 succeeds, the same code the plain restore uses, onRestore drives the binder's encrypt
 * listener.
 */
package com.vivo.easytransfer.binder;

import vivo.util.VLog;

class RestoreWithEncryptTask implements Runnable {
    final EasyTransferBinder binder;
    final int type;

    public RestoreWithEncryptTask(EasyTransferBinder binder, int type) {
        this.binder = binder;
        this.type = type;
    }

    @Override
    public void run() {
        try {
            if (EasyTransferBinder.getDataBackupRestore(this.binder) != null && EasyTransferBinder.getDataBackupRestore(this.binder).onInit(EasyTransferBinder.getService(this.binder).getApplicationContext(), 3)) {
                EasyTransferBinder.getDataBackupRestore(this.binder).onRestore(this.binder.encryptProgressListener, this.type);
            } else {
                // A missing handler or a refused init ends the operation with finish code -1, as
                // does any exception caught below.
                this.binder.encryptProgressListener.onFinish(-1);
            }
        } catch (Exception e) {
            VLog.e("EasyTransferBinder", "error in restoreAsyncWithEncrypt ", e);
            this.binder.encryptProgressListener.onFinish(-1);
        }
    }
}
