/*
 * Serves a remote backup and restore interface: it checks each caller's package signature, then
 * loads a DataBackupRestore implementation whose class name comes from the hosting service's
 * meta-data. Every entry point except cancel reloads the module through initModule2 and then calls
 * onInit with a mode number before using it: 0 getInfo, 1 setInfo, 2 backup, 3 restore, 4 getData,
 * 5 setData. setService must be called before any entry point, because both the caller check and
 * module loading go through the service. Results reach the client as onFinish codes: 0 success, -1
 * failure, -2 cancelled, -3 caller check or module loading failed. getData and setData move data
 * over a file descriptor as length-prefixed chunks and release the module when they finish.
 */
package com.vivo.easytransfer.binder;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.vivo.easytransfer.IEasyBackupRestore;
import com.vivo.easytransfer.IEasyBackupRestoreObserver;
import com.vivo.easytransfer.IEasyBackupRestoreProgressCallBack;
import com.vivo.easytransfer.chunk.DataBackupRestore;
import com.vivo.easytransfer.chunk.ProgressCallBack;
import com.vivo.easytransfer.chunk.ProgressCallBackWithEncrypt;
import com.vivo.easytransfer.service.EasyTransferService;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import vivo.util.VLog;

/**
 * All entry points share one module slot, one stored client callback and one cancelled flag, and
 * each call overwrites the module and callback set by earlier calls.
 */
public class EasyTransferBinder extends IEasyBackupRestore.Stub {
    private static final String TAG = "EasyTransferBinder";
    private static final String TRANSFER_KEY_META_NAME = "easyshare_transfer_key";
    /**
     * The getData and setData loops check this once per chunk. When it is set, the loop stops and
     * both the module's finish call and the client's onFinish receive -2 instead of 0.
     */
    public boolean cancelled = false;
    private DataBackupRestore dataBackupRestore = null;
    /**
     * Upper bound on bytes per chunk. getData asks onRead for at most this many bytes, and setData
     * splits larger incoming chunks into reads of this size.
     */
    private final int bufferSize = 40960;
    ProgressCallBackWithEncrypt encryptProgressListener = new EncryptProgressListenerForwarder(this);
    private boolean initialized;
    /**
     * Passed to the module's onBackup and onRestore. After progressCallBack has been stored, this
     * listener also reports -1 failures.
     */
    private ProgressCallBack progressListener = new ProgressListenerForwarder(this);
    /**
     * The client callback from the most recent backup or restore call, readable through
     * getProgressCallBack.
     */
    private IEasyBackupRestoreProgressCallBack progressCallBack;
    private boolean serviceAttached = false;
    private EasyTransferService service;

    public EasyTransferBinder() {
        this.initialized = false;
    }

    @Override
    public boolean setInfo(int commandCode, String commandParam) {
        VLog.i("EasyTransferBinder", "setInfo: called");
        this.initialized = initModule2();
        if (this.initialized) {
            try {
                if (this.dataBackupRestore.onInit(this.service.getApplicationContext(), 1)) {
                    VLog.i("EasyTransferBinder", "setInfo: initSuccess");
                    return this.dataBackupRestore.setInfo(commandCode, commandParam);
                }
            } catch (Exception e) {
                VLog.e("EasyTransferBinder", "setInfo error ", e);
            }
        }
        return false;
    }

    @Override
    public String getInfo(int commandCode) {
        VLog.i("EasyTransferBinder", "getInfo: called");
        if (commandCode == -1) {
            return "1.2.1.0";
        }
        try {
            this.initialized = initModule2();
            if (this.initialized) {
                if (this.dataBackupRestore.onInit(this.service.getApplicationContext(), 0)) {
                    VLog.i("EasyTransferBinder", "getInfo: initSuccess");
                    return this.dataBackupRestore.getInfo(commandCode);
                }
            }
        } catch (Exception e) {
            VLog.e("EasyTransferBinder", "getInfo error ", e);
        }
        return null;
    }

