/*
 * Holds the display and storage attributes of one launcher item, such as an app icon, shortcut,
 * folder or widget. It loads them from a database row (readFromValues, readFromCommonAttribute) or
 * from package data (setTitleAndIcon), merges newer copies into itself (update, updateAllApp), and
 * writes them back as ContentValues (writeToValues). Nearly every setter is guarded by
 * mUpdateInfoHashCode: a write lands only when the caller's hash code equals it, and
 * addAttributeToInfo moves it from one value to the next. The one-argument setters pass 0, so they
 * work only while the token is still 0. Item types are plain int codes, and each read, write and
 * icon step branches on them.
 */
package com.evmerel.launcher2.data.info;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import app.launcher.compat.LauncherActivityWrapper;
import app.clone.CloneAppManager;
import intents.IntentUtils;
import calendar.icon.DynamicIconBase;
import app.util3.AppWidgetUtils;
import com.evmerel.launcher2.changed.notificationbadge.NotificationBadgeManager;
import app.shortcut.ShortcutChangedManager;
import app.launcher.debug.DataItem;
import app.launcher.debug.CommonAttribute;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;
import profile.UserProfileRepository;
import launcher.appflag.AppActivateFlagManager;
import app.badge.NotificationBadgeSwitchManager;
import app.shortcut.ShortcutLoader;
import app.util3.LauncherSpecialConstants;
import app.util3.AlphabetUtils;
import com.evmerel.launcher2.util.BitmapBytesUtils;
import com.evmerel.launcher2.util.DataSizeUtil;
import com.evmerel.launcher2.util.IconDrawable;
import com.evmerel.launcher2.util.ObjectUtils;
import log2.Logger;
import sysutil.SystemServices;
import app.theme.ThemeUtils;
import com.evmerel.launcher2.util.graphics.BitmapUtils;
import com.vivo.content.VivoTheme;

import java.io.File;
import java.net.URISyntaxException;

/**
 * Besides the token-gated setters, the few plain setters (setLabel, setAvailable, setProvider,
 * setComponentId, setDisabledFlag, the activity view setters) write at any time.
 */
public class ItemViewAttributeMessage {
    private static final String TAG = "Launcher.ItemViewAttributeMessage";
    /**
     * Section key that getIndexStr returns for labels whose alphabet key starts with a digit.
     */
    private static final String ALPHABET_INDEX_NUMBER = "#";
    /**
     * Section key for labels with an empty alphabet key or one that starts with neither a letter
     * nor a digit.
     */
    private static final String ALPHABET_INDEX_OTHER = "...";

    /**
     * Stays -1 until an id is given; the copy constructor also resets it to -1, so a clone never
     * carries the source's id.
     */
    private long mId = -1;
    /**
     * Int code that picks the branch in getComponentName, setIconBitmap, update, writeToValues and
     * readFromValues; -1 until set.
     */
    private int mItemType = -1;
    private int mRank = 0;
    private CharSequence mTitle;
    private int mIconColor;
    private Intent mIntent = null;
    /**
     * Copied by the copy constructor and token-gated, but not merged by update or stored by
     * writeToValues.
     */
    private int runtimeStatusFlags = 0;
    /**
     * Icon as a Drawable, kept apart from mIconBitmap; for some item types writeToValues
     * serializes it in preference to the bitmap.
     */
    private Drawable mOriginIconDrawable = null;
    private Bitmap mIconBitmap = null;
    /**
     * Set by setTitleAndIcon when it falls back to the default icon; this is a separate field from
     * mUsingFallbackIcon, which writeToValues checks.
     */
    protected boolean usingFallbackIcon;
    private boolean mUsingLowResIcon = false;
    private ComponentName mComponentName = null;
    private CharSequence mContentDescription;
    private UserHandleCompat mUser;
    private boolean mIsSystemApp = false;
    private int mOptions;
    private int mNotificationNum = 0;
    private boolean mHideNotification = false;
    /**
     * Defaults to 1; read from and written to the shortcutPermission column.
     */
    private int mInstallShortcutPermission = 1;        // 快捷方式管理权限
    /**
     * -1 means no widget id has been assigned.
     */
    private int mAppWidgetId = -1;
    private String mAppWidgetColor;
    /**
     * When true, writeToValues leaves the icon column out for the shortcut-style item types.
     */
    private boolean mUsingFallbackIcon = false;   // 图标是否加载失败，是否缺省图标
    private Intent.ShortcutIconResource mIconResource;
    private ComponentName mProvider = null;
    /**
     * Stored in the unclickedFlag column and passed with mInstallType and mItemType to
     * AppActivateFlagManager.shouldShowIcon.
     */
    private int mActivateFlag = 0; //角标激活标识
    protected int mInstallType = -1;//应用安装类型
    /**
     * Defaults to "EX"; update and updateAllApp only replace it with a non-null value.
     */
    protected String mAppClassfication = "EX";//应用角标分类名称
    private int mRestoreStatus;
    /**
     * Update token that gates every two-argument setter and update(); 0 unless set by the (id,
     * hashCode) constructor or addAttributeToInfo.
     */
    private long mUpdateInfoHashCode = 0;
    private int mFolderColorIndex = 0;
    /**
     * When set, getShortcutIntentInDatabase stores this instead of mIntent.
     */
    private Intent mPromisedIntent;
    private int mComponentId = 0;
    private int mStatus;
    private int mAppIndicate;
    private int mStyle;
    /**
     * Width and height stay -1 until setActivityViewWidth or setActivityViewHeight clamps and
     * stores a value.
     */
    private int mActivityViewWidth = -1;
    private int mActivityViewHeight = -1;
    private ComponentName mActivityViewComponent = null;
    private boolean mIsDisabled;
    private long mFirstInstallTime;

    /**
     * Label without the clone-title change that readFromValues can apply to mTitle; getIndexStr
     * sorts by this value.
     */
    private String mLabel;
    /**
     * Not token-gated; update copies it, but writeToValues does not store it.
     */
    private int mAvailable;

    /**
     * Only this constructor and the copy constructor fill mUser; the id constructors leave it null
     * until setUser or readFromValues runs.
     */
    public ItemViewAttributeMessage() {
        mUser = UserHandleCompat.myUserHandle();
    }

    public ItemViewAttributeMessage(long id) {
        mId = id;
    }

    /**
     * Starts the token at hashCode, so only setters given that same value (or addAttributeToInfo
     * with it as the old value) take effect.
     */
    public ItemViewAttributeMessage(long id, long hashCode) {
        mId = id;
        mUpdateInfoHashCode = hashCode;
    }

    /**
     * Copy constructor behind clone(): copies most attributes, rebuilding the intent, component
     * name, user handle and icon bitmap as new objects. The token is not copied and stays 0, so
     * the copy accepts one-argument setters. mOriginIconDrawable, mLabel, mAvailable, mProvider
     * and the activity view fields are also left at their defaults.
     */
    public ItemViewAttributeMessage(
                ItemViewAttributeMessage itemAttr) {
        // A null source gives an object with only the field defaults, including a null mUser.
        if (itemAttr != null) {
            // A copy is a new item and gets its own id later.
            mId = -1;
            mItemType = itemAttr.getItemType();
            mRank = itemAttr.getRank();
            mTitle = itemAttr.getTitle();
            mIntent = itemAttr.getIntent() != null ? new Intent(itemAttr.getIntent()) : null;
            mUsingLowResIcon = itemAttr.isUsingLowResIcon();
            final ComponentName oriName = itemAttr.getComponentName();
            if (oriName != null) {
                mComponentName = new ComponentName(oriName.getPackageName(), oriName.getClassName());
            }
            // A recycled bitmap cannot be copied, so in that case the copy has no icon bitmap.
            if (itemAttr.getIconBitmap() != null && !itemAttr.getIconBitmap().isRecycled()) {
                mIconBitmap = Bitmap.createBitmap(itemAttr.getIconBitmap());
            }
            mIconColor = itemAttr.getIconColor();
            runtimeStatusFlags = itemAttr.getRuntimeStatusFlags();
            mContentDescription = itemAttr.getContentDescription();
            final UserHandleCompat user = itemAttr.getUser();
            // Rebuilds the handle from the source's underlying user and falls back to the current
            // user when the source has none.
            mUser = user != null ? UserHandleCompat.fromUserHandle(user.getUser()) : UserHandleCompat.myUserHandle();
            mIsSystemApp = itemAttr.isSystemApp();
            mNotificationNum = itemAttr.getNotificationNum();
            mHideNotification = itemAttr.isHideNotification();
            mInstallShortcutPermission = itemAttr.getInstallShortcutPermission();
            mOptions = itemAttr.getOptions();
            mAppWidgetId = itemAttr.getAppWidgetId();
            mAppWidgetColor = itemAttr.getAppWidgetColor();
            mFolderColorIndex = itemAttr.getFolderColorIndex();
            mRestoreStatus = itemAttr.getRestoreStatus();
            mUsingFallbackIcon = itemAttr.isUsingFallbackIcon();
            Intent.ShortcutIconResource oriIconResource = itemAttr.getIconResource();
            if (oriIconResource != null) {
                mIconResource = new Intent.ShortcutIconResource();
                mIconResource.resourceName = oriIconResource.resourceName;
                mIconResource.packageName = oriIconResource.packageName;
            } else {
                mIconResource = null;
            }
            mIconResource = itemAttr.getIconResource();
            mPromisedIntent = itemAttr.getPromisedIntent() != null ?
                    new Intent(itemAttr.getPromisedIntent()) : null;
            mStatus = itemAttr.getStatus();
            mStyle = itemAttr.getStyle();
            mAppClassfication = itemAttr.getAppClassfication();
            mInstallType = itemAttr.getInstallType();
            mActivateFlag = itemAttr.getActivateFlag();
            mAppIndicate = itemAttr.getAppIndicate();
            mIsDisabled = itemAttr.isDisabledFlag();
            mComponentId = itemAttr.getComponentId();
            mFirstInstallTime = itemAttr.getFirstInstallTime();
        }
    }

