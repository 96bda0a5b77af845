/*
 * Carries a byte array across a Parcel through anonymous shared memory instead of inline bytes.
 * The parcel holds an int type tag followed by whatever the chosen MemoryStrategy writes. The
 * reading constructor picks MemoryFileStrategy or SharedMemoryStrategy from that tag and copies
 * the bytes out, while writeToParcel always tags and writes with SharedMemoryStrategy. The
 * strategy kept in mAshMem owns the region, so release() or finalization frees it.
 */
package com.vivo.aiarch.easyipc.ashmem;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.vivo.aiarch.easyipc.log.EasyIpcLog;

/**
 * 封装的匿名共享内存
 */
@Keep
public class ASharedMemoryCompat implements Parcelable {

    public static final Creator<ASharedMemoryCompat> CREATOR = new Creator<ASharedMemoryCompat>() {

        @Override
        public ASharedMemoryCompat createFromParcel(Parcel in) {
            return new ASharedMemoryCompat(in);
        }

        @Override
        public ASharedMemoryCompat[] newArray(int size) {
            return new ASharedMemoryCompat[size];
        }
    };

    private static final int TYPE_FILE_DESCRIPTOR = 0;
    private static final int TYPE_SHARED_MEMORY = 1;

    private MemoryStrategy mAshMem;
    private byte[] mData;

    public ASharedMemoryCompat(){}

    private ASharedMemoryCompat(Parcel in){
        // The tag must be read first because it decides which strategy parses the rest; an unknown
        // tag leaves mAshMem and mData null.
        int type = in.readInt();
        EasyIpcLog.debug("create:" + in + "[type=" + type +"]");
        switch (type){
            case TYPE_FILE_DESCRIPTOR:
                mAshMem = new MemoryFileStrategy();
                break;

            case TYPE_SHARED_MEMORY:
                mAshMem = new SharedMemoryStrategy();
                break;

            default:
                EasyIpcLog.error("ASharedMemoryCompat invalid type");
                return;

        }
        mData = mAshMem.readData(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write creates a new SharedMemoryStrategy and keeps it in mAshMem, so a later
        // release() frees the region made by the most recent write.
        dest.writeInt(TYPE_SHARED_MEMORY);
        mAshMem = new SharedMemoryStrategy();
        mAshMem.writeData(mData, dest, flags);
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        release();
        EasyIpcLog.debug("ASharedMemoryCompat finalize");
    }

    public byte[] getData(){
        return mData == null ? null : mData.clone();
    }

    public void release(){
        if(mAshMem != null){
            mAshMem.release();
        }
        mData = null;
    }

    /**
     * A null argument is ignored and the previous data stays; otherwise a copy is stored, so later
     * changes to the caller's array do not reach the parcel.
     */
    public void setData(byte[] data) {
        if(data != null){
            mData = data.clone();
        }
    }
}
