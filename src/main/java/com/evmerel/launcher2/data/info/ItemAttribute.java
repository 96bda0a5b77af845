/*
 * Holds the mutable state of one launcher item and moves it between a stored row and memory: type,
 * rank, title, intent, component, user, icons, badge count and widget fields. readFromValues fills
 * the fields from a DataItem and picks which columns to read by the numeric item type.
 * writeToValues puts them back into ContentValues by the same type. Most setters come in pairs:
 * the two-argument form applies only when its hash code equals updateHashCode, and the
 * one-argument form passes 0, so it takes effect only while updateHashCode is still 0. updateFrom
 * and updateFromSimple merge another instance field by field and report whether anything changed,
 * while copy, clone and the copy constructor build new instances with different depth.
 */
package com.evmerel.launcher2.data.info;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.data.loading.LauncherLoadManager;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;

import launcher.appflag.AppActivateFlagManager;
import app.launcher.debug.CommonAttribute;
import app.launcher.debug.DataItem;
import app.badge.NotificationBadgeSwitchManager;
import app.clone.CloneAppManager;
import icon.IconProcessUtil;
import app.iconcache.IconCache;
import intents.IntentUtils;
import log2.Logger;
import app.launcher.LauncherModel;
import app.shortcut.ShortcutLoader;
import sysutil.SystemServices;
import profile.UserProfileRepository;
import app.util3.AppWidgetUtils;
import app.util3.BitmapUtils;
import app.util3.CommonUtils2;
import app.util3.CopyableBitmapDrawable;
import app.util3.LauncherSpecialConstants;
import app.util3.LauncherUtilities;
import app.util3.LocaleIndexer;
import app.util3.TraceHelper;

import java.net.URISyntaxException;

/**
 * Item属性信息
 */
public class ItemAttribute {
    /**
     * Set by setKey, and by readFromValues for types 30 and 31, where it takes the resolved label
     * before any clone or custom title is applied. It stays null otherwise.
     */
    public String key;

    /**
     * -1 means no id has been set. setId changes it only under the matching update hash code, and
     * the copy constructor puts -1 here instead of the source's id.
     */
    public long id = -1L;

    /**
     * -1 until a type is read or set. readFromValues, writeToValues, getComponentName and the
     * type-checked icon setters all branch on this value, so it must be set before those are
     * relied on.
     */
    public int itemType = -1;

    public int rank = 0;

    /**
     * getComponentName prefers this intent's component over the componentName field for every type
     * except 20 and 21, and getPackageName4 reads its package from here.
     */
    public Intent intent = null;

    public int group = 0;

    /**
     * For types 32, 40, 41, 42, 62 and 64, readFromValues wraps the unprocessed bitmap here before
     * iconBitmap may be replaced by a processed one. writeToValues prefers this drawable over
     * iconBitmap when it flattens icons for those types.
     */
    public Drawable iconDrawable = null;

    /**
     * Raw icon bytes from the stored row, kept undecoded by readFromValues for types 30 and 31.
     * That path decodes nothing into iconBitmap.
     */
    public byte[] iconBytes = null;

    /**
     * The single-argument setter, applyIconBitmap and updateFrom leave this unchanged when the
     * type is 30 or 31. Only setIconBitmap with doNotCheckType set to true can write it for those
     * types.
     */
    public Bitmap iconBitmap = null;

    /**
     * When true, writeToValues leaves the icon column out for types 40, 41, 42, 62 and 64.
     */
    public boolean systemFlag = false;

    /**
     * For types 20 and 21, readFromValues fills this from the widget provider string, and
     * getComponentName returns it as it stands. For other types the intent's component takes
     * precedence.
     */
    public ComponentName componentName = null;

    /**
     * Volatile, so a write from one thread is visible to reads from another. setLoaded goes
     * through the hash code check and setLoadedWithoutCheck does not.
     */
    public volatile boolean loaded = false;

    /**
     * Badge count. It is written by setNotificationNum and also by setFlags.
     */
    public int notificationNum = 0;

    // 是否隐藏通知数
    public boolean hideNotification = false;

    /**
     * Defaults to 1. setShortcutPermission2 writes it without the hash code check, and the other
     * setters do not.
     */
    public int shortcutPermission = 1;

    /**
     * Stays -1 unless it is read for types 20, 21 or 50 or set explicitly.
     */
    public int appWidgetId = -1;

    /**
     * When true, writeToValues does not write the icon for types 40, 41, 42, 62 and 64. The copy
     * constructor carries it over, but updateFrom does not.
     */
    public boolean pendingUpdate = false;

    /**
     * Stored in the unclickedFlag column. Together with installType and itemType it decides
     * whether the component is registered with AppActivateFlagManager as a new app.
     */
    public int activateFlag = 0;

    public int installType = -1;

    /**
     * Defaults to "EX", which getName reports. Both merge methods ignore a null incoming value, so
     * a merge can replace it only with another non-null string.
     */
    public String appClassification = "EX";

    /**
     * 带hashCode的修改只有在hashCode与updateHashCode一致时才生效，否则修改被舍弃
     */
    public volatile long updateHashCode = 0L;

    /**
     * readFromValues loads this only for type 36, but writeToValues writes it for every type.
     */
    public int componentId = 0;

    /**
     * -1 until setMaxWidth runs. That setter clamps the value against the screen width.
     */
    public int maxWidth = -1;

    /**
     * -1 until setMaxHeight runs. That setter clamps the value against the screen height.
     */
    public int maxHeight = -1;

    /**
     * Used only through its own setter and getter. Neither updateFrom nor the copy constructor
     * carries it over.
     */
    public ComponentName lastComponent = null;

    /**
     * For type 50 this is parsed from the appWidgetProvider column and used for a preview bitmap
     * when the stored icon does not decode. writeToValues writes it back only for that type.
     */
    public ComponentName providerComponent = null;

    /**
     * Read and written only for type 10, and merged by updateFrom.
     */
    public int folderColorIndex = 0;

    /**
     * The no-argument constructor sets this to the current user, while the (id, hashCode)
     * constructor leaves it null. After readFromValues it is never null, because that method falls
     * back to the current user.
     */
    public UserHandleCompat user;

    /**
     * May hold null. getTitle reports null as a single space.
     */
    public CharSequence title;

    /**
     * Only getFlags, toString's callers and the copy constructor read this. setFlags writes
     * notificationNum, not this field.
     */
    public int flags;

    public CharSequence subtitle;

    /**
     * Read and written only for type 10.
     */
    public int options;

    public String appWidgetColor;

    /**
     * Maps to the restored column for widget types 20, 21 and 50. Types 40, 41, 42, 62 and 64 use
     * restoredExtra for that same column.
     */
    public int restored;

    /**
     * When a row stores both iconPackage and iconResource, readFromValues builds this and loads
     * the icon from it instead of from the stored bytes. writeToValues writes both columns back.
     */
    public Intent.ShortcutIconResource shortcutIconResource;

    /**
     * When non-null, getIntentUri uses this in place of intent.
     */
    public Intent shortcutIntent;

    /**
     * Holds the restored column for types 40, 41, 42, 62 and 64, both when reading and when
     * writing.
     */
    public int restoredExtra;

    public int otherExtra;

    public int appIndicate;

    public boolean expandable;

    public long extraValue;

    /**
     * Compared and merged by updateFrom, but writeToValues does not store it.
     */
    public int orderIndex;

    public ItemAttribute() {
        // Objects built this way start with a non-null user, and every other field keeps its
        // declared default.
        user = UserHandleCompat.getMyUser();
    }

    /**
     * A copy of this attribute that can be edited and written back (a folder rename edits the
     * copy's title, then updates the item with it). Field values are copied as they are.
     */
    public ItemAttribute copy() {
        // Unlike the copy constructor, this keeps id, key and updateHashCode. It also shares the
        // same intent, bitmap, drawable and component objects instead of rebuilding them.
        ItemAttribute copy = new ItemAttribute();
        copy.key = key;
        copy.id = id;
        copy.itemType = itemType;
        copy.rank = rank;
        copy.intent = intent;
        copy.group = group;
        copy.iconDrawable = iconDrawable;
        copy.iconBytes = iconBytes;
        copy.iconBitmap = iconBitmap;
        copy.systemFlag = systemFlag;
        copy.componentName = componentName;
        copy.loaded = loaded;
        copy.notificationNum = notificationNum;
        copy.hideNotification = hideNotification;
        copy.shortcutPermission = shortcutPermission;
        copy.appWidgetId = appWidgetId;
        copy.pendingUpdate = pendingUpdate;
        copy.activateFlag = activateFlag;
        copy.installType = installType;
        copy.appClassification = appClassification;
        // Because the copy carries the same update hash code, its hash-gated setters accept
        // exactly the codes this instance accepts.
        copy.updateHashCode = updateHashCode;
        copy.componentId = componentId;
        copy.maxWidth = maxWidth;
        copy.maxHeight = maxHeight;
        copy.lastComponent = lastComponent;
        copy.providerComponent = providerComponent;
        copy.folderColorIndex = folderColorIndex;
        copy.user = user;
        copy.title = title;
        copy.flags = flags;
        copy.subtitle = subtitle;
        copy.options = options;
        copy.appWidgetColor = appWidgetColor;
        copy.restored = restored;
        copy.shortcutIconResource = shortcutIconResource;
        copy.shortcutIntent = shortcutIntent;
        copy.restoredExtra = restoredExtra;
        copy.otherExtra = otherExtra;
        copy.appIndicate = appIndicate;
        copy.expandable = expandable;
        copy.extraValue = extraValue;
        copy.orderIndex = orderIndex;
        return copy;
    }

