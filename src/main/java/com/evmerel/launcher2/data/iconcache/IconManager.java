/*
 * Builds launcher icon bitmaps and drawables for apps, shortcuts, hotseat items and morphing grid
 * items. It mostly delegates to IconCache, IconProcessUtil, DynamicIconBase, theme files and a
 * lazily built IconRedrawManager, then resizes results against the environment's icon sizes. One
 * lazily created instance holds the shared state: animation switches that getDownloadDrawable
 * reads to pick its icon source, the hotseat redraw manager with the last icon style it served,
 * and six string-keyed drawable maps filled by setters and emptied by releaseIcons. A hotseat
 * lookup tries, in order, a dynamic icon, the downloaded theme cache, the redraw manager,
 * IconCache and finally the system activity icon, and stops at the first non-null bitmap. The
 * redraw manager is dropped by releaseIconRedrawObject or by a style change, and is rebuilt on the
 * next hotseat lookup or on the loader thread after a theme change.
 */
package com.evmerel.launcher2.data.iconcache;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.DefaultHotseatInfo;
import com.evmerel.launcher2.data.info.ItemAttribute;
import com.evmerel.launcher2.data.info.ItemInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.ItemLocation;
import com.evmerel.launcher2.data.info.ShortcutItemInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;
import com.evmerel.launcher2.exploredesktop.ui.icon.MorphItemIcon;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.example.iconredrawmanager.IconRedrawManager;

import app.launcher.settings.ScreenScaler;

import app.clone.CloneAppManager;

import app.grid.CellLayout2;

import app.launcher.LauncherModel;

import app.launcher.SingleAppMultiActivityManager;

import app.launcher.DataWorkerThread;

import app.launcher.compat.LauncherActivityWrapper;

import app.launcher.compat.LauncherAppsCompat2;

import app.launcher.layout.LayoutMetrics;

import app.theme.ThemeUtils;

import app.util3.BitmapUtils;

import app.util3.CopyableBitmapDrawable;

import app.util3.ComponentUserKey;

import app.util3.LauncherSpecialConstants;

import app.util3.TraceHelper;

import app.workspace.MorphIconPresenter;

import app.iconcache.IconCache;

import calendar.icon.DynamicIconBase;

import compat.reflection.UserUtils;

import icon.IconProcessUtil;

import iconstyle.IconStyleChangeTask;

import iconstyle.IconStyleUtil;

import log2.Logger;

import sysutil.SystemServices;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Icon管理类
 */
public final class IconManager {

    /**
     * 非主题下的Icon格式
     */
    public static final int GET_ICON_NOT_IN_THEME_MODE = 0;

    /**
     * 应用主题下获取Icon方式
     */
    public static final int GET_ICON_IN_THEME_ON_PACKAGE_MODE = 1;

    /**
     * 应用主题下获取Icon方式
     */
    public static final int GET_ICON_IN_THEME_ON_ACTIVITY_MODE = 2;

    /**
     * 应用主题下获取Icon方式
     */
    public static final int GET_ICON_IN_THEME_ICON_MODE = 3;

    /**
     * Log tag used by every Logger call in this class.
     */
    private static final String TAG = "Launcher.IconManager";

    /**
     * 本类实例
     */
    private static volatile IconManager sIconManager;

    /**
     * 是否开启桌面图标切换动画状态
     */
    private boolean mIconAnim = false;
    /**
     * Hotseat animation switch. When workspace and folder animation are both off, this switch or
     * mOverFlowIconAnim makes getDownloadDrawable redraw the item's attribute drawable instead of
     * building an app icon from package and class name.
     */
    private boolean mHotseatIconAnim = false;
    /**
     * Folder animation switch. Like mIconAnim, when set it sends getDownloadDrawable into the
     * component-based branch before the hotseat and overflow switches are looked at;
     * iconDragToFolderSwitch turns it on.
     */
    private boolean mFolderIconAnim = false;
    /**
     * Overflow animation switch, false by default. The three-argument setExploreIconSwitchStatus
     * always clears it; only the four-argument overload can set it.
     */
    private boolean mOverFlowIconAnim;

    /**
     * Hotseat图标重绘管理器
     */
    private volatile IconRedrawManager mExploreExquisiteHotSeatIconRedrawManager;

    /**
     * 上次IconStyle
     */
    private int mLastIconStyle = -1;

    /**
     * Starts true and is only stored and returned by setCurrentHaveBehaviorIcon and
     * getCurrentHaveBehaviorIcon within this class.
     */
    private boolean mIsCurrentHaveApp = true;

    /**
     * 各类样式图标缓存
     */
    private HashMap<String, Drawable> mIconStyleDrawable = new HashMap<String, Drawable>();
    /**
     * Default-square drawables, written by setDefaultSquare. All six maps are plain HashMaps with
     * no locking, and their getters return the live map rather than a copy. A put replaces any
     * drawable already stored under the same key, and releaseIcons clears all six maps.
     */
    private HashMap<String, Drawable> mDefaultSquare = new HashMap<String, Drawable>();
    /**
     * Horizontal-rectangle drawables, written by setHorizontalRectangle and read through
     * getHorizontalRectangle.
     */
    private HashMap<String, Drawable> mHorizontalRectangle = new HashMap<String, Drawable>();
    /**
     * Vertical-rectangle drawables, written by setVerticalRectangle and read through
     * getVerticalRectangle.
     */
    private HashMap<String, Drawable> mVerticalRectangle = new HashMap<String, Drawable>();
    /**
     * Bigger-square drawables, written by setBiggerSquare and read through getBiggerSquare.
     */
    private HashMap<String, Drawable> mBiggerSquare = new HashMap<String, Drawable>();
    /**
     * Hotseat behavior drawables, keyed by whatever string setExploreHotseatBehaviorIcon is given.
     */
    private HashMap<String, Drawable> mExploreHotseatBehaviorIcon = new HashMap<String, Drawable>();

    /**
     * 反射获取不同mode下收图标的方法
     */
    private Method mLoadIconWithMode = null;

    /**
     * 单例构造方法
     */
    private IconManager() {
        // Called only to obtain the IconCache singleton up front; the returned instance is
        // discarded.
        IconCache.getInstance();
        try {
            // The mode-taking loadIcon is found by reflection. If the lookup throws, the field
            // stays null and getActivityIcon returns null on every call. If only setAccessible
            // throws, the method is already stored in the field.
            Class<?> mPackageItemInfo = Class.forName("android.content.pm.PackageItemInfo");
            mLoadIconWithMode = mPackageItemInfo.getMethod("loadIcon", PackageManager.class, int.class);
            mLoadIconWithMode.setAccessible(true);
        } catch (Exception e) {
            Logger.debugWithThrowable(TAG, "reflect PackageItemInfo loadIcon with mode error ", e);
        }
    }

