/*
 * Parcelable base with no state of its own: the Parcel constructor reads nothing and writeToParcel
 * writes nothing, so subclasses handle all their own fields and may pass null to the constructor.
 */
package com.vivo.assistant.baseapp.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseDTO implements Parcelable {
    public BaseDTO(Parcel in) {
    }

    public static final Creator<BaseDTO> CREATOR = new Creator<BaseDTO>() {
        @Override
        public BaseDTO createFromParcel(Parcel in) {
            return new BaseDTO(in);
        }

        @Override
        public BaseDTO[] newArray(int size) {
            return new BaseDTO[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
