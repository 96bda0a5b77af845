/*
 * Models one launcher app entry (a normal app, a clone or an app group) on top of ItemInfo2. Its
 * title, launch intent, user, install time and disabled and system-app flags live in the
 * ItemAttribute from getAttribute(), while view state such as pinning, availability, badge count,
 * sort order and download state sits in plain fields. The constructors fill that attribute from a
 * LauncherActivityWrapper or a DataItem, stamping most writes with one sequence value read at the
 * start. createCloneInfo and createCloneInfoBasic copy a normal entry into a clone for another
 * user, using resolveMainActivity to pick a launchable component. Notification count changes go
 * out from updateNotificationAttribute and updateNotificationState as signed deltas to a listener
 * or the owning folder, and then the new attribute is saved.
 */
package com.evmerel.launcher2.data.info;

import com.evmerel.launcher2.R;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.iconcache.IconManager;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;
import com.evmerel.launcher2.ui.icon.AppIcon;

import java.util.Iterator;
import java.util.List;

import app.badge.NotificationBadgeSwitchManager;
import app.clone.CloneAppManager;
import app.launcher.compat.LauncherActivityWrapper;
import app.launcher.compat.LauncherAppsCompat2;
import app.launcher.debug.DataItem;
import app.uninstall2.AppExecutors;
import app.folder.AnimPreviewListener;
import icon.IconProcessUtil;
import app.iconcache.IconCache;
import log2.Logger;
import app.launcher.LauncherModel;
import profile.UserProfileRepository;
import sysutil.SystemServices;
import app.util3.BitmapUtils;
import app.util3.ComponentUserKey;
import app.util3.CopyableBitmapDrawable;
import app.util3.LauncherSpecialConstants;
import app.util3.LauncherUtilities;
import app.util3.TraceHelper;
import app.workspace.MorphIconPresenter;

public class AppInfo extends ItemInfo2 {

    /** The intent that launches an app's main activity from the home screen. */
    public static Intent makeLaunchIntent(ComponentName componentName) {
        // setFlags replaces any existing flags, so unlike createLaunchIntent this never adds
        // FLAG_ACTIVITY_SINGLE_TOP.
        return new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(componentName)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }

    /**
     * Copied by the copy constructor; nothing else in this class writes it.
     */
    public int status = 0;
    /**
     * Read and written only through isPinnedToHome and setPinnedToHome here; the copy constructor
     * leaves it at false.
     */
    public boolean pinnedToHome = false;
    // 应用是否可用
    public boolean available = false;
    /**
     * 未读消息数。
     */
    public int badgeCount = 0;
    // 顺序
    public int sortOrder = -10;

    // 额外信息
    public AppEntryInfo extraInfo = null;
    // 未读消息的监听
    public AnimPreviewListener numChangedListener = null;
    // 图标
    public AppIcon appIcon;

    /**
     * Builds an empty entry of the chosen kind for the current user; with no wrapper, the
     * component, intent, key, title and flags stay unset.
     */
    public AppInfo(boolean appGroup, boolean isClone) {
        this(null, null, appGroup, isClone, false);
    }