    @Override
    public boolean backup(IEasyBackupRestoreProgressCallBack callBack) {
        VLog.d("EasyTransferBinder", "backup: ");
        this.initialized = initModule2();
        if (!this.initialized) {
            if (callBack != null) {
                try {
                    callBack.onFinish(-3);
                } catch (RemoteException e) {
                    VLog.e("EasyTransferBinder", "error in backup callback.onFinish(-3); ", e);
                }
            }
            return false;
        }
        this.progressCallBack = callBack;
        try {
            if (this.dataBackupRestore == null || !this.dataBackupRestore.onInit(this.service.getApplicationContext(), 2)) {
                this.progressListener.onFinish(-1);
            } else {
                return this.dataBackupRestore.onBackup(this.progressListener);
            }
        } catch (Exception e2) {
            VLog.e("EasyTransferBinder", "error in backup ", e2);
            this.progressListener.onFinish(-1);
        }
        return false;
    }

    /**
     * Does backup's work on a worker thread and reads the module through the static accessors when
     * it runs. A missing module, a false onInit(mode 2) or any exception becomes onFinish(-1) on
     * progressListener, and onBackup's boolean result is not used.
     */
    private static class BackupAsyncTask implements Runnable {
        final EasyTransferBinder binder;

        BackupAsyncTask(EasyTransferBinder binder) {
            this.binder = binder;
        }

        @Override
        public void run() {
            try {
                if (EasyTransferBinder.getDataBackupRestore(this.binder) == null || !EasyTransferBinder.getDataBackupRestore(this.binder).onInit(EasyTransferBinder.getService(this.binder).getApplicationContext(), 2)) {
                    this.binder.progressListener.onFinish(-1);
                    return;
                }
                VLog.d("EasyTransferBinder", "dataBackupRestore.onBackup");
                EasyTransferBinder.getDataBackupRestore(this.binder).onBackup(this.binder.progressListener);
            } catch (Exception e) {
                VLog.e("EasyTransferBinder", "error in backupAsync thread ", e);
                this.binder.progressListener.onFinish(-1);
            }
        }
    }

    @Override
    public boolean backupAsync(IEasyBackupRestoreProgressCallBack callBack) {
        VLog.d("EasyTransferBinder", "backupAsync: ");
        this.initialized = initModule2();
        if (!this.initialized) {
            if (callBack != null) {
                try {
                    callBack.onFinish(-3);
                } catch (RemoteException e) {
                    VLog.e("EasyTransferBinder", "error in backupAsync callback.onFinish(-3); ", e);
                }
            }
            return false;
        }
        this.progressCallBack = callBack;
        new Thread(new BackupAsyncTask(this)).start();
        return true;
    }

    @Override
    public boolean backupAsyncWithEncrypt(IEasyBackupRestoreProgressCallBack callBack, int encryptFlag) {
        VLog.d("EasyTransferBinder", "backupAsyncWithEncrypt: ");
        this.initialized = initModule2();
        if (!this.initialized) {
            if (callBack != null) {
                try {
                    callBack.onFinish(-3);
                } catch (RemoteException e) {
                    VLog.e("EasyTransferBinder", "error in backupAsyncWithEncrypt callback.onFinish(-3) ", e);
                }
            }
            return false;
        }
        this.progressCallBack = callBack;
        new Thread(new BackupWithEncryptTask(this, encryptFlag)).start();
        return true;
    }

    @Override
    public boolean restore(IEasyBackupRestoreProgressCallBack callBack) {
        VLog.d("EasyTransferBinder", "restore: ");
        this.initialized = initModule2();
        if (!this.initialized) {
            if (callBack != null) {
                try {
                    callBack.onFinish(-3);
                } catch (RemoteException e) {
                    VLog.e("EasyTransferBinder", "error in restore -3 ", e);
                }
            }
            return false;
        }
        this.progressCallBack = callBack;
        try {
            if (this.dataBackupRestore == null || !this.dataBackupRestore.onInit(this.service.getApplicationContext(), 3)) {
                this.progressListener.onFinish(-1);
            } else {
                return this.dataBackupRestore.onRestore(this.progressListener);
            }
        } catch (Exception e2) {
            VLog.e("EasyTransferBinder", "error in restore ", e2);
            this.progressListener.onFinish(-1);
        }
        return false;
    }

    @Override
    public boolean restoreAsync(IEasyBackupRestoreProgressCallBack callBack) {
        VLog.d("EasyTransferBinder", "restoreAsync: ");
        this.initialized = initModule2();
        if (!this.initialized) {
            if (callBack != null) {
                try {
                    callBack.onFinish(-3);
                } catch (RemoteException e) {
                    VLog.e("EasyTransferBinder", "error in restoreAsync -3 ", e);
                }
            }
            return false;
        }
        this.progressCallBack = callBack;
        new Thread(new RestoreAsyncTask(this)).start();
        return true;
    }

