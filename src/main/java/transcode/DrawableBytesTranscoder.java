/*
 * Encodes a drawable to bytes by dispatching on its runtime type. A BitmapDrawable's bitmap is
 * wrapped as a bitmap resource and passed to the bitmap transcoder, and a GifDrawable goes to the
 * GIF transcoder. Any other drawable yields null, which the transcoder contract reads as not
 * transcodable. The caller supplies the pool and both transcoders, so the actual byte encoding
 * depends on them.
 */
package transcode;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.decode.option.Options;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import com.bumptech.glide.load.resource.bitmap.BitmapResource;

/**
 * An {@link ResourceTranscoder} that converts {@link android.graphics.drawable.Drawable}s into byte arrays
 * using other provided transcoders.
 */

public final class DrawableBytesTranscoder implements ResourceTranscoder<Drawable, byte[]> {
    /**
     * Pool given to the bitmap resource created for BitmapDrawable input.
     */
    public final BitmapPool bitmapPool;
    public final ResourceTranscoder<Bitmap, byte[]> bitmapTranscoder;
    public final ResourceTranscoder<GifDrawable, byte[]> gifTranscoder;

    public DrawableBytesTranscoder(
            @NonNull
            BitmapPool bitmapPool,
            @NonNull
            ResourceTranscoder<Bitmap, byte[]> bitmapTranscoder,
            @NonNull
            ResourceTranscoder<GifDrawable, byte[]> gifTranscoder) {
        this.bitmapPool = bitmapPool;
        this.bitmapTranscoder = bitmapTranscoder;
        this.gifTranscoder = gifTranscoder;
    }

    @NonNull
    public static Resource<GifDrawable> toGifDrawable(@NonNull Resource<Drawable> toConvert) {
        // The double cast only changes the generic type; it is valid only because transcode checks
        // that the held drawable is a GifDrawable before calling this.
        return (Resource<GifDrawable>) (Resource<?>) toConvert;
    }

    @Nullable
    @Override
    public Resource<byte[]> transcode(@NonNull Resource<Drawable> toTranscode, @NonNull Options options) {
        Drawable drawable = toTranscode.get();
        if (drawable instanceof BitmapDrawable) {
            // The bitmap is taken from the drawable and rewrapped, so the bitmap transcoder gets a
            // Resource<Bitmap> instead of the drawable resource.
            Resource<Bitmap> bitmapResourceEquiv = BitmapResource.obtain(((BitmapDrawable) drawable).getBitmap(), bitmapPool);
            return bitmapTranscoder.transcode(bitmapResourceEquiv, options);
        } else if (drawable instanceof GifDrawable) {
            // The original resource is passed on, reinterpreted, rather than a new one being
            // created.
            return gifTranscoder.transcode(toGifDrawable(toTranscode), options);
        } else {
            return null;
        }
    }
}
