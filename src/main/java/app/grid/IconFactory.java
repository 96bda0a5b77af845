/*
 * Builds the on-screen views for launcher items, plus the bitmaps used to draw folder icons. Most
 * create methods inflate or construct a view and pair it with a presenter. They register that
 * presenter on the item info through setItemView, or through setPreviewView when the icon sits
 * inside an origin folder. They then bind the info through the presenter, load the icon image and
 * set click, long-click and accessibility text. createItemIconInFolder and createItemIconBasic
 * choose a builder by the runtime class of the info, and explore mode switches folders to
 * origin-folder icons. Folder bitmaps try a themed PNG on disk first and fall back to a bundled
 * drawable.
 */
package app.grid;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.android.launcher3.R;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.bubblet.ActivityViewContainerPresenter;
import com.evmerel.launcher2.bubblet.ActivityViewManager;
import com.evmerel.launcher2.bubblet.LauncherActivityView;
import com.evmerel.launcher2.bubblet.LauncherActivityViewContainer;
import com.evmerel.launcher2.data.iconcache.IconManager;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.ComponentGroupInfo;
import com.evmerel.launcher2.data.info.ComponentItemInfo;
import com.evmerel.launcher2.data.info.DefaultHotseatInfo;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.data.info.ItemAttribute;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.ItemLocation;
import com.evmerel.launcher2.data.info.LauncherActivityViewInfo;
import com.evmerel.launcher2.data.info.LauncherAppWidgetProviderInfo;
import com.evmerel.launcher2.data.info.ShortcutItemInfo;
import com.evmerel.launcher2.data.info.LauncherAppWidgetInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;
import com.evmerel.launcher2.exploredesktop.ui.icon.MorphAnimView;
import com.evmerel.launcher2.exploredesktop.ui.icon.MorphItemIcon;
import com.evmerel.launcher2.exploredesktop.ui.icon.OriginFolderClickIcon;
import com.evmerel.launcher2.exploredesktop.ui.icon.ShortcutServiceIcon;
import com.evmerel.launcher2.exploredesktop.ui.icon.SuggestIcon;
import com.evmerel.launcher2.foldernamerecommend.NetworkStateListener;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.folder.Folder;
import com.evmerel.launcher2.ui.folder.FolderIcon;
import com.evmerel.launcher2.ui.icon.ComponentIcon;
import com.evmerel.launcher2.ui.icon.FunctionIcon;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.evmerel.launcher2.ui.icon.ShortcutIcon;
import com.evmerel.launcher2.ui.originfolder.OriginFolder;
import com.evmerel.launcher2.ui.originfolder.OriginFolderIcon;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetHostView;
import com.evmerel.launcher2.util.graphics.ProgressImageView;

import app.workspace.FolderPresenter;
import app.workspace.IconItemPresenter;
import app.workspace.IconPresenter;
import app.workspace.MorphIconPresenter;
import app.workspace.OriginFolderIconPresenter;
import app.workspace.OriginFolderPresenter;
import app.workspace.ProgressImageViewPresenter;

import app.util3.BitmapUtils;
import app.util3.CopyableBitmapDrawable;
import app.util3.FolderIconUtilities;
import app.util3.LauncherUtilities;
import app.util3.TraceHelper;
import app.theme.ThemeUtils;
import icon.IconProcessUtil;
import foldername.FolderNameManager;
import log2.Logger;
import app.launcher.base.ResponsibilityChainManager;
import app.clone.CloneAppManager;
import sysutil.SystemServices;
import app.oblalin.IconLayoutMetrics;
import app.launcher.layout.LayoutMetrics;
import app.launcher.settings.ScreenScaler;

/**
 * DESC:图标加载工厂类
 */

public class IconFactory {

    /**
     * Log tag shared by every message this factory writes through Logger.
     */
    private static final String TAG = "Launcher.IconFactory";

    /**
     * Builds a suggestion icon sized by the given metrics, and returns null for a null item. The
     * presenter is attached to the view, stored on the item and bound before the bitmap load
     * starts, with newItem and animation both false.
     */
    public static ItemIcon createSuggestIcon(ItemInfo2 itemInfo, IconLayoutMetrics layoutMetrics) {
        if (itemInfo == null) {
            return null;
        }
        Context context = LauncherApplication.getInstance();
        // Inflated with no parent, so the root layout params from the XML are not applied;
        // setSuggestIconLayoutParams supplies the sizing from the metrics instead.
        SuggestIcon icon = (SuggestIcon) LayoutInflater.from(context).inflate(R.layout.icon_suggest, null);
        icon.setSuggestIconLayoutParams(layoutMetrics);

        IconPresenter presenter = new MorphIconPresenter(context, icon);
        icon.setPresenter(presenter);

        // The item records the presenter rather than the view itself; every builder in this class
        // that attaches a presenter follows the same pattern.
        itemInfo.setItemView(presenter);
        // Touch is enabled explicitly because a presenter can carry a suppressed state, as
        // updateAppIconState shows for clone apps.
        presenter.setTouchSuppressed(false);

        presenter.bindInfo(itemInfo, false);

        icon.doAsyncBitmapTask(itemInfo, itemInfo.getAttribute(), false, null, false);
        return icon;
    }

