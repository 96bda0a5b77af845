package app.image.callback;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.c_2;

/**
 * Hook called with an option object before a load starts.
 */
@Deprecated
public interface LoadCallback {

    /**
     * @param context context
     * @param option  option
     */
    void prepare(@NonNull Context context, @NonNull c_2 option);
}
