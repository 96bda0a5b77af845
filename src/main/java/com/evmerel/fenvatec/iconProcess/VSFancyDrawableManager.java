/*
 * Rebuilds launcher icons after an icon style, size, shape or replace change, and stages old and
 * new drawable pairs so that visible icons can animate between them. updateDesktopIconInternal
 * turns a type code into flags and reloads the icon configuration when needed. It gathers views
 * from the hotseat, the current workspace page, the overflow view and the other pages, then passes
 * them to updateDesktopIconViews. That method builds each new icon and posts work to the launcher
 * handler, which fills the shared drawable caches; a last posted runnable hands the pairs to the
 * icons and the deformer, and release() then clears the caches. The same singleton also receives
 * wallpaper color-tone broadcasts and, on resume, may show a dialog about replacing icons, and the
 * answer to that dialog changes the icon change animation duration.
 */
package com.evmerel.fenvatec.iconProcess;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.util.BitmapIconDrawable;
import com.evmerel.fenvatec.FenvaTecLauncher;
import com.evmerel.fenvatec.bubblet.BubbleItemData;
import com.evmerel.fenvatec.bubblet.VSLauncherActivityViewContainer;
import com.evmerel.fenvatec.changed.appclone.AppCloneIconHelper;
import com.evmerel.fenvatec.changed.appdownload.DownloadInfoManager;
import com.evmerel.fenvatec.changed.dynamicicon.DynamicIconType;
import com.evmerel.fenvatec.data.AppDataManager;
import com.evmerel.fenvatec.data.event.DataManager;
import com.evmerel.fenvatec.data.event.model.ArrangeEvent;
import com.evmerel.fenvatec.data.event.model.EventTarget;
import com.evmerel.fenvatec.data.icon.IconAnimConfig;
import com.evmerel.fenvatec.data.icon.IconRecorder;
import com.evmerel.fenvatec.data.info.AllWidgetInfo;
import com.evmerel.fenvatec.data.info.BindOptions;
import com.evmerel.fenvatec.data.info.ComponentInfo;
import com.evmerel.fenvatec.data.info.DownloadInfo;
import com.evmerel.fenvatec.data.info.FolderInfo;
import com.evmerel.fenvatec.data.info.ItemInfo;
import com.evmerel.fenvatec.data.info.LauncherAppWidgetInfo;
import com.evmerel.fenvatec.data.list.ContentList;
import com.evmerel.fenvatec.drawing.BitmapMemoryUtil;
import com.evmerel.fenvatec.editmode.EditModeManager;
import com.evmerel.fenvatec.environment.FenvaTecLauncherEnvironmentManager;
import com.evmerel.fenvatec.environment.compat.launcherapps.LauncherActivityInfoCompat;
import com.evmerel.fenvatec.environment.compat.launcherapps.LauncherAppsCompat2;
import com.evmerel.fenvatec.environment.compat.usercompat.VSUserHandleCompat;
import com.evmerel.fenvatec.exploredesktop.ui.icon.VSMorphItemIcon;
import com.evmerel.fenvatec.sdk.datareport.VSVCodeDataReport;
import com.evmerel.fenvatec.settings.icon.IconSettings;
import com.evmerel.fenvatec.smartshowicon.VSSmartShowIconManager;
import com.evmerel.fenvatec.ui.ShortcutAndWidgetContainer;
import com.evmerel.fenvatec.ui.VSCellLayout;
import com.evmerel.fenvatec.ui.FenvaTecWorkspace;
import com.evmerel.fenvatec.ui.component.ComponentIconFactory;
import com.evmerel.fenvatec.ui.deformer.DeformerAnimConfig;
import com.evmerel.fenvatec.ui.deformer.DeformerManager;
import com.evmerel.fenvatec.ui.deformer.IconDeformer;
import com.evmerel.fenvatec.ui.folder.FolderPreviewDrawable;
import com.evmerel.fenvatec.ui.folder.VSFolderIcon;
import com.evmerel.fenvatec.ui.hotseat.FenvaTecHotseat;
import com.evmerel.fenvatec.ui.icon.VSComponentIcon;
import com.evmerel.fenvatec.ui.icon.VSItemIcon;
import com.evmerel.fenvatec.ui.icon.VSShortcutIcon;
import com.evmerel.fenvatec.ui.layoutswitch.LayoutSwitchHelper;
import com.evmerel.fenvatec.ui.overflow.VSOverFlowContainerIconView;
import com.evmerel.fenvatec.ui.presenter.AllAppsPresenter;
import com.evmerel.fenvatec.ui.presenter.IconPresenter;
import com.evmerel.fenvatec.ui.theme.HomeIconTheme;
import com.evmerel.fenvatec.ui.widget.VSLauncherAppWidgetHostView;
import com.evmerel.fenvatec.util.AppConstants;
import com.evmerel.fenvatec.util.BitmapUtils;
import com.evmerel.fenvatec.util.DeviceUtils;
import com.evmerel.fenvatec.util.DeviceUtils2;
import com.evmerel.fenvatec.util.LayoutUtils2;
import com.evmerel.fenvatec.util.async.BackgroundExecutor2;
import com.evmerel.fenvatec.util.async.VSUIHandler;
import com.evmerel.fenvatec.util.graphics.GraphicsUtils;
import com.evmerel.fenvatec.util.graphics.IconRedrawUtils;
import com.evmerel.fenvatec.util.log.Logger;
import com.evmerel.fenvatec.util.system.InputMethodUtils;
import com.evmerel.fenvatec.util.theme.ThemeUtils;
import com.evmerel.fenvatec.util.user.UserIdUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Singleton that is both a broadcast receiver, registered through registerWallpaperReceiver, and a
 * launcher lifecycle listener; resume is the only lifecycle callback that does any work. Most
 * fields are shared between the method that builds icons and the runnables it posts to the
 * launcher handler, so their contents at any moment depend on the order in which those runnables
 * have run.
 */
public class VSFancyDrawableManager extends BroadcastReceiver implements FenvaTecLauncher.LifecycleListener {
    /**
     * isToneAllowed treats tone -1 and tone 2 as not allowing the replace-icon dialog, and any
     * other value as allowing it. -1 is also the default used when a broadcast carries no tone
     * extra.
     */
    public static int TONE_UNSET = -1;
    /**
     * Left at the int default of 0, the same value as TYPE_RESET.
     */
    public static int TYPE_NONE;
    public static int TYPE_ALL = 1;
    public static int TONE_LIGHT = 2;
    /**
     * Type codes that sendUpdateMessage sends as Message.what and that updateDesktopIconInternal
     * decodes. 0 sets the replace flag, 1 the style flag and 2 the size flag. 3 to 6 each set the
     * combined flag that drives the staged animation; 4 also marks a size-style update, 5 a
     * refresh and 6 an all-apps update. 7 sets none of these flags.
     */
    public static int TYPE_RESET;
    public static int TYPE_WALLPAPER = 1;
    public static int TYPE_THEME = 2;
    public static int TYPE_ICON_SIZE = 3;
    public static int TYPE_ICON_STYLE = 4;
    public static int TYPE_SHAPE = 5;
    public static int TYPE_ALL_APPS = 6;
    public static int TYPE_FOLDER = 7;
    /**
     * Written on the launcher handler just before the staged animation starts. It holds the number
     * of old-icon entries left after the overflow entry was removed, or 0 if the cache is null.
     */
    public static int animOldCacheSize;
    /**
     * Created lazily by getInstance; registerWallpaperReceiver and unregisterWallpaperReceiver act
     * on this field, not on the receiver object they are called on.
     */
    private static VSFancyDrawableManager sInstance;

    /**
     * Other-pages view lists stored by saveUpdateParams; updateOtherDesktopIcon passes them back
     * into updateDesktopIconViews.
     */
    private VSFancyDrawableManager.AnimViewLists otherWidgetResource;
    /**
     * Id of the screen that was current when the stored update began. updateOtherDesktopIcon
     * compares it with the present current screen to decide whether to clear the stopped and
     * in-progress flags.
     */
    private long currentAnimScreen;
    /**
     * Type code of the last update pass; postAnimMessages copies it into both events it posts.
     */
    private int updateType;
    /**
     * Built by setOverFlowRunnable for the icon in container -107 and passed as the callback of
     * the overflow event. It is only replaced when a new such entry is found in newDrawableCache.
     */
    private Runnable overFlowRunnable;
    /**
     * Guards shouldChangeAnimDuration, which the dialog's negative button sets on a background
     * executor thread and onReceive reads.
     */
    private final Object lock = new Object();
    private boolean toneChanged = false;
    /**
     * Last tone accepted from a color-tone broadcast; it starts at -1.
     */
    private int tone;
    private int shapeMode;
    /**
     * Set false whenever onReceive accepts a tone.
     */
    private boolean toneAnimEnabled;
    /**
     * Both durations start at 1. onReceive sets animDuration to 300 only after the dialog's
     * negative button has been pressed. animDuration is the duration passed to applyIconDrawable
     * during a replace update (type 0).
     */
    private int animStartDuration;
    private int animDuration;
    private boolean shouldChangeAnimDuration;
    /**
     * In-memory copy of the persisted "dialog shown" flag from DeviceUtils; once it is true,
     * showReplaceIconDialog no longer builds a dialog.
     */
    private boolean dialogShowed;
    /**
     * Size and shape read from ThemeUtils by the last updateDesktopIconInternal call;
     * getIconSizeStyle2 and getIconRadiusStyle2 expose them.
     */
    private int iconSizeStyle;
    private int iconRadiusStyle;
    /**
     * Set true when a combined update (types 3 to 6) starts; cleared only through
     * setReplaceInProgress.
     */
    private boolean replaceInProgress;
    private AlertDialog dialog;
    private boolean wallpaperChanged;
    /**
     * New drawable for each icon in the staged animation. startOverFlowIconStyleAnim takes the
     * overflow icon's entry out of this map, and the rest of the map is then passed to
     * IconDeformer.prepare.
     */
    HashMap<VSItemIcon, Drawable> newDrawableCache;
    /**
     * Old drawables keyed by icon, filled together with the anim caches and emptied by release.
     */
    HashMap<VSItemIcon, Drawable> oldDrawableCache;
    /**
     * Marks icons whose pairs were staged on the current-page combined path; release is the only
     * method here that clears it.
     */
    HashMap<VSItemIcon, Boolean> updatedIcons;
    /**
     * New drawables for folder contents, keyed by ItemInfo and filled by updateFolderItemIcons.
     * getNewFolderIconDrawable passes this map to the folder preview builder, so it has to be
     * filled before a folder's new image is built.
     */
    HashMap<ItemInfo, Drawable> infoDrawableCache;
    /**
     * Drawables the folder contents showed before the update, keyed by ItemInfo; values may be
     * null.
     */
    HashMap<ItemInfo, Drawable> infoOldDrawableCache;
    /**
     * Old and new drawables that setAnimDrawables actually hands to each icon. On the shortcut
     * paths they can differ from the plain caches because the icon effect is applied to them. Only
     * icons that have an entry in both maps are animated.
     */
    HashMap<VSItemIcon, Drawable> animNewDrawableCache;
    HashMap<VSItemIcon, Drawable> animOldDrawableCache;
    /**
     * Most recent folder image built on the current-page pass.
     */
    Drawable lastFolderDrawable;
    /**
     * While true, the other-pages pass stops before it touches icons, and
     * updateFolderAndAllAppIcon returns early on a combined update. Clearing it through
     * setAnimStopped may apply a pending edit-mode style.
     */
    private boolean animStopped;
    /**
     * Set true when the staged animation is launched; other callers can read it with isOnlyOne and
     * set it with setOnlyOne.
     */
    private boolean onlyOne;
    /**
     * On a combined update a true iconReplaceFlag is consumed: both this flag and iconStyleFlag
     * become false.
     */
    public boolean iconReplaceFlag;
    public boolean iconStyleFlag;
    /**
     * The fields from here to needRefresh hold the arguments of one updateDesktopIconViews call,
     * stored by saveUpdateParams so that updateOtherDesktopIcon can rerun the other-pages pass
     * with the same settings.
     */
    private int shapeStyleUpdate;
    private int iconStyleUpdate;
    private int iconSizeStyleSaved;
    private boolean iconReplaceUpdate;
    private boolean iconStyleChanged;
    private boolean iconSizeChanged;
    private boolean doubleDesktopIconStyleUpdate;
    private boolean isCurrentPage;
    private boolean containsItemsInFolder;
    private boolean iconSizeStyleUpdate;
    private VSFancyDrawableManager.AnimViewLists widgetResource;
    /**
     * When true, the deformer gets six durations of 160 instead of the shorter set.
     */
    private boolean doAnimate;
    private boolean needRefresh;
    /**
     * filterPaint draws preview bitmaps into folder images; antiAliasPaint is not drawn with in
     * this class.
     */
    private final Paint antiAliasPaint;
    private final Paint filterPaint;


    /**
     * Private so that getInstance is the only way to get an instance. Paint flag 1 is
     * ANTI_ALIAS_FLAG and flag 2 is FILTER_BITMAP_FLAG. The caches start empty and non-null, and
     * release() relies on that when it clears them.
     */
    private VSFancyDrawableManager() {
        this.tone = -1;
        this.toneAnimEnabled = true;
        this.animStartDuration = 1;
        this.animDuration = 1;
        this.shouldChangeAnimDuration = false;
        this.dialogShowed = false;
        this.iconSizeStyle = 1;
        this.iconRadiusStyle = 1;
        this.replaceInProgress = false;
        this.dialog = null;
        this.wallpaperChanged = false;
        this.newDrawableCache = new HashMap<>();
        this.oldDrawableCache = new HashMap<>();
        this.updatedIcons = new HashMap<>();
        this.infoDrawableCache = new HashMap<>();
        this.infoOldDrawableCache = new HashMap<>();
        this.animNewDrawableCache = new HashMap<>();
        this.animOldDrawableCache = new HashMap<>();
        this.lastFolderDrawable = null;
        this.animStopped = false;
        this.onlyOne = false;
        this.iconReplaceFlag = false;
        this.iconStyleFlag = true;
        this.shapeStyleUpdate = 1;
        this.iconStyleUpdate = 1;
        this.iconSizeStyleSaved = 0;
        this.iconReplaceUpdate = false;
        this.iconStyleChanged = false;
        this.iconSizeChanged = false;
        this.doubleDesktopIconStyleUpdate = false;
        this.isCurrentPage = false;
        this.containsItemsInFolder = false;
        this.iconSizeStyleUpdate = false;
        this.widgetResource = null;
        this.doAnimate = false;
        this.needRefresh = false;
        this.antiAliasPaint = new Paint(1);
        this.filterPaint = new Paint(2);
        this.shapeMode = 0;
    }