    @Override
    public boolean restoreAsyncWithEncrypt(IEasyBackupRestoreProgressCallBack callBack, int encryptFlag) {
        VLog.d("EasyTransferBinder", "restoreAsyncWithEncrypt: ");
        this.initialized = initModule2();
        if (!this.initialized) {
            if (callBack != null) {
                try {
                    callBack.onFinish(-3);
                } catch (RemoteException e) {
                    VLog.e("EasyTransferBinder", "error in restoreAsyncWithEncrypt -3 ", e);
                }
            }
            return false;
        }
        this.progressCallBack = callBack;
        new Thread(new RestoreWithEncryptTask(this, encryptFlag)).start();
        return true;
    }

    @Override
    public boolean getData(ParcelFileDescriptor descriptor, IEasyBackupRestoreObserver callback) {
        VLog.d("EasyTransferBinder", "getData: ");
        this.initialized = initModule2();
        boolean result = false;
        if (!this.initialized) {
            if (callback != null) {
                try {
                    callback.onFinish(-3);
                } catch (RemoteException e2) {
                    VLog.e("EasyTransferBinder", "error in getData observer.onFinish(-3), ", e2);
                }
            }
            return false;
        }
        // Closing this auto-close stream in the finally block also closes the descriptor it wraps.
        ParcelFileDescriptor.AutoCloseOutputStream ops = new ParcelFileDescriptor.AutoCloseOutputStream(descriptor);
        try {
            if (this.dataBackupRestore == null || !this.dataBackupRestore.onInit(this.service.getApplicationContext(), 4)) {
                try {
                    callback.onFinish(-1);
                } catch (RemoteException e3) {
                    VLog.e("EasyTransferBinder", "error in getData observer.onFinish(-1) ", e3);
                }
            } else {
                // Each chunk is written as a 4-byte big-endian length followed by the data; a zero length ends the stream.
                byte[] buffer = new byte[this.bufferSize];
                long totalRead = 0;
                while (true) {
                    if (this.cancelled) {
                        break;
                    }
                    // onRead fills the buffer and returns a byte count, with -1 marking the end.
                    // For example, reads of 40960 and 1200 bytes produce 4+40960+4+1200 bytes
                    // followed by a 4-byte zero, and onProgress reports 40960 and then 42160.
                    int length = this.dataBackupRestore.onRead(buffer);
                    if (length == -1) {
                        break;
                    }
                    ops.write(intToBytes(length), 0, 4);
                    ops.write(buffer, 0, length);
                    totalRead += (long) length;
                    callback.onProgress(totalRead);
                }
                // The zero terminator is written even after a cancel, so a setData reader on the
                // other end stops at a chunk boundary.
                ops.write(intToBytes(0), 0, 4);
                if (this.cancelled) {
                    this.dataBackupRestore.onReadFinish(-2);
                    callback.onFinish(-2);
                } else {
                    this.dataBackupRestore.onReadFinish(0);
                    callback.onFinish(0);
                }
                // A cancelled run also returns true; only the -2 finish code sets it apart from a
                // full run.
                result = true;
            }
        } catch (Exception e5) {
            // On error the module is told -1, then closed and cleared here, so the finally block
            // does not close it a second time.
            VLog.e("EasyTransferBinder", "error in getData ", e5);
            try {
                this.dataBackupRestore.onReadFinish(-1);
                this.dataBackupRestore.onClose();
                this.dataBackupRestore = null;
                if (callback != null) {
                    callback.onFinish(-1);
                }
            } catch (Exception e7) {
                VLog.e("EasyTransferBinder", "error in getData onReadFinish(-1) ", e5);
            }
        } finally {
            // Runs on every path once the stream exists. It closes any module still held, then
            // flushes and closes the stream and the descriptor, logging any error instead of
            // throwing.
            try {
                if (this.dataBackupRestore != null) {
                    this.dataBackupRestore.onClose();
                    this.dataBackupRestore = null;
                }
                ops.flush();
                ops.close();
                descriptor.close();
            } catch (Exception e4) {
                VLog.e("EasyTransferBinder", "error near getData() dataBackupRestore.onClose ", e4);
            }
        }
        return result;
    }

