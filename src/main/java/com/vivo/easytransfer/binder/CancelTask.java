/*
 * Asks the binder's backup/restore handler to cancel, but only after onInit with code 6 succeeds;
 * a missing handler or refused init does nothing.
 */
package com.vivo.easytransfer.binder;

class CancelTask implements Runnable {
    final EasyTransferBinder binder;

    public CancelTask(EasyTransferBinder binder) {
        this.binder = binder;
    }

    @Override
    public void run() {
        try {
            if (EasyTransferBinder.getDataBackupRestore(this.binder) != null && EasyTransferBinder.getDataBackupRestore(this.binder).onInit(EasyTransferBinder.getService(this.binder).getApplicationContext(), 6)) {
                EasyTransferBinder.getDataBackupRestore(this.binder).cancel();
            }
        } catch (Exception e) {
            // Failures are only printed; no listener is told that the cancel failed.
            e.printStackTrace();
        }
    }
}
