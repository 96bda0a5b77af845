/*
 * Describes one item of the long-press popup menu. There are two kinds of item. Built-in menu
 * items get a title string and icon resource from their type in the constructor. Widget shortcuts
 * (LOCAL_TYPE_BBK_WIDGET) carry their own intent, title, icon and id instead. Shortcuts are built
 * either from JSON, going from parseWidgetShortcut through parseWidgetShortcutJSON to the intent
 * helper, or from string parts, where the intent helper runs and then the activity's label and
 * icon are loaded through the PackageManager. The only intents ever built target an activity
 * component or a uri, so every shortcut returned has TYPE_ACTIVITY_COMPONENT.
 */
package com.evmerel.launcher2.data.info;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.theme.SvgColorSwitch;
import com.evmerel.launcher2.util.DataSizeUtil;
import log2.Logger;
import sysutil.SystemServices;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 长按快捷菜单项目信息类
 */
public class LocalShortcutInfo {
    /**
     * 定义常用的菜单类型
     */
    public static final int LOCAL_TYPE_CLONE = 1;
    /**
     * The menu-type values run from 1 to 19 with 9 unused. In the constructor, 7 and 8 share the
     * separate title and icon, and 10 and 11 share the merge ones.
     */
    public static final int LOCAL_TYPE_DELETE = 2;
    public static final int LOCAL_TYPE_UNINSTALL = 3;
    public static final int LOCAL_TYPE_ENTER_MENU = 4;
    public static final int LOCAL_TYPE_RENAME_FOLDER = 5;
    public static final int LOCAL_TYPE_CLEAR_NOTIFICATION_NUM = 6;
    public static final int LOCAL_TYPE_SEPARATE_COMPONENT_HORIZONTAL = 7;
    public static final int LOCAL_TYPE_SEPARATE_COMPONENT_VERTICAL = 8;
    public static final int LOCAL_TYPE_MERGE_COMPONENT_HORIZONTAL = 10;
    public static final int LOCAL_TYPE_MERGE_COMPONENT_VERTICAL = 11;
    /**
     * LOCAL_TYPE_BBK_WIDGET has no branch in the constructor, so its titleId and drawableId stay
     * 0. The widget-shortcut factories give it mTitle, mDrawable and mIntent instead.
     */
    public static final int LOCAL_TYPE_BBK_WIDGET = 12;
    public static final int LOCAL_FOLDER_COLOR = 13;
    public static final int LOCAL_ATOMIC_COMPONENTS = 14;
    public static final int LOCAL_HIDE_NOTIFICATION = 15;
    public static final int LOCAL_SHOW_NOTIFICATION = 16;
    public static final int LOCAL_TYPE_FOLDER_SETTING = 17;
    public static final int LOCAL_TYPE_OPEN_FOLDER = 18;
    public static final int LOCAL_TYPE_SHARE_APPLICATION = 19;

    // 应用信息类型的菜单项
    public static final int LOCAL_TYPE_INFO = 0;
    // 默认菜单类型
    public static final int LOCAL_TYPE_DEFAULT = -1;

    /**
     * These are the JSON keys read by parseWidgetShortcutJSON. KEY_SHORTCUT names the top-level
     * array, and KEY_VALUES also names the string extra put on every shortcut intent.
     */
    public static final String KEY_ID = "id";
    public static final String KEY_TITLE = "title";
    public static final String KEY_TYPE = "type";
    public static final String KEY_ACTION = "action";
    public static final String KEY_COMPONENT = "component";
    public static final String KYE_URI = "uri";
    public static final String KEY_VALUES = "value";
    public static final String KEY_SHORTCUT = "shortcut";

    // 未知Component
    public static final int TYPE_UNKNOWN_COMPONENT = 0;
    // Activity类型Component
    public static final int TYPE_ACTIVITY_COMPONENT = 1;
    
    private static final String TAG = "BBKWidgetShortcutInfo";