    /**
     * 功能：如果需要改变密度，此处作调整
     *
     * @param bitmap        原图标
     * @param exploreStatus -100 或 -101, 决定目标尺寸
     * @return 调整后的图标
     */
    public static Bitmap covertForChangeDensity(Bitmap bitmap, int exploreStatus) {
        // Only tablets are adjusted. On other devices, and for a null bitmap or any status other
        // than -100 or -101, the input is returned unchanged.
        if (ScreenScaler.getInstance().isTablet()) {
            if (null != bitmap) {
                if (-100 == exploreStatus) {
                    int defaultIconSize = LauncherEnvironmentManager.getInstance().getPrimaryIconSize();
                    // screenScale is the fixed scale minus one, so a scale of 0.9 gives -0.1 and
                    // 1.2 gives 0.2. A scale of exactly 1.0 gives 0, and then neither branch
                    // resizes.
                    float screenScale = ScreenScaler.getInstance().getFixedScale(true) - 1.0f;

                    //缩小时,图标大于目标尺寸则缩放
                    if (screenScale < 0 && defaultIconSize % bitmap.getHeight() == defaultIconSize && defaultIconSize
                            % bitmap.getWidth() == defaultIconSize) {
                        // For positive sizes, size % h == size holds exactly when h > size. For
                        // example, a target of 144 with a 192-pixel side gives 144 % 192 = 144. So
                        // only bitmaps larger than the target in both dimensions are shrunk to a
                        // primary-size square.
                        bitmap = BitmapUtils.resizeBitmap(bitmap, defaultIconSize, defaultIconSize);
                        //放大时,图标小于目标尺寸则缩放
                    } else if (screenScale > 0 && bitmap.getHeight() < defaultIconSize && bitmap.getWidth() < defaultIconSize) {
                        // When enlarging, a bitmap smaller than the target in both dimensions is
                        // scaled up, e.g. 120x120 against 144 becomes 144x144. A bitmap that is
                        // already 144 or more on either side is left alone.
                        bitmap = BitmapUtils.resizeBitmap(bitmap, defaultIconSize, defaultIconSize);
                    }
                } else if (-101 == exploreStatus) {
                    // Status -101 uses the secondary icon size and does not look at the screen
                    // scale.
                    int defaultHotseatIconSize = LauncherEnvironmentManager.getInstance().getSecondaryIconSize();
                    //不等于目标尺寸
                    if (defaultHotseatIconSize != bitmap.getHeight() && defaultHotseatIconSize != bitmap.getWidth()) {
                        // Resizes only when height and width both differ from the target. With a
                        // target of 132, a 120x120 bitmap becomes 132x132, while a 132x100 bitmap
                        // is returned as it is.
                        bitmap = BitmapUtils.resizeBitmap(bitmap, defaultHotseatIconSize, defaultHotseatIconSize);
                    }
                }
            }
        }

        return bitmap;
    }

    /**
     * Uses the same size rules as covertForChangeDensity but runs on every device, not just
     * tablets. It reads getScreenScale instead of getFixedScale and uses the other-icon size for
     * both statuses; a null bitmap fails every check and is returned.
     */
    public static Bitmap covertForChangeDensityForOtherIcon(Bitmap bitmap, int exploreStatus) {
        // newBitmap starts as the input, so any status or size that matches no branch returns the
        // original object.
        Bitmap newBitmap = bitmap;
        if (-100 == exploreStatus) {
            int defaultIconSize = LauncherEnvironmentManager.getInstance().getOtherIconSize();
            float screenScale = ScreenScaler.getInstance().getScreenScale(true) - 1.0f;

            //缩小时,图标大于目标尺寸则缩放
            if (screenScale < 0 && bitmap != null && defaultIconSize % bitmap.getHeight() == defaultIconSize
                    && defaultIconSize % bitmap.getWidth() == defaultIconSize) {
                newBitmap = BitmapUtils.resizeBitmap(bitmap, defaultIconSize, defaultIconSize);
                //放大时,图标小于目标尺寸则缩放
            } else if (screenScale > 0 && bitmap != null && bitmap.getHeight() < defaultIconSize && bitmap.getWidth()
                    < defaultIconSize) {
                newBitmap = BitmapUtils.resizeBitmap(bitmap, defaultIconSize, defaultIconSize);
            }
        } else if (-101 == exploreStatus) {
            int defaultHotseatIconSize = LauncherEnvironmentManager.getInstance().getOtherIconSize();
            if (bitmap != null && defaultHotseatIconSize != bitmap.getHeight() && defaultHotseatIconSize
                    != bitmap.getWidth()) {
                newBitmap = BitmapUtils.resizeBitmap(bitmap, defaultHotseatIconSize,
                        defaultHotseatIconSize);
            }

        }

        return newBitmap;
    }

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists.
     * The volatile field guarantees that a thread skipping the lock sees a fully constructed
     * instance.
     */
    public static IconManager getInstance() {
        if (sIconManager == null) {
            synchronized (IconManager.class) {
                if (sIconManager == null) {
                    sIconManager = new IconManager();
                }
            }
        }

        return sIconManager;
    }

    /**
     * 拖入文件夹时重置图标动画开关状态
     *
     * @param icon
     */
    public static void iconDragToFolderSwitch(View icon) {
        // Turns workspace and hotseat animation off and folder animation on; that overload also
        // clears the overflow switch. The view is only checked for logging, so a null view still
        // changes the switches.
        getInstance().setExploreIconSwitchStatus(false, false, true);
        if (icon == null) {
            Logger.debug(TAG, "view is null.");
        }
    }

    /**
     * 判断图标名称是否有效.
     *
     * @param info
     *
     * @return
     */
    private boolean isIconLabelValid(ItemInfo2 info) {
        // info为null时视为有效
        if (info == null) {
            return true;
        }

        LauncherApplication context = LauncherApplication.getInstance();
        UserHandleCompat user;
        // 31: 克隆应用
        if (info.getType() == 31) {
            // Clone items (type 31) are resolved against the clone user's handle; every other item
            // is resolved against the current user.
            user = UserHandleCompat.fromUserHandle(UserUtils.getUserHandle(
                    CloneAppManager.getInstance().getCloneUserId(context)));
        } else {
            user = UserHandleCompat.getMyUser();
        }
        LauncherActivityWrapper activitie =
                LauncherAppsCompat2.getInstance(context).resolveActivity(info.getIntent(), user);
        // The label counts as invalid only when the activity resolves and its label is null or an
        // empty string. An intent that does not resolve at all returns true.
        if (activitie != null) {
            if (activitie.getLabel() == null) {
                return false;
            } else if (activitie.getLabel().toString().isEmpty()) {
                return false;
            } else {
                return true;
            }
        }

        return true;
    }

    /**
     * 通过IconStyle不同的方式来获取Badge后的Drawable
     *
     * @param activityInfo activityInfo
     * @param iconStyle    当前IconStyle
     *
     * @return
     */
    public Drawable getActivityIcon(ActivityInfo activityInfo, int iconStyle) {
        Drawable iconDrawable = null;
        try {
            // iconStyle is passed unchanged as the int mode argument of loadIcon. Without the
            // reflected method or without an ActivityInfo the result is null.
            if (mLoadIconWithMode != null && activityInfo != null) {
                iconDrawable = (Drawable) mLoadIconWithMode.invoke(activityInfo, SystemServices.getPackageManager(),
                        iconStyle);
            }
        } catch (Exception e) {
            // Any reflective failure, including an exception thrown inside loadIcon itself, is
            // logged and becomes a null result instead of being propagated.
            Logger.debugWithThrowable(TAG, "getActivityIcon error " + e.getMessage(), e);
            iconDrawable = null;
        }
        return iconDrawable;
    }

