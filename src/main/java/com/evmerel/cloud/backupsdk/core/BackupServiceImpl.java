/*
 * Serves backup and restore requests that arrive as Bundles through a binder callback interface.
 * dispatchByMethodName reads a method name and a module id, then runs the matching handler off the
 * calling thread. Each handler passes the work to the data handler from BackupSdkController,
 * either by copying a stream directly or by waiting for a callback whose result is written as JSON
 * into a file descriptor. Every path ends in sendResultSuccess or sendResultFail, which set
 * bundleCode and bundleMsg and hand off to sendResult. If the first delivery throws
 * DeadObjectException, sendResult retries once with the JSON moved into a memory-file descriptor.
 */
package com.evmerel.cloud.backupsdk.core;

import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.text.TextUtils;

import com.evmerel.cloud.backupsdk.BackupSdkController;
import com.evmerel.cloud.backupsdk.aidls.BackupCallBackAidlToClient;
import com.evmerel.cloud.backupsdk.commondatabean.config.BackupConfig;
import com.evmerel.cloud.backupsdk.commondatabean.config.SubModuleBackupConfig;
import com.evmerel.cloud.backupsdk.commondatabean.config.SubModuleRestoreConfig;
import com.evmerel.cloud.backupsdk.commondatabean.data.AttachmentInfo;
import com.evmerel.cloud.backupsdk.commondatabean.data.DataSummaryInfo;
import com.evmerel.cloud.backupsdk.interfaces.IProvideMethod;
import com.evmerel.cloud.backupsdk.open.BackupAttachmentInfoCallback;
import com.evmerel.cloud.backupsdk.open.BackupConfigCallback;
import com.evmerel.cloud.backupsdk.open.BackupDataSummaryCallback;
import com.evmerel.cloud.backupsdk.open.RestoreAttachmentInfoCallback;
import com.evmerel.cloud.backupsdk.open.RestoreConfigCallback;
import com.evmerel.cloud.backupsdk.open.ResultCallBack;
import com.evmerel.cloud.backupsdk.utils.CloseUtil;
import com.evmerel.cloud.backupsdk.utils.CollectionUtils;
import com.evmerel.cloud.backupsdk.utils.FileUtil;
import com.evmerel.cloud.backupsdk.utils.Md5Utils;
import com.sp.sdk.log.SdkLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only constants, so concurrent requests running on separate executors share nothing here
 * except the BackupSdkController singleton they reach.
 */
public class BackupServiceImpl implements IProvideMethod {

    private static final String TAG = "BackupServiceImpl";

    /**
     * Appended to the full target path to name the download's scratch file, so /data/a/img.jpg is
     * first written as /data/a/img.jpg.cloudtemp and only renamed once its md5 matches.
     */
    private static final String TEMP_SUFFIX = ".cloudtemp";

    /**
     * Chunk size in bytes (40 KiB) for both stream loops. The backup path also passes this buffer
     * to the data handler, which fills at most this many bytes per call.
     */
    private static final int BUFF_SIZE = 40960;