    private int localType = LOCAL_TYPE_DEFAULT; // 菜单类型
    /**
     * Stays 0 when the constructor has no branch for the type, such as LOCAL_TYPE_BBK_WIDGET or an
     * unlisted value like 9. LOCAL_FOLDER_COLOR sets a title but leaves drawableId at 0.
     */
    private int titleId; // 菜单名称的资源ID
    private int drawableId; // 菜单项图标的ID

    /**
     * The fields from here on are written directly by the static widget-shortcut factories; the id
     * can also be changed later through setWidgetShortcutId. Items made with the public
     * constructor leave these fields null, with the shortcut type at TYPE_UNKNOWN_COMPONENT.
     */
    private String mWidgetShortcutId;
    private String mTitle;
    private int mWidgetShortcutType = TYPE_UNKNOWN_COMPONENT;
    private Intent mIntent;
    private Drawable mDrawable;


    /**
     * Maps a menu type to its title string and icon through an if-else chain; a type with no
     * branch keeps both ids at 0. The horizontal and vertical variants of separate and of merge
     * get identical resources, so only localType keeps the direction.
     */
    public LocalShortcutInfo(int menuType) {
        localType = menuType;
        if (menuType == LOCAL_TYPE_CLONE) {
            titleId = R.string.clone_app;
            drawableId = R.drawable.ic_icon_desk_popup_cloned;
        } else if (menuType == LOCAL_TYPE_DELETE) {
            titleId = R.string.popup_item_delete_from_desktop;
            drawableId = R.drawable.ic_icon_desk_popup_remove;
        } else if (menuType == LOCAL_TYPE_UNINSTALL) {
            titleId = R.string.uninstall_app;
            drawableId = R.drawable.ic_icon_desk_popup_delete;
        } else if (menuType == LOCAL_TYPE_ENTER_MENU) {
            titleId = R.string.menu_mode;
            drawableId = R.drawable.ic_icon_desk_popup_edit;
        } else if (menuType == LOCAL_TYPE_CLEAR_NOTIFICATION_NUM) {
            titleId = R.string.clear_notification_num;
            drawableId = R.drawable.ic_clear_notification_num;
        } else if (menuType == LOCAL_TYPE_RENAME_FOLDER) {
            titleId = R.string.folder_rename;
            drawableId = R.drawable.ic_icon_desk_popup_rename;
        } else if (menuType == LOCAL_TYPE_SEPARATE_COMPONENT_HORIZONTAL
                || menuType == LOCAL_TYPE_SEPARATE_COMPONENT_VERTICAL) {
            titleId = R.string.seperate_component;
            drawableId = R.drawable.popup_separate_horizontal;
        } else if (menuType == LOCAL_TYPE_MERGE_COMPONENT_HORIZONTAL
                || menuType == LOCAL_TYPE_MERGE_COMPONENT_VERTICAL) {
            titleId = R.string.merge_component;
            drawableId = R.drawable.popup_merge_horizontal;
        } else if (menuType == LOCAL_FOLDER_COLOR) {
            titleId = R.string.folder_color;
        } else if (menuType == LOCAL_TYPE_INFO) {
            titleId = R.string.app_info;
            drawableId = R.drawable.ic_icon_desk_popup_information;
        } else if (menuType == LOCAL_ATOMIC_COMPONENTS) {
            titleId = R.string.drawer_tab_title_widget;
            drawableId = R.drawable.ic_icon_atomic_component;
        } else if (menuType == LOCAL_HIDE_NOTIFICATION) {
            titleId = R.string.hide_notification_num;
            drawableId = R.drawable.ic_hide_notification_num;
        } else if (menuType == LOCAL_SHOW_NOTIFICATION) {
            titleId = R.string.show_notification_num;
            drawableId = R.drawable.ic_show_notification_num;
        } else if (menuType == LOCAL_TYPE_FOLDER_SETTING) {
            titleId = R.string.folder_setting;
            drawableId = R.drawable.ic_folder_setting;
        }else if(menuType == LOCAL_TYPE_OPEN_FOLDER){
            titleId = R.string.open_folder;
            drawableId = R.drawable.ic_open_folder;
        }else if(menuType == LOCAL_TYPE_SHARE_APPLICATION){
            titleId = R.string.share_application;
            drawableId = R.drawable.ic_share_application;
        }

    }

