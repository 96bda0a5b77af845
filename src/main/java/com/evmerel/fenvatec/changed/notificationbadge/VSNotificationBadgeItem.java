package com.evmerel.fenvatec.changed.notificationbadge;

import android.content.ComponentName;
import android.os.Parcel;
import android.os.Parcelable;

import com.evmerel.fenvatec.environment.compat.usercompat.VSUserHandleCompat;
import com.evmerel.fenvatec.util.ItemComparator;

/**
 * <code>VSNotificationBadgeItem</code> record the notification badge information
 * of a component.
 */
public class VSNotificationBadgeItem implements Parcelable {

    /**
     * The component name, such as com.android.mms.MmsTabActivity.
     */
    private ComponentName component;

    /**
     * The number of item's notification.
     */
    private int notificationNum = -1;

    /**
     * The type of app, such as clone app.
     */
    private int appType = 1;

    /**
     * The item's switch state.
     */
    private boolean switchEnabled = false;

    /**
     * The user the app in .
     */
    private VSUserHandleCompat user;

    public ComponentName getComponent() {
        return component;
    }

    /**
     * Set the notification number.
     * @param num the number of notifications
     */
    public void setNotificationNum(int num) {
        notificationNum = num;
    }

    /**
     * Set the component name.
     * @param component the component name.
     */
    public void setComponent(ComponentName component) {
        this.component = component;
    }

    /**
     * Set the user the app in.
     * @param user the {@link VSUserHandleCompat}
     */
    public void setUser(VSUserHandleCompat user) {
        this.user = user;
    }

    /**
     * To compare two VSNotificationBadgeItem
     * @param another another VSNotificationBadgeItem to compare with
     * @return true if same, or false
     */
    public boolean isSameItem(VSNotificationBadgeItem another) {
        // A null argument never matches, so callers need no null check of their own.
        if (another == null) {
            return false;
        }

        // Identity is app type, component and user; notification count and switch state are
        // ignored, so an item with a new count still matches its older entry.
        if (another.getAppType() != appType) {
            return false;
        }

        if (!ItemComparator.isEqual(component, another.getComponent())) {
            return false;
        }

        if (!ItemComparator.isEqual(user, another.getUser())) {
            return false;
        }

        return true;
    }

    /**
     * Get the notification number.
     * @return the number of notifications
     */
    public int getNotificationNum() {
        return notificationNum;
    }

    /**
     * Set the app type.
     * @param type the app type.
     */
    public void setAppType(int type) {
        appType = type;
    }

    /**
     * Get the app type.
     * @return the type of the app
     */
    public int getAppType() {
        return appType;
    }

    /**
     * Get the switch state.
     * @return true, on; or false, closed.
     */
    public boolean isSwitchEnabled() {
        return switchEnabled;
    }

    public static final Creator<VSNotificationBadgeItem> CREATOR =
            new Creator<VSNotificationBadgeItem>() {
                public VSNotificationBadgeItem createFromParcel(Parcel source) {
                    return new VSNotificationBadgeItem(source);
                }

                public VSNotificationBadgeItem[] newArray(int size) {
                    return new VSNotificationBadgeItem[size];
                }
            };


    /**
     * Leaves count at -1, app type at 1 and switch off until the setters are called.
     */
    protected VSNotificationBadgeItem() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other corrupts every field after the change.
     */
    protected VSNotificationBadgeItem(Parcel source) {
        component = source.readParcelable(
                ComponentName.class.getClassLoader());
        notificationNum = source.readInt();
        appType = source.readInt();
        // The boolean travels as one byte, and any nonzero value reads back as true.
        switchEnabled = source.readByte() != 0;
        user = source.readParcelable(VSUserHandleCompat.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order here must match the Parcel constructor: component, count, app type, switch, user.
        dest.writeParcelable(component, flags);
        dest.writeInt(notificationNum);
        dest.writeInt(appType);
        dest.writeByte((byte) (switchEnabled ? 1 : 0));
        dest.writeParcelable(user, flags);
    }

    /**
     * @return Get the user.
     */
    public VSUserHandleCompat getUser() {
        return user;
    }

    public String toString() {
        return "component: " + component
                + ", mNotificationNum: " + notificationNum
                + ", appType: " + appType
                + ", switch: " + switchEnabled
                + ", user: " + user;
    }
}
