/*
 * Android service that a cloud backup app binds to so it can pull an app's data and files and push
 * them back. The abstract backUpAppData and restoreAppData hooks supply and consume a
 * CloudDataInfo. The binder wraps them, validates returned data with checkBackupCloudDataInfo, and
 * checks the calling package and signature on every transaction. Registered client tokens sit in
 * mBBKClients so that a dead client process is reported as failures through BBKCloudSDK. File
 * restores run one at a time on singleExecutor and report success, failure and progress to every
 * callback in mTransferCallback.
 */
package com.evmerel.cloud.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;

import com.evmerel.cloud.sdk.util.FileUtil;
import com.evmerel.cloud.sdk.util.ParcelFileDescriptorUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import vivo.util.VLog;

public abstract class BBKCloudService extends Service {
    private static final String TAG = "BBKCloudServiceInSDK";
    /**
     * Callbacks passed to restoreFile; each is added before its copy is queued and removed after
     * its success or failure broadcast.
     */
    private RemoteCallbackList<ITransferCallback> mTransferCallback = new RemoteCallbackList<>();
    /**
     * Clients added by registClient, at most one per token; synchronized because binder calls and
     * death notifications arrive on binder threads.
     */
    private List<BBKClient> mBBKClients = Collections.synchronizedList(new ArrayList<>());
    /**
     * Single worker thread, so restoreFile copies run one after another in submission order;
     * created in the constructor and shut down in onDestroy.
     */
    private ExecutorService singleExecutor;

    /**
     * Death recipient linked to a client's binder token; it is also the list entry that findClient
     * matches by token identity.
     */
    public final class BBKClient implements IBinder.DeathRecipient {
        private IBinder mToken;
        private String mName;

        public BBKClient(IBinder token, String name) {
            this.mToken = token;
            this.mName = name;
        }

        @Override
        public void binderDied() {
            // Skips clients already removed by unregistClient, so a late death notice reports
            // nothing.
            if (BBKCloudService.this.mBBKClients.indexOf(this) < 0) {
                return;
            }
            VLog.d(TAG, "BBKClient died: " + this.mName);
            BBKCloudService.this.mBBKClients.remove(this);
            // Reports failure for job ids 1 and 2, each with error code 1.
            BBKCloudSDK.getInstance().dispatchFailure(1, 1, "BBKCloud Process dead");
            BBKCloudSDK.getInstance().dispatchFailure(2, 1, "BBKCloud Process dead");
        }

        public void setName(String mName) {
            this.mName = mName;
        }

        public void setToken(IBinder token) {
            this.mToken = token;
        }
    }

    /**
     * Binder handed out by onBind; every call passes through onTransact, which rejects callers
     * that fail verifyCallingPackage before any method below runs.
     */
    public class BBKCloudBinder extends BBKCloudInterface.Stub {

        private BBKCloudBinder() {
        }

        /**
         * A token already in the list is ignored, so repeated calls do not link it to death twice.
         * linkToDeath throws RemoteException if the token's process is already dead, and then
         * nothing is added.
         */
        public void registClient(IBinder token) throws RemoteException {
            if (findClient(token) < 0) {
                BBKClient client = new BBKClient(token, "BBKCloud");
                token.linkToDeath(client, 0);
                BBKCloudService.this.mBBKClients.add(client);
            }
        }

        /**
         * Unknown tokens are ignored; a found client is removed and unlinked so its death no
         * longer triggers failure reports.
         */
        public void unregistClient(IBinder token) {
            int index = findClient(token);
            if (index >= 0) {
                BBKClient client = BBKCloudService.this.mBBKClients.get(index);
                BBKCloudService.this.mBBKClients.remove(client);
                client.mToken.unlinkToDeath(client, 0);
            }
        }

        /**
         * An IOException, such as a missing file, surfaces to the caller as a RemoteException
         * naming the path.
         */
        public ParcelFileDescriptor backUpFile(String filePath) throws RemoteException {
            String path = filePath;
            isBinderAlive();
            try {
                VLog.d(TAG, "path: " + path);
                return ParcelFileDescriptor.open(new File(path), 268435456);
            } catch (IOException e) {
                throw new RemoteException("get " + path + " ParcelFileDescriptor error");
            }
        }

        /**
         * Code 0 carries the app's data as the body; any exception from backUpAppData or the
         * checks gives code 1 with the exception message, so code 0 only comes with data that
         * passed checkBackupCloudDataInfo.
         */
        public BBKCloudResult backUpData() {
            BBKCloudResult result = new BBKCloudResult();
            try {
                CloudDataInfo dataInfo = BBKCloudService.this.backUpAppData();
                BBKCloudService.this.checkBackupCloudDataInfo(dataInfo);
                result.setBody(dataInfo);
                result.setResult(0);
            } catch (Exception e) {
                VLog.e(TAG, "backUpData error", e);
                result.setResult(1);
                result.setMsg(e.getMessage());
            }
            return result;
        }

