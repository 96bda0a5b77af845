package app.image.callback;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;

/**
 * Hook called with the request and option for each load.
 */
@Deprecated
public interface HandleCallback {

    /**
     * handle callback
     *
     * @param context context
     * @param request request
     * @param option  option
     */
    void handle(@NonNull Context context, @NonNull Glide request, @NonNull Registry option);
}
