/*
 * Wraps a decoded bitmap resource as a BitmapDrawable resource that is tied to the Resources given
 * at construction, leaving the pixels themselves unchanged.
 */
package transcode;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.decode.option.Options;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.resource.bitmap.LazyBitmapDrawableResource;

import com.bumptech.glide.util.Preconditions;

/**
 * An {@link ResourceTranscoder} that converts {@link android.graphics.Bitmap}s into
 * {@link android.graphics.drawable.BitmapDrawable}s.
 */

public class BitmapDrawableTranscoder implements ResourceTranscoder<Bitmap, BitmapDrawable> {
    public final Resources resources;
    public BitmapDrawableTranscoder(@NonNull Resources resources) {
        // A null Resources fails here at construction, not later when a drawable is made.
        this.resources = Preconditions.checkNotNull(resources);
    }
    @Nullable
    @Override
    public Resource<BitmapDrawable> transcode(@NonNull Resource<Bitmap> resource, @NonNull Options options) {
        // The bitmap resource is handed over whole, so its lifetime follows the returned drawable
        // resource.
        return LazyBitmapDrawableResource.obtain(resources, resource);
    }
}