        /**
         * This and the next three callbacks forward job events unchanged to the matching
         * BBKCloudSDK dispatcher.
         */
        public void onSuccess(int jobId) {
            BBKCloudSDK.getInstance().dispatchSuccess(jobId);
            VLog.d(TAG, "onSuccess");
        }

        public void onFailure(int jobId, int errCode, String message) {
            BBKCloudSDK.getInstance().dispatchFailure(jobId, errCode, message);
            VLog.d(TAG, "onFailure");
        }

        public void onProgress(int jobId, int progress) {
            BBKCloudSDK.getInstance().dispatchProgress(jobId, progress);
            VLog.d(TAG, "onProgress " + progress);
        }

        public void onStart(int jobId) {
            BBKCloudSDK.getInstance().dispatchStart(jobId);
            VLog.d(TAG, "onStart");
        }

        /**
         * Code 0 only when restoreAppData returns true; false or an exception gives 1, with a
         * message only in the exception case.
         */
        public BBKCloudResult restoreData(CloudDataInfo dataInfo) {
            BBKCloudResult result = new BBKCloudResult();
            try {
                if (BBKCloudService.this.restoreAppData(dataInfo)) {
                    result.setResult(0);
                } else {
                    result.setResult(1);
                }
            } catch (Exception e) {
                VLog.e(TAG, "third module restoreData error", e);
                result.setResult(1);
                result.setMsg(e.getMessage());
            }
            return result;
        }