    /**
     * 根据包名获取Icon.
     *
     * @param packageName // 包名
     */
    public Bitmap getAppDefaultIcon(String packageName) {
        // Returns IconCache's per-package default icon as is; no theme or density processing
        // happens here.
        Bitmap iconBitmap = IconCache.getInstance().getDefaultIconForPackage(packageName);

        return iconBitmap;
    }

    /**
     * 根据包名获取Icon.
     *
     * @param packageName // 包名
     */
    public Bitmap getAppDefaultIconWithBorder(String packageName) {
        // Same lookup by package name, but through IconCache.loadLauncherIcon with its flag set to
        // true.
        Bitmap iconBitmap = IconCache.getInstance().loadLauncherIcon(packageName, true);

        return iconBitmap;
    }

    /**
     * 获取对应样式的图标缓存.
     *
     * @return mBiggerSquare
     */
    public HashMap<String, Drawable> getBiggerSquare() {
        return mBiggerSquare;
    }

    /**
     * Resolves the themed drawable through getDrawable and converts it to a bitmap with
     * IconProcessUtil.
     */
    public Bitmap getBitmap(ItemInfo2 info) {
        Drawable drawable = getDrawable(info);
        Bitmap bitmap = IconProcessUtil.drawableToBitmap(drawable);

        return bitmap;
    }

    /**
     * 判断行为图标相关信息.
     */
    public boolean getCurrentHaveBehaviorIcon() {
        return mIsCurrentHaveApp;
    }

    /**
     * 获取对应样式的图标缓存.
     *
     * @return mDefaultSquare
     */
    public HashMap<String, Drawable> getDefaultSquare() {
        return mDefaultSquare;
    }

    /**
     * 获取下载图标.
     *
     * @param onTouchDownDrawable 默认图标
     * @param info                必须包含packagename以及classname
     *
     * @return 下载图标
     */
    public Drawable getDownloadDrawable(Drawable onTouchDownDrawable, AppInfo info) {
        Bitmap downloadBitmap;
        // With workspace and folder animation both off, the hotseat and overflow switches pick the
        // source. With either of them on, the presence of a component decides. Example: all four
        // switches off with order index 5 gives the rebuilt app icon, while all off with order
        // index -101 leaves the bitmap null.
        if (!getInstance().getIconAnim() && !getInstance().getFolderIconAnim()) {
            if (!getInstance().getHotseatIconAnim() && !getInstance().getOverFlowIconAnim()) {
                // Only order index -100 or a non-negative index gets a rebuilt app icon. Every
                // other negative index yields a null bitmap, which is still wrapped below.
                if (info.getOrderIndex() == -100L || info.getOrderIndex() >= 0) {

                    downloadBitmap = getInstance().getExploreAppIcon(info.getPackageName3(),
                            info.getComponent2().getClassName(), onTouchDownDrawable);
                } else {
                    downloadBitmap = null;
                }
            } else {
                // During hotseat or overflow animation the stored attribute drawable is redrawn.
                // Items whose user is not the current one also get the clone badge, drawn at
                // MorphIconPresenter's default icon status.
                if (UserHandleCompat.getMyUser().equals(info.getAttribute().getUser())) {
                    downloadBitmap =
                            IconProcessUtil.redrawDefaultIcon(LauncherApplication.getInstance(), info
                                    .getAttribute().getIconDrawable());
                } else {
                    downloadBitmap = CloneAppManager.getInstance().badgeCloneIcon(LauncherApplication.getInstance(),
                            IconProcessUtil.redrawDefaultIcon(LauncherApplication.getInstance(), info
                                    .getAttribute().getIconDrawable()), MorphIconPresenter.sDefaultIconStatus);
                }
                Logger.debug(TAG, "getDownloadBitmap hotseatIconAnim: " + getInstance().getHotseatIconAnim());
            }
        } else {
            // With workspace or folder animation on, an item with a component is rebuilt from its
            // package and class name. An item without one falls back to redrawing its stored
            // attribute drawable.
            if (info.getComponent2() != null) {
                downloadBitmap = getInstance().getExploreAppIcon(info.getPackageName3(),
                        info.getComponent2().getClassName(), onTouchDownDrawable);
                Logger.debug(TAG, "getDownloadBitmap downloadInfoBitmap: " + downloadBitmap.getWidth() + " , "
                        + downloadBitmap.getHeight());
            } else {
                downloadBitmap =
                        IconProcessUtil.redrawDefaultIcon(LauncherApplication.getInstance(), info.getAttribute()
                                .getIconDrawable());
                Logger.debug(TAG, "getDownloadBitmap downloadInfo.getTargetComponent() is null.");
            }
        }

        // Layout type 4 passes whichever bitmap was chosen through createWorkspaceIcon with
        // argument 3 before it is wrapped.
        if (LayoutMetrics.currentLayoutType() == 4) {
            downloadBitmap = BitmapUtils.createWorkspaceIcon(downloadBitmap, 3);
        }

        // The result is always a new CopyableBitmapDrawable on the application's resources, even
        // when downloadBitmap is null.
        CopyableBitmapDrawable bitmapDrawable =
                new CopyableBitmapDrawable(LauncherApplication.getInstance().getResources(), downloadBitmap);
        return bitmapDrawable;
    }

    public Drawable getDrawable(ItemInfo2 info) {
        // Shorthand for the three-argument getDrawable with alwaysInStorage false and a fixed
        // trace label.
        return getDrawable(info, false, "getDrawable");
    }

    /**
     * 全部应用更新时获取图标.
     *
     * @param info
     * @param itemAttribute
     *
     * @return
     */
    public Drawable getDrawableAllappsUpdate(ItemInfo2 info, ItemAttribute itemAttribute) {
        // Skips the themed lookup that getDrawable uses and asks IconCache for the item drawable
        // with the caller's attribute and the flag false.
        return IconCache.getInstance().getItemDrawable(info, itemAttribute, false);
    }

    public Bitmap getExploreAppIcon(String pkn, String pcn, Drawable defaultDrawable) {
        // The current theme style is only used by the dynamic icon path; the redraw path below
        // does not take it.
        int iconStyle = ThemeUtils.getCurrentThemeStyle();
        String tempPka = pkn;
        String tempPkn = pcn;
        // For the two camera packet activities, the class name replaces the package name, so both
        // halves of the ComponentName are the class name. Every other item keeps pkn and pcn as
        // given.
        if (LauncherSpecialConstants.cameraPacketActivity.getClassName().equals(pcn)
                || LauncherSpecialConstants.cameraPacketShortcutActivity.getClassName().equals(pcn)) {
            tempPka = pcn;
            tempPkn = pcn;
        }
        ComponentName componentName = new ComponentName(tempPka, tempPkn);
        // Dynamic components are rendered first at size kind 3 with the theme style. A null result
        // falls through to the ordinary redraw.
        if (DynamicIconBase.isDynamicComponent(componentName)) {
            Bitmap downloadIcon = DynamicIconBase.getInstance(componentName,
                    LauncherApplication.getInstance()).getIconBitmap(3,
                    LauncherApplication.getInstance(), iconStyle);
            if (downloadIcon != null) {
                return downloadIcon;
            }
        }
        Bitmap bitmap = IconProcessUtil.redrawIcon(LauncherApplication.getInstance(), tempPka, tempPkn,
                defaultDrawable);
        // The redrawn bitmap is resized with status -100, which means against the primary icon
        // size on tablets.
        Bitmap exploreAppIcon = covertForChangeDensity(bitmap, -100);

        return exploreAppIcon;
    }