    /**
     * Builds a widget host view along one of two paths. A provider of the launcher's own
     * LauncherAppWidgetProviderInfo class is rendered without asking the system host for an id.
     * Any other provider goes through AppWidgetHost, which allocates and binds a fresh id when
     * newWidget is true. Returns null when there is no launcher, when there is no widget host on
     * the standard path, or when the bind is refused.
     */
    public static View createWidgetIcon(LauncherAppWidgetInfo itemInfo, boolean newWidget) {
        // Both paths inflate the host view against the workspace, so a live launcher instance is
        // needed before anything else happens.
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return null;
        }
        // Computed once from the original provider info, then applied to both the item and the
        // host view on whichever path runs.
        boolean canShowWidgetTitle = LauncherUtilities.shouldShowWidgetTitle(itemInfo.getProviderInfo());
        if (itemInfo.getProviderInfo() instanceof LauncherAppWidgetProviderInfo) {
            LauncherAppWidgetProviderInfo launcherInfo = (LauncherAppWidgetProviderInfo) itemInfo.getProviderInfo();
            // Internal provider widgets get the fixed id -1001 instead of an id allocated by the
            // system host.
            itemInfo.getAttribute().setAppWidgetId(-1001);
            itemInfo.setProviderInfo(launcherInfo);
            // The workspace is passed as root with attachToRoot false, so the view gets
            // workspace-compatible layout params without being added to it.
            LauncherAppWidgetHostView hostView =
                    (LauncherAppWidgetHostView) LayoutInflater.from(launcher)
                            .inflate(R.layout.appwidget_host_view, launcher.getWorkspace(), false);
            // Registration with the widget manager is skipped when the manager or its host is
            // absent; the view is still built and returned.
            if (Launcher.getInstance().getLauncherAppWidgetManager() != null
                    && Launcher.getInstance().getLauncherAppWidgetManager().getAppWidgetHost() != null) {
                Launcher.getInstance().getLauncherAppWidgetManager().addHostView(hostView);
            }
            hostView.setTag(itemInfo);

            // setTitle reads hasRegulated while it is still false; only afterwards does it take
            // the provider's hidden flag, which then picks the image branch below.
            boolean hasRegulated = false;
            if (launcherInfo != null) {
                hostView.setTitle(launcherInfo.label, hasRegulated);
                hasRegulated = launcherInfo.isHidden();
            }

            // The item is linked to its host view before refreshWidgetConfig and prepareLayout
            // run, and the bound info is set before refreshDisplay.
            itemInfo.setHostView(hostView);
            itemInfo.refreshWidgetConfig();
            hostView.prepareLayout();
            itemInfo.setShowTitle(canShowWidgetTitle);
            hostView.setTitleAlpha(canShowWidgetTitle);
            hostView.setBindWidgetInfo(itemInfo);
            hostView.refreshDisplay();

            itemInfo.setItemView(hostView.getPresenter());
            ProgressImageViewPresenter presenter = null;
            // A provider that is not hidden, with loading enabled, shows the item's bitmap in a
            // progress image driven by a ProgressImageViewPresenter keyed by package name. A
            // hidden provider, or loading disabled, shows the unregulated drawable centred on
            // opaque white. For example, hidden true gives the white placeholder whatever the
            // loading flag says. If loading is on but the host has no progress image view, no
            // image is set.
            if (!hasRegulated && SystemServices.isLoadingEnabled()) {
                ProgressImageView imageView = hostView.getImageView();
                if (imageView != null) {
                    presenter = new ProgressImageViewPresenter(itemInfo.getPackageName3(), imageView);
                    imageView.setImageBitmap(itemInfo.getBitmap2());
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setPresenter(presenter);
                }
            } else {
                // Unlike the progress branch, this branch does not null-check the loading image
                // view before using it.
                ImageView imageView = hostView.getLoadingImageView();
                Drawable unregulated = LauncherApplication.getInstance().getResources().getDrawable(R.drawable.unregulated);
                imageView.setImageDrawable(unregulated);
                imageView.setVisibility(View.VISIBLE);
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                imageView.setBackgroundColor(Color.argb(255, 255, 255, 255));
            }
            Logger.warn(TAG, "createWidgetIcon: LauncherAppWidgetProviderInfo-----------" + launcherInfo.getProvider());
            return hostView;
        }
        // Standard path: without a widget host no view can be created, so null is returned before
        // any id is touched.
        AppWidgetHost appWidgetHost = launcher.getLauncherAppWidgetManager() == null ? null
                : launcher.getLauncherAppWidgetManager().getAppWidgetHost();
        if (appWidgetHost == null) {
            return null;
        }

        AppWidgetManager appWidgetManager = SystemServices.getAppWidgetManager();
        // Existing widgets reuse the id stored in the attribute; only newWidget replaces it with a
        // freshly allocated one.
        int appWidgetId = itemInfo.getAttribute().getAppWidgetId();

        // For example, newWidget true allocates an id, then asks AppWidgetManager to bind the
        // item's component to it; the id is saved on the attribute only if that bind is allowed.
        if (newWidget) {
            ComponentName componentName = itemInfo.getAttribute().getComponentName();
            boolean allow = false;
            // allocateAppWidgetId or the bind can throw IllegalStateException while user 0 is
            // locked; allow then stays false, so the method logs and returns null.
            try {
                appWidgetId = appWidgetHost.allocateAppWidgetId();
                allow = appWidgetManager.bindAppWidgetIdIfAllowed(appWidgetId, componentName);
            } catch (IllegalStateException e) {
                Logger.debug(TAG, "createWidgetIcon: User 0 must be unlocked for widgets to be available.");
            }
            Logger.debug(TAG, "createWidgetIcon appWidgetId:" + appWidgetId);
            // A refused or failed bind ends here with null, so the attribute keeps its previous
            // id.
            if (!allow) {
                Logger.debug(TAG, "bind widget failed, location info: " + componentName.getClassName() + ", appwidgetId: " + appWidgetId);
                return null;
            }
            itemInfo.getAttribute().setAppWidgetId(appWidgetId);
        }

        // The provider info is read and then stored back unchanged before the host view is
        // inflated.
        AppWidgetProviderInfo appWidgetInfo = itemInfo.getProviderInfo();
        itemInfo.setProviderInfo(appWidgetInfo);
        LauncherAppWidgetHostView hostView =
                (LauncherAppWidgetHostView) LayoutInflater.from(launcher).inflate(R.layout.appwidget_host_view,
                        launcher.getWorkspace(), false);
        // Unlike the internal path, this path calls addHostView without first checking the
        // manager; the earlier host check already proved the manager exists.
        Launcher.getInstance().getLauncherAppWidgetManager().addHostView(hostView);
        itemInfo.setHostView(hostView);
        hostView.setTag(itemInfo);
        // The view returned by AppWidgetHost.createView is not kept; the inflated hostView is what
        // this method configures and returns.
        appWidgetHost.createView(LauncherApplication.getInstance(), appWidgetId, appWidgetInfo);
        // A null provider info leaves the title unset, while the remaining setup still runs.
        if (null != appWidgetInfo) {
            hostView.setTitle(appWidgetInfo.label, false);
        }
        itemInfo.refreshWidgetConfig();
        itemInfo.setShowTitle(canShowWidgetTitle);
        hostView.setBindWidgetInfo(itemInfo);
        hostView.prepareLayout();
        hostView.setTitleAlpha(canShowWidgetTitle);
        hostView.refreshDisplay();

