/*
 * Moves bytes through a MemoryFile whose descriptor travels in the parcel. writeData copies the
 * bytes into a new MemoryFile and writes the size, then a duplicated descriptor. readData reads
 * them back in that same order, streams at most size bytes from the descriptor and closes
 * everything before returning. On the writing side the MemoryFile stays open in memoryFile until
 * release().
 */
package com.vivo.aiarch.easyipc.ashmem;

import android.os.MemoryFile;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;

import com.vivo.aiarch.easyipc.log.EasyIpcLog;
import com.vivo.aiarch.easyipc.util.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 使用{@link MemoryFile}存储的ASharedMemory的存储策略
 */
public class MemoryFileStrategy implements MemoryStrategy {

    private static final String TAG = "b";
    private MemoryFile memoryFile;


    @Override
    public byte[] readData(@NonNull Parcel in) {
        // A size of zero or less means there is nothing to read, so the descriptor is not taken
        // from the parcel.
        int size = in.readInt();
        if(size > 0) {
            EasyIpcLog.debug("MemoryFileType read size:" + size);
        } else {
            EasyIpcLog.error("MemoryFileType read size <= 0");
            return null;
        }
        ParcelFileDescriptor pfd = in.readFileDescriptor();
        FileInputStream fis = null;
        if (pfd != null) {
            try {
                fis = new FileInputStream(pfd.getFileDescriptor());
                byte[] data = readUpTo(fis, size);
                int _size = data.length;
                // A shorter array results when the stream ends early; this is logged, but the
                // partial array is still returned.
                if (_size != size) {
                    EasyIpcLog.error("MemoryFileType read error[read:" + _size + ", size:" + size);
                }
                return data;
            } catch (Exception e) {
                EasyIpcLog.error("MemoryFileType read error", e);
            } finally {
                IoUtils.closeQuietly(TAG, fis);
                IoUtils.closeQuietly(TAG , pfd);
                //关闭文件，减少FD的数量
                release();
            }
        }
        EasyIpcLog.debug("MemoryFileType read pfd is null");
        return null;
    }

    private static byte[] readUpTo(InputStream in, int size) throws IOException {
        // Reads in pieces of at most 8192 bytes, never asks for more than is still owed, and stops
        // early at end of stream; for size 20000 the reads ask for 8192, 8192 and 3616.
        int chunkSize = Math.min(size, 8192);
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
        byte[] chunk = new byte[chunkSize];
        int remaining = size;
        int n;
        while (remaining > 0 && (n = in.read(chunk, 0, Math.min(chunkSize, remaining))) != -1) {
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    @Override
    public void writeData(@NonNull byte[] data, @NonNull Parcel dest, int flags) {
        int size = data.length;
        if(size <= 0){
            throw new IllegalArgumentException("data size is 0");
        }
        ParcelFileDescriptor pfd = null;
        try {
            memoryFile = new MemoryFile(TAG, size);
            memoryFile.writeBytes(data, 0, 0, size);

            // getFileDescriptor is reached by reflection and duplicated, so the parcel is given a
            // separate descriptor while memoryFile keeps the original; the duplicate is closed in
            // finally once written.
            pfd = ParcelFileDescriptor.dup((FileDescriptor) MemoryFile.class.getDeclaredMethod("getFileDescriptor").invoke(memoryFile));

            // The size goes before the descriptor to match the order in which readData reads them.
            dest.writeInt(size);
            dest.writeFileDescriptor(pfd.getFileDescriptor());
        }catch (Exception e){
            //关闭文件，减少FD的数量
            release();

            EasyIpcLog.error("MemoryFileType write error", e);
        } finally {
            IoUtils.closeQuietly(TAG, pfd);
        }
    }

    @Override
    public void release() {
        if(memoryFile != null) {
            memoryFile.close();
            memoryFile = null;
        }
    }
}