    /**
     * 获取高清下载桌面图标.
     *
     * @param packageName
     * @param className
     * @param iconStyle
     * @param defaultDrawable
     * @param info
     *
     * @return
     */
    public Bitmap getExploreDownloadWorkspaceIcon(String packageName, String className, int iconStyle,
            Drawable defaultDrawable, ItemInfo2 info) {

        // Key into the dynamic icon index map; for package a.b it is a.b.icon.status. The integer
        // stored under the key names the png file in that package's dynamic_icon folder.
        String iconPath = packageName + ".icon.status";
        LauncherEnvironmentManager environmentManager = LauncherEnvironmentManager.getInstance();
        //下载的主题包dynamic_icon文件夹中的图标索引
        HashMap<String, Integer> dynamicIconMap = environmentManager.getDynamicIconIndexMap();
        //得到主题包路径
        String rootThemeDir = ThemeUtils.getDefaultThemePath();

        //获取高清下载工作间图标
        Bitmap filterBitmap = null;

        // Theme files are read only when ThemeUtils.isOriginOsTheme() is true. Otherwise
        // filterBitmap stays null and the redraw below always runs.
        if (ThemeUtils.isOriginOsTheme()) {
            String filePath = "";
            String name = "";

            //下载的主题包dynamic_icon文件夹中是否包含要显示的图标
            if (dynamicIconMap != null && dynamicIconMap.containsKey(iconPath)) {
                // Example: index 2 for package a.b gives rootThemeDir +
                // icons/dynamic_icon/a.b/2.png.
                int status = dynamicIconMap.get(iconPath).intValue();
                filePath = rootThemeDir + "icons/dynamic_icon/" + packageName + "/";
                name = status + ".png";
                Logger.debug(TAG, "behavior getExploreDownloadWorkspaceIcon. filePath 1: " + filePath + name);
            }

            //获取主题包dynamic_icon中的图标
            filterBitmap = BitmapUtils.decodeFileScaled(filePath + name, "IMExploreDownloadIcon_" + packageName);

            Logger.debug(TAG, "dynamic getExploreDownloadWorkspaceIcon. filePath 2: " + filePath + " name: " + name
                    + " bitmap: " + filterBitmap);

            //获取主题包icon中的图标
            if (filterBitmap == null) {

                // Second attempt: the theme's static icon at icons/<package>.png, loaded through
                // loadThemeIcon with the style, class name and item.
                String filePathTheme = rootThemeDir + "icons/";
                String nameTheme = packageName + ".png";
                filterBitmap = BitmapUtils.loadThemeIcon(filePathTheme, nameTheme, iconStyle, packageName,
                        className, 1, 1, info, "ExploreDownloadIcon");

                Logger.debug(TAG, "getExploreDownloadWorkspaceIcon. filePath 3: " + filePathTheme + " name: "
                        + nameTheme + " bitmap: " + filterBitmap);
            }
        }

        //主题包中获取不到图标时，用原有的方式去拼图标
        if (filterBitmap == null || (!environmentManager.isDynamicIconEnabled() && !LauncherSpecialConstants
                .isSharedSystemPackage(packageName))) {
            // 图标重绘
            filterBitmap =
                    IconProcessUtil.redrawDefaultIcon(LauncherApplication.getInstance(), defaultDrawable);
        }

        // 高清下载工作间图标需要根据设备密度调整尺寸
        filterBitmap = covertForChangeDensity(filterBitmap, -100);

        // The redraw fallback runs when no theme bitmap was found. It also replaces a theme bitmap
        // when dynamic icons are disabled and the package is not a shared system package. Whatever
        // bitmap remains was resized against the primary size just before this return.
        return filterBitmap;
    }

    /**
     * 获取底边栏行为图标缓存.
     *
     * @return mExploreHotseatBehaviorIcon
     */
    public HashMap<String, Drawable> getExploreHotseatBehaviorIcon() {
        return mExploreHotseatBehaviorIcon;
    }

