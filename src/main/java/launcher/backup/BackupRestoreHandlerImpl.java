/*
 * Bridges the cloud backup SDK's callbacks to QuickstepBackupDataManager for a single module,
 * whose id comes from getModuleId(). Backup runs in this order: the summary request builds a JSON
 * snapshot, onInitBackup copies its UTF-8 bytes into backupData, and repeated onBackup calls copy
 * those bytes into the caller's buffer, with backupPosition tracking progress. Restore runs the
 * other way: onInitRestore opens restoreBuffer, onRestore appends each incoming chunk, and
 * onDataWriteAfterRestore decodes the whole buffer as UTF-8 JSON and applies it. Callbacks for any
 * other module id are answered with null or empty results, or not answered at all.
 */
package launcher.backup;

import android.content.Context;

import androidx.annotation.NonNull;

import com.android.launcher3.util.LogUtils;
import com.evmerel.cloud.backupsdk.commondatabean.config.SubModuleBackupConfig;
import com.evmerel.cloud.backupsdk.commondatabean.data.AttachmentInfo;
import com.evmerel.cloud.backupsdk.commondatabean.data.DataSummaryInfo;
import com.evmerel.cloud.backupsdk.open.BackupAttachmentInfoCallback;
import com.evmerel.cloud.backupsdk.open.BackupConfigCallback;
import com.evmerel.cloud.backupsdk.open.BackupDataSummaryCallback;
import com.evmerel.cloud.backupsdk.open.IBackupRestoreHandler;
import com.evmerel.cloud.backupsdk.open.RestoreAttachmentInfoCallback;
import com.evmerel.cloud.backupsdk.open.RestoreConfigCallback;
import com.evmerel.cloud.backupsdk.open.ResultCallBack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class BackupRestoreHandlerImpl implements IBackupRestoreHandler {
    /**
     * Bytes for the current backup session, taken in onInitBackup. They stay in place after the
     * stream ends, so they are reused until onInitBackup runs again.
     */
    public byte[] backupData;
    public final Context context;
    public final String logTag = "BackupRestoreHandlerImpl";
    /**
     * Collects restore chunks between onInitRestore and onDataWriteAfterRestore. It is null
     * outside a restore.
     */
    public ByteArrayOutputStream restoreBuffer;

    public BackupRestoreHandlerImpl(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void onInitBackup(int moduleId, @NonNull ResultCallBack callBack) {
        // The callback is only invoked for this module's id. Any other id gets no onFinish at all.
        if (moduleId == QuickstepBackupDataManager.getInstance(this.context).getModuleId()) {
            LogUtils.d(this.logTag, "onInitBackup");
            // Null unless createDataSummary has already built the JSON snapshot. In that case
            // onBackup later throws instead of sending data.
            this.backupData = QuickstepBackupDataManager.getInstance(this.context).getBackupDataBytes();
            // Resets the read offset so a new session starts from the first byte.
            this.backupPosition = 0;
            callBack.onFinish(1);
        }
    }

    @Override
    public void onGetSummaryForBackup(int moduleId, @NonNull BackupDataSummaryCallback dataSummaryCallback) {
        LogUtils.d(this.logTag, "onGetSummaryForBackup");
        // createDataSummary also rebuilds the snapshot that onInitBackup reads, so a fresh summary
        // means fresh backup bytes.
        dataSummaryCallback.onDataSummaryFinish(moduleId == QuickstepBackupDataManager.getInstance(this.context).getModuleId() ? QuickstepBackupDataManager.getInstance(this.context).createDataSummary() : null);
    }

    @Override
    public void onGetUploadAttachmentInBackup(int moduleId, @NonNull BackupAttachmentInfoCallback attachmentInfoCallback) {
        // The module has no attachments, so the list is always empty whatever the module id.
        attachmentInfoCallback.onAttachmentFinish(new ArrayList<>());
    }

    /**
     * Offset of the next byte of backupData to hand out. It is reset to 0 at the end of data and
     * on every error, ready for the next session.
     */
    public int backupPosition = 0;

    @Override
    public int onBackup(int moduleId, byte[] bytes) throws IOException {
        LogUtils.d(this.logTag, "onBackup");
        if (moduleId != QuickstepBackupDataManager.getInstance(this.context).getModuleId()) {
            return 0;
        }
        byte[] bArr = this.backupData;
        if (bArr == null || bArr.length == 0) {
            LogUtils.w(this.logTag, "onBackup no data bytes");
            this.backupPosition = 0;
            throw new IOException("onBackup fail, no data bytes");
        }
        // End of stream. Returning -1 marks completion, and the position is reset for a later
        // session.
        if (this.backupPosition >= bArr.length) {
            LogUtils.i(this.logTag, "onBackup position is longer than data bytes");
            this.backupPosition = 0;
            return -1;
        }
        // Copies at most the smaller of the caller's buffer and the remaining bytes. For example,
        // 5000 bytes of data and a 2048-byte buffer return 2048, 2048 and then 904; the fourth
        // call hits the end-of-data check and returns -1.
        int length = Math.min(bytes.length, bArr.length);
        try {
            int curLen = bArr.length - this.backupPosition;
            if (curLen <= 0 || curLen >= length) {
                if (curLen <= 0) {
                    return -1;
                }
            } else {
                length = curLen;
            }
            System.arraycopy(bArr, this.backupPosition, bytes, 0, length);
            this.backupPosition += length;
            LogUtils.i(this.logTag, moduleId + " onBackup length = " + length);
            return length;
        } catch (Exception e) {
            LogUtils.e(this.logTag, "onBackup error: " + e);
            this.backupPosition = 0;
            throw new IOException("onBackup exception", e);
        }
    }

    @Override
    public void onInitRestore(int moduleId, @NonNull ResultCallBack callBack) {
        LogUtils.d(this.logTag, "onInitRestore");
        if (moduleId == QuickstepBackupDataManager.getInstance(this.context).getModuleId()) {
            // Starts a fresh buffer, which discards anything left from an earlier, unfinished
            // restore.
            this.restoreBuffer = new ByteArrayOutputStream();
            callBack.onFinish(1);
        }
    }

    @Override
    public void onGetDownloadAttachmentInRestore(int moduleId, List<AttachmentInfo> attachmentInfos, @NonNull RestoreAttachmentInfoCallback attachmentInfoCallback) {
        LogUtils.d(this.logTag, "onGetDownloadAttachmentInRestore");
        if (moduleId == QuickstepBackupDataManager.getInstance(this.context).getModuleId()) {
            attachmentInfoCallback.onAttachmentInfoFinish(new ArrayList<>());
        }
    }

    @Override
    public void onGetConfigForRestore(int moduleId, @NonNull DataSummaryInfo dataSummaryInfo, @NonNull RestoreConfigCallback configCallback) {
        LogUtils.d(this.logTag, "onGetConfigForRestore");
        configCallback.onConfigFinish(moduleId == QuickstepBackupDataManager.getInstance(this.context).getModuleId() ? QuickstepBackupDataManager.getInstance(this.context).createRestoreConfig() : null);
    }

    @Override
    public void onRestore(int moduleId, byte[] bytes, int off, int len) throws IOException {
        LogUtils.d(this.logTag, "onRestore");
        if (moduleId == QuickstepBackupDataManager.getInstance(this.context).getModuleId()) {
            // Covers chunks that arrive without onInitRestore having run first.
            if (this.restoreBuffer == null) {
                this.restoreBuffer = new ByteArrayOutputStream();
            }
            // A length of -1 is treated as an end marker, and nothing is written for it.
            if (len != -1) {
                this.restoreBuffer.write(bytes, off, len);
            }
        }
    }

    @Override
    public void onDataWriteAfterRestore(int moduleId, @NonNull ResultCallBack resultCallback) {
        LogUtils.d(this.logTag, "onDataWriteAfterRestore");
        if (moduleId == QuickstepBackupDataManager.getInstance(this.context).getModuleId()) {
            ByteArrayOutputStream byteArrayOutputStream = this.restoreBuffer;
            if (byteArrayOutputStream != null) {
                // Takes the full payload before the buffer is dropped. The field is nulled so the
                // next restore begins empty.
                byte[] restoreData = byteArrayOutputStream.toByteArray();
                try {
                    this.restoreBuffer.close();
                } catch (IOException e) {
                    LogUtils.e(this.logTag, "ByteArrayOutputStream close" + e);
                }
                this.restoreBuffer = null;
                String restoreString = new String(restoreData, StandardCharsets.UTF_8);
                QuickstepBackupDataManager.getInstance(this.context).restoreFromJson(restoreString);
            }
            // Completion is reported even when no buffer existed and nothing was restored.
            resultCallback.onFinish(1);
        }
    }

    @Override
    public void onGetConfigForBackup(@NonNull BackupConfigCallback configCallback) {
        LogUtils.d(this.logTag, "onGetConfigForBackup");
        ArrayList<SubModuleBackupConfig> configList = new ArrayList<>();
        // Exactly one sub-module config is reported, for this module.
        configList.add(QuickstepBackupDataManager.getInstance(this.context).createBackupConfig());
        configCallback.onConfigFinish(configList);
    }
}
