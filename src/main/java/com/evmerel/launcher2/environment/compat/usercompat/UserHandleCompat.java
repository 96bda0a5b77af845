/*
 * Wraps an optional Android UserHandle so a user can be passed around and through a Parcel on any
 * API level. Below API 17 the wrapper holds no handle, and all wrappers act as one user. getMyUser
 * and myUserHandle build the current process's user, and the Parcelable members write and read the
 * single handle field.
 */
package com.evmerel.launcher2.environment.compat.usercompat;

import android.annotation.TargetApi;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.UserHandle;

import app.util3.LauncherUtilities.FeatureSupport;

public class UserHandleCompat implements Parcelable {
    /**
     * Rebuilds instances through the Parcel constructor, which reads back the single parcelable
     * that writeToParcel writes.
     */
    public static final Creator<UserHandleCompat> CREATOR = new Creator<UserHandleCompat>() {
        @Override
        public UserHandleCompat createFromParcel(Parcel parcel) {
            return new UserHandleCompat(parcel);
        }

        @Override
        public UserHandleCompat[] newArray(int size) {
            return new UserHandleCompat[size];
        }
    };
    public UserHandle userHandle;

    public UserHandleCompat() {
    }

    public static UserHandleCompat fromUserHandle(UserHandle userHandle) {
        // A null handle maps to a null wrapper, not to an empty one.
        return userHandle == null ? null : new UserHandleCompat(userHandle);
    }

    public UserHandleCompat(UserHandle userHandle) {
        this.userHandle = userHandle;
    }

    public UserHandleCompat(Parcel parcel) {
        this.userHandle = (UserHandle) parcel.readParcelable(UserHandle.class.getClassLoader());
    }

    @TargetApi(17)
    public static UserHandleCompat getMyUser() {
        // Process.myUserHandle exists only from API 17. Older devices get an empty wrapper, which
        // getIdentifier reports as user 0.
        if ((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)) {
            return new UserHandleCompat(android.os.Process.myUserHandle());
        }
        return new UserHandleCompat();
    }

    public UserHandle getUserHandle() {
        return this.userHandle;
    }

    public UserHandle getUser() {
        return getUserHandle();
    }

    /**
     * The user id of the handle; an instance without a handle (before API 17) is the owner, 0.
     */
    public int getIdentifier() {
        return this.userHandle == null ? 0 : this.userHandle.getIdentifier();
    }

    public static UserHandleCompat myUserHandle() {
        return getMyUser();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(this.userHandle, i);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof UserHandleCompat)) {
            return false;
        }
        // Below API 17 any two wrappers count as equal, which matches hashCode's constant 0 there,
        // so equal objects share a hash.
        if ((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)) {
            return this.userHandle.equals(((UserHandleCompat) obj).userHandle);
        }
        return true;
    }

    @Override
    public int hashCode() {
        return (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) ? this.userHandle.hashCode() : 0;
    }

    @Override
    public String toString() {
        return (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) ? this.userHandle.toString() : "";
    }
}
