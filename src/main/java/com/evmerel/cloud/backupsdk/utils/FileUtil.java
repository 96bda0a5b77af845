/*
 * Moves JSON and file data between processes as ParcelFileDescriptors. The JSON writers serialize
 * an object or array to a UTF-8 file in the app's private sdkTransJsonDir directory and return a
 * read-only descriptor to it. The readers drain a received descriptor back into a JSONObject or
 * JSONArray. transPfdToMemoryFile instead copies a descriptor's content into an anonymous
 * shared-memory region. The JSON paths need the application context that
 * BBKCloudBackupSDK.innerPrepare stores, and they return null before it is set.
 */
package com.evmerel.cloud.backupsdk.utils;

import com.sp.sdk.log.SdkLog;
import android.content.Context;
import android.os.MemoryFile;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.evmerel.cloud.backupsdk.open.BBKCloudBackupSDK;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileUtil {

    private static final String TAG = "FileUtil";
    /**
     * 10M空间
     */
    public static final int MEMORY_FILE_SIZE = 10 * 1024 * 1024;
    /**
     * 匿名内存文件
     */
    public static final String MEMORY_FILE_NAME = "BackupSdkMemory";
    /**
     * 10 * 1024 * 4 = 40,960 bytes per read when copying into the memory file.
     */
    private static final int BUFF_SIZE = 10 * 1024 * 4;

    /**
     * 创建文件
     *
     * @param filePath 文件路径
     * @return file 文件
     * @throws Exception 异常信息
     */
    private static File createNewFile(String filePath) throws Exception {
        // Any existing file at the path is deleted first, so a repeated name replaces the earlier
        // content instead of adding to it.
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
        file.createNewFile();
        return file;
    }

    /**
     * 获取匿名内存文件的ParcelFileDescriptor对象
     *
     * @param memoryFile 匿名内存数据源文件
     */
    private static ParcelFileDescriptor getMemoryFilePfd(MemoryFile memoryFile) {
        if (memoryFile == null) {
            return null;
        }
        try {
            // The MemoryFile descriptor is fetched reflectively by method name; any failure is
            // logged at debug level and yields null.
            Method method = memoryFile.getClass().getDeclaredMethod("getFileDescriptor");
            if (method != null) {
                Object obj = method.invoke(memoryFile);
                // The descriptor is duplicated so the returned one stays open after the caller
                // closes the MemoryFile.
                return ParcelFileDescriptor.dup((FileDescriptor) obj);
            }
        } catch (Exception e) {
            SdkLog.d(TAG, "getParcelFileDescriptor exception", e);
        }
        return null;
    }


    /**
     * 获取json数据的pfd对象
     *
     * @param fileName  文件名
     * @param fileArray json数据信息
     * @return {@link ParcelFileDescriptor}
     * @throws Exception
     */
    public static ParcelFileDescriptor getParcelFileDescriptorByJsonArray(String fileName, JSONArray fileArray) throws Exception {
        // An empty name or a null array returns null without touching the disk.
        if (TextUtils.isEmpty(fileName) || fileArray == null) {
            return null;
        }
        return getParcelFileDescriptorByJsonStr(fileName, fileArray.toString());
    }

    /**
     * 获取json数据的pfd对象
     *
     * @param fileName   文件名
     * @param fileObject json数据信息
     */
    public static ParcelFileDescriptor getParcelFileDescriptorByJsonObject(String fileName, JSONObject fileObject) throws Exception {
        if (TextUtils.isEmpty(fileName) || fileObject == null) {
            return null;
        }
        return getParcelFileDescriptorByJsonStr(fileName, fileObject.toString());
    }

    /**
     * 获取json数据的pfd对象
     *
     * @param fileName    文件名
     * @param jsonContent json数据信息
     * @return {@link ParcelFileDescriptor}
     * @throws Exception
     */
    private static ParcelFileDescriptor getParcelFileDescriptorByJsonStr(String fileName, String jsonContent) throws Exception {
        // A null context means innerPrepare has not run, so null is returned.
        Context appContext = BBKCloudBackupSDK.getInstance().getApplicationContext();
        if (appContext == null) {
            return null;
        }
        File fileDir = appContext.getDir("sdkTransJsonDir", Context.MODE_PRIVATE);
        // If a plain file occupies the directory path, it is deleted so the directory can be
        // created in its place.
        if (fileDir.exists() && fileDir.isFile()) {
            fileDir.delete();
        }
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        File dir = new File(fileDir, fileName);
        File file = createNewFile(dir.getPath());
        //创建文件对象，写入数据
        stringWriteToFile(jsonContent, file);
        // The descriptor is read-only; the file itself stays on disk under fileName and is
        // replaced by the next write with that name.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /**
     * 读取文件
     *
     * @param in 文件输入流
     * @return 流数据
     * @throws Exception 异常信息
     */
    private static String getStringByInputStream(InputStream in) throws Exception {
        // Reads in 1024-byte chunks until end of stream, closes the input in the finally block
        // even on failure, then decodes all bytes as UTF-8.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            byte[] contentBuff = new byte[1024];
            int redLen;
            while ((redLen = in.read(contentBuff)) != -1) {
                outputStream.write(contentBuff, 0, redLen);
            }
        } finally {
            if (null != in) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        byte[] bytes = outputStream.toByteArray();
        return new String(bytes, "utf-8");
    }

    /**
     * 流数据写入文件
     *
     * @param fileContent 写入信息
     * @param fileName    文件
     * @throws Exception 异常信息
     */
    public static void stringWriteToFile(String fileContent, File fileName) throws Exception {
        // Writes the whole string as UTF-8 bytes, replacing any existing content since the stream
        // is not opened in append mode, then closes the stream through CloseUtil.
        final FileOutputStream outputStream = new FileOutputStream(fileName);
        outputStream.write(fileContent.getBytes(StandardCharsets.UTF_8));
        CloseUtil.close(outputStream);
    }

    /**
     * 流转化对象
     *
     * @param parcelFileDescriptor fd
     * @return {@link JSONObject}
     * @throws Exception
     */
    public static JSONObject transFileDescriptorToJson(ParcelFileDescriptor parcelFileDescriptor) throws Exception {
        // The AutoCloseInputStream closes the descriptor when the stream is closed, which
        // getStringByInputStream does after reading.
        ParcelFileDescriptor.AutoCloseInputStream inputStream = new ParcelFileDescriptor.AutoCloseInputStream(parcelFileDescriptor);
        if (BBKCloudBackupSDK.getInstance().getApplicationContext() == null) {
            return null;
        }
        String content = getStringByInputStream(inputStream);
        return new JSONObject(content);
    }

    /**
     * 流转化对象
     *
     * @param parcelFileDescriptor fd
     * @return {@link JSONArray}
     * @throws Exception
     */
    public static JSONArray transFileDescriptorToJsonByArray(ParcelFileDescriptor parcelFileDescriptor) throws Exception {
        // Same path as transFileDescriptorToJson, but the content is parsed as a JSONArray.
        ParcelFileDescriptor.AutoCloseInputStream inputStream = new ParcelFileDescriptor.AutoCloseInputStream(parcelFileDescriptor);
        if (BBKCloudBackupSDK.getInstance().getApplicationContext() == null) {
            return null;
        }
        String content = getStringByInputStream(inputStream);
        return new JSONArray(content);
    }

    /**
     * 将ParcelFileDescriptor形式的文件转化为内存文件
     *
     * @param oldPfd 旧文件
     * @return 内存文件
     * @throws IOException 转换异常
     */
    public static ParcelFileDescriptor transPfdToMemoryFile(ParcelFileDescriptor oldPfd) throws IOException {
        if (oldPfd == null) {
            return null;
        }
        ParcelFileDescriptor.AutoCloseInputStream inputStream = new ParcelFileDescriptor.AutoCloseInputStream(oldPfd);
        MemoryFile memoryFile = null;
        try {
            // Allocates a fixed 10 MiB region named MEMORY_FILE_NAME and copies the input into it
            // in 40,960-byte chunks.
            memoryFile = new MemoryFile(MEMORY_FILE_NAME, MEMORY_FILE_SIZE);
            OutputStream memoryFileStream = memoryFile.getOutputStream();
            byte[] buffer = new byte[BUFF_SIZE];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                memoryFileStream.write(buffer, 0, len);
            }
            memoryFileStream.flush();
            // Returns null if the descriptor cannot be obtained.
            return getMemoryFilePfd(memoryFile);
        } finally {
            // The MemoryFile and the input are closed here on success and on failure alike; the
            // caller keeps only the duplicated descriptor returned above, or null.
            if (memoryFile != null) {
                memoryFile.close();
            }
            inputStream.close();
        }
    }
}
