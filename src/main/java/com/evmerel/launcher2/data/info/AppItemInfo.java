package com.evmerel.launcher2.data.info;

import android.content.ComponentName;

/**
 * An app item on the desktop, in a folder or in the drawer (item type 30 for the main user, 31 for
 * a clone app), as the badge, folder and icon-check code sees it.
 */
public interface AppItemInfo {

    /** What launches the item. */
    interface LaunchInfo {
        ComponentName getComponentName();
    }

    String getPackageName();

    int getItemType();

    String getTitle();

    LaunchInfo getLaunchInfo();

    /** Whether the app shows a notification badge. */
    boolean isBadgeEnabled();

    /** The folder the item was taken out of, or null once it has settled. */
    void setSourceFolder(FolderInfo folder);
}
