/*
 * Holds one launcher item's display attributes and fills them from a ContentValues row in
 * readFromValues. The public fields start with defaults and change only through that call; the
 * getters just return them. Integer columns go through readIntegerFromValues, which falls back to
 * a given default when a column is missing or unreadable.
 */
package app.launcher.debug;

import android.content.ComponentName;
import android.content.ContentValues;

import log2.Logger;

/**
 * Attributes of a launcher item, read from content values.
 */
public class CommonAttribute {

    /** item type */
    public int itemType = -1;
    /** the unread message num number of this item */
    public int notificationNum = 0;
    /** unclicked flag */
    public int unclickedFlag = 0;
    /** shortcut permission */
    public int shortcutPermission = 1;
    /** installed by which type of installer */
    public int installType = -1;
    /** app classification */
    public String appClassification = "EX";
    /** app indicate */
    public int appIndicate;
    /** component name, pkg/class */
    public ComponentName componentName = null;

    public CommonAttribute() {

    }

    public int getUnclickedFlag() {
        return unclickedFlag;
    }

    public String getAppClassification() {
        return appClassification;
    }

    public int getAppIndicate() {
        return appIndicate;
    }

    public ComponentName getComponentName() {
        return componentName;
    }

    public int getShortcutPermission() {
        return shortcutPermission;
    }

    public int getInstallType() {
        return installType;
    }

    public int getItemType() {
        return itemType;
    }

    public int getNotificationNum() {
        return notificationNum;
    }

    /**
     * A null row leaves every field unchanged. A missing intent keeps the previous componentName.
     * appClassification becomes null when its column is absent. A missing shortcutPermission
     * yields 0 here, not the field's initial 1.
     */
    public void readFromValues(ContentValues values) {
        if (null == values) {
            return;
        }
        itemType = values.getAsInteger("itemType");
        String intentDescription = values.getAsString("intent");
        if (intentDescription != null) {
            componentName = ComponentName.unflattenFromString(intentDescription);
        }
        notificationNum = readIntegerFromValues(values, "notificationNum", 0);
        shortcutPermission = readIntegerFromValues(values, "shortcutPermission", 0);
        unclickedFlag = readIntegerFromValues(values, "unclickedFlag", 0);
        installType = readIntegerFromValues(values, "installType", -1);
        appClassification = values.getAsString("appClassfication");
        appIndicate = readIntegerFromValues(values, "appIndicate", 0);
    }

    /**
     * ContentValues.getAsInteger returns null for an absent key or a string it cannot parse.
     * Unboxing that null throws, so the catch logs the key and the default survives. For example,
     * a value of "7" gives 7, while "x" gives defaultValue.
     */
    public int readIntegerFromValues(ContentValues values, String key, int defaultValue) {
        int result = defaultValue;
        try {
            result = values.getAsInteger(key);
        } catch (Exception e) {
            Logger.error("CommonAttribute", "readIntegerFromValues key:" + key);
        }
        return result;
    }
}