    @Override
    public boolean setData(ParcelFileDescriptor descriptor, IEasyBackupRestoreObserver callback) {
        VLog.d("EasyTransferBinder", "setData: ");
        boolean result = false;
        this.initialized = initModule2();
        if (!this.initialized) {
            if (callback != null) {
                try {
                    callback.onFinish(-3);
                } catch (RemoteException e2) {
                    VLog.e("EasyTransferBinder", "error in setData observer.onFinish(-3) ", e2);
                }
            }
            return false;
        }
        ParcelFileDescriptor.AutoCloseInputStream ipsr = new ParcelFileDescriptor.AutoCloseInputStream(descriptor);
        try {
            if (this.dataBackupRestore == null || !this.dataBackupRestore.onInit(this.service.getApplicationContext(), 5)) {
                try {
                    callback.onFinish(-1);
                } catch (RemoteException e3) {
                    e3.printStackTrace();
                }
            } else {
                // Reads the length-prefixed chunks written by getData until a zero length arrives.
                long totalWrite = 0;
                byte[] readBuf = new byte[4];
                byte[] bufferData = new byte[this.bufferSize];
                while (true) {
                    if (this.cancelled) {
                        break;
                    }
                    // readFully throws EOFException if the stream ends partway through a header,
                    // which leads to the -1 path.
                    readFully(4, ipsr, readBuf);
                    int length = bytesToInt(readBuf);
                    if (length == 0) {
                        break;
                    }
                    // A negative length, which means a header whose first byte is 0x80 or more, is
                    // rejected and ends in onWriteFinish(-1).
                    if (length < 0) {
                        throw new IOException("invalid chunk length " + length);
                    }
                    int remaining = length;
                    // Chunks larger than the buffer are split: a 100000-byte chunk is read as
                    // 40960, 40960 and 18080 bytes, each passed to onWrite as soon as it is read,
                    // and onProgress is called once after the whole chunk.
                    while (remaining > 0) {
                        int length2 = readFully(Math.min(remaining, this.bufferSize), ipsr, bufferData);
                        this.dataBackupRestore.onWrite(bufferData, 0, length2);
                        totalWrite += (long) length2;
                        remaining -= length2;
                    }
                    callback.onProgress(totalWrite);
                }
                if (this.cancelled) {
                    this.dataBackupRestore.onWriteFinish(-2);
                    callback.onFinish(-2);
                } else {
                    this.dataBackupRestore.onWriteFinish(0);
                    callback.onFinish(0);
                }
                result = true;
            }
        } catch (Exception e5) {
            VLog.e("EasyTransferBinder", "error in setData ", e5);
            try {
                this.dataBackupRestore.onWriteFinish(-1);
                this.dataBackupRestore.onClose();
                this.dataBackupRestore = null;
                if (callback != null) {
                    callback.onFinish(-1);
                }
            } catch (Exception e7) {
                VLog.e("EasyTransferBinder", "error in setData dataBackupRestore.onWriteFinish(-1) ", e5);
            }
        } finally {
            try {
                if (this.dataBackupRestore != null) {
                    this.dataBackupRestore.onClose();
                    this.dataBackupRestore = null;
                }
                ipsr.close();
            } catch (Exception e4) {
                VLog.e("EasyTransferBinder", "error in setData dataBackupRestore.onClose() ", e4);
            }
        }
        return result;
    }

    /**
     * Blocks until exactly length bytes are in out, so the return value always equals length. The
     * loop is needed because read may return fewer bytes than asked, and an end of stream before
     * that point throws EOFException. length must not exceed out.length.
     */
    private int readFully(int length, InputStream ips, byte[] out) throws IOException {
        int temlen = 0;
        while (temlen < length) {
            int count = ips.read(out, temlen, length - temlen);
            if (count < 0) {
                throw new EOFException();
            }
            temlen += count;
        }
        return temlen;
    }

    /**
     * Encodes big-endian, high byte first: 40960 (0x0000A000) becomes 0x00, 0x00, 0xA0, 0x00.
     */
    private byte[] intToBytes(int value) {
        return new byte[]{(byte) ((value >> 24) & 255), (byte) ((value >> 16) & 255), (byte) ((value >> 8) & 255), (byte) (value & 255)};
    }

