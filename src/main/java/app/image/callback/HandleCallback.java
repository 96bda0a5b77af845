package app.image.callback;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.b_2;
import com.bumptech.glide.g_2;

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
    void handle(@NonNull Context context, @NonNull b_2 request, @NonNull g_2 option);
}
