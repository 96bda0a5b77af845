/*
 * Carries one launcher item row (location, widget, folder, icon and badge data) as public fields
 * filled from a ContentValues by two readers. readLocationValues takes the position, identity,
 * widget and icon columns, and readAttributes takes the profile, badge, permission and installer
 * columns. Each reader logs and returns false when a column it parses without a default cannot be
 * read. Both read integers as strings through readIntegerFromValues, and both replace profileId
 * with a nonzero fixed profile id from UserUtils. The getters and the few setters only expose the
 * fields.
 */
package app.launcher.debug;

import android.content.ContentValues;

import compat.reflection.UserUtils;

import log2.Logger;

public class DataItem {

    public DataItem() {

    }

    public int notificationNum;
    public int unclickedFlag;

    public int profileId; // parsed from a string value
    public int options;

    public int hideNotification;
    public int shortcutPermission = 1;
    public String appClassification = "NONE";
    // installed by which type of installer
    public int installType = -1;
    public int spare = 0;
    public int appIndicate = 0;

    // for folder, color index
    public int folderColorIndex = 0;
    // widget related
    public int appVersion = 0;
    public int componentId = 0;
    public String appWidgetColor;
    public String appWidgetProvider;
    public int appWidgetId;

    // common
    public long id;
    public long container;
    public long modified; // modify time

    public String title;
    public String intent;//ComponentName as String
    // for location
    public int screen;
    public int itemType;
    public int cellX;
    public int cellY;
    public int spanX;
    public int spanY;
    public int rank;
    // icon related
    public byte[] icon;
    public String iconPackage;
    public String iconResource;
    public int restored;

    public String getAppClassification() {
        return appClassification;
    }

    public int getAppIndicate() {
        return appIndicate;
    }

    // for widget
    public int getAppVersion() {
        return appVersion;
    }

    public String getAppWidgetColor() {
        return appWidgetColor;
    }

    public int getAppWidgetId() {
        return appWidgetId;
    }

    public String getAppWidgetProvider() {
        return appWidgetProvider;
    }

    public int getCellX() {
        return cellX;
    }

    public int getCellY() {
        return cellY;
    }

    public int getUnclickedFlag() {
        return unclickedFlag;
    }

    public int getComponentId() {
        return componentId;
    }

    public long getContainer() {
        return container;
    }

    public int getFolderColorIndex() {
        return folderColorIndex;
    }

    public byte[] getIcon() {
        return icon;
    }

    public String getIconPackage() {
        return iconPackage;
    }

    public String getIconResource() {
        return iconResource;
    }

    public long getId() {
        return id;
    }

    public int getInstallType() {
        return installType;
    }

    public String getIntent() {
        return intent;
    }

    public int getItemType() {
        return itemType;
    }

    public long getModified() {
        return modified;
    }

    public int getNotificationNum() {
        return notificationNum;
    }

    public int getOptions() {
        return options;
    }

    public int getProfileId() {
        return profileId;
    }

    public int getShortcutPermission() {
        return shortcutPermission;
    }

    public int getRank() {
        return rank;
    }

    public int getRestored() {
        return restored;
    }

    public int getScreen() {
        return screen;
    }

    public int getSpanX() {
        return spanX;
    }