    /**
     * Recolours the icon only when DataSizeUtil.isSupported() and SvgColorSwitch.isEnabled() both
     * return true and the icon is not the uninstall icon, ic_icon_desk_popup_delete. In that case
     * the popup text colour is passed as both colour arguments to ChangeSVGColor.fillSVGColor.
     * Otherwise the plain resource drawable is returned. Widget shortcuts keep their icon in
     * mDrawable instead, because their drawableId is 0.
     */
    public Drawable getDrawable() {
        if (DataSizeUtil.isSupported() && SvgColorSwitch.isEnabled() && drawableId != R.drawable.ic_icon_desk_popup_delete) {
            int color = ContextCompat.getColor(LauncherApplication.getAppContext(), R.color.popup_window_textColor);
            return ChangeSVGColor.fillSVGColor(LauncherApplication.getAppContext(), drawableId, color, color);
        }
        return ContextCompat.getDrawable(LauncherApplication.getAppContext(), drawableId);
    }

    public int getLocalType() {
        return localType;
    }

    public int getTitleId() {
        return titleId;
    }

    /**
     * Builds a launch intent only for TYPE_ACTIVITY_COMPONENT, and only when a component or a uri
     * is given. Every other case returns null, which makes parseWidgetShortcutJSON drop the entry.
     */
    private static Intent getWidgetShortcutIntent(int mShortcutType, ComponentName targetComponentName, Uri uri, String action, String extra) {
        Intent mIntent = null;
        if (mShortcutType == TYPE_ACTIVITY_COMPONENT) {
            if(targetComponentName != null || uri != null) {
                mIntent = new Intent();
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // A uri wins over the component: when both are present, only the data is set and
                // the component is never put on the intent.
                if (uri != null) {
                    mIntent.setData(uri);
                } else {
                    mIntent.setComponent(targetComponentName);
                }

                if (!TextUtils.isEmpty(action)) {
                    mIntent.setAction(action);
                }
                
                // The value extra is added even when extra is null, and the "from" extra is always
                // "launcher".
                mIntent.putExtra(KEY_VALUES, extra);
                mIntent.putExtra("from", "launcher");
            }else{
                Logger.debug(TAG, "getWidgetShortcutIntent error, activity targetComponentName = null and uri = null");
            }
        }
        return mIntent;
    }

    /**
     * Expects an object like {"shortcut":[{...},{...}]}. The array is fetched with getString and
     * parsed again, so a string holding the array text works as well as a nested array. This
     * method never returns null: empty input, a missing key or an empty array all give an empty
     * list.
     */
    public static List<LocalShortcutInfo> parseWidgetShortcut(String widgetShortcutsData) {
        Logger.debug(TAG, "parseWidgetShortcut " + widgetShortcutsData);
        List<LocalShortcutInfo> widgetShortcutsList = new ArrayList<>();
        try {
            if (!TextUtils.isEmpty(widgetShortcutsData)) {
                JSONObject mWidgetShortcutsJson = new JSONObject(widgetShortcutsData);
                if (mWidgetShortcutsJson.has(KEY_SHORTCUT)) {
                    JSONArray widgetShortcutsJson = new JSONArray(mWidgetShortcutsJson.getString(KEY_SHORTCUT));
                    if (widgetShortcutsJson.length() > 0) {
                        // Elements for which parseWidgetShortcutJSON returns null are skipped. A
                        // non-object element throws, which ends the loop in the catch below, so
                        // only the entries parsed before it are returned.
                        for (int i = 0, N = widgetShortcutsJson.length(); i < N; i++) {
                            LocalShortcutInfo mBBKWidgetShortcutInfo = parseWidgetShortcutJSON(widgetShortcutsJson.getJSONObject(i));
                            if (mBBKWidgetShortcutInfo != null) {
                                widgetShortcutsList.add(mBBKWidgetShortcutInfo);
                            }
                        }
                    } else {
                        Logger.debug(TAG,"parseWidgetShortcut widgetShortcutsData error , shortcut is empty");
                    }
                } else {
                    Logger.debug(TAG,"parseWidgetShortcut widgetShortcutsData error , not container shortcut");
                }
            } else {
                Logger.debug(TAG, "parseWidgetShortcut widgetShortcutsData is empty");
            }
        } catch (Exception e) {
            Logger.debugWithThrowable(TAG, "parseWidgetShortcut error, ", e);
        }
        return widgetShortcutsList;
    }

