/*
 * Column names for an app attribute table. They add rank, options, install, profile, notification,
 * classification and permission fields to the inherited title, intent and item-type keys.
 */
package com.evmerel.fenvatec.data.provider.interf;

public interface VSAttributeColumn extends VSFavoriteKeyTableColumn {
    String RANK = "rank";
    String OPTIONS = "options";
    String INSTALLTYPE = "installType";
    String PROFILE_ID = "profileId";
    String NOTIFICATION_NUM = "notificationNum";
    String RESTORED = "restored";
    String APP_CLASSFICATION = "appClassfication";
    String CLICKED_FLAG = "unclickedFlag";
    String SERVICE_ICON_TIME = "service_icon_time";

    String HIDE_NOTIFICATION = "hideNotification";
    String APP_INDICATE = "appIndicate";
    String SHORTCUT_PERMISSION = "shortcutPermission";
}
