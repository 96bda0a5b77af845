/*
 * Gives no-op defaults for both hooks, with handle inherited from HandleCallbackBase and prepare
 * here, plus isAvailable, which returns true unless a subclass overrides it.
 */
package app.image.callback;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.GlideBuilder;

public abstract class LoadCallbackBase extends HandleCallbackBase implements LoadCallback {

    public boolean isAvailable() {
        return true;
    }

    @Override
    public void prepare(@NonNull Context context, @NonNull GlideBuilder option) {
        //nothing
    }
}