    /**
     * Looks first at the intent's explicit package, then at the package of the intent's component,
     * and returns "" when intent is null or both are absent, so the result is never null. For
     * example, an intent with no package but component p.q/.Main gives "p.q". Unlike
     * getPackageName, it never looks at the componentName field.
     */
    public String getPackageName4() {
        String packageName = "";
        if (this.intent != null) {
            packageName = this.intent.getPackage();
            if (packageName == null && this.intent.getComponent() != null) {
                packageName = this.intent.getComponent().getPackageName();
            }
        }
        return (packageName != null) ? packageName : "";
    }

    /**
     * 设置id
     *
     * @param id 索引id
     * @param hashCode 更新hashCode
     */
    public void setId(long id, long hashCode) {
        // A mismatched code drops the new id silently, and the caller gets no signal that it was
        // ignored.
        if (hashCode != updateHashCode) {
            return;
        }
        this.id = id;
    }

    public Intent getShortcutIntent() {
        return this.shortcutIntent;
    }

    /**
     * set快捷方式权限
     *
     * @param shortcutPermission 快捷方式权限
     */
    public void setShortcutPermission(int shortcutPermission) {
        // Passing 0 means the change lands only while updateHashCode is 0, as it is after the
        // no-argument constructor.
        setShortcutPermission(shortcutPermission, 0);
    }

    public ComponentName getProviderComponent() {
        return providerComponent;
    }

    /**
     * set快捷方式权限
     *
     * @param shortcutPermission 快捷方式权限
     * @param hashCode 更新hashCode
     */
    public void setShortcutPermission(int shortcutPermission, long hashCode) {
        // The log runs before the check, so rejected calls are logged too.
        Logger.d("Launcher.ItemViewAttributeMessage", "setInstallShortcutPermission mUpdateInfoHashCode"
                + updateHashCode);
        if (hashCode != updateHashCode) {
            return;
        }
        this.shortcutPermission = shortcutPermission;
    }

    public int getRank() {
        return rank;
    }

    /**
     * setIntent
     *
     * @param intent intent传递参数
     */
    public void setIntent(Intent intent) {
        // Uses update code 0, so once replaceUpdateHashCode has moved the code away from 0 this
        // call has no effect.
        setIntent(intent, 0);
    }

    public int getRestored() {
        return restored;
    }

    /**
     * setIntent
     *
     * @param intent intent传递参数
     * @param hashCode 更新hashCode
     */
    public void setIntent(Intent intent, long hashCode) {
        if (hashCode != updateHashCode) {
            return;
        }
        this.intent = intent;
    }

    public int getGroup() {
        return group;
    }

    /**
     * set加载标志
     *
     * @param loaded 加载标志
     */
    public void setLoaded(boolean loaded) {
        setLoaded(loaded, 0);
    }

    /**
     * 获取IntentUri
     *
     * @return IntentUri
     */
    public String getIntentUri() {
        // shortcutIntent wins over intent, and the result is null when both are null.
        // writeToValues stores this string for types 40, 41, 42, 62 and 64.
        String intentUri = null;
        if (this.shortcutIntent != null) {
            intentUri = shortcutIntent.toUri(0);
        } else if (this.intent != null) {
            intentUri = intent.toUri(0);
        }
        return intentUri;
    }

    /**
     * set加载标志
     *
     * @param loaded 加载标志
     * @param hashCode 更新hashCode
     */
    public void setLoaded(boolean loaded, long hashCode) {
        // Same gate as the other two-argument setters. setLoadedWithoutCheck is the ungated
        // alternative.
        if (hashCode != updateHashCode) {
            return;
        }
        this.loaded = loaded;
    }

    public int getRestoredExtra() {
        return restoredExtra;
    }

    /**
     * 设置itemType
     *
     * @param itemType 视图类型
     */
    public void setItemType(int itemType) {
        setItemType(itemType, 0);
    }

    public int getOtherExtra() {
        return otherExtra;
    }

    /**
     * 设置itemType
     *
     * @param itemType 视图类型
     * @param hashCode 更新hashCode
     */
    public void setItemType(int itemType, long hashCode) {
        if (hashCode != updateHashCode) {
            return;
        }
        // Changing the type here alters how readFromValues, writeToValues, getComponentName and
        // the icon setters treat this item.
        this.itemType = (itemType);
    }

    /**
     * A null title is reported as a single space, not null, so callers never see null from this
     * getter.
     */
    public CharSequence getTitle() {
        return title == null ? " " : title;
    }

    /**
     * 设置key
     *
     * @param key key
     */
    public void setKey(String key) {
        // Not gated by updateHashCode. readFromValues calls this with the resolved label for types
        // 30 and 31.
        this.key = key;
    }

    public UserHandleCompat getUser() {
        return user;
    }

    /**
     * setNotificationNum
     *
     * @param notificationNum 通知数
     */
    public void setNotificationNum(int notificationNum) {
        setNotificationNum(notificationNum, 0);
    }

    public boolean isExpandable() {
        return expandable;
    }

    /**
     * setNotificationNum
     *
     * @param notificationNum 通知数
     * @param hashCode 更新hashCode
     */
    public void setNotificationNum(int notificationNum, long hashCode) {
        if (hashCode != updateHashCode) {
            return;
        }
        this.notificationNum = notificationNum;
    }

    public boolean isHideNotification() {
        return hideNotification;
    }