    /**
     * AppInfo.
     *
     * @param infoCompat 信息兼容
     * @param user       用户
     * @param appGroup   app组
     * @param isClone    是否是分身app
     * @param needDelay  是否延迟加载标题等信息
     */
    public AppInfo(LauncherActivityWrapper infoCompat, UserHandleCompat user, boolean appGroup, boolean isClone, boolean needDelay) {
        // Most attribute writes below pass createTime, the sequence read once here, so the fields
        // of one construction share one stamp; the STK title, the wrapper's install time and the
        // disabled flag are written without it.
        ItemAttribute attribute = getAttribute();
        long createTime = getSequence();
        // 32: 应用组，31: 分身应用，30: 普通应用
        if (appGroup) {
            attribute.setItemType(32, createTime);
            extraInfo = new AppEntryInfo();
        } else if (isClone) {
            attribute.setItemType(31, createTime);
        } else {
            attribute.setItemType(30, createTime);
        }
        // A null user falls back to UserHandleCompat.getMyUser(), and the quiet-mode check below
        // makes the same substitution.
        if (user != null) {
            attribute.setUser(user, createTime);
        } else {
            attribute.setUser(UserHandleCompat.getMyUser(), createTime);
        }
        // Read back from the attribute rather than from the flags, so the clone-title branch below
        // follows whatever setItemType stored.
        int type = attribute.getItemType();
        CloneAppManager cloneAppManager = CloneAppManager.getInstance();
        if (infoCompat != null) {
            ComponentName componentName = infoCompat.getComponentName();
            attribute.setComponentName(componentName, createTime);
            Intent launchIntent = createLaunchIntent(componentName);
            attribute.setIntent(launchIntent, createTime);
            // With needDelay the entry keeps only type, user, component and intent; key, title,
            // install time and the disabled and system flags are not set.
            if (needDelay) {
                return;
            }
            CharSequence label = infoCompat.getLabel();
            // An empty or null label falls back to the package name, e.g. a component in
            // com.example.app with no label gets com.example.app as both key and title.
            if (TextUtils.isEmpty(label) && componentName != null) {
                label = componentName.getPackageName();
            }
            // The key keeps the raw label even for clones, whose title takes the clone form from
            // CloneAppManager instead.
            attribute.setKey(label.toString());
            if (type == 31) {
                attribute.setTitle(cloneAppManager.getCloneTitle(label), createTime);
            } else {
                attribute.setTitle(label, createTime);
                // 给SIM卡的App上设置正确的title，需要从package中获取。
                if (LauncherSpecialConstants.isStkPackage(infoCompat.getComponentName().getPackageName())) {
                    String stkName = LauncherUtilities.getStkAppName(LauncherApplication.getInstance(),
                            infoCompat.getComponentName().getClassName());
                    if (!TextUtils.isEmpty(stkName)) {
                        attribute.setTitle(stkName);
                    }
                }
            }

            TraceHelper.instance.beginTraceWithResult(" initFirstInstallTime");
            // The wrapper's install time is stored first; applyInstallTime then overwrites it with
            // the PackageManager value, so the wrapper's value survives only when that package
            // lookup fails.
            long firstInstallTime = infoCompat.getFirstInstallTime();
            attribute.setExtraValue(firstInstallTime);
            applyInstallTime(attribute, componentName, createTime);
            TraceHelper.instance.endTraceInstance();

            boolean isQuietModeEnabled;
            if (user != null) {
                // 查询用户是否处于屏蔽状态
                TraceHelper.instance.beginTraceWithResult("isQuietModeEnabled");
                isQuietModeEnabled = UserProfileRepository.getInstance(LauncherApplication.getInstance()).isQuietMode(user);
                TraceHelper.instance.endTraceInstance();
            } else {
                isQuietModeEnabled = UserProfileRepository.getInstance(LauncherApplication.getInstance()).isQuietMode(UserHandleCompat.getMyUser());
            }
            TraceHelper.instance.beginTraceWithResult("setDisabledFlag");
            // An app counts as disabled when its user is in quiet mode or its package is disabled;
            // the result is kept through setExpandable, the same flag refreshDisabledFlag and
            // setPackageState write.
            boolean isDisabled = isQuietModeEnabled
                    || UserProfileRepository.getInstance(LauncherApplication.getInstance()).isPackageDisabled(componentName.getPackageName());
            attribute.setExpandable(isDisabled);
            TraceHelper.instance.endTraceInstance();
            TraceHelper.instance.beginTraceWithResult("setIsSystemApp");
            // System-app status is kept through setLoaded, stamped with createTime.
            boolean systemApp = LauncherUtilities.isSystemApp(componentName.getPackageName());
            attribute.setLoaded(systemApp, createTime);
            TraceHelper.instance.endTraceInstance();
        }
    }

