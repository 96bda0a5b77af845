package app.image.callback;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.b_2;
import com.bumptech.glide.g_2;

/**
 * Base whose handle does nothing, so subclasses need not implement it.
 */
public abstract class HandleCallbackBase implements HandleCallback {

    @Override
    public void handle(@NonNull Context context, @NonNull b_2 request, @NonNull g_2 option) {
        //nothing to do
    }
}
