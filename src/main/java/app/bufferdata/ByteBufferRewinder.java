package app.bufferdata;

import androidx.annotation.NonNull;

import d7.e_2;

import java.nio.ByteBuffer;

/**
 * Hands out the same buffer each time, reset to position 0 so each reader starts at the beginning.
 */
public class ByteBufferRewinder implements e_2<ByteBuffer> {

    private final ByteBuffer buffer;


    public ByteBufferRewinder(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    @NonNull
    @Override
    public ByteBuffer a() {
        // Only the position is reset; limit and mark are kept.
        buffer.position(0);
        return buffer;
    }


    /**
     * Nothing to release, since the buffer is owned by the caller.
     */
    @Override
    public void b() {

    }

    public static class Factory implements e_2.a_2<ByteBuffer> {
        @Override
        @NonNull
        public e_2<ByteBuffer> b(ByteBuffer data) {
            return new ByteBufferRewinder(data);
        }

        @Override
        @NonNull
        public Class<ByteBuffer> a() {
            return ByteBuffer.class;
        }
    }
}