    /**
     * Builds an entry from a DataItem with an explicitly given component, which must be non-null
     * whenever dataItem is, since its package name is read below. Unlike the wrapper constructor
     * it has no label fallback, no STK title and no install time, and a null title leaves the key
     * unset.
     */
    public AppInfo(DataItem dataItem, UserHandleCompat user, boolean appGroup, boolean isClone, ComponentName componentName) {
        ItemAttribute attribute = getAttribute();
        long createTime = getSequence();
        if (appGroup) {
            attribute.setItemType(32, createTime);
            extraInfo = new AppEntryInfo();
        } else if (isClone) {
            attribute.setItemType(31, createTime);
        } else {
            attribute.setItemType(30, createTime);
        }
        if (user != null) {
            attribute.setUser(user, createTime);
        } else {
            attribute.setUser(UserHandleCompat.getMyUser(), createTime);
        }
        int type = attribute.getItemType();
        CloneAppManager cloneAppManager = CloneAppManager.getInstance();
        if (dataItem != null) {
            attribute.setComponentName(componentName, createTime);
            Intent launchIntent = createLaunchIntent(componentName);
            attribute.setIntent(launchIntent, createTime);
            CharSequence label = dataItem.getTitle();
            if (null != label) {
                attribute.setKey(label.toString());
            }

            if (type == 31) {
                attribute.setTitle(cloneAppManager.getCloneTitle(label), createTime);
            } else {
                attribute.setTitle(label, createTime);
            }

            boolean isQuietModeEnabled;
            if (user != null) {
                // 查询用户是否处于屏蔽状态
                isQuietModeEnabled = UserProfileRepository.getInstance(LauncherApplication.getInstance()).isQuietMode(user);
            } else {
                isQuietModeEnabled = UserProfileRepository.getInstance(LauncherApplication.getInstance()).isQuietMode(UserHandleCompat.getMyUser());
            }
            boolean isDisabled = isQuietModeEnabled
                    || UserProfileRepository.getInstance(LauncherApplication.getInstance()).isPackageDisabled(componentName.getPackageName());
            attribute.setExpandable(isDisabled);
            // 是否为系统自带App
            boolean systemApp = LauncherUtilities.isSystemApp(componentName.getPackageName());
            attribute.setLoaded(systemApp, createTime);
        }
    }

    /**
     * Copies the base item through ItemInfo2, then status, badge count and screen index; pinned,
     * availability, sort order, extra info, listener, icon and download state keep their field
     * defaults.
     */
    public AppInfo(AppInfo info) {
        super(info);
        status = info.getStatus();
        badgeCount = info.getBadgeCount();
        screenIndex = info.getScreenIndex();
    }

    // 对当前的应用进行克隆
    public AppInfo createCloneInfo(Context context, UserHandleCompat userHandle, int badgeResId) {
        // Returns null unless context and user are given, this is a normal entry (type 30) and it
        // already has an icon, so clones and groups are never cloned again.
        if (null == context || null == userHandle) {
            return null;
        }

        int type = getType();
        if (type != 30) {
            return null;
        }

        if (getItemIcon() == null) {
            return null;
        }

        CloneAppManager cloneAppManager = CloneAppManager.getInstance();

        // The setters below act on this copy, not on the entry's live attribute.
        ItemAttribute attribute = getAttribute().clone();
        Bitmap oriIconBitmap = IconProcessUtil.drawableToBitmap(getItemIcon().getIconDrawable());
        // The current icon drawable is turned into a bitmap and badged with badgeResId by
        // CloneAppManager.
        Bitmap iconBitmap = cloneAppManager.badgeCloneIcon(context, oriIconBitmap, badgeResId);
        CharSequence cloneTitle = cloneAppManager.getCloneTitle(attribute.getTitle());

        attribute.setIconBitmap2(iconBitmap);
        attribute.setTitle(cloneTitle);
        attribute.setItemType(31);
        attribute.setUser(userHandle);
        attribute.setFlags(0);

        // 分身的主Activity查询
        boolean isAvailable = resolveMainActivity(attribute);
        // resolveMainActivity may swap the component and intent on the copied attribute when the
        // clone user lacks the original activity; only an empty activity list aborts the clone.
        if (!isAvailable) {
            Logger.d("Launcher.AppInfo", "the main Activity is not available for clone user");
            return null;
        }

        ItemLocation location = getLocation().clone();
        // A negative container is replaced by -100, and screen and cell are reset to -1, so the
        // clone does not take over the original's cell.
        if (location.getContainer() < 0) {
            location.setContainer(-100L);
        }
        location.setScreen(-1L);
        location.setCellX(-1);
        location.setCellY(-1);
        // The cast selects the wrapper constructor; a null wrapper gives a bare clone-typed entry
        // for userHandle, which the copied location and then the copied attribute fill in the
        // model.
        AppInfo cloneInfo = new AppInfo((LauncherActivityWrapper) null, userHandle, false, true, false);
        cloneInfo.updateLocationInModel(context, location);
        cloneInfo.updateAttributeInModel(context, attribute);

        return cloneInfo;
    }


