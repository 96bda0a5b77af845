package app.decode.option;

import android.content.Context;

import androidx.annotation.NonNull;

import resource.Resource;

/**
 * An interface for transforming resources.
 *
 * @param <T> The type of the resource that will be transformed.
 */
public interface Transformation<T> extends DragObject {
    /**
     * outWidth and outHeight give the target size for the returned resource.
     */
    @NonNull
    Resource<T> transform(@NonNull Context context, @NonNull Resource<T> resource, int outWidth, int outHeight);

}