        // Both paths finish by storing the host view's presenter as the item's view.
        itemInfo.setItemView(hostView.getPresenter());
        return hostView;
    }

    /**
     * Returns the theme's folder background from root theme dir + style path + icon size +
     * "/launcher/folder_icon.png", decoded scaled. For example, an icon size of 144 reads
     * "<root><style>144/launcher/folder_icon.png". If that file cannot be decoded, the bundled
     * folder_icon_bg_lowest drawable is rasterized instead, so the result comes from the theme
     * file or from the bundled drawable.
     */
    public static Bitmap getDefaultFolderIconBitmap() {
        int iconSize = ThemeUtils.getIconSizeForStyle();
        String standardThemePath = ThemeUtils.getRootThemeDir() + ThemeUtils.getStyleNamePath() + iconSize + "/";
        Bitmap folderIcon = BitmapUtils.decodeFileScaled(standardThemePath + "launcher/folder_icon.png", "IFENWFolderIcon");
        if (folderIcon == null) {
            folderIcon = IconProcessUtil.drawableToBitmap(LauncherApplication.getInstance()
                    .getResources().getDrawable(R.drawable.folder_icon_bg_lowest,
                            null));
        }
        return folderIcon;
    }

    /**
     * For a FolderInfo whose folder has an icon view, composes the explore-style folder bitmap. It
     * uses the icon's cell span, its colour index, the current theme style, the layout type, the
     * icon size setting, the title and the order index. A null item returns the themed folder PNG
     * or the bundled fallback. Any other non-null item, or a folder with no Folder object, yields
     * null.
     */
    public static Bitmap createFolderBitmap(ItemInfo2 itemInfo, int iconSize) {
        Bitmap icon = null;
        if (itemInfo != null) {
            if (itemInfo instanceof FolderInfo) {
                FolderInfo folderInfo = (FolderInfo) itemInfo;
                if (folderInfo.getFolder() != null) {
                    FolderIcon folderIcon = folderInfo.getFolder().getFolderIcon();
                    // A folder without its icon view has no span or colour to read, so no bitmap
                    // is produced.
                    if (folderIcon == null) {
                        return null;
                    }
                    CellLayout2 cellAndSpan = folderIcon.getCellAndSpan();
                    int mFolderColorIndex = folderIcon.getFolderColorIndex();
                    int mIconStyleId = ThemeUtils.getCurrentThemeStyle();
                    int currentLayoutType = LayoutMetrics.currentLayoutType();
                    int iconSetting = ThemeUtils.getIconSizeSetting();

                    icon = FolderIconUtilities.getExploreFolderIconDefault(cellAndSpan,
                            mFolderColorIndex, iconSize, mIconStyleId,
                            currentLayoutType, iconSetting, folderIcon.getTitle(),itemInfo.getOrderIndex());
                }
            }
        } else {
            // Same lookup and fallback as getDefaultFolderIconBitmap, decoded under its own tag.
            int iconSizeStyleId = ThemeUtils.getIconSizeForStyle();
            String standardThemePath = ThemeUtils.getRootThemeDir() + ThemeUtils.getStyleNamePath() + iconSizeStyleId + "/";
            icon = BitmapUtils.decodeFileScaled(standardThemePath + "launcher/folder_icon.png", "getFolderIcon_1");
            if (icon == null) {
                icon = IconProcessUtil.drawableToBitmap(LauncherApplication.getInstance()
                        .getResources().getDrawable(R.drawable.folder_icon_bg_lowest,
                                null));
            }
        }
        return icon;
    }

    /**
     * Like createFolderBitmap, but the style id and icon size setting come from the caller, and
     * isFrozenShow is passed through. A non-null itemInfo must be a FolderInfo, because it is cast
     * before any type check. When the folder or its icon view is missing, the method falls through
     * to the themed PNG for the given style.
     */
    public static Bitmap createFolderBitmapSized(ItemInfo2 itemInfo, int iconSize, int iconStyleId, int iconSizeSetting, boolean isFrozenShow) {
        Bitmap icon = null;

        if (itemInfo != null) {
            FolderInfo folderInfo = (FolderInfo) itemInfo;
            if (folderInfo.getFolder() != null && folderInfo.getFolder().getFolderIcon() != null) {
                CellLayout2 cellAndSpan = null;
                int mFolderColorIndex = 0;
                if (itemInfo instanceof FolderInfo) {
                    cellAndSpan = folderInfo.getFolder().getFolderIcon().getCellAndSpan();
                    mFolderColorIndex = folderInfo.getFolder().getFolderIcon().getFolderColorIndex();
                }
                // The order index is narrowed to int here, whereas createFolderBitmap passes it
                // without a cast.
                int mIconStyleId = iconStyleId;
                int subLayoutType = LayoutMetrics.currentLayoutType();
                icon = FolderIconUtilities.getExploreFolderIcon(cellAndSpan, mFolderColorIndex,
                        iconSize, mIconStyleId, subLayoutType, iconSizeSetting, folderInfo.getFolder().getFolderIcon().getTitle(),(int) itemInfo.getOrderIndex(),isFrozenShow,false);

                return icon;
            }
        }

        // Unlike createFolderBitmap, the directory comes from toIconStyleBase(iconStyleId) rather
        // than from the current style's icon size, so a caller can render another style's default
        // folder.
        int iconSizeRegulation = ThemeUtils.toIconStyleBase(iconStyleId);
        String standardThemePath = ThemeUtils.getRootThemeDir() + ThemeUtils.getStyleNamePath() + iconSizeRegulation + "/";
        icon = BitmapUtils.decodeFileScaled(standardThemePath + "launcher/folder_icon.png", "getFolderIcon_2");
        if (icon == null) {
            icon = IconProcessUtil.drawableToBitmap(LauncherApplication.getInstance()
                    .getResources().getDrawable(R.drawable.folder_icon_bg_lowest,
                            null));
        }
        return icon;
    }

    /**
     * Sets touch suppression for an app icon from clone-app state. Touch is suppressed only when a
     * clone user exists, the package is in the clone white list and cloning is not enabled for it;
     * every other case re-enables touch. createAppIconFull runs this on a background executor for
     * items of type 30.
     */
    public static void updateAppIconState(LauncherApplication context, AppInfo info, IconPresenter iconPresenter) {
        CloneAppManager manager = CloneAppManager.getInstance();
        if (manager.hasCloneUser(context)) {
            if (manager.isPkgInWhiteList(info.getPackageName3())) {
                if (!manager.isCloneAppEnabled(context, info.getPackageName3())) {
                    iconPresenter.setTouchSuppressed(true);
                } else {
                    iconPresenter.setTouchSuppressed(false);
                }
            } else {
                iconPresenter.setTouchSuppressed(false);
            }
        } else {
            iconPresenter.setTouchSuppressed(false);
        }
    }

    /**
     * Keeps the item's stored classification in line with FolderNameManager. A known
     * classification is written to the model through a cloned attribute. An unknown one makes
     * NetworkStateListener.onStartInstall handle the package.
     */
    public static void refreshIconTitle(ItemInfo2 itemInfo) {
        // Items without a package name are left untouched.
        String packageName = itemInfo.getPackageName3();
        if (packageName == null) {
            return;
        }
        // When the stored name already equals the classification there is nothing to write, so the
        // method returns early.
        String attributeName = itemInfo.getAttributeName();
        String classification = FolderNameManager.getInstance().getClassification(packageName);
        if (attributeName != null && attributeName.equals(classification)) {
            return;
        }
        if (classification != null) {
            // A clone is changed and handed to updateAttributeInModel, leaving the current
            // attribute untouched at this point.
            ItemAttribute itemAttribute = itemInfo.getAttribute().clone();
            itemAttribute.setAppClassification(classification);
            itemInfo.updateAttributeInModel(LauncherApplication.getInstance(), itemAttribute);
        } else {
            NetworkStateListener.getInstance().onStartInstall(packageName);
        }
    }

    /**
     * Default app icon: not new, no origin folder, asynchronous image load without animation.
     */
    public static View createDefaultAppIcon(AppInfo itemInfo) {
        return createAppIcon(itemInfo, false, null);
    }

    public static View createAppIcon(AppInfo itemInfo, boolean newItem, OriginFolderIcon originFolderIcon) {
        return createAppIconFull(itemInfo, newItem, false, false, originFolderIcon);
    }

    /**
     * Builds an app icon. With an origin folder icon, it uses the folder-click layout and an
     * IconItemPresenter, recorded as the item's preview view, so the item's main view is left
     * alone. Without one, a morph icon and presenter become the item's main view. hasRegulated
     * applies the icon synchronously after initMorph; otherwise the bitmap loads asynchronously,
     * animated when animateDraw is set.
     */
    public static View createAppIconFull(AppInfo itemInfo, boolean newItem, boolean hasRegulated, boolean animateDraw,
                                         OriginFolderIcon originFolderIcon) {
        if (itemInfo == null) {
            return null;
        }
        // The trace covers only layout inflation and ends before any binding.
        TraceHelper.instance.beginTraceWithResult("initCreateAppIcon-" + itemInfo.getTitle());
        LauncherApplication context = LauncherApplication.getInstance();
        LayoutInflater inflater = LayoutInflater.from(context);
        MorphItemIcon appIcon;
        if (originFolderIcon != null) {
            appIcon = (OriginFolderClickIcon) inflater.inflate(R.layout.icon_origin_folder_click, null);
        } else {
            appIcon = (MorphItemIcon) inflater.inflate(R.layout.icon_app, null);
        }
        TraceHelper.instance.endTraceInstance();
        // The instanceof check guards the cast in case the inflated root is not the click-icon
        // class.
        if (originFolderIcon != null && appIcon instanceof OriginFolderClickIcon) {
            OriginFolderClickIcon originFolderClickIcon = (OriginFolderClickIcon) appIcon;
            originFolderClickIcon.setOriginFolderIcon(originFolderIcon);
        }
        IconPresenter iconPresenter = null;
        if (originFolderIcon != null) {
            iconPresenter = new IconItemPresenter(context, appIcon);
        } else {
            iconPresenter = new MorphIconPresenter(context, appIcon);
        }
        appIcon.setPresenter(iconPresenter);
        appIcon.setTitle(itemInfo.getAttribute().getTitle().toString());
        // Only a main-view icon is logged, and only in explore mode for an item with a
        // non-negative order index.
        if (originFolderIcon == null) {
            itemInfo.setItemView(iconPresenter);
            if (LauncherEnvironmentManager.getInstance().isExploreMode() && itemInfo.getOrderIndex() >= 0L) {
                Logger.debug(TAG, "createAppIcon title = " + itemInfo.getTitle()
                        + ", getInfoVewPresenter() = " + itemInfo.getItemView());
            }
        } else {
            itemInfo.setPreviewView(iconPresenter);
        }

        // Items of type 30 decide touch suppression off the main thread through
        // updateAppIconState; until that task runs, the presenter keeps whatever state it had.
        // Every other type enables touch at once. finalIconPresenter exists because the lambda
        // needs an effectively final copy.
        if (itemInfo.getType() != 30) {
            iconPresenter.setTouchSuppressed(false);
        } else {
            IconPresenter finalIconPresenter = iconPresenter;
            app.uninstall2.AppExecutors.execute(() -> updateAppIconState(context, itemInfo, finalIconPresenter));
        }
        // The classification is refreshed before bindInfo runs.
        refreshIconTitle(itemInfo);
        iconPresenter.bindInfo(itemInfo, newItem);
        // On tablets with folder icon animation on, a negative container is reset to 0 with screen
        // id 0. This is done on the live location and also in the model through a clone. For
        // example, container -1 becomes 0; a container of 0 or more is left alone.
        if (ScreenScaler.getInstance().isTablet()
                && IconManager.getInstance().getFolderIconAnim()) {
            ItemLocation itemLocation = itemInfo.getLocation();
            long container = itemLocation.getContainer();
            if (container < 0L) {
                itemInfo.setScreenId(0L);
                container = 0L;
                itemLocation.setContainer(container);
                ItemLocation clone = itemLocation.clone();
                clone.setContainer(container);
                itemInfo.updateLocationInModel(Launcher.getInstance(), clone);
            }
        }
        // Order index -101 only adds a debug log that includes the callers.
        if (itemInfo.getOrderIndex() == -101L) {
            Logger.debugWithCallers(TAG, "createAppIcon Hotseat:" + itemInfo.getTitle());
        }
        if (hasRegulated) {
            appIcon.getPresenter().initMorph();
            appIcon.applyIconUpdate(itemInfo, itemInfo.getAttribute(), newItem, null, false);
        } else {
            appIcon.doAsyncBitmapTask(itemInfo, itemInfo.getAttribute(), newItem, null, animateDraw);
        }
        // The title background is refreshed after the image call, then the icon becomes its own
        // click listener.
        appIcon.refreshTitleBackground();
        appIcon.setClickable(true);
        appIcon.setLongClickable(true);
        appIcon.setOnClickListener(appIcon);
        // Accessibility text: a badge count of 0 reads the plain title. Otherwise
        // badge_description is formatted with the title and the count; for example, a count of 3
        // passes the title and 3.
        int badgeNum = itemInfo.getAttribute().getNotificationNum();
        appIcon.setContentDescription(badgeNum == 0 ? itemInfo.getTitle()
                : String.format(context.getString(R.string.badge_description), itemInfo.getTitle(), badgeNum));

        // While the launcher is in menu drag, menu folder drag or menu hand state, the badge
        // animation is turned off for the new icon.
        Launcher launcher = Launcher.getInstance();
        if (launcher != null && (launcher.getState() == Launcher.LauncherState.MENU_DRAG ||
                launcher.getState() == Launcher.LauncherState.MENU_FOLDER_DRAG || launcher.isMenuHandState())) {
            appIcon.showBadgeAnim(false);
        }
        return appIcon;
    }

    /**
     * Default component icon: not new, text kept, and title bound.
     */
    public static View createDefaultComponentIcon(ComponentGroupInfo itemInfo) {
        return createComponentIcon(itemInfo, false, false, true);
    }

    /**
     * Builds a component icon with a plain IconPresenter. isBind sets the title and its background
     * before binding, and isRemoveText is passed to the drawable builder. Missing icons are loaded
     * after bindInfo and before the drawable is composed; badge and accessibility handling match
     * createAppIconFull.
     */
    public static View createComponentIcon(final ComponentGroupInfo itemInfo, boolean newItem, boolean isRemoveText,
                                           boolean isBind) {
        if (itemInfo == null) {
            return null;
        }
        Logger.debug(TAG, "createComponentIcon info is:" + itemInfo.buildTitleSummary());
        Context context = LauncherApplication.getInstance();
        ComponentIcon componentIcon = (ComponentIcon) LayoutInflater.from(context).inflate(R.layout.icon_component, null);
        IconPresenter iconConverter = new IconPresenter(context, componentIcon);
        componentIcon.setPresenter(iconConverter);

        if (isBind) {
            componentIcon.setTitle(itemInfo.getTitle());
            componentIcon.refreshTitleBackground();
        }
        itemInfo.setItemView(iconConverter);
        iconConverter.bindInfo(itemInfo, newItem);
        itemInfo.loadMissingIcons();
        componentIcon.initIconConfig();
        // The drawable for index 0 is built after loadMissingIcons and initIconConfig have run,
        // and it is set with no second drawable.
        componentIcon.setIcon(componentIcon.getComponentDrawable(0, itemInfo, isRemoveText, true, true, false, false),
                null);
        componentIcon.setClickable(true);
        componentIcon.setLongClickable(true);
        componentIcon.setOnClickListener(componentIcon);
        int badgeNum = itemInfo.getAttribute().getNotificationNum();
        componentIcon.setContentDescription(badgeNum == 0 ? itemInfo.getTitle()
                : String.format(context.getString(R.string.badge_description), itemInfo.getTitle(),
                badgeNum));

        Launcher launcher = Launcher.getInstance();
        if (launcher != null && (launcher.getState() == Launcher.LauncherState.MENU_DRAG ||
                launcher.getState() == Launcher.LauncherState.MENU_FOLDER_DRAG || launcher.isMenuHandState())) {
            componentIcon.showBadgeAnim(false);
        }
        return componentIcon;
    }

    /**
     * Default folder icon: not new, and bound normally by createFolderIconFull.
     */
    public static View createDefaultFolderIcon(FolderInfo folderInfo) {
        return createFolderIcon(folderInfo, false);
    }

    public static View createFolderIcon(FolderInfo folderInfo, boolean newItem) {
        return createFolderIconFull(folderInfo, newItem, false);
    }

    /**
     * Builds a folder icon. It reuses the info's folder, that folder's icon view and its
     * FolderPresenter when they exist, and inflates new ones otherwise. During launcher loading
     * only the title is set, unless isUndefined is true; otherwise the full folder info is bound.
     * The accessibility text holds the pluralized item count and, when nonzero, the badge count.
     */
    public static View createFolderIconFull(
            FolderInfo folderInfo, boolean newItem, boolean isUndefined) {
        if (folderInfo == null) {
            return null;
        }
        TraceHelper.instance.beginTraceWithResult("createFolderIcon-createFolder");
        Folder f;
        if (folderInfo.getFolder() != null) {
            f = folderInfo.getFolder();
        } else {
            f = Folder.inflateFolder();
        }
        FolderIcon folderIcon;
        if (f.getFolderIcon() != null) {
            folderIcon = f.getFolderIcon();
            // A reused icon view gets its scale reset to 1 on both axes; a newly inflated one
            // keeps its default scale.
            folderIcon.setScaleX(1f);
            folderIcon.setScaleY(1f);
        } else {
            folderIcon = (FolderIcon) LayoutInflater.from(LauncherApplication.getInstance())
                    .inflate(R.layout.folder_icon, null);
        }
        TraceHelper.instance.endTraceInstance();
        Logger.debug(TAG, "createFolderIcon folder = " + f);
        FolderPresenter cp;
        if (f.getPresenter() instanceof FolderPresenter) {
            cp = (FolderPresenter) f.getPresenter();
        } else {
            cp = new FolderPresenter(LauncherApplication.getInstance(), f);
        }
        // The presenter is registered with the chain manager on every call, including when it was
        // reused.
        app.launcher.base.ResponsibilityChainManager.getInstance().addItem(cp);
        f.setPresenter(cp);
        // A new MorphIconPresenter is created each time, even for a reused icon view, and replaces
        // whatever presenter the icon held.
        IconPresenter iconPresenter = new MorphIconPresenter(LauncherApplication.getInstance(), folderIcon);
        folderIcon.setPresenter(iconPresenter);
        folderIcon.setFolder(f);
        iconPresenter.bindInfo(folderInfo, newItem);

        TraceHelper.instance.beginTraceWithResult("createFolderIcon-bindData");
        boolean isLoading = LauncherEnvironmentManager.getInstance().isLoading();
        Logger.debug(TAG, "createFolderIcon bindData---------launcherLoading:" + isLoading + ",title:" + folderInfo.getTitle() + ",isUndefine:" + isUndefined);
        // For example, loading true with isUndefined false sets only the title; loading false, or
        // isUndefined true, calls bindFolderInfo.
        if (isLoading && !isUndefined) {
            folderIcon.setTitle(folderInfo.getTitle());
        } else {
            folderIcon.bindFolderInfo(folderInfo, false);
        }
        TraceHelper.instance.endTraceInstance();
        folderIcon.setClickable(true);
        folderIcon.setLongClickable(true);
        folderIcon.setOnClickListener(folderIcon);

        // Layout params are built from the info's attribute type, priority and span, replacing any
        // params the icon view had.
        CellLayout.LayoutParams lp = new CellLayout.LayoutParams
                (folderInfo.getAttributeType(), folderInfo.getPriority(), folderInfo.getSpanX(),
                        folderInfo.getSpanY());
        folderIcon.setLayoutParams(lp);
        iconPresenter.setTouchSuppressed(false);
        folderInfo.setItemView(iconPresenter);
        folderIcon.refreshTitleBackground();
        folderIcon.setIconPressed(false);
        // getQuantityString picks the plural form by the content count and fills it in. The result
        // is appended directly to the title; for example, 5 items gives the title followed by the
        // plural text for 5.
        String itemsText = LauncherApplication.getInstance().getResources()
                .getQuantityString(R.plurals.folder_items, folderInfo.contents.size(), folderInfo.contents.size());
        folderIcon.setContentDescription(
                folderInfo.getAttribute().getNotificationNum() > 0 ? String.format(
                        LauncherApplication.getInstance().getString(R.string.folder_name_format_with_badge),
                        folderInfo.getTitle() + itemsText, folderInfo.getAttribute().getNotificationNum())
                        : String.format(LauncherApplication.getInstance().getString(R.string.folder_name_format),
                        folderInfo.getTitle() + itemsText));
        return folderIcon;
    }

    /**
     * Creates a folder at the container item's cell, span, screen and container. The title is the
     * fixed text "folder_name" when fixed names are on, otherwise one generated by
     * FolderNameManager from both items. The returned icon's description is then overwritten with
     * the container item's title and badge count, not the folder's.
     */
    public static View createFolderFromItems(ItemInfo2 container, ItemInfo2 itemInfo) {
        if (container == null) {
            return null;
        }
        ItemLocation location = container.getLocation();
        FolderInfo folderInfo = new FolderInfo();
        String customTitle;
        if (LauncherEnvironmentManager.getInstance().useFixedFolderName()) {
            customTitle = "folder_name";
        } else {
            customTitle = FolderNameManager.generateFolderTitle(itemInfo, container);
        }
        // TextUtils.isEmpty treats null and "" alike, so either one falls back to the
        // folder_name_default_title resource.
        folderInfo.setTitle2(TextUtils.isEmpty(customTitle) ?
                (String) LauncherApplication.getInstance().getText(R.string.folder_name_default_title) : customTitle);
        // The location fields are copied one by one onto the new info's own location object rather
        // than sharing the container's.
        ItemLocation folderlocation = folderInfo.getLocation();
        folderlocation.setContainer(location.getContainer());
        folderlocation.setCellPosition(location.getCellX(), location.getCellY());
        folderlocation.setSpan(location.getSpanX(), location.getSpanY());
        folderlocation.setScreen(location.getScreen());
        FolderIcon fd = (FolderIcon) createDefaultFolderIcon(folderInfo);
        fd.setContentDescription(String.format(LauncherApplication.getInstance().getString(R.string.folder_name_format_with_badge),
                container.getTitle(), container.getAttribute().getNotificationNum()));
        return fd;
    }

    /**
     * Builds a view for a child of an origin folder. Only shortcuts and apps are handled; any
     * other type, or null, returns null.
     */
    public static View createOriginFolderItemIcon(OriginFolderIcon originFolderIcon, ItemInfo2 itemInfo) {
        View itemView = null;
        if (itemInfo instanceof ShortcutItemInfo) {
            ShortcutItemInfo shortcutItemInfo = ((ShortcutItemInfo) itemInfo);
            itemView = createShortcutIconInFolder(shortcutItemInfo, originFolderIcon);
        } else if (itemInfo instanceof AppInfo) {
            AppInfo appInfo = ((AppInfo) itemInfo);
            itemView = createOriginFolderAppIcon(appInfo, originFolderIcon);
        }
        return itemView;
    }

    /**
     * Origin-folder app icon: not new, preview view slot, folder-click layout.
     */
    public static View createOriginFolderAppIcon(AppInfo itemInfo, OriginFolderIcon originFolderIcon) {
        return createAppIcon(itemInfo, false, originFolderIcon);
    }

    /**
     * Default creation, dispatched by createItemIconBasic with newItem false.
     */
    public static View createDefaultItemIcon(ItemInfo2 itemInfo) {
        return createItemIconBasic(itemInfo, false);
    }

    /**
     * Same as createItemIconInFolder with no origin folder.
     */
    public static View createItemIcon(ItemInfo2 itemInfo, boolean newItem) {
        return createItemIconInFolder(itemInfo, newItem, null);
    }

    /**
     * Dispatches on the runtime class in the order listed, so a subclass that matches an earlier
     * check takes that branch. Unmatched types, including null, return null. Folders become
     * origin-folder icons in explore mode and regular folder icons otherwise.
     */
    public static View createItemIconInFolder(ItemInfo2 itemInfo, boolean newItem, OriginFolderIcon originFolderIcon) {
        View itemView = null;
        if (itemInfo instanceof ShortcutItemInfo) {
            itemView = createShortcutIcon((ShortcutItemInfo) itemInfo, newItem, originFolderIcon);
        } else if (itemInfo instanceof AppInfo) {
            itemView = createAppIcon(((AppInfo) itemInfo), newItem, originFolderIcon);
        } else if (itemInfo instanceof FolderInfo) {
            if (LauncherEnvironmentManager.getInstance().isExploreMode()) {
                itemView = createOriginFolderIcon((FolderInfo) itemInfo, newItem);
            } else {
                itemView = createFolderIcon((FolderInfo) itemInfo, newItem);
            }
        } else if (itemInfo instanceof ComponentGroupInfo) {
            itemView = createComponentIcon(((ComponentGroupInfo) itemInfo),
                    newItem, false, true);
        } else if (itemInfo instanceof LauncherAppWidgetInfo) {
            // Widgets receive the inverse of newItem as newWidget, so a widget that is not new
            // here gets a freshly allocated and bound id.
            itemView = createWidgetIcon(((LauncherAppWidgetInfo) itemInfo), !newItem);
        } else if (itemInfo instanceof LauncherActivityViewInfo) {
            itemView = createActivityIcon(((LauncherActivityViewInfo) itemInfo), newItem);
        } else if (itemInfo instanceof ComponentItemInfo) {
            itemView = createFunctionIcon((ComponentItemInfo) itemInfo);
        }
        return itemView;
    }

    /**
     * Like createItemIconInFolder but for default creation, with three differences. A new app is
     * built as not new but with animated asynchronous drawing. Widgets always allocate a new id.
     * LauncherActivityViewInfo is not handled, so it returns null.
     */
    public static View createItemIconBasic(ItemInfo2 itemInfo, boolean newItem) {
        View itemView = null;
        if (itemInfo instanceof ShortcutItemInfo) {
            itemView = createDefaultShortcutIcon((ShortcutItemInfo) itemInfo);
        } else if (itemInfo instanceof AppInfo) {
            if (newItem) {
                itemView = createAppIconFull(((AppInfo) itemInfo), false, false, true, null);
            } else {
                itemView = createDefaultAppIcon(((AppInfo) itemInfo));
            }
        } else if (itemInfo instanceof FolderInfo) {
            if (LauncherEnvironmentManager.getInstance().isExploreMode()) {
                itemView = createDefaultOriginFolderIcon((FolderInfo) itemInfo);
            } else {
                itemView = createDefaultFolderIcon((FolderInfo) itemInfo);
            }
        } else if (itemInfo instanceof ComponentGroupInfo) {
            itemView = createDefaultComponentIcon(((ComponentGroupInfo) itemInfo));
        } else if (itemInfo instanceof LauncherAppWidgetInfo) {
            itemView = createWidgetIcon(((LauncherAppWidgetInfo) itemInfo), true);
        } else if (itemInfo instanceof ComponentItemInfo) {
            itemView = createFunctionIcon((ComponentItemInfo) itemInfo);
        }
        return itemView;
    }

    /**
     * A function item (type 43) shows as a FunctionIcon, whose click opens the function its
     * presenter's item names.
     */
    public static View createFunctionIcon(ComponentItemInfo itemInfo) {
        // Unlike the other builders, the view is constructed in code rather than inflated, and its
        // icon is set synchronously through refreshIcon.
        Context context = LauncherApplication.getInstance();
        FunctionIcon icon = new FunctionIcon(context);
        IconPresenter presenter = new IconPresenter(context, icon);
        icon.setPresenter(presenter);
        itemInfo.setItemView(presenter);
        presenter.setTouchSuppressed(false);
        presenter.bindInfo(itemInfo, false);
        icon.setTitle(itemInfo.getAttribute().getTitle().toString());
        icon.refreshIcon(itemInfo, itemInfo.getAttribute(), false, null);
        icon.setOnClickListener(icon);
        return icon;
    }

    /**
     * Default activity icon with newItem false.
     */
    public static View createDefaultActivityIcon(LauncherActivityViewInfo itemInfo) {
        return createActivityIcon(itemInfo, false);
    }

    /**
     * Builds an activity view container and returns null for null info. The container is inflated
     * against the workspace, so it needs a live Launcher, and is then bound through
     * ActivityViewManager. Title and layout are set only if the container has a title view. Title
     * alpha follows isResizable and is set only when a provider component exists.
     */
    public static View createActivityIcon(LauncherActivityViewInfo itemInfo, boolean newItem) {
        if (itemInfo == null) {
            return null;
        }
        String title = itemInfo.getTitle().toString();
        Context context = LauncherApplication.getInstance();
        LauncherActivityViewContainer activityViewContainer =
                (LauncherActivityViewContainer) LayoutInflater.from(context)
                        .inflate(R.layout.launcher_activity_view_container, Launcher.getInstance().getWorkspace(), false);
        ActivityViewContainerPresenter activityViewContainerPresenter =
                new ActivityViewContainerPresenter(context, activityViewContainer);
        activityViewContainer.setPresenter(activityViewContainerPresenter);
        itemInfo.setItemView(activityViewContainerPresenter);

        // setItemInfo runs before the inner activity view is fetched and handed to
        // ActivityViewManager for binding.
        activityViewContainerPresenter.setItemInfo(itemInfo, newItem);

        LauncherActivityView activityView = activityViewContainer.getLauncherActivityView();

        Logger.debug(TAG, "createLauncherActivityViewIcon: " + activityView.hashCode() + " info: " + itemInfo);

        //执行绑定
        ActivityViewManager.getInstance().createLauncherActivityView(activityView, itemInfo);
        if (activityViewContainer.getTitleView() != null) {
            activityViewContainer.setTitle(title);
            activityViewContainer.prepareLayout();
            if (itemInfo.getProviderComponent() != null) {
                String packageName = itemInfo.getProviderComponent().getPackageName();
                String className = itemInfo.getProviderComponent().getClassName();
                ComponentName componentName = new ComponentName(packageName, className);
                activityViewContainer.setTitleAlpha(itemInfo.isResizable());
            }
        } else {
            Logger.debug(TAG, "createLauncherActivityViewIcon setTitle failed: " + title);
        }
        // The bound info and the display refresh are applied whether or not the title could be
        // set.
        activityViewContainer.setBindWidgetInfo(itemInfo);
        activityViewContainer.refreshDisplay();
        return activityViewContainer;
    }

    /**
     * Inflates a morph animation view with no parent and no presenter; callers do the setup.
     */
    public static MorphAnimView createMorphAnimIcon() {
        return (MorphAnimView) LayoutInflater.from(LauncherApplication.getInstance()).inflate(R.layout.morph_anim, null);
    }

    /**
     * Default origin-folder icon with newItem false.
     */
    public static View createDefaultOriginFolderIcon(FolderInfo folderInfo) {
        return createOriginFolderIcon(folderInfo, false);
    }

    /**
     * Explore-mode folder icon. It reuses the info's OriginFolder and its OriginFolderPresenter
     * when present, and creates them otherwise; the presenter is registered with the chain manager
     * every time. A new OriginFolderIcon is always inflated, bound through a new
     * OriginFolderIconPresenter, then linked to the folder and bound to the info.
     */
    public static View createOriginFolderIcon(FolderInfo folderInfo, boolean newItem) {

        if (folderInfo == null) {
            return null;
        }
        OriginFolder originFolder = null;
        if (folderInfo.getOriginFolder() != null) {
            originFolder = folderInfo.getOriginFolder();
        } else {
            originFolder = OriginFolder.createFolder();
        }
        Logger.debug(TAG, "createFolderIcon folder = " + originFolder + ", title: " + folderInfo.getTitle());
        Logger.debug(TAG, "OriginFolderPresenter = " + originFolder.getPresenter());
        OriginFolderPresenter cp = null;
        if (originFolder.getPresenter() instanceof OriginFolderPresenter) {
            cp = (OriginFolderPresenter) originFolder.getPresenter();
        } else {
            cp = new OriginFolderPresenter(LauncherApplication.getInstance(), originFolder);
        }
        ResponsibilityChainManager.getInstance().addItem(cp);
        originFolder.setPresenter(cp);

        OriginFolderIcon originFolderIcon =
                (OriginFolderIcon) LayoutInflater.from(LauncherApplication.getInstance()).inflate(R.layout.origin_folder_icon, null);
        IconPresenter iconPresenter = null;
        iconPresenter = new OriginFolderIconPresenter(LauncherApplication.getInstance(), originFolderIcon);
        // Here bindInfo and setItemView run before the presenter is attached to the view, the
        // reverse of the order in the other builders.
        iconPresenter.bindInfo(folderInfo, newItem);
        folderInfo.setItemView(iconPresenter);
        originFolderIcon.setPresenter(iconPresenter);
        originFolderIcon.setClickable(true);
        originFolderIcon.setLongClickable(true);
        // The folder is linked before bind(folderInfo) runs, and the title background style is
        // updated last.
        originFolderIcon.setOriginFolder(originFolder);
        originFolderIcon.bind(folderInfo);
        originFolderIcon.updateTitleBgStyle();
        return originFolderIcon;
    }

    /**
     * Origin-folder counterpart of createFolderFromItems: same title choice and location copy, but
     * built through createDefaultOriginFolderIcon.
     */
    public static View createOriginFolderFromItems(ItemInfo2 container, ItemInfo2 itemInfo) {
        if (container == null) {
            return null;
        }
        ItemLocation location = container.getLocation();
        FolderInfo folderInfo = new FolderInfo();
        String customTitle;
        if (LauncherEnvironmentManager.getInstance().useFixedFolderName()) {
            customTitle="folder_name";
        } else {
            customTitle = FolderNameManager.generateFolderTitle(itemInfo, container);
        }

        folderInfo.setTitle2(TextUtils.isEmpty(customTitle) ? (String) LauncherApplication.getInstance().getText(R.string
                .folder_name_default_title) : customTitle);
        ItemLocation folderlocation = folderInfo.getLocation();
        folderlocation.setContainer(location.getContainer());
        folderlocation.setCellPosition(location.getCellX(), location.getCellY());
        folderlocation.setSpan(location.getSpanX(), location.getSpanY());
        folderlocation.setScreen(location.getScreen());
        View fd = (OriginFolderIcon) createDefaultOriginFolderIcon(folderInfo);

        // As in createFolderFromItems, the description uses the container item's title and badge
        // count.
        fd.setContentDescription(String.format(LauncherApplication.getInstance().getString(R.string.folder_name_format_with_badge),
                container.getTitle(), container.getAttribute().getNotificationNum()));
        return fd;
    }

    /**
     * Mirrors createSuggestIcon using the shortcut-service layout; returns null for a null item.
     */
    public static ShortcutServiceIcon createShortcutServiceIcon(ItemInfo2 itemInfo, IconLayoutMetrics layoutMetrics) {
        if (itemInfo == null) {
            return null;
        }
        Context context = LauncherApplication.getInstance();
        ShortcutServiceIcon icon = (ShortcutServiceIcon) LayoutInflater.from(context).inflate(R.layout.icon_shortcut_service, null);
        icon.setSuggestIconLayoutParams(layoutMetrics);

        IconPresenter presenter = new MorphIconPresenter(context, icon);
        icon.setPresenter(presenter);

        itemInfo.setItemView(presenter);
        presenter.setTouchSuppressed(false);

        presenter.bindInfo(itemInfo, false);

        icon.doAsyncBitmapTask(itemInfo, itemInfo.getAttribute(), false, null, false);
        return icon;
    }

    /**
     * Default shortcut icon: not new, outside any origin folder.
     */
    public static View createDefaultShortcutIcon(ShortcutItemInfo itemInfo) {
        return createShortcutIconInFolder(itemInfo, null);
    }

    public static View createShortcutIconInFolder(ShortcutItemInfo itemInfo, OriginFolderIcon originFolderIcon) {
        return createShortcutIcon(itemInfo, false, originFolderIcon);
    }

    /**
     * Builds a shortcut icon. The drawable comes from IconManager and is greyed for hidden items,
     * then reshaped in one of three branches chosen by the icon manager's animation flags.
     * Origin-folder shortcuts use the click layout, an IconItemPresenter and the preview view
     * slot. Others use an IconPresenter and the item view slot.
     */
    public static View createShortcutIcon(ShortcutItemInfo itemInfo, boolean newItem, OriginFolderIcon originFolderIcon) {
        if (itemInfo == null) {
            return null;
        }
        Context context = LauncherApplication.getInstance();
        ShortcutIcon favoriteIcon = null;
        if (originFolderIcon != null) {
            favoriteIcon = (OriginFolderClickIcon) LayoutInflater.from(context).inflate(R.layout.icon_origin_folder_click, null);
        } else {
            favoriteIcon = (ShortcutIcon) LayoutInflater.from(context).inflate(R.layout.icon_shortcut, null);
        }
        TraceHelper.instance.endTraceInstance();
        if (originFolderIcon != null && favoriteIcon instanceof OriginFolderClickIcon) {
            OriginFolderClickIcon originFolderClickIcon = (OriginFolderClickIcon) favoriteIcon;
            originFolderClickIcon.setOriginFolderIcon(originFolderIcon);
        }
        // IconItemPresenter goes only with origin-folder icons here, matching the split in
        // createAppIconFull, except that the non-folder case uses a plain IconPresenter rather
        // than a morph one.
        IconPresenter iconPresenter = null;
        if (originFolderIcon != null) {
            iconPresenter = new IconItemPresenter(context, favoriteIcon);
        } else {
            iconPresenter = new IconPresenter(context, favoriteIcon);
        }
        favoriteIcon.setPresenter(iconPresenter);
        iconPresenter.setTouchSuppressed(false);

        // The classification is refreshed before bindInfo, as in createAppIconFull.
        refreshIconTitle(itemInfo);
        iconPresenter.bindInfo(itemInfo, newItem);
        // The drawable may be null; the log below then leaves out its intrinsic size, and the grey
        // step is skipped.
        Drawable icon = IconManager.getInstance().getDrawable(itemInfo, true, "createShortcutIcon");
        if (icon != null) {
            Logger.debug(TAG, "createShortcutIcon hotseatIconAnim: " + IconManager.getInstance().getHotseatIconAnim()
                    + ", folderIconAnim: " + IconManager.getInstance().getFolderIconAnim()
                    + ", getOverFlowIconAnim:" + IconManager.getInstance().getOverFlowIconAnim()
                    + ", getIntrinsicWidth: " + icon.getIntrinsicWidth() + ", getIntrinsicHeight: " + icon.getIntrinsicHeight());
            if (itemInfo.isHidden()) {
                icon = BitmapUtils.toGrayDrawable(icon);
            }
        } else {
            Logger.debug(TAG, "createShortcutIcon hotseatIconAnim: " + IconManager.getInstance().getHotseatIconAnim()
                    + ", folderIconAnim: " + IconManager.getInstance().getFolderIconAnim()
                    + ", getOverFlowIconAnim:" + IconManager.getInstance().getOverFlowIconAnim());
        }
        // First branch, icon or folder animation on: the fetched drawable is redrawn into a
        // default-shaped bitmap. Second branch, hotseat or overflow animation on: the fetched
        // drawable is discarded and rebuilt from the attribute's own icon drawable. Otherwise only
        // items with order index -100, -101 or a non-negative index are redrawn.
        if (IconManager.getInstance().getIconAnim() || IconManager.getInstance().getFolderIconAnim()) {
            Bitmap mIcon = IconProcessUtil.redrawDefaultIcon(LauncherApplication.getInstance(), icon);
            icon = new CopyableBitmapDrawable(mIcon);
        } else if (IconManager.getInstance().getHotseatIconAnim() || IconManager.getInstance().getOverFlowIconAnim()) {
            CopyableBitmapDrawable bitmapDrawable = null;
            // Items of the current user are greyed when hidden and fall back to icon_default when
            // the redrawn bitmap is invalid. Other users' items get a clone badge, with status 3
            // when isOriginOsTheme() holds and MorphIconPresenter.sDefaultIconStatus otherwise,
            // and skip both the grey and the fallback steps.
            if (UserHandleCompat.getMyUser().equals(itemInfo.getAttribute().getUser())) {
                Drawable mIcon = itemInfo.getAttribute().getIconDrawable();
                if (itemInfo.isHidden()) {
                    mIcon = BitmapUtils.toGrayDrawable(mIcon);
                }
                Bitmap mDrawableBit = IconProcessUtil.redrawDefaultIcon(LauncherApplication.getInstance(), mIcon);
                if (!IconProcessUtil.isBitmapValid(mDrawableBit)) {
                    Bitmap defaultBitmap = IconProcessUtil.redrawDefaultIcon(LauncherApplication.getInstance(),
                            LauncherApplication.getInstance().getResources().getDrawable(R.drawable.icon_default));
                    bitmapDrawable = new CopyableBitmapDrawable(LauncherApplication.getInstance().getResources(), defaultBitmap);
                } else {
                    bitmapDrawable = new CopyableBitmapDrawable(LauncherApplication.getInstance().getResources(), mDrawableBit);

                }
            } else {
                Bitmap mDrawableBit = CloneAppManager.getInstance().badgeCloneIcon(LauncherApplication.getInstance(),
                        IconProcessUtil.redrawDefaultIcon(LauncherApplication.getInstance(),
                                itemInfo.getAttribute().getIconDrawable()),
                        ThemeUtils.isOriginOsTheme() ? 3 : MorphIconPresenter.sDefaultIconStatus);
                // Built with null resources, unlike the same-user branch, which passes the
                // application's resources.
                bitmapDrawable = new CopyableBitmapDrawable(null, mDrawableBit);
            }
            icon = bitmapDrawable;
            // On tablets, items of type 40 with folder icon animation on get the same
            // negative-container reset to 0 as in createAppIconFull.
            if (ScreenScaler.getInstance().isTablet()
                    && itemInfo.getType() == 40
                    && IconManager.getInstance().getFolderIconAnim()) {
                ItemLocation itemLocation = itemInfo.getLocation();
                long container = itemLocation.getContainer();
                if (container < 0L) {
                    container = 0L;
                    itemInfo.setScreenId(container);
                    itemLocation.setContainer(container);
                    ItemLocation clone = itemLocation.clone();
                    clone.setContainer(container);
                    itemInfo.updateLocationInModel(Launcher.getInstance(), clone);
                }
            }
        } else {
            // For example, order index -100 or 5 is redrawn, while -102 keeps the drawable exactly
            // as IconManager returned it.
            if (itemInfo.getOrderIndex() == -100L
                    || itemInfo.getOrderIndex() >= 0
                    || itemInfo.getOrderIndex() == -101) {
                Bitmap mIcon = IconProcessUtil.redrawDefaultIcon(LauncherApplication.getInstance(), icon);
                icon = new CopyableBitmapDrawable(mIcon);
            }
        }
        // In the last branch, with an index outside those values, a null drawable from IconManager
        // reaches setIcon unchanged.
        favoriteIcon.setIcon(icon, null);
        favoriteIcon.setTitle(itemInfo.getAttribute().getTitle().toString());
        if (originFolderIcon == null) {
            itemInfo.setItemView(iconPresenter);
        } else {
            itemInfo.setPreviewView(iconPresenter);
        }
        favoriteIcon.refreshTitleBackground();
        favoriteIcon.setClickable(true);
        favoriteIcon.setLongClickable(true);
        favoriteIcon.setOnClickListener(favoriteIcon);
        // DefaultHotseatInfo items read the dialer_title_name string; all others read their title
        // followed by the shortcut string.
        favoriteIcon.setContentDescription(itemInfo instanceof DefaultHotseatInfo ? context.getString(R
                .string.dialer_title_name) : itemInfo.getTitle() + context.getString(R.string.shortcut));

        // The same menu-state check as the app and component builders turns off the badge
        // animation for shortcuts.
        Launcher launcher = Launcher.getInstance();
        if (launcher != null && (launcher.getState() == Launcher.LauncherState.MENU_DRAG ||
                launcher.getState() == Launcher.LauncherState.MENU_FOLDER_DRAG || launcher.isMenuHandState())) {
            favoriteIcon.showBadgeAnim(false);
        }
        return favoriteIcon;
    }
}