    public boolean isUsingFallbackIcon() {
        return mUsingFallbackIcon;
    }

    public void setUsingFallbackIcon(boolean usingFallbackIcon) {
        setUsingFallbackIcon(usingFallbackIcon, 0);
    }

    /**
     * Like every two-argument setter here, this is a no-op unless hashCode matches
     * mUpdateInfoHashCode. Example: after addAttributeToInfo(5, 0), setUsingFallbackIcon(true)
     * passes 0 and is ignored, while setUsingFallbackIcon(true, 5) applies.
     */
    public void setUsingFallbackIcon(boolean usingFallbackIcon, long hashCode) {
        if (hashCode != mUpdateInfoHashCode) {
            return;
        }
        mUsingFallbackIcon = usingFallbackIcon;
    }

    public Intent.ShortcutIconResource getIconResource() {
        return mIconResource;
    }

    public void setIconResource(Intent.ShortcutIconResource iconResource) {
        setIconResource(iconResource, 0);
    }

    public void setIconResource(Intent.ShortcutIconResource iconResource, long hashCode) {
        if (hashCode != mUpdateInfoHashCode) {
            return;
        }
        mIconResource = iconResource;
    }

    public int getOptions() {
        return mOptions;
    }

    public void setOptions(int options) {
        setOptions(options, 0);
    }

    public void setOptions(int options, long hashCode) {
        if (hashCode != mUpdateInfoHashCode) {
            return;
        }
        mOptions = options;
    }

    public boolean isUsingLowResIcon() {
        return mUsingLowResIcon;
    }

    public void setUsingLowResIcon(boolean usingLowResIcon) {
        setUsingLowResIcon(usingLowResIcon, 0);
    }

    public void setUsingLowResIcon(boolean usingLowResIcon, long hashCode) {
        if (hashCode != mUpdateInfoHashCode) {
            return;
        }
        mUsingLowResIcon = usingLowResIcon;
    }

    public Intent getIntent() {
        return mIntent;
    }

    public void setIntent(Intent intent) {
        setIntent(intent, 0);
    }

    public void setIntent(Intent intent, long hashCode) {
        if (hashCode != mUpdateInfoHashCode) {
            return;
        }
        mIntent = intent;
    }

    public Bitmap getIconBitmap() {
        return mIconBitmap;
    }


    public void setIconColor(int iconColor) {
        setIconColor(iconColor, 0);
    }

    public void setIconColor(int iconColor, long hashCode) {
        if (hashCode != mUpdateInfoHashCode) {
            return;
        }
        mIconColor = iconColor;
    }

    public int getIconColor(){
        return mIconColor;
    }

    /**
     * 设置图标bitmap
     * @param iconBitmap 图标bitmap
     */
    public void setIconBitmap(Bitmap iconBitmap) {
        // Passes token 0 and no forced update, so this sets nothing once the token has moved or
        // when the item type is 30 or 31.
        setIconBitmap(iconBitmap, 0, false);
    }

    /**
     * 设置图标bitmap
     * @param iconBitmap 图标bitmap
     * @param isUpdate 是否强制更新
     */
    public void setIconBitmap(Bitmap iconBitmap, boolean isUpdate) {
        // isUpdate true overrides only the item-type gate; the token check in the four-argument
        // overload still applies.
        setIconBitmap(iconBitmap, 0, isUpdate);
    }

    /**
     * 设置图标bitmap
     * @param iconBitmap 图标bitmap
     * @param hashCode
     */
    public void setIconBitmap(Bitmap iconBitmap, long hashCode) {
        setIconBitmap(iconBitmap, hashCode, false);
    }

    /**
     * 设置图标bitmap
     * @param iconBitmap 图标bitmap
     * @param hashCode
     * @param isUpdate 是否强制更新
     */
    public void setIconBitmap(Bitmap iconBitmap, long hashCode, boolean isUpdate) {
        // A mismatched token is checked first and drops the write whatever isUpdate is.
        if (hashCode != mUpdateInfoHashCode) {
            return;
        }
        // Types 30 and 31 keep their icon unless the caller forces the change with isUpdate.
        if (isUpdate || (getItemType() != 30 && getItemType() != 31)) {
            mIconBitmap = iconBitmap;
        }
    }

    /**
     * 更新图标bitmap
     * @param iconBitmap 图标bitmap
     */
    public void updateIconBitmap(Bitmap iconBitmap) {
        // Unlike setIconBitmap, this skips the token check; only the item-type gate for 30 and 31
        // applies.
        if (getItemType() != 30 && getItemType() != 31) {
            mIconBitmap = iconBitmap;
        }
    }

    public Drawable getOriginIconDrawable() {
        return mOriginIconDrawable;
    }

    public void setIconDrawable(Drawable iconDrawable) {
        setIconDrawable(iconDrawable, 0);
    }

    /**
     * Nothing is stored for a null drawable, and null is checked and logged before the token, so
     * even a matching token cannot clear the drawable.
     */
    public void setIconDrawable(Drawable iconDrawable, long hashCode) {
        if (iconDrawable == null) {
            Logger.warn(TAG, "setIconDrawable iconDrawable is null!");
            return;
        }
        if (hashCode != mUpdateInfoHashCode) {
            return;
        }
        mOriginIconDrawable = iconDrawable;
    }

    /**
     * Types 20 and 21 always report the stored component name. Other types prefer the intent's
     * explicit component and use the stored name only when the intent is missing or has no
     * component.
     */
    public ComponentName getComponentName() {
        if (mItemType == 20 || mItemType == 21) {
            return mComponentName;
        } else if ((getIntent() != null) && (getIntent().getComponent() != null)) {
            return getIntent().getComponent();
        } else {
            return mComponentName;
        }
    }


    /**
     * Null is refused here but not by the two-argument overload, which can store null.
     */
    public void setComponentName(ComponentName componentName) {
        if (componentName == null) {
            Logger.warn(TAG, "componentName is null");
            return;
        }
        setComponentName(componentName, 0);
    }

    public void setComponentName(ComponentName componentName, long hashCode) {
        if (hashCode != mUpdateInfoHashCode) {
            return;
        }
        mComponentName = componentName;
    }

    public String getAppWidgetColor() {
        return mAppWidgetColor;
    }

    public void setAppWidgetColor(String appWidgetColor) {
        setAppWidgetColor(appWidgetColor, 0);
    }

    public void setAppWidgetColor(String appWidgetColor, long hashCode) {
        if (hashCode != mUpdateInfoHashCode) {
            return;
        }
        mAppWidgetColor = appWidgetColor;
    }

    public int getFolderColorIndex() {
        return mFolderColorIndex;
    }

    public void setFolderColorIndex(int folderColorIndex) {
        setFolderColorIndex(folderColorIndex, 0);
    }

    public void setFolderColorIndex(int folderColorIndex, long hashCode) {
        if (hashCode != mUpdateInfoHashCode) {
            return;
        }
        mFolderColorIndex = folderColorIndex;
    }


