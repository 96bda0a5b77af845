/*
 * Encodes a decoded bitmap into a byte array, using the configured compression format and quality.
 * After encoding it releases the input bitmap resource and returns the bytes wrapped in a bytes
 * resource.
 */
package transcode;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.decode.option.Options;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.resource.bytes.BytesResource;

import java.io.ByteArrayOutputStream;

/**
 * An {@link ResourceTranscoder} that converts {@link android.graphics.Bitmap}s into byte arrays using
 * {@link android.graphics.Bitmap#compress(android.graphics.Bitmap.CompressFormat, int,
 * java.io.OutputStream)}.
 */
public class BitmapBytesTranscoder implements ResourceTranscoder<Bitmap, byte[]> {
    public final Bitmap.CompressFormat format;
    public final int quality;
    public BitmapBytesTranscoder() {
        // The default is JPEG at quality 100, the top of Bitmap.compress's 0 to 100 quality range.
        this(Bitmap.CompressFormat.JPEG, 100);
    }
    public BitmapBytesTranscoder(@NonNull Bitmap.CompressFormat format, int quality) {
        this.format = format;
        this.quality = quality;
    }
    @Override
    @Nullable
    public Resource<byte[]> transcode(@NonNull Resource<Bitmap> toTranscode, @NonNull Options options) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        Bitmap bitmap = toTranscode.get();
        bitmap.compress(format, quality, os);
        // Recycling comes after compress, because the bitmap must still be readable while it is
        // encoded.
        toTranscode.recycle();
        return new BytesResource(os.toByteArray());
    }
}