    /**
     * Returns null unless the object has an id and yields an intent. type defaults to 0
     * (TYPE_UNKNOWN_COMPONENT), so an entry without "type":1 is always dropped. For example,
     * {"id":"a","type":1,"component":"pkg/pkg.Act"} unflattens to package "pkg" and class
     * "pkg.Act", gets an intent aimed at that activity and then tries to load the activity's icon.
     */
    public static LocalShortcutInfo parseWidgetShortcutJSON(JSONObject widgetDeepShortcutsData) {
        Logger.debug(TAG, "parseWidgetShortcut " + widgetDeepShortcutsData);
        LocalShortcutInfo mWidgetShortcutInfo = null;
        try {
            if (widgetDeepShortcutsData != null) {
                if (widgetDeepShortcutsData.has(KEY_ID)) {
                    String id = widgetDeepShortcutsData.getString(KEY_ID);
                    String title = null;
                    if (widgetDeepShortcutsData.has(KEY_TITLE)) {
                        title = widgetDeepShortcutsData.getString(KEY_TITLE);
                    }
                    int type = 0;
                    if (widgetDeepShortcutsData.has(KEY_TYPE)) {
                        type = widgetDeepShortcutsData.getInt(KEY_TYPE);
                    }
                    String action = null;
                    if (widgetDeepShortcutsData.has(KEY_ACTION)) {
                        action = widgetDeepShortcutsData.getString(KEY_ACTION);
                    }
                    ComponentName componentName = null;
                    if (widgetDeepShortcutsData.has(KEY_COMPONENT)) {
                        // unflattenFromString returns null for text without a '/', so such an
                        // entry gets an intent only if it also carries a uri.
                        componentName = ComponentName.unflattenFromString(widgetDeepShortcutsData.getString(KEY_COMPONENT));
                    }
                    Uri uri = null;
                    if (widgetDeepShortcutsData.has(KYE_URI)) {
                        uri = Uri.parse(widgetDeepShortcutsData.getString(KYE_URI));
                    }
                    String values = null;
                    if (widgetDeepShortcutsData.has(KEY_VALUES)) {
                        values = widgetDeepShortcutsData.getString(KEY_VALUES);
                    }
                    Logger.debug(TAG, "id " + id + ";title " + title + ";type " + type + ";action " + action + ";componentName " + componentName + ";uri " +
                            uri + ";external values " + values);
                    Intent mIntent = getWidgetShortcutIntent(type, componentName, uri, action, values);
                    if (mIntent != null) {
                        mWidgetShortcutInfo = new LocalShortcutInfo(LocalShortcutInfo.LOCAL_TYPE_BBK_WIDGET);
                        mWidgetShortcutInfo.mWidgetShortcutId = id;
                        mWidgetShortcutInfo.mTitle = title;
                        mWidgetShortcutInfo.mIntent = mIntent;
                        mWidgetShortcutInfo.mWidgetShortcutType = type;
                        // The icon comes from the component even when the intent was built from
                        // the uri. A missing activity leaves mDrawable null, but the entry is
                        // still kept.
                        if(componentName != null) {
                            try {
                                mWidgetShortcutInfo.mDrawable = SystemServices.getPackageManager().getActivityIcon(componentName);
                            } catch (PackageManager.NameNotFoundException e) {
                                Logger.debug(TAG, "create BBKWidgetShortcutInfo, mDrawable is null");
                            }
                        }
                        Logger.debug(TAG, "create BBKWidgetShortcutInfo success");
                    } else {
                        Logger.debug(TAG, "create BBKWidgetShortcutInfo error, intent is null");
                    }
                } else {
                    Logger.debug(TAG, "create BBKWidgetShortcutInfo error, not container id ");
                }
            } else {
                Logger.debug(TAG, "create BBKWidgetShortcutInfo error, widgetDeepShortcutsData is empty");
            }
        } catch (JSONException e) {
            Logger.debugWithThrowable(TAG, "create BBKWidgetShortcutInfo error, ", e);
        }
        return mWidgetShortcutInfo;
    }
    
    
    /**
     * infos must hold at least four entries in the order action, package, class, value; fewer
     * throws ArrayIndexOutOfBoundsException. Unlike fromShortcutInfo, a failed label or icon
     * lookup is only logged, and the entry is returned with a null title and drawable. The id is
     * fixed at "-1".
     */
    public static LocalShortcutInfo parseWidgetShortcutMetaData(String[] infos, int appWidgetId){
       LocalShortcutInfo mWidgetMetaDataInfo = new LocalShortcutInfo(LocalShortcutInfo.LOCAL_TYPE_BBK_WIDGET);
       mWidgetMetaDataInfo.mWidgetShortcutId = "-1";
       mWidgetMetaDataInfo.mWidgetShortcutType = 1;
       ComponentName componentName = new ComponentName(infos[1], infos[2]);
       // Type 1 equals TYPE_ACTIVITY_COMPONENT and the component is non-null, so the helper always
       // returns an intent here and the putExtra below never receives null.
       Intent intent = getWidgetShortcutIntent(mWidgetMetaDataInfo.mWidgetShortcutType, componentName, null, infos[0], infos[3]);
       intent.putExtra("widget_id", appWidgetId);
       mWidgetMetaDataInfo.mIntent = intent;
       PackageManager pm = SystemServices.getPackageManager();
       try{
           ActivityInfo activityInfo = pm.getActivityInfo(componentName, PackageManager.GET_META_DATA);
           if(activityInfo != null){
               mWidgetMetaDataInfo.mTitle = activityInfo.loadLabel(pm).toString();
               mWidgetMetaDataInfo.mDrawable = activityInfo.loadIcon(pm);
           }else{
               Logger.warn(TAG,"activityInfo is null");
           }
       }catch(Exception e){
           Logger.error(TAG,"get Widget shortcut/drawable title error "+e.getMessage());
       }
      return mWidgetMetaDataInfo;
    }