    /**
     * 获取底边栏图标.
     *
     * @param info
     * @param haveCloneBadge
     * @param iconStyle
     *
     * @return
     */
    public Bitmap getExploreHotseatIcon(ItemInfo2 info, boolean haveCloneBadge, int iconStyle) {
        // An empty package name and a null class name are the defaults when info or its component
        // is missing. They still go into the ComponentName built for the dynamic icon lookup.
        String packageName = "";
        String className = null;
        if (info != null) {
            packageName = info.getPackageName3();
        }
        if (info != null && info.getComponent2() != null) {
            className = info.getComponent2().getClassName();
        }
        Bitmap iconHotseat = null;
        boolean iconInCache = false;
        // The whole lookup sits in one try block. Any exception is logged, and the method returns
        // whatever iconHotseat held at that moment, which may be null or a bitmap that was not yet
        // badged or resized.
        try {
            // For order index -101 the style is remapped for the environment, except
            // DefaultHotseatInfo items, which are forced to style 2. Other indices keep the
            // caller's style.
            if (info.getOrderIndex() == -101L) {
                int remappedStyle = ThemeUtils.remapIconStyleForEnv(iconStyle);
                iconStyle = info instanceof DefaultHotseatInfo ? 2 : remappedStyle;
            }

            //下载的主题包中动态图标
            DynamicIconBase dynamicIcon = DynamicIconBase.getInstance(new ComponentName(packageName, className),
                    LauncherApplication.getInstance());
            // A dynamic icon that renders for this style is returned at once, skipping clone
            // badging and resizing.
            if (dynamicIcon != null) {
                iconHotseat = dynamicIcon.getIconBitmapForStyle(LauncherApplication.getInstance(), iconStyle);
                if (iconHotseat != null) {
                    return iconHotseat;
                }
            }

            // status is 10 for most styles and -10 for styles 3, 4 and 6. It is passed to
            // IconRedrawManager both when the manager is built and when the short createIconBitmap
            // overload draws.
            int status = iconStyle != 3 && iconStyle != 4 && iconStyle != 6 ? 10 : -10;

            String traceTag1;
            // The downloaded theme cache is read only under isOriginOsTheme(), and only when
            // dynamic icons are enabled or the item's attribute reports loaded. For example, style
            // 1 and package a.b read <cache>1/icons/a.b.png.
            if (ThemeUtils.isOriginOsTheme() && (LauncherEnvironmentManager.getInstance().isDynamicIconEnabled()
                    || info.getAttribute().isLoaded())) {
                String downLoadPath = ThemeUtils.getDownloadCachePath() + iconStyle + "/icons/" + packageName + ".png";
                traceTag1 = "getExploreHotseatIcon_p0_pathName_" + downLoadPath + "_" + info.getTitle();
                Logger.debug(TAG, "getExploreHotseatIcon traceTag0:" + traceTag1);
                TraceHelper.sTracer.beginTraceWithResult(traceTag1);
                //主题中的图标
                iconHotseat = BitmapUtils.decodeFileScaled(downLoadPath, "IMExploreHotseatIcon_" +
                        packageName);
                TraceHelper.sTracer.endTraceInstance();
            } else {
                Logger.debug(TAG, "not get downLoadPath icon ");
                iconHotseat = null;
            }
            traceTag1 = "getExploreHotseatIcon_p1_" + mExploreExquisiteHotSeatIconRedrawManager + "_" + info
                    .getTitle();
            Logger.debug(TAG, "getExploreHotseatIcon--->traceTag1:" + traceTag1 + ",mLastIconStyle:"
                    + mLastIconStyle + ",iconValue:" + iconStyle);
            TraceHelper.sTracer.beginTraceWithResult(traceTag1);

            // The redraw manager is created lazily, and only when the theme cache gave nothing; it
            // is built for the current status and style. When single-app multi-activity grouping
            // is on, an extra dialer activity is registered on it, and that call happens inside
            // the log message.
            if (mExploreExquisiteHotSeatIconRedrawManager == null && ThemeUtils.isOriginOsTheme() && iconHotseat ==
                    null) {
                //初始化manager
                mExploreExquisiteHotSeatIconRedrawManager = new IconRedrawManager(
                        LauncherApplication.getInstance(), ThemeUtils.getRootThemeDir(),
                        status, iconStyle, true);
                if (SingleAppMultiActivityManager.getInstance().isTogether()) {
                    Logger.debug(TAG, "getExploreHotseatIcon addActivityname:" +
                            packageName + ":" + className + ":iconValue:" + iconStyle + ":iconActivity" +
                            ":" + mExploreExquisiteHotSeatIconRedrawManager.addIconActivity("com.android" +
                            ".dialer.TwelveKeyDialer"));

                }
            }
            TraceHelper.sTracer.endTraceInstance();

            String traceTag2 = "getExploreHotseatIcon_p2_" + (iconHotseat == null ? "null" : "bitmap") + "_" +
                    ThemeUtils.isOriginOsTheme() + "_" + info.getTitle();
            TraceHelper.sTracer.beginTraceWithResult(traceTag2);
            Logger.debug(TAG, "getExploreHotseatIcon traceTag2:" + traceTag2);

            if (iconHotseat == null && ThemeUtils.isOriginOsTheme() && mExploreExquisiteHotSeatIconRedrawManager
                    != null) {
                // Styles 5 and 6 use the longer createIconBitmap overload, with wide color gamut
                // support taken from the environment, and then go through applyScaleIfNeeded.
                // Every other style uses the short overload with status.
                if (iconStyle != 6 && iconStyle != 5) {
                    iconHotseat = mExploreExquisiteHotSeatIconRedrawManager.createIconBitmap(LauncherApplication
                            .getInstance(), packageName, className, false, status, iconStyle);
                } else {
                    iconHotseat = mExploreExquisiteHotSeatIconRedrawManager.createIconBitmap(LauncherApplication
                            .getInstance(), packageName, className, false, 1, 1, false,
                            -1, iconStyle, false, LauncherEnvironmentManager.getInstance()
                                    .isWideColorGamutSupported());
                    iconHotseat = BitmapUtils.applyScaleIfNeeded(iconHotseat);
                }
                // mLastIconStyle still holds the previous call's style here. So when the style
                // changes, the manager is discarded after this draw, and the next call that misses
                // the theme cache builds one for the new style.
                if (mLastIconStyle != iconStyle) {
                    //重新刷新一个管理器
                    mExploreExquisiteHotSeatIconRedrawManager = null;
                }
            }
            TraceHelper.sTracer.endTraceInstance();

            TraceHelper.sTracer.beginTraceWithResult("getExploreHotseatIcon_p3_from_cache");

            if (iconHotseat == null) {
                // IconCache's hotseat entry is the next fallback. A hit sets iconInCache, which
                // later stops the clone badge from being applied.
                iconHotseat = IconCache.getInstance().getHotseatIconFromCache(info);
                if (iconHotseat != null) {
                    iconInCache = true;
                }
            }
            TraceHelper.sTracer.endTraceInstance();
            // Recorded after the manager check above, so the next call compares against this
            // call's style.
            mLastIconStyle = iconStyle;
            String traceTag4 = "getExploreHotseatIcon_p5" + (iconHotseat == null ? "null" : "bitmap") +
                    "_" + info.getTitle();
            TraceHelper.sTracer.beginTraceWithResult(traceTag4);
            Logger.debug(TAG, "getExploreHotseatIcon traceTag4:" + traceTag4);
            if (iconHotseat == null) {
                //使用系统的图标绘制
                iconHotseat = getLauncherActivityInfoCompatIcon(info);
                Logger.debug(TAG, "getExploreHotSeatIcon getDefaultIcon bitmap: " + iconHotseat + ", packageName: " +
                        packageName);
                if (iconHotseat == null) {
                    Logger.debug(TAG, "getExploreHotSeatIcon getDefaultIcon bitmap is null.");
                }

                return iconHotseat;
            }
            TraceHelper.sTracer.endTraceInstance();
            // 克隆应用角标
            if (haveCloneBadge) {
                // The clone badge is drawn only on bitmaps that did not come from IconCache.
                if (!iconInCache) {
                    iconHotseat = CloneAppManager.getInstance().badgeCloneIconWithKey(Launcher.getInstance(),
                            iconHotseat, 3, iconStyle, packageName);
                }
            }

            // Resized with status -101, which means against the secondary icon size on tablets.
            iconHotseat = covertForChangeDensity(iconHotseat, -101);
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "getExploreHotSeatIcon, e: ", e);
        }

