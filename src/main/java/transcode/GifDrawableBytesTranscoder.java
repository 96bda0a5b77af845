/*
 * Returns a GIF drawable's bytes by copying the contents of its data buffer into a byte array,
 * with no re-encoding of frames.
 */
package transcode;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.decode.option.Options;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.resource.bytes.BytesResource;

import com.bumptech.glide.util.ByteBufferUtil;

import java.nio.ByteBuffer;

/**
 * An {@link ResourceTranscoder} that returns the bytes of {@link
 * com.bumptech.glide.load.resource.gif.GifDrawable} as a byte array.
 */
public class GifDrawableBytesTranscoder implements ResourceTranscoder<GifDrawable, byte[]> {
    @Nullable
    @Override
    public Resource<byte[]> transcode(@NonNull Resource<GifDrawable> toTranscode, @NonNull Options options) {
        GifDrawable gifData = toTranscode.get();
        // Reads the data buffer held by the drawable; the frames are not encoded again.
        ByteBuffer byteBuffer = gifData.getBuffer();
        // ByteBufferUtil.toBytes copies the buffer's contents into the array that the bytes
        // resource holds.
        return new BytesResource(ByteBufferUtil.toBytes(byteBuffer));
    }
}
