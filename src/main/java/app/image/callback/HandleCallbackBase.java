/*
 * Supplies an empty handle implementation, so subclasses of the deprecated HandleCallback override
 * only what they need and the Glide and Registry arguments go untouched.
 */
package app.image.callback;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;

public abstract class HandleCallbackBase implements HandleCallback {

    @Override
    public void handle(@NonNull Context context, @NonNull Glide request, @NonNull Registry option) {
        //nothing to do
    }
}