    /**
     * Builds a widget shortcut from "action/package/class/value" parts. The entry is dropped
     * (null) when the target activity cannot give its title and icon.
     * @param pendingId id, assigned by the caller
     */
    public static LocalShortcutInfo fromShortcutInfo(int pendingId, String[] values, int widgetItemId) {
        LocalShortcutInfo shortcutInfo = new LocalShortcutInfo(LocalShortcutInfo.LOCAL_TYPE_BBK_WIDGET);
        shortcutInfo.mWidgetShortcutId = String.valueOf(pendingId);
        shortcutInfo.mWidgetShortcutType = TYPE_ACTIVITY_COMPONENT;
        // values needs at least four elements: index 0 is the action, 1 the package, 2 the class
        // and 3 the value. With a non-null component the helper always returns an intent, so the
        // putExtra below never hits null.
        ComponentName cn = new ComponentName(values[1], values[2]);
        Intent intent = getWidgetShortcutIntent(shortcutInfo.mWidgetShortcutType, cn, null, values[0], values[3]);
        intent.putExtra("widget_id", widgetItemId);
        shortcutInfo.mIntent = intent;
        if (!loadActivityTitleAndIcon(shortcutInfo, cn)) {
            return null;
        }
        return shortcutInfo;
    }

    /**
     * Builds a widget shortcut from a component and a uri. The intent carries the uri as its
     * data; the component is still used for the title and icon, and the entry is dropped (null)
     * when they cannot be loaded.
     * @param pendingId id, assigned by the caller
     */
    public static LocalShortcutInfo fromComponentInfo(int pendingId, String componentName, String packageName, String action, String value, int widgetItemId) {
        LocalShortcutInfo shortcutInfo = new LocalShortcutInfo(LocalShortcutInfo.LOCAL_TYPE_BBK_WIDGET);
        shortcutInfo.mWidgetShortcutId = String.valueOf(pendingId);
        shortcutInfo.mWidgetShortcutType = TYPE_ACTIVITY_COMPONENT;
        // ComponentName takes the package first and then the class, so the componentName argument
        // becomes the package and packageName becomes the class.
        ComponentName cn = new ComponentName(componentName, packageName);
        // The action argument is parsed as a Uri and passed as the uri; no intent action is set.
        Intent intent = getWidgetShortcutIntent(shortcutInfo.mWidgetShortcutType, cn, Uri.parse(action), null, value);
        intent.putExtra("widget_id", widgetItemId);
        shortcutInfo.mIntent = intent;
        if (!loadActivityTitleAndIcon(shortcutInfo, cn)) {
            return null;
        }
        return shortcutInfo;
    }