    /**
     * Inverse of intToBytes. Masking each byte with 255 stops sign extension, so 0x00, 0x00, 0xA0,
     * 0x00 gives 40960 rather than a negative value.
     */
    private int bytesToInt(byte[] bb) {
        return (bb[3] & 255) | ((bb[2] & 255) << 8) | ((bb[1] & 255) << 16) | ((bb[0] & 255) << 24);
    }

    @Override
    public void cancel() {
        VLog.i("EasyTransferBinder", "cancel: called");
        try {
            this.initialized = (isCallerTrusted() && this.dataBackupRestore != null) || initModule2();
            if (this.initialized) {
                new Thread(new CancelTask(this)).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * These static accessors let code that holds a binder reference read its private state. Each
     * returns the value current at the moment of the call, which later entry points may already
     * have replaced.
     */
    public static IEasyBackupRestoreProgressCallBack getProgressCallBack(EasyTransferBinder instance) {
        return instance.progressCallBack;
    }

    public static EasyTransferService getService(EasyTransferBinder instance) {
        return instance.service;
    }

    public static ProgressCallBack getProgressListener(EasyTransferBinder instance) {
        return instance.progressListener;
    }

    public static DataBackupRestore getDataBackupRestore(EasyTransferBinder instance) {
        return instance.dataBackupRestore;
    }

    /**
     * Must be called before any entry point, since isCallerTrusted and initModule2 both
     * dereference service.
     */
    public void setService(EasyTransferService service) {
        this.service = service;
        if (service != null) {
            this.serviceAttached = true;
        }
    }

    /**
     * Maps the calling uid to a package name, computes that package's signature SHA-256 through
     * SignatureVerifier and asks SignatureVerifier to judge the pair. Binder.getCallingUid names
     * the remote caller only inside an incoming transaction, so this check runs on the binder
     * thread and never in the worker tasks.
     */
    private boolean isCallerTrusted() {
        String callerPackageName = this.service.getPackageManager().getNameForUid(Binder.getCallingUid());
        return SignatureVerifier.isTrustedPackage(callerPackageName, SignatureVerifier.getSignatureSha256(callerPackageName, this.service.getApplicationContext()));
    }

    // Verifies the calling package and instantiates the DataBackupRestore class named in the service meta-data.
    private boolean initModule2() {
        VLog.i("EasyTransferBinder", "initModule: start");
        String exceptionType = null;
        Exception error = null;
        try {
            PackageManager pm = this.service.getPackageManager();
            if (isCallerTrusted()) {
                VLog.d("EasyTransferBinder", "initModule: permissionCheck OK");
                // Flag 128 is PackageManager.GET_META_DATA, which is required for
                // serviceInfo.metaData to be filled in.
                ServiceInfo serviceInfo = pm.getServiceInfo(new ComponentName(this.service.getBaseContext(), this.service.getClass()), 128);
                String className = null;
                if (!(serviceInfo == null || serviceInfo.metaData == null)) {
                    className = serviceInfo.metaData.getString(TRANSFER_KEY_META_NAME);
                }
                VLog.d("EasyTransferBinder", "className " + className);
                // When the key is absent, the field keeps whatever instance it already held, and
                // the return value depends on that instance.
                if (className != null) {
                    // Creates a fresh instance on every successful call. The named class needs an
                    // accessible no-argument constructor, and a class that is not a
                    // DataBackupRestore throws ClassCastException, which is not caught here.
                    this.dataBackupRestore = (DataBackupRestore) Class.forName(className).newInstance();
                }
            } else {
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            error = e;
            exceptionType = "NameNotFoundException";
        } catch (ClassNotFoundException e2) {
            error = e2;
            exceptionType = "ClassNotFoundException";
        } catch (IllegalAccessException e3) {
            error = e3;
            exceptionType = "IllegalAccessException";
        } catch (InstantiationException e4) {
            error = e4;
            exceptionType = "InstantiationException";
        }
        if (error != null) {
            VLog.e("EasyTransferBinder", exceptionType, error);
            return false;
        }
        VLog.i("EasyTransferBinder", "initModule() return " + (this.dataBackupRestore != null) + ",dataBackupRestore=" + this.dataBackupRestore);
        VLog.i("EasyTransferBinder", "initModule: end");
        if (this.dataBackupRestore != null) {
            return true;
        }
        return false;
    }
}