        /**
         * Returns at once; the copy from pfd to the restore path happens on the worker thread. The
         * listener is registered before queuing so it receives the broadcasts; success or failure
         * unregisters it, while progress leaves it registered.
         */
        public void restoreFile(final FileInfo fileInfo, final ParcelFileDescriptor pfd, final ITransferCallback listener) {
            BBKCloudService.this.mTransferCallback.register(listener);
            BBKCloudService.this.singleExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    VLog.d(TAG, "restoreFile:" + fileInfo);
                    try {
                        // Calling run() directly executes the copy on the executor thread itself.
                        new ParcelFileDescriptorUtil.StreamCopier(new ParcelFileDescriptor.AutoCloseInputStream(pfd), new FileOutputStream(fileInfo.getRestorePath()), new ParcelFileDescriptorUtil.TransferListener() {
                            @Override
                            public void onSuccess() {
                                VLog.d(TAG, "onSuccess");
                                BBKCloudService.this.notifyFileTransferSuccess(fileInfo, listener);
                            }

                            @Override
                            public void onFailure() {
                                VLog.d(TAG, "onFailure");
                                BBKCloudService.this.notifyFileTransferFail(fileInfo, "", listener);
                            }

                            @Override
                            public void onProgress(int progress, int subtotal) {
                                VLog.d(TAG, "The Progress:" + progress + " " + subtotal);
                                // The int progress is widened to long for the callback; subtotal
                                // is only logged.
                                BBKCloudService.this.notifyFileTransferProgress(fileInfo, (long) progress);
                            }
                        }).run();
                    } catch (Exception e) {
                        // Covers failures outside the copier's own reporting, such as the restore
                        // path not opening; the listener still gets the fail broadcast and is
                        // unregistered.
                        VLog.e(TAG, "restoreFile error:" + fileInfo.getFileName(), e);
                        BBKCloudService.this.notifyFileTransferFail(fileInfo, e.getMessage(), listener);
                    }
                }
            });
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Checking before super dispatches the code applies the package and signature check to
            // every interface method.
            verifyCallingPackage();
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Only the first package for the calling uid is used. A uid with no package is rejected,
         * and otherwise the package must pass both BBKCloudSDK's name test and its signature test.
         */
        private void verifyCallingPackage() throws RemoteException {
            String str = null;
            String[] pkgs = BBKCloudService.this.getPackageManager().getPackagesForUid(Binder.getCallingUid());
            if (pkgs != null && pkgs.length > 0) {
                str = pkgs[0];
            }
            if (TextUtils.isEmpty(str)) {
                throw new RemoteException("no permission because the package is null");
            }
            VLog.d(TAG, "The calling package " + str);
            if (!BBKCloudSDK.getInstance().isBBKCloudPkg(str)) {
                VLog.d(TAG, "云服务包名验证失败");
                throw new RemoteException("no permission");
            } else if (!BBKCloudSDK.getInstance().isBBKCloudSignature(str, BBKCloudService.this)) {
                VLog.d(TAG, "BBKCloud sign is invalid!");
                throw new RemoteException("no permission");
            }
        }
    }

    public abstract CloudDataInfo backUpAppData();

    public abstract boolean restoreAppData(CloudDataInfo cloudDataInfo);

    /**
     * One executor per service instance; after onDestroy shuts it down, already queued copies
     * still finish.
     */
    public BBKCloudService() {
        this.singleExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * Linear search by reference equality on the token; returns the list index or -1.
     */
    private int findClient(IBinder token) {
        for (int i = 0; i < this.mBBKClients.size(); i++) {
            if (this.mBBKClients.get(i).mToken == token) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Each bind gets a new binder, but all of them share this service's client list, callback list
     * and executor.
     */
    public IBinder onBind(Intent intent) {
        return new BBKCloudBinder();
    }

    public void onDestroy() {
        // kill unregisters every callback and blocks further registration; shutdown accepts no new
        // copies.
        this.mTransferCallback.kill();
        this.singleExecutor.shutdown();
        super.onDestroy();
    }

    /**
     * Sends onSuccess to every registered callback, then unregisters only listener. A
     * RemoteException from one callback is logged and the rest are still called; beginBroadcast
     * and finishBroadcast must stay paired.
     */
    private void notifyFileTransferSuccess(FileInfo fileInfo, ITransferCallback listener) {
        int count = this.mTransferCallback.beginBroadcast();
        VLog.d(TAG, "notifyFileTransferSuccess " + count);
        for (int i = 0; i < count; i++) {
            try {
                this.mTransferCallback.getBroadcastItem(i).onSuccess(fileInfo);
            } catch (RemoteException e) {
                VLog.d(TAG, "notifyFileTransferSuccess error", e);
            }
        }
        this.mTransferCallback.finishBroadcast();
        this.mTransferCallback.unregister(listener);
    }

    /**
     * Same broadcast pattern as the success path, using onFail; the message is empty when the
     * copier itself reports failure.
     */
    private void notifyFileTransferFail(FileInfo fileInfo, String message, ITransferCallback listener) {
        int count = this.mTransferCallback.beginBroadcast();
        VLog.d(TAG, "notifyFileTransferFail " + count);
        for (int i = 0; i < count; i++) {
            try {
                this.mTransferCallback.getBroadcastItem(i).onFail(fileInfo, message);
            } catch (RemoteException e) {
                VLog.d(TAG, "notifyFileTransferFail error", e);
            }
        }
        this.mTransferCallback.finishBroadcast();
        this.mTransferCallback.unregister(listener);
    }

    /**
     * Unregisters nothing, so listeners stay registered until success or failure.
     */
    private void notifyFileTransferProgress(FileInfo fileInfo, long progress) {
        int count = this.mTransferCallback.beginBroadcast();
        VLog.d(TAG, "notifyFileTransferProgress " + count);
        for (int i = 0; i < count; i++) {
            try {
                this.mTransferCallback.getBroadcastItem(i).onProgress(fileInfo, progress);
            } catch (RemoteException e) {
                VLog.d(TAG, "notifyFileTransferProgress error", e);
            }
        }
        this.mTransferCallback.finishBroadcast();
    }

    /**
     * Rejects null data, an empty module name, or data with no key-values, files or extras at all.
     * After that, at most 10 files are allowed, and each needs a name, a path, an extension and an
     * existing regular file.
     */
    private void checkBackupCloudDataInfo(CloudDataInfo info) throws IOException {
        if (info == null) {
            throw new IOException("returned dataInfo is null");
        } else if (TextUtils.isEmpty(info.getModuleName())) {
            throw new IOException("dataInfo moduleName is null");
        } else if (!TextUtils.isEmpty(info.getKeyValueData()) || info.getFileInfos().size() > 0 || !TextUtils.isEmpty(info.getExtra1()) || !TextUtils.isEmpty(info.getExtra2()) || !TextUtils.isEmpty(info.getExtra3())) {
            int size = info.getFileInfos().size();
            if (size > 10) {
                throw new IOException("file num is more than 10");
            } else if (size > 0) {
                for (FileInfo fileInfo : info.getFileInfos()) {
                    if (TextUtils.isEmpty(fileInfo.getFileName()) || TextUtils.isEmpty(fileInfo.getFilePath())) {
                        throw new IOException("filename, filepath is maybe null");
                    }
                    String filename = fileInfo.getFileName();
                    // The extension is the text after the last dot: a.tar.gz gives gz and passes,
                    // notes. gives an empty string and is rejected, and a name with no dot fails
                    // in the else branch with the same message.
                    if (filename.contains(".")) {
                        String extense = null;
                        try {
                            extense = filename.substring(filename.lastIndexOf(".") + 1);
                        } catch (Exception e) {
                        }
                        if (TextUtils.isEmpty(extense)) {
                            throw new IOException("filename extension is null");
                        }
                        File file = new File(fileInfo.getFilePath());
                        if (!file.isFile() || !file.exists()) {
                            throw new IOException(fileInfo.getFileName() + " is not exist");
                        } else if (file.length() > 36700160) {
                            throw new IOException(fileInfo.getFileName() + " is too big");
                        } else {
                            // Size and MD5 are written into the caller's FileInfo only after every
                            // check on this file passes; earlier files may already be filled when
                            // a later one throws.
                            fileInfo.setFileSize(file.length());
                            fileInfo.setFileMD5(FileUtil.getFileMd5(file));
                        }
                    } else {
                        throw new IOException("filename extension is null");
                    }
                }
            }
        } else {
            throw new IOException("dataInfo all data is null");
        }
    }
}