    /**
     * Used for the old side in buildAnimDrawable. It returns the same drawable object it receives
     * in every case; layout type 4 only adds a conversion call.
     */
    private BitmapDrawable applyBitmapStyle(BitmapDrawable drawable, int spanType) {
        if (LayoutSwitchHelper.getLayoutType() == 4) {
            GraphicsUtils.drawableToBitmap(drawable);
        }
        return drawable;
    }

    /**
     * Draws the folder background at its intrinsic size into a new ARGB bitmap, then draws the
     * content preview over it, clipped and offset by LayoutUtils2 from the folder's cell span and
     * the icon size. The background needs a positive intrinsic size, otherwise Bitmap.createBitmap
     * throws; getNewFolderIconDrawable checks this before calling.
     */
    private Drawable composeFolderIcon(Drawable background, Bitmap preview, FolderInfo folderInfo, int iconSize) {
        Bitmap bitmap = Bitmap.createBitmap(background.getIntrinsicWidth(), background.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        BitmapMemoryUtil.applyAntiAlias(canvas);
        background.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        background.draw(canvas);
        // The larger side of the background is the reference size for both the clip rectangle and
        // the preview offset.
        float size = Math.max(background.getIntrinsicWidth(), background.getIntrinsicHeight());
        Rect clipRect = LayoutUtils2.getClipRect(size, preview.getWidth(), folderInfo.getFolder().getFolderIcon().getCellAndSpan(), iconSize);
        // getClipRect's right and bottom values are treated as distances from the far edges and
        // turned into coordinates here. Example: for a background 192 pixels wide and a right
        // value of 24, the clip's right edge becomes 168.
        clipRect.right = background.getIntrinsicWidth() - clipRect.right;
        clipRect.bottom = background.getIntrinsicHeight() - clipRect.bottom;
        canvas.clipRect(clipRect);
        Point offset = LayoutUtils2.getPreviewOffset(size, preview.getWidth(), folderInfo.getFolder().getFolderIcon().getCellAndSpan(), iconSize);
        // The preview is drawn at the computed offset with filterPaint, inside the clip set just
        // above.
        canvas.drawBitmap(preview, offset.x, offset.y, this.filterPaint);
        // Uses the folder view's resources, so folderInfo must already have an item view.
        return new BitmapIconDrawable(folderInfo.getItemView().getResources(), bitmap);
    }

    /**
     * Fills one AnimViewLists with the views to update. Called with (true, false), it collects the
     * hotseat, the workspace's current screen and the overflow item into itemIcons,
     * activityContainers and widgets. Any other flag pair collects every non-current page into
     * itemIcons, otherActivityContainers and otherWidgets. It returns the lists object it was
     * given, or null when the current screen or its container is missing.
     */
    private VSFancyDrawableManager.AnimViewLists collectAnimIcons(Context context, boolean collectCurrent, boolean collectOthers, boolean includeFolders, VSFancyDrawableManager.AnimViewLists lists, boolean skipWorkspace) {
        FenvaTecWorkspace workspace = FenvaTecLauncher.getLauncher().getWorkspace();
        FenvaTecHotseat hotseat = FenvaTecLauncher.getLauncher().getHotseat();
        if (collectCurrent && !collectOthers) {
            ShortcutAndWidgetContainer hotseatContainer = hotseat.getContent().getShortcutAndWidgetContainer();
            for (int index = 0; index < hotseatContainer.getChildCount(); index++) {
                View child = hotseatContainer.getChildAt(index);
                if (child instanceof VSItemIcon) {
                    lists.itemIcons.add((VSItemIcon) child);
                }
                if (includeFolders && child instanceof VSFolderIcon) {
                    lists.itemIcons.add((VSFolderIcon) child);
                }
            }
            // With skipWorkspace set, the current pass collects only the hotseat and leaves out
            // the workspace page and the overflow item.
            if (skipWorkspace) {
                return lists;
            }
            VSCellLayout currentScreen = workspace.getCurrentScreen();
            // A null result makes updateDesktopIconViews skip its per-icon loop for these lists.
            if (currentScreen == null) {
                return null;
            }
            ShortcutAndWidgetContainer screenContainer = currentScreen.getShortcutAndWidgetContainer();
            if (screenContainer == null) {
                return null;
            }
            for (int index = 0; index < screenContainer.getChildCount(); index++) {
                View child = screenContainer.getChildAt(index);
                if (child instanceof VSItemIcon) {
                    lists.itemIcons.add((VSItemIcon) child);
                }
                if (includeFolders && child instanceof VSFolderIcon) {
                    lists.itemIcons.add((VSFolderIcon) child);
                }
                if (child instanceof VSLauncherActivityViewContainer) {
                    lists.activityContainers.add((VSLauncherActivityViewContainer) child);
                }
                if (child instanceof VSLauncherAppWidgetHostView) {
                    lists.widgets.add((VSLauncherAppWidgetHostView) child);
                }
            }
            // The overflow item is added only on the current pass, after the page's own children.
            this.addOverFlowContents(lists.itemIcons, lists.activityContainers, lists.widgets);
        } else {
            // With skipWorkspace set, the other-pages pass returns the lists untouched, so nothing
            // on other pages is updated.
            if (skipWorkspace) {
                return lists;
            }
            for (int page = 0; page < workspace.getChildCount(); page++) {
                VSCellLayout cellLayout = (VSCellLayout) workspace.getChildAt(page);
                // The current page is skipped because the current pass already covers it. Activity
                // containers and widgets found here go into the other* lists, which
                // startOtherPageWidgetAnim reads.
                if (cellLayout != null && cellLayout.getShortcutAndWidgetContainer() != null && page != workspace.getCurrentPage()) {
                    ShortcutAndWidgetContainer pageContainer = cellLayout.getShortcutAndWidgetContainer();
                    for (int index = 0; index < pageContainer.getChildCount(); index++) {
                        View child = pageContainer.getChildAt(index);
                        if (child instanceof VSItemIcon) {
                            lists.itemIcons.add((VSItemIcon) child);
                        }
                        if (child instanceof VSLauncherActivityViewContainer) {
                            lists.otherActivityContainers.add((VSLauncherActivityViewContainer) child);
                        }
                        if (child instanceof VSLauncherAppWidgetHostView) {
                            lists.otherWidgets.add((VSLauncherAppWidgetHostView) child);
                        }
                    }
                }
            }
        }
        return lists;
    }

    /**
     * Lazily creates the single instance. The second null check, made while holding the class
     * lock, keeps two threads that both saw null from each creating an instance.
     */
    public static VSFancyDrawableManager getInstance() {
        if (sInstance == null) {
            synchronized (VSFancyDrawableManager.class) {
                if (sInstance == null) {
                    sInstance = new VSFancyDrawableManager();
                }
            }
        }

        return sInstance;
    }

    /**
     * Finds the first icon in newDrawableCache whose container is -107, wraps its drawable in
     * overFlowRunnable and removes that entry, so the map later passed to IconDeformer.prepare no
     * longer holds it. Returning right after remove is needed because iterating a HashMap further
     * after a structural change throws ConcurrentModificationException. A null key is only logged.
     */
    private void startOverFlowIconStyleAnim(int iconStyle, int iconSizeStyle, boolean iconSizeStyleUpdate) {
        Logger.debug("Launcher.FancyDrawableManager", AppConstants.DEBUG_ICON, " startOverFlowIconStyleAnim mNewDrawableCache size:" + this.newDrawableCache.size());
        if (this.newDrawableCache != null && this.newDrawableCache.size() > 0) {
            for (Map.Entry<VSItemIcon, Drawable> entry : this.newDrawableCache.entrySet()) {
                VSItemIcon icon = entry.getKey();
                Drawable drawable = entry.getValue();
                if (icon != null) {
                    if (icon.getItemContainer() == -107L) {
                        Logger.debug("Launcher.FancyDrawableManager", AppConstants.DEBUG_ICON, " startOverFlowIconStyleAnim update icon :" + icon.getTitle() + ",drawable:" + drawable.getIntrinsicWidth() + "," + drawable.getIntrinsicHeight());
                        this.setOverFlowRunnable(icon, drawable, iconStyle, iconSizeStyle, iconSizeStyleUpdate);
                        this.newDrawableCache.remove(icon);
                        return;
                    }
                    continue;
                }
                Logger.error("Launcher.FancyDrawableManager", "startOverFlowIconStyleAnim itemIcon is null");
            }
        }
    }

    /**
     * Redraws each download entry's icon through GraphicsUtils.createIconBitmap. Nothing happens
     * on a replace update (type 0) or when there are no downloads. View changes are posted to the
     * launcher handler, while the bitmap is written into the entry's bind options right away
     * unless the environment is still loading.
     */
    private void updateDownLoadIcon(final Context context, boolean iconReplaceUpdate, final int iconSizeStyle) {
        Logger.info("Launcher.FancyDrawableManager", "updateDownLoadIcon load is " + FenvaTecLauncherEnvironmentManager.getInstance().isLoading());
        ArrayList<DownloadInfo> downloadInfos = DownloadInfoManager.getInstance(context).getDownloadInfos();
        if (!iconReplaceUpdate && downloadInfos != null && downloadInfos.size() > 0) {
            for (int index = 0; index < downloadInfos.size(); index++) {
                final DownloadInfo downloadInfo = downloadInfos.get(index);
                Drawable iconDrawable = downloadInfo.getItemData().getIconDrawable();
                // Entries with no icon drawable are left as they are.
                if (iconDrawable != null) {
                    final Bitmap bitmap = GraphicsUtils.createIconBitmap(context, iconDrawable);
                    if (FenvaTecLauncher.getLauncher() != null) {
                        FenvaTecLauncher.getLauncher().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (downloadInfo.getItemView() != null) {
                                    downloadInfo.getItemView().setIcon(new BitmapIconDrawable(context.getResources(), bitmap));
                                    if (downloadInfo.getItemView().getTextColors() != null) {
                                        // The title is hidden (alpha 0) for any non-zero size
                                        // style and fully opaque for style 0; the view's existing
                                        // color list is reused with only its alpha changed.
                                        if (iconSizeStyle != 0) {
                                            downloadInfo.getItemView().setTextColor(downloadInfo.getItemView().getTextColors().withAlpha(0));
                                        } else {
                                            downloadInfo.getItemView().setTextColor(downloadInfo.getItemView().getTextColors().withAlpha(255));
                                        }
                                    }
                                }
                            }
                        });
                    }

                    // The bind options keep the new bitmap so the download entry is stored with
                    // it; this is skipped while loading.
                    if (bitmap != null && !FenvaTecLauncherEnvironmentManager.getInstance().isLoading()) {
                        BindOptions options = downloadInfo.getItemData().getBindOptions();
                        options.setIcon(bitmap);
                        downloadInfo.updateBindOptions(context, options);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds each icon in one AnimViewLists: the current lists when isCurrentPage is true and
     * containsItemsInFolder is false, otherwise the other lists. Folders are handled only on the
     * current page, component items through updateComponentIcon, and all other items by building a
     * fresh icon according to item type. View changes are posted to the launcher handler. On a
     * combined update a last runnable, posted after all of those, starts the staged animation or
     * the other-page widget animation; because the handler runs posts in order, it sees the caches
     * the earlier posts filled.
     */
    private void updateDesktopIconViews(final Context context, final boolean iconReplaceUpdate, final boolean iconStyleUpdate, final boolean iconSizeUpdate, final boolean doubleDesktopIconStyleUpdate, final boolean isCurrentPage, final boolean containsItemsInFolder, final int iconStyle, final boolean iconSizeStyleUpdate, final int iconSizeStyle, final int shapeStyle, final VSFancyDrawableManager.AnimViewLists currentLists, final VSFancyDrawableManager.AnimViewLists otherLists, final boolean doAnimate, final boolean needRefresh, final long currentAnimScreen) {
        Logger.verbose("Launcher.FancyDrawableManager", AppConstants.DEBUG_ICON, "updateDesktopIcon:doubleDesktopIconStyleUpdate= " + doubleDesktopIconStyleUpdate + "; isCurrentPage= " + isCurrentPage + "; isContainsItemsInFolder= " + containsItemsInFolder);
        LauncherAppsCompat2 appsCompat = LauncherAppsCompat2.getInstance(LauncherApplication.getInstance());
        final VSFancyDrawableManager.AnimViewLists lists;
        // Example: the first call from updateDesktopIconInternal passes (true, false) and gets the
        // current lists; the second call and updateOtherDesktopIcon pass (false, true) and get the
        // other lists.
        if (isCurrentPage && !containsItemsInFolder) {
            lists = currentLists;
        } else {
            lists = otherLists;
        }

        // The workspace, the hotseat and the lists must all exist, otherwise no icon is touched; a
        // combined update still posts its last runnable.
        if (FenvaTecLauncher.getLauncher() != null && FenvaTecLauncher.getLauncher().getWorkspace() != null && FenvaTecLauncher.getLauncher().getHotseat() != null && lists != null && lists.itemIcons != null) {
            for (int index = 0; index < lists.itemIcons.size(); index++) {
                // Default user, which the clone branch (item type 31) replaces with the clone
                // user. It is recreated for each icon, so one replacement does not carry over to
                // the next icon.
                VSUserHandleCompat user = VSUserHandleCompat.myUserHandle();
                final VSItemIcon itemIcon = lists.itemIcons.get(index);
                // Checked for every icon: once the animation has been stopped, the other-pages
                // pass stores the size style and returns, so its last runnable is not posted
                // either.
                if (!isCurrentPage && this.animStopped) {
                    FenvaTecLauncherEnvironmentManager.getInstance().setIconSizeStyle(iconSizeStyle);
                    Logger.info("Launcher.FancyDrawableManager", "updateDesktopIcon. icon style anim is stop.");
                    return;
                }

                if (itemIcon != null && itemIcon.getPresenter() != null && itemIcon.getPresenter().getInfo() != null) {
                    final ItemInfo info = itemIcon.getPresenter().getInfo();
                    // Skipped: AllWidgetInfo items, items in container -999, and on a replace
                    // update (type 0) items of type 40 or 41.
                    if (!(info instanceof AllWidgetInfo) && info.getContainer() != -999L && (!iconReplaceUpdate || info.getItemType() != 40 && info.getItemType() != 41)) {
                        if (info instanceof FolderInfo) {
                            // Folders off the current page are not rebuilt here.
                            if (isCurrentPage) {
                                FolderInfo folderInfo = (FolderInfo) info;
                                // Refreshes infoDrawableCache for the folder's contents first,
                                // because the runnable posted below builds the folder preview from
                                // that cache.
                                this.updateFolderItemIcons(context, appsCompat, folderInfo, iconStyle);
                                final int span = folderInfo.getFolder().getFolderIcon().getCellAndSpan().getSpanType();
                                // These old size, style and shape values are captured only for
                                // logging; the runnable reads them again from EditModeManager for
                                // the actual scaling.
                                final int oldIconSize = EditModeManager.getInstance().getOldIconSize();
                                final int oldIconStyle = EditModeManager.getInstance().getOldIconStyle();
                                final int oldIconShape = EditModeManager.getInstance().getOldIconShape();
                                // New folder background built from the span, the folder color, the
                                // new size, style and shape, the layout type, the title and the
                                // container.
                                Drawable newDrawable = new BitmapIconDrawable(context.getResources(), LayoutUtils2.createFolderIconBitmap(folderInfo.getFolder().getFolderIcon().getCellAndSpan(), folderInfo.getFolder().getFolderIcon().getFolderColor(), iconSizeStyle, iconStyle, LayoutSwitchHelper.getLayoutType(), shapeStyle, folderInfo.getFolder().getFolderIcon().getTitle(), info.getContainer()));
                                Drawable oldDrawable;
                                // With the icon effect enabled, folders outside containers -100
                                // and -101 get the effect on both the old and the new image, so
                                // both sides of the animation look alike.
                                if (FenvaTecLauncherEnvironmentManager.getInstance().isIconEffectEnabled() && info.getItemView() instanceof VSFolderIcon && info.getContainer() != -100L && info.getContainer() != -101L) {
                                    oldDrawable = new BitmapIconDrawable(LauncherApplication.getInstance().getResources(), DeviceUtils2.applyIconEffect(GraphicsUtils.drawableToBitmap(itemIcon.getIconDrawable())));
                                    newDrawable = new BitmapIconDrawable(LauncherApplication.getInstance().getResources(), DeviceUtils2.applyIconEffect(GraphicsUtils.drawableToBitmap(newDrawable)));
                                } else {
                                    oldDrawable = itemIcon.getIconDrawable();
                                }

                                this.lastFolderDrawable = newDrawable;
                                Handler handler = FenvaTecLauncher.getLauncher().getHandler();
                                final Drawable folderOldDrawable = oldDrawable;
                                final Drawable folderNewDrawable = newDrawable;
                                // Runs on the launcher handler. The old image is the folder's
                                // current icon with its left preview drawn on top; the new image
                                // is the background with the new preview. Each is scaled
                                // (container -101 through scaleHotseatBitmap, the others by style
                                // or span), and the same pair is then stored in both the plain and
                                // the anim caches.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Logger.info("Launcher.FancyDrawableManager", "updateDesktopIconFolderInfo oldIconSize =" + oldIconSize + ", oldIconStyle =" + oldIconStyle + ", oldIconShape =" + oldIconShape);
                                        Logger.info("Launcher.FancyDrawableManager", "updateDesktopIconFolderInfo ThemeUtils.getIconSize() =" + ThemeUtils.getIconSize() + ", ThemeUtils.getIconStyle() =" + ThemeUtils.getIconStyle() + ", ThemeUtils.getIconShape() =" + ThemeUtils.getIconShape());
                                        Logger.info("Launcher.FancyDrawableManager", "updateDesktopIconFolderInfo iconSizeStyle =" + iconSizeStyle + ", iconStyle =" + iconStyle + ", iconRadiusStyle =" + shapeStyle);
                                        Logger.info("Launcher.FancyDrawableManager", "updateDesktopIconFolderInfo FancyDrawableManager.getIntance().getIconSizeStyle() =" + VSFancyDrawableManager.getInstance().getIconSizeStyle2());
                                        Logger.info("Launcher.FancyDrawableManager", "updateDesktopIconFolderInfo FancyDrawableManager.getIntance().getIconRadiusStyle() =" + VSFancyDrawableManager.getInstance().getIconRadiusStyle2());
                                        BitmapDrawable oldFolderDrawable = (BitmapDrawable) VSFancyDrawableManager.this.getOldFolderIconDrawable(info, folderOldDrawable, EditModeManager.getInstance().getOldIconSize(), EditModeManager.getInstance().getOldIconStyle(), EditModeManager.getInstance().getOldIconShape());
                                        Bitmap oldBitmap;
                                        // The old side's hotseat check reads the icon's container,
                                        // while the new side's reads the info's container. Without
                                        // an old folder drawable, the old side wraps a null
                                        // bitmap.
                                        if (itemIcon.getItemContainer() == -101L && oldFolderDrawable != null) {
                                            oldBitmap = LayoutUtils2.scaleHotseatBitmap(oldFolderDrawable.getBitmap());
                                        } else if (oldFolderDrawable != null) {
                                            oldBitmap = LayoutUtils2.scaleBitmapForStyle(oldFolderDrawable.getBitmap(), ((VSFolderIcon) info.getItemView()).getCellAndSpan().getSpanType(), oldIconSize, oldIconStyle, oldIconShape, -100L);
                                        } else {
                                            oldBitmap = null;
                                        }

                                        BitmapIconDrawable oldIconDrawable = new BitmapIconDrawable(itemIcon.getResources(), oldBitmap);
                                        BitmapIconDrawable newIconDrawable;
                                        // On a size-style update (type 4) a non-hotseat folder's
                                        // new image is scaled with the new size, style and shape
                                        // under the rules for container -100; otherwise it is only
                                        // scaled to its span.
                                        if (iconSizeStyleUpdate) {
                                            Bitmap newBitmap;
                                            if (info.getContainer() == -101L) {
                                                newBitmap = LayoutUtils2.scaleHotseatBitmap(((BitmapDrawable) VSFancyDrawableManager.this.getNewFolderIconDrawable(info, folderNewDrawable, iconSizeStyle, iconStyle, shapeStyle, span)).getBitmap());
                                            } else {
                                                newBitmap = LayoutUtils2.scaleBitmapForStyle(((BitmapDrawable) VSFancyDrawableManager.this.getNewFolderIconDrawable(info, folderNewDrawable, iconSizeStyle, iconStyle, shapeStyle, span)).getBitmap(), span, iconSizeStyle, iconStyle, shapeStyle, -100L);
                                            }
                                            newIconDrawable = new BitmapIconDrawable(itemIcon.getResources(), newBitmap);
                                        } else {
                                            Bitmap newBitmap;
                                            if (info.getContainer() == -101L) {
                                                newBitmap = LayoutUtils2.scaleHotseatBitmap(((BitmapDrawable) VSFancyDrawableManager.this.getNewFolderIconDrawable(info, folderNewDrawable, iconSizeStyle, iconStyle, shapeStyle, span)).getBitmap());
                                            } else {
                                                newBitmap = LayoutUtils2.scaleBitmapForSpan(((BitmapDrawable) VSFancyDrawableManager.this.getNewFolderIconDrawable(info, folderNewDrawable, iconSizeStyle, iconStyle, shapeStyle, span)).getBitmap(), ((VSFolderIcon) info.getItemView()).getCellAndSpan().getSpanType());
                                            }
                                            newIconDrawable = new BitmapIconDrawable(itemIcon.getResources(), newBitmap);
                                        }

                                        VSFancyDrawableManager.this.oldDrawableCache.put(itemIcon, oldIconDrawable);
                                        VSFancyDrawableManager.this.animOldDrawableCache.put(itemIcon, oldIconDrawable);
                                        VSFancyDrawableManager.this.newDrawableCache.put(itemIcon, newIconDrawable);
                                        VSFancyDrawableManager.this.animNewDrawableCache.put(itemIcon, newIconDrawable);
                                    }
                                });
                            }
                        } else if (info instanceof ComponentInfo) {
                            // Posted so that createIconDrawable and the cache writes happen on the
                            // launcher handler, in order with the other posts.
                            if (FenvaTecLauncher.getLauncher() != null) {
                                FenvaTecLauncher.getLauncher().getHandler().post(() -> {
                                    updateComponentIcon(itemIcon, info, isCurrentPage, iconSizeStyle, doubleDesktopIconStyleUpdate, shapeStyle, iconSizeStyleUpdate);
                                });
                            }
                        } else {
                            if (info instanceof ComponentInfo && info.getItemType() == 36 && itemIcon instanceof VSComponentIcon) {
                                ComponentInfo componentInfo = (ComponentInfo) info;
                                if (componentInfo.isComponent("com.vivo.pelsalia/com.vivo.pelsalia.MainEmptyActivity") || componentInfo.isComponent("com.vivo.vivoconsole/com.vivo.vivoconsole.MainActivity")) {
                                    final VSComponentIcon componentIcon = (VSComponentIcon) itemIcon;
                                    boolean needUpdate = componentIcon.needDeformerUpdate();
                                    Logger.debug("Launcher.FancyDrawableManager", AppConstants.DEBUG_ICON, "deformer mix needUpdate = " + needUpdate);
                                    if (!needUpdate || FenvaTecLauncher.getLauncher() == null) {
                                        continue;
                                    }

                                    FenvaTecLauncher.getLauncher().getHandler().post(() -> {
                                        updateDeformerMixIcon(isCurrentPage, componentIcon, info);
                                    });
                                    continue;
                                }
                            }

                            // Items without an intent or a component name are left as they are.
                            if (info != null && info.getIntent() != null && info.getComponentName() != null) {
                                // resolveInfo is only read by the existInSystemTheme call in the
                                // log line below.
                                ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(info.getIntent(), 32);
                                FenvaTecLauncherEnvironmentManager environmentManager = FenvaTecLauncherEnvironmentManager.getInstance();
                                // The icon is rebuilt when its component equals
                                // FORCE_UPDATE_COMPONENT, when the feature config enables updates
                                // of all icons, or for any type other than 1.
                                if (AppConstants.FORCE_UPDATE_COMPONENT.equals(info.getComponentName()) || environmentManager.getFeatureConfig().isAllIconUpdateEnabled() || !iconStyleUpdate) {
                                    // A size update (type 2) builds no new bitmap. It sets the
                                    // existing icon again on the view's own message queue and
                                    // refreshes the activation state, the edit state and the badge
                                    // around it.
                                    if (iconSizeUpdate) {
                                        itemIcon.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                int activateState = info.getActivateState();
                                                // Activation is refreshed only for states 1 and 2
                                                // when the theme reports the item as activated; the
                                                // icon scale is then reset.
                                                if ((activateState == 1 || activateState == 2) && HomeIconTheme.getInstance().isActivated(info)) {
                                                    itemIcon.refreshActivateState();
                                                    itemIcon.getPresenter().resetIconScale();
                                                }

                                                if (info.getContainer() == -100L && FenvaTecLauncher.getLauncher().isEditMode()) {
                                                    itemIcon.updateEditState(false);
                                                }

                                                Drawable drawable;
                                                // Items whose data asks for conversion have their
                                                // current drawable passed through
                                                // BitmapUtils.convertIcon before it is set again.
                                                if (info.getItemData() != null && info.getItemData().needConvertIcon()) {
                                                    drawable = BitmapUtils.convertIcon(itemIcon.getIconDrawable());
                                                } else {
                                                    drawable = itemIcon.getIconDrawable();
                                                }

                                                itemIcon.setIcon(drawable);
                                                // Badges are updated only for containers -100 and
                                                // -101, and only when badges are enabled.
                                                if ((info.getContainer() == -100L || info.getContainer() == -101L) && FenvaTecLauncher.getLauncher().isBadgeEnabled()) {
                                                    itemIcon.updateBadge(itemIcon.getPresenter().getInfo().getItemData().getBadgeState(), false);
                                                }
                                            }
                                        });
                                    } else {
                                        // Every other type builds a new bitmap chosen by item
                                        // type: types 40 and 41 go through createShortcutIcon,
                                        // dynamic-icon components through IconAnimConfig or the
                                        // dynamic icon itself, type 31 through the clone-icon
                                        // helpers, and the rest through theme redraw or
                                        // createIconBitmap.
                                        PackageManager packageManager = InputMethodUtils.getPackageManager();
                                        Drawable drawable = null;
                                        Logger.debug("Launcher.FancyDrawableManager", AppConstants.DEBUG_ICON, "updateDesktopIcon tmpInfo: " + info.getItemData().getDescription() + ", ItemType: " + info.getItemType());
                                        int itemType = info.getItemType();
                                        Bitmap bitmap = null;
                                        StringBuilder builder;
                                        if (itemType != 40) {
                                            if (itemType != 41) {
                                                // Dynamic icons in container -100 get
                                                // IconAnimConfig's themed bitmap and those elsewhere
                                                // the dynamic icon's own bitmap; a null result falls
                                                // back to the package's default icon.
                                                if (DynamicIconType.isDynamicIcon(info.getComponentName())) {
                                                    DynamicIconType dynamicIcon = DynamicIconType.create(info.getComponentName(), context);
                                                    if (dynamicIcon != null) {
                                                        if (info != null && info.getContainer() == -100L) {
                                                            bitmap = IconAnimConfig.getInstance().createIconBitmap(context, info, null, true, iconStyle);
                                                        } else {
                                                            bitmap = dynamicIcon.getIcon(context);
                                                        }
                                                    }

                                                    if (bitmap == null) {
                                                        bitmap = IconAnimConfig.getInstance().getDefaultIcon(info.getPackageName());
                                                    }

                                                    drawable = new BitmapIconDrawable(context.getResources(), bitmap);
                                                    LauncherActivityInfoCompat activityInfo = appsCompat.resolveActivity(info.getItemData().getComponentName(), user);
                                                    if (activityInfo != null) {
                                                        IconRecorder.getInstance().record(activityInfo.getActivityInfo());
                                                    }
                                                } else {
                                                    if (info.getItemType() == 31) {
                                                        // Type 31 is resolved under the clone user id from
                                                        // AppCloneIconHelper instead of the default user.
                                                        user = VSUserHandleCompat.fromUser(UserIdUtil.getUserHandle(AppCloneIconHelper.getInstance().getCloneUserId(context)));
                                                    }

                                                    LauncherActivityInfoCompat activityInfo = appsCompat.resolveActivity(info.getItemData().getComponentName(), user);
                                                    if (activityInfo != null) {
                                                        IconRecorder.getInstance().record(activityInfo.getActivityInfo());
                                                        // The activity's raw icon is the input for every
                                                        // branch below. If resolveActivity returns null,
                                                        // drawable and bitmap stay null and the default-icon
                                                        // fallback further down applies.
                                                        drawable = activityInfo.getIcon(0);
                                                        if (info.getItemType() == 31) {
                                                            // With a clone user, container -100 gets the themed
                                                            // bitmap and other containers a clone icon built for
                                                            // that user id. Without one, the themed bitmap is
                                                            // used, with a clone badge added outside container
                                                            // -100.
                                                            if (user != null) {
                                                                if (info.getContainer() == -100L) {
                                                                    bitmap = IconAnimConfig.getInstance().createIconBitmap(context, info, drawable, true, iconStyle);
                                                                } else {
                                                                    bitmap = AppCloneIconHelper.createCloneIcon(context, packageManager, activityInfo.getComponentName().getPackageName(), activityInfo.getComponentName().getClassName(), activityInfo.getIcon(0), user.getIdentifier());
                                                                }
                                                                drawable = new BitmapIconDrawable(null, bitmap);
                                                            } else {
                                                                Logger.error("Launcher.FancyDrawableManager", "user is null");
                                                                bitmap = IconAnimConfig.getInstance().createIconBitmap(context, info, drawable, true, iconStyle);
                                                                if (info.getContainer() != -100L) {
                                                                    String packageName = info.getPackageName();
                                                                    bitmap = AppCloneIconHelper.getInstance().addCloneBadge(context, bitmap, IconPresenter.CLONE_BADGE_KEY, iconStyle, packageName);
                                                                }
                                                            }
                                                        } else {
                                                            // The two smart-show activities use the badged icon
                                                            // at the launcher's icon dpi. System components
                                                            // under a system theme are redrawn by
                                                            // IconRedrawUtils when theme redraw is enabled; all
                                                            // other items get createIconBitmap.
                                                            if (!VSSmartShowIconManager.desktopFolderNewAppActivity.equals(activityInfo.getComponentName()) && !VSSmartShowIconManager.desktopFolderNewGameActivity.equals(activityInfo.getComponentName())) {
                                                                Logger.info("Launcher.FancyDrawableManager", "updateDesktopIcon existInSystemTheme " + ThemeUtils.existInSystemTheme(context.getPackageManager(), resolveInfo) + ";pkg " + info.getPackageName());
                                                                if (FenvaTecLauncherEnvironmentManager.getInstance().isThemeIconRedrawEnabled() && AppConstants.isSystemComponent(activityInfo.getComponentName()) && ThemeUtils.isSystemTheme(ThemeUtils.getCurrentThemeId().longValue())) {
                                                                    IconRedrawUtils.setRedrawEnabled(true);
                                                                    bitmap = IconRedrawUtils.redrawIcon(drawable, context);
                                                                } else {
                                                                    bitmap = IconAnimConfig.getInstance().createIconBitmap(context, info, drawable, true, iconStyle);
                                                                }
                                                            } else {
                                                                Drawable smartIcon = activityInfo.getBadgedIcon(FenvaTecLauncherEnvironmentManager.getIconDpi());
                                                                bitmap = GraphicsUtils.createIconBitmap(LauncherApplication.getInstance(), smartIcon);
                                                            }
                                                            drawable = new BitmapIconDrawable(context.getResources(), bitmap);
                                                        }
                                                    }
                                                }
                                            } else {
                                                // continue leaves this item unchanged and moves on,
                                                // so EXCLUDED_COMPONENT is never rebuilt on this
                                                // path.
                                                if (info.getComponentName() != null && AppConstants.EXCLUDED_COMPONENT.equals(info.getComponentName())) {
                                                    continue;
                                                }

                                                Drawable shortcutIcon = info.getItemData().getIconDrawable();
                                                Drawable processedIcon = IconAnimConfig.getInstance().createShortcutIcon(context, info, null, shortcutIcon);
                                                bitmap = GraphicsUtils.drawableToBitmap(processedIcon);
                                                // If the item has a user, the processed shortcut
                                                // icon is redrawn as a clone icon for that user id,
                                                // replacing the first bitmap.
                                                if (info.getItemData().getUser() != null) {
                                                    bitmap = AppCloneIconHelper.createCloneIcon(context, packageManager, "", "", processedIcon, info.getItemData().getUser().getIdentifier());
                                                }
                                                drawable = new BitmapIconDrawable(context.getResources(), bitmap);
                                                builder = new StringBuilder();
                                                builder.append("icon is null ? :");
                                                builder.append(bitmap == null);
                                                Logger.info("Launcher.FancyDrawableManager", builder.toString());
                                            }
                                        } else {
                                            if (info.getComponentName() != null && AppConstants.EXCLUDED_COMPONENT.equals(info.getComponentName())) {
                                                continue;
                                            }

                                            Drawable shortcutIcon = info.getItemData().getIconDrawable();
                                            // For type 40 the shortcut drawable is used directly;
                                            // a bitmap is taken from it only when it is a
                                            // BitmapDrawable.
                                            drawable = IconAnimConfig.getInstance().createShortcutIcon(context, info, null, shortcutIcon);
                                            if (drawable != null && drawable instanceof BitmapDrawable) {
                                                bitmap = ((BitmapDrawable) drawable).getBitmap();
                                            }
                                            builder = new StringBuilder();
                                            builder.append("bitmap is null ? :");
                                            builder.append(drawable == null);
                                            builder.append("; icon is null? :");
                                            builder.append(bitmap);
                                            Logger.info("Launcher.FancyDrawableManager", builder.toString());
                                        }

                                        // Type 32 is the only type allowed to end with no bitmap;
                                        // any other null result is replaced by IconAnimConfig's
                                        // default icon for the item.
                                        if (bitmap == null && info.getItemType() != 32) {
                                            Logger.info("Launcher.FancyDrawableManager", "updateDesktopIcon icon is null, so return default icon, info " + info);
                                            bitmap = IconAnimConfig.getInstance().createDefaultIcon(info);
                                            drawable = new BitmapIconDrawable(context.getResources(), bitmap);
                                        }

                                        // Writing the new bitmap into the bind options is skipped
                                        // while the environment is loading.
                                        if (bitmap != null && !FenvaTecLauncherEnvironmentManager.getInstance().isLoading()) {
                                            BindOptions options = info.getItemData().getBindOptions();
                                            options.setIcon(bitmap);
                                            info.updateBindOptions(context, options);
                                        }

                                        // The icon shown now is captured as the old side before
                                        // the posted runnable replaces it.
                                        final Drawable currentIcon = itemIcon.getIcon();
                                        Drawable oldIcon;
                                        Drawable newIcon;
                                        // The icon effect is applied to both sides only for
                                        // shortcut or folder views that are not component icons,
                                        // under a non-default theme, in a negative container other
                                        // than -100 and -101. All other icons animate between the
                                        // raw current drawable and the new one.
                                        if (FenvaTecLauncherEnvironmentManager.getInstance().isIconEffectEnabled() && !(info.getItemView() instanceof VSComponentIcon) && (info.getItemView() instanceof VSFolderIcon || info.getItemView() instanceof VSShortcutIcon) && !IconAnimConfig.getInstance().isDefaultTheme() && info.getContainer() < 0L && info.getContainer() != -100L && info.getContainer() < 0L && info.getContainer() != -101L) {
                                            oldIcon = new BitmapIconDrawable(LauncherApplication.getInstance().getResources(), DeviceUtils2.applyIconEffect(GraphicsUtils.drawableToBitmap(currentIcon)));
                                            newIcon = new BitmapIconDrawable(LauncherApplication.getInstance().getResources(), DeviceUtils2.applyIconEffect(GraphicsUtils.drawableToBitmap(drawable)));
                                        } else {
                                            newIcon = drawable;
                                            oldIcon = currentIcon;
                                        }

                                        if (drawable != null && FenvaTecLauncher.getLauncher() != null) {
                                            Handler handler = FenvaTecLauncher.getLauncher().getHandler();
                                            final Drawable iconDrawable = drawable;
                                            final Drawable animNewIcon = newIcon;
                                            final Drawable animOldIcon = oldIcon;
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Logger.debug("Launcher.FancyDrawableManager", AppConstants.DEBUG_ICON, "mNewDrawableCache title: " + info.getTitle() + "; doubleDesktopIconStyleUpdate= " + doubleDesktopIconStyleUpdate + "; isCurrentPage= " + isCurrentPage);
                                                    // On the current page of a combined update nothing
                                                    // is shown yet; the pairs go into the caches for the
                                                    // last runnable. Types other than 40 and 41 store a
                                                    // deformed new drawable in newDrawableCache, while
                                                    // those two store the plain one. The casts require
                                                    // every drawable involved to be a BitmapDrawable.
                                                    if (doubleDesktopIconStyleUpdate && isCurrentPage) {
                                                        if (info.getItemData().getItemType() != 40 && info.getItemData().getItemType() != 41) {
                                                            VSFancyDrawableManager.this.newDrawableCache.put(itemIcon, VSFancyDrawableManager.this.buildAnimDrawable((BitmapDrawable) iconDrawable, false, itemIcon, iconSizeStyle, doubleDesktopIconStyleUpdate, shapeStyle));
                                                        } else {
                                                            VSFancyDrawableManager.this.newDrawableCache.put(itemIcon, iconDrawable);
                                                        }
                                                        VSFancyDrawableManager.this.animNewDrawableCache.put(itemIcon, VSFancyDrawableManager.this.buildAnimDrawable((BitmapDrawable) animNewIcon, false, itemIcon, iconSizeStyle, doubleDesktopIconStyleUpdate, shapeStyle));
                                                        VSFancyDrawableManager.this.oldDrawableCache.put(itemIcon, VSFancyDrawableManager.this.buildAnimDrawable((BitmapDrawable) currentIcon, true, itemIcon, iconSizeStyle, doubleDesktopIconStyleUpdate, shapeStyle));
                                                        VSFancyDrawableManager.this.animOldDrawableCache.put(itemIcon, VSFancyDrawableManager.this.buildAnimDrawable((BitmapDrawable) animOldIcon, true, itemIcon, iconSizeStyle, doubleDesktopIconStyleUpdate, shapeStyle));
                                                        VSFancyDrawableManager.this.updatedIcons.put(itemIcon, true);
                                                    } else {
                                                        // Otherwise the icon is replaced at once: the scale
                                                        // is reset when the size style is 0 and the
                                                        // container is not -101, and applied in every other
                                                        // case. The title alpha follows the title-visibility
                                                        // setting.
                                                        if (itemIcon.getPresenter() != null && itemIcon.getPresenter().getInfo() != null && itemIcon.getPresenter().getInfo().getContainer() != -101L && iconSizeStyle == 0) {
                                                            itemIcon.getPresenter().resetIconScale();
                                                        } else {
                                                            itemIcon.getPresenter().applyIconScale();
                                                        }

                                                        itemIcon.setIcon(iconDrawable);
                                                        ColorStateList textColors;
                                                        if (FenvaTecLauncherEnvironmentManager.getInstance().isIconTitleVisible()) {
                                                            textColors = itemIcon.getTextColors().withAlpha(255);
                                                        } else {
                                                            textColors = itemIcon.getTextColors().withAlpha(0);
                                                        }
                                                        itemIcon.setTextColorIconSaizeAnim(textColors);
                                                    }

                                                    // On a replace update (type 0) the icon also
                                                    // animates from its previous drawable over
                                                    // animDuration, which is 1 unless onReceive has set
                                                    // it to 300.
                                                    if (iconReplaceUpdate) {
                                                        VSFancyDrawableManager.this.applyIconDrawable(itemIcon, currentIcon, VSFancyDrawableManager.this.animDuration);
                                                    }

                                                    // The badge is redrawn after the icon change on both
                                                    // paths.
                                                    itemIcon.updateBadge(info.getItemData().getBadgeState(), false);
                                                }
                                            });
                                        } else {
                                            Logger.debug("Launcher.FancyDrawableManager", AppConstants.DEBUG_ICON, "FenvaTecLauncher.getLauncher() ==null: " + (FenvaTecLauncher.getLauncher() == null) + ";drawable ==null: " + (drawable == null) + ",mNewDrawableCache update :failed");
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Only combined updates (types 3 to 6) post this last runnable; for other types the view
        // changes posted above are the whole update.
        if (doubleDesktopIconStyleUpdate) {
            if (FenvaTecLauncher.getLauncher() != null) {
                FenvaTecLauncher.getLauncher().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<VSLauncherAppWidgetHostView> widgetsToClear;
                        if (isCurrentPage) {
                            VSFancyDrawableManager.this.removeOverFlowIcon();
                            Logger.info("Launcher.FancyDrawableManager", "mWidgets " + lists.activityContainers.size() + ",mOldPlanWidgets " + lists.widgets.size() + ":doAnimate:" + doAnimate);
                            // Recorded after removeOverFlowIcon, so the count leaves out the
                            // overflow entry.
                            VSFancyDrawableManager.animOldCacheSize = VSFancyDrawableManager.this.animOldDrawableCache != null ? VSFancyDrawableManager.this.animOldDrawableCache.size() : 0;
                            if (doAnimate) {
                                // doAnimate selects six equal durations of 160; otherwise the
                                // shorter set 16, 16, 32, 32, 48, 16 is used.
                                DeformerAnimConfig.setDurations(160, 160, 160, 160, 160, 160);
                            } else {
                                DeformerAnimConfig.setDurations(16, 16, 32, 32, 48, 16);
                            }

                            FenvaTecLauncherEnvironmentManager.getInstance().setIconSizeStyle(iconSizeStyle);
                            // Without current-page activity containers or widgets the size style
                            // is only stored again; otherwise the widget animation receives both
                            // the current and the other lists.
                            if (lists.activityContainers.size() <= 0 && lists.widgets.size() <= 0) {
                                FenvaTecLauncherEnvironmentManager.getInstance().setIconSizeStyle(iconSizeStyle);
                            } else {
                                DeformerManager.getInstance().startWidgetAnim(lists.otherActivityContainers, lists.activityContainers, lists.otherWidgets, lists.widgets, iconSizeStyle, iconSizeStyleUpdate);
                            }

                            // The hotseat, the top menu, the workspace icon layout and the slider
                            // indicator are refreshed only when this is not the folder pass.
                            if (!containsItemsInFolder && FenvaTecLauncher.getLauncher() != null) {
                                FenvaTecLauncher launcher = FenvaTecLauncher.getLauncher();
                                FenvaTecHotseat hotseat = launcher.getHotseat();
                                if (hotseat != null) {
                                    hotseat.refreshLayout(false);
                                }

                                if (launcher.getTopActionMenuLayout() != null) {
                                    launcher.getTopActionMenuLayout().update();
                                }

                                if (launcher.getWorkspace() != null) {
                                    launcher.getWorkspace().refreshIconLayout();
                                }

                                if (launcher.getSliderIndicator() != null) {
                                    launcher.getSliderIndicator().refresh();
                                }
                            }

                            // This must run before IconDeformer.prepare: it takes the overflow
                            // entry out of newDrawableCache and schedules it through
                            // overFlowRunnable.
                            VSFancyDrawableManager.this.startOverFlowIconStyleAnim(iconStyle, iconSizeStyle, iconSizeStyleUpdate);
                            Logger.debug("Launcher.FancyDrawableManager", AppConstants.DEBUG_ICON, "mOldDrawableCache.size = " + (VSFancyDrawableManager.this.oldDrawableCache == null ? null : Integer.valueOf(VSFancyDrawableManager.this.oldDrawableCache.size())) + "; mNewDrawableCache.size() = " + (VSFancyDrawableManager.this.newDrawableCache == null ? null : Integer.valueOf(VSFancyDrawableManager.this.newDrawableCache.size())) + "; mAnimOldDrawableCache.size = " + (VSFancyDrawableManager.this.animOldDrawableCache == null ? null : Integer.valueOf(VSFancyDrawableManager.this.animOldDrawableCache.size())) + "; mAnimNewDrawableCache.size() = " + (VSFancyDrawableManager.this.animNewDrawableCache != null ? Integer.valueOf(VSFancyDrawableManager.this.animNewDrawableCache.size()) : null) + "; isCurrentPage= " + isCurrentPage);
                            IconDeformer.prepare(VSFancyDrawableManager.this.newDrawableCache);
                            VSFancyDrawableManager.this.onlyOne = true;
                            // Only icons present in both anim caches animate. Each one is hidden
                            // (alpha 0) and given its old and new drawables plus the update
                            // parameters. If either cache is empty, the deformer is cancelled
                            // instead.
                            if (VSFancyDrawableManager.this.animOldDrawableCache != null && VSFancyDrawableManager.this.animOldDrawableCache.size() > 0 && VSFancyDrawableManager.this.animNewDrawableCache != null && VSFancyDrawableManager.this.animNewDrawableCache.size() > 0) {
                                for (Map.Entry<VSItemIcon, Drawable> entry : VSFancyDrawableManager.this.animOldDrawableCache.entrySet()) {
                                    VSItemIcon icon = entry.getKey();
                                    Logger.debug("Launcher.FancyDrawableManager", AppConstants.DEBUG_ICON, "mNewDrawableCache update icon : " + (icon != null ? icon.getTitle() : "NULL"));
                                    Drawable oldAnimDrawable = entry.getValue();
                                    Drawable newAnimDrawable = VSFancyDrawableManager.this.animNewDrawableCache.get(icon);
                                    if (oldAnimDrawable != null && newAnimDrawable != null && icon != null) {
                                        // Icons in activation state 1 get their title set again as
                                        // the activation text before they are hidden.
                                        if (icon.getPresenter() != null && icon.getPresenter().getInfo() != null && icon.getPresenter().getInfo().getActivateState() == 1) {
                                            icon.setActivateText(icon.getTitle());
                                        }

                                        icon.setItemIconDrawableAlpha(0);
                                        Logger.debug("Launcher.FancyDrawableManager", AppConstants.DEBUG_ICON, "mNewDrawableCache title: ; orAnimDrawable= " + oldAnimDrawable.getIntrinsicWidth() + "; orAnimDrawable= " + oldAnimDrawable.getIntrinsicHeight() + "; newAnimDrawable= " + newAnimDrawable.getIntrinsicWidth() + "; newAnimDrawable= " + newAnimDrawable.getIntrinsicHeight() + "; getTitle= " + icon.getTitle());
                                        icon.setAnimDrawables(oldAnimDrawable, newAnimDrawable, iconSizeStyleUpdate);
                                        icon.setIconStyleUpdateParams(iconReplaceUpdate, iconStyleUpdate, iconSizeUpdate, doubleDesktopIconStyleUpdate, isCurrentPage, containsItemsInFolder, iconStyle, iconSizeStyleUpdate, iconSizeStyle, shapeStyle, lists, doAnimate, otherLists, needRefresh, currentAnimScreen);
                                    }
                                }
                            } else {
                                IconDeformer.cancel();
                            }

                            // postAnimMessages sends the overflow and indicator events, then
                            // release() clears every cache; by then each pair has already been
                            // passed to its icon.
                            VSFancyDrawableManager.this.postAnimMessages(VSFancyDrawableManager.this.overFlowRunnable);
                            VSFancyDrawableManager.getInstance().release();
                            // Only this call's current-page containers and widgets are emptied;
                            // itemIcons is kept.
                            lists.activityContainers.clear();
                            widgetsToClear = lists.widgets;
                        } else {
                            // On the other-pages pass, nothing happens unless there are other-page
                            // activity containers or widgets; those are animated and then emptied.
                            if (lists.otherActivityContainers.size() <= 0 && lists.otherWidgets.size() <= 0) {
                                return;
                            }
                            DeformerManager.getInstance().startOtherPageWidgetAnim(lists.otherActivityContainers, lists.activityContainers, lists.otherWidgets, lists.widgets, iconSizeStyle, iconSizeStyleUpdate);
                            lists.otherActivityContainers.clear();
                            widgetsToClear = lists.otherWidgets;
                        }
                        widgetsToClear.clear();
                    }
                });
            } else {
                Logger.debug("Launcher.FancyDrawableManager", AppConstants.DEBUG_ICON, "FenvaTecLauncher.getLauncher() == null,mNewDrawableCache update icon :failed");
            }
        }
    }

