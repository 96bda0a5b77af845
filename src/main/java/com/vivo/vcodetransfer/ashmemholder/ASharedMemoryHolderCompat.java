package com.vivo.vcodetransfer.ashmemholder;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SharedMemory;

import androidx.annotation.Keep;

import com.vivo.vcodetransfer.utils.LogUtil;

import java.nio.ByteBuffer;

/**
 * A shared memory region that the vcode service keeps and writes its current status into; the
 * holder passes across binder once, and every getAshMemData reads the region's present content.
 */
@Keep
@SuppressLint("NewApi")
public class ASharedMemoryHolderCompat implements Parcelable {
    private static final String TAG = "ASharedMemoryHolderCompat";

    public static final Creator<ASharedMemoryHolderCompat> CREATOR =
            new Creator<ASharedMemoryHolderCompat>() {
                @Override
                public ASharedMemoryHolderCompat createFromParcel(Parcel in) {
                    return new ASharedMemoryHolderCompat(in);
                }

                @Override
                public ASharedMemoryHolderCompat[] newArray(int size) {
                    return new ASharedMemoryHolderCompat[size];
                }
            };

    private SharedMemory mSharedMemory;

    public ASharedMemoryHolderCompat(SharedMemory sharedMemory) {
        mSharedMemory = sharedMemory;
    }

    private ASharedMemoryHolderCompat(Parcel in) {
        // Reads back null when null was written, so mSharedMemory can be null after unparcelling.
        mSharedMemory = in.readParcelable(SharedMemory.class.getClassLoader());
    }

    /**
     * @return a copy of the region's content, or null when there is no region or it cannot be
     * mapped
     */
    public synchronized byte[] getAshMemData() {
        // synchronized together with release, so a read never maps a region while release is
        // closing it.
        if (mSharedMemory == null) {
            return null;
        }
        ByteBuffer buffer = null;
        try {
            buffer = mSharedMemory.mapReadOnly();
            int size = mSharedMemory.getSize();
            // A size of zero or less gives null, not an empty array.
            if (size <= 0) {
                return null;
            }
            byte[] data = new byte[size];
            // Copies the whole region from the start of the mapping, so the array is as long as
            // the region, not as long as what the service last wrote.
            buffer.get(data);
            return data;
        } catch (Exception e) {
            LogUtil.e(TAG, "read shared memory error " + e.getMessage());
            return null;
        } finally {
            if (buffer != null) {
                // Unmapped on every path, including after a copy error; only the copy outlives the
                // call.
                SharedMemory.unmap(buffer);
            }
        }
    }

    public synchronized void release() {
        if (mSharedMemory != null) {
            mSharedMemory.close();
            // Clearing the field makes later reads return null and a second release do nothing.
            mSharedMemory = null;
        }
    }

    @Override
    public int describeContents() {
        // Reports a file descriptor only when a region is held.
        return mSharedMemory == null ? 0 : CONTENTS_FILE_DESCRIPTOR;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // No region is written as null, and the Parcel constructor reads that back as null.
        dest.writeParcelable(mSharedMemory, flags);
    }
}
