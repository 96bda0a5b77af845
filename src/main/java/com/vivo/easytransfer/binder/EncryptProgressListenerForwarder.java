/*
 * Relays progress events from an encrypted backup or restore to the remote progress callback held
 * by the binder. Each method reads the callback afresh from the binder and skips the event when
 * none is set. It catches a RemoteException and logs it at debug level, so a dead or failing
 * remote side does not interrupt the running operation. The two encrypt-specific progress events
 * are folded into the plain size and count calls of the remote callback.
 */
package com.vivo.easytransfer.binder;

import android.os.RemoteException;

import com.vivo.easytransfer.chunk.ProgressCallBackWithEncrypt;

import vivo.util.VLog;

class EncryptProgressListenerForwarder implements ProgressCallBackWithEncrypt {
    final EasyTransferBinder binder;

    public EncryptProgressListenerForwarder(EasyTransferBinder binder) {
        this.binder = binder;
    }

    @Override // com.vivo.easytransfer.chunk.ProgressCallBackWithEncrypt
    public void onStart(int type) {
        if (EasyTransferBinder.getProgressCallBack(this.binder) != null) {
            try {
                EasyTransferBinder.getProgressCallBack(this.binder).onStart(type);
            } catch (RemoteException e) {
                VLog.d("EasyTransferBinder", "progressCallBack onStart() called with: code = [" + type + "]. ", e);
            }
        }
    }

    @Override // com.vivo.easytransfer.chunk.ProgressCallBackWithEncrypt
    public void onProgressEncryptOnly(long total, long current) {
        if (EasyTransferBinder.getProgressCallBack(this.binder) != null) {
            try {
                EasyTransferBinder.getProgressCallBack(this.binder).onProgressSize(total, current);
            } catch (RemoteException e) {
                VLog.d("EasyTransferBinder", "onProgressSize() called with: totalSize = [" + total + "], currentSize = [" + current + "]. ", e);
            }
        }
    }

    @Override // com.vivo.easytransfer.chunk.ProgressCallBackWithEncrypt
    public void onProgressEncryptNot(long total, long current) {
        if (EasyTransferBinder.getProgressCallBack(this.binder) != null) {
            try {
                EasyTransferBinder.getProgressCallBack(this.binder).onProgressCount(total, current);
            } catch (RemoteException e) {
                VLog.d("EasyTransferBinder", "onProgressCount() called with: totalCount = [" + total + "], currentCount = [" + current + "]. ", e);
            }
        }
    }

    @Override // com.vivo.easytransfer.chunk.ProgressCallBackWithEncrypt
    public void onFinish(int code) {
        if (EasyTransferBinder.getProgressCallBack(this.binder) != null) {
            try {
                EasyTransferBinder.getProgressCallBack(this.binder).onFinish(code);
            } catch (RemoteException e) {
                VLog.d("EasyTransferBinder", "onFinish() called with: code = [" + code + "]. ", e);
            }
        }
    }
}