    public int getSpanY() {
        return spanY;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns false for a null row. Only profileId has no default: if its column is absent or not
     * a number, parseInt throws and the catch logs and returns false. restored, already set by
     * then, keeps its new value, while the later fields keep their old ones. The log uses title,
     * which is null unless readLocationValues ran first. The fixed profile override is reached
     * only after profileId parsed.
     */
    public boolean readAttributes(ContentValues values) {
        if (null == values) {
            return false;
        }
        try {
            restored = readIntegerFromValues(values, "restored", 0);
            profileId = Integer.parseInt(values.getAsString("profileId"));
            int fixProfileId = UserUtils.getFixedProfileId();
            if (fixProfileId != 0) {
                profileId = fixProfileId;
            }
            options = readIntegerFromValues(values, "options", 0);
            notificationNum = readIntegerFromValues(values, "notificationNum", 0);
            hideNotification = readIntegerFromValues(values, "hideNotification", 0);
            shortcutPermission = readIntegerFromValues(values, "shortcutPermission", 1);
            unclickedFlag = readIntegerFromValues(values, "unclickedFlag", 0);
            installType = readIntegerFromValues(values, "installType", -1);
            appClassification = values.getAsString("appClassfication");
            appIndicate = readIntegerFromValues(values, "appIndicate", 0);
            return true;
        } catch (Exception e1) {
            Logger.warn("DataItem", "read attribute item error, title:" + title + ", exception:" + e1);
            return false;
        }
    }

    /**
     * Reads through getAsString, so a stored Integer 3 or Long 3 both become "3" and parse to 3. A
     * missing column (a null string) or text like "2.5" makes parseInt throw, and the default is
     * kept with an error log for each miss.
     */
    public int readIntegerFromValues(ContentValues values, String key, int defaultValue) {
        int result = defaultValue;
        try {
            result = Integer.parseInt(values.getAsString(key));
        } catch (Exception e) {
            Logger.error("DataItem", "readIntegerFromValues key:" + key + ", exception:" + e);
        }
        return result;
    }

    /**
     * The columns read by a direct parse or unboxing must be present and numeric: modified, _id,
     * container, screen, cellX, cellY, spanX, spanY, itemType and rank. If any one fails, the
     * method logs and returns false, and fields assigned before the failure stay updated.
     * appWidgetId, folderColorIndex and componentId default to 0, and the string and icon columns
     * become null when absent.
     */
    public boolean readLocationValues(ContentValues values) {
        if (null == values) {
            return false;
        }
        try {
            // location
            modified = Long.parseLong(values.getAsString("modified"));
            id = Long.parseLong(values.getAsString("_id"));
            title = values.getAsString("title");
            intent = values.getAsString("intent");
            // getAsLong returns null for an absent column, and unboxing it into the long field
            // throws, which leads to the false branch.
            container = values.getAsLong("container");
            screen = Integer.parseInt(values.getAsString("screen"));
            cellX = Integer.parseInt(values.getAsString("cellX"));
            cellY = Integer.parseInt(values.getAsString("cellY"));
            spanX = Integer.parseInt(values.getAsString("spanX"));
            spanY = Integer.parseInt(values.getAsString("spanY"));
            itemType = Integer.parseInt(values.getAsString("itemType"));

            appWidgetId = readIntegerFromValues(values, "appWidgetId", 0);
            appWidgetColor = values.getAsString("appWidgetColor");
            folderColorIndex = readIntegerFromValues(values, "folderColorIndex", 0);
            appWidgetProvider = values.getAsString("appWidgetProvider");

            rank = Integer.parseInt(values.getAsString("rank"));
            componentId = readIntegerFromValues(values, "componentId", 0);

            iconPackage = values.getAsString("iconPackage");
            iconResource = values.getAsString("iconResource");
            icon = values.getAsByteArray("icon");
            // app_version is optional: getAsInteger gives null when it is absent or unparsable,
            // and that null maps to 0 instead of failing the whole read.
            Integer tempvalue = values.getAsInteger("app_version");
            appVersion = tempvalue != null ? tempvalue : 0;
            // A nonzero fixed profile overrides profileId; readAttributes applies it as well, so
            // either call order keeps it.
            int fixProfileId = UserUtils.getFixedProfileId();
            if (fixProfileId != 0) {
                profileId = fixProfileId;
            }
            return true;
        } catch (Exception e) {
            Logger.warn("DataItem", "read location item error, title:" + title + ", exception:" + e);
            return false;
        }
    }

    public void setAppWidgetId(int appWidgetId) {
        this.appWidgetId = appWidgetId;
    }

    public void setCellX(int cellX) {
        this.cellX = cellX;
    }

    public void setCellY(int cellY) {
        this.cellY = cellY;
    }

    public void setScreen(int screen) {
        this.screen = screen;
    }
}
