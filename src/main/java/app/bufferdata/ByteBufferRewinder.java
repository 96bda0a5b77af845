/*
 * Lets Glide reread a ByteBuffer source: the factory wraps each buffer in a rewinder, and each
 * rewind moves that same buffer back to position zero before handing it out; cleanup releases
 * nothing.
 */
package app.bufferdata;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.data.DataRewinder;

import java.nio.ByteBuffer;

public class ByteBufferRewinder implements DataRewinder<ByteBuffer> {

    private final ByteBuffer buffer;


    public ByteBufferRewinder(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    @NonNull
    @Override
    public ByteBuffer rewindAndGet() {
        // Only the position is reset; the limit stays as it is, so the readable range is
        // unchanged.
        buffer.position(0);
        return buffer;
    }


    @Override
    public void cleanup() {

    }

    public static class Factory implements DataRewinder.Factory<ByteBuffer> {
        @Override
        @NonNull
        public DataRewinder<ByteBuffer> build(ByteBuffer data) {
            return new ByteBufferRewinder(data);
        }

        @Override
        @NonNull
        public Class<ByteBuffer> getDataClass() {
            return ByteBuffer.class;
        }
    }
}
