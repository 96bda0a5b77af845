/*
 * Wraps an Android UserHandle so callers can pass, parcel, compare and hash a user identity
 * whether or not DeviceUtils.IS_USER_HANDLE_SUPPORTED is set. When support is off, createCurrent
 * builds an instance with a null handle. In that mode equals, hashCode and toString treat every
 * instance as the same user: all are equal, hash to 0 and print as an empty string. Parceling
 * writes only the wrapped handle.
 */
package com.evmerel.fenvatec.environment.compat.usercompat;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.Process;
import android.os.UserHandle;

import com.evmerel.fenvatec.util.DeviceUtils;

public class VSUserHandleCompat implements Parcelable {

    public static final Creator<VSUserHandleCompat> CREATOR = new Creator<VSUserHandleCompat>() {
        @Override
        public VSUserHandleCompat createFromParcel(Parcel source) {
            return new VSUserHandleCompat(source);
        }

        @Override
        public VSUserHandleCompat[] newArray(int size) {
            return new VSUserHandleCompat[size];
        }
    };

    private UserHandle userHandle;

    private VSUserHandleCompat() {

    }

    private VSUserHandleCompat(UserHandle handle) {
        userHandle = handle;
    }

    /**
     * Reads back the single parcelable written by writeToParcel, using UserHandle's class loader.
     */
    protected VSUserHandleCompat(Parcel in) {
        userHandle = in.readParcelable(UserHandle.class.getClassLoader());
    }

    public static VSUserHandleCompat createCurrent() {
        if (DeviceUtils.IS_USER_HANDLE_SUPPORTED) {
            return new VSUserHandleCompat(Process.myUserHandle());
        } else {
            return new VSUserHandleCompat();
        }
    }

    /**
     * Returns null rather than an empty wrapper for a null handle, so a non-null result from here
     * always holds a handle.
     */
    public static VSUserHandleCompat fromUserHandle(UserHandle handle) {
        if (handle == null) {
            return null;
        }
        return new VSUserHandleCompat(handle);
    }

    public UserHandle getUserHandle() {
        return userHandle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(userHandle, flags);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof VSUserHandleCompat)) {
            return false;
        }
        if (DeviceUtils.IS_USER_HANDLE_SUPPORTED) {
            return this.userHandle.equals(((VSUserHandleCompat) obj).userHandle);
        }
        // Without handle support every wrapper compares equal, which matches the constant hash
        // code of 0 below.
        return true;
    }

    @Override
    public int hashCode() {
        if (DeviceUtils.IS_USER_HANDLE_SUPPORTED) {
            return userHandle.hashCode();
        }
        return 0;
    }

    @Override
    public String toString() {
        if (DeviceUtils.IS_USER_HANDLE_SUPPORTED) {
            return userHandle.toString();
        }
        return "";
    }
}