    //拷贝克隆应用，只拷贝属性相关
    public AppInfo createCloneInfoBasic(Context context, UserHandleCompat userHandle) {
        // Unlike createCloneInfo, this works without an on-screen icon by falling back to
        // IconManager's bitmap, badges with MorphIconPresenter.sDefaultIconStatus, and copies only
        // the attribute, leaving location untouched.
        if (null == context || null == userHandle) {
            return null;
        }

        int type = getType();
        if (type != 30) {
            return null;
        }

        CloneAppManager cloneAppManager = CloneAppManager.getInstance();

        ItemAttribute attribute = getAttribute().clone();
        Bitmap oriIconBitmap;
        if (getItemIcon() != null) {
            oriIconBitmap = IconProcessUtil.drawableToBitmap(getItemIcon().getIconDrawable());
        } else {
            oriIconBitmap = IconManager.getInstance().getBitmap(this);
        }

        Bitmap iconBitmap = cloneAppManager.badgeCloneIcon(context, oriIconBitmap, MorphIconPresenter.sDefaultIconStatus);

        CharSequence cloneTitle = cloneAppManager.getCloneTitle(attribute.getTitle());

        attribute.setIconBitmap2(iconBitmap);
        attribute.setTitle(cloneTitle);
        attribute.setItemType(31);
        attribute.setUser(userHandle);
        attribute.setFlags(0);

        // 分身的主Activity查询
        boolean isAvailable = resolveMainActivity(attribute);
        if (!isAvailable) {
            Logger.d("Launcher.AppInfo", "the main Activity is not available for clone user");
            return null;
        }

        AppInfo cloneInfo = new AppInfo((LauncherActivityWrapper) null, userHandle, false, true, false);
        cloneInfo.updateAttributeInModel(context, attribute);

        return cloneInfo;
    }

    /**
     * Lists launcher activities of this entry's package (getPackageName3, not the attribute's) for
     * the attribute's user. It returns false only for an empty list and true unchanged when the
     * attribute's component is listed. Otherwise it repoints the attribute's component and intent
     * to the first listed activity and returns true; e.g. if the attribute names .Main but the
     * user only has .Alt, the attribute is rewritten to .Alt.
     */
    public final boolean resolveMainActivity(ItemAttribute attribute) {
        UserHandleCompat user = attribute.getUser();
        LauncherAppsCompat2 launcherAppsCompat = LauncherAppsCompat2.getInstance(LauncherApplication.getInstance());
        List<LauncherActivityInfo> list = launcherAppsCompat.getActivityList(getPackageName3(), user);
        if (list.isEmpty()) {
            return false;
        }

        ComponentName componentName = attribute.getComponentName();
        Iterator<LauncherActivityInfo> it = list.iterator();
        while (it.hasNext()) {
            LauncherActivityInfo lai = it.next();
            if (lai.getComponentName().equals(componentName)) {
                return true;
            }
        }

        attribute.setComponentName(list.get(0).getComponentName());
        Intent launchIntent = createLaunchIntent(list.get(0).getComponentName());
        attribute.setIntent(launchIntent);

        return true;
    }

    /**
     * Adds FLAG_ACTIVITY_SINGLE_TOP for every component except
     * LauncherSpecialConstants.interactionActivity, which gets only NEW_TASK and
     * RESET_TASK_IF_NEEDED, like makeLaunchIntent.
     */
    public static Intent createLaunchIntent(ComponentName componentName) {
        Intent intent = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(componentName);

        if (LauncherSpecialConstants.interactionActivity.equals(componentName)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        }
        return intent;
    }

    @Override
    public String getTitle() {
        // Never returns null: a missing title becomes the empty string.
        CharSequence title = getAttribute().getTitle();
        return title == null ? "" : title.toString();
    }

    @Override
    public Bitmap getBitmap2() {
        return getAttribute().getIconBitmap();
    }

    public void setAppIcon(AppIcon appIcon) {
        this.appIcon = appIcon;
    }

    /** Download state while the app store installs this app; null otherwise. */
    public DownloadInfo downloadInfo = null;

    public void setDownloadInfo(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }

    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    /** The app store is still installing this app (a download state is attached). */
    public boolean isDownloading() {
        return downloadInfo != null;
    }

    /** The app was dropped in from a notification drag rather than from a launcher view. */
    public boolean fromNotification = false;

    public void setFromNotification(boolean fromNotification) {
        this.fromNotification = fromNotification;
    }