    /**
     * Fills mTitle and mDrawable from the activity's label and icon and returns true. It returns
     * false when the lookup gives null or throws, for example NameNotFoundException when the
     * activity is not installed; both factories then return null.
     */
    private static boolean loadActivityTitleAndIcon(LocalShortcutInfo shortcutInfo, ComponentName cn) {
        PackageManager pm = SystemServices.getPackageManager();
        try {
            ActivityInfo activityInfo = pm.getActivityInfo(cn, PackageManager.GET_META_DATA);
            if (activityInfo != null) {
                shortcutInfo.mTitle = activityInfo.loadLabel(pm).toString();
                shortcutInfo.mDrawable = activityInfo.loadIcon(pm);
            } else {
                Logger.error(TAG, "activityInfo is null");
                return false;
            }
        } catch (Exception e) {
            Logger.error(TAG, "get Widget shortcut/drawable title error " + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Null for built-in menu items, whose icons come from getDrawable, and for widget shortcuts
     * whose icon lookup failed.
     */
    public Drawable getWidgetShortcutDrawable() {
        return mDrawable;
    }
    
    public String getWidgetShortcutId() {
        return mWidgetShortcutId;
    }

    public void setWidgetShortcutId(String widgetShortcutId) {
        mWidgetShortcutId = widgetShortcutId;
    }

    /** The menu type; the suggest widget's bubble reporters read it as the blur type. */
    public int getType() {
        return localType;
    }

    /**
     * Returns the same value as getType; both read localType.
     */
    public int getBlurType() {
        return localType;
    }

    /**
     * The suggest widget's bubbles carry their kind ("superx", "double_order", "no_suggest_app",
     * "no_suggest_service") as the widget shortcut id.
     */
    public String getSuggestType() {
        return mWidgetShortcutId;
    }

    /**
     * Null for items made with the public constructor; only the static factories set it.
     */
    public Intent getWidgetShortcutIntent() {
        return mIntent;
    }

    public String getWidgetShortcutTitle() {
        return mTitle;
    }

    /**
     * TYPE_ACTIVITY_COMPONENT for every entry the factories return, since other types never get an
     * intent; TYPE_UNKNOWN_COMPONENT for constructor-made items.
     */
    public int getWidgetShortcutType() {
        return mWidgetShortcutType;
    }

}
