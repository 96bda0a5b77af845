/*
 * Wraps a non-null byte array as a Glide resource whose size is the array length and whose class
 * is byte[]; recycling does nothing.
 */
package app.bufferdata;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.util.Preconditions;

public class ByteArrayData implements Resource<byte[]> {
    private final byte[] data;

    public ByteArrayData(byte[] data) {
        // The array is checked for null before being stored.
        this.data = Preconditions.checkNotNull(data);
    }

    @Override
    public int getSize() {
        return data.length;
    }

    @NonNull
    @Override
    public Class<byte[]> getResourceClass() {
        return byte[].class;
    }

    @NonNull
    @Override
    public byte[] get() {
        // Returns the stored array itself, not a copy, so changes made by a caller show up in this
        // resource.
        return data;
    }

    @Override
    public void recycle() {
        // Do nothing.
    }
}