    public boolean isFromNotification() {
        return fromNotification;
    }

    /**
     * The title shown while the app downloads: the "downloading" text until the progress reaches
     * 100, the app's own title otherwise.
     */
    public String getDownloadTitle() {
        if (downloadInfo != null && downloadInfo.getProgress() < 100) {
            return LauncherApplication.getInstance().getString(R.string.download_downloading);
        }
        return getTitle();
    }

    public AppIcon getAppIcon() {
        return appIcon;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * Returns the value just stored, and is the setter the background task of loadSortOrderAsync
     * uses.
     */
    public static int applySortOrder(AppInfo info, int sortOrder) {
        return info.sortOrder = sortOrder;
    }

    /**
     * The extra getters return fixed fallbacks (empty string or -1) when extraInfo is null, which
     * the constructors here leave null for every entry that is not an app group.
     */
    public String getExtraKey() {
        if (extraInfo == null) {
            return "";
        }
        return extraInfo.getTypeLabel();
    }

    public int getExtraCount() {
        if (extraInfo == null) {
            return -1;
        }
        return extraInfo.getFlags();
    }

    public String getExtraTitle() {
        if (extraInfo == null) {
            return "";
        }
        return extraInfo.getClassName();
    }

    public int getExtraIndex() {
        if (extraInfo == null) {
            return -1;
        }
        return extraInfo.getCount();
    }

    /**
     * Returns the attribute's extra value, which the wrapper constructor fills with the first
     * install time.
     */
    public long getLastUpdateTime() {
        return getAttribute().getExtraValue();
    }

    /**
     * Queries with both the direct-boot-aware and unaware match flags so the package is found in
     * either storage state; a missing package is logged, and the extra value keeps whatever was
     * set before.
     */
    public final void applyInstallTime(ItemAttribute attribute, ComponentName componentName, long modelTime) {
        PackageManager pm = SystemServices.getPackageManager();
        try {
            int queryFlag = PackageManager.GET_INTENT_FILTERS | PackageManager.MATCH_DIRECT_BOOT_UNAWARE
                    | PackageManager.MATCH_DIRECT_BOOT_AWARE;
            PackageInfo info = pm.getPackageInfo(componentName.getPackageName(),
                    queryFlag);
            attribute.setExtraValue(info.firstInstallTime, modelTime);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e("Launcher.AppInfo", "NameNotFoundException mComponentName " + componentName, e);
        }
    }

    /**
     * 更新位置和属性，并处理未读消息数的变化
     */
    @Override
    public void updateLocationAndAttribute(Context context, ItemLocation location, ItemAttribute attribute) {
        // Delegates with isSwitchChanged false, so only the count-delta path can run before the
        // location and attribute are saved.
        updateNotificationAttribute(context, location, attribute, false);
    }

    /**
     * Gets status.
     *
     * @return the status
     */
    public int getStatus() {
        return status;
    }

    /**
     * Gets badge count.
     *
     * @return the badge count
     */
    public int getBadgeCount() {
        return badgeCount;
    }

    /**
     * 设置应用是否可用
     *
     * @param available 是否可用
     */
    public void setAvailable(boolean available) {
        this.available = available;
    }

    /**
     * 应用是否可用
     *
     * @return 返回是否是可用
     */
    public boolean isAvailable() {
        return available;
    }

    /**
     * Takes the package state of LauncherUtilities.getPackageState: 0 an enabled package, any
     * other value a disabled one, kept in the same disabled flag as refreshDisabledFlag.
     */
    public void setPackageState(int packageState) {
        getAttribute().setExpandable(packageState != 0);
    }

    /**
     * 应用是否可卸载
     *
     * @return 是否可卸载
     */
    @Override
    public boolean isUninstallable() {
        // In desktop-only mode an entry marked unavailable is reported uninstallable before the
        // base rule is consulted.
        if (LauncherEnvironmentManager.getInstance().isDesktopOnlyMode() && !available) {
            return true;
        }
        return super.isUninstallable();
    }

    /**
     * 应用是否在首页
     *
     * @return 返回是否在首页
     */
    public boolean isPinnedToHome() {
        return pinnedToHome;
    }

    /**
     * Sets pinned to home.
     *
     * @param pinnedToHome pinnedToHome
     */
    public void setPinnedToHome(boolean pinnedToHome) {
        this.pinnedToHome = pinnedToHome;
    }

    /**
     * Load sort order async.
     */
    public void loadSortOrderAsync() {
        // The sort order becomes the app's notification state from NotificationBadgeSwitchManager,
        // written on an AppExecutors thread, so readers see -10 until the task has run.
        AppExecutors.execute(new Runnable() {
            @Override
            public void run() {
                applySortOrder(AppInfo.this,
                        NotificationBadgeSwitchManager.getInstance().getAppNotificationState2(getPackageName3(), isAppGroup()));
            }
        });
    }

    /**
     * AnimPreviewListener.
     *
     * @return the num changed listener
     */
    public AnimPreviewListener getNumChangedListener() {
        return numChangedListener;
    }

    /**
     * AnimPreviewListener.
     *
     * @param listener 通知个数发生变化监听器
     */
    public void setNumChangedListener(AnimPreviewListener listener) {
        Logger.d("Launcher.FolderInfo.NotificationNumChange", "setNumChangedListener: " + listener);
        // A new listener receives the current notification count at once as a positive delta,
        // provided notifications are not hidden and the badge switch is on for this package (the
        // clone switch for type 31).
        if (listener != null) {
            this.numChangedListener = listener;
            Logger.d("Launcher.FolderInfo.NotificationNumChange", "setNumChangedListener app notification : " + getAttribute().isHideNotification());
            boolean isAppGroupFeature2 = (getType() == 31);
            if (!getAttribute().isHideNotification() &&
                    NotificationBadgeSwitchManager.getInstance().isShowBadge(getAttribute().getPackageName4(), isAppGroupFeature2)) {
                this.numChangedListener.onAnimationEnd(getAttribute().getNotificationNum());
            }
        } else if (listener == null) {
            // Clearing sends the negative count so the receiver subtracts this entry, then drops
            // the listener; if notifications are hidden nothing is sent and the old listener stays
            // set.
            if (this.numChangedListener != null) {
                if (!getAttribute().isHideNotification()) {
                    Logger.d("Launcher.FolderInfo.NotificationNumChange", "setNumChangedListener app notification - : " + getAttribute().isHideNotification());
                    this.numChangedListener.onAnimationEnd(-getAttribute().getNotificationNum());
                    this.numChangedListener = null;
                }
            }
        }
    }

    // 得到应用跳转所需要的intent
    @Override
    public Intent getIntent() {
        return getAttribute().getIntent();
    }


    public boolean hasNotificationPermission() {
        String packageName = getPackageName3();
        boolean hasPermission = false;
        // Normal entries qualify only when primary profile support is off or the entry belongs to
        // the current user; clones check the clone badge switch; any other type, such as an app
        // group, returns false.
        if (getType() == 30) {
            if (!LauncherEnvironmentManager.getInstance().isPrimaryProfileSupported() || UserHandleCompat.getMyUser().equals(getAttribute().getUser())) {
                hasPermission = NotificationBadgeSwitchManager.getInstance().isShowBadge(packageName, false);
            }
        } else if (getType() == 31) {
            hasPermission = NotificationBadgeSwitchManager.getInstance().isShowBadge(packageName, true);
        }
        if (Logger.isLoggable) {
            Logger.d("Launcher.AppInfo", "check " + getTitle() + "`s notification number permission,the permission is:" + hasPermission);
        }
        return hasPermission;
    }

    /**
     * Gets user key.
     *
     * @return the user key
     */
    public ComponentUserKey getUserKey() {
        // Builds a new key from the attribute's component and user on each call.
        ItemAttribute attr = getAttribute();
        return new ComponentUserKey(attr.getComponentName(), attr.getUser());
    }

    /**
     * Update notification attribute.
     *
     * @param context         上下文
     * @param location        位置信息
     * @param attribute       属性对象
     * @param isSwitchChanged 是否设置开关改变
     */
    public void updateNotificationAttribute(final Context context, final ItemLocation location, final ItemAttribute attribute,
                                            final boolean isSwitchChanged) {
        Logger.debug("Launcher.FolderInfo.NotificationNumChange",
                "old attribute: " + getAttribute() + ", isSwitchChange: " + isSwitchChanged);
        // Deltas are sent only when a listener is set and getOrderIndex() is non-negative; the
        // location and attribute are passed to the base class in every case, even when attribute
        // is null.
        if (attribute != null) {
            if (numChangedListener != null) {
                Logger.debug("Launcher.FolderInfo.NotificationNumChange",
                        "new attribute is hide : " + attribute.isHideNotification());
                //切换设置
                if (isSwitchChanged) {
                    // Switch change: unhiding sends plus the old count and hiding sends minus it,
                    // e.g. an app with 4 unread becoming hidden sends -4.
                    if (!attribute.isHideNotification() && getAttribute().isHideNotification()) {
                        if (getOrderIndex() >= 0) {
                            int num = getAttribute().getNotificationNum();
                            numChangedListener.onAnimationEnd(num);
                        }
                    } else if (attribute.isHideNotification() && !getAttribute().isHideNotification() && getOrderIndex() >= 0) {
                        int num = -getAttribute().getNotificationNum();
                        numChangedListener.onAnimationEnd(num);
                    }
                    //更新消息通知属性
                } else {
                    Logger.debug("Launcher.FolderInfo.NotificationNumChange",
                            "update attribute: " + attribute);
                    if (!attribute.isHideNotification() && getOrderIndex() >= 0) {
                        boolean isCloneApp = (getType() == 31);
                        boolean isShowBadge = NotificationBadgeSwitchManager.getInstance().isShowBadge(getPackageName3(), isCloneApp);
                        Logger.debug("Launcher.FolderInfo.NotificationNumChange",
                                "update isShowBadge1 : " + isShowBadge);
                        if (isShowBadge) {
                            // Count update: sends new minus old count, e.g. 3 then 5 sends +2 and
                            // 5 then 0 sends -5; nothing is sent when the badge switch is off.
                            int num = attribute.getNotificationNum() - getAttribute().getNotificationNum();
                            numChangedListener.onAnimationEnd(num);
                        }
                    }
                }
            }
        }
        //保存位置和属性
        super.updateLocationAndAttribute(context, location, attribute);
    }

    /**
     * 刷新是否为系统自带App的标记
     */
    public void refreshSystemAppFlag() {
        ItemAttribute attribute = getAttribute();
        //是否为系统自带App
        TraceHelper.instance.beginTraceWithResult("updateIsSystemApp");
        // Recomputes from the component's package and stores through setLoadedWithoutCheck,
        // without the sequence stamp the constructor uses.
        boolean systemApp = LauncherUtilities.isSystemApp(attribute.getComponentName().getPackageName());
        attribute.setLoadedWithoutCheck(systemApp);
        TraceHelper.instance.endTraceInstance();
    }

    /**
     * 刷新应用是否被禁用的标记
     */
    public void refreshDisabledFlag() {
        // Same rule as the wrapper constructor: a quiet-mode user (the current user when none is
        // set) or a disabled package marks the entry disabled, and the flag is cleared when
        // neither holds.
        ItemAttribute attribute = getAttribute();
        boolean isExpandable = false;
        UserHandleCompat user = attribute.getUser();
        ComponentName componentName = attribute.getComponentName();
        boolean isQuietModeEnabled;
        if (user != null) {
            TraceHelper.instance.beginTraceWithResult("isQuietModeEnabled");
            isQuietModeEnabled = UserProfileRepository.getInstance(LauncherApplication.getInstance()).isQuietMode(user);
            TraceHelper.instance.endTraceInstance();
        } else {
            isQuietModeEnabled = UserProfileRepository.getInstance(LauncherApplication.getInstance()).isQuietMode(UserHandleCompat.getMyUser());
        }
        boolean isDisabledPackage = UserProfileRepository.getInstance(LauncherApplication.getInstance()).isPackageDisabled(componentName.getPackageName());
        isExpandable = isQuietModeEnabled || isDisabledPackage;
        TraceHelper.instance.beginTraceWithResult("setDisabledFlag");
        attribute.setExpandable(isExpandable);
        TraceHelper.instance.endTraceInstance();
    }

    /**
     * 更新DB中消息通知属性
     *
     * @param context         上下文
     * @param attribute       属性对象
     * @param isSwitchChanged 是否设置开关改变
     */
    public void updateNotificationState(final Context context, final ItemAttribute attribute, final boolean isSwitchChanged) {
        Logger.d("Launcher.FolderInfo.NotificationNumChange", "updateAttribute old attribute: " + getAttribute() + ", isSwitchChange: " + isSwitchChanged + " mNumChangedListener:" + numChangedListener);
        // Same delta rules as updateNotificationAttribute, but with no listener the delta goes to
        // the folder whose id equals getOrderIndex(), if LauncherModel finds one; afterwards only
        // the attribute is saved, through updateAttributeInModel.
        if (attribute != null) {
            //通知项目属性对象
            Logger.d("Launcher.FolderInfo.NotificationNumChange", "updateAttribute new attribute is hide : " + attribute.isHideNotification());
            //切换设置
            if (isSwitchChanged) {
                if (!attribute.isHideNotification() && getAttribute().isHideNotification()) {
                    if (getOrderIndex() >= 0) {
                        int num = getAttribute().getNotificationNum();
                        if (numChangedListener != null) {
                            numChangedListener.onAnimationEnd(num);
                        } else {
                            FolderInfo folderInfo = LauncherModel.getInstance(LauncherApplication.getInstance()).findFolderById(getOrderIndex());
                            if (folderInfo != null) {
                                folderInfo.onAnimationEnd(num);
                            }
                        }
                    }
                } else if (attribute.isHideNotification() && !getAttribute().isHideNotification() && getOrderIndex() >= 0) {
                    int num = -getAttribute().getNotificationNum();
                    if (numChangedListener != null) {
                        numChangedListener.onAnimationEnd(num);
                    } else {
                        FolderInfo folderInfo = LauncherModel.getInstance(LauncherApplication.getInstance()).findFolderById(getOrderIndex());
                        if (folderInfo != null) {
                            folderInfo.onAnimationEnd(num);
                        }
                    }
                }
                //更新消息通知属性
            } else {
                Logger.d("Launcher.FolderInfo.NotificationNumChange", "updateAttribute update attribute: " + attribute);
                if (!attribute.isHideNotification() && getOrderIndex() >= 0) {
                    boolean isCloneApp = (getType() == 31);
                    boolean isShowBadge = NotificationBadgeSwitchManager.getInstance().isShowBadge(getPackageName3(), isCloneApp);
                    Logger.d("Launcher.FolderInfo.NotificationNumChange", "updateAttribute update isShowBadge1 : " + isShowBadge);
                    if (isShowBadge) {
                        int num = attribute.getNotificationNum() - getAttribute().getNotificationNum();
                        if (numChangedListener != null) {
                            numChangedListener.onAnimationEnd(num);
                        } else {
                            FolderInfo folderInfo = LauncherModel.getInstance(LauncherApplication.getInstance()).findFolderById(getOrderIndex());
                            if (folderInfo != null) {
                                folderInfo.onAnimationEnd(num);
                            }
                        }
                    }
                }
            }
        }
        updateAttributeInModel(context, attribute);
    }

    /**
     * 更新应用属性
     *
     * @param extra app属性
     */
    public void mergeExtraInfo(AppEntryInfo extra) {
        // Does nothing for entries without extraInfo, so group data passed to a normal app is
        // dropped.
        if (null != extra && extraInfo != null) {
            extraInfo.copyFrom(extra);
        }
    }

    /**
     * 设置额外信息的title
     *
     * @param title title信息
     */
    public void setExtraTitle(String title) {
        // Ignored for entries without extraInfo.
        if (extraInfo == null) {
            return;
        }
        extraInfo.setClassName(title);
    }

    /**
     * 通过Bitmap构建灰色和 中心抠心图标
     *
     * @param ctx           上下类
     * @param packageItem   包名
     * @param iconCache     icon缓存对象
     */
    public void setIconFromBitmap(Context ctx, String packageItem, IconCache iconCache) {
        // Takes the cached icon for the component built from packageItem, or the default icon when
        // none is cached, redraws it through IconProcessUtil, grays it and stores the result as
        // the attribute's icon bitmap.
        ComponentName cn = IconCache.buildComponentName(packageItem);
        // 获取缓存信息
        Bitmap icon = iconCache.getCachedIcon(cn);
        if (icon == null) {
            icon = IconProcessUtil.drawableToBitmap(IconCache.getDefaultIcon());
        }
        // 获取抠心
        icon = IconProcessUtil.redrawDefaultIcon(ctx, new CopyableBitmapDrawable(ctx.getResources(), icon));
        // 设置灰色
        icon = BitmapUtils.toGrayBitmap(icon);
        getAttribute().setIconBitmap2(icon);
    }

}
