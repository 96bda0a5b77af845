package com.vivo.aiarch.easyipc.ashmem;

import android.os.Parcel;

import androidx.annotation.NonNull;

/**
 * 匿名共享内存的存储策略：写入时把数据放进共享内存并把句柄写进Parcel，读取时从Parcel取回数据
 */
public interface MemoryStrategy {

    /**
     * Returns the bytes whose handle writeData put into the parcel.
     */
    byte[] readData(@NonNull Parcel in);

    void writeData(@NonNull byte[] data, @NonNull Parcel dest, int flags);

    void release();
}
