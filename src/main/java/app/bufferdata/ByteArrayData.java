package app.bufferdata;

import androidx.annotation.NonNull;

import f7.v;

import z7.i_2;

/**
 * Holds a byte array; the reported size is its length.
 */
public class ByteArrayData implements v<byte[]> {
    private final byte[] data;

    public ByteArrayData(byte[] data) {
        // The array is passed through i_2.d before being stored.
        this.data = i_2.d(data);
    }

    @Override
    public int a() {
        return data.length;
    }

    @NonNull
    @Override
    public Class<byte[]> b() {
        return byte[].class;
    }

    @NonNull
    @Override
    public byte[] get() {
        return data;
    }

    /**
     * Nothing to free, since the array is left to garbage collection.
     */
    @Override
    public void recycle() {
        // Do nothing.
    }
}
