/*
 * Wraps a WindowManager.LayoutParams so it can cross binder as a Parcelable. writeToParcel writes
 * the wrapped params as one parcelable, and the Parcel constructor reads it back with that class's
 * loader.
 */
package com.vivo.jovi.remoteservice.launcherclient;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.WindowManager;

public class WindowLayoutParams implements Parcelable {

    public WindowManager.LayoutParams params;

    public WindowLayoutParams(WindowManager.LayoutParams p) {
        params = p;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(params, flags);
    }

    public static final Creator<WindowLayoutParams> CREATOR = new Creator<WindowLayoutParams>() {
        @Override
        public WindowLayoutParams createFromParcel(Parcel source) {
            return new WindowLayoutParams(source);
        }

        @Override
        public WindowLayoutParams[] newArray(int size) {
            return new WindowLayoutParams[size];
        }
    };

    public WindowLayoutParams(Parcel source) {
        // Must read exactly what writeToParcel wrote; a null params written there comes back as
        // null.
        params = source.readParcelable(WindowManager.LayoutParams.class.getClassLoader());
    }
}