        return iconHotseat;
    }

    public Bitmap getExploreIcon(Context context, ItemInfo2 info, Drawable defaultDrawable, int iconStyle) {
        long orderIndex = info.getOrderIndex();
        Bitmap iconDrawable = null;

        String packageName = info.getPackageName3();
        String className = null;
        if (info.getComponent2() != null) {
            className = info.getComponent2().getClassName();
        }

        // Negative order indices other than -100 and -101 get a plain redraw. Non-negative indices
        // and those two go through the morph bitmap path. Example: -102 is redrawn, while -100 and
        // 7 use getMorphItemBitmap.
        if (orderIndex != -100L && orderIndex != -101L && orderIndex < 0L) {
            iconDrawable = IconProcessUtil.redrawIcon(context, packageName, className, defaultDrawable);
        } else {
            // 首页 / 文件夹图标
            iconDrawable = getMorphItemBitmap(context, info, packageName, className, defaultDrawable, iconStyle);
        }

        return iconDrawable;
    }

    public boolean getFolderIconAnim() {
        return mFolderIconAnim;
    }

    /**
     * 获取对应样式的图标缓存.
     *
     * @return mHorizontalRectangle
     */
    public HashMap<String, Drawable> getHorizontalRectangle() {
        return mHorizontalRectangle;
    }

    public boolean getHotseatIconAnim() {
        return mHotseatIconAnim;
    }

    public boolean getIconAnim() {
        return mIconAnim;
    }

    /**
     * 针对LauncherActivityInfo版本的getIcon,图标重绘
     *
     * @param info 需要获取图标的info
     */
    public Bitmap getLauncherActivityInfoCompatIcon(ItemInfo2 info) {
        String packageName = info != null ? info.getPackageName3() : "";
        // Without an item or a component there is nothing to resolve, and null is returned.
        if (info != null && info.getComponent2() != null) {
            String className = info.getComponent2().getClassName();
            ComponentName componentName = new ComponentName(packageName, className);
            LauncherApplication context = LauncherApplication.getInstance();
            UserHandleCompat userHandle;
            // Clone items (type 31) resolve against the clone user and draw through
            // CloneAppManager's package-manager path. All other items use the current user and
            // IconProcessUtil.redrawIcon.
            if (info.getType() == 31) {
                userHandle =
                        UserHandleCompat.fromUserHandle(UserUtils.getUserHandle(CloneAppManager.getInstance().getCloneUserId
                                (context)));
            } else {
                userHandle = UserHandleCompat.getMyUser();
            }
            LauncherActivityWrapper lai = LauncherAppsCompat2.getInstance(context).getLauncherActivityInfo
                    (componentName, userHandle);
            if (lai != null) {
                // The activity's icon, fetched with density argument 0, is the base drawable for
                // both branches.
                Drawable defaultDrawable = lai.getIcon(0);
                if (info.getType() == 31) {
                    return CloneAppManager.getCloneAppIconFromPackageManager(LauncherApplication.getInstance(),
                            SystemServices.getPackageManager(), packageName, className, defaultDrawable, userHandle
                                    .getUserHandle());
                } else {
                    return IconProcessUtil.redrawIcon(LauncherApplication.getInstance(), packageName, className,
                            defaultDrawable);
                }

            }
        }

        // Also reached when the activity cannot be resolved for that user.
        return null;
    }

    /**
     * 获取形变图标的图片.
     *
     * @param context
     * @param info
     * @param packageName
     * @param className
     * @param defaultDrawable
     *
     * @return gridItemBitmap
     */
    public Bitmap getMorphItemBitmap(Context context, ItemInfo2 info, String packageName,
            String className, Drawable defaultDrawable, int iconStyle) {
        // Null is returned when the item has no icon view, when that view has no cell span, or
        // when the view is not a MorphItemIcon.
        Bitmap gridItemBitmap = null;
        ItemIcon itemIcon = info.getItemIcon();
        if (itemIcon == null) {
            Logger.debug(TAG, "getMorphItemBitmap: itemIcon is null.");
            return null;
        }
        CellLayout2 cellAndSpan = itemIcon.getCellAndSpan();

        if (cellAndSpan != null && itemIcon instanceof MorphItemIcon) {
            // The cell kind picks the path. Kind 3 draws a regular app icon; any other kind asks
            // the presenter for a morph drawable sized to the item's location.
            int kindCell = cellAndSpan.getKind();
            MorphItemIcon morphItemIcon = ((MorphItemIcon) itemIcon);

            //设置动态图标属性
            morphItemIcon.getPresenter().mNeedReloadDrawable = true;
            //使用行为图标时使用
            morphItemIcon.getPresenter().initMorphWithStyle(iconStyle);
            // The presenter has already been flagged to reload and re-initialized with this style,
            // so both the dynamic and the static branch draw with the requested style.
            if (DynamicIconBase.isDynamicComponent(info.getComponent2())) {
                if (kindCell == 3) {
                    DynamicIconBase instance = DynamicIconBase.getInstance(info.getComponent2(),
                            LauncherApplication.getInstance());
                    if (instance != null) {
                        // Dynamic kind-3 icons are rendered at size kind 3 for this item. A redraw
                        // is used instead when the dynamic instance or its bitmap is missing.
                        gridItemBitmap = IconProcessUtil.drawableToBitmap(instance.getIconBitmapForItem(
                                3, LauncherApplication.getInstance(), iconStyle, info));
                        // When the dynamic bitmap is null, it is replaced by a
                        // redraw.
                        if (gridItemBitmap == null) {
                            gridItemBitmap = IconProcessUtil.redrawIcon(LauncherApplication.getInstance(),
                                    packageName, className, defaultDrawable);
                        }
                    } else {
                        gridItemBitmap = IconProcessUtil.redrawIcon(LauncherApplication.getInstance(),
                                packageName, className, defaultDrawable);
                    }

                    // For order index -101 the hotseat icon replaces the result unconditionally,
                    // without the clone badge, even if the hotseat lookup returns null.
                    if (-101L == info.getOrderIndex()) {
                        gridItemBitmap = IconManager.getInstance().getExploreHotseatIcon(info, false, iconStyle);
                    }
                } else {
                    ItemLocation loc = info.getLocation();
                    // The item's stored location becomes a CellLayout2 of cellX, cellY, spanX and
                    // spanY; a 2x1 item at (0,3) gives (0, 3, 2, 1).
                    CellLayout2 info1 = new CellLayout2(loc.getCellX(),
                            loc.getCellY(), loc.getSpanX(), loc.getSpanY());
                    Drawable dynamicMorphDrawable = morphItemIcon.getPresenter().getDynamicMorphDrawable(info1, iconStyle);
                    gridItemBitmap = IconProcessUtil.drawableToBitmap(dynamicMorphDrawable);
                }
            } else {
                if (kindCell == 3) {
                    if (-101L == info.getOrderIndex()) {
                        // Unlike the dynamic path, clone items (type 31) get the hotseat icon with
                        // the clone badge. A null hotseat result falls through to the redraw below
                        // instead of being returned.
                        if (info.getType() == 31) {
                            gridItemBitmap = IconManager.getInstance().getExploreHotseatIcon(info, true, iconStyle);
                        } else {
                            gridItemBitmap = IconManager.getInstance().getExploreHotseatIcon(info, false,
                                    iconStyle);
                        }

                        if (gridItemBitmap != null) {
                            return gridItemBitmap;
                        }
                    }
                    // 图标重绘
                    gridItemBitmap = IconProcessUtil.redrawIcon(context, packageName, className, defaultDrawable);
                } else {
                    ItemLocation loc = info.getLocation();
                    CellLayout2 info1 = new CellLayout2(loc.getCellX(),
                            loc.getCellY(), loc.getSpanX(), loc.getSpanY());
                    Drawable morphDrawable = morphItemIcon.getPresenter().getMorphDrawable(info1);
                    gridItemBitmap = IconProcessUtil.drawableToBitmap(morphDrawable);
                }
            }
        }

        return gridItemBitmap;
    }

    /**
     * 获取无行为图标.
     *
     * @return mIconStyleDrawable
     */
    public HashMap<String, Drawable> getNoExploreBehaviorIcon() {
        return mIconStyleDrawable;
    }

    public boolean getOverFlowIconAnim() {
        return mOverFlowIconAnim;
    }

    /**
     * 获取快捷方式的Icon
     *
     * @param context
     * @param info
     */
    public Drawable getShortcutIcon(Context context, ItemInfo2 info, Bitmap defaultBitmap, Drawable
            defaultDrawable) {
        // 图标重绘
        Bitmap iconBitmap = IconProcessUtil.redrawDefaultIcon(context, defaultDrawable);
        // The icon is the redrawn defaultDrawable, wrapped in a CopyableBitmapDrawable on the
        // given context's resources.
        CopyableBitmapDrawable iconDrawable = new CopyableBitmapDrawable(context.getResources(), iconBitmap);

        return iconDrawable;
    }

    @SuppressWarnings("javadoc")
    public Bitmap getShortcutRightAppBitmap(ItemInfo2 itemInfo) {
        Bitmap iconBitmap = null;
        if (itemInfo != null) {
            // Camera packet shortcuts borrow the cached camera activity icon, and the simple
            // settings shortcut borrows the cached settings activity icon. On a cache miss,
            // IconStyleUtil's fallback icon for the item is used.
            if (LauncherSpecialConstants.cameraPacketActivity.equals(itemInfo.getComponent2())
                    || LauncherSpecialConstants.cameraPacketShortcutActivity.equals(itemInfo.getComponent2())) {
                iconBitmap = IconCache.getInstance().getCachedIcon(LauncherSpecialConstants.cameraActivity);
                if (iconBitmap == null) {
                    iconBitmap = IconStyleUtil.getFallbackIcon(itemInfo);
                }
            } else if (LauncherSpecialConstants.simpleSettingsActivity.equals(itemInfo.getComponent2())) {
                iconBitmap = IconCache.getInstance().getCachedIcon(LauncherSpecialConstants.settingsActivity);
                if (iconBitmap == null) {
                    iconBitmap = IconStyleUtil.getFallbackIcon(itemInfo);
                }
            } else {
                Context launcherApplication = LauncherApplication.getInstance();
                LauncherModel model = LauncherModel.getInstance(launcherApplication);
                // Other shortcuts use IconCache's drawable for their own intent and user, but only
                // when the model has a main activity item for the package; otherwise the fallback
                // icon is used. A null item returns null.
                ItemInfo2 appItemInfo = model.findMainActivityItem(itemInfo.getPackageName3());
                if (appItemInfo != null) {
                    Drawable drawable =
                            IconCache.getInstance().getIconDrawable(itemInfo.getIntent(), itemInfo
                                    .getAttribute().getUser(), itemInfo, true, "createScaleBitmap");
                    iconBitmap = BitmapUtils.drawableToBitmap(drawable);
                } else {
                    iconBitmap = IconStyleUtil.getFallbackIcon(itemInfo);
                }
            }
        }
        return iconBitmap;
    }

    /**
     * 获取对应样式的图标缓存.
     *
     * @return mVerticalRectangle
     */
    public HashMap<String, Drawable> getVerticalRectangle() {
        return mVerticalRectangle;
    }

    /**
     * 释放Hotseat图标重绘manager对象.
     */
    public void releaseIconRedrawObject() {
        // After this, the next hotseat lookup that misses the theme cache, or the next
        // theme-change task, builds a new manager.
        mExploreExquisiteHotSeatIconRedrawManager = null;
    }

    /**
     * 释放各种图标的实例对象.
     */
    public void releaseIcons() {
        // Empties all six style maps but keeps the map objects, so references handed out earlier
        // by the getters see the emptied contents.
        mIconStyleDrawable.clear();
        mDefaultSquare.clear();
        mHorizontalRectangle.clear();
        mVerticalRectangle.clear();
        mBiggerSquare.clear();
        mExploreHotseatBehaviorIcon.clear();
    }

    /**
     * 从IconCache中删除一条图标
     *
     * @param info
     */
    public void removeIconDrawable(ItemInfo2 info) {
        // Only app and shortcut items lose their memory-cache entry, keyed by component plus the
        // user from the item's attribute. An item without a component is ignored.
        if (info instanceof AppInfo || info instanceof ShortcutItemInfo) {
            IconCache iconCache = IconCache.getInstance();
            ComponentName componentName = info.getComponent2();
            if (componentName == null) {
                return;
            }
            UserHandleCompat user = info.getAttribute().getUser();

            iconCache.removeFromMemoryCache(new ComponentUserKey(componentName, user));
        }
    }

    /**
     * The same removal for the older item model: application and shortcut items drop their
     * cached icon, keyed by target component and user.
     */
    public void removeIconDrawable(ItemInfo info) {
        // A null item, or one that is neither an application nor a shortcut, leaves the cache
        // untouched.
        if (info != null && (info.isApplication() || info.isShortcutType())) {
            ComponentName componentName = info.getTargetComponent();
            if (componentName == null) {
                return;
            }
            IconCache.getInstance().removeFromMemoryCache(new ComponentUserKey(componentName, info.getUser()));
        }
    }

    /**
     * 加入对应样式的图标缓存.
     *
     * @param packATV             packATV
     * @param specialSquareDrawAble specialSquareDrawAble
     */
    public void setBiggerSquare(String packATV, Drawable specialSquareDrawAble) {
        mBiggerSquare.put(packATV, specialSquareDrawAble);
    }

    /**
     * 设置行为图标相关信息.
     *
     * @param value
     */
    public void setCurrentHaveBehaviorIcon(boolean value) {
        mIsCurrentHaveApp = value;
    }

    /**
     * 加入对应样式的图标缓存.
     *
     * @param packATV               packATV
     * @param normalSquareDrawAble drawAble
     */
    public void setDefaultSquare(String packATV, Drawable normalSquareDrawAble) {
        mDefaultSquare.put(packATV, normalSquareDrawAble);
    }

    /**
     * Stores the drawable under pkch in the hotseat behavior map, replacing any drawable already
     * there.
     */
    public void setExploreHotseatBehaviorIcon(String pkch, Drawable pkchDrawable) {
        mExploreHotseatBehaviorIcon.put(pkch, pkchDrawable);
    }

    public void setExploreIconSwitchStatus(boolean iconAnim, boolean hotseatIconAnim, boolean folderIconAnim) {
        // Old and new values are logged before any switch changes.
        Logger.debug(TAG, "setExploreIconSwitchStatus old mIconAnim " + mIconAnim + ";mHotseatIconAnim "
                + mHotseatIconAnim + ";mFolderIconAnim " + mFolderIconAnim);

        Logger.debug(TAG, "setExploreIconSwitchStatus new  workSpaceIconAnim " + iconAnim + ";hotseatIconAnim "
                + hotseatIconAnim + ";folderIconAnim " + folderIconAnim);

        setIconAnim(iconAnim);
        setHotseatIconAnim(hotseatIconAnim);
        setFolderIconAnim(folderIconAnim);
        // 同时关闭溢出图标动画
        setOverFlowIconAnim(false);
    }

    public void setFolderIconAnim(boolean value) {
        mFolderIconAnim = value;
    }

    /**
     * 加入对应样式的图标缓存.
     *
     * @param packATV
     * @param wideSquareDrawAble
     */
    public void setHorizontalRectangle(String packATV, Drawable wideSquareDrawAble) {
        mHorizontalRectangle.put(packATV, wideSquareDrawAble);
    }

    public void setHotseatIconAnim(boolean value) {
        mHotseatIconAnim = value;
    }

    /**
     * Replaces the shared manager directly. mLastIconStyle is left as it is, so if the next
     * hotseat draw uses a different style, the supplied manager is dropped after that draw.
     */
    public void setHotseatIconRedrawManager(IconRedrawManager iconRedrawManager) {
        mExploreExquisiteHotSeatIconRedrawManager = iconRedrawManager;
    }

    /**
     * 主题切换后，刷新Hotseat上图标绘制manager
     */
    public void setHotseatIconRedrawManagerOnThemeChanged() {
        // The rebuild runs on the loader thread, so when this method returns the field may still
        // hold the old manager or null. The volatile field makes the worker's write visible to
        // other threads.
        Runnable transTask = new Runnable() {

            @Override
            public void run() {
                int iconValue = ThemeUtils.getCurrentThemeStyle();
                // The hotseat style config is reloaded first and the style is remapped afterwards;
                // this is the same remap getExploreHotseatIcon applies for order index -101.
                LauncherEnvironmentManager.getInstance().loadHotseatIconStyleConfig();
                iconValue = ThemeUtils.remapIconStyleForEnv(iconValue);
                // Same status rule as getExploreHotseatIcon: 10, or -10 for styles 3, 4 and 6.
                int status = iconValue != 3 && iconValue != 4 && iconValue != 6 ? 10 : -10;

                StringBuilder builder = new StringBuilder();
                builder.append("setHotseatIconRedrawManagerOnThemeChanged_");
                if (mExploreExquisiteHotSeatIconRedrawManager != null) {
                    builder.append("NotNull");
                } else {
                    builder.append("Null");
                }
                builder.append("_");
                builder.append(iconValue);
                builder.append("_");
                builder.append(ThemeUtils.isOriginOsTheme());
                String traceTag0 = builder.toString();
                Logger.debug(TAG, "setHotseatIconRedrawManagerOnThemeChanged traceTag:" + traceTag0);
                TraceHelper.sTracer.beginTraceWithResult(traceTag0);
                // An existing manager is kept even if it was built for another style. Only a null
                // field, for example after releaseIconRedrawObject, is filled, and only when
                // isOriginOsTheme() is true.
                if (mExploreExquisiteHotSeatIconRedrawManager == null && ThemeUtils.isOriginOsTheme()) {
                    //初始化manager
                    mExploreExquisiteHotSeatIconRedrawManager = new IconRedrawManager(
                            LauncherApplication.getInstance(), ThemeUtils.getRootThemeDir(),
                            status, iconValue, true);
                }
                TraceHelper.sTracer.endTraceInstance();
            }
        };

        DataWorkerThread.getInstance().runOnLoaderThread(transTask);
    }

    public void setIconAnim(boolean value) {
        mIconAnim = value;
    }

    /**
     * 设置不同的图标
     *
     * @param itemInfo
     * @param packageActivityHashMap
     */
    public void setNewShortcutIcon(ItemInfo2 itemInfo, HashMap<ComponentName, LauncherActivityInfo>
            packageActivityHashMap, LauncherAppsCompat2 appsCompat) {
        // A null item or a null map only logs and returns, leaving every cache unchanged.
        if (itemInfo == null || packageActivityHashMap == null) {
            Logger.debug(TAG, "setNewShortcutIcon info is null or activityInfoHashMap is null.");
            return;
        }

        ComponentName componentName = null;
        Drawable defaultIconDrawable = null;
        boolean isCamera;
        boolean isCameraPacket = LauncherSpecialConstants.cameraPacketActivity
                .equals(itemInfo.getComponent2());
        isCamera = isCameraPacket || LauncherSpecialConstants.cameraPacketShortcutActivity
                .equals(itemInfo.getComponent2());

        // Camera packet shortcuts take the camera activity's icon and component, and the simple
        // settings shortcut takes the settings activity's. The drawable stays null if the map has
        // no entry for that activity.
        if (isCamera) {
            // 刷新相机
            LauncherActivityInfo activityInfo = packageActivityHashMap.get
                    (LauncherSpecialConstants.cameraActivity);
            if (activityInfo != null) {
                defaultIconDrawable = activityInfo.getIcon(0);
            }
            componentName = LauncherSpecialConstants.cameraActivity;
        } else if (LauncherSpecialConstants.simpleSettingsActivity.equals(itemInfo.getComponent2())) {
            ComponentName complexSetting = LauncherSpecialConstants.settingsActivity;
            LauncherActivityInfo activityInfo = packageActivityHashMap
                    .get(complexSetting);
            if (activityInfo != null) {
                defaultIconDrawable = activityInfo.getIcon(0);
            }
            componentName = complexSetting;
        } else {
            // 其他快捷方式，通过包名获取主Activity对应的ItemInfo
            Context launcherApplication = LauncherApplication.getInstance();
            LauncherModel model = LauncherModel.getInstance(launcherApplication);
            // Other shortcuts redraw the package's main activity icon. When the model has no main
            // activity item, the shortcut's own item is used instead.
            ItemInfo2 appItemInfo = model.findMainActivityItem(itemInfo.getPackageName3());

            if (appItemInfo == null) {
                appItemInfo = itemInfo;
            }

            // 刷新除相机外的快捷方式图标
            Logger.debug(TAG, "setNewShortcutIcon. appItemInfo " + appItemInfo);
            LauncherActivityInfo activityInfo = packageActivityHashMap.get(appItemInfo.getComponent2());
            if (activityInfo != null) {
                defaultIconDrawable = activityInfo.getIcon(0);
            } else if (appsCompat != null) {
                LauncherActivityWrapper resolveActivity = appsCompat.resolveActivity(
                        appItemInfo.getIntent(), appItemInfo.getAttribute().getUser());
                if (resolveActivity != null) {
                    defaultIconDrawable = resolveActivity.getIcon(0);
                    // 需要更新cache的icon
                    IconCache.getInstance().updateIconWithDrawable(resolveActivity, defaultIconDrawable);
                }
            }
            componentName = appItemInfo.getComponent2();
        }
        // 快捷方式重绘
        if (defaultIconDrawable != null && componentName != null) {
            Bitmap iconBitmap = IconProcessUtil.redrawIcon(LauncherApplication.getInstance(),
                    componentName.getPackageName(), componentName.getClassName(), defaultIconDrawable);
            // The icon is drawn from the source component but stored under the shortcut's own
            // component. A camera packet shortcut, for example, is cached with the camera
            // activity's redrawn icon.
            IconStyleChangeTask.putIconCache(itemInfo.getComponent2(), iconBitmap);
        }
    }

    /**
     * Stores the drawable in mIconStyleDrawable, the map that getNoExploreBehaviorIcon returns,
     * replacing any entry with the same key.
     */
    public void setNoExploreBehaviorIcon(String packACN, Drawable icnDrawable) {
        mIconStyleDrawable.put(packACN, icnDrawable);
    }

    public void setOverFlowIconAnim(boolean value) {
        mOverFlowIconAnim = value;
    }

    /**
     * 加入对应样式的图标缓存.
     *
     * @param packATV
     * @param normalSquareTypeDrawAble drawAble
     */
    public void setVerticalRectangle(String packATV,
                                     Drawable normalSquareTypeDrawAble) {
        mVerticalRectangle.put(packATV, normalSquareTypeDrawAble);
    }

    public void updateIconDrawable(LauncherActivityInfo info) {
        // Passes the activity to IconCache.updateActivityIcon with no processing of its own.
        IconCache.getInstance().updateActivityIcon(info);
    }

    /**
     * 获取ItemInfo的Icon
     */
    public Drawable getDrawable(ItemInfo2 info, boolean alwaysInStorage, String traceT) {
        // The trace wraps only the IconCache themed lookup; alwaysInStorage is passed through
        // unchanged.
        TraceHelper.sTracer.beginTraceWithResult("getDrawable in iconManager= " + traceT);
        Drawable drawable = IconCache.getInstance().getItemDrawableWithTheme(info, alwaysInStorage);

        TraceHelper.sTracer.endTraceInstance();
        return drawable;
    }

    public void setExploreIconSwitchStatus(boolean iconAnim, boolean hotseatIconAnim, boolean folderIconAnim,
                                           boolean overFlowIconAnim) {
        // Unlike the three-argument overload, this sets the overflow switch from the caller and
        // logs nothing.
        setIconAnim(iconAnim);
        setHotseatIconAnim(hotseatIconAnim);
        setFolderIconAnim(folderIconAnim);
        setOverFlowIconAnim(overFlowIconAnim);
    }
}