    /**
     * setProviderComponent
     *
     * @param providerComponent provider组件
     */
    public void setProviderComponent(ComponentName providerComponent) {
        // Not gated by updateHashCode.
        this.providerComponent = providerComponent;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * set排名
     *
     * @param rank 排名
     */
    public void setRank(int rank) {
        setRank(rank, 0);
    }

    public boolean isPendingUpdate() {
        return pendingUpdate;
    }

    /**
     * set排名
     *
     * @param rank 排名
     * @param hashCode 更新hashCode
     */
    public void setRank(int rank, long hashCode) {
        // Example: after replaceUpdateHashCode(7, 0), setRank(5) is ignored because it passes 0,
        // while setRank(5, 7) applies.
        if (hashCode != updateHashCode) {
            return;
        }
        this.rank = rank;
    }

    public boolean isSystemFlag() {
        return systemFlag;
    }

    /**
     * setRestored
     *
     * @param restored 恢复
     * @param hashCode 更新hashCode
     */
    public void setRestored(int restored, long hashCode) {
        if (hashCode != updateHashCode) {
            return;
        }
        this.restored = restored;
    }

    /**
     * 复制状态值
     *
     * @param appStateInfo 状态信息
     */
    public void copyFromState(CommonAttribute appStateInfo) {
        // A null state leaves every field unchanged. Apart from that, the state's values overwrite
        // these fields without the hash code check.
        if (appStateInfo != null) {
            this.notificationNum = appStateInfo.getNotificationNum();
            this.activateFlag = appStateInfo.getUnclickedFlag();
            this.installType = appStateInfo.getInstallType();
            this.appClassification = appStateInfo.getAppClassification();
            this.shortcutPermission = appStateInfo.getShortcutPermission();
            // shouldShowIcon sees the installType and activateFlag just copied, together with the
            // current itemType, so itemType must already be set before this call. The registration
            // uses the componentName field directly, not getComponentName.
            if (AppActivateFlagManager.getInstance().shouldShowIcon(
                    installType, itemType, activateFlag)) {
                AppActivateFlagManager.getInstance().addNewInstalledApp(componentName);
            }
            this.appIndicate = appStateInfo.getAppIndicate();
        }
    }

    /**
     * setGroup
     *
     * @param group 分组
     */
    public void setGroup(int group) {
        setGroup(group, 0);
    }

    /**
     * 从数据库读取的值初始化属性
     *
     * @param dataItem 数据库中的条目
     */
    public void readFromValues(DataItem dataItem) {
        // A null dataItem leaves the object untouched. Otherwise the item type is read first,
        // because both the user choice and the column set depend on it.
        if (dataItem != null) {
            // The application instance serves as context for resources, profile lookups and icon
            // processing throughout the method.
            Context context = LauncherApplication.getInstance();
            long serialNumber = dataItem.getProfileId();
            int type = dataItem.getItemType();
            this.itemType = type;
            // Types 31, 41 and 64 skip the serial-number lookup and take the clone user from
            // CloneAppManager. Every other type resolves a user from the stored profile id.
            if (type != 31 && type != 41 && type != 64) {
                UserProfileRepository repository = UserProfileRepository.getInstance(context);
                // Type 40 ignores the stored serial number and always uses the current user.
                if (this.itemType == 40) {
                    this.user = UserHandleCompat.getMyUser();
                } else if (!LauncherModel.getInstance(LauncherApplication.getInstance()).getUserCache()
                        .containsKey(serialNumber)) {
                    TraceHelper.INSTANCE.beginSection("readFromValues_mUser");
                    if ((this.user = repository.getUserForSerialNumber(serialNumber)) != null) {
                        LauncherModel.getInstance(LauncherApplication.getInstance()).getUserCache()
                                .put(serialNumber, this.user);
                    }
                    TraceHelper.INSTANCE.endSection();
                } else {
                    // A cache hit skips the repository call entirely.
                    this.user = (UserHandleCompat) LauncherModel.getInstance(LauncherApplication.getInstance())
                            .getUserCache().get(serialNumber);
                }
            } else {
                this.user = CloneAppManager.getInstance().getCloneUser();
            }
            // This fallback guarantees a non-null user from here on, which the clone icon and
            // deep-shortcut steps below depend on.
            if (this.user == null) {
                Logger.e("Launcher.ItemViewAttributeMessage", "readFromValues mUser is null");
                this.user = UserHandleCompat.getMyUser();
            }
            Logger.d("Launcher.ItemViewAttributeMessage", LauncherSpecialConstants.LOAD_TAG,
                    " serialNumber= " + serialNumber + "; mUser= " + this.user);
            rank = dataItem.getRank();
            type = this.itemType;
            // Types 30 and 31 go to the label-resolving branch at the end of this method. Every
            // other type is dispatched by the chain below.
            if (type != 30 && type != 31) {
                Bitmap cloneBitmap = null;
                // For type 32 the intent column holds a flattened component string, not an intent
                // URI.
                if (type == 32) {
                    String component = dataItem.getIntent();
                    if (component != null) {
                        this.componentName = ComponentName.unflattenFromString(component);
                    }
                    title = dataItem.getTitle();
                    notificationNum = dataItem.getNotificationNum();
                    shortcutPermission = dataItem.getShortcutPermission();
                    NotificationBadgeSwitchManager badgeManager = NotificationBadgeSwitchManager.getInstance();
                    String packageName;
                    if (this.componentName != null) {
                        packageName = this.componentName.getPackageName();
                        // hideNotification is set to the inverse of isShowBadge with false as its
                        // second argument. With no component it keeps its current value.
                        setHideNotification(!badgeManager.isShowBadge(this.componentName.getPackageName(), false));
                    } else {
                        packageName = null;
                    }
                    // The second argument is a label built from the call site and package name.
                    // When decoding fails, a bundled drawable resource supplies the bitmap, so
                    // iconBitmap is never null for this type.
                    Bitmap bitmap = BitmapUtils.bytesToBitmap(dataItem.getIcon(), "readFromValues_1_" + packageName);
                    if (bitmap == null) {
                        iconBitmap = IconProcessUtil.drawableToBitmap(
                                context.getResources().getDrawable(2131231736, null));
                    } else {
                        iconBitmap = bitmap;
                    }
                    // The drawable wraps the decoded or default bitmap before any processing, and
                    // it is created without Resources.
                    iconDrawable = new CopyableBitmapDrawable(null, iconBitmap);
                    // Only when a component is known is the bitmap run through createIconBitmap.
                    // In that case iconDrawable keeps the unprocessed image and iconBitmap holds
                    // the processed one.
                    if (this.componentName != null) {
                        iconBitmap = IconProcessUtil.createIconBitmap(context,
                                new CopyableBitmapDrawable(context.getResources(), iconBitmap));
                    }
                } else if (type != 40 && type != 41 && type != 42 && type != 62 && type != 64) {
                    // Type 10 reads only title, options and folderColorIndex.
                    if (type == 10) {
                        title = dataItem.getTitle();
                        this.options = dataItem.getOptions();
                        folderColorIndex = dataItem.getFolderColorIndex();
                    } else if (type == 43) {
                        title = dataItem.getTitle();
                        String component = dataItem.getIntent();
                        if (component != null) {
                            this.componentName = ComponentName.unflattenFromString(component);
                        }
                    } else if (type == 36) {
                        title = dataItem.getTitle();
                        componentId = dataItem.getComponentId();
                    } else if (type != 21 && type != 20) {
                        if (type == 50) {
                            appWidgetId = dataItem.getAppWidgetId();
                            Logger.d("Launcher.ItemViewAttributeMessage", "read values: " + appWidgetId);
                            appWidgetColor = dataItem.getAppWidgetColor();
                            restored = dataItem.getRestored();
                            String provider = dataItem.getAppWidgetProvider();
                            if (provider != null) {
                                providerComponent = ComponentName.unflattenFromString(provider);
                            }
                            Logger.d("Launcher.ItemViewAttributeMessage", "read values: mProvider= " + providerComponent);
                            String component = dataItem.getIntent();
                            if (component != null) {
                                this.componentName = ComponentName.unflattenFromString(component);
                                Logger.d("Launcher.ItemViewAttributeMessage",
                                        "read values: mComponentName= " + this.componentName);
                                // The launch intent is built from the same component, so
                                // getComponentName resolves to that component either way.
                                this.intent = AppInfo.makeLaunchIntent(this.componentName);
                            }
                            byte[] icon = dataItem.getIcon();
                            // Stored bytes are tried first. The provider's preview is fetched only
                            // when decoding fails and a provider is known, and otherwise
                            // iconBitmap stays null.
                            if ((iconBitmap = BitmapUtils.bytesToBitmap(icon, "readFromValues_4_"
                                    + (this.componentName != null ? this.componentName.getPackageName() : null))) == null
                                    && providerComponent != null) {
                                iconBitmap = AppWidgetUtils.getPreviewBitmapByName(LauncherApplication.getInstance(),
                                        providerComponent);
                            }
                            title = dataItem.getTitle();
                        }
                    } else {
                        // Types 20 and 21 store their provider in componentName, not in
                        // providerComponent as type 50 does.
                        appWidgetId = dataItem.getAppWidgetId();
                        appWidgetColor = dataItem.getAppWidgetColor();
                        restored = dataItem.getRestored();
                        byte[] icon = dataItem.getIcon();
                        String packageName = this.componentName != null ? this.componentName.getPackageName() : null;
                        // The stored icon is decoded only for a non-negative container. A negative
                        // container leaves iconBitmap as it was, which is null on a fresh
                        // instance.
                        if (dataItem.getContainer() >= 0L) {
                            iconBitmap = BitmapUtils.bytesToBitmap(icon, "readFromValues_3_" + packageName);
                        }
                        String provider = dataItem.getAppWidgetProvider();
                        if (provider != null) {
                            this.componentName = ComponentName.unflattenFromString(provider);
                        }
                        // The preview fallback needs all four conditions: no decoded icon, a
                        // provider, a non-negative container and
                        // SystemServices.isPreviewLoadAllowed.
                        if (iconBitmap == null && this.componentName != null && dataItem.getContainer() >= 0L
                                && SystemServices.isPreviewLoadAllowed()) {
                            TraceHelper.INSTANCE.beginSection("getPreViewBitmap");
                            iconBitmap = AppWidgetUtils.getPreviewBitmapByName(LauncherApplication.getInstance(),
                                    this.componentName);
                            TraceHelper.INSTANCE.endSection();
                        }
                        // A malformed intent URI leaves intent null, and reading continues with
                        // the title.
                        try {
                            String intentUri = dataItem.getIntent();
                            if (intentUri != null) {
                                this.intent = Intent.parseUri(intentUri, 0);
                            }
                        } catch (URISyntaxException e) {
                            this.intent = null;
                        }
                        title = dataItem.getTitle();
                    }
                } else {
                    // This branch handles types 40, 41, 42, 62 and 64, whose intent column holds a
                    // full intent URI.
                    title = dataItem.getTitle();
                    try {
                        String intentUri = dataItem.getIntent();
                        if (intentUri != null) {
                            this.intent = Intent.parseUri(intentUri, 0);
                        }
                    } catch (URISyntaxException e) {
                        this.intent = null;
                    }
                    if (this.intent != null) {
                        // The component comes only from the parsed intent, so it stays null when
                        // the URI is absent or malformed.
                        this.componentName = this.intent.getComponent();
                    }
                    // The restored column lands in restoredExtra for these types, and
                    // writeToValues writes it back from the same field.
                    restoredExtra = dataItem.getRestored();
                    String iconPackage = dataItem.getIconPackage();
                    String iconResource = dataItem.getIconResource();
                    // Both values must be present to use the icon resource. A row with only one of
                    // them falls back to the stored bytes.
                    if (iconPackage != null && iconResource != null) {
                        Intent.ShortcutIconResource resource = new Intent.ShortcutIconResource();
                        shortcutIconResource = resource;
                        resource.resourceName = iconResource;
                        resource.packageName = iconPackage;
                        iconBitmap = IconProcessUtil.getShortcutIcon(resource, context);
                    } else {
                        byte[] icon = dataItem.getIcon();
                        iconBitmap = BitmapUtils.bytesToBitmap(icon, "readFromValues_2_"
                                + (this.componentName != null ? this.componentName.getPackageName() : null));
                    }
                    // If neither source produced a bitmap, the bundled default is used, so
                    // iconBitmap is non-null from here on.
                    if (iconBitmap == null) {
                        iconBitmap = IconProcessUtil.drawableToBitmap(
                                context.getResources().getDrawable(2131231736, null));
                    }
                    // The drawable wraps the bitmap before the type-specific processing below, and
                    // writeToValues later flattens this drawable in preference to iconBitmap.
                    iconDrawable = new CopyableBitmapDrawable(context.getResources(), iconBitmap);
                    // For type 41 the clone icon replaces iconBitmap only when the API returns
                    // one. Otherwise the unprocessed bitmap stays.
                    if (this.itemType == 41) {
                        PackageManager manager = SystemServices.getPackageManager();
                        if (this.user != null) {
                            cloneBitmap = CloneAppManager.getCloneAppIconFromPackageManager(context, manager, "", "",
                                    iconDrawable, this.user.getUserHandle());
                        }
                        if (cloneBitmap != null) {
                            iconBitmap = cloneBitmap;
                        }
                    } else if (LauncherSpecialConstants.SHORTCUT_HOST_COMPONENT.equals(getComponentName())
                            && this.user != null) {
                        // 使用匹配到的系统快捷方式的图标
                        for (ShortcutInfoCompat shortcut : ShortcutLoader.getInstance(context)
                                .queryPackageShortcuts(getPackageName4(), this.user.getUserHandle())) {
                            // There is no break, so when several shortcuts of the package match
                            // the item's intent, the last match's icon wins. When none match,
                            // iconBitmap keeps the unprocessed bitmap.
                            Intent candidate = shortcut.createDeepShortcutIntent();
                            if (!IntentUtils.isSameIntent(getIntent(), candidate)) {
                                continue;
                            }
                            iconBitmap = IconProcessUtil.drawableToBitmap(SystemServices.getLauncherApps()
                                    .getShortcutIconDrawable(shortcut.getShortcutInfo(),
                                            LauncherEnvironmentManager.getIconDensity()));
                        }
                    } else {
                        // All remaining types in this branch get the processed icon, while
                        // iconDrawable keeps the unprocessed one.
                        iconBitmap = IconProcessUtil.createIconBitmap(context,
                                new CopyableBitmapDrawable(context.getResources(), iconBitmap));
                    }
                }
            } else {
                // For types 30 and 31 the intent column holds a flattened component. One
                // expression sets both componentName and a launch intent built from it.
                String component = dataItem.getIntent();
                if (component != null) {
                    this.intent = AppInfo.makeLaunchIntent(this.componentName = ComponentName.unflattenFromString(component));
                }
                PackageManager manager = SystemServices.getPackageManager();
                try {
                    boolean reloadLabel;
                    // The label is reused from the row only when the locale is unchanged, the
                    // device is not upgrading, and the cached version code equals the stored
                    // app_version. Example: stored 120 and installed 121 forces a reload.
                    if (!LocaleIndexer.getInstance().isLocaleChanged() && !LauncherApplication.isDeviceUpgrading()
                            && IconCache.getInstance().getAppVersionCode(getPackageName4()) == dataItem.getAppVersion()) {
                        reloadLabel = false;
                    } else {
                        reloadLabel = true;
                    }
                    TraceHelper.INSTANCE.beginSection("readFromValues_LanguageChd_" + reloadLabel);
                    if (reloadLabel) {
                        // The cached activity-info map keyed by component is tried first.
                        // PackageManager is queried only when the map has no entry.
                        LauncherActivityInfo info = (LauncherActivityInfo) LauncherLoadManager
                                .getInstance(LauncherApplication.getInstance()).getAllActivityInfos()
                                .get(this.componentName);
                        String readFrom;
                        if (info != null) {
                            title = info.getLabel();
                            readFrom = "systemApp_getLabel";
                        } else {
                            // The flags argument is a fixed value. A missing component throws
                            // NameNotFoundException, which skips the rest of this block.
                            title = manager.getActivityInfo(this.componentName, 786464).loadLabel(manager);
                            readFrom = "fwk_loadLabel";
                        }
                        Logger.v("Launcher.ItemViewAttributeMessage",
                                "readFromValues mComponentName:" + this.componentName + ",launcherActivityInfo:" + info
                                + ",mTitle:" + title + ",readFrom:" + readFrom);
                    } else {
                        title = dataItem.getTitle();
                    }
                    TraceHelper.INSTANCE.endSection();
                    if (TextUtils.isEmpty(title)) {
                        // When the title came from the row and is empty, PackageManager is asked
                        // once. When it was already reloaded, that repeat lookup is skipped.
                        if (!reloadLabel) {
                            title = manager.getActivityInfo(this.componentName, 786464).loadLabel(manager);
                        }
                        // As a last resort the title is the package name, or "" with no component.
                        // This keeps title non-null for the toString call below.
                        if (TextUtils.isEmpty(title)) {
                            if (this.componentName != null) {
                                title = this.componentName.getPackageName();
                            } else {
                                title = "";
                            }
                            Logger.e("Launcher.ItemViewAttributeMessage", " title is empty!!!!!");
                        }
                    }
                    // key takes the plain label before the clone title and custom title are
                    // applied. On the NameNotFoundException path this line never runs and key
                    // keeps its old value.
                    setKey(title.toString());
                    // The clone title is applied only when the label was reloaded in this call.
                    if (reloadLabel && this.itemType == 31) {
                        title = CloneAppManager.getInstance().getCloneTitle(title);
                    }
                    // A non-empty custom title for a listed package replaces title but not key.
                    if (this.componentName != null
                            && LauncherSpecialConstants.isCustomTitlePackage(this.componentName.getPackageName())) {
                        String customTitle = LauncherUtilities.getCustomTitle(LauncherApplication.getInstance(),
                                this.componentName.getClassName());
                        if (!TextUtils.isEmpty(customTitle)) {
                            title = customTitle;
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Logger.e("Launcher.ItemViewAttributeMessage", "NameNotFoundException mComponentName "
                            + this.componentName, e);
                    // The stored title is used as it stands, even if it is empty.
                    title = dataItem.getTitle();
                }
                // Raw bytes are kept without decoding, so iconBitmap is not set for these types.
                iconBytes = dataItem.getIcon();
                notificationNum = dataItem.getNotificationNum();
                shortcutPermission = dataItem.getShortcutPermission();
                NotificationBadgeSwitchManager badgeManager = NotificationBadgeSwitchManager.getInstance();
                if (this.componentName != null) {
                    // Type 31 passes true as isShowBadge's second argument, and type 30 passes
                    // false.
                    if (this.itemType == 31) {
                        setHideNotification(!badgeManager.isShowBadge(this.componentName.getPackageName(), true));
                    } else {
                        setHideNotification(!badgeManager.isShowBadge(this.componentName.getPackageName(), false));
                    }
                }
            }
            // These common fields are read for every type after its branch.
            activateFlag = dataItem.getUnclickedFlag();
            installType = dataItem.getInstallType();
            appClassification = dataItem.getAppClassification();
            // Registration uses the componentName field, which stays null for types that read no
            // component.
            if (AppActivateFlagManager.getInstance().shouldShowIcon(installType, this.itemType, activateFlag)) {
                AppActivateFlagManager.getInstance().addNewInstalledApp(this.componentName);
            }
            appIndicate = dataItem.getAppIndicate();
        }
    }

    /**
     * setGroup
     *
     * @param group 分组
     * @param hashCode 更新hashCode
     */
    public void setGroup(int group, long hashCode) {
        if (hashCode != updateHashCode) {
            return;
        }
        this.group = group;
    }

    /**
     * setActivateFlag
     *
     * @param activateFlag 是否激活
     */
    public void setActivateFlag(int activateFlag) {
        setActivateFlag(activateFlag, 0);
    }

    /**
     * 设置快捷方式权限
     *
     * @param shortcutPermission 快捷方式权限
     */
    public void setShortcutPermission2(int shortcutPermission) {
        // Skips the hash code check, unlike both setShortcutPermission overloads.
        this.shortcutPermission = shortcutPermission;
    }

    /**
     * setActivateFlag
     *
     * @param activateFlag 是否激活
     * @param hashCode 更新hashCode
     */
    public void setActivateFlag(int activateFlag, long hashCode) {
        if (hashCode != updateHashCode) {
            return;
        }
        this.activateFlag = activateFlag;
    }

    /**
     * set标题
     *
     * @param title 标题
     */
    public void setTitle(CharSequence title) {
        setTitle(title, 0);
    }

    /**
     * setLastComponent
     *
     * @param lastComponent 最后的组件信息
     */
    public void setLastComponent(ComponentName lastComponent) {
        this.lastComponent = lastComponent;
    }

    /**
     * 设置标题
     *
     * @param title 标签
     * @param hashCode 更新hashCode
     */
    public void setTitle(CharSequence title, long hashCode) {
        if (hashCode != updateHashCode) {
            return;
        }
        this.title = title;
    }

    /**
     * setMaxHeight
     *
     * @param maxHeight 最大高度
     */
    public void setMaxHeight(int maxHeight) {
        // A non-positive request falls back to the default dimension resource and is then clamped.
        int screenHeight = LauncherEnvironmentManager.getInstance().getScreenHeight();
        if (maxHeight <= 0) {
            maxHeight = Launcher.getInstance().getResources().getDimensionPixelSize(
                    R.dimen.app_widget_default_max_height);
        }
        // A value at or above the screen height becomes four fifths of it. Example: screen 2400
        // and request 3000 gives 1920, while a request of 2400 also gives 1920.
        this.maxHeight = maxHeight >= screenHeight ? screenHeight * 4 / 5 : maxHeight;
    }

    /**
     * setUser
     *
     * @param user 用户信息
     */
    public void setUser(UserHandleCompat user) {
        // A null user is logged and rejected before the hash code is consulted.
        if (user == null) {
            Logger.e("Launcher.ItemViewAttributeMessage", "user is null");
            return;
        }
        setUser(user, 0);
    }

    /**
     * setMaxWidth
     *
     * @param maxWidth 最大宽度
     */
    public void setMaxWidth(int maxWidth) {
        int screenWidth = LauncherEnvironmentManager.getInstance().getScreenWidth();
        if (maxWidth <= 0) {
            maxWidth = Launcher.getInstance().getResources().getDimensionPixelSize(
                    R.dimen.app_widget_default_max_width);
        }
        // Uses >, not >= as setMaxHeight does, so a request equal to the screen width is kept.
        // Example: screen 1080 keeps 1080, while a request of 1200 gives 864.
        this.maxWidth = maxWidth > screenWidth ? screenWidth * 4 / 5 : maxWidth;
    }

    /**
     * setUser
     *
     * @param user 用户信息
     * @param hashCode 更新hashCode
     */
    public void setUser(UserHandleCompat user, long hashCode) {
        if (hashCode != updateHashCode) {
            return;
        }
        this.user = user;
    }

    /**
     * setAppClassification
     *
     * @param appClassification app类别
     */
    public void setAppClassification(String appClassification) {
        setAppClassification(appClassification, 0);
    }

    /** The attribute name is the app classification ("EX" when unclassified). */
    public String getName() {
        return appClassification;
    }

    /**
     * 与另一个ItemAttribute比较，更新变化的值
     *
     * @param updateInfo 更新信息
     * @param hashCode 更新hashCode
     * @return 是否变化
     */
    public boolean updateFrom(ItemAttribute updateInfo, long hashCode) {
        // Not touched here: id, key, group, flags, pendingUpdate, providerComponent,
        // lastComponent, shortcutIntent, shortcutIconResource, restoredExtra, maxWidth and
        // maxHeight. The return value is true when any compared field changed, subject to the icon
        // rule below.
        boolean result = false;
        // A mismatched code returns false before updateInfo is read at all.
        if (hashCode != updateHashCode) {
            return false;
        }

        if (updateInfo != null) {
            // itemType is merged first, so the icon rules below test the incoming type, not the
            // old one.
            if (updateInfo.getItemType() != itemType) {
                itemType = updateInfo.getItemType();
                result = true;
            }
            if (updateInfo.getRank() != rank) {
                rank = updateInfo.getRank();
                result = true;
            }
            //  更新Title
            CharSequence newTitle = updateInfo.title;
            // An empty incoming title never clears the current one. It is only logged.
            if (!TextUtils.isEmpty(newTitle)) {
                if (!CommonUtils2.equalsNullable(newTitle, title)) {
                    title = newTitle;
                    result = true;
                }
            } else {
                Logger.w("Launcher.ItemViewAttributeMessage", LauncherSpecialConstants.ERROR_TAG,
                        "newTitle is empty !");
            }
            Intent newIntent = updateInfo.getIntent();
            // Unlike title, the intent, componentName, subtitle and user carry no empty check.
            // When equalsNullable reports a difference, the incoming value is taken, whatever it
            // is.
            if (!CommonUtils2.equalsNullable(newIntent, this.intent)) {
                Logger.d("Launcher.ItemViewAttributeMessage", LauncherSpecialConstants.ERROR_TAG,
                        "newIntent: " + newIntent + ", mIntent: " + this.intent);
                this.intent = newIntent;
                result = true;
            }
            if (updateInfo.isSystemFlag() != systemFlag) {
                systemFlag = updateInfo.isSystemFlag();
                result = true;
            }
            ComponentName componentName = updateInfo.getComponentName();
            if (!CommonUtils2.equalsNullable(componentName, this.componentName)) {
                this.componentName = componentName;
                result = true;
            }
            if (updateInfo.getOrderIndex() != orderIndex) {
                orderIndex = updateInfo.getOrderIndex();
                result = true;
            }
            if (updateInfo.isExpandable() != expandable) {
                expandable = updateInfo.isExpandable();
                result = true;
            }
            // 更新icon
            Bitmap newIconBitmap = updateInfo.getIconBitmap();
            // A different non-null bitmap is stored for any type except 30 and 31, but it counts
            // as a change only for types 32, 40, 41 and 42. Example: a type 50 item with a new
            // preview gets the bitmap while result stays unaffected.
            if (!CommonUtils2.equalsNullable(newIconBitmap, this.iconBitmap) && newIconBitmap != null) {
                if (itemType != 30 && itemType != 31) {
                    iconBitmap = newIconBitmap;
                }
                if (itemType == 40 || itemType == 41 || itemType == 42 || itemType == 32) {
                    result = true;
                }
            }
            Drawable newIconDrawable = updateInfo.getIconDrawable();
            // The drawable is replaced, and counted as a change, only for types 32, 40, 41 and 42.
            // For other types a differing drawable is just logged.
            if (!CommonUtils2.equalsNullable(iconDrawable, newIconDrawable) && newIconDrawable != null) {
                Logger.d("Launcher.ItemViewAttributeMessage", LauncherSpecialConstants.ERROR_TAG, "IconDrawable update is not equal");
                if (itemType == 40 || itemType == 41 || itemType == 42 || itemType == 32) {
                    iconDrawable = newIconDrawable;
                    result = true;
                }
            }
            CharSequence newSubtitle = updateInfo.getSubtitle();
            if (!CommonUtils2.equalsNullable(newSubtitle, this.subtitle)) {
                this.subtitle = newSubtitle;
                result = true;
            }
            // 用户信息
            UserHandleCompat newUser = updateInfo.getUser();
            if (!CommonUtils2.equalsNullable(newUser, this.user)) {
                this.user = newUser;
                result = true;
            }
            if (updateInfo.isLoaded() != loaded) {
                loaded = updateInfo.isLoaded();
                result = true;
            }
            if (updateInfo.getNotificationNum() != notificationNum) {
                notificationNum = updateInfo.getNotificationNum();
                result = true;
            }
            if (updateInfo.isHideNotification() != hideNotification) {
                hideNotification = updateInfo.isHideNotification();
                result = true;
            }
            if (updateInfo.getShortcutPermission() != shortcutPermission) {
                shortcutPermission = updateInfo.getShortcutPermission();
                result = true;
            }
            if (updateInfo.getOptions() != options) {
                options = updateInfo.getOptions();
                result = true;
            }
            if (updateInfo.getAppWidgetId() != appWidgetId) {
                appWidgetId = updateInfo.getAppWidgetId();
                result = true;
            }
            if (updateInfo.getAppWidgetColor() != appWidgetColor) {
                appWidgetColor = updateInfo.getAppWidgetColor();
                result = true;
            }
            if (updateInfo.getFolderColorIndex() != folderColorIndex) {
                folderColorIndex = updateInfo.getFolderColorIndex();
                result = true;
            }
            if (updateInfo.getRestored() != restored) {
                restored = updateInfo.getRestored();
                result = true;
            }
            if (updateInfo.getActivateFlag() != activateFlag) {
                activateFlag = updateInfo.getActivateFlag();
                result = true;
            }
            if (updateInfo.getInstallType() != installType) {
                installType = updateInfo.getInstallType();
                result = true;
            }
            // A null incoming classification is ignored, so "EX" or an earlier value survives.
            if (updateInfo.getAppClassification() != null && !updateInfo.getAppClassification().equals(appClassification)) {
                appClassification = updateInfo.getAppClassification();
                result = true;
            }
            if (updateInfo.getAppIndicate() != appIndicate) {
                appIndicate = updateInfo.getAppIndicate();
                result = true;
            }
            if (updateInfo.getComponentId() != componentId) {
                componentId = updateInfo.getComponentId();
                result = true;
            }
            if (updateInfo.getExtraValue() != extraValue) {
                extraValue = updateInfo.getExtraValue();
                result = true;
            }
        }

        return result;
    }

    /**
     * setAppClassification
     *
     * @param appClassification app分类
     * @param hashCode 更新hashCode
     */
    public void setAppClassification(String appClassification, long hashCode) {
        if (hashCode != updateHashCode) {
            return;
        }
        this.appClassification = appClassification;
    }

    /**
     * 只更新部分属性
     *
     * @param updateInfo 更新信息
     * @return 是否更新
     */
    public boolean updateFromSimple(ItemAttribute updateInfo) {
        // No hash code check here, and only title, component, badge, permission, activation,
        // install, classification, indicate, componentId and extraValue are compared. Icons,
        // intent, type, rank and user are left alone.
        boolean result = false;
        if (updateInfo != null) {
            CharSequence newTitle = updateInfo.title;
            // As in updateFrom, an empty incoming title is skipped.
            if (!TextUtils.isEmpty(newTitle) && !CommonUtils2.equalsNullable(newTitle, title)) {
                title = newTitle;
                result = true;
            }

            ComponentName componentName = updateInfo.getComponentName();
            if (!CommonUtils2.equalsNullable(componentName, this.componentName)) {
                this.componentName = componentName;
                result = true;
            }
            if (updateInfo.getNotificationNum() != notificationNum) {
                notificationNum = updateInfo.getNotificationNum();
                result = true;
            }
            if (updateInfo.isHideNotification() != hideNotification) {
                hideNotification = updateInfo.isHideNotification();
                result = true;
            }
            if (updateInfo.getShortcutPermission() != shortcutPermission) {
                shortcutPermission = updateInfo.getShortcutPermission();
                result = true;
            }
            if (updateInfo.getActivateFlag() != activateFlag) {
                activateFlag = updateInfo.getActivateFlag();
                result = true;
            }
            if (updateInfo.getInstallType() != installType) {
                installType = updateInfo.getInstallType();
                result = true;
            }
            if (updateInfo.getAppClassification() != null && !updateInfo.getAppClassification().equals(appClassification)) {
                appClassification = updateInfo.getAppClassification();
                result = true;
            }
            if (updateInfo.getAppIndicate() != appIndicate) {
                appIndicate = updateInfo.getAppIndicate();
                result = true;
            }
            if (updateInfo.getComponentId() != componentId) {
                componentId = updateInfo.getComponentId();
                result = true;
            }
            if (updateInfo.getExtraValue() != extraValue) {
                extraValue = updateInfo.getExtraValue();
                result = true;
            }
        }

        return result;
    }

    /**
     * setAppIndicate
     *
     * @param appIndicate app指示
     */
    public void setAppIndicate(int appIndicate) {
        setAppIndicate(appIndicate, 0);
    }

    /**
     * 设置Bitmap
     *
     * @param newIconBitmap 图标
     */
    /** Sets the icon bitmap, as the app items call it. */
    public void setIconBitmap2(Bitmap bitmap) {
        // Delegates to the single-argument setter, so the type is checked but the hash code is
        // not.
        setIconBitmap(bitmap);
    }

    /** Whether the item is a system app (the system flag). */
    public boolean isSystemApp() {
        return isSystemFlag();
    }

    public void setIconBitmap(Bitmap newIconBitmap) {
        // Types 30 and 31 ignore this call. This overload skips the hash code check that the other
        // overloads apply.
        if (this.getItemType() != 30 && this.getItemType() != 31) {
            this.iconBitmap = newIconBitmap;
        }
    }

    /**
     * 替换更新hashCode
     *
     * @param newHashCode 新的hashCode
     * @param oldHashCode 当前应有的hashCode
     * @return 是否替换成功
     */
    public boolean replaceUpdateHashCode(long newHashCode, long oldHashCode) {
        // Replaces the code only when the current one matches the expected value. Example: with
        // updateHashCode 0, replaceUpdateHashCode(7, 0) returns true, a second
        // replaceUpdateHashCode(9, 0) returns false, and from then on only setters passing 7 take
        // effect.
        if (updateHashCode != oldHashCode) {
            return false;
        }
        updateHashCode = newHashCode;
        return true;
    }

    /**
     * setAppIndicate
     *
     * @param appIndicate app指示
     * @param hashCode 更新hashCode
     */
    public void setAppIndicate(int appIndicate, long hashCode) {
        if (hashCode != updateHashCode) {
            return;
        }
        this.appIndicate = appIndicate;
    }

    /**
     * 不校验hashCode设置加载标志
     *
     * @param loaded 加载标志
     */
    public void setLoadedWithoutCheck(boolean loaded) {
        // Bypasses the hash code gate that setLoaded applies.
        this.loaded = loaded;
    }

    /**
     * clone单体
     */
    @Override
    public ItemAttribute clone() {
        // Delegates to the copy constructor, so unlike copy() it rebuilds intents, components and
        // the bitmap, resets id to -1, and leaves key and updateHashCode at their defaults.
        return new ItemAttribute(this);
    }

    /**
     * 设置appWidgetColor
     *
     * @param appWidgetColor 小部件颜色
     */
    public void setAppWidgetColor(String appWidgetColor) {
        setAppWidgetColor(appWidgetColor, 0);
    }

    /**
     * 写值
     *
     * @param context 上下文
     * @param values  值
     * @param writeBitmap 写Bitmap
     */
    public void writeToValues(Context context, ContentValues values, boolean writeBitmap) {
        // A null context or values writes nothing at all, not even profileId.
        if (context == null || values == null) {
            return;
        }
        // These columns are written for every type before the type-specific ones.
        values.put("itemType", itemType);
        values.put("rank", rank);
        values.put("appClassfication", appClassification);
        values.put("installType", installType);
        values.put("unclickedFlag", activateFlag);
        values.put("appIndicate", appIndicate);
        values.put("componentId", componentId);
        // Type 10 gets an empty intent string here and then its own columns in the branch further
        // down.
        if (itemType == 10) {
            values.put("intent", "");
        }
        if (itemType == 30 || itemType == 31 || itemType == 35 || itemType == 36) {
            values.put("title", title == null ? null : title.toString());
            String intentValue = null;
            if (itemType == 40 || itemType == 41) {
                if (intent != null) {
                    intentValue = intent.toUri(0);
                }
            } else if (itemType == 30 || itemType == 31 || itemType == 35) {
                if (intent != null) {
                    intentValue = intent.getComponent().flattenToString();
                }
            }
            values.put("intent", intentValue);
            values.put("notificationNum", notificationNum);
            values.put("shortcutPermission", shortcutPermission);
            // 写版本号
            values.put("app_version", IconCache.getInstance().getAppVersionCode(getPackageName4()));
        } else if (itemType == 32) {
            values.put("title", title == null ? null : title.toString());
            values.put("intent", intent != null ? intent.getComponent().flattenToString() : null);
            values.put("notificationNum", notificationNum);
            values.put("shortcutPermission", shortcutPermission);
            byte[] iconBytes = null;
            if (writeBitmap) {
                // A BitmapDrawable's own bitmap is flattened directly. Any other drawable is first
                // drawn to an icon-sized bitmap.
                if (this.getIconDrawable() instanceof BitmapDrawable) {
                    iconBytes = BitmapUtils.flattenBitmap(
                            ((BitmapDrawable) this.getIconDrawable()).getBitmap());
                } else if (this.getIconDrawable() != null) {
                    Bitmap iconbitmap = IconProcessUtil.toIconSizeBitmap(context, this.getIconDrawable());
                    iconBytes = BitmapUtils.flattenBitmap(iconbitmap);
                }
                // With no bytes, the icon key is left out of values rather than put as null.
                if (iconBytes != null) {
                    values.put("icon", iconBytes);
                }
            }
        } else if (itemType == 40 || itemType == 41 || itemType == 42 || itemType == 62 || itemType == 64) {
            values.put("title", title == null ? null : title.toString());
            values.put("intent", getIntentUri());
            // The restored column is filled from restoredExtra for these types, matching how
            // readFromValues reads it.
            values.put("restored", restoredExtra);
            // The icon is written only when all three hold: the item is not pending an update, is
            // not flagged as a system item, and writeBitmap is true.
            if (!pendingUpdate && !systemFlag && writeBitmap) {
                byte[] bitmapBytes = iconBitmap != null ? BitmapUtils.flattenBitmap(iconBitmap) : null;
                // The drawable, drawn to icon size, is preferred. iconBitmap's bytes are used only
                // when there is no drawable, and null is stored when both are missing.
                values.put("icon", this.getIconDrawable() != null
                        ? BitmapUtils.flattenBitmap(IconProcessUtil.toIconSizeBitmap(context, this.getIconDrawable()))
                        : bitmapBytes);
            }
            if (shortcutIconResource != null) {
                values.put("iconPackage", shortcutIconResource.packageName);
                values.put("iconResource", shortcutIconResource.resourceName);
            }
        } else if (itemType == 10) {
            // Type 10 also received the empty intent earlier in this method.
            values.put("title", title != null ? title.toString() : null);
            values.put("options", this.options);
            values.put("folderColorIndex", folderColorIndex);
        } else if (itemType == 50) {
            values.put("appWidgetId", appWidgetId);
            values.put("appWidgetColor", appWidgetColor);
            values.put("restored", restored);
            // 写小部件预览图
            if (writeBitmap) {
                byte[] iconBytes;
                if (iconBitmap != null) {
                    // A bitmap that isBitmapSmall accepts is flattened as it is. Otherwise a copy
                    // scaled by computeMemoryScale is flattened and then recycled.
                    boolean isValid = BitmapUtils.isBitmapSmall(iconBitmap);
                    if (isValid) {
                        iconBytes = BitmapUtils.flattenBitmap(iconBitmap);
                    } else {
                        Bitmap bitmap = BitmapUtils.scaleBitmap(iconBitmap,
                                BitmapUtils.computeMemoryScale(iconBitmap));
                        iconBytes = BitmapUtils.flattenBitmap(bitmap);
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                    }
                    Logger.i("Launcher.ItemViewAttributeMessage", "write preview Bitmap values: " +
                            "type = " + itemType + ";isValid " + isValid);
                } else {
                    // With no bitmap, null is put explicitly into the icon column, unlike type 32,
                    // which leaves the key out.
                    iconBytes = null;
                }
                values.put("icon", iconBytes);
            }
            // Title and intent are written only when a component is set. Unlike type 20 and 21, a
            // null title is stored as null here.
            if (componentName != null) {
                values.put("title", title == null ? null : title.toString());
                values.put("intent", intent != null ? intent.getComponent().flattenToString() : null);
            }
            if (providerComponent != null) {
                values.put("appWidgetProvider", providerComponent.flattenToString());
            }
        } else if (itemType == 20 || itemType == 21) {
            values.put("appWidgetId", appWidgetId);
            values.put("appWidgetColor", appWidgetColor);
            values.put("restored", restored);
            // 写小部件预览图
            byte[] iconBytes = null;
            Logger.i("Launcher.ItemViewAttributeMessage", "write preview Bitmap valuesqqqqqq: "
                    + "type = " + itemType);
            if (writeBitmap) {
                if (iconBitmap != null) {
                    boolean isValid = BitmapUtils.isBitmapSmall(iconBitmap);
                    if (isValid) {
                        iconBytes = BitmapUtils.flattenBitmap(iconBitmap);
                    } else {
                        Bitmap bitmap = BitmapUtils.scaleBitmap(iconBitmap,
                                BitmapUtils.computeMemoryScale(iconBitmap));
                        iconBytes = BitmapUtils.flattenBitmap(bitmap);
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                    }
                    Logger.i("Launcher.ItemViewAttributeMessage", "write preview Bitmap values: " +
                            "type = " + itemType + ";isValid " + isValid);
                }
                // Whenever writeBitmap is true, the icon key is put, with null when there is no
                // bitmap.
                values.put("icon", iconBytes);
            }

            if (componentName != null) {
                // A null title becomes "" for these types, and an absent intent falls back to the
                // flattened provider string.
                values.put("title", title != null ? title.toString() : "");
                values.put("appWidgetProvider", componentName.flattenToString());
                values.put("intent", intent == null ? componentName.flattenToString() : intent.toUri(0));

                // Only packages in walletCopilotPackages get app_version written for these types.
                if (LauncherSpecialConstants.walletCopilotPackages.contains(componentName.getPackageName())) {
                    values.put("app_version",
                            IconCache.getInstance().getAppVersionCode(componentName.getPackageName()));
                }
            }
        }
        // 分身类型使用分身用户的serialNumber
        boolean isClone = false;
        // Types 31 and 41 always store the clone user's serial number, whatever user holds. Type
        // 64, though read with the clone user, goes through the normal lookup below.
        if ((itemType == 31) || (itemType == 41)) {
            isClone = true;
        }
        long serialNumber = 0;
        if (user != null) {
            serialNumber = UserProfileRepository.getInstance(context).getSerialNumberForUser(user);
        }
        if (isClone) {
            serialNumber = CloneAppManager.getInstance().getCloneUserId(LauncherApplication.getInstance());
        }

        Logger.i("Launcher.ItemViewAttributeMessage", "writeToValues: serialNumber: " + serialNumber + "; mUser: " + user);
        // Example: a type 30 item with a null user stores profileId 0, while a type 41 item stores
        // the clone id even when user is null.
        values.put("profileId", serialNumber);
    }

    public int getActivateFlag() {
        return activateFlag;
    }

    /**
     * 设置appWidgetColor
     *
     * @param appWidgetColor 小部件颜色
     * @param hashCode 更新hashCode
     */
    public void setAppWidgetColor(String appWidgetColor, long hashCode) {
        if (hashCode != updateHashCode) {
            return;
        }
        this.appWidgetColor = appWidgetColor;
    }

    /**
     * 获取LastComponent
     *
     * @return 最后的组件名称
     */
    public ComponentName getLastComponent() {
        return this.lastComponent;
    }

    /**
     * 设置小部件id
     *
     * @param appWidgetId 小部件id
     */
    public void setAppWidgetId(int appWidgetId) {
        setAppWidgetId(appWidgetId, 0);
    }

    /**
     * 获取最大高度
     *
     * @return 最大的高度
     */
    public int getMaxHeight() {
        return this.maxHeight;
    }

    /**
     * 设置小部件id
     *
     * @param appWidgetId 小部件id
     * @param hashCode 更新hashCode
     */
    public void setAppWidgetId(int appWidgetId, long hashCode) {
        if (hashCode != updateHashCode) {
            return;
        }
        this.appWidgetId = appWidgetId;
    }

    /**
     * 获取最大的宽度
     *
     * @return 最大的宽度
     */
    public int getMaxWidth() {
        return this.maxWidth;
    }

    /**
     * 设置顺序的序号
     *
     * @param orderIndex 顺序的序号
     */
    public void setOrderIndex(int orderIndex) {
        this.orderIndex = orderIndex;
    }

    public String getAppClassification() {
        return appClassification;
    }

    /**
     * 设置组件id
     *
     * @param componentId 组件id
     */
    public void setComponentId(int componentId) {
        this.componentId = componentId;
    }

    public int getAppIndicate() {
        return appIndicate;
    }

    /**
     * set组件名
     *
     * @param componentName 组件名称
     */
    public void setComponentName(ComponentName componentName) {
        // A null component is logged and rejected before the hash code is checked. Clearing the
        // field needs the two-argument form with a matching code.
        if (componentName == null) {
            Logger.e("Launcher.ItemViewAttributeMessage", "componentName is null");
            return;
        }
        setComponentName(componentName, 0);
    }

    public String getAppWidgetColor() {
        return appWidgetColor;
    }

    /**
     * set组件名
     *
     * @param componentName 组件名称
     * @param hashCode 更新hashCode
     */
    public void setComponentName(ComponentName componentName, long hashCode) {
        if (hashCode != updateHashCode) {
            return;
        }
        this.componentName = componentName;
    }

    public int getAppWidgetId() {
        return appWidgetId;
    }

    /**
     * 设置字幕
     *
     * @param subtitle 字幕
     */
    public void setSubtitle(CharSequence subtitle) {
        setSubtitle(subtitle, 0);
    }

    public int getOrderIndex() {
        return orderIndex;
    }

    /**
     * 设置字幕
     *
     * @param subtitle 字幕
     * @param hashCode 更新hashCode
     */
    public void setSubtitle(CharSequence subtitle, long hashCode) {
        if (hashCode != updateHashCode) {
            return;
        }
        this.subtitle = subtitle;
    }

    public int getComponentId() {
        return componentId;
    }

    /**
     * setExpandable
     *
     * @param expandable 是否可展开
     */
    public void setExpandable(boolean expandable) {
        this.expandable = expandable;
    }

    /**
     * 获取组件名，非20/21类型优先使用intent中的组件
     *
     * @return 组件名
     */
    public ComponentName getComponentName() {
        // Example: a type 40 item whose intent targets a/.B and whose field holds c/.D returns
        // a/.B. A type 20 item with the same values returns c/.D.
        int type = this.itemType;
        if (type != 20 && type != 21) {
            if (getIntent() != null && getIntent().getComponent() != null) {
                return getIntent().getComponent();
            }
            return componentName;
        }
        return componentName;
    }

    /** The component, as the item code elsewhere reads it. */
    public ComponentName getComponent2() {
        return getComponentName();
    }

    /*
     * The same values under the names other parts read them by.
     */
    public ComponentName getComponent() {
        return getComponentName();
    }

    public String getPackageName() {
        // Returns "" rather than null when no component resolves.
        ComponentName componentName = getComponentName();
        return componentName != null ? componentName.getPackageName() : "";
    }

    public UserHandleCompat getUserHandle() {
        return getUser();
    }

    /** The badge number (notificationNum). */
    public int getNotificationCount() {
        return getNotificationNum();
    }

    public void setFlags(int notificationNum) {
        // Writes notificationNum through the 0-coded setter and leaves the flags field unchanged.
        setNotificationNum(notificationNum);
    }

    /**
     * 设置额外的值
     *
     * @param extraValue 额外的值
     */
    public void setExtraValue(long extraValue) {
        setExtraValue(extraValue, 0);
    }

    public CharSequence getSubtitle() {
        return subtitle;
    }

    /**
     * 设置额外的值
     *
     * @param extraValue  额外的值
     * @param updateHashCode 更新值
     */
    public void setExtraValue(long extraValue, long updateHashCode) {
        // The parameter shares its name with the field, so this.updateHashCode is the stored code
        // and the bare name is the caller's.
        if (this.updateHashCode != updateHashCode) {
            return;
        }
        this.extraValue = extraValue;
    }

    public long getExtraValue() {
        return extraValue;
    }

    /**
     * 设置文件夹颜色索引
     *
     * @param colorIndex 颜色索引
     */
    public void setFolderColorIndex(int colorIndex) {
        setFolderColorIndex(colorIndex, 0);
    }

    /**
     * 获取文件夹颜色索引
     *
     * @return 颜色索引
     */
    public int getFolderColorIndex() {
        return folderColorIndex;
    }

    /**
     * 设置文件夹颜色索引
     *
     * @param colorIndex 颜色索引
     * @param lastHashCode 最后的hashcode
     */
    public void setFolderColorIndex(int colorIndex, long lastHashCode) {
        // Uses the same gate as the other setters, with the parameter named lastHashCode.
        if (lastHashCode != this.updateHashCode) {
            return;
        }
        this.folderColorIndex = colorIndex;
    }

    /**
     * 获取icon的bitmap
     *
     * @return icon的bitmap
     */
    public Bitmap getIconBitmap() {
        return this.iconBitmap;
    }

    /**
     * 设置是否隐藏通知数
     *
     * @param hideNotification 是否隐藏
     */
    public void setHideNotification(boolean hideNotification) {
        setHideNotification(hideNotification, 0);
    }

    /**
     * 获取flags
     *
     * @return flags
     */
    public int getFlags() {
        return flags;
    }

    /**
     * 设置是否隐藏通知数
     *
     * @param hideNotification 是否隐藏
     * @param hashCode 更新hashCode
     */
    public void setHideNotification(boolean hideNotification, long hashCode) {
        if (hashCode != updateHashCode) {
            return;
        }
        this.hideNotification = hideNotification;
    }

    /**
     * 获取ShortcutIconResource
     *
     * @return ShortcutIconResource
     */
    public Intent.ShortcutIconResource getShortcutIconResource() {
        return this.shortcutIconResource;
    }

    /**
     * 设置icon的Bitmap，需当前hashCode为0
     *
     * @param iconBitmap Bitmap
     */
    public void applyIconBitmap(Bitmap iconBitmap) {
        // Goes through both the hash code gate with 0 and the type check, so types 30 and 31
        // ignore it.
        setIconBitmap(iconBitmap, 0, false);
    }

    /**
     * 是否有快捷方式权限
     *
     * @return 是否有快捷方式权限
     */
    public int getShortcutPermission() {
        return shortcutPermission;
    }

    /**
     * 设置icon的Bitmap
     *
     * @param iconBitmap Bitmap
     * @param hashCode 更新hashCode
     */
    public void setIconBitmap(Bitmap iconBitmap, long hashCode) {
        setIconBitmap(iconBitmap, hashCode, false);
    }

    @Override
    public String toString() {
        // Omits the intent, icons, key and subtitle, so two items can print alike while differing
        // in those.
        return "Item Attribute(id=" + id + " type=" + itemType + " rank=" + rank + " user=" + user + " title=" + title
                + " mAppWidgetId=" + getAppWidgetId() + " mAppWidgetColor=" + getAppWidgetColor()
                + " getFolderColorIndex=" + getFolderColorIndex() + ") componentName=" + componentName
                + ", mNotificationNum=" + notificationNum + ", mHideNotification: " + hideNotification
                + ", mAppClassfication: " + appClassification + ", mActivateFlag: " + activateFlag
                + ", mInstallType: " + installType + ", mComponentId: " + componentId;
    }

    /**
     * 获取安装类型
     *
     * @return 安装类型
     */
    public int getInstallType() {
        return installType;
    }

    /**
     * 设置安装类型 (1 normal app, 2 child-mode app)
     *
     * @param installType 安装类型
     */
    public void setInstallType(int installType) {
        // Not gated by updateHashCode.
        this.installType = installType;
    }

    /**
     * 设置icon的Bitmap
     *
     * @param newIconBitmap Bitmap
     * @param hashCode 更新hashCode
     * @param doNotCheckType 不检查类型
     */
    public void setIconBitmap(Bitmap newIconBitmap, long hashCode, boolean doNotCheckType) {
        if (hashCode != updateHashCode) {
            return;
        }
        // Passing doNotCheckType as true is the only way to set iconBitmap for types 30 and 31,
        // and it still requires a matching code.
        if (doNotCheckType) {
            this.iconBitmap = newIconBitmap;
        } else if (this.getItemType() != 30 && this.getItemType() != 31) {
            this.iconBitmap = newIconBitmap;
        }
    }

    /**
     * 获取Intent
     *
     * @return intent
     */
    public Intent getIntent() {
        return this.intent;
    }

    /**
     * 设置icon的Bitmap
     *
     * @param iconBitmap Bitmap
     * @param doNotCheckType 不检查类型
     */
    public void setIconBitmap(Bitmap iconBitmap, boolean doNotCheckType) {
        setIconBitmap(iconBitmap, 0, doNotCheckType);
    }

    /**
     * 获取itemType
     *
     * @return itemType
     */
    public int getItemType() {
        return itemType;
    }

    /**
     * 设置IconDrawable
     *
     * @param iconDrawable  drawable
     */
    public void setIconDrawable(Drawable iconDrawable) {
        setIconDrawable(iconDrawable, 0);
    }

    public int getNotificationNum() {
        return notificationNum;
    }

    /**
     * 设置IconDrawable
     *
     * @param iconDrawable  drawable
     * @param hashCode 更新hashCode
     */
    public void setIconDrawable(Drawable iconDrawable, long hashCode) {
        // The null check comes first, so a null drawable is always logged and rejected, even under
        // a matching code.
        if (iconDrawable == null) {
            Logger.e("Launcher.ItemViewAttributeMessage", "setIconDrawable iconDrawable is null!");
            return;
        }
        if (hashCode != updateHashCode) {
            return;
        }
        this.iconDrawable = iconDrawable;
    }

    /**
     * 获取options
     *
     * @return options
     */
    public int getOptions() {
        return options;
    }

    /**
     * setShortcutIconResource
     *
     * @param shortcutIconResource  shortcutIconResource
     */
    public void setShortcutIconResource(Intent.ShortcutIconResource shortcutIconResource) {
        setShortcutIconResource(shortcutIconResource, 0);
    }

    /**
     * 获取iconDrawable
     *
     * @return iconDrawable
     */
    public Drawable getIconDrawable() {
        return this.iconDrawable;
    }

    /**
     * setShortcutIconResource
     *
     * @param shortcutIconResource  shortcutIconResource
     * @param hashCode 更新hashCode
     */
    public void setShortcutIconResource(Intent.ShortcutIconResource shortcutIconResource, long hashCode) {
        if (hashCode != updateHashCode) {
            return;
        }
        this.shortcutIconResource = shortcutIconResource;
    }

    /**
     * constructor
     *
     * @param id id
     * @param hashCode 更新hashCode
     */
    public ItemAttribute(long id, long hashCode) {
        // This constructor leaves user null, unlike the no-argument one. Seeding updateHashCode
        // means single-argument setters are ignored unless hashCode is 0.
        this.id = id;
        this.updateHashCode = hashCode;
    }

    /**
     * 复制构造
     *
     * @param item 复制对象
     */
    public ItemAttribute(ItemAttribute item) {
        // A null source leaves every field at its declared default, with user null. Not copied:
        // key, updateHashCode (left 0), iconDrawable, iconBytes, lastComponent, providerComponent,
        // maxWidth and maxHeight.
        if (item != null) {
            // The copy gets -1 as its id, not the source's id.
            this.id = -1;
            this.itemType = item.getItemType();
            this.rank = item.getRank();
            // Reads through getTitle, so a null source title becomes a single space here.
            this.title = item.getTitle();
            if (item.getIntent() != null) {
                // The intent is rebuilt with Intent's copy constructor, so later edits to the
                // copy's intent do not reach the source's intent object.
                this.intent = new Intent(item.getIntent());
            } else {
                this.intent = null;
            }
            this.systemFlag = item.isSystemFlag();

            // getComponentName is used here, so for most types the source intent's component may
            // land in this componentName field.
            ComponentName cn = item.getComponentName();
            if (cn != null) {
                this.componentName = new ComponentName(cn.getPackageName(), cn
                        .getClassName());
            }
            // The bitmap is duplicated with createBitmap. A recycled source bitmap leaves the
            // copy's iconBitmap null.
            if (item.getIconBitmap() != null && !item.getIconBitmap().isRecycled()) {
                this.iconBitmap = Bitmap.createBitmap(item.getIconBitmap());
            }

            this.flags = item.getFlags();
            this.group = item.getGroup();
            this.subtitle = item.getSubtitle();
            UserHandleCompat itemUser = item.getUser();
            if (itemUser != null) {
                // The user is rebuilt from its underlying UserHandle. A null source user becomes
                // the current user.
                this.user = UserHandleCompat.fromUserHandle(itemUser.getUserHandle());
            } else {
                this.user = UserHandleCompat.getMyUser();
            }
            this.loaded = item.isLoaded();
            this.notificationNum = item.getNotificationNum();
            this.hideNotification = item.isHideNotification();
            this.shortcutPermission = item.getShortcutPermission();
            this.options = item.getOptions();
            this.appWidgetId = item.getAppWidgetId();
            this.appWidgetColor = item.getAppWidgetColor();
            this.folderColorIndex = item.getFolderColorIndex();
            this.restored = item.getRestored();
            this.pendingUpdate = item.isPendingUpdate();

            Intent.ShortcutIconResource mShortcutIconResource = item.getShortcutIconResource();
            if (mShortcutIconResource != null) {
                this.shortcutIconResource = new Intent.ShortcutIconResource();
                this.shortcutIconResource.resourceName = mShortcutIconResource.resourceName;
                this.shortcutIconResource.packageName = mShortcutIconResource.packageName;
            } else {
                this.shortcutIconResource = null;
            }
            shortcutIconResource = item.getShortcutIconResource();
            // The shortcut intent is also rebuilt with Intent's copy constructor.
            if (item.getShortcutIntent() != null) {
                this.shortcutIntent = new Intent(item.getShortcutIntent());
            } else {
                this.shortcutIntent = null;
            }

            this.restoredExtra = item.getRestoredExtra();
            this.otherExtra = item.getOtherExtra();
            this.appClassification = item.getAppClassification();
            this.installType = item.getInstallType();
            this.activateFlag = item.getActivateFlag();
            this.appIndicate = item.getAppIndicate();
            this.expandable = item.isExpandable();
            this.componentId = item.getComponentId();
            this.extraValue = item.getExtraValue();
            this.orderIndex = item.getOrderIndex();
        }
    }
}
