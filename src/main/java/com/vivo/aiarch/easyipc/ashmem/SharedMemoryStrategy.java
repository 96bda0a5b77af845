/*
 * Moves bytes through an android.os.SharedMemory region that is itself written into the parcel.
 * writeData creates a region of exactly the data length, fills it through a read-write mapping and
 * writes the size, then the region. readData reads them in the same order, maps the region
 * read-only, copies the bytes out, then unmaps and closes it. On the writing side the region and
 * its mapping stay in the fields until release().
 */
package com.vivo.aiarch.easyipc.ashmem;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.SharedMemory;

import androidx.annotation.NonNull;

import com.vivo.aiarch.easyipc.log.EasyIpcLog;

import java.nio.ByteBuffer;

/**
 * 使用{@link SharedMemory}存储的ASharedMemory的存储策略
 */
@SuppressLint("NewApi")
public class SharedMemoryStrategy implements MemoryStrategy {
    private static final String TAG = "c";
    private SharedMemory sharedMemory;
    private ByteBuffer buffer;

    @Override
    public byte[] readData(@NonNull Parcel in) {
        int size = in.readInt();
        if(size <= 0){
            EasyIpcLog.error("read size is 0");
            return null;
        }

        sharedMemory = in.readParcelable(SharedMemory.class.getClassLoader());
        if(sharedMemory == null){
            EasyIpcLog.error("read SharedMemory is null");
            return null;
        }

        try {
            buffer = sharedMemory.mapReadOnly();
            if(buffer == null){
                return null;
            }
            // The copy happens only when the region's own size equals the size written beside it;
            // on a mismatch the error is logged and null is returned.
            int _size = sharedMemory.getSize();
            if(_size == size){
                byte[] data = new byte[size];
                buffer.get(data);
                return data;
            }else{
                EasyIpcLog.error("read error read:" + _size + ", size:" + size);
            }

        }catch (Exception e){
            EasyIpcLog.error("read error", e);
        } finally {
            // Always unmaps and closes, so the returned array is a plain copy that outlives the
            // mapping.
            release();
        }

        return null;
    }

    @Override
    public void writeData(@NonNull byte[] data, @NonNull Parcel dest, int flags) {
        int size = data.length;
        if(size <= 0){
            throw new IllegalArgumentException("data size is 0");
        }
        // Failures after the size check are logged, not thrown, and release() frees whatever was
        // already created.
        try {
            sharedMemory = SharedMemory.create(TAG, size);
            buffer = sharedMemory.mapReadWrite();
            buffer.put(data);
            dest.writeInt(size);
            dest.writeParcelable(sharedMemory, flags);
        } catch (Exception e) {
            //关闭文件，减少FD的数量
            release();

            EasyIpcLog.error("ErrnoException " + e.getMessage());
        }
    }

    @Override
    public void release() {
        if(sharedMemory != null) {
            // The mapping is undone before the region is closed, and both fields are cleared, so a
            // second call does nothing.
            SharedMemory.unmap(buffer);
            sharedMemory.close();
            buffer = null;
            sharedMemory = null;
        }
    }
}