    /**
     * Returns the raw label, which can be null; getTitle substitutes a blank instead.
     */
    public String getLebel() {
        return mLabel;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    public CharSequence getContentDescription() {
        return mContentDescription ;
    }

    public void setContentDescription(CharSequence contentDescription) {
        setContentDescription(contentDescription, 0);
    }

    public void setContentDescription(CharSequence contentDescription, long hashCode) {
        if (hashCode != mUpdateInfoHashCode) {
            return;
        }
        mContentDescription = contentDescription;
    }

    /**
     * Never returns null: an unset title comes back as a single space.
     */
    public CharSequence getTitle() {
        return mTitle == null ? " " : mTitle;
    }

    public void setTitle(CharSequence title) {
        setTitle(title, 0);
    }

    public void setTitle(CharSequence title, long hashCode) {
        if (hashCode != mUpdateInfoHashCode) {
            return;
        }
        mTitle = title;
    }

    public int getRank() {
        return mRank;
    }

    public void setRank(int rank) {
        setRank(rank, 0);
    }

    public void setRank(int rank,  long hashCode) {
        if (hashCode != mUpdateInfoHashCode) {
            return;
        }
        mRank = rank;
    }

    public int getItemType() {
        return mItemType;
    }

    public void setItemType(int itemType) {
        setItemType(itemType, 0);
    }

    public void setItemType(int itemType,  long hashCode) {
        if (hashCode != mUpdateInfoHashCode) {
            return;
        }
        mItemType = itemType;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        setId(id, 0);
    }

    public void setId(long id, long hashCode) {
        if (hashCode != mUpdateInfoHashCode) {
            return;
        }
        mId = id;
    }

    public UserHandleCompat getUser() {
        return mUser;
    }

    public void setUser(UserHandleCompat user) {
        if (user == null) {
            Logger.warn(TAG, "user is null");
            return;
        }
        setUser(user, 0);
    }

    public void setUser(UserHandleCompat user, long hashCode) {
        if (hashCode != mUpdateInfoHashCode) {
            return;
        }
        mUser = user;
    }

    public boolean isSystemApp() {
        return mIsSystemApp;
    }

    public void setIsSystemApp(boolean isSystemApp) {
        setIsSystemApp(isSystemApp, 0);
    }

    public void setIsSystemApp(boolean isSystemApp, long hashCode) {
        if (hashCode != mUpdateInfoHashCode) {
            return;
        }
        mIsSystemApp = isSystemApp;
    }

    public int getNotificationNum() {
        return mNotificationNum;
    }

    public void setNotificationNum(int notificationNum) {
        setNotificationNum(notificationNum, 0);
    }

    public void setNotificationNum(int notificationNum, long hashCode) {
        if (hashCode != mUpdateInfoHashCode) {
            return;
        }
        mNotificationNum = notificationNum;
    }

    public boolean isHideNotification() {
        return mHideNotification;
    }

    public void setHideNotification(boolean hideNotification) {
        setHideNotification(hideNotification, 0);
    }

    public void setHideNotification(boolean hideNotification,  long hashCode) {
        if (hashCode != mUpdateInfoHashCode) {
            return;
        }
        mHideNotification = hideNotification;
    }

    public int getInstallShortcutPermission() {
        return mInstallShortcutPermission;
    }

    public void setInstallShortcutPermission(int installShortcutPermission) {
        setInstallShortcutPermission(installShortcutPermission, 0);
    }

    /**
     * The token is logged before the check so rejected permission writes can still be traced.
     */
    public void setInstallShortcutPermission(int installShortcutPermission,  long hashCode) {
        Logger.debug(TAG, "setInstallShortcutPermission mUpdateInfoHashCode" + mUpdateInfoHashCode);
        if (hashCode != mUpdateInfoHashCode) {
            return;
        }
        mInstallShortcutPermission = installShortcutPermission;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        setStatus(status, 0);
    }

    public void setStatus(int status,  long hashCode) {
        if (hashCode != mUpdateInfoHashCode) {
            return;
        }
        mStatus = status;
    }

    public int getStyle() {
        return mStyle;
    }


    /**
     * Not token-gated.
     */
    public void setAvailable(int available) {
        mAvailable = available;
    }

    public int getAvailable() {
        return mAvailable ;
    }


    public int getRuntimeStatusFlags() {
        return runtimeStatusFlags;
    }

    public void setRuntimeStatusFlags(int runtimeStatusFlag) {
        setRuntimeStatusFlags(runtimeStatusFlag, 0);
    }

    public void setRuntimeStatusFlags(int runtimeStatusFlag, long hashCode) {
        if (hashCode != mUpdateInfoHashCode) {
            return;
        }
        runtimeStatusFlags = runtimeStatusFlag;
    }

    public ComponentName getProvider() {
        return mProvider;
    }

    /**
     * Not token-gated. For type 50 this is the widget provider, written separately from
     * mComponentName.
     */
    public void setProvider(ComponentName provider) {
        mProvider = provider;
    }

    public int getAppWidgetId() {
        return mAppWidgetId;
    }
    public void setAppWidgetId(int appWidgetId) {
        setAppWidgetId(appWidgetId, 0);
    }

    public void setAppWidgetId(int appWidgetId, long hashCode) {
        if (hashCode != mUpdateInfoHashCode) {
            return;
        }
        mAppWidgetId = appWidgetId;
    }

    public int getRestoreStatus() {
        return mRestoreStatus;
    }

    public void setRestoreStatus(int restoreStatus) {
        setRestoreStatus(restoreStatus, 0);
    }

    public void setRestoreStatus(int restoreStatus, long hashCode) {
        if (hashCode != mUpdateInfoHashCode) {
            return;
        }
        mRestoreStatus = restoreStatus;
    }

    public Intent getPromisedIntent() {
        return mPromisedIntent;
    }

    public void setPromisedIntent(Intent promisedIntent) {
        setPromisedIntent(promisedIntent, 0);
    }

    public void setPromisedIntent(Intent promisedIntent, long hashCode) {
        if (hashCode != mUpdateInfoHashCode) {
            return;
        }
        mPromisedIntent = promisedIntent;
    }

    public int getActivateFlag() {
        return mActivateFlag;
    }
    public void setActivateFlag(int activateFlag) {
        setActivateFlag(activateFlag, 0);
    }
    public void setActivateFlag(int activateFlag, long hashCode) {
        if (hashCode != mUpdateInfoHashCode) {
            return;
        }
        mActivateFlag = activateFlag;
    }
    public int getInstallType() {
        return mInstallType;
    }
    public void setInstallType(int installType) {
        setInstallType(installType, 0);
    }
    public void setInstallType(int installType, long hashCode) {
        if (hashCode != mUpdateInfoHashCode) {
            return;
        }
        mInstallType = installType;
    }
    public String getAppClassfication() {
        return mAppClassfication;
    }
    public void setAppClassfication(String appClassfication) {
        setAppClassfication(appClassfication, 0);
    }
    public void setAppClassfication(String appClassfication, long hashCode) {
        if (hashCode != mUpdateInfoHashCode) {
            return;
        }
        mAppClassfication = appClassfication;
    }

    public int getAppIndicate() {
        return mAppIndicate;
    }

    public void setAppIndicate(int appIndicate) {
        setAppIndicate(appIndicate, 0);
    }

    public void setAppIndicate(int appIndicate, long hashCode) {
        if (hashCode != mUpdateInfoHashCode) {
            return;
        }
        mAppIndicate = appIndicate;
    }

    /**
     * Fills the title and icon from a resolved activity, falling back to cursor columns. The title
     * order is activity label, cursor title, class name, then a theme title for custom-title
     * packages. The icon comes from a dynamic icon provider when one gives a bitmap; otherwise it
     * is built by the system-icon path or the regular path. Both icon writes go through
     * setIconBitmap with token 0, so they are dropped once the token has moved or for types 30 and
     * 31.
     */
    public final void setTitleAndIcon(Context context,
                PackageManager packageManager,  ResolveInfo ri, Cursor cursor,
                int titleIndex, int iconIndex) {
        // ri is dereferenced right below to build the component, so a null ri leaves title and
        // icon untouched.
        if (ri == null) {
            return;
        }
        final ComponentName component =
                new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
        //获取app title
        if (ri != null) {
            mTitle = ri.activityInfo.loadLabel(packageManager);
        }
        // The label loaded from the package manager wins; the cursor title is read only when that
        // label is null or equals "".
        if (mTitle == null || "".equals(mTitle)) {
            if (cursor != null) {
                mTitle = cursor.getString(titleIndex);
            }
        }
        // Last resort, so the title is never left empty: for example an activity with no label and
        // no cursor row gets its fully qualified class name.
        if (mTitle == null || "".equals(mTitle)) {
            mTitle = component.getClassName();
        }

        //获取 customTitle
        if (LauncherSpecialConstants.isCustomTitlePackage(component.getPackageName())) {
            // A non-empty theme title replaces whatever the earlier steps chose, unless the theme
            // config has custom titles disabled.
            if (!LauncherEnvironmentManager.getInstance().getThemeConfig().isCustomTitleDisabled()) {
                String themeTitle = DataSizeUtil.getThemeTitle(context, component.getClassName());
                if (!TextUtils.isEmpty(themeTitle)) {
                    mTitle = themeTitle;
                }
            }
        }

        // Reused below: together with ThemeUtils.isThemeUsed, the value -11 sends system icons to
        // createIconBitmap instead of createSystemIconBitmap.
        Long themeId = getThemeId();
        Logger.important(TAG, "setTitleAndIcon, " + "title: " + mTitle
                + ", component: " + component.flattenToString()
                + ", themeId: " + themeId);
        Bitmap icon = null;
        //动态icon
        DynamicIconBase dynamicIconManager = DynamicIconBase.getInstance(component, context);
        if (dynamicIconManager != null && !component.equals(DynamicIconBase.WEATHER_COMPONENT)) {
            setIconBitmap(dynamicIconManager.getIcon(context));
            // Checks the field, not the return value. Returns early when the item already holds a
            // bitmap, whether the dynamic one was stored or an earlier bitmap was kept because the
            // token or type blocked the write.
            if (mIconBitmap != null) {
                return;
            }
        }
        // Clock packages never take the system-icon path, even when their resource passes the
        // theme's system-icon check.
        if (!DynamicIconBase.isClockPackage(component)
                && (isSystemIcon(packageManager, ri)
                        || component.equals(DynamicIconBase.SYSTEM_COMPONENT))) {
            Logger.debug(TAG, "make sys app icon.");
            //系统应用 图标 icon
            Drawable validIcon = null;
            if (ri != null) {
                validIcon = getFullResIcon(packageManager, ri);
            }
            // The fallback bitmap is stored at once, and the bitmap built below from the same
            // drawable overwrites it at the end.
            if (validIcon == null) {
                usingFallbackIcon = true;
                validIcon = getFallbackIcon();
                setIconBitmap(DataSizeUtil.createIconBitmap(context, validIcon));
            }
            // Under a theme, or with the theme id -11, the icon is built with createIconBitmap and
            // only logged if invalid; otherwise createSystemIconBitmap is used.
            if (ThemeUtils.isThemeUsed() || themeId == -11) {
                icon = DataSizeUtil.createIconBitmap(context, validIcon);
                if (!DataSizeUtil.isValidIcon(icon)) {
                    Logger.important(TAG, "setTitleAndIcon, " +
                            "error!!! sys app icon is invalide." + mTitle);
                }
            } else {
                icon = DataSizeUtil.createSystemIconBitmap(context, validIcon);
            }
        } else {
            // Regular path: the stored cursor icon is used only when no drawable came back for the
            // activity.
            Drawable validIcon = null;
            if (ri != null) {
                validIcon = getFullResIcon(packageManager, ri);
            }
            if (validIcon == null) {
                if (cursor != null) {
                    icon = getIconFromCursor(cursor, iconIndex, context);
                }
            }
            // Records whether the cursor gave a bitmap, because that bitmap then takes precedence
            // over any drawable.
            boolean cursorIconValid = icon != null;
            // Neither the activity nor the cursor produced an icon, so the default app icon is
            // used and the fallback flag set.
            if (validIcon == null && !cursorIconValid) {
                // 数据表中保存的图标无效时，填入缺省图标
                usingFallbackIcon = true;
                validIcon = getFallbackIcon();
            }
            // A drawable with zero or negative intrinsic size cannot be rendered into an icon
            // bitmap, so it is swapped for the default icon.
            if (validIcon != null && (validIcon.getIntrinsicHeight() <= 0
                    || validIcon.getIntrinsicWidth() <= 0)) {
                Logger.debug(TAG, "the icon's height or width <= 0");
                usingFallbackIcon = true;
                validIcon = getFallbackIcon();
            }
            // A cursor bitmap is wrapped in an IconDrawable and decorated; otherwise the drawable
            // is converted.
            if (cursorIconValid) {
                // 如果保存在数据库中的图标有效，使用之
                icon = BitmapUtils.decorateIcon(context,
                        new IconDrawable(context.getResources(), icon));
            } else {
                //检查图标是否合法。
                if (ThemeUtils.isThemeUsed() || themeId == -11) {
                    // Both branches build the bitmap with createIconBitmap; the themed branch only
                    // adds the validity log.
                    icon = DataSizeUtil.createIconBitmap(context, validIcon);
                    if (!DataSizeUtil.isValidIcon(icon)) {
                        Logger.important(TAG, "setTitleAndIcon, error!!! app icon is invalide." + mTitle);
                    }
                } else {
                    icon = DataSizeUtil.createIconBitmap(context, validIcon);
                }
            }
        }
        // Final write; like the others it uses token 0 and the type gate for 30 and 31.
        setIconBitmap(icon);
    }

    /**
     * 判断此res图标是否为系统原生图标.
     * @param packageManager
     * @param ri
     * @return boolean
     */
    public boolean isSystemIcon(PackageManager packageManager, ResolveInfo ri) {
        // Returns false when any input is missing, when the app's resources cannot be loaded, when
        // the activity has icon id 0, or when the theme check cannot find the resource.
        if (packageManager == null || ri == null || ri.activityInfo == null) {
            return false;
        }
        Resources res = null;
        boolean isSystemIcon = false;
        try {
            res = packageManager.getResourcesForApplication(ri.activityInfo.applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (res != null) {
            int iconId = ri.activityInfo.getIconResource();
            if (iconId != 0) {
                try {
                    isSystemIcon = VivoTheme.isSystemIcon(res, iconId);
                } catch (Resources.NotFoundException e) {

                }
            }
        }
        return isSystemIcon;
    }

    /**
     * 获取真实的图标.
     * @param packageManager
     * @param ri
     * @return Drawable
     */
    public Drawable getFullResIcon(PackageManager packageManager, ResolveInfo ri) {
        // Tries ResolveInfo.loadIcon first, then the activity's own icon resource, then the system
        // default app icon.
        Logger.debug(TAG, "getFullResIcon by ResolveInfo");
        Drawable iconDrawable = null;
        if (packageManager != null && ri != null) {
            iconDrawable = ri.loadIcon(packageManager);
        }
        if (iconDrawable != null) {
            Logger.debug(TAG, "getFullResIcon success");
            return iconDrawable;
        }
        if (packageManager != null && ri != null) {
            iconDrawable = getFullResIcon(packageManager, ri.activityInfo);
        } else {
            // Missing package manager or ResolveInfo leads straight to the system default icon.
            iconDrawable = getFullResDefaultActivityIcon();
        }
        return iconDrawable;
    }


    /**
     * 获取真实的图标.
     * @param packageManager
     * @param info
     * @return Drawable
     */
    public Drawable getFullResIcon(PackageManager packageManager, LauncherActivityWrapper info) {
        // Uses the activity icon at the launcher's configured density, and the system default icon
        // when that is unavailable.
        Logger.debug(TAG, "getFullResIcon by LauncherActivityInfoAFW");
        Drawable iconDrawable = null;
        if (info != null && info.getActivityInfo() != null && packageManager != null) {
            iconDrawable = info.getActivityInfo().getIcon(LauncherEnvironmentManager.getIconDensity());
        }
        if (iconDrawable != null) {
            Logger.debug(TAG, "getFullResIcon success");
            return iconDrawable;
        }
        return getFullResDefaultActivityIcon();
    }

    /**
     * 获取真实的图标.
     * @param packageManager
     * @param info
     * @return Drawable
     */
    public Drawable getFullResIcon(PackageManager packageManager, ApplicationInfo info) {
        // Loads the application-level icon, not an activity icon, and falls back to the system
        // default icon.
        Logger.debug(TAG, "getFullResIcon by ApplicationInfo");
        Drawable iconDrawable = null;
        if (info != null && packageManager != null) {
            iconDrawable = info.loadIcon(packageManager);
        }
        if (iconDrawable != null) {
            Logger.debug(TAG, "getFullResIcon success");
            return iconDrawable;
        }
        return getFullResDefaultActivityIcon();
    }

    /**
     * 获取真实的图标.
     * @param packageManager
     * @param info
     * @return Drawable
     */
    private Drawable getFullResIcon(PackageManager packageManager, ActivityInfo info) {
        // Loads the icon resource id declared by the activity from its app's resources; if the
        // package is not found or the id is 0, the system default icon is returned.
        Logger.debug(TAG, "getFullResIcon by ActivityInfo");
        Drawable iconDrawable = null;
        Resources resources  = null;
        try {
            resources = packageManager.getResourcesForApplication(info.applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.debugWithThrowable(TAG, "getFullResIcon NameNotFoundException: ", e);
            resources  = null;
        }

        if (resources  != null) {
            int iconId = info.getIconResource();
            if (iconId != 0) {
                iconDrawable  = getFullResIcon(resources, iconId);
            }
        }
        if (iconDrawable  != null) {
            return iconDrawable;
        }
        return getFullResDefaultActivityIcon();
    }

    /**
     * 获取真实的图标.
     * @param resources
     * @param iconId
     * @return Drawable
     */
    private Drawable getFullResIcon(Resources resources, int iconId) {
        // A missing resource or an out-of-range index is caught and logged, and the system default
        // icon takes its place.
        Logger.debug(TAG, "getFullResIcon by Resource");
        Drawable iconDrawable = null;
        try {
            iconDrawable = resources.getDrawable(iconId, null);
        } catch (Resources.NotFoundException e) {
            Logger.debugWithThrowable(TAG, "getFullResIcon NotFoundException: ", e);
        } catch (IndexOutOfBoundsException e) {
            Logger.debugWithThrowable(TAG, "getFullResIcon IndexOutOfBoundsException: ", e);
        }
        return iconDrawable != null ? iconDrawable : getFullResDefaultActivityIcon();
    }


    /**
     * Loads the platform's default app icon from system resources.
     */
    private Drawable getFullResDefaultActivityIcon() {
        Logger.debug(TAG, "getFullResDefaultActivityIcon!");
        return getFullResIcon(Resources.getSystem(),
                android.R.mipmap.sym_def_app_icon);
    }


    /**
     * Used when an icon is missing or has no size; sets no flags itself, so callers set
     * usingFallbackIcon.
     */
    public Drawable getFallbackIcon() {
        Logger.debug(TAG, "getFallbackIcon!");
        return getFullResDefaultActivityIcon();
    }

    /**
     * 从游标里面获取图标图片.
     * @param c
     * @param iconIndex
     * @param context
     * @return Bitmap
     */
    public Bitmap getIconFromCursor(Cursor c, int iconIndex, Context context) {
        // Any failure returns null, including a null blob, which throws on data.length.
        try {
            byte[] data = c.getBlob(iconIndex);
            return BitmapBytesUtils.decodeBitmap(data, 0, data.length, "getIconFromCursor");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 获取主题Id标识.
     * 没有主题Id时使用 theme.xml(不存在时为 description.xml)的修改时间.
     * @return Long
     */
    private Long getThemeId() {
        // Gives the current theme id, or a file timestamp when no id is set; setTitleAndIcon uses
        // it only to compare against -11 and to log it.
        File f = null;
        // Prefers theme.xml and falls back to description.xml when theme.xml does not exist.
        String basePath = ThemeUtils.getCurrentThemePath() + "theme.xml";
        f = new File(basePath);
        if (!f.exists()) {
            f = new File(ThemeUtils.getCurrentThemePath() + "description.xml");
        }
        Long id = ThemeUtils.getThemeId();
        // File.lastModified returns 0 when the file is missing, so with no theme id and neither
        // file present the result is 0.
        if (id == -1) {
            id = f.lastModified();
        }
        return id;
    }


    /**
     * Merges a newer copy into this item and reports whether anything the caller should react to
     * changed. A mismatched token rejects the whole merge with false. mId, mStatus, mStyle,
     * mPromisedIntent and mIconResource are never merged.
     */
    protected boolean update(ItemViewAttributeMessage itemAttr, long hashCode) {
        if (hashCode != mUpdateInfoHashCode) {
            return false;
        }
        // A null itemAttr returns false without touching anything.
        boolean changed = false;
        if (itemAttr != null) {
            if (itemAttr.getItemType() != mItemType) {
                mItemType = itemAttr.getItemType();
                changed = true;
            }
            if (itemAttr.getRank() != mRank) {
                mRank = itemAttr.getRank();
                changed = true;
            }
            CharSequence newTitle = itemAttr.mTitle;
            // An empty incoming title never clears the current one; it is only logged.
            if (!TextUtils.isEmpty(newTitle)) {
                if (!ObjectUtils.isEqual(newTitle, mTitle)) {
                    mTitle = newTitle;
                    changed = true;
                }
            } else {
                Logger.info(TAG, "newTitle is empty !");
            }
            // A differing intent is taken even when the new one is null.
            Intent newIntent = itemAttr.getIntent();
            if (!ObjectUtils.isEqual((Object) newIntent, (Object) mIntent)) {
                Logger.verbose(TAG, "newIntent: "
                        + newIntent + ", mIntent: " + mIntent);
                mIntent = newIntent;
                changed = true;
            }

            if (itemAttr.isUsingLowResIcon() != mUsingLowResIcon) {
                mUsingLowResIcon = itemAttr.isUsingLowResIcon();
                changed = true;
            }
            // Reads the source through getComponentName, so for most types the source intent's
            // component wins over its stored name.
            ComponentName componentName = itemAttr.getComponentName();
            if (!ObjectUtils.isEqual(componentName, mComponentName)) {
                mComponentName = componentName;
                changed = true;
            }

            if (itemAttr.getAvailable() != mAvailable) {
                mAvailable = itemAttr.getAvailable();
                changed = true;
            }

            if (itemAttr.isDisabledFlag() != mIsDisabled) {
                mIsDisabled = itemAttr.isDisabledFlag();
                changed = true;
            }


            // Icon bitmaps need special rules: a different non-null bitmap is adopted except for
            // types 30 and 31, yet it counts as a change only for types 40, 41, 42 and 32.
            // Example: a type 30 item given a new bitmap keeps its old one and reports no change
            // from the icon.
            Bitmap iconBitmap = itemAttr.getIconBitmap();
            if (!ObjectUtils.isEqual(iconBitmap, mIconBitmap)) {
                if ((iconBitmap != null)) {
                    if (getItemType() != 30 && getItemType() != 31) {
                        mIconBitmap = iconBitmap;
                    }
                    if ((getItemType() == 40)
                               || (getItemType() == 41)
                               || (getItemType() == 42)
                               || (getItemType() == 32)) {
                        changed = true;
                    }
                }
            }
            // The drawable is adopted only for types 40, 41, 42 and 32, and only when the new one
            // is non-null and differs.
            Drawable newIconDrawable = itemAttr.getOriginIconDrawable();
            if (!ObjectUtils.isEqual(mOriginIconDrawable, newIconDrawable)) {
                if (newIconDrawable != null) {
                    Logger.verbose(TAG,
                            "IconDrawable update is not equal");
                    if ((getItemType() == 40)
                            || (getItemType() == 41)
                            || (getItemType() == 42)
                            || (getItemType() == 32)) {
                        mOriginIconDrawable = newIconDrawable;
                        changed = true;
                    }
                }
            }

            CharSequence contentDescription = itemAttr.getContentDescription();
            if (!ObjectUtils.isEqual(contentDescription, mContentDescription)) {
                mContentDescription = contentDescription;
                changed = true;
            }
            // Unlike the copy constructor, this can store a null user if the source has none.
            UserHandleCompat user = itemAttr.getUser();
            if (!ObjectUtils.isEqual(user, mUser)) {
                mUser = user;
                changed = true;
            }
            if (itemAttr.isSystemApp() != mIsSystemApp) {
                mIsSystemApp = itemAttr.isSystemApp();
                changed = true;
            }
            if (itemAttr.getNotificationNum() != mNotificationNum) {
                mNotificationNum = itemAttr.getNotificationNum();
                changed = true;
            }
            if (itemAttr.isHideNotification() != mHideNotification) {
                mHideNotification = itemAttr.isHideNotification();
                changed = true;
            }
            if (itemAttr.getInstallShortcutPermission() != mInstallShortcutPermission) {
                mInstallShortcutPermission = itemAttr.getInstallShortcutPermission();
                changed = true;
            }
            if (itemAttr.getOptions() != mOptions) {
                mOptions = itemAttr.getOptions();
                changed = true;
            }
            if (itemAttr.getAppWidgetId() != mAppWidgetId) {
                mAppWidgetId = itemAttr.getAppWidgetId();
                changed = true;
            }
            if (itemAttr.getAppWidgetColor() != mAppWidgetColor) {
                mAppWidgetColor = itemAttr.getAppWidgetColor();
                changed = true;
            }
            if (itemAttr.getFolderColorIndex() != mFolderColorIndex) {
                mFolderColorIndex = itemAttr.getFolderColorIndex();
                changed = true;
            }
            if (itemAttr.getRestoreStatus() != mRestoreStatus) {
                mRestoreStatus = itemAttr.getRestoreStatus();
                changed = true;
            }
            if (itemAttr.getActivateFlag() != mActivateFlag) {
                mActivateFlag = itemAttr.getActivateFlag();
                changed = true;
            }
            if (itemAttr.getInstallType() != mInstallType) {
                mInstallType = itemAttr.getInstallType();
                changed = true;
            }
            // A null classification in the source is ignored rather than copied.
            if (itemAttr.getAppClassfication() != null
                    && !itemAttr.getAppClassfication().equals(mAppClassfication)) {
                mAppClassfication = itemAttr.getAppClassfication();
                changed = true;
            }
            if (itemAttr.getAppIndicate() != mAppIndicate) {
                mAppIndicate = itemAttr.getAppIndicate();
                changed = true;
            }

            if (itemAttr.getComponentId() != mComponentId) {
                mComponentId = itemAttr.getComponentId();
                changed = true;
            }
            if (itemAttr.getFirstInstallTime() != mFirstInstallTime) {
                mFirstInstallTime = itemAttr.getFirstInstallTime();
                changed = true;
            }
        }
        return changed;
    }

    /**
     * update allapp info.
     * @param itemAttr
     * @return boolean
     */
    protected boolean updateAllApp(ItemViewAttributeMessage itemAttr) {
        // Lighter merge than update: no token check, and only title, component name, badge,
        // install, classification, indicate, component id and install time fields are compared.
        boolean changed = false;
        if (itemAttr != null) {

            CharSequence newTitle = itemAttr.mTitle;
            if (!TextUtils.isEmpty(newTitle)) {
                if (!ObjectUtils.isEqual(newTitle, mTitle)) {
                    mTitle = newTitle;
                    changed = true;
                }
            }

            ComponentName componentName = itemAttr.getComponentName();
            if (!ObjectUtils.isEqual(componentName, mComponentName)) {
                mComponentName = componentName;
                changed = true;
            }

            if (itemAttr.getNotificationNum() != mNotificationNum) {
                mNotificationNum = itemAttr.getNotificationNum();
                changed = true;
            }
            if (itemAttr.isHideNotification() != mHideNotification) {
                mHideNotification = itemAttr.isHideNotification();
                changed = true;
            }
            if (itemAttr.getInstallShortcutPermission() != mInstallShortcutPermission) {
                mInstallShortcutPermission = itemAttr.getInstallShortcutPermission();
                changed = true;
            }
            if (itemAttr.getActivateFlag() != mActivateFlag) {
                mActivateFlag = itemAttr.getActivateFlag();
                changed = true;
            }
            if (itemAttr.getInstallType() != mInstallType) {
                mInstallType = itemAttr.getInstallType();
                changed = true;
            }
            if (itemAttr.getAppClassfication() != null
                    && !itemAttr.getAppClassfication().equals(mAppClassfication)) {
                mAppClassfication = itemAttr.getAppClassfication();
                changed = true;
            }
            if (itemAttr.getAppIndicate() != mAppIndicate) {
                mAppIndicate = itemAttr.getAppIndicate();
                changed = true;
            }
            if (itemAttr.getComponentId() != mComponentId) {
                mComponentId = itemAttr.getComponentId();
                changed = true;
            }
            if (itemAttr.getFirstInstallTime() != mFirstInstallTime) {
                mFirstInstallTime = itemAttr.getFirstInstallTime();
                changed = true;
            }
        }
        return changed;
    }

    /**
     * 旧的hashCode匹配时才替换为新的hashCode.
     * @param hashCode 新的hashCode
     * @param oldHashCode 旧的hashCode
     * @return boolean 是否替换
     */
    public boolean addAttributeToInfo(long hashCode, long oldHashCode) {
        // Compare-and-swap on the token: the change happens only when the caller knows the current
        // value. Example: token 0, addAttributeToInfo(9, 0) returns true and sets 9; a later
        // addAttributeToInfo(12, 0) returns false and leaves 9.
        if (mUpdateInfoHashCode != oldHashCode) {
            return false;
        }
        mUpdateInfoHashCode = hashCode;
        return true;
    }

    /**
     * Delegates to the copy constructor, so the clone has id -1 and token 0.
     */
    @Override
    public ItemViewAttributeMessage clone() {
        return new ItemViewAttributeMessage(this);
    }

    /**
     * Write properties to contentValue.
     * @param context
     * @param values
     */
    public void writeToValues(Context context, ContentValues values) {
        // Writes nothing when either argument is null, including the profileId column.
        if ((context == null) || (values == null)) {
            return;
        }
        // These columns are written for every item type before the type-specific columns.
        values.put("itemType", mItemType);
        values.put("rank", mRank);
        values.put("appClassfication", mAppClassfication);
        values.put("installType", mInstallType);
        values.put("unclickedFlag", mActivateFlag);
        values.put("appIndicate", mAppIndicate);
        values.put("componentId", mComponentId);
        // Type 10 writes an empty intent here; its branch below does not write an intent.
        if ((mItemType == 10)) {
            values.put("intent", "");
        }

        // Types 30, 31, 35 and 36 skip this chain and go to the final else, which writes title,
        // intent and badge columns.
        if ((mItemType != 30)
                && (mItemType != 31)
                && (mItemType != 35)
                && (mItemType != 36)) {
            // Type 32 stores its intent as the flattened component and its icon from
            // mOriginIconDrawable, either the drawable's own bitmap or a rendered copy; without a
            // drawable, no icon column is written.
            if ((mItemType == 32)) {
                CharSequence titleForDB = mTitle;
                values.put("title",
                        titleForDB != null ? titleForDB.toString() : null);
                // Reads mIntent.getComponent() without a null check, so a type 32 intent here must
                // name a component.
                values.put("intent",
                        mIntent != null ? mIntent.getComponent().flattenToString() : null);
                values.put("notificationNum", mNotificationNum);
                values.put("shortcutPermission",
                        mInstallShortcutPermission);

                byte bytes[] = null;
                Bitmap icon = null;
                if (getOriginIconDrawable() instanceof BitmapDrawable) {
                    icon = ((BitmapDrawable) getOriginIconDrawable()).getBitmap();
                    bytes = BitmapBytesUtils.toBytes(icon);
                }
                else if (getOriginIconDrawable() != null) {
                    icon = BitmapUtils.renderDrawable(context, getOriginIconDrawable());
                    bytes = BitmapBytesUtils.toBytes(icon);
                }
                if (bytes != null) {
                    values.put("icon", bytes);
                }
            } else if ((mItemType == 40)
                    || (mItemType == 41)
                    || (mItemType == 42)
                    || (mItemType == 62)
                    || (mItemType == 64)) {
                // Shortcut-style types store the full intent URI, preferring the promised intent
                // via getShortcutIntentInDatabase.
                CharSequence titleForDB = mTitle;
                values.put("title",
                        titleForDB != null ? titleForDB.toString() : null);
                values.put("intent", getShortcutIntentInDatabase());
                values.put("restored", mStatus);
                byte bytes[] = null;
                // A fallback or low-resolution icon is not persisted, so the stored icon keeps its
                // previous value. Otherwise the rendered origin drawable wins over the bitmap.
                if (!mUsingFallbackIcon && !mUsingLowResIcon) {
                    if (mIconBitmap != null) {
                        bytes = BitmapBytesUtils.toBytes(mIconBitmap);
                    }
                    values.put("icon",
                            getOriginIconDrawable() != null ? BitmapBytesUtils.toBytes(
                                    BitmapUtils.renderDrawable(context, getOriginIconDrawable())
                                    ) : bytes);
                }
                // The icon resource names are stored alongside the bitmap so readFromValues can
                // load the icon from them.
                if (mIconResource != null) {
                    values.put("iconPackage",
                            mIconResource.packageName);
                    values.put("iconResource",
                            mIconResource.resourceName);
                }
            } else if ((mItemType == 10)) {
                // Folders store only title, options and color index besides the common columns.
                CharSequence titleForDB = mTitle;
                values.put("title",
                              titleForDB != null ? titleForDB.toString() : null);
                values.put("options", mOptions);
                values.put("folderColorIndex", mFolderColorIndex);
            } else if ((mItemType == 50)) {
                // For type 50 the icon column holds a preview bitmap, and mProvider and
                // mComponentName are stored in separate columns.
                values.put("appWidgetId", mAppWidgetId);
                values.put("appWidgetColor", mAppWidgetColor);
                values.put("restored", mRestoreStatus);
                byte[] bytes = null;
                Bitmap previewBitmap = this.mIconBitmap;

                // An icon column is written even when there is no preview, in which case it is
                // null.
                if (previewBitmap != null) {
                    // 判断bitmap宽高是否合法
                    boolean bitmapValid = BitmapBytesUtils.isSizeValid(previewBitmap);
                    // A bitmap whose size passes isSizeValid is serialized as is; otherwise a
                    // scaled copy is serialized and then recycled, leaving the item's own bitmap
                    // untouched.
                    if (bitmapValid) {
                        bytes = BitmapBytesUtils.toBytes(previewBitmap);
                    } else {
                        // 重新适配bitmap大小
                        Bitmap bitmap = BitmapBytesUtils.scaleBitmap(previewBitmap,
                                BitmapBytesUtils.getScaleSize(previewBitmap));
                        bytes = BitmapBytesUtils.toBytes(bitmap);
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                    }
                    Logger.info(TAG, "write preview Bitmap values: type = " + mItemType
                            + ";isValid " + bitmapValid);

                }
                values.put("icon", bytes);

                // Title and intent are written only when a component name exists; the intent is
                // the flattened component of mIntent, which must be non-null with a component.
                if (mComponentName != null) {
                    values.put("title", mTitle == null
                            ? null : mTitle.toString());
                    values.put("intent", mIntent == null
                            ? null : mIntent.getComponent().flattenToString());
                }
                if (mProvider != null) {
                    values.put("appWidgetProvider",
                            mProvider.flattenToString());
                }
            } else if ((mItemType == 20) || (mItemType == 21)) {
                // Types 20 and 21 store the same widget columns, with the preview resized when
                // needed as for type 50.
                values.put("appWidgetId", mAppWidgetId);
                values.put("appWidgetColor", mAppWidgetColor);
                values.put("restored", mRestoreStatus);

                byte[] bytes = null;
                Logger.info(TAG, "write preview Bitmap valuesqqqqqq: type = " + mItemType);

                if (mIconBitmap != null) {
                    // 判断bitmap宽高是否合法
                    boolean bitmapValid = BitmapBytesUtils.isSizeValid(mIconBitmap);
                    if (bitmapValid) {
                        bytes = BitmapBytesUtils.toBytes(mIconBitmap);
                    } else {
                        // 重新适配bitmap大小
                        Bitmap bitmap = BitmapBytesUtils.scaleBitmap(mIconBitmap,
                                BitmapBytesUtils.getScaleSize(mIconBitmap));
                        bytes = BitmapBytesUtils.toBytes(bitmap);

                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                    }
                    Logger.info(TAG, "write preview Bitmap values: type = " + mItemType
                            + ";isValid " + bitmapValid);
                }
                values.put("icon", bytes);
                // The component name fills three columns: its short class name as the title, its
                // flattened form as the provider, and, when mIntent is null, its flattened form as
                // the intent.
                if (mComponentName != null) {
                    values.put("title", mComponentName.getShortClassName());
                    values.put("appWidgetProvider",
                            mComponentName.flattenToString());
                    values.put("intent", mIntent == null
                            ? mComponentName.flattenToString() : mIntent.toUri(0));
                }

            }
        } else {
            // Only types 30, 31, 35 and 36 reach this branch.
            CharSequence titleForDB = mTitle;
            values.put("title",
                    titleForDB != null ? titleForDB.toString() : null);
            String data = null;
            // Type 36 matches none of these cases, so its intent column is written as null.
            if (mItemType == 40) {
                data = (mIntent != null ? mIntent.toUri(0) : null);
            } else if (mItemType == 41) {
                data = (mIntent != null ? mIntent.toUri(0) : null);
            } else if (mItemType == 30) {
                data = (mIntent != null ? mIntent.getComponent().flattenToString() : null);
            } else if (mItemType == 31) {
                data = (mIntent != null ? mIntent.getComponent().flattenToString() : null);
            } else if (mItemType == 35) {
                data = (mIntent != null ? mIntent.getComponent().flattenToString() : null);
            }
            values.put("intent", data);
            values.put("notificationNum",
                    mNotificationNum);
            values.put("shortcutPermission",
                    mInstallShortcutPermission);

        }

        // Stores the user as a serial number, 0 when mUser is null.
        long serialNumber = mUser != null
                ? UserProfileRepository.getInstance(context).getSerialNumberForUser(mUser) : 0;
        // Types 31 and 41 store the clone user id in place of the user's serial number, whatever
        // mUser holds.
        if (mItemType == 31 || mItemType == 41) {
            serialNumber = CloneAppManager.getInstance().getCloneUserId(LauncherApplication.getContext());
        }
        Logger.info(TAG, "writeToValues: serialNumber: " + serialNumber + "; mUser: " + mUser);

        values.put("profileId", serialNumber);
    }

    /**
     * Writes only the badge, install and classification columns, so it can refresh those without
     * rewriting the rest of the row.
     */
    public void writeCommonAttributeToValues(ContentValues values) {
        if (values == null) {
            return;
        }
        values.put("notificationNum", mNotificationNum);
        values.put("appClassfication", mAppClassfication);
        values.put("installType", mInstallType);
        values.put("unclickedFlag", mActivateFlag);
        values.put("appIndicate", mAppIndicate);
        values.put("shortcutPermission",
                mInstallShortcutPermission);
    }

    /**
     * Copies the common columns, then registers the component as newly installed when
     * shouldShowIcon says so. mItemType and mComponentName must already be set, because both feed
     * that step.
     */
    public void readFromCommonAttribute(CommonAttribute info) {
        if (info != null) {
            mNotificationNum = info.getNotificationNum();
            mActivateFlag = info.getUnclickedFlag();
            mInstallType = info.getInstallType();
            mAppClassfication = info.getAppClassification();
            mInstallShortcutPermission = info.getShortcutPermission();
            // The component may be null for item types that never set it; it is passed on as is.
            if (AppActivateFlagManager.getInstance().shouldShowIcon(
                    mInstallType, mItemType, mActivateFlag)) {
                AppActivateFlagManager.getInstance().addNewInstalledApp(mComponentName);
            }

            mAppIndicate = info.getAppIndicate();
        }
    }

    /**
     * 读取数据库数据.
     * @param readInfo 读取的数据
     */
    public void readFromValues(DataItem readInfo) {
        // Loads one database row into this item: it resolves the user first, then branches on the
        // stored item type, then reads the common badge columns. Several steps read the package
        // manager or other managers, and the whole method does nothing for a null row.
        if (readInfo != null) {
            final Context context = LauncherApplication.getContext();
            // The profile id is turned back into a user only for types other than 31, 41, 64 and
            // 40.
            final long serialNumber = readInfo.getProfileId();
            mItemType = readInfo.getItemType();
            // Types 31, 41 and 64 always get the clone user, and type 40 the current user,
            // whatever the stored profile id.
            if ((mItemType == 31)
                            || (mItemType == 41)
                            || (mItemType == 64)) {
                mUser = CloneAppManager.getInstance().getCloneUser();
            } else {
                final UserProfileRepository userManager = UserProfileRepository.getInstance(context);
                mUser = mItemType == 40
                        ? UserHandleCompat.myUserHandle() : userManager.getUserForSerialNumber(serialNumber);
            }
            // A serial number with no matching user falls back to the current user, so mUser is
            // non-null after this step.
            if (mUser == null) {
                Logger.warn(TAG, "readFromValues mUser is null");
                mUser = UserHandleCompat.myUserHandle();
            }
            Logger.verbose(TAG, " serialNumber= " + serialNumber
                    + "; mUser= " + mUser);

            mRank = readInfo.getRank();

            // For types 30 and 31 the intent column holds a flattened component, from which both
            // mComponentName and a launch intent are built.
            if ((mItemType == 30)
                    || (mItemType == 31)) {
                final String pkg = readInfo.getIntent();
                if (pkg != null) {
                    mIntent = AppInfo.makeLaunchIntent(mComponentName = ComponentName.unflattenFromString(pkg));
                }

                final PackageManager pm = SystemServices.getPackageManager();
                try {

                    // Label choice: when system labels are enabled or the component belongs to the
                    // one fixed package checked here, the live activity label from the package
                    // manager is used; otherwise the stored title is used.
                    final boolean isThemeApp = LauncherApplication.isSystemLabelEnabled()
                            || LauncherApplication.isSystemLabelEnabled()
                            || (mComponentName != null
                            && "com.vivo.space".equals(mComponentName.getPackageName()));

                    CharSequence label;
                    if (isThemeApp) {
                        label = pm.getActivityInfo(mComponentName, 786464).loadLabel(pm);
                    } else {
                        label = readInfo.getTitle();
                    }
                    mTitle = label;
                    // Empty label cascade: a stored title that is empty is replaced by the package
                    // manager label, and if that is also empty, by the package name ("" when there
                    // is no component).
                    if (TextUtils.isEmpty(label)) {
                        if (!isThemeApp) {
                            mTitle = pm.getActivityInfo(mComponentName, 786464).loadLabel(pm);
                        }
                        if (TextUtils.isEmpty(mTitle)) {
                            mTitle = mComponentName != null
                                    ? mComponentName.getPackageName() : "";
                            Logger.warn(TAG, " title is empty!!!!!");
                        }
                    }
                    // mLabel captures the title before the clone adjustment below, so alphabetical
                    // indexing ignores the clone suffix.
                    setLabel(mTitle.toString());
                    // The clone title is applied only on the theme-label path, where the title
                    // came from the package manager.
                    if (isThemeApp && mItemType == 31) {
                        mTitle = CloneAppManager.getInstance().getCloneTitle(mTitle);
                    }
                    // A non-empty theme title replaces the title here, after mLabel was captured,
                    // unlike setTitleAndIcon, which also checks the theme config's disable switch.
                    if (mComponentName != null
                            && LauncherSpecialConstants.isCustomTitlePackage(mComponentName.getPackageName())) {
                        String customTitle = DataSizeUtil.getThemeTitle(LauncherApplication.getContext(),
                                mComponentName.getClassName());
                        if (!TextUtils.isEmpty(customTitle)) {
                            mTitle = customTitle;
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Logger.error(TAG, "NameNotFoundException mComponentName " + mComponentName, e);
                    // When the package is not installed the stored title is used and mLabel is not
                    // set.
                    mTitle = readInfo.getTitle();
                }
                mNotificationNum = readInfo.getNotificationNum();
                mInstallShortcutPermission = readInfo.getShortcutPermission();
                final NotificationBadgeSwitchManager notificationBadgeManager =
                        NotificationBadgeSwitchManager.getInstance();
                if (mComponentName != null) {
                    final String packageName = mComponentName.getPackageName();
                    final boolean hideDots;
                    // The badge switch is queried with the clone flag set only for type 31.
                    if (mItemType == 31) {
                        hideDots = !notificationBadgeManager.isShowBadge(packageName, true);
                    } else {
                        hideDots = !notificationBadgeManager.isShowBadge(packageName, false);
                    }
                    // Goes through the token-gated setter with 0, so the badge flag is applied
                    // only while the token is 0.
                    setHideNotification(hideDots);
                }
            } else if (mItemType == 32) {
                // Type 32 rebuilds its component and badge state from the row and decodes its
                // icon, falling back to the bundled default icon.
                final String pkg = readInfo.getIntent();
                if (pkg != null) {
                    mComponentName = ComponentName.unflattenFromString(pkg);
                }
                // get notification
                mTitle = readInfo.getTitle();
                mNotificationNum = readInfo.getNotificationNum();
                mInstallShortcutPermission = readInfo.getShortcutPermission();
                final NotificationBadgeSwitchManager notificationBadgeManager =
                        NotificationBadgeSwitchManager.getInstance();
                final String packageName;
                if (mComponentName != null) {
                    packageName = mComponentName.getPackageName();
                    setHideNotification(!notificationBadgeManager.isShowBadge(
                            mComponentName.getPackageName(), false));
                } else {
                    packageName = null;
                }

                // build icon.
                final Bitmap origin = BitmapBytesUtils.decodeBitmap(readInfo.getIcon(),
                        "readFromValues_1_" + packageName);

                if (origin == null) {
                    final Resources res = context.getResources();
                    final Drawable defaultIcon
                            = res.getDrawable(R.drawable.default_icon, null);
                    mIconBitmap = BitmapUtils.toBitmap(defaultIcon);
                } else {
                    mIconBitmap = origin;
                }
                // The origin drawable wraps the undecorated bitmap, before decoration replaces
                // mIconBitmap.
                mOriginIconDrawable = new IconDrawable(null, mIconBitmap);

                // Decoration is applied only when a component name was restored.
                if (mComponentName != null) {
                    // 装饰图标
                    final Resources res = context.getResources();
                    final IconDrawable defaultIcon = new IconDrawable(res, mIconBitmap);
                    mIconBitmap = BitmapUtils.decorateIcon(context, defaultIcon);
                }
            } else if (mItemType == 40
                    || mItemType == 41
                    || mItemType == 42
                    || mItemType == 62
                    || mItemType == 64) {
                // Shortcut-style types parse the intent as a URI; a malformed string leaves
                // mIntent null, and with it the component name.
                mTitle = readInfo.getTitle();
                try {
                    final String intentString = readInfo.getIntent();
                    if (intentString != null) {
                        mIntent = Intent.parseUri(intentString, 0);
                    }
                } catch (URISyntaxException e) {
                    mIntent = null;
                }
                if (mIntent != null) {
                    mComponentName = mIntent.getComponent();
                }
                mStatus = readInfo.getRestored();
                final String packageName;
                final String iconPackage = readInfo.getIconPackage();
                final String iconResource = readInfo.getIconResource();
                // A stored icon resource takes precedence over the icon blob, but only when both
                // package and resource names are present.
                if (iconPackage != null && iconResource != null) {
                    mIconResource = new Intent.ShortcutIconResource();
                    mIconResource.resourceName = iconResource;
                    mIconResource.packageName = iconPackage;
                    mIconBitmap = BitmapUtils.loadIcon(mIconResource, context);
                } else {
                    if (mComponentName != null) {
                        packageName = mComponentName.getPackageName();
                    } else {
                        packageName = null;
                    }

                    mIconBitmap = BitmapBytesUtils.decodeBitmap(readInfo.getIcon(),
                            "readFromValues_2_" + packageName);
                }

                // Any missing or undecodable icon falls back to the bundled default icon, so later
                // steps always have a bitmap.
                if (mIconBitmap == null) {
                    Resources res = context.getResources();
                    Drawable defaultIcon = res.getDrawable(R.drawable.default_icon, null);
                    mIconBitmap = BitmapUtils.toBitmap(defaultIcon);
                }

                // Kept undecorated here so it can serve as the base for the clone icon and be
                // written back by writeToValues.
                mOriginIconDrawable = new IconDrawable(context.getResources(), mIconBitmap);
                // Type 41 asks the package manager for the clone user's icon; if none is returned,
                // the bitmap stays undecorated.
                if (mItemType == 41) {
                    Bitmap bitmap = null;
                    PackageManager pm = SystemServices.getPackageManager();
                    if (mUser != null) {
                        bitmap = CloneAppManager.getCloneAppIconFromPackageManager(context, pm, "", "", mOriginIconDrawable,
                                mUser.getUser());
                    }
                    if (bitmap != null) {
                        mIconBitmap = bitmap;
                    }

                } else if ((LauncherSpecialConstants.SHORTCUT_HOST_COMPONENT.equals(getComponentName())) && mUser != null) {
                    // For the shortcut host component, the live icon of the package's shortcut
                    // whose intent matches this item replaces the bitmap; with no match, the
                    // stored bitmap stays undecorated.
                    for (ShortcutInfoCompat shortcut : ShortcutLoader.getInstance(context)
                            .queryPackageShortcuts(getPackageName(), mUser.getUser())) {
                        Intent shortcutIntent = shortcut.createDeepShortcutIntent();
                        if (IntentUtils.isSameIntent(getIntent(), shortcutIntent)) {
                            Drawable iconDrawable = SystemServices.getLauncherApps().getShortcutIconDrawable(
                                    shortcut.getShortcutInfo(), LauncherEnvironmentManager.getIconDensity());
                            mIconBitmap = BitmapUtils.toBitmap(iconDrawable);
                        }
                    }
                } else {
                    // All other shortcut-style items get the standard icon decoration.
                    IconDrawable icon = new IconDrawable(context.getResources(), mIconBitmap);
                    mIconBitmap = BitmapUtils.decorateIcon(context, icon);
                }
            } else if (mItemType == 20 || mItemType == 21) {
                mAppWidgetId = readInfo.getAppWidgetId();
                mAppWidgetColor = readInfo.getAppWidgetColor();
                mRestoreStatus = readInfo.getRestored();
                // The log tag reads mComponentName before the provider is parsed below, so it
                // shows whatever name the field held before this row.
                mIconBitmap = BitmapBytesUtils.decodeBitmap(readInfo.getIcon(),
                        "readFromValues_3_"
                                + (mComponentName != null ? mComponentName.getPackageName() : null)
                        );
                // For types 20 and 21 the provider column fills mComponentName, not mProvider.
                final String pkg = readInfo.getAppWidgetProvider();
                if (pkg != null) {
                    mComponentName = ComponentName.unflattenFromString(pkg);
                }
                // Without a stored preview, the preview is fetched by component name; it can still
                // end up null.
                if (mIconBitmap == null && mComponentName != null) {
                    // 从包管理器获取组件中的icon
                    mIconBitmap = AppWidgetUtils.getPreviewBitmapByName(
                            LauncherApplication.getContext(), mComponentName);
                }

                try {
                    final String intentString = readInfo.getIntent();
                    if (intentString != null) {
                        mIntent = Intent.parseUri(intentString, 0);
                    }
                } catch (URISyntaxException e) {
                    mIntent = null;
                }

                mTitle = readInfo.getTitle();
            } else if (mItemType == 50) {
                // Type 50 keeps the provider and the component separate: mProvider comes from the
                // provider column and mComponentName plus a launch intent from the intent column.
                mAppWidgetId = readInfo.getAppWidgetId();
                Logger.debug(TAG, "read values: " + mAppWidgetId);
                mAppWidgetColor = readInfo.getAppWidgetColor();
                mRestoreStatus = readInfo.getRestored();

                final String provider = readInfo.getAppWidgetProvider();
                if (provider != null) {
                    mProvider = ComponentName.unflattenFromString(provider);
                }
                Logger.debug(TAG, "read values: " + "mProvider= " + mProvider);
                final String pkg = readInfo.getIntent();
                if (pkg != null) {
                    mComponentName = ComponentName.unflattenFromString(pkg);
                    Logger.debug(TAG, "read values: " + "mComponentName= " + mComponentName);
                    mIntent = AppInfo.makeLaunchIntent(mComponentName);
                }

                final byte data[] = readInfo.getIcon();
                mIconBitmap = BitmapBytesUtils.decodeBitmap(data,
                        "readFromValues_4_"
                                + (mComponentName != null ? mComponentName.getPackageName() : null)
                        );
                // The preview fallback looks up by mProvider here, not by the component name.
                if (mIconBitmap == null && mProvider != null) {
                    // 从包管理器获取组件中的icon
                    mIconBitmap = AppWidgetUtils.getPreviewBitmapByName(
                            LauncherApplication.getContext(), mProvider);
                }

                mTitle = readInfo.getTitle();
            } else if (mItemType == 10) {
                mTitle = readInfo.getTitle();
                mOptions = readInfo.getOptions();
                mFolderColorIndex = readInfo.getFolderColorIndex();
            } else if (mItemType == 36) {
                // Type 36 restores only its title and component id.
                mTitle = readInfo.getTitle();
                mComponentId = readInfo.getComponentId();
            } else if (mItemType == 43) {
                // Type 43 stores its component name flattened in the intent column.
                mTitle = readInfo.getTitle();
                final String pkg = readInfo.getIntent();
                if (pkg != null) {
                    mComponentName = ComponentName.unflattenFromString(pkg);
                }
            }
            // Common columns are read for every item type, including types with no branch above.
            mActivateFlag = readInfo.getUnclickedFlag();
            mInstallType = readInfo.getInstallType();
            mAppClassfication = readInfo.getAppClassification();
            // For types that set no component above, a null component name is registered.
            if (AppActivateFlagManager.getInstance().shouldShowIcon(
                    mInstallType, mItemType, mActivateFlag)) {
                AppActivateFlagManager.getInstance().addNewInstalledApp(mComponentName);
            }

            mAppIndicate = readInfo.getAppIndicate();
        }
    }

    /**
     * Clamps the requested width: zero or less uses the default dimension, and anything wider than
     * the screen becomes four fifths of it. Example: screen 1080, request 1200 gives 864; request
     * 1000 stays 1000.
     */
    public void setActivityViewWidth(int maxWidth) {
        int maxSpanWidth = LauncherEnvironmentManager.getInstance().getScreenWidth();
        int spanWidth;
        if (maxWidth <= 0) {
            spanWidth = Launcher.getLauncher().getResources().getDimensionPixelSize(
                    R.dimen.default_activityview_width); //默认宽度
        } else {
            spanWidth = maxWidth;
        }

        mActivityViewWidth =
                spanWidth > maxSpanWidth ?
                        (4 * maxSpanWidth / 5) : spanWidth;
    }

    public int getActivityViewWidth() {
        return mActivityViewWidth;
    }

    /**
     * Same clamp as the width, except that a height equal to the screen also shrinks. Example:
     * screen 2340, request 2340 gives 1872, while request 2339 stays 2339.
     */
    public void setActivityViewHeight(int height) {
        int maxSpanHeight = LauncherEnvironmentManager.getInstance().getScreenHeight();
        int spanHeight;
        if (height <= 0) {
            spanHeight = Launcher.getLauncher().getResources().getDimensionPixelSize(
                    R.dimen.default_activityview_height); //默认高度
        } else {
            spanHeight = height;
        }

        mActivityViewHeight =
                spanHeight >= maxSpanHeight ?
                        (4 * maxSpanHeight / 5) : spanHeight;
    }

    public int getActivityViewHeight() {
        return mActivityViewHeight;
    }

    public void setActivityViewComponent(ComponentName componentName) {
        mActivityViewComponent = componentName;
    }

    public ComponentName getActivityViewComponent() {
        return mActivityViewComponent;
    }

    public long getFirstInstallTime() {
        return mFirstInstallTime;
    }

    public void setFirstInstallTime(long firstInstallTime) {
        setFirstInstallTime(firstInstallTime, 0);
    }

    /**
     * Token-gated like the other setters; the one-argument form applies only while the token is 0.
     */
    public void setFirstInstallTime(long firstInstallTime, long hashCode) {
        if (mUpdateInfoHashCode != hashCode) {
            return;
        }
        mFirstInstallTime = firstInstallTime;
    }

    public void setComponentId(int identity) {
        mComponentId = identity;
    }

    public int getComponentId() {
        return mComponentId;
    }

    public void setDisabledFlag(boolean isDisabled) {
        mIsDisabled = isDisabled;
    }

    public boolean isDisabledFlag() {
        return mIsDisabled;
    }

    /**
     * The form shortcut-style items store in the intent column: the promised intent URI first,
     * then the intent URI, else null.
     */
    public String getShortcutIntentInDatabase() {
        return mPromisedIntent != null ? mPromisedIntent.toUri(0)
                : (mIntent != null ? mIntent.toUri(0) : null);
    }

    /**
     * Maps the label to an alphabetical section key. An empty key gives "...", a leading letter is
     * returned as a one-character string, a leading digit gives "#", and anything else gives
     * "...". Example: a key starting with "7" returns "#".
     */
    public String getIndexStr() {
        String indexStr = AlphabetUtils.getAlphabetKey(getLebel());
        if (TextUtils.isEmpty(indexStr)) {
            return ItemViewAttributeMessage.ALPHABET_INDEX_OTHER;
        }
        String indexStrWord = indexStr.substring(0, 1);
        if (Character.isLetter(indexStrWord.charAt(0))) {
            return indexStrWord;
        } else if (Character.isDigit(indexStrWord.charAt(0))) {
            return ItemViewAttributeMessage.ALPHABET_INDEX_NUMBER;
        } else {
            return ItemViewAttributeMessage.ALPHABET_INDEX_OTHER;
        }
    }

    public String getPackageName() {
        String pkg = null;
        // An explicit package on the intent wins over the package of its component.
        if (mIntent != null) {
            pkg = mIntent.getPackage();
            if (pkg == null && mIntent.getComponent() != null) {
                pkg = mIntent.getComponent().getPackageName();
            }
            if (pkg != null) {
                return pkg;
            }
        }
        // Returns "" rather than null when no package can be found.
        return "";
    }


}