    @Override
    public void dispatchByMethodName(final Bundle bundle, final BackupCallBackAidlToClient backupCallBackAidlToClient) {
        // A null bundle is rejected with -30036 on the caller's thread, before any executor is
        // created; every other result is sent from the background task.
        if (bundle == null) {
            sendResultFail(backupCallBackAidlToClient, -30036, "params illegal, bundle or callBack is null");
            return;
        }
        final String methodName = bundle.getString("bundleMethodName");
        // Bundle.getInt returns 0 when the key is absent, so a request without a module id goes to
        // module 0.
        final int moduleId = bundle.getInt("bundleModuleId");
        SdkLog.i(TAG, "dispatchByMethodName, methodName: " + methodName + ",moduleId: " + moduleId);
        // A new single-thread executor per request makes the binder call return at once, and keeps
        // a long stream copy from blocking later requests, which each get their own thread.
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                switch (methodName) {
                    case "prepareBackup":
                        prepareBackup(moduleId, backupCallBackAidlToClient);
                        break;
                    case "getConfigWhenBackup":
                        getConfigWhenBackup(backupCallBackAidlToClient);
                        break;
                    case "getDataSummaryWhenBackup":
                        getDataSummaryWhenBackup(moduleId, backupCallBackAidlToClient);
                        break;
                    case "getAttachmentListWhenBackup":
                        getAttachmentListWhenBackup(moduleId, backupCallBackAidlToClient);
                        break;
                    case "openParcelFd":
                        openParcelFd(bundle, backupCallBackAidlToClient);
                        break;
                    case "getStreamContentWhenBackup":
                        // For backup, bundleSourceFileDescriptor is the write end the client reads
                        // from. For a download it is the read end carrying attachment bytes.
                        ParcelFileDescriptor backupPfd = bundle.getParcelable("bundleSourceFileDescriptor");
                        getStreamContentWhenBackup(moduleId, backupPfd, backupCallBackAidlToClient);
                        break;
                    case "prepareRestore":
                        prepareRestore(moduleId, backupCallBackAidlToClient);
                        break;
                    case "getSubModuleConfigWhenRestore":
                        // Restore-side metadata (summary, attachment lists, download info) always
                        // comes in under bundleJsonDescriptor as JSON text.
                        ParcelFileDescriptor restoreConfigPfd = bundle.getParcelable("bundleJsonDescriptor");
                        getSubModuleConfigWhenRestore(moduleId, restoreConfigPfd, backupCallBackAidlToClient);
                        break;
                    case "getNeedDownloadAttachmentWhenRestore":
                        ParcelFileDescriptor attachInfoPfdOld = bundle.getParcelable("bundleJsonDescriptor");
                        getNeedDownloadAttachmentWhenRestore(moduleId, attachInfoPfdOld, backupCallBackAidlToClient);
                        break;
                    case "doAttachmentDownloadWhenRestore":
                        ParcelFileDescriptor downloadPfd = bundle.getParcelable("bundleSourceFileDescriptor");
                        ParcelFileDescriptor downloadInfoPfd = bundle.getParcelable("bundleJsonDescriptor");
                        doAttachmentDownloadWhenRestore(downloadPfd, downloadInfoPfd, backupCallBackAidlToClient);
                        break;
                    case "restoreStreamContent":
                        // The restore data stream is read from the bundleJsonDescriptor key, not
                        // from bundleSourceFileDescriptor as in the backup and download cases.
                        ParcelFileDescriptor restorePfd = bundle.getParcelable("bundleJsonDescriptor");
                        writeStreamContentWhenRestore(moduleId, restorePfd, backupCallBackAidlToClient);
                        break;
                    case "getRestoreResult":
                        getRestoreResult(moduleId, backupCallBackAidlToClient);
                        break;
                    default:
                        // Any method name not listed above gets -30035 and no handler runs.
                        sendResultFail(backupCallBackAidlToClient, -30035, "error, no method can be executed");
                        break;
                }
            }
        });
    }

    /**
     * 通过流的方式，把备份数据传递给客户端
     *
     * @param moduleId
     * @param sourceFileDescriptor
     */
    private void getStreamContentWhenBackup(final int moduleId, final ParcelFileDescriptor sourceFileDescriptor, final BackupCallBackAidlToClient callback) {
        SdkLog.i(TAG, "getStreamContentWhenBackup start");
        // result turns true only when the data handler signals completion with -1. Every other way
        // out of the loop reports -30013.
        boolean result = false;
        String errorMsg = "";
        // Without a descriptor there is nowhere to write, so the call fails with -30010 before the
        // data handler is asked for any bytes.
        if (sourceFileDescriptor == null) {
            sendResultFail(callback, -30010, "get stream content fail, file descriptor is null");
            return;
        }
        // Wrapping in AutoCloseOutputStream ties the descriptor's lifetime to the stream, and the
        // client reading the other end sees end-of-file once it is closed below.
        OutputStream fos = new ParcelFileDescriptor.AutoCloseOutputStream(sourceFileDescriptor);
        byte[] buff = new byte[BUFF_SIZE];
        try {
            for (; ; ) {
                // The data handler fills buff and returns the byte count: a positive value means
                // that many bytes are valid, -1 means the module has no more data, and 0 is
                // treated as failure. For example, returns of 40960, 1200 and then -1 write 42160
                // bytes and succeed.
                int byteCount = BackupSdkController.getInstance().getDataHandler().onBackup(moduleId, buff);
                SdkLog.d(TAG, "getStreamContentWhenBackup len: " + byteCount);
                // A zero count stops the copy with result still false, so whatever was already
                // written stays in the pipe but the client is told -30013.
                if (byteCount == 0) {
                    SdkLog.d(TAG, "getStreamContentWhenBackup len is 0, fail");
                    break;
                }
                // The terminating -1 carries no data, so only counts other than -1 are written,
                // each limited to the valid prefix of the reused buffer.
                if (byteCount != -1) {
                    fos.write(buff, 0, byteCount);
                }
                if (byteCount == -1) {
                    result = true;
                    break;
                }
            }
            // Flush only runs when the loop exits without an IOException; on an exception the
            // catch records the message for the failure reply.
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            errorMsg = e.getMessage();
        } finally {
            // Both closes sit in finally so the client's read end reaches end-of-file even when
            // writing failed part way.
            CloseUtil.close(fos);
            CloseUtil.close(sourceFileDescriptor);
        }
        SdkLog.i(TAG, "getStreamContentWhenBackup end");
        // The reply is sent only after the streams are closed, so the client learns the outcome
        // after the data has ended.
        if (result) {
            sendResultSuccess(callback, new Bundle());
        } else {
            sendResultFail(callback, -30013, "get stream content fail " + errorMsg);
        }
    }

    /**
     * 获取备份模块的配置信息，包含子模块信息
     *
     * @param callback
     */
    private void getConfigWhenBackup(final BackupCallBackAidlToClient callback) {
        // The reply to the client is built and sent only inside this callback, on whichever thread
        // the data handler chooses to call it.
        BackupConfigCallback backupConfigCallback = new BackupConfigCallback() {

            @Override
            public void onConfigFinish(List<SubModuleBackupConfig> subModuleBackupConfigList) {
                // A null or empty sub-module list counts as failure (-30003), unlike the
                // attachment list where empty means success.
                if (CollectionUtils.isEmpty(subModuleBackupConfigList)) {
                    sendResultFail(callback, -30003, "get config fail, config is null");
                    return;
                }
                // One invalid entry rejects the whole list with -30017, so the client never
                // receives a partial configuration.
                for (SubModuleBackupConfig config : subModuleBackupConfigList) {
                    if (!config.checkValid()) {
                        SdkLog.d(TAG, "getConfigWhenBackup invalid");
                        sendResultFail(callback, -30017, "get config fail, config invalid");
                        return;
                    }
                }
                BackupConfig backupConfig = new BackupConfig();
                backupConfig.setSubModuleInfoList(subModuleBackupConfigList);
                Bundle bundle = new Bundle();
                try {
                    // The config is serialised to JSON and handed over as a file descriptor named
                    // queryInfoResult.txt rather than as Bundle fields. A JSON error gives -30022
                    // and any other failure gives -30024.
                    bundle.putParcelable("bundleJsonDescriptor", FileUtil.getParcelFileDescriptorByJsonObject("queryInfoResult.txt", backupConfig.toJsonObj()));
                } catch (JSONException e) {
                    sendResultFail(callback, -30022, "convert config to json exception:" + e.getMessage());
                    return;
                } catch (Exception e) {
                    sendResultFail(callback, -30024, "get config exception:" + e.getMessage());
                    return;
                }
                SdkLog.i(TAG, "onGetConfigForBackup end");
                sendResultSuccess(callback, bundle);
            }
        };
        SdkLog.i(TAG, "onGetConfigForBackup start");
        // This handler returns right after the request; the client hears nothing until the data
        // handler invokes onConfigFinish.
        BackupSdkController.getInstance().getDataHandler().onGetConfigForBackup(backupConfigCallback);
    }

    /**
     * 获取数据统计信息
     *
     * @param moduleId
     * @param callback
     */
    private void getDataSummaryWhenBackup(final int moduleId, final BackupCallBackAidlToClient callback) {
        BackupDataSummaryCallback callBack = new BackupDataSummaryCallback() {

            @Override
            public void onDataSummaryFinish(DataSummaryInfo summaryOut) {
                // A missing summary gives -30002 and one that fails its own checkValid gives
                // -30018, though both carry the same message text.
                if (summaryOut == null) {
                    sendResultFail(callback, -30002, "get data summary fail, date summary is null");
                    return;
                }
                if (!summaryOut.checkValid()) {
                    SdkLog.d(TAG, "getDataSummaryWhenBackup invalid");
                    sendResultFail(callback, -30018, "get data summary fail, date summary is null");
                    return;
                }
                Bundle bundle = new Bundle();
                try {
                    // The summary travels as JSON in a descriptor named
                    // queryDataSummaryResult.txt. Conversion errors give -30020 and other errors
                    // -30025.
                    bundle.putParcelable("bundleJsonDescriptor", FileUtil.getParcelFileDescriptorByJsonObject("queryDataSummaryResult.txt", summaryOut.toJsonObj()));
                } catch (JSONException e) {
                    sendResultFail(callback, -30020, "convert data summary to json exception:" + e.getMessage());
                    return;
                } catch (Exception e) {
                    sendResultFail(callback, -30025, "get data summary exception" + e.getMessage());
                    return;
                }
                SdkLog.i(TAG, "onGetSummaryForBackup end");
                sendResultSuccess(callback, bundle);
            }
        };
        SdkLog.i(TAG, "onGetSummaryForBackup start");
        BackupSdkController.getInstance().getDataHandler().onGetSummaryForBackup(moduleId, callBack);
    }

    /**
     * 获取需要上传的附件列表
     *
     * @param moduleId
     * @param callback
     */
    private void getAttachmentListWhenBackup(final int moduleId, final BackupCallBackAidlToClient callback) {
        BackupAttachmentInfoCallback callBack = new BackupAttachmentInfoCallback() {

            @Override
            public void onAttachmentFinish(List<AttachmentInfo> attachmentInfo) {
                // No attachments is a normal outcome: success is sent with an empty bundle that
                // carries no bundleJsonDescriptor.
                if (CollectionUtils.isEmpty(attachmentInfo)) {
                    SdkLog.d(TAG, "getAttachmentListWhenBackup no attachment");
                    sendResultSuccess(callback, new Bundle());
                    return;
                }
                // Every entry is validated before any md5 work starts, so a single bad entry fails
                // the request with -30019 without reading any file.
                for (AttachmentInfo info : attachmentInfo) {
                    if (!info.checkValid()) {
                        SdkLog.e(TAG, "getAttachmentListWhenBackup invalid");
                        sendResultFail(callback, -30019, "get attachment info fail, attachment is empty");
                        return;
                    }
                }
                Bundle bundle = new Bundle();
                try {
                    JSONArray jsonArray = new JSONArray();
                    for (AttachmentInfo info : attachmentInfo) {
                        // The md5 of each file at its absolute path is computed here and written
                        // into the info before serialising, replacing whatever value the module
                        // supplied. A read failure inside the md5 helper ends up in the generic
                        // -30023 branch.
                        info.setAttachmentMd5(Md5Utils.getFileMd5(info.getAttachmentAbsPath()));
                        jsonArray.put(info.toJsonObj());
                    }
                    // All entries go into one JSON array, in the module's order, inside a
                    // descriptor named queryAttachmentInfoList.txt.
                    bundle.putParcelable("bundleJsonDescriptor", FileUtil.getParcelFileDescriptorByJsonArray("queryAttachmentInfoList.txt", jsonArray));
                } catch (JSONException e) {
                    sendResultFail(callback, -30033, "get attachment info json exception:" + e.getMessage());
                    return;
                } catch (Exception e) {
                    sendResultFail(callback, -30023, "get attachment info exception:" + e.getMessage());
                    return;
                }
                SdkLog.i(TAG, "onGetUploadAttachmentInBackup end");
                sendResultSuccess(callback, bundle);
            }
        };
        SdkLog.i(TAG, "onGetUploadAttachmentInBackup start");
        BackupSdkController.getInstance().getDataHandler().onGetUploadAttachmentInBackup(moduleId, callBack);
    }

    /**
     * 专门处理备份前的初始化工作
     *
     * @param callback
     */
    private void prepareBackup(final int moduleId, final BackupCallBackAidlToClient callback) {
        ResultCallBack initCallBack = new ResultCallBack() {

            @Override
            public void onFinish(int code) {
                // The module's own init code travels in bundleBasicType, while bundleCode is
                // always set to 0 by sendResultSuccess. The client therefore reads the module
                // outcome from bundleBasicType, not from the transport status.
                Bundle bundle = new Bundle();
                bundle.putInt("bundleBasicType", code);
                SdkLog.i(TAG, "onInitBackup end");
                sendResultSuccess(callback, bundle);
            }
        };
        SdkLog.i(TAG, "onInitBackup start");
        BackupSdkController.getInstance().getDataHandler().onInitBackup(moduleId, initCallBack);
    }

    /**
     * 把客户端传过来的附件流写入临时文件，md5校验通过后重命名为目标文件
     *
     * @param sourceFileDescriptor
     * @param descriptor
     */
    private void doAttachmentDownloadWhenRestore(final ParcelFileDescriptor sourceFileDescriptor, final ParcelFileDescriptor descriptor, final BackupCallBackAidlToClient callback) {
        SdkLog.i(TAG, "doAttachmentDownloadWhenRestore start");
        // Both descriptors are required: one carries the file bytes and the other carries the JSON
        // that says where they go and what md5 they must have.
        if (sourceFileDescriptor == null || descriptor == null) {
            sendResultFail(callback, -30008, "doAttachmentDownload fail, file descriptor is null");
            return;
        }
        JSONObject jsonObject;
        try {
            // Both an exception and a null result while reading the info JSON are reported as
            // -30005.
            jsonObject = FileUtil.transFileDescriptorToJson(descriptor);
        } catch (Exception e) {
            e.printStackTrace();
            sendResultFail(callback, -30005, "doAttachmentDownload fail, read info pfd fail: " + e.getMessage());
            return;
        }
        if (jsonObject == null) {
            sendResultFail(callback, -30005, "doAttachmentDownload fail, read info pfd fail");
            return;
        }
        AttachmentInfo downloadInfo;
        try {
            downloadInfo = new AttachmentInfo().toData(jsonObject);
        } catch (JSONException e) {
            sendResultFail(callback, -30030, "doAttachmentDownload fail, convert json to obj exception:" + e.getMessage());
            return;
        }
        // The target path is downloadAttachmentAbsPath when set, otherwise attachmentAbsPath; if
        // both are empty the download fails with -30016 before any stream is opened.
        String filePathEnd = downloadInfo.getDownloadAttachmentAbsPath();
        if (TextUtils.isEmpty(filePathEnd)) {
            filePathEnd = downloadInfo.getAttachmentAbsPath();
            if (TextUtils.isEmpty(filePathEnd)) {
                sendResultFail(callback, -30016, "doAttachmentDownload fail, attachment abs path is null");
                return;
            }
        }
        boolean result = false;
        String errorMsg = "";
        InputStream fis = new ParcelFileDescriptor.AutoCloseInputStream(sourceFileDescriptor);
        byte[] buff = new byte[BUFF_SIZE];
        File realFile = new File(filePathEnd);
        // Missing parent directories are created so the scratch file can be opened. getParentFile
        // is null only for a bare file name.
        if (realFile.getParentFile() != null) {
            realFile.getParentFile().mkdirs();
        }
        String filePathTemp = realFile.getAbsolutePath() + TEMP_SUFFIX;
        File tempFile = new File(filePathTemp);
        // A scratch file left over from an earlier attempt is removed first so the new bytes are
        // not mixed with old ones.
        if (tempFile.exists()) {
            tempFile.delete();
        }
        FileOutputStream fos = null;
        try {
            // Bytes go to the scratch file rather than the target, so an interrupted or corrupt
            // transfer never replaces an existing good file.
            fos = new FileOutputStream(filePathTemp);
            for (; ; ) {
                int byteCount = fis.read(buff);
                // The copy runs until the client closes its end (read returns -1); every positive
                // count is written as is.
                if (byteCount == -1) {
                    break;
                }
                fos.write(buff, 0, byteCount);
            }
            // TextUtils.equals also treats two nulls as equal. A mismatch leaves result false and
            // the reply becomes -30014 with an empty error message.
            if (TextUtils.equals(downloadInfo.getAttachmentMd5(), Md5Utils.getFileMd5(filePathTemp))) {
                // The old target is deleted before renaming because File.renameTo may fail when
                // the destination already exists on some file systems.
                if (realFile.exists()) {
                    realFile.delete();
                }
                // Success depends on the rename itself, so a rename that returns false is also
                // reported as -30014.
                result = tempFile.renameTo(realFile);
                SdkLog.i(TAG, "write stream success, file rename result " + result);
            } else {
                SdkLog.e(TAG, "write stream success, but file md5 is illegal");
            }
        } catch (IOException e) {
            e.printStackTrace();
            errorMsg = e.getMessage();
        } finally {
            // After a successful rename the scratch path no longer exists, so this only removes
            // the file after an md5 mismatch, a failed rename or an IOException.
            if (tempFile.exists()) {
                tempFile.delete();
            }
            CloseUtil.close(fis);
            CloseUtil.close(fos);
            CloseUtil.close(sourceFileDescriptor);
        }
        SdkLog.i(TAG, "doAttachmentDownloadWhenRestore end");
        if (result) {
            sendResultSuccess(callback, new Bundle());
        } else {
            sendResultFail(callback, -30014, "write file stream fail " + errorMsg);
        }
    }

    /**
     * 专门处理恢复前的初始化工作
     *
     * @param callback
     */
    private void prepareRestore(final int moduleId, final BackupCallBackAidlToClient callback) {
        ResultCallBack initCallBack = new ResultCallBack() {

            @Override
            public void onFinish(int code) {
                Bundle bundle = new Bundle();
                // As with prepareBackup, the module's init result goes in bundleBasicType and the
                // transport code is always 0.
                bundle.putInt("bundleBasicType", code);
                SdkLog.i(TAG, "onInitRestore end");
                sendResultSuccess(callback, bundle);
            }
        };
        SdkLog.i(TAG, "onInitRestore start");
        BackupSdkController.getInstance().getDataHandler().onInitRestore(moduleId, initCallBack);
    }

    /**
     * 获取对应的子模块恢复规则信息
     *
     * @param moduleId
     * @param backupCallBackAidlToClient
     */
    private void getSubModuleConfigWhenRestore(final int moduleId, final ParcelFileDescriptor descriptor,
            final BackupCallBackAidlToClient backupCallBackAidlToClient) {
        SdkLog.i(TAG, "getSubModuleConfigWhenRestore start");
        // Fails with -30011 when no descriptor was sent, before the data handler is called.
        if (descriptor == null) {
            sendResultFail(backupCallBackAidlToClient, -30011,
                    "get module restore config fail, file descriptor is null");
            return;
        }
        JSONObject jsonObject;
        try {
            // A read exception is folded into the null check below, so both an unreadable and an
            // empty descriptor give -30007.
            jsonObject = FileUtil.transFileDescriptorToJson(descriptor);
        } catch (Exception e) {
            e.printStackTrace();
            jsonObject = null;
        }
        if (jsonObject == null) {
            sendResultFail(backupCallBackAidlToClient, -30007,
                    "get module restore config fail, read file descriptor fail");
            return;
        }
        DataSummaryInfo info;
        try {
            // The client's JSON is parsed as a DataSummaryInfo, the same type the backup summary
            // sends, and is passed to the module to choose its restore rules. A parse error gives
            // -30032.
            info = new DataSummaryInfo().toData(jsonObject);
        } catch (JSONException e) {
            sendResultFail(backupCallBackAidlToClient, -30032,
                    "get module restore config fail, convert json to obj exception:" + e.getMessage());
            return;
        }

        RestoreConfigCallback restoreConfigCallback = new RestoreConfigCallback() {

            @Override
            public void onConfigFinish(SubModuleRestoreConfig subModuleRestoreConfig) {
                // A null restore config gives -30001. Serialisation errors give -30021 and
                // descriptor creation errors give -30027, so the client can tell which stage
                // failed.
                if (subModuleRestoreConfig == null) {
                    sendResultFail(backupCallBackAidlToClient, -30001,
                            "get module restore config fail, restore config is null");
                    return;
                }
                JSONObject mainJsonObj;
                try {
                    mainJsonObj = subModuleRestoreConfig.toJsonObj();
                } catch (JSONException e) {
                    sendResultFail(backupCallBackAidlToClient, -30021,
                            "get module restore config fail, convert restore config to json exception" + e.getMessage());
                    return;
                }
                Bundle bundle = new Bundle();
                try {
                    // The config JSON goes back in a descriptor named queryRestoreConfigResult.txt
                    // under the same bundleJsonDescriptor key used for requests.
                    bundle.putParcelable("bundleJsonDescriptor",
                            FileUtil.getParcelFileDescriptorByJsonObject("queryRestoreConfigResult.txt", mainJsonObj));
                } catch (Exception e) {
                    sendResultFail(backupCallBackAidlToClient, -30027,
                            "get module restore config exception:" + e.getMessage());
                    return;
                }
                SdkLog.i(TAG, "getSubModuleConfigWhenRestore end");
                sendResultSuccess(backupCallBackAidlToClient, bundle);
            }
        };
        BackupSdkController.getInstance().getDataHandler().onGetConfigForRestore(moduleId, info, restoreConfigCallback);
    }

    /**
     * 把客户端传过来的流数据写到恢复模块
     *
     * @param moduleId
     * @param sourceFileDescriptor
     */
    private void writeStreamContentWhenRestore(final int moduleId, final ParcelFileDescriptor sourceFileDescriptor, final BackupCallBackAidlToClient callback) {
        SdkLog.i(TAG, "writeStreamContentWhenRestore start");
        boolean result = false;
        String errorMsg = "";
        // Fails with -30012 and never calls the data handler when no descriptor is supplied.
        if (sourceFileDescriptor == null) {
            sendResultFail(callback, -30012, "write stream content fail, file descriptor is null");
            return;
        }
        InputStream fis = new ParcelFileDescriptor.AutoCloseInputStream(sourceFileDescriptor);
        byte[] buff = new byte[BUFF_SIZE];
        try {
            for (; ; ) {
                int byteCount = fis.read(buff);
                // onRestore is called for every read, including the last one where byteCount is
                // -1, so the module sees end-of-stream as a call with length -1. For example, a
                // 50000-byte stream read in full chunks produces calls with 40960, 9040 and then
                // -1.
                BackupSdkController.getInstance().getDataHandler().onRestore(moduleId, buff, 0, byteCount);
                // Success is set only after the -1 call reaches the module, so an IOException from
                // the read or from onRestore reports -30015.
                if (byteCount == -1) {
                    result = true;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            SdkLog.e(TAG, "write stream fail, " + e.getMessage());
            errorMsg = e.getMessage();
        } finally {
            // Both are closed in finally so the client's writer gets a broken pipe instead of
            // blocking forever if this side stops early.
            CloseUtil.close(fis);
            CloseUtil.close(sourceFileDescriptor);
        }
        SdkLog.i(TAG, "writeStreamContentWhenRestore end");
        if (result) {
            sendResultSuccess(callback, new Bundle());
        } else {
            sendResultFail(callback, -30015, "write stream content fail " + errorMsg);
        }
    }

    /**
     * 获取需要应用云端的附件列表
     *
     * @param moduleId
     * @param descriptor
     * @param callback
     */
    private void getNeedDownloadAttachmentWhenRestore(final int moduleId, final ParcelFileDescriptor descriptor, final BackupCallBackAidlToClient callback) {
        SdkLog.i(TAG, "getNeedDownloadAttachmentWhenRestore start");
        // Fails with -30009 when no descriptor is supplied; a read exception or a null array both
        // give -30006.
        if (descriptor == null) {
            sendResultFail(callback, -30009,
                    "get need download attachment fail, file descriptor is null");
            return;
        }
        JSONArray jsonArray;
        try {
            jsonArray = FileUtil.transFileDescriptorToJsonByArray(descriptor);
        } catch (Exception e) {
            e.printStackTrace();
            jsonArray = null;
        }
        if (jsonArray == null) {
            sendResultFail(callback, -30006,
                    "get need download attachment fail, read file descriptor fail");
            return;
        }
        List<AttachmentInfo> infoList = new ArrayList<>();
        try {
            // Each array element is converted in order. A malformed element aborts the whole
            // request with -30031 instead of skipping that entry.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                infoList.add(new AttachmentInfo().toData(jsonObject));
            }
        } catch (JSONException e) {
            sendResultFail(callback, -30031,
                    "get need download attachment fail, convert json to obj exception:" + e.getMessage());
            return;
        }
        RestoreAttachmentInfoCallback restoreAttPathCallback = new RestoreAttachmentInfoCallback() {

            @Override
            public void onAttachmentInfoFinish(List<AttachmentInfo> needDownloadAttachmentList) {
                Bundle bundle = new Bundle();
                try {
                    JSONArray jsonInfoArray = new JSONArray();
                    // A null list from the module is sent as an empty JSON array, so the client
                    // always receives a descriptor on success.
                    if (needDownloadAttachmentList != null) {
                        for (AttachmentInfo info : needDownloadAttachmentList) {
                            jsonInfoArray.put(info.toJsonObj());
                        }
                    }
                    // Serialised into queryNeedDownloadAttachmentResult.txt; a JSON error gives
                    // -30034 and other errors give -30026.
                    bundle.putParcelable("bundleJsonDescriptor",
                            FileUtil.getParcelFileDescriptorByJsonArray("queryNeedDownloadAttachmentResult.txt", jsonInfoArray));
                } catch (JSONException e) {
                    sendResultFail(callback, -30034,
                            "get need download attachment info json exception:" + e.getMessage());
                    return;
                } catch (Exception e) {
                    sendResultFail(callback, -30026,
                            "get need download attachment info exception:" + e.getMessage());
                    return;
                }
                SdkLog.i(TAG, "getNeedDownloadAttachmentWhenRestore end");
                sendResultSuccess(callback, bundle);
            }
        };
        BackupSdkController.getInstance().getDataHandler().onGetDownloadAttachmentInRestore(moduleId, infoList, restoreAttPathCallback);
    }

    /**
     * 获取业务方的恢复结果
     *
     * @param moduleId
     * @param callback
     */
    private void getRestoreResult(final int moduleId, final BackupCallBackAidlToClient callback) {
        ResultCallBack resultCallBack = new ResultCallBack() {

            @Override
            public void onFinish(int code) {
                Bundle bundle = new Bundle();
                // The module's post-restore result code is returned in bundleBasicType, separate
                // from the always-zero bundleCode.
                bundle.putInt("bundleBasicType", code);
                SdkLog.i(TAG, "getRestoreResult end");
                sendResultSuccess(callback, bundle);
            }
        };
        SdkLog.i(TAG, "getRestoreResult start");
        BackupSdkController.getInstance().getDataHandler().onDataWriteAfterRestore(moduleId, resultCallBack);
    }

    /**
     * 打开ParcelFileDescriptor
     *
     * @param bundle
     * @param backupCallBackAidlToClient
     */
    private void openParcelFd(final Bundle bundle, final BackupCallBackAidlToClient backupCallBackAidlToClient) {
        SdkLog.i(TAG, "openParcelFd start");
        String filePath = bundle.getString("attachmentAbsPath");
        // The path comes from attachmentAbsPath in the request bundle; empty or missing gives
        // -30028.
        if (TextUtils.isEmpty(filePath)) {
            sendResultFail(backupCallBackAidlToClient, -30028, "file-path is null.");
            return;
        }
        ParcelFileDescriptor sourceFileDescriptor;
        Bundle resultBundle = new Bundle();
        try {
            resultBundle.putInt("bundleCode", 0);
            // Opened read-only, so the client can only read the attachment; a missing or
            // unopenable file gives -30029.
            sourceFileDescriptor = ParcelFileDescriptor.open(new File(filePath), ParcelFileDescriptor.MODE_READ_ONLY);
            resultBundle.putParcelable("bundleSourceFileDescriptor", sourceFileDescriptor);
        } catch (FileNotFoundException e) {
            sendResultFail(backupCallBackAidlToClient, -30029, "open fd exception.");
            return;
        }
        SdkLog.i(TAG, "openParcelFd end");
        sendResultSuccess(backupCallBackAidlToClient, resultBundle);
        // The descriptor is written into the binder transaction during onResult, which hands the
        // receiver its own copy, so the local handle is closed once delivery returns.
        CloseUtil.close(sourceFileDescriptor);
    }

    private void sendResult(BackupCallBackAidlToClient backupCallBackAidlToClient, Bundle bundle) {
        try {
            backupCallBackAidlToClient.onResult(bundle);
        } catch (DeadObjectException e) {
            SdkLog.e(TAG, "DeadObjectException, start trans pfd to memory pfd");
            // 先尝试获取bundle中的pfd
            ParcelFileDescriptor originPfd = null;
            ParcelFileDescriptor destPfd = null;
            // Only results that carry JSON under bundleJsonDescriptor can be retried; any other
            // bundle ends in -30037.
            if (bundle.containsKey("bundleJsonDescriptor")) {
                originPfd = (ParcelFileDescriptor) bundle.getParcelable("bundleJsonDescriptor");
            }
            if (originPfd == null) {
                SdkLog.e(TAG, "DeadObjectException, origin pfd is null");
                sendResultFail(backupCallBackAidlToClient, -30037,
                        "binder pfd trans fail, no pdf can be trans " + e.getMessage());
                return;
            }

            // 尝试把pfd转化成内存文件的pfd
            try {
                // The descriptor's contents are copied into a memory-file descriptor for the
                // second attempt; a null result or an IOException gives -30038.
                destPfd = FileUtil.transPfdToMemoryFile(originPfd);
            } catch (IOException exception) {
                SdkLog.e(TAG, "DeadObjectException, pfd trans fail " + e.getMessage());
                exception.printStackTrace();
            }
            if (destPfd == null) {
                sendResultFail(backupCallBackAidlToClient, -30038,
                        "binder trans fail, generate destPfd fail");
                return;
            }

            // 尝试重新调用原接口
            if (bundle.containsKey("bundleJsonDescriptor")) {
                // The original key is removed so the retried bundle carries exactly one
                // descriptor, under bundleMemoryFileDescriptor, and the client must check that key
                // as well.
                bundle.remove("bundleJsonDescriptor");
            }
            bundle.putParcelable("bundleMemoryFileDescriptor", destPfd);
            SdkLog.d(TAG, "DeadObjectException, resultBundle: " + bundle);
            try {
                backupCallBackAidlToClient.onResult(bundle);
            } catch (RemoteException exception) {
                exception.printStackTrace();
                // When the retry also fails, the memory-file descriptor created here is closed,
                // since no one else holds it.
                CloseUtil.close(destPfd);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void sendResultFail(BackupCallBackAidlToClient backupCallBackAidlToClient, int resultCode, String msg) {
        Bundle bundle = new Bundle();
        // Failure codes are the negative -300xx values chosen at each call site, paired with a
        // readable message.
        bundle.putInt("bundleCode", resultCode);
        bundle.putString("bundleMsg", msg);
        sendResult(backupCallBackAidlToClient, bundle);
    }

    private void sendResultSuccess(BackupCallBackAidlToClient backupCallBackAidlToClient, Bundle bundle) {
        // Modifies the caller's bundle in place and overwrites any bundleCode already in it, so
        // success is always code 0 with an empty message.
        bundle.putInt("bundleCode", 0);
        bundle.putString("bundleMsg", "");
        sendResult(backupCallBackAidlToClient, bundle);
    }
}