    /**
     * On a combined update it returns as soon as the animation is stopped. Except on a size-style
     * update (type 4), it asks the all-apps presenter to refresh all icons, provided the drawer's
     * app view uses an AllAppsPresenter.
     */
    private void updateFolderAndAllAppIcon(AppDataManager dataManager, boolean iconSizeUpdate, boolean doubleDesktopIconStyleUpdate, boolean iconSizeStyleUpdate, long screenId, int iconSizeStyle) {
        if (doubleDesktopIconStyleUpdate && this.animStopped) {
            Logger.info("Launcher.FancyDrawableManager", "updateFolderAndAllAppIcon. icon style anim is stop.");
            return;
        }
        FenvaTecLauncher launcher = FenvaTecLauncher.getLauncher();
        if (launcher != null && FenvaTecLauncher.getLauncher().getHandler() != null) {
            launcher.getHandler().post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        if (!iconSizeStyleUpdate) {
            if (launcher != null && launcher.getDrawerContainer() != null && launcher.getDrawerContainer().getAppContainerView() != null && launcher.getDrawerContainer().getAppContainerView().getPresenter() instanceof AllAppsPresenter) {
                ((AllAppsPresenter) launcher.getDrawerContainer().getAppContainerView().getPresenter()).refreshAllIcons(launcher, true);
            } else {
                Logger.info("Launcher.FancyDrawableManager", "onClick, launcher or allAppsContainerView is null.");
            }
        }
    }

    /**
     * Captures the overflow icon and its settings so the refresh can run later as the overflow
     * event's callback.
     */
    private void setOverFlowRunnable(final VSItemIcon icon, final Drawable drawable, final int iconStyle, final int iconSizeStyle, final boolean iconSizeStyleUpdate) {
        this.overFlowRunnable = new Runnable() {
            @Override
            public void run() {
                VSFancyDrawableManager.this.refreshOverFlowItemIcon(icon, drawable, iconStyle, iconSizeStyle, iconSizeStyleUpdate);
            }
        };
    }

    /**
     * Builds the component's new image with createIconDrawable. On the current page it stores a
     * deformed new drawable and an old one in both the plain and the anim caches; on a size-style
     * update (type 4) the old side is also built from the new image, otherwise from the icon's
     * current drawable. Off the current page the new image is set on the icon directly.
     */
    private void updateComponentIcon(VSItemIcon icon, ItemInfo info, boolean isCurrentPage, int iconSizeStyle, boolean doubleDesktopIconStyleUpdate, int shapeStyle, boolean iconSizeStyleUpdate) {
        BitmapDrawable drawable = (BitmapDrawable) ((VSComponentIcon) icon).createIconDrawable(0.0F, (ComponentInfo) info, false, false, true, false, false);
        if (isCurrentPage) {
            BitmapDrawable newDrawable = this.buildAnimDrawable(drawable, false, icon, iconSizeStyle, doubleDesktopIconStyleUpdate, shapeStyle);
            BitmapDrawable oldDrawable = this.buildAnimDrawable(iconSizeStyleUpdate ? drawable : (BitmapDrawable) icon.getIconDrawable(), true, icon, iconSizeStyle, doubleDesktopIconStyleUpdate, shapeStyle);
            this.oldDrawableCache.put(icon, oldDrawable);
            this.animOldDrawableCache.put(icon, oldDrawable);
            this.newDrawableCache.put(icon, newDrawable);
            this.animNewDrawableCache.put(icon, newDrawable);
        } else {
            icon.setIcon(drawable);
        }
    }

    /**
     * Empties all five lists and then sets them to null, so the object cannot be filled again; any
     * later use of these lists throws NullPointerException.
     */
    public void clearIconLists(VSFancyDrawableManager.AnimViewLists lists) {
        lists.activityContainers.clear();
        lists.widgets.clear();
        lists.otherActivityContainers.clear();
        lists.otherWidgets.clear();
        lists.itemIcons.clear();
        lists.activityContainers = null;
        lists.widgets = null;
        lists.otherActivityContainers = null;
        lists.otherWidgets = null;
        lists.itemIcons = null;
    }

    /**
     * When the overflow view is not empty, its single item is added to the list that matches its
     * view type. Once a launcher exists, getOverflowView must not return null.
     */
    private void addOverFlowContents(ArrayList<VSItemIcon> itemIcons, ArrayList<VSLauncherActivityViewContainer> activityContainers, ArrayList<VSLauncherAppWidgetHostView> widgets) {
        FenvaTecLauncher launcher = FenvaTecLauncher.getLauncher();
        if (launcher != null) {
            Logger.info("Launcher.FancyDrawableManager", "addOverFlowContents updateList:" + itemIcons.size() + ",otherPagedWidgets:" + activityContainers.size() + ",otherPagedOldPlanWidgets:" + widgets.size());
            VSOverFlowContainerIconView overflowView = launcher.getOverflowView();
            View overFlowItemIcon = overflowView.getOverFlowItemIcon();
            if (!overflowView.isEmpty2() && overFlowItemIcon != null) {
                if (overFlowItemIcon instanceof VSItemIcon) {
                    itemIcons.add((VSItemIcon) overFlowItemIcon);
                } else if (overFlowItemIcon instanceof VSLauncherAppWidgetHostView) {
                    widgets.add((VSLauncherAppWidgetHostView) overFlowItemIcon);
                } else if (overFlowItemIcon instanceof VSLauncherActivityViewContainer) {
                    activityContainers.add((VSLauncherActivityViewContainer) overFlowItemIcon);
                }
            }

            Logger.info("Launcher.FancyDrawableManager", "addOverFlowContents done updateList:" + itemIcons.size() + ",otherPagedWidgets:" + activityContainers.size() + ",otherPagedOldPlanWidgets:" + widgets.size());
        }
    }

    /**
     * On the current page the component icon refreshes its deformer image; elsewhere it gets a
     * freshly created drawable.
     */
    private static void updateDeformerMixIcon(boolean isCurrentPage, VSComponentIcon icon, ItemInfo info) {
        if (isCurrentPage) {
            icon.refreshDeformerIcon();
        } else {
            icon.setIcon(icon.createIconDrawable(0.0F, (ComponentInfo) info, false, false, true, false, false));
        }
    }

    /**
     * Runs as the overflow event's callback. It restores the icon and title to full alpha and then
     * applies the new image according to the item type.
     */
    private void refreshOverFlowItemIcon(VSItemIcon icon, Drawable drawable, int iconStyle, int iconSizeStyle, boolean iconSizeStyleUpdate) {
        Logger.debug("Launcher.FancyDrawableManager", AppConstants.DEBUG_ICON, " refreshOverFlowItemIcon update overflow icon------ :" + icon.getTitle() + ",drawable:" + drawable.getIntrinsicWidth() + "," + drawable.getIntrinsicHeight());
        icon.setItemIconDrawableAlpha(255);
        if (icon.getTextColors() != null) {
            icon.setTextColor(icon.getTextColors().withAlpha(255));
        }

        if (icon.getPresenter() != null && icon.getPresenter().getInfo() != null) {
            // Type 10 is rebuilt through ComponentIconFactory with the theme's current size, style
            // and shape instead of using the cached drawable. Types 40 and 41 take the drawable as
            // it is, and dynamic icons pass it with the style to updateDynamicIcon.
            if (icon.getItemType() == 10) {
                icon.setIcon(new BitmapIconDrawable(LauncherApplication.getInstance().getResources(), ComponentIconFactory.createIconBitmap(icon.getPresenter().getInfo(), ThemeUtils.getIconSize(), ThemeUtils.getIconStyle(), ThemeUtils.getIconShape())));
            } else if (icon.getPresenter() != null && icon.getPresenter().getInfo() != null && (icon.getPresenter().getInfo().getItemType() == 40 || icon.getPresenter().getInfo().getItemType() == 41)) {
                icon.setIcon(drawable);
            } else if (DynamicIconType.isDynamicIcon(icon.getComponentName())) {
                icon.updateDynamicIcon(drawable, iconStyle);
            } else {
                // For all other items the scale is reset at theme size 0 and applied otherwise
                // before the drawable is set.
                if (ThemeUtils.getIconSize() == 0) {
                    icon.getPresenter().resetIconScale();
                } else {
                    icon.getPresenter().applyIconScale();
                }

                icon.setIcon(drawable);
            }
        } else {
            icon.setIcon(drawable);
        }

        // Folder icons also receive the new size, style and the theme's current shape.
        if (icon instanceof VSFolderIcon) {
            ((VSFolderIcon) icon).updateIconStyle(iconSizeStyleUpdate, iconSizeStyle, iconStyle, ThemeUtils.getIconShape());
        }

        icon.invalidate();
    }

    /**
     * Returns the current screen's id, or 0 when the launcher, the workspace or the current screen
     * is missing; in that case 0 is the value updateOtherDesktopIcon compares against.
     */
    private long getCurrentAnimScreenId(boolean doubleDesktopIconStyleUpdate) {
        FenvaTecLauncher launcher = FenvaTecLauncher.getLauncher();
        if (launcher != null) {
            FenvaTecWorkspace workspace = launcher.getWorkspace();
            if (workspace != null) {
                VSCellLayout currentScreen = workspace.getCurrentScreen();
                if (currentScreen != null) {
                    Logger.info("Launcher.FancyDrawableManager", "getCurrentAnimScreen.current screen: " + currentScreen.getScreenId());
                    return currentScreen.getScreenId();
                }
            }
        }

        Logger.info("Launcher.FancyDrawableManager", "getCurrentAnimScreen.current anim screen is 0.");
        return 0L;
    }

    /**
     * Removes the first entry with container -107 from each anim cache, so the overflow icon
     * receives no animation drawables in the last runnable. The break right after remove stops the
     * iteration, because continuing over a HashMap after a structural change throws
     * ConcurrentModificationException.
     */
    private void removeOverFlowIcon() {
        Logger.debug("Launcher.FancyDrawableManager", AppConstants.DEBUG_ICON, " removeOverFlowIcon mAnimOldDrawableCache size:" + this.animOldDrawableCache.size() + ",mAnimNewDrawableCache size:" + this.animNewDrawableCache.size());
        if (this.animOldDrawableCache.size() > 0) {
            for (Map.Entry<VSItemIcon, Drawable> entry : this.animOldDrawableCache.entrySet()) {
                VSItemIcon icon = entry.getKey();
                Drawable drawable = entry.getValue();
                if (icon != null) {
                    if (icon.getItemContainer() == -107L) {
                        Logger.debug("Launcher.FancyDrawableManager", AppConstants.DEBUG_ICON, " removeOverFlowIcon old icon :" + icon.getTitle() + ",drawable:" + drawable.getIntrinsicWidth() + "," + drawable.getIntrinsicHeight());
                        this.animOldDrawableCache.remove(icon);
                        break;
                    }
                } else {
                    Logger.error("Launcher.FancyDrawableManager", "removeOverFlowIcon mAnimOldDrawableCache itemIcon is null");
                }
            }
        }

        if (this.animNewDrawableCache.size() > 0) {
            for (Map.Entry<VSItemIcon, Drawable> entry : this.animNewDrawableCache.entrySet()) {
                VSItemIcon icon = entry.getKey();
                Drawable drawable = entry.getValue();
                if (icon != null) {
                    if (icon.getItemContainer() == -107L) {
                        Logger.debug("Launcher.FancyDrawableManager", AppConstants.DEBUG_ICON, " removeOverFlowIcon new icon :" + icon.getTitle() + ",drawable:" + drawable.getIntrinsicWidth() + "," + drawable.getIntrinsicHeight());
                        this.animNewDrawableCache.remove(icon);
                        break;
                    }
                } else {
                    Logger.error("Launcher.FancyDrawableManager", "removeOverFlowIcon mAnimNewDrawableCache itemIcon is null");
                }
            }
        }
    }

    /**
     * Makes the drawable used on one side of an icon's animation. The old side (isOld) is only
     * converted to a bitmap; the new side is also reshaped by DeformerManager.deform for the
     * chosen span, size style, layout type and shape.
     */
    public BitmapDrawable buildAnimDrawable(BitmapDrawable drawable, boolean isOld, VSItemIcon icon, int iconSizeStyle, boolean doubleDesktopIconStyleUpdate, int shapeStyle) {
        int layoutType = LayoutSwitchHelper.getLayoutType();
        boolean isMorphIcon = icon instanceof VSMorphItemIcon;
        // Span 3 applies to icons that are neither morph icons nor component icons.
        int spanType = 3;
        boolean needConvert = true;
        if (isMorphIcon) {
            spanType = icon.getCellAndSpan().getSpanType();
            ItemInfo info = icon.getPresenter().getInfo();
            // A morph icon in container -101 keeps its drawable unconverted and is deformed with
            // size style 2 and layout type 5, whatever the arguments were.
            if (info != null && info.getContainer() == -101L) {
                needConvert = false;
            }
        } else if (!(icon instanceof VSFolderIcon) && icon instanceof VSComponentIcon) {
            ItemInfo info = icon.getPresenter().getInfo();
            // Example: a component item 4 cells wide and 2 tall gets span 4; one that is 2 by 2 or
            // 2 by 4 gets span 5.
            spanType = info.getSpanX() > info.getSpanY() ? 4 : 5;
        }

        BitmapDrawable result;
        if (needConvert) {
            Bitmap bitmap = GraphicsUtils.drawableToBitmap(drawable);
            result = new BitmapIconDrawable(LauncherApplication.getInstance().getResources(), bitmap);
        } else {
            result = drawable;
            iconSizeStyle = 2;
            layoutType = 5;
        }

        // The old side is never deformed; unconverted drawables are returned as passed in.
        if (isOld) {
            return needConvert ? this.applyBitmapStyle(result, spanType) : result;
        }
        return DeformerManager.getInstance().deform(result, spanType, iconSizeStyle, layoutType, doubleDesktopIconStyleUpdate, needConvert, shapeStyle);
    }

    /**
     * Handles both color-tone actions and records the tone. Exceptions are logged rather than
     * thrown, so a malformed broadcast changes nothing.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        try {
            if ("android.intent.action.WALLPAPER_COLORTONE".equals(action) || "vivo.intent.action.WALLPAPER_COLORTONE".equals(action)) {
                // Returns early only when both conditions hold: the theme is not built in and
                // isNewRom reports true.
                if (!ThemeUtils.isBuildInTheme() && DeviceUtils2.isNewRom()) {
                    Logger.info("Launcher.FancyDrawableManager", "the theme is not buildin theme or new rom12  , so return");
                    return;
                }

                int newTone = intent.getIntExtra("tone", -1);
                Logger.info("Launcher.FancyDrawableManager", "tone = " + newTone + ", mTone:" + this.tone + ",mShouldChangeAnimDuration:" + this.shouldChangeAnimDuration);
                // The replace-icon setting must be enabled. A tone is then accepted when it
                // differs from the stored one or equals -1. Example: with 3 stored, receiving 3 is
                // ignored, receiving 0 is accepted, and receiving -1 (or no extra) is always
                // accepted, even when -1 is already stored.
                if (FenvaTecLauncherEnvironmentManager.getInstance().isReplaceIconSettingEnabled() && (newTone != this.tone && newTone != TONE_UNSET || newTone == TONE_UNSET)) {
                    this.tone = newTone;
                    this.toneChanged = true;
                    this.toneAnimEnabled = false;
                    // After the dialog's negative button, each accepted tone sets the durations to
                    // 1 and 300.
                    synchronized (this.lock) {
                        if (this.shouldChangeAnimDuration) {
                            this.animStartDuration = 1;
                            this.animDuration = 300;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.exception("Launcher.FancyDrawableManager", "happened exception e = ", e);
        }
    }

    /**
     * Builds a folder's new image. A preview is made from infoDrawableCache with the new size,
     * style and shape (container -101 maps the style through getHotseatIconStyle). It is composed
     * over the background drawable by composeFolderIcon and scaled to the span from
     * computeFolderSpan. Returns null when the view is not a folder icon, the preview is null, or
     * the background has no positive size.
     */
    public Drawable getNewFolderIconDrawable(ItemInfo info, Drawable drawable, int iconSizeStyle, int iconStyle, int shapeStyle, int span) {
        if (info != null && info.getItemView() instanceof VSFolderIcon) {
            VSFolderIcon folderIcon = (VSFolderIcon) info.getItemView();
            FolderPreviewDrawable previewIcon = folderIcon.getPreviewIcon();
            if (info.getContainer() == -101L) {
                iconStyle = ThemeUtils.getHotseatIconStyle(iconStyle);
            }

            Bitmap preview = previewIcon.createPreviewBitmap(getInstance().getInfoDrawableCache(), iconSizeStyle, iconStyle, shapeStyle, false);
            if (preview != null && drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
                Bitmap bitmap = LayoutUtils2.scaleBitmapForSpan(((BitmapDrawable) this.composeFolderIcon(drawable, preview, (FolderInfo) info, iconSizeStyle)).getBitmap(), LayoutUtils2.computeFolderSpan(span, iconSizeStyle, iconStyle));
                return new BitmapIconDrawable(LauncherApplication.getInstance().getResources(), bitmap);
            }
            Logger.debug("Launcher.FancyDrawableManager", AppConstants.DEBUG_ICON, "getNewFolderIconDrawable folder previw icon is null " + folderIcon.getTitle());
        }
        Logger.debug("Launcher.FancyDrawableManager", AppConstants.DEBUG_ICON, "getNewFolderIconDrawable icon is null " + info.getTitle());
        return null;
    }

    /**
     * Draws the given drawable at its intrinsic size and the folder's left preview bitmap over it
     * at the top-left corner. Returns null when the info's view is not a folder icon or has no
     * left preview.
     */
    private Drawable getOldFolderIconDrawable(ItemInfo info, Drawable drawable, int iconSize, int iconStyle, int iconShape) {
        if (info != null && info.getItemView() instanceof VSFolderIcon) {
            FolderPreviewDrawable leftFolderIconDrawable = ((VSFolderIcon) info.getItemView()).getLeftFolderIconDrawable();
            if (leftFolderIconDrawable != null) {
                Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                drawable.draw(canvas);
                canvas.drawBitmap(leftFolderIconDrawable.getBitmap(), 0.0F, 0.0F, this.filterPaint);
                return new BitmapIconDrawable(info.getItemView().getResources(), bitmap);
            }
        }

        Logger.debug("Launcher.FancyDrawableManager", AppConstants.DEBUG_ICON, "getOldFolderIconDrawable icon is null " + (info != null ? (Object) info.getTitle() : "and info is null"));
        return null;
    }

    /**
     * Does nothing when the feature config has no icon-replace support. It registers sInstance, so
     * getInstance must have been called before; an IllegalArgumentException from registration is
     * caught and logged.
     */
    public void registerWallpaperReceiver(Context context) {
        if (!FenvaTecLauncherEnvironmentManager.getInstance().getFeatureConfig().isReplaceIconSupported()) {
            Logger.info("Launcher.FancyDrawableManager", "Not support relpaceIcon function.");
        } else {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.WALLPAPER_COLORTONE");
            filter.addAction("vivo.intent.action.WALLPAPER_COLORTONE");
            if (sInstance != null) {
                try {
                    context.registerReceiver(sInstance, filter);
                    Logger.persist("Launcher.FancyDrawableManager", "registReceiver successed.", true);
                } catch (IllegalArgumentException e) {
                    Logger.persistError("Launcher.FancyDrawableManager", "registReceiver failed IllegalArgumentException.", e, true);
                }
            } else {
                Logger.persist("Launcher.FancyDrawableManager", "registReceiver failed because mFancyDrawableManager is null", true);
            }
        }
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException, which is
     * caught and logged here.
     */
    public void unregisterWallpaperReceiver(Context context) {
        if (sInstance != null) {
            try {
                context.unregisterReceiver(sInstance);
                Logger.persist("Launcher.FancyDrawableManager", "unregistReceiver successed.", true);
            } catch (IllegalArgumentException e) {
                Logger.error("Launcher.FancyDrawableManager", "unregistReceiver failed.");
            }
        } else {
            Logger.persist("Launcher.FancyDrawableManager", "unregistReceiver failed because mFancyDrawableManager is null", true);
        }
    }

    public void setOnlyOne(boolean onlyOne) {
        this.onlyOne = onlyOne;
        Logger.info("Launcher.FancyDrawableManager", "setOnlyOne: " + onlyOne);
    }

    public void setWallpaperChanged(boolean wallpaperChanged) {
        this.wallpaperChanged = wallpaperChanged;
    }

    /**
     * Queues an update of the given type with both message arguments set to 0.
     */
    public void updateDesktopIcon(Context context, int type) {
        this.sendUpdateMessage(context, type, 0, 0);
    }

    /**
     * Because pending messages with the same what are removed first, several requests of one type
     * made before the handler runs collapse into the latest one; requests of different types stay
     * queued.
     */
    public void sendUpdateMessage(Context context, int type, int arg1, int arg2) {
        Logger.debug("Launcher.FancyDrawableManager", AppConstants.DEBUG_ICON, "updateDesktopIcon type: " + type);
        VSUIHandler.getInstance().removeMessages(type);
        Message message = new Message();
        message.what = type;
        message.arg1 = arg1;
        message.arg2 = arg2;
        VSUIHandler.getInstance().sendMessage(message);
    }

    /**
     * Entry point of an update pass. It does nothing while the environment is loading or when
     * AppDataManager is unavailable.
     */
    public void updateDesktopIconInternal(Context context, int type, boolean doAnimate, boolean skipWorkspace) {
        if (FenvaTecLauncherEnvironmentManager.getInstance().isLoading()) {
            Logger.info("Launcher.FancyDrawableManager", "updateDesktopIconInternal return ,current is loading.");
            return;
        }
        Logger.debug("Launcher.FancyDrawableManager", AppConstants.DEBUG_ICON, "updateDesktopIconInternal start type: " + type);
        this.updateType = type;
        AppDataManager dataManager = AppDataManager.getInstance(context);
        if (dataManager == null) {
            Logger.debug("Launcher.FancyDrawableManager", AppConstants.DEBUG_ICON, " LauncherModel is null , so return ");
            return;
        }
        // Example: type 4 sets iconSizeStyleUpdate and doubleDesktopIconStyleUpdate; type 2 sets
        // only iconSizeUpdate; type 7 sets none of the flags.
        boolean iconReplaceUpdate = type == TYPE_RESET;
        boolean iconStyleUpdate = type == TYPE_WALLPAPER;
        boolean iconSizeUpdate = type == TYPE_THEME;
        boolean needRefresh = type == TYPE_SHAPE;
        int allAppsUpdate = type == TYPE_ALL_APPS ? 1 : 0;
        boolean iconSizeStyleUpdate = type == TYPE_ICON_STYLE;
        boolean doubleDesktopIconStyleUpdate = type == TYPE_ICON_SIZE || iconSizeStyleUpdate || needRefresh || allAppsUpdate != 0;
        // The icon configuration is reloaded here so that the ThemeUtils values read just below
        // reflect the change that triggered this update.
        if (doubleDesktopIconStyleUpdate) {
            this.replaceInProgress = true;
            ThemeUtils.reloadIconConfig();
            IconSettings.getInstance().loadIconStyle();
            IconSettings.getInstance().loadIconSize();
            DeviceUtils2.refreshIconConfig();
            IconProcessManager.getInstance().reset();
        }
        int iconStyle = ThemeUtils.getIconStyle();
        int iconSizeStyle = ThemeUtils.getIconSize();
        int iconShape = ThemeUtils.getIconShape();

        this.iconSizeStyle = iconSizeStyle;
        this.iconRadiusStyle = iconShape;
        Logger.info("Launcher.FancyDrawableManager", "updateDesktopIcon start replace. iconStyle: " + iconStyle + ", iconSizeStyle: " + iconSizeStyle);
        if (doubleDesktopIconStyleUpdate) {
            try {
                Logger.debug("Launcher.FancyDrawableManager", AppConstants.DEBUG_ICON, "Settings.Global.putInt:name=IconStyleDeformPanel.EXPLORE_THEME_ICON_STYLE,value= " + iconStyle + " iconRadiusStyle " + iconShape);
            } catch (Exception e) {
                Logger.warn("Launcher.FancyDrawableManager", AppConstants.DEBUG_ICON, "onChange exception.");
            }

            // A pending replace request is consumed by the combined update and also clears
            // iconStyleFlag.
            if (this.iconReplaceFlag) {
                this.iconReplaceFlag = false;
                this.iconStyleFlag = false;
            }
        }

        VSFancyDrawableManager.AnimViewLists currentLists = new VSFancyDrawableManager.AnimViewLists();
        VSFancyDrawableManager.AnimViewLists otherLists = new VSFancyDrawableManager.AnimViewLists();
        // Captured before collection so the animation knows which screen was current when it
        // started.
        long currentAnimScreen = this.getCurrentAnimScreenId(doubleDesktopIconStyleUpdate);
        // The current lists are collected before the other lists; the combined flag decides
        // whether folders are added on the current pass.
        VSFancyDrawableManager.AnimViewLists collectedCurrent = this.collectAnimIcons(context, true, false, doubleDesktopIconStyleUpdate, currentLists, skipWorkspace);
        VSFancyDrawableManager.AnimViewLists collectedOther = this.collectAnimIcons(context, false, true, doubleDesktopIconStyleUpdate, otherLists, skipWorkspace);
        // Download icons are redrawn before the desktop icons.
        this.updateDownLoadIcon(context, iconReplaceUpdate, iconSizeStyle);
        // The current-page pass always runs. On a combined update it is the only pass here;
        // updateOtherDesktopIcon later reruns the other-pages pass from the values stored by
        // saveUpdateParams. For any other type a second pass covers the other lists with
        // containsItemsInFolder set.
        this.updateDesktopIconViews(context, iconReplaceUpdate, iconStyleUpdate, iconSizeUpdate, doubleDesktopIconStyleUpdate, true, false, iconStyle, iconSizeStyleUpdate, iconSizeStyle, iconShape, collectedCurrent, collectedOther, doAnimate, needRefresh, currentAnimScreen);
        if (!doubleDesktopIconStyleUpdate) {
            this.updateDesktopIconViews(context, iconReplaceUpdate, iconStyleUpdate, iconSizeUpdate, doubleDesktopIconStyleUpdate, false, true, iconStyle, iconSizeStyleUpdate, iconSizeStyle, iconShape, collectedCurrent, collectedOther, doAnimate, needRefresh, currentAnimScreen);
            if (doubleDesktopIconStyleUpdate) {
                this.updateFolderAndAllAppIcon(dataManager, iconSizeUpdate, doubleDesktopIconStyleUpdate, iconSizeStyleUpdate, 0L, iconSizeStyle);
            }
        }
    }

    /**
     * Reruns the other-pages pass with the values stored by saveUpdateParams, then clears the
     * stopped and in-progress flags if the current screen has changed since the stored update
     * began. It does nothing while loading or without AppDataManager.
     */
    public void updateOtherDesktopIcon(Context context, int type, boolean doAnimate, boolean skipWorkspace) {
        if (FenvaTecLauncherEnvironmentManager.getInstance().isLoading()) {
            Logger.info("Launcher.FancyDrawableManager", "updateOtherDesktopIcon return ,current is loading.");
        } else {
            Logger.debug("Launcher.FancyDrawableManager", AppConstants.DEBUG_ICON, "updateOtherDesktopIcon start type: " + type);
            this.updateType = type;
            AppDataManager dataManager = AppDataManager.getInstance(context);
            if (dataManager == null) {
                Logger.debug("Launcher.FancyDrawableManager", AppConstants.DEBUG_ICON, " LauncherModel is null , so return ");
            } else {
                Logger.info("Launcher.FancyDrawableManager", "updateOtherDesktopIcon.  mIconReplaceUpdate " + this.iconReplaceUpdate + " mIconStyleUpdate " + this.iconStyleChanged + " mIconSizeUpdate " + this.iconSizeChanged + " mDoubleDesktopIconStyleUpdate " + this.doubleDesktopIconStyleUpdate + " mIsCurrentPage " + this.isCurrentPage + " mIsContainsItemsInFolder " + this.containsItemsInFolder + " mIconStyle " + this.iconStyleUpdate + " iconSizeStyleUpdate " + this.iconSizeStyleUpdate + " mIconSizeStyle " + this.iconSizeStyleSaved + " mShapeStyle " + this.shapeStyleUpdate + " mWidgetResource " + this.widgetResource + " mDoAnimate " + this.doAnimate + " mOtherWidgetResource " + this.otherWidgetResource + " mCurrentAnimScreen " + this.currentAnimScreen);
                // null is passed for the current lists because isCurrentPage false and
                // containsItemsInFolder true always select the other lists.
                this.updateDesktopIconViews(context, this.iconReplaceUpdate, this.iconStyleChanged, this.iconSizeChanged, this.doubleDesktopIconStyleUpdate, false, true, this.iconStyleUpdate, this.iconSizeStyleUpdate, this.iconSizeStyleSaved, this.shapeStyleUpdate, null, this.otherWidgetResource, this.doAnimate, this.needRefresh, this.currentAnimScreen);
                long screenId = this.getCurrentAnimScreenId(this.doubleDesktopIconStyleUpdate);
                // Example: an update stored with screen 5 while screen 7 is now current clears
                // animStopped (possibly applying a pending edit-mode style) and replaceInProgress.
                if (this.currentAnimScreen != screenId) {
                    getInstance().setAnimStopped(false, false, false, false);
                    getInstance().setReplaceInProgress(false);
                }

                boolean doubleUpdate = this.doubleDesktopIconStyleUpdate;
                // The all-apps refresh follows only on a stored combined update.
                if (doubleUpdate) {
                    this.updateFolderAndAllAppIcon(dataManager, this.iconSizeChanged, doubleUpdate, this.iconSizeStyleUpdate, this.currentAnimScreen, this.iconSizeStyleSaved);
                }
            }
        }
    }

    /**
     * Views collected for one update pass: item icons, plus activity containers and widgets split
     * into current-page lists and other-page lists.
     */
    public static class AnimViewLists {
        public ArrayList<VSLauncherActivityViewContainer> activityContainers = new ArrayList<>();
        public ArrayList<VSLauncherAppWidgetHostView> widgets = new ArrayList<>();
        public ArrayList<VSLauncherActivityViewContainer> otherActivityContainers = new ArrayList<>();
        public ArrayList<VSLauncherAppWidgetHostView> otherWidgets = new ArrayList<>();
        public ArrayList<VSItemIcon> itemIcons = new ArrayList<>();
    }

    /**
     * A null icon is ignored; otherwise the icon animates to the drawable over the given duration.
     */
    public void applyIconDrawable(VSItemIcon icon, Drawable drawable, int duration) {
        if (icon != null) {
            icon.animateIconChange(drawable, duration);
        }
    }

    /**
     * Posts two events with id 57 through DataManager: one aimed at the overflow with the runnable
     * as its callback, one aimed at the slider indicator without a callback. Both carry the last
     * update type.
     */
    public void postAnimMessages(Runnable runnable) {
        ArrangeEvent overflowEvent = new ArrangeEvent(57, EventTarget.Type.OVERFLOW);
        overflowEvent.setSource("FancyDrawableManager");
        overflowEvent.setType(this.updateType);
        overflowEvent.setCallback(runnable);
        DataManager.getInstance().post(overflowEvent);
        ArrangeEvent indicatorEvent = new ArrangeEvent(57, EventTarget.Type.SLIDERINDICATOR);
        indicatorEvent.setSource("FancyDrawableManager");
        indicatorEvent.setType(this.updateType);
        DataManager.getInstance().post(indicatorEvent);
    }

    /**
     * For each item in a folder, records the drawable it showed before and builds its new one,
     * storing both in the ItemInfo-keyed caches that getNewFolderIconDrawable uses for the folder
     * preview. A null folderInfo does nothing.
     */
    public void updateFolderItemIcons(Context context, LauncherAppsCompat2 appsCompat, FolderInfo folderInfo, int iconStyle) {
        if (folderInfo != null) {
            PackageManager packageManager = InputMethodUtils.getPackageManager();
            ContentList<ItemInfo> contents = folderInfo.getContents();

            for (int index = 0; index < contents.size(); index++) {
                ItemInfo info = contents.get(index);
                VSUserHandleCompat user = VSUserHandleCompat.myUserHandle();
                // An item without an intent is resolved with an empty Intent; the result is only
                // used in the theme log line.
                ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(info.getIntent() == null ? new Intent() : info.getIntent(), 32);
                Logger.info("Launcher.FancyDrawableManager", "updateDesktopIcon tmpInfo:" + info.getItemData().getDescription() + ",ItemType:" + info.getItemType());
                Drawable drawable = null;
                Drawable oldDrawable;
                // The old drawable comes from the widget host preview for AllWidgetInfo items,
                // from the container's widget bitmap for LauncherAppWidgetInfo items, and from the
                // item view's icon for every other item. It is null when the host view, the
                // preview or the container is missing.
                if (info instanceof AllWidgetInfo) {
                    VSLauncherAppWidgetHostView hostView = ((AllWidgetInfo) info).getHostView();
                    if (hostView != null) {
                        Bitmap preview = hostView.getPreviewBitmap(false);
                        if (preview != null) {
                            oldDrawable = new BitmapIconDrawable(LauncherApplication.getInstance().getResources(), preview);
                        } else {
                            oldDrawable = null;
                        }
                    } else {
                        oldDrawable = null;
                    }
                } else if (!(info instanceof LauncherAppWidgetInfo)) {
                    if (info instanceof ItemInfo) {
                        oldDrawable = info.getItemView().getIconDrawable();
                    } else {
                        oldDrawable = null;
                    }
                } else {
                    VSLauncherActivityViewContainer container = ((BubbleItemData) info.getBubbleData()).getContainerView();
                    if (container != null) {
                        oldDrawable = new BitmapIconDrawable(LauncherApplication.getInstance().getResources(), container.getWidgetBitmap());
                    } else {
                        oldDrawable = null;
                    }
                }

                int itemType = info.getItemType();
                Bitmap bitmap;
                StringBuilder builder;
                if (itemType != 40) {
                    if (itemType != 41) {
                        if (DynamicIconType.isDynamicIcon(info.getComponentName())) {
                            DynamicIconType dynamicIcon = DynamicIconType.create(info.getComponentName(), context);
                            if (dynamicIcon != null) {
                                // Unlike the desktop pass, dynamic icons in container -100 or in
                                // any non-negative container get IconAnimConfig's themed bitmap.
                                if (info != null && (info.getContainer() == -100L || info.getContainer() >= 0L)) {
                                    bitmap = IconAnimConfig.getInstance().createIconBitmap(context, info, null, true, iconStyle);
                                } else {
                                    bitmap = dynamicIcon.getIcon(context);
                                }
                            } else {
                                bitmap = null;
                            }

                            if (bitmap == null) {
                                bitmap = IconAnimConfig.getInstance().getDefaultIcon(info.getPackageName());
                            }

                            drawable = new BitmapIconDrawable(context.getResources(), bitmap);
                            LauncherActivityInfoCompat activityInfo = appsCompat.resolveActivity(info.getItemData().getComponentName(), user);
                            if (activityInfo != null) {
                                IconRecorder.getInstance().record(activityInfo.getActivityInfo());
                            }
                        } else {
                            if (info.getItemType() == 31) {
                                user = VSUserHandleCompat.fromUser(UserIdUtil.getUserHandle(AppCloneIconHelper.getInstance().getCloneUserId(context)));
                            }

                            int type = info.getItemType();
                            // Types 50 and 20 are not resolved through the activity; they reuse
                            // the item's own icon bitmap.
                            if (type != 50 && type != 20) {
                                LauncherActivityInfoCompat activityInfo = appsCompat.resolveActivity(info.getItemData().getComponentName(), user);
                                if (activityInfo != null) {
                                    IconRecorder.getInstance().record(activityInfo.getActivityInfo());
                                    drawable = activityInfo.getIcon(0);
                                    if (info.getItemType() == 31) {
                                        if (user != null) {
                                            // Clone items in a negative container other than -100
                                            // get a clone icon for that user id; those in
                                            // container -100 or in a non-negative container get
                                            // the themed bitmap.
                                            bitmap = info.getContainer() != -100L && info.getContainer() < 0L
                                                    ? AppCloneIconHelper.createCloneIcon(context, packageManager, activityInfo.getComponentName().getPackageName(), activityInfo.getComponentName().getClassName(), activityInfo.getIcon(0), user.getIdentifier())
                                                    : IconAnimConfig.getInstance().createIconBitmap(context, info, drawable, true, iconStyle);
                                            drawable = new BitmapIconDrawable(null, bitmap);
                                        } else {
                                            Logger.error("Launcher.FancyDrawableManager", "user is null");
                                            bitmap = IconAnimConfig.getInstance().createIconBitmap(context, info, drawable, true, iconStyle);
                                            if (info.getContainer() != -100L) {
                                                String packageName = info.getPackageName();
                                                bitmap = AppCloneIconHelper.getInstance().addCloneBadge(context, bitmap, IconPresenter.CLONE_BADGE_KEY, iconStyle, packageName);
                                            }
                                        }
                                    } else {
                                        if (!VSSmartShowIconManager.desktopFolderNewAppActivity.equals(activityInfo.getComponentName()) && !VSSmartShowIconManager.desktopFolderNewGameActivity.equals(activityInfo.getComponentName())) {
                                            Logger.info("Launcher.FancyDrawableManager", "doInternalInFolder existInSystemTheme " + ThemeUtils.existInSystemTheme(context.getPackageManager(), resolveInfo) + ";pkg " + info.getPackageName());
                                            if (FenvaTecLauncherEnvironmentManager.getInstance().isThemeIconRedrawEnabled() && AppConstants.isSystemComponent(activityInfo.getComponentName()) && ThemeUtils.isSystemTheme(ThemeUtils.getCurrentThemeId().longValue())) {
                                                IconRedrawUtils.setRedrawEnabled(true);
                                                bitmap = IconRedrawUtils.redrawIcon(drawable, context);
                                            } else {
                                                bitmap = IconAnimConfig.getInstance().createIconBitmap(context, info, drawable, true, iconStyle);
                                            }
                                        } else {
                                            Drawable smartIcon = activityInfo.getBadgedIcon(FenvaTecLauncherEnvironmentManager.getIconDpi());
                                            bitmap = GraphicsUtils.createIconBitmap(LauncherApplication.getInstance(), smartIcon);
                                        }
                                        Logger.info("Launcher.FancyDrawableManager", info.getTitle() + ", " + bitmap);
                                        drawable = new BitmapIconDrawable(context.getResources(), bitmap);
                                    }
                                } else {
                                    // If the activity cannot be resolved, the bitmap stays null
                                    // and the default-icon fallback below applies.
                                    bitmap = null;
                                }
                            } else {
                                bitmap = info.getIconBitmap();
                                drawable = new BitmapIconDrawable(context.getResources(), bitmap);
                            }
                        }
                    } else {
                        if (info.getComponentName() != null && AppConstants.EXCLUDED_COMPONENT.equals(info.getComponentName())) {
                            continue;
                        }

                        Drawable shortcutIcon = info.getItemData().getIconDrawable();
                        Drawable processedIcon = IconAnimConfig.getInstance().createShortcutIcon(context, info, null, shortcutIcon);
                        bitmap = GraphicsUtils.drawableToBitmap(processedIcon);
                        if (info.getItemData().getUser() != null) {
                            bitmap = AppCloneIconHelper.createCloneIcon(context, packageManager, "", "", processedIcon, info.getItemData().getUser().getIdentifier());
                        }
                        drawable = new BitmapIconDrawable(context.getResources(), bitmap);
                        builder = new StringBuilder();
                        builder.append("icon is null ? :");
                        builder.append(bitmap == null);
                        Logger.info("Launcher.FancyDrawableManager", builder.toString());
                    }
                } else {
                    if (info.getComponentName() != null && AppConstants.EXCLUDED_COMPONENT.equals(info.getComponentName())) {
                        continue;
                    }

                    Drawable shortcutIcon = info.getItemData().getIconDrawable();
                    drawable = IconAnimConfig.getInstance().createShortcutIcon(context, info, null, shortcutIcon);
                    if (drawable != null && drawable instanceof BitmapDrawable) {
                        bitmap = ((BitmapDrawable) drawable).getBitmap();
                    } else {
                        bitmap = null;
                    }
                    builder = new StringBuilder();
                    builder.append("bitmap is null ? :");
                    builder.append(drawable == null);
                    builder.append("; icon is null? :");
                    builder.append(bitmap);
                    Logger.info("Launcher.FancyDrawableManager", builder.toString());
                }

                // Here the fallback is the package's default icon, where the desktop pass uses
                // createDefaultIcon; type 32 again may remain without a bitmap.
                if (bitmap == null && info.getItemType() != 32) {
                    Logger.info("Launcher.FancyDrawableManager", "doInternalInFolder icon is null, so return default icon, info " + info);
                    bitmap = IconAnimConfig.getInstance().getDefaultIcon(info.getPackageName());
                    drawable = new BitmapIconDrawable(context.getResources(), bitmap);
                }

                if (bitmap != null && !FenvaTecLauncherEnvironmentManager.getInstance().isLoading()) {
                    BindOptions options = info.getItemData().getBindOptions();
                    options.setIcon(bitmap);
                    info.updateBindOptions(context, options);
                }

                // Both caches are written even when a value is null, so every processed item has
                // an entry.
                this.infoOldDrawableCache.put(info, oldDrawable);
                this.infoDrawableCache.put(info, drawable);
            }
        }
    }

    public boolean isOnlyOne() {
        return this.onlyOne;
    }

    /**
     * Clears every drawable cache, both those keyed by icon and those keyed by ItemInfo; the last
     * runnable calls it once the animation has been handed its drawables.
     */
    public void release() {
        Logger.info("Launcher.FancyDrawableManager", "release ");
        this.newDrawableCache.clear();
        this.oldDrawableCache.clear();
        this.animNewDrawableCache.clear();
        this.animOldDrawableCache.clear();
        this.updatedIcons.clear();
        this.infoDrawableCache.clear();
        this.infoOldDrawableCache.clear();
    }

    /**
     * Returns the map itself, so callers read and can change the shared cache.
     */
    public HashMap<VSItemIcon, Drawable> getNewDrawableCache() {
        return this.newDrawableCache;
    }

    /**
     * Returns the map itself; folder preview building reads the content drawables from it.
     */
    public HashMap<ItemInfo, Drawable> getInfoDrawableCache() {
        return this.infoDrawableCache;
    }

    public int getTone() {
        return this.tone;
    }

    /**
     * Example: tone -1 or 2 returns false; tone 0 or 3 returns true.
     */
    public boolean isToneAllowed() {
        Logger.info("Launcher.FancyDrawableManager", "mTone:" + this.tone);
        int currentTone = this.tone;
        return currentTone != TONE_UNSET && currentTone != TONE_LIGHT;
    }

    public boolean isToneChanged() {
        return this.toneChanged;
    }

    public boolean isWallpaperChanged() {
        return this.wallpaperChanged;
    }


    @Override
    public void start() {

    }

    @Override
    public void resume() {
        // Each resume re-checks whether the replace-icon dialog should appear.
        this.showReplaceIconDialog();
    }

    @Override
    public void pause() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void destroy() {

    }

    @Override
    public void attachWindow() {

    }

    @Override
    public void detachWindow() {

    }

    /**
     * Shows the replace-icon dialog only when the setting is enabled, the theme is built in, the
     * tone is allowed, the wallpaper-changed flag is set and isNewRom is false. If the dialog is
     * already showing, this call dismisses it instead. Nothing is shown once the in-memory or
     * persisted shown flag is true.
     */
    public void showReplaceIconDialog() {
        boolean settingsEnable = FenvaTecLauncherEnvironmentManager.getInstance().isReplaceIconSettingEnabled();
        boolean isBuildInTheme = ThemeUtils.isBuildInTheme();
        boolean isNotNeture = isToneAllowed();
        boolean wallpaperChange = isWallpaperChanged();
        Logger.info("Launcher.FancyDrawableManager", "settingsEnable = " + settingsEnable + ", isBuildInTheme = " + isBuildInTheme + ", isNotNeture = " + isNotNeture + ", wallpaperChange = " + wallpaperChange);
        if (settingsEnable && isBuildInTheme && isNotNeture && wallpaperChange && !DeviceUtils2.isNewRom()) {
            if (this.dialog != null && this.dialog.isShowing()) {
                Logger.info("Launcher.FancyDrawableManager", "the dialog is showing , so hide it !");
                this.dialog.dismiss();
            } else if (this.dialogShowed) {
                Logger.info("Launcher.FancyDrawableManager", " the mdialogShowed flag is true , so return !");
            } else if (FenvaTecLauncher.getLauncher() != null) {
                // Loads the persisted shown flag; a true value stops the dialog here and on later
                // calls.
                this.dialogShowed = DeviceUtils.isReplaceIconDialogShown(false);
                Logger.info("Launcher.FancyDrawableManager", "mDialogShowed = " + this.dialogShowed);
                if (!this.dialogShowed) {
                    Resources resources = FenvaTecLauncher.getLauncher().getResources();
                    String title = resources.getString(R.string.dlg_replace_icon_titie);
                    TextView titleView = (TextView) InputMethodUtils.getLayoutInflater().inflate(R.layout.replace_icon_dialog_textview, null);
                    titleView.setText(title);
                    if (FenvaTecLauncherEnvironmentManager.getInstance().isNightMode()) {
                        titleView.setTextColor(resources.getColor(R.color.icon_title_color));
                    }

                    this.dialog = new AlertDialog.Builder(FenvaTecLauncher.getLauncher()).setCustomTitle(titleView).setNegativeButton(resources.getString(R.string.dlg_replace_icon_cancle), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // The negative choice only sets shouldChangeAnimDuration, on a
                            // background thread under the lock; the durations change at the next
                            // accepted tone broadcast.
                            BackgroundExecutor2.execute(new Runnable() {
                                @Override
                                public void run() {
                                    synchronized (VSFancyDrawableManager.this.lock) {
                                        VSFancyDrawableManager.this.shouldChangeAnimDuration = true;
                                    }
                                }
                            });
                            VSVCodeDataReport.getInstance(LauncherApplication.getInstance()).reportClick("008|002|01|097", true);
                        }
                    }).setPositiveButton(resources.getString(R.string.dlg_replace_icon_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                            VSVCodeDataReport.getInstance(LauncherApplication.getInstance()).reportClick("008|002|01|097", false);
                        }
                    }).create();
                    // The dialog is shown without dimming the launcher behind it.
                    this.dialog.getWindow().setDimAmount(0.0F);
                    this.dialog.show();
                    // The shown flag is set in memory and persisted right after showing, so later
                    // resumes skip the dialog.
                    this.dialogShowed = true;
                    DeviceUtils.setReplaceIconDialogShown(true);
                    this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            // Any dismissal, from either button or otherwise, shows a short toast
                            // unless the launcher is stopped.
                            if (FenvaTecLauncher.getLauncher().isStopped()) {
                                Logger.info("Launcher.FancyDrawableManager", "the launcher is on stop state, so hide the toast !");
                            } else {
                                Toast.makeText(FenvaTecLauncher.getLauncher(), FenvaTecLauncher.getLauncher().getResources().getString(R.string.dlg_replace_icon_message), 0).show();
                            }
                        }
                    });
                    VSVCodeDataReport.getInstance(LauncherApplication.getInstance()).reportExposure("008|001|02|097", false);
                }
            }
        }
    }

    public boolean isAnimStopped() {
        return this.animStopped;
    }

    public void setReplaceIconEnabled(boolean enabled) {
        this.iconReplaceFlag = enabled;
    }

    public void setReplaceInProgress(boolean inProgress) {
        this.replaceInProgress = inProgress;
    }

    /**
     * Records the stopped state. When stopping is cleared and EditModeManager has a pending style,
     * exactly one pending value is applied: the size if applySize is set, else the shape if
     * applyShape is set, else the icon style.
     */
    public void setAnimStopped(boolean stopped, boolean applySize, boolean applyShape, boolean unused) {
        this.animStopped = stopped;
        if (!stopped) {
            EditModeManager editModeManager = EditModeManager.getInstance();
            if (editModeManager.hasPendingStyle()) {
                if (applySize) {
                    editModeManager.applyIconSize(editModeManager.getPendingIconSize());
                } else if (applyShape) {
                    editModeManager.applyIconShape(editModeManager.getPendingIconShape());
                } else {
                    editModeManager.applyIconStyle(editModeManager.getPendingIconStyle());
                }
            }
        }
    }

    /**
     * Stores one updateDesktopIconViews argument set in the saved fields, so that
     * updateOtherDesktopIcon can later rerun the other-pages pass with it.
     */
    public void saveUpdateParams(boolean iconReplaceUpdate, boolean iconStyleChanged, boolean iconSizeChanged, boolean doubleDesktopIconStyleUpdate, boolean isCurrentPage, boolean containsItemsInFolder, int iconStyle, boolean iconSizeStyleUpdate, int iconSizeStyle, int shapeStyle, AnimViewLists widgetResource, boolean doAnimate, AnimViewLists otherWidgetResource, boolean needRefresh, long currentAnimScreen) {
        this.shapeStyleUpdate = shapeStyle;
        this.iconStyleUpdate = iconStyle;
        this.iconSizeStyleSaved = iconSizeStyle;
        this.iconReplaceUpdate = iconReplaceUpdate;
        this.iconStyleChanged = iconStyleChanged;
        this.iconSizeChanged = iconSizeChanged;
        this.doubleDesktopIconStyleUpdate = doubleDesktopIconStyleUpdate;
        this.isCurrentPage = isCurrentPage;
        this.containsItemsInFolder = containsItemsInFolder;
        this.iconSizeStyleUpdate = iconSizeStyleUpdate;
        this.widgetResource = widgetResource;
        this.doAnimate = doAnimate;
        this.otherWidgetResource = otherWidgetResource;
        this.needRefresh = needRefresh;
        this.currentAnimScreen = currentAnimScreen;
    }

    public boolean isReplaceInProgress() {
        return this.replaceInProgress;
    }

    /**
     * Size style read by the last updateDesktopIconInternal call; it starts at 1.
     */
    public int getIconSizeStyle2() {
        return this.iconSizeStyle;
    }

    /**
     * Icon shape read by the last updateDesktopIconInternal call; it starts at 1.
     */
    public int getIconRadiusStyle2() {
        return this.iconRadiusStyle;
    }
}
