/*
 * Column names for per-item attribute rows, adding rank, classification, options, profile,
 * restore, install, indicator, permission and notification fields to the inherited keys.
 */
package com.evmerel.launcher2.data.provider.interf;

public interface AttributeColumn extends FavoriteKeyTableColumn {
     String RANK = "rank";

     String APP_CLASSFICATION = "appClassfication";

     /**
      * The constant name and the stored column name differ: this constant holds unclickedFlag.
      */
     String CLICKED_FLAG = "unclickedFlag";

     String OPTIONS = "options";

     String PROFILE_ID = "profileId";

     String RESTORED = "restored";

     String INSTALLTYPE = "installType";

     String APP_INDICATE = "appIndicate";

     String SHORTCUT_PERMISSION = "shortcutPermission";

     String HIDE_NOTIFICATION = "hideNotification";

     String NOTIFICATION_NUM = "notificationNum";

     String SERVICE_ICON_TIME = "service_icon_time";
}
