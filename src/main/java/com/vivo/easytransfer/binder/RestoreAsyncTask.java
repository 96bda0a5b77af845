/*
 * Runs a restore on a worker thread. After the binder's handler accepts onInit with code 3,
 * onRestore reports through the binder's progress listener. With no handler, a refused init or any
 * exception, that same listener gets finish code -1 instead.
 */
package com.vivo.easytransfer.binder;

import vivo.util.VLog;

class RestoreAsyncTask implements Runnable {
    final EasyTransferBinder binder;

    public RestoreAsyncTask(EasyTransferBinder binder) {
        this.binder = binder;
    }

    @Override
    public void run() {
        try {
            if (EasyTransferBinder.getDataBackupRestore(this.binder) != null && EasyTransferBinder.getDataBackupRestore(this.binder).onInit(EasyTransferBinder.getService(this.binder).getApplicationContext(), 3)) {
                EasyTransferBinder.getDataBackupRestore(this.binder).onRestore(EasyTransferBinder.getProgressListener(this.binder));
            } else {
                EasyTransferBinder.getProgressListener(this.binder).onFinish(-1);
            }
        } catch (Exception e) {
            VLog.e("EasyTransferBinder", "error in restoreAsync ", e);
            EasyTransferBinder.getProgressListener(this.binder).onFinish(-1);
        }
    }
}
