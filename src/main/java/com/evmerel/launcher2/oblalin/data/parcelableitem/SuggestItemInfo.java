/*
 * Parcelable form of the SDK item entity used for suggestion items. The Parcel constructor and
 * writeToParcel transfer twelve fields in the same order, and CREATOR rebuilds instances through
 * the constructor. equals and hashCode are both computed from toString, which prints nine fields.
 * userId, priority and recId are left out of that text, so two items that differ only in those
 * fields compare equal and have the same hash.
 */
package com.evmerel.launcher2.oblalin.data.parcelableitem;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vivo.assistant.vcorewdsdk.entity.ItemInfo;

/**
 * 推荐项数据
 */

public class SuggestItemInfo extends ItemInfo implements Parcelable {

    /**
     * Each read must match the type and position of the corresponding write in writeToParcel,
     * because a Parcel carries no field names.
     */
    public SuggestItemInfo(Parcel in) {
        setPackageName(in.readString());
        setType(in.readInt());
        setUniqueId(in.readString());
        setUserId(in.readInt());
        setTitle(in.readString());
        setScreenId(in.readInt());
        setWidgetId(in.readInt());
        setSlotId(in.readInt());
        setWidgetType(in.readInt());
        setClickType(in.readInt());
        setPriority(in.readInt());
        setRecId(in.readString());
    }

    public static final Creator<SuggestItemInfo> CREATOR = new Creator<SuggestItemInfo>() {
        @Override
        public SuggestItemInfo createFromParcel(Parcel in) {
            return new SuggestItemInfo(in);
        }

        @Override
        public SuggestItemInfo[] newArray(int size) {
            return new SuggestItemInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(getPackageName());
        dest.writeInt(getType());
        dest.writeString(getUniqueId());
        dest.writeInt(getUserId());
        dest.writeString(getTitle());
        dest.writeInt(getScreenId());
        dest.writeInt(getWidgetId());
        dest.writeInt(getSlotId());
        dest.writeInt(getWidgetType());
        dest.writeInt(getClickType());
        dest.writeInt(getPriority());
        dest.writeString(getRecId());
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj instanceof SuggestItemInfo) {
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
        // A field added to or removed from this text also changes which items equals treats as the
        // same.
        return "[ packageName= " + getPackageName() + "; type= " + getType() + "; uniqueId= " + getUniqueId() +
                "; title= " + getTitle() + "; screenId= " + getScreenId() + "; widgetId= " + getWidgetId() +
                "; slotId= " + getSlotId() + "; widgetType= " + getWidgetType() + "; clickType= " + getClickType() +
                "; ]";
    }

}
