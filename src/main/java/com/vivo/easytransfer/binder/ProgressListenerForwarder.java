/*
 * Relays events from the plain ProgressCallBack interface to the binder's remote progress
 * callback, matching each event to the remote call of the same name. The callback is fetched from
 * the binder on every event, so one that is set or cleared mid-operation takes effect on the next
 * event; with none set, events are dropped. Remote failures are logged and swallowed, leaving the
 * calling thread running.
 */
package com.vivo.easytransfer.binder;

import android.os.RemoteException;

import com.vivo.easytransfer.chunk.ProgressCallBack;

import vivo.util.VLog;

class ProgressListenerForwarder implements ProgressCallBack {
    final EasyTransferBinder binder;

    public ProgressListenerForwarder(EasyTransferBinder binder) {
        this.binder = binder;
    }

    @Override
    public void onStart(int type) {
        if (EasyTransferBinder.getProgressCallBack(this.binder) != null) {
            try {
                EasyTransferBinder.getProgressCallBack(this.binder).onStart(type);
            } catch (RemoteException e) {
                VLog.d("EasyTransferBinder", "progressCallBack onStart() called with: code = [" + type + "]. ", e);
            }
        }
    }

    @Override
    public void onProgressSize(long total, long current) {
        if (EasyTransferBinder.getProgressCallBack(this.binder) != null) {
            try {
                EasyTransferBinder.getProgressCallBack(this.binder).onProgressSize(total, current);
            } catch (RemoteException e) {
                VLog.d("EasyTransferBinder", "onProgressSize() called with: totalSize = [" + total + "], currentSize = [" + current + "]. ", e);
            }
        }
    }

    @Override
    public void onProgressCount(long total, long current) {
        if (EasyTransferBinder.getProgressCallBack(this.binder) != null) {
            try {
                EasyTransferBinder.getProgressCallBack(this.binder).onProgressCount(total, current);
            } catch (RemoteException e) {
                VLog.d("EasyTransferBinder", "onProgressCount() called with: totalCount = [" + total + "], currentCount = [" + current + "]. ", e);
            }
        }
    }

    @Override
    public void onFinish(int result) {
        if (EasyTransferBinder.getProgressCallBack(this.binder) != null) {
            try {
                EasyTransferBinder.getProgressCallBack(this.binder).onFinish(result);
            } catch (RemoteException e) {
                VLog.d("EasyTransferBinder", "onFinish() called with: code = [" + result + "]. ", e);
            }
        }
    }
}
