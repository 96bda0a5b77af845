/*
 * Holds the badge state for one app entry (component, notification count, app type, switch flag
 * and user) and carries it between processes as an Android Parcel. The Parcel constructor reads
 * the fields in the same order that writeToParcel writes them, and CREATOR rebuilds items through
 * that constructor. isSameBadge identifies a badge by its app type, component and user only.
 */
package com.evmerel.launcher2.changed.notificationbadge;

import android.content.ComponentName;
import android.os.Parcel;
import android.os.Parcelable;

import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;

import app.util3.CommonUtils2;

public class NotificationBadgeItem implements Parcelable {
    public ComponentName componentName;
    /**
     * Stays -1 until setNotificationNum is called; the setter accepts any value, negative ones
     * included.
     */
    public int notificationNum = -1;
    public int appType = 1;

    public boolean switchOn = false;
    public UserHandleCompat user;

    @Override
    public int describeContents() {
        return 0;
    }

    public NotificationBadgeItem() {
    }

    /**
     * Reads the component, count, type, switch byte and user in the exact order writeToParcel
     * writes them; reordering either side breaks the round trip.
     */
    public NotificationBadgeItem(Parcel in) {
        componentName = in.readParcelable(ComponentName.class.getClassLoader());
        notificationNum = in.readInt();
        appType = in.readInt();
        // Any non-zero byte reads as true, which matches the 1/0 written by writeToParcel.
        switchOn = in.readByte() != 0;
        user = in.readParcelable(UserHandleCompat.class.getClassLoader());
    }

    public static final Parcelable.Creator<NotificationBadgeItem> CREATOR = new Parcelable.Creator<NotificationBadgeItem>() {
        @Override
        public NotificationBadgeItem createFromParcel(Parcel in) {
            return new NotificationBadgeItem(in);
        }

        @Override
        public NotificationBadgeItem[] newArray(int size) {
            return new NotificationBadgeItem[size];
        }
    };

    public ComponentName getComponentName() {
        return componentName;
    }

    public int getAppType() {
        return appType;
    }

    public int getNotificationNum() {
        return notificationNum;
    }

    public boolean isSwitchOn() {
        return switchOn;
    }

    public UserHandleCompat getUser() {
        return user;
    }

    /**
     * The count and switch state are ignored, so an item with count 3 and one with count 5 for the
     * same type, component and user still match. A null argument returns false, and null
     * components or users compare through equalsNullable.
     */
    public boolean isSameBadge(NotificationBadgeItem notificationBadgeItem) {
        if (notificationBadgeItem == null) {
            return false;
        }
        if (notificationBadgeItem.getAppType() != appType) {
            return false;
        }
        if (!CommonUtils2.equalsNullable(componentName, notificationBadgeItem.getComponentName())) {
            return false;
        }
        if (!CommonUtils2.equalsNullable(user, notificationBadgeItem.getUser())) {
            return false;
        }
        return true;
    }

    public void setComponentName(ComponentName componentName) {
        this.componentName = componentName;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public void setSwitchOn(boolean b) {
        switchOn = b;
    }

    public void setNotificationNum(int notificationNum) {
        this.notificationNum = notificationNum;
    }

    public void setUser(UserHandleCompat user) {
        this.user = user;
    }

    @Override
    public String toString() {
        return "component: " + componentName + ", " + "mNotificationNum: " + notificationNum + ", "
                + "appType: " + appType + ", " + "switch: " + switchOn + ", " + "user: " + user;
    }

    /**
     * The write order here must stay in step with the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(componentName, flags);
        dest.writeInt(notificationNum);
        dest.writeInt(appType);
        dest.writeByte((byte) (switchOn ? 1 : 0));
        dest.writeParcelable(user, flags);
    }
}
