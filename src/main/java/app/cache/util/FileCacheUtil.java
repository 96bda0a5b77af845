/*
 * Stores module payload bytes as files under the app files directory at vcode/module_file. Before
 * each save, if the last sweep was more than 8 hours ago, it first deletes files older than 7 days
 * and keeps at most 1000 files. A save is refused when ConfigManager reports too little memory.
 * Every failure path reports a discard reason to QualityManager and returns an empty path. The
 * name helpers build "moduleId_millis_name" and recover the name part from that form.
 */
package app.cache.util;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.io.FileUtil;
import com.vivo.vcodecommon.io.IoUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ConfigManager;

import app.quality.QualityManager;
import hc.AccountData;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public final class FileCacheUtil {
    public static final String TAG = RuleUtil.genTag(FileCacheUtil.class);

    /**
     * Deletes in two passes, first by age and then by count, and returns how many deletions were
     * issued. Math.abs means a timestamp that lies ahead of now by more than invalidTime is also
     * treated as expired.
     */
    public static int deleteExpiredFiles(File file, long now, long invalidTime, int maxSize) {
        int count = 0;
        if (file == null || !file.exists()) {
            LogUtil.e(TAG, "deleteFileByCreateDate: invalid parameters");
            return count;
        }
        try {
            LogUtil.d(TAG, "invalidTime = " + invalidTime + ", maxSize = " + maxSize);
            // iterate
            File[] fileList = file.listFiles();
            // listFiles returns null when the path is not a directory or cannot be read, so 0 is
            // returned.
            if (fileList == null) {
                return 0;
            }
            for (int i = 0; i < fileList.length; i++) {
                File f = fileList[i];
                long lastModifyData = f.lastModified();
                LogUtil.d(TAG, "lastModified = " + lastModifyData + ", fileName = " + f.getName());
                if (Math.abs(now - lastModifyData) > invalidTime) {
                    f.delete();
                    count++;
                }
            }
            // check limit count
            File[] newFileList = file.listFiles();
            if (newFileList == null || newFileList.length == 0 || newFileList.length <= maxSize) {
                return count;
            }
            // The entries kept are the first maxSize in listFiles order, which is not sorted by
            // age. Example: with 1200 files left and maxSize 1000, indices 1000 to 1199 are
            // deleted and 200 is added to count.
            for (int i = maxSize; i < newFileList.length; i++) {
                newFileList[i].delete();
                count++;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "deleteFileByCreateDate error! " + e.getMessage());
        }
        return count;
    }

    public static String getModuleDir() {
        return TrackerConfigImpl.getInstance().getContext().getFilesDir() + "/" + "vcode" + "/" + "module_file";
    }

    public static String getFutureFileName(String moduleId, String fileName) {
        return moduleId + "_" + System.currentTimeMillis() + "_" + fileName;
    }

    /**
     * Returns everything after the second underscore, so "m1_123_a_b.txt" gives "a_b.txt". With
     * fewer than two underscores, or with the second underscore as the last character, the index
     * reaches past the end and the error name is returned.
     */
    public static String parseFileName(String fileName) {
        char[] nameItem = fileName.toCharArray();
        int count = 0;
        int index = 0;
        for (; index < nameItem.length; index++) {
            char item = nameItem[index];
            if (item == '_') {
                count++;
            }
            if (count == 2) {
                break;
            }
        }
        index = index + 1;
        String name;
        if (index < fileName.length()) {
            name = fileName.substring(index);
        } else {
            name = "temp_get_name_error";
        }
        LogUtil.d(FileCacheUtil.TAG, "getFileName = " + name);
        return name;
    }

    /**
     * copy files, and judge the memory
     *
     * @return filePath
     */
    public static String saveFile(String moduleId, byte[] data, String fileName, String traceEventId) {
        String saveResult = "";
        InputStream inputStream = null;
        try {
            // The sweep runs when the stored time is more than 28,800,000 ms (8 hours) away from
            // now in either direction.
            if (Math.abs(AccountData.CacheSweepStore.getLastUpdateTime() - System.currentTimeMillis()) > 8 * 60 * 60 * 1000) {
                deleteInvalidFile(moduleId);
            }
            // When memory is short, the discard is reported with reason 1 and the empty path is
            // returned without writing.
            if (!ConfigManager.getInstance().isMemoryAvailable()) {
                QualityManager.getInstance().onDiscardWithReason(moduleId, 1, traceEventId);
                LogUtil.e(TAG, "copyFile error no left space < 300M");
                return saveResult;
            }
            inputStream = new ByteArrayInputStream(data);
            String outputDir = getModuleDir();
            File outputDirFile = new File(outputDir);
            // The saved file's path is returned; it stays empty when the copy fails.
            if (FileUtil.copyFile(inputStream, outputDirFile, fileName)) {
                saveResult = new File(outputDirFile, fileName).getAbsolutePath();
            }
        } catch (SecurityException e) {
            // The catch blocks report different codes: 5 for security errors, a count code of 53
            // for I/O errors, and 100 for anything else. In each case the empty path is returned.
            QualityManager.getInstance().onDiscardWithReason(moduleId, 5, traceEventId);
            LogUtil.e(TAG, "copyFile error " + e.getMessage());
        } catch (IOException e) {
            QualityManager.getInstance().onDiscardCount(moduleId, 53);
            LogUtil.e(TAG, "copyFile error " + e.getMessage());
        } catch (Exception e) {
            QualityManager.getInstance().onDiscardWithReason(moduleId, 100, traceEventId);
            LogUtil.e(TAG, "copyFile error " + e.getMessage());
        } finally {
            IoUtil.closeQuietly(inputStream);
        }
        LogUtil.i(TAG, "copyFile saveResult = " + saveResult);
        return saveResult;
    }

    public static void deleteInvalidFile(String moduleId) {
        try {
            String outputDir = getModuleDir();
            File outputDirFile = new File(outputDir);
            if (!outputDirFile.exists()) {
                return;
            }

            long now = System.currentTimeMillis();
            // The sweep time is saved before deleting, so a failing sweep still waits 8 hours
            // before the next try. A missing directory returns before this point, so the next save
            // checks again.
            AccountData.CacheSweepStore.setLastUpdateTime(now);
            // 7 days is 604,800,000 ms, and at most 1000 files are kept.
            float maxMtyLeftSpace = 7 * 24 * 60 * 60 * 1000;
            int deleteCount = FileCacheUtil.deleteExpiredFiles(outputDirFile, now, (long) maxMtyLeftSpace, 1000);

            QualityManager.getInstance().onDiscard(moduleId, 1, deleteCount);
        } catch (Exception e) {
            LogUtil.e(TAG, "deleteInvalidFile error ", e);
        }
    }
}
