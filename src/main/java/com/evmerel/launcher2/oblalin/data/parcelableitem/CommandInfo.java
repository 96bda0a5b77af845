/*
 * Makes the SDK command entity Parcelable so it can be sent between processes. The Parcel
 * constructor reads uniqueId, userId, cardSize, cardType, title and param in the same order that
 * writeToParcel writes them, and CREATOR rebuilds instances through that constructor. toString
 * prints the same six fields that are parcelled.
 */
package com.evmerel.launcher2.oblalin.data.parcelableitem;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * @Description: 推荐卡片数据
 */

public class CommandInfo extends com.vivo.assistant.vcorewdsdk.entity.CommandInfo implements Parcelable {

    public CommandInfo() {
    }

    /**
     * Each read must keep the type and position of the matching write in writeToParcel; moving one
     * field on either side shifts every later value.
     */
    public CommandInfo(Parcel in) {
        setUniqueId(in.readString());
        setUserId(in.readInt());
        setCardSize(in.readInt());
        setCardType(in.readInt());
        setTitle(in.readString());
        setParam(in.readString());
    }

    public static final Creator<CommandInfo> CREATOR = new Creator<CommandInfo>() {
        @Override
        public CommandInfo createFromParcel(Parcel in) {
            return new CommandInfo(in);
        }

        @Override
        public CommandInfo[] newArray(int size) {
            return new CommandInfo[size];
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
        dest.writeInt(getCardSize());
        dest.writeInt(getCardType());
        dest.writeString(getTitle());
        dest.writeString(getParam());
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // Equality compares toString output, so two instances are equal exactly when all six
        // listed fields print the same; hashCode follows the same output.
        if (obj instanceof CommandInfo) {
            return this.toString().equals(obj.toString());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        // Editing this text also changes equals and hashCode, because both are computed from it.
        return "[uniqueId= " + getUniqueId() + "; userId= " + getUserId() + "; cardSize= " + getCardSize()
                + "; cardType= " + getCardType() + "; title= " + getTitle()
                + "; param= " + getParam() + " ]";
    }
}
