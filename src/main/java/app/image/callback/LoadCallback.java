/*
 * Declares a single hook, prepare, that receives the Context and a GlideBuilder; FullCallback
 * joins it with HandleCallback.
 */
package app.image.callback;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.GlideBuilder;

@Deprecated
public interface LoadCallback {

    /**
     * @param context context
     * @param option  option
     */
    void prepare(@NonNull Context context, @NonNull GlideBuilder option);
}
