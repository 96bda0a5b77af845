package com.vivo.easytransfer.chunk;

import android.content.Context;

/**
 * The hooks a module implements for phone-to-phone transfer: set up for a mode, back up or restore
 * with progress, stream its data out (onRead) and in (onWrite), exchange information, cancel and
 * close. The module's class is named in its service's meta-data "easyshare_transfer_key".
 */
public abstract class BackupRestoreBase {

    public abstract boolean onInit(Context ctx, int appType);

    public abstract void onClose();

    public abstract int onRead(byte[] buf);

    public abstract void onReadFinish(int success);

    /**
     * Which overload runs depends on the callback's type. The ProgressCallBackWithEncrypt one also
     * gets type.
     */
    public abstract boolean onRestore(ProgressCallBack callback);

    public abstract boolean onRestore(ProgressCallBackWithEncrypt callback, int type);

    /**
     * Only the len bytes starting at offset in buf are data to store. The rest of buf is not part
     * of this chunk.
     */
    public abstract void onWrite(byte[] buf, int offset, int len);

    public abstract void onWriteFinish(int success);

    /**
     * Overloaded like onRestore. The encrypted form also takes type.
     */
    public abstract boolean onBackup(ProgressCallBack callback);

    public abstract boolean onBackup(ProgressCallBackWithEncrypt callback, int type);

    public abstract String getInfo(int key);

    public abstract boolean setInfo(int key, String value);

    public abstract void cancel();
}
