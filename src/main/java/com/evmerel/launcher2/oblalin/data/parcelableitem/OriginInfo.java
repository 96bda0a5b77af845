/*
 * Parcelable form of the SDK origin entity. writeToParcel and the Parcel constructor move seven
 * fields in one fixed sequence, with expirationTime as the only long, and CREATOR rebuilds
 * instances through that constructor on the receiving side.
 */
package com.evmerel.launcher2.oblalin.data.parcelableitem;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * @Description: 可跨进程传递的OriginInfo
 */

public class OriginInfo extends com.vivo.assistant.vcorewdsdk.entity.OriginInfo implements Parcelable {

    public OriginInfo() {
    }

    /**
     * The reads mirror writeToParcel exactly. expirationTime must be read with readLong because it
     * is written as a long; any other read would misalign every field that follows.
     */
    public OriginInfo(Parcel in) {
        setUniqueId(in.readString());
        setUserId(in.readInt());
        setExpirationTime(in.readLong());
        setCardSize(in.readInt());
        setCardType(in.readInt());
        setParam(in.readString());
        setDigest(in.readString());
    }

    public static final Creator<OriginInfo> CREATOR = new Creator<OriginInfo>() {
        @Override
        public OriginInfo createFromParcel(Parcel in) {
            return new OriginInfo(in);
        }

        @Override
        public OriginInfo[] newArray(int size) {
            return new OriginInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(getUniqueId());
        dest.writeInt(getUserId());
        dest.writeLong(getExpirationTime());
        dest.writeInt(getCardSize());
        dest.writeInt(getCardType());
        dest.writeString(getParam());
        dest.writeString(getDigest());
    }
}
