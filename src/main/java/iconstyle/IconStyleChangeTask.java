/*
 * Regenerates every launcher icon, folder face and widget in a new icon style, then either sets
 * the new drawables on the views directly or hands old/new pairs to style-change animations.
 * updateIcons is the entry point. initUpdateState snapshots the style values and the user's
 * launchable activities, then walks the view tree into two UpdateResource bundles: one for the
 * hotseat plus the visible page, one for every other page. Each bundle's info list is cut into
 * chunks that run on AppExecutors workers, and the calling thread waits on the bundle's
 * CountDownLatch before it touches the results; every view change is posted to the launcher's main
 * handler. The stopped flag, the style fields and the drawable caches are shared by the caller
 * thread, the workers and those posted runnables, and finishUpdate, reached at the end of a run or
 * through stopUpdate, releases them.
 */
package iconstyle;

import android.content.ComponentName;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.bubblet.LauncherActivityView;
import com.evmerel.launcher2.bubblet.LauncherActivityViewContainer;
import com.evmerel.launcher2.data.iconcache.IconManager;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.ComponentGroupInfo;
import com.evmerel.launcher2.data.info.DefaultHotseatInfo;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.data.info.IconStyleInfo;
import com.evmerel.launcher2.data.info.ItemAttribute;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.LauncherActivityViewInfo;
import com.evmerel.launcher2.data.info.LauncherAppWidgetInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;
import com.evmerel.launcher2.exploredesktop.ui.icon.MorphItemIcon;
import com.evmerel.launcher2.smartshowicon.SmartShowIconManager;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.folder.FolderIcon;
import com.evmerel.launcher2.ui.hotseat.Hotseat;
import com.evmerel.launcher2.ui.icon.ComponentIcon;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.evmerel.launcher2.ui.icon.ShortcutIcon;
import com.evmerel.launcher2.ui.originfolder.OriginFolderIcon;
import com.evmerel.launcher2.ui.overflow.OverFlowContainerIconView;
import app.workspace.AllAppsContainerPresenter;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetHostView;
import com.vivo.content.ImageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import app.launcher.base.ResponsibilityChainManager;
import app.launcher.changed.ChangedManager;
import app.clone.CloneAppManager;
import app.collection.VersionedList;
import compat.reflection.UserUtils;
import app.deform.AbstractDeformIonStyle;
import app.deform.DeformIconStyleManager;
import app.deform.DoubleDesktopManager;
import calendar.icon.DynamicClockIcon;
import calendar.icon.DynamicIconBase;
import app.uninstall2.AppExecutors;
import filter.AppFilterManager;
import app.folder.FolderIconDrawable;
import app.grid.CellAndSpan;
import app.grid.CellLayout2;
import app.grid.IconFactory;
import app.iconcache.IconCache;
import icon.IconProcessUtil;
import icon.IconUtilities;
import app.launcher.compat.LauncherActivityWrapper;
import app.launcher.compat.LauncherAppsCompat2;
import app.launcher.layout.LayoutMetrics;
import log2.Logger;
import launcher.message.LauncherMessage;
import launcher.message.RunnableMessage;
import app.launcher.LauncherModel;
import app.launcher.style.PelsaLiaManager;
import app.workspace.MorphIconPresenter;
import app.nightmode.NightModeHelper;
import app.servicecard.ServiceItemInfo;
import app.shortcut.ShortcutChangedManager;
import app.suggest.widget.SugUiUpdateController;
import sysutil.SystemServices;
import app.theme.ThemeUtils;
import app.launcher.util.DesktopIconUpdater;
import app.util3.BitmapUtils;
import app.util3.CopyableBitmapDrawable;
import app.util3.FolderIconUtilities;
import app.util3.LauncherSpecialConstants;
import app.util3.LauncherUtilities;
import app.util3.SpProxy;

/**
 * Task to create new icons for all application and update workspace details.
 */
public class IconStyleChangeTask {
    private static final String TAG = "Launcher.IconStyleChangeTask";
    /**
     * Static, so one map is shared by every task and outlives each run: releaseCaches does not
     * touch it, and the three static methods below are the only access the class gives to it.
     */
    public static ConcurrentHashMap<ComponentName, Bitmap> iconCache = new ConcurrentHashMap<>();
    /**
     * Public and static but not final, so other code may reassign them. Of these, only
     * iconChangeTypeAll is read here, compared with the iconChangeType field in
     * updateCurrentScreen and updateOtherScreen. With the TYPE_ constants below, the values 1 to
     * 11 each appear exactly once.
     */
    public static int iconChangeTypeNormal = 1;
    public static int iconChangeTypeFolder = 3;
    public static int iconChangeTypeAll = 4;
    public static int iconChangeTypeWidget = 6;
    public static int iconChangeTypeHotseat = 8;
    public static int iconChangeTypeOverflow = 9;
    /**
     * Change types the style panel sends; each is also the message code on the desktop icon
     * updater's handler, so they differ from the types above and from one another.
     */
    public static final int TYPE_ICON_STYLE = 2;
    public static final int TYPE_ICON_SIZE = 5;
    public static final int TYPE_ICON_TITLE = 7;
    public static final int TYPE_SIMPLE_COLOR = 10;
    public static final int TYPE_WALLPAPER_ABSORB = 11;

    /**
     * Built by setPendingRefresh for the overflow icon and handed to postAnimTask at the end of
     * the visible-page main-thread block. If no overflow icon reached newDrawableCache it keeps
     * its earlier value, null for a fresh task; a later setPendingRefresh replaces it.
     */
    public Runnable pendingRunnable;
    /**
     * Style values for this run, assigned in initUpdateState from the parameter info when one was
     * given and otherwise from ThemeUtils settings. They are written before any worker starts and
     * only read afterwards, by workers, posted runnables and the animation helpers.
     */
    public int iconSize;
    public int iconStyle;
    public int iconShape;
    /**
     * Set in initUpdateState from the parameter info's title flag being 1, or from the
     * environment's title setting. Updates show a label only when this is true and the item's
     * order index is not -101; it is also passed to createThemeDrawable and as the last argument
     * of startOverFlowIconStyleAnim.
     */
    public boolean iconStyleChanged;
    /**
     * Captured by getCurrentAnimScreen before items are collected; 0 when there is no launcher,
     * workspace or current page. getUpdateItems uses it to pick the visible page and to exclude
     * that page from the other-screen pass, and the animations and widget sizing receive it too.
     */
    public long currentScreenId;
    /**
     * Set in updateIcons before initUpdateState and passed to IconManager.setNewShortcutIcon for
     * shortcut types 40 and 41 in getItemInfoDrawable.
     */
    public LauncherAppsCompat2 iconCacheManager;
    /**
     * Component-to-activity lookup for the current user, rebuilt by initUpdateState before any
     * worker starts and only read by them afterwards; releaseCaches empties it.
     * getItemInfoDrawable returns an icon's existing drawable unchanged when this map is empty.
     */
    public final HashMap<ComponentName, LauncherActivityInfo> activityInfoMap = new HashMap<>();
    /**
     * 更新资源类UpdateResource
     * 最后该类的item清理由IconStyleChangeTask的releaseCaches完成
     */
    public UpdateResource currentScreenItems = new UpdateResource();
    /**
     * Items on every page except the visible one, plus the infos from second and later folder
     * pages that collectFolderItems set aside for the visible page; initUpdateState seeds those
     * before the other pages are collected.
     */
    public UpdateResource otherScreenItems = new UpdateResource();
    /**
     * Cooperative cancel flag, set by stopUpdate and reset to false in updateIcons. Worker loops
     * check it per item and most runnables posted to the main handler check it again when they
     * run, so a stop can land between generating a drawable and applying it.
     */
    public boolean stopped = false;
    /**
     * Starts true so a task that was never run reports finished; updateIcons sets it false and
     * finishUpdate sets it back to true.
     */
    public boolean updateFinished = true;
    /**
     * Written on the main thread by the runnable updateCurrentScreen posts and read from other
     * threads through isFolderAnimating, hence volatile. releaseCaches empties its three maps and
     * sets it back to null.
     */
    public volatile IconStyleChangeAnim iconStyleChangeAnim = null;
    /**
     * Holds the origin-folder animation, which updateCurrentScreen creates only when origin
     * folders are enabled and doAnimation is set; releaseCaches calls clearCaches on it and drops
     * it.
     */
    public volatile OriginFolderIconStyleChangeAnim widgetStyleChangeAnim = null;
    /**
     * 新和旧drawable缓存的map，key为itemicon
     */
    public ConcurrentHashMap<ItemIcon, Drawable> newDrawableCache = new ConcurrentHashMap<>();
    /**
     * Written from worker threads in updateCurrentAppsSet and from the caller and main threads in
     * updateCurrentScreen and updateFolderIconsInFolder, which is why these maps are concurrent.
     * For a plain app icon the old entry is its current face passed through
     * createAnimBitmapDrawable with isOld set.
     */
    public ConcurrentHashMap<ItemIcon, Drawable> oldDrawableCache = new ConcurrentHashMap<>();
    /**
     * Keyed by info rather than by view: updateCurrentAppsSet stores here the drawable generated
     * for each item whose order index is zero or more, falling back to the icon's current drawable
     * when generation returns null.
     */
    public ConcurrentHashMap<ItemInfo2, Drawable> newInfoDrawableCache = new ConcurrentHashMap<>();
    //动画所需的 新和旧drawable
    public ConcurrentHashMap<ItemIcon, Drawable> animNewDrawableCache = new ConcurrentHashMap<>();
    /**
     * The anim maps hold what the animation draws and the plain maps the final faces; for shortcut
     * and folder items under icon-size adjustment the anim pair is built from resized bitmaps.
     * animOldDrawableCache, animNewDrawableCache and newDrawableCache are the three maps passed to
     * IconStyleChangeAnim.startAnim.
     */
    public ConcurrentHashMap<ItemIcon, Drawable> animOldDrawableCache = new ConcurrentHashMap<>();
    /**
     * IconStyleUtil.refreshOriginFolderIcon receives the old, anim-old and anim-new origin-folder
     * maps, and OriginFolderIconStyleChangeAnim.startAnim receives the anim-old, anim-new and new
     * ones; this class itself only clears them, in releaseCaches.
     */
    public ConcurrentHashMap<OriginFolderIcon, Drawable> originFolderOldDrawableCache = new ConcurrentHashMap<>();
    public ConcurrentHashMap<OriginFolderIcon, Drawable> originFolderAnimOldDrawableCache = new ConcurrentHashMap<>();
    public ConcurrentHashMap<OriginFolderIcon, Drawable> originFolderNewDrawableCache = new ConcurrentHashMap<>();
    public ConcurrentHashMap<OriginFolderIcon, Drawable> originFolderAnimNewDrawableCache = new ConcurrentHashMap<>();
    /**
     * Bitmap filtering smooths scaled bitmaps. Shared by getOldFolderIconDrawable and
     * createFolderIconDrawable, whose callers in this class all run inside the runnable
     * updateFolderIconsInFolder posts to the main handler.
     */
    public final Paint drawPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    //记录开始结束时间，输出耗时用以排查
    public long startTime = 0L;
    public long endTime = 0L;
    /**
     * 图标样式的属性信息
     */
    public IconStyleInfo iconStyleParameterInfo;
    /**
     * When true, new drawables are parked in the caches for the animations instead of being set on
     * views, the longer animation timings are used, and updateCurrentScreen does not call
     * updateOthers itself. When false, views are updated directly and updateOthers runs straight
     * after the visible page.
     */
    public boolean doAnimation;
    /**
     * 是否只更新hotseat
     */
    public boolean onlyUpdateHotseat;
    /**
     * Passed to postAnimTask as the message priority and compared with iconChangeTypeAll to derive
     * the hotseatOnly and currentPage flags.
     */
    public int iconChangeType;

    /**
     * Only stores the options and logs them; no view is read and no work starts until updateIcons.
     */
    public IconStyleChangeTask(IconStyleInfo paraInfo, boolean isAnimation,
                               boolean onlyUpdateHotseat, int iconChangeType) {
        this.iconStyleParameterInfo = paraInfo;
        this.doAnimation = isAnimation;
        this.onlyUpdateHotseat = onlyUpdateHotseat;
        this.iconChangeType = iconChangeType;
        Logger.d(TAG, "new IconStyleChangeTask mIconStyleParameterInfo:" +
                (paraInfo != null ? paraInfo.toString() : "null") + ", doAnimation:" +
                isAnimation + ", mOnlyUpdateHotseat:" + onlyUpdateHotseat + ", iconChangeType:" +
                iconChangeType);
    }

    /**
     * 更新资源的所有信息合集
     * [添加新的属性时记得修改release方法，输出所有属性的size，避免内存泄露]
     */
    public static class UpdateResource {
        /**
         * 指示是否更新完成
         */
        public CountDownLatch countDownLatch;
        /**
         * 更新线程数
         */
        public int numThread;
        /**
         * widget信息
         */
        public final CopyOnWriteArrayList<LauncherActivityViewContainer> widgets =
            new CopyOnWriteArrayList<>();
        /**
         * App widget host views from the hotseat and the visible page; widgets above holds the
         * activity-view containers from the same places. addOverFlowContents may add the
         * overflow's widget to either list.
         */
        public final CopyOnWriteArrayList<LauncherAppWidgetHostView> oldPlanWidgets =
            new CopyOnWriteArrayList<>();
        /**
         * The two otherPaged lists are filled from pages other than the visible one and passed,
         * together with the two lists above, to the widget-sizing calls.
         */
        public final CopyOnWriteArrayList<LauncherActivityViewContainer> otherPagedWidgets =
            new CopyOnWriteArrayList<>();
        public final CopyOnWriteArrayList<LauncherAppWidgetHostView> otherPagedOldPlanWidgets =
            new CopyOnWriteArrayList<>();
        /**
         * Icon views revisited on the thread that waits for the workers: folder rebinding,
         * component-group redraws and badge refreshes walk this list, not infoList.
         */
        public final CopyOnWriteArrayList<ItemIcon> updateList = new CopyOnWriteArrayList<>();
        /**
         * Origin-folder views on other pages only; updateOtherScreen rebinds each on the main
         * thread. On the visible page, origin folders go into appsInFirstPageOfOriginFolderMap
         * instead.
         */
        public final CopyOnWriteArrayList<OriginFolderIcon> originFolderUpdateList = new CopyOnWriteArrayList<>();
        /**
         * itemInfo信息
         */
        public final ConcurrentHashMap<FolderIcon, UpdateResource> appsInFirstPageOfFolderMap = new ConcurrentHashMap<>();
        /**
         * One nested resource per folder on the visible page, holding that folder's first-page
         * infos with its own latch and thread count, so updateCurrentScreen can wait for each
         * folder separately.
         */
        public final ConcurrentHashMap<OriginFolderIcon, UpdateResource> appsInFirstPageOfOriginFolderMap = new ConcurrentHashMap<>();
        /**
         * Infos from a folder's second and later pages; initUpdateState moves them into the
         * other-screen infoList so they are regenerated in the background pass.
         */
        public final CopyOnWriteArrayList<ItemInfo2> appsNotFirstPageOfFolder = new CopyOnWriteArrayList<>();
        public final CopyOnWriteArrayList<CopyOnWriteArrayList<ItemInfo2>> infoListGroups = new CopyOnWriteArrayList<>();
        /**
         * The infos the workers regenerate; updateCurrentAppsSet and updateOtherAppsSet split it
         * by index into numThread contiguous chunks.
         */
        public final CopyOnWriteArrayList<ItemInfo2> infoList = new CopyOnWriteArrayList<>();

        /**
         * 输出所有资源的大小后清理，排查内存泄露
         * @param caller 调用者的名称，打印日志用
         */
        public void release(String caller) {
            // Logs every list and map size before clearing, so entries still held at the end of a
            // run show up in the log.
            Logger.d(TAG, caller + "-------- " + "widgets size : " + widgets.size() +
                ", oldPlanWidgets size :" + oldPlanWidgets.size() + " , otherPagedWidgets size :" +
                otherPagedWidgets.size() + ", otherPagedOldPlanWidgets size :" + otherPagedOldPlanWidgets.size() +
                ", otherPagedOldPlanWidgets size : " + otherPagedOldPlanWidgets.size() + ", updateList size :" +
                updateList.size() + ", originFolderupdateList size : " + originFolderUpdateList.size() +
                ", appsInFirstPageOfFolderMap size : " + appsInFirstPageOfFolderMap.size() +
                ", appsInFirstPageOfOriginFolderMap size :" + appsInFirstPageOfOriginFolderMap.size() +
                ", appsNotFirsPageOfFolder size : " + appsNotFirstPageOfFolder.size());

            widgets.clear();
            oldPlanWidgets.clear();
            otherPagedWidgets.clear();
            otherPagedOldPlanWidgets.clear();
            updateList.clear();
            originFolderUpdateList.clear();
            appsInFirstPageOfFolderMap.clear();
            appsInFirstPageOfOriginFolderMap.clear();
            appsNotFirstPageOfFolder.clear();
        }

        /**
         * 根据不同阈值创建不同数目的线程，防止oom
         * @param threshold the size of itemInfos
         * @param anim 是否为当前屏
         */
        public void initThreads(int threshold, boolean anim) {
            // Thread count and latch count are always set to the same number, because each worker
            // counts the latch down exactly once. With anim true, 40 infos pass the more-than-30
            // test and get 3 threads; the tests are strict, so exactly 100 infos give 5 threads
            // and exactly 10 give 1.
            if (anim) {
                if (threshold > 100) {
                    countDownLatch = new CountDownLatch(6);
                    numThread = 6;
                } else if (threshold > 50) {
                    countDownLatch = new CountDownLatch(5);
                    numThread = 5;
                } else if (threshold > 30) {
                    countDownLatch = new CountDownLatch(3);
                    numThread = 3;
                } else if (threshold > 10) {
                    countDownLatch = new CountDownLatch(2);
                    numThread = 2;
                } else {
                    countDownLatch = new CountDownLatch(1);
                    numThread = 1;
                }
            } else {
                // The background scale tops out at 4 threads: 11 items and 500 items both get 4,
                // and the chunks simply grow with the count.
                if (threshold > 10) {
                    countDownLatch = new CountDownLatch(4);
                    numThread = 4;
                } else {
                    countDownLatch = new CountDownLatch(1);
                    numThread = 1;
                }
            }
        }
    }


    /**
     * The three static helpers give direct access to the shared iconCache; putIconCache replaces
     * any bitmap already stored for the component.
     */
    public static void clearIconCache() {
        iconCache.clear();
    }

    public static ConcurrentHashMap<ComponentName, Bitmap> getIconCache() {
        return iconCache;
    }

    public static void putIconCache(ComponentName component, Bitmap icon) {
        iconCache.put(component, icon);
    }

    /**
     * Looks only at the plain icon animation; an origin-folder animation held in
     * widgetStyleChangeAnim does not count.
     */
    public boolean isFolderAnimating() {
        return iconStyleChangeAnim != null && !iconStyleChangeAnim.isStopped();
    }

    /**
     * Fills the given resource and returns that same object, or returns it untouched when the
     * launcher, workspace or hotseat is missing. With isHotseat true it gathers the hotseat and
     * then the visible page; with false it gathers every other page, returning at once when
     * onlyUpdateHotseat is set. Views whose info component equals appGroupLaunchActivity are left
     * out in both passes.
     */
    public final UpdateResource getUpdateItems(boolean isHotseat, UpdateResource updateResource, boolean onlyUpdateHotseat) {
        if (Launcher.getInstance() == null) {
            Logger.e(TAG, "getUpdateItems launcher is null.");
            return updateResource;
        }
        Workspace mWorkspace = Launcher.getInstance().getWorkspace();
        Hotseat mHotseat = Launcher.getInstance().getHotseat();
        if (mWorkspace == null || mHotseat == null) {
            Logger.e(TAG, "getUpdateItems workspace is null or hotseat is null.");
            return updateResource;
        }
        if (isHotseat) {
            // Only this branch clears infoList; the other-screen branch must keep the folder-page
            // infos that initUpdateState adds before calling it.
            updateResource.infoList.clear();
            // 获取hotseat中文件夹以及icon的信息。
            ViewGroup hotseatContentView = mHotseat.getContent()
                    .getShortcutAndWidgetContainer();
            for (int i = 0; i < hotseatContentView.getChildCount(); i++) {
                View child = hotseatContentView.getChildAt(i);
                // The origin-folder check and the ItemIcon check below are separate ifs, so a view
                // matching both is collected both ways.
                if (LauncherEnvironmentManager.getInstance().isOriginFolderEnabled() &&
                        child instanceof OriginFolderIcon) {
                    collectOriginFolderItems((OriginFolderIcon) child, updateResource, true);
                }
                if (child instanceof ItemIcon) {
                    ItemIcon icon = (ItemIcon) child;
                    ItemInfo2 info = icon.getInfo();
                    // Written as a keep condition: a null info or a null component counts as not
                    // matching, so that icon is kept.
                    if (info == null || info.getComponent2() == null
                        || !LauncherSpecialConstants.appGroupLaunchActivity
                        .equals(info.getComponent2())) {
                        updateResource.updateList.add(icon);
                        if (child instanceof FolderIcon) {
                            collectFolderItems((FolderIcon) child, updateResource, true);
                        } else if (child instanceof ShortcutIcon) {
                            updateResource.infoList.add(((ShortcutIcon) child).getInfo());
                            Logger.i(TAG, "getUpdateItems hotseat add: " +
                                    ((ShortcutIcon) child).getTitle());
                        }
                    }
                }
            }
            // Hotseat-only runs size their threads from the hotseat infos alone, at the
            // current-page scale; 12 hotseat infos, for example, give 2 threads. Neither the
            // visible page nor the overflow is collected.
            if (onlyUpdateHotseat) {
                updateResource.initThreads(updateResource.infoList.size(), true);
                return updateResource;
            }
            // 获取当前屏的文件夹以及icon的信息。
            CellLayout targetLayout = mWorkspace.getScreenWithId(currentScreenId);
            // Falls back to whatever page the workspace shows when no page carries the captured
            // id.
            if (targetLayout == null) {
                targetLayout = mWorkspace.getCurrentScreen();
            }

            if (targetLayout == null) {
                return updateResource;
            }

            CellLayout currentScreen = mWorkspace.getCurrentScreen();
            Logger.d(TAG, "getUpdateItems current screen, currentScreenId:" + currentScreenId +
                    ";getCurrentScreen " + (currentScreen != null ? (Object) Long.valueOf(currentScreen.getScreenId()) : " null") +
                    ", workspaceItemResource.infoList size:" + updateResource.infoList.size());
            ViewGroup screenContentView = targetLayout.getShortcutAndWidgetContainer();
            if (screenContentView == null) {
                return updateResource;
            }
            for (int i = 0; i < screenContentView.getChildCount(); i++) {
                View child = screenContentView.getChildAt(i);
                if (LauncherEnvironmentManager.getInstance().isOriginFolderEnabled() &&
                        child instanceof OriginFolderIcon) {
                    collectOriginFolderItems((OriginFolderIcon) child, updateResource, true);
                }
                if (child instanceof ItemIcon) {
                    ItemIcon icon = (ItemIcon) child;
                    ItemInfo2 info = icon.getInfo();
                    if (info != null && info.getComponent2() != null &&
                            LauncherSpecialConstants.appGroupLaunchActivity
                            .equals(info.getComponent2())) {
                        continue;
                    }
                    updateResource.updateList.add(icon);
                    if (child instanceof FolderIcon) {
                        collectFolderItems((FolderIcon) child, updateResource, true);
                    } else if (child instanceof ShortcutIcon) {
                        updateResource.infoList.add(((ShortcutIcon) child).getInfo());
                    }
                }
                // A child can land in several lists: widget containers and host views are tracked
                // apart from icons, and AI widgets also feed the infos of their inner icons into
                // infoList.
                if (child instanceof LauncherActivityViewContainer) {
                    updateResource.widgets.add((LauncherActivityViewContainer) child);
                }
                if (child instanceof LauncherAppWidgetHostView) {
                    updateResource.oldPlanWidgets.add((LauncherAppWidgetHostView) child);
                    if (((LauncherAppWidgetHostView) child).isAiWidget()) {
                        collectAiWidgetItems((LauncherAppWidgetHostView) child, updateResource);
                    }
                }
            }
            // Threads are sized before the overflow item is added, so it is not counted; the split
            // in updateCurrentAppsSet reads the list size later, so the extra info is still
            // processed. For example, 30 infos give 2 threads, and with the overflow info the 31
            // infos are split 16 and 15 across those same 2.
            updateResource.initThreads(updateResource.infoList.size(), true);
            // The visible page's own widget lists are passed here, so an overflow widget is sized
            // together with the visible page.
            addOverFlowContents(updateResource.infoList, updateResource.updateList, updateResource.widgets,
                    updateResource.oldPlanWidgets);
        } else {
            // A hotseat-only run leaves the other-screen resource empty, with no latch and no
            // thread count.
            if (onlyUpdateHotseat) {
                return updateResource;
            }
            // Counts only folder contents and plain shortcuts on these pages, so the folder-page
            // infos seeded by initUpdateState and AI widget icons add to the work but not to the
            // thread count. Three shortcuts and one folder of 9 apps give 12, which yields 4
            // threads.
            int allFolderAppCount = 0;
            // 获取其他屏文件夹以及icon的信息。
            for (int i = 0; i < mWorkspace.getChildCount(); i++) {
                CellLayout cell = (CellLayout) mWorkspace.getChildAt(i);
                // Every page except the one whose id equals currentScreenId; null pages and pages
                // without a content container are skipped.
                if (cell != null && cell.getShortcutAndWidgetContainer() != null &&
                        currentScreenId != cell.getScreenId()) {
                    ViewGroup screenContentView = cell.getShortcutAndWidgetContainer();
                    for (int j = 0; j < screenContentView.getChildCount(); j++) {
                        View child = screenContentView.getChildAt(j);
                        if (LauncherEnvironmentManager.getInstance().isOriginFolderEnabled() && child instanceof OriginFolderIcon) {
                            OriginFolderIcon originFolderIcon = ((OriginFolderIcon) child);
                            // Unlike on the visible page, an origin folder here contributes all of
                            // its contents, not just the first page, and the folder view is kept
                            // for rebinding in updateOtherScreen.
                            updateResource.originFolderUpdateList.add(originFolderIcon);

                            if (originFolderIcon != null &&
                                originFolderIcon.getOriginFolder() != null &&
                                originFolderIcon.getOriginFolder().getFolderInfo() != null) {
                                VersionedList itemInfoList = originFolderIcon
                                        .getOriginFolder()
                                        .getFolderInfo().getContents();
                                if (itemInfoList != null) {
                                    allFolderAppCount += itemInfoList.size();
                                    updateResource.infoList.addAll(itemInfoList.getItems());
                                    Logger.d(TAG, "getUpdateItems OriginFolderIcon other " +
                                        "screen add: " +
                                        itemInfoList.getItems().size());
                                }
                            }
                        }
                        if (child instanceof ItemIcon) {
                            ItemIcon icon = (ItemIcon) child;
                            ItemInfo2 info = icon.getInfo();
                            if (info != null && info.getComponent2() != null && LauncherSpecialConstants.appGroupLaunchActivity.equals(info.getComponent2())) {
                                continue;
                            }
                            // Same appGroupLaunchActivity skip as on the visible page. A plain
                            // folder's contents are added here in one go, every page included.
                            updateResource.updateList.add(icon);
                            if (child instanceof FolderIcon) {
                                FolderIcon folderIcon = (FolderIcon) child;
                                if (folderIcon != null && folderIcon.getFolder() != null && folderIcon.getFolder().getFolderInfo() != null) {
                                    VersionedList itemInfoList = folderIcon.getFolder().getFolderInfo().getContents();
                                    if (itemInfoList != null) {
                                        allFolderAppCount += itemInfoList.size();
                                        updateResource.infoList.addAll(itemInfoList.getItems());
                                        Logger.d(TAG, "getUpdateItems FolderIcon other screen add: " + itemInfoList.getItems().size());
                                    }
                                }

                            }
                            if (child instanceof ShortcutIcon) {
                                allFolderAppCount += 1;
                                updateResource.infoList.add(((ShortcutIcon) child).getInfo());
                            }
                        }
                        // Widgets found here go into the otherPaged lists; the visible-page widget
                        // lists of this resource stay empty.
                        if (child instanceof LauncherActivityViewContainer) {
                            updateResource.otherPagedWidgets.add((LauncherActivityViewContainer) child);
                        }
                        if (child instanceof LauncherAppWidgetHostView) {
                            updateResource.otherPagedOldPlanWidgets.add((LauncherAppWidgetHostView) child);
                            if (((LauncherAppWidgetHostView) child).isAiWidget()) {
                                collectAiWidgetItems((LauncherAppWidgetHostView) child, updateResource);
                            }
                        }
                    }
                }
            }
            Logger.d(TAG, "there are folder in other screen: " + allFolderAppCount);
            updateResource.initThreads(allFolderAppCount, false);
        }
        return updateResource;
    }

    /**
     * Adds every value of the widget's icon sparse array to infoList, in index order, so those
     * icons are regenerated with the rest of the pass; a null view is ignored.
     */
    public final void collectAiWidgetItems(LauncherAppWidgetHostView current, UpdateResource updateResource) {
        if (current != null) {
            SparseArray<ItemInfo2> outItemInfos = current.getAiWidgetIconList();
            for (int i = 0 ; i < outItemInfos.size(); i++) {
                ItemInfo2 item = outItemInfos.valueAt(i);
                updateResource.infoList.add(item);
            }
        }
    }

    /**
     * 收集桌面上的folder的Item
     * @param folder 需收集的文件夹
     * @param workspaceItemResource  只包含当前屏的updateResource
     * @param isCurrentPage true 为当前页
     */
    public final void collectFolderItems(FolderIcon folder, UpdateResource workspaceItemResource, boolean isCurrentPage) {
        // Only the paged view's first child counts as the first page: its icon infos go into a new
        // per-folder resource, and icons on later pages go into the page's
        // appsNotFirstPageOfFolder. A folder holding 9 and then 4 apps yields a resource with 9
        // infos and 1 thread, and 4 infos left for the background pass. The folder is mapped even
        // when its first page holds no icons.
        if (folder != null && folder.getFolder() != null) {
            UpdateResource folderResource = new UpdateResource();
            ViewGroup content = folder.getFolder().getFolderPagedView();
            for (int j = 0; j < content.getChildCount(); j++) {
                if (content.getChildAt(j) instanceof CellLayout) {
                    ViewGroup shortcutAndWidgets = ((CellLayout) content.getChildAt(j)).getShortcutAndWidgetContainer();
                    for (int k = 0; k < shortcutAndWidgets.getChildCount(); k++) {
                        if (shortcutAndWidgets.getChildAt(k) instanceof ItemIcon) {
                            ItemIcon child = (ItemIcon) shortcutAndWidgets.getChildAt(k);
                            if (j == 0) {
                                folderResource.infoList.add(child.getInfo());
                            } else {
                                workspaceItemResource.appsNotFirstPageOfFolder.add(child.getInfo());
                            }
                        }
                    }
                }
            }
            // Every caller in this class passes true, so the current-page thread scale applies.
            folderResource.initThreads(folderResource.infoList.size(), isCurrentPage);
            workspaceItemResource.appsInFirstPageOfFolderMap.put(folder, folderResource);
        }
    }

    /**
     * Sets the presenter's grid from the folder's span and lets distributeFolderIcons fill both
     * resources. When the container, presenter or folder info is missing, the folder is still
     * mapped with an empty resource; that resource gets a one-count latch, which the empty-list
     * branch of updateCurrentAppsSet releases.
     */
    public final void collectOriginFolderItems(OriginFolderIcon originFolder,
                                          UpdateResource workspaceItemResource, boolean isCurrentPage) {
        if (originFolder != null && originFolder.getOriginFolder() != null) {
            UpdateResource folderResource = new UpdateResource();
            if (originFolder.getContainerForIconInFolder() != null && originFolder.getContainerForIconInFolder().getPresenter() != null &&
                    originFolder.getInfo() != null && originFolder.getInfo() instanceof FolderInfo) {
                originFolder.getContainerForIconInFolder().getPresenter().
                        setGridSize(LauncherUtilities.getSpanX(originFolder.getInfo().getSpanX(),
                                originFolder.getInfo().getSpanY()), LauncherUtilities.getSpanY(originFolder.getInfo().getSpanX(),
                                originFolder.getInfo().getSpanY()));
                originFolder.getContainerForIconInFolder().getPresenter().distributeFolderIcons(workspaceItemResource, (FolderInfo) originFolder.getInfo(), folderResource);
            }
            folderResource.initThreads(folderResource.infoList.size(), isCurrentPage);
            workspaceItemResource.appsInFirstPageOfOriginFolderMap.put(originFolder, folderResource);
        }
    }

    /**
     * Adds the overflow container's single child to the list matching its kind, tested as an icon
     * first, then a host view, then an activity-view container; nothing is added when the overflow
     * is empty or has no child. The icon case also adds its info, so the overflow icon is
     * regenerated with the visible page.
     */
    public final void addOverFlowContents(CopyOnWriteArrayList<ItemInfo2> updateInfoList, List<ItemIcon> updateList, List<LauncherActivityViewContainer> otherPagedWidgets, List<LauncherAppWidgetHostView> otherPagedOldPlanWidgets) {
        Launcher mLauncher = Launcher.getInstance();
        if (updateList == null || otherPagedWidgets == null || otherPagedOldPlanWidgets == null) {
            Logger.d(TAG, "addOverFlowContents : widgetResource parameters is null, return.");
            return;
        }
        if (mLauncher == null) {
            return;
        }
        Logger.d(TAG, "addOverFlowContents updateList:" + updateList.size() + ",otherPagedWidgets:" + otherPagedWidgets.size() + ",otherPagedOldPlanWidgets:" + otherPagedOldPlanWidgets.size());
        OverFlowContainerIconView overFlowIcon = mLauncher.getOverflowIcon();
        View overflowChild = overFlowIcon.getOverFlowItemIcon();
        if (!overFlowIcon.isEmpty() && overflowChild != null) {
            if (overflowChild instanceof ItemIcon) {
                ItemIcon overFlowItemIcon = (ItemIcon) overflowChild;
                updateList.add(overFlowItemIcon);
                updateInfoList.add(overFlowItemIcon.getInfo());
            } else if (overflowChild instanceof LauncherAppWidgetHostView) {
                otherPagedOldPlanWidgets.add((LauncherAppWidgetHostView) overflowChild);
            } else if (overflowChild instanceof LauncherActivityViewContainer) {
                otherPagedWidgets.add((LauncherActivityViewContainer) overflowChild);
            }
        }
        Logger.d(TAG, "addOverFlowContents done updateList:" + updateList.size() + ",otherPagedWidgets:" + otherPagedWidgets.size() + ",otherPagedOldPlanWidgets:" + otherPagedOldPlanWidgets.size());
    }

    /**
     * Dispatches two messages through ResponsibilityChainManager with the same priority: one to
     * the overflow target carrying the task, and one to the slider indicator that cannot be
     * cancelled and carries no runnable. updateCurrentScreen passes pendingRunnable here, with
     * iconChangeType as the priority.
     */
    public void postAnimTask(Runnable task, int taskPriority) {
        RunnableMessage overflowMsg = new RunnableMessage(57, LauncherMessage.Target.OVERFLOW);
        overflowMsg.setSender("IconStyleChangeTask");
        overflowMsg.setPriority(taskPriority);
        overflowMsg.setRunnable(task);
        ResponsibilityChainManager.getInstance().dispatch(overflowMsg);
        RunnableMessage runnableMessage = new RunnableMessage(64, LauncherMessage.Target.SLIDERINDICATOR);
        runnableMessage.setSender("IconStyleChangeTask");
        runnableMessage.setPriority(taskPriority);
        runnableMessage.setCancelable(false);
        ResponsibilityChainManager.getInstance().dispatch(runnableMessage);
    }

    public boolean isFinished() {
        return updateFinished;
    }

    public boolean isOnlyUpdateHotseat() {
        return onlyUpdateHotseat;
    }

    /**
     * Returns the id of the page the workspace shows, or 0 when the launcher, workspace or page is
     * missing; from only labels the log lines.
     */
    public long getCurrentAnimScreen(String from) {
        Launcher mLauncher = Launcher.getInstance();
        if (mLauncher != null) {
            Workspace mWorkspace = mLauncher.getWorkspace();
            if (mWorkspace != null) {
                CellLayout layout = mWorkspace.getCurrentScreen();
                if (layout != null) {
                    Logger.d(TAG, "getCurrentAnimScreen.current screen: " + layout.getScreenId() + ", caller:" + from);
                    return layout.getScreenId();
                }
            }
        }
        Logger.d(TAG, "getCurrentAnimScreen.current anim screen is 0. caller:" + from);
        return 0L;
    }

    /**
     * Init the start status of the icon style change
     */
    public final void initUpdateState() {
        // A hotseat-only run drops the hotseat redraw manager before anything is collected.
        if (onlyUpdateHotseat) {
            IconManager.getInstance().setHotseatIconRedrawManager(null);
        }

        // Parameter info, when present, takes precedence over the current ThemeUtils settings.
        if (iconStyleParameterInfo != null) {
            iconSize = iconStyleParameterInfo.getIconStyle();
            iconStyle = iconStyleParameterInfo.getIconSize();
            iconShape = iconStyleParameterInfo.getIconShape();
            iconStyleChanged = (iconStyleParameterInfo.getTitleShow() == 1);
        } else {
            iconSize = ThemeUtils.getCurrentThemeStyle();
            iconStyle = ThemeUtils.getIconRadiusSetting();
            iconShape = ThemeUtils.getIconSizeSetting();
            iconStyleChanged = LauncherEnvironmentManager.getInstance().isTitleShown();
        }
        // Rebuilt on every run from the launcher-apps list for the current user; a later entry
        // with the same component overwrites an earlier one.
        activityInfoMap.clear();
        for (LauncherActivityInfo info : LauncherAppsCompat2.getInstance(
                LauncherApplication.getInstance()).getActivityList(null,
                UserHandleCompat.getMyUser())) {
            activityInfoMap.put(info.getComponentName(), info);
        }

        // Must be set before getUpdateItems, which uses it to choose the visible page.
        currentScreenId = getCurrentAnimScreen("init");
        // Collecting the visible page first fills appsNotFirstPageOfFolder, which the next line
        // copies into the other-screen list before the other pages are gathered; that branch does
        // not clear the list, so the seeded infos survive.
        currentScreenItems = getUpdateItems(true, currentScreenItems, onlyUpdateHotseat);
        if (!onlyUpdateHotseat) {
            otherScreenItems.infoList.addAll(currentScreenItems.appsNotFirstPageOfFolder);
            otherScreenItems = getUpdateItems(false, otherScreenItems, false);
        } else {
            UpdateResource tmpResource = new UpdateResource();
            tmpResource.infoList.addAll(currentScreenItems.infoList);
            updateCurrentAppsSet(tmpResource);
        }
    }

    /**
     * Starts the icon style change.
     */
    public void updateIcons() {
        // While the launcher is loading, or when there is no model, the task only removes itself
        // from DesktopIconUpdater and returns, before anything is paused or disabled that would
        // need undoing.
        if (LauncherEnvironmentManager.getInstance().isLoading()) {
            Logger.d(TAG, "updateIcons return ,current is loading.");
            DesktopIconUpdater.removeTask(this);
            return;
        }
        if (LauncherModel.getInstance(LauncherApplication.getInstance()) == null) {
            Logger.dTagged(TAG, LauncherSpecialConstants.iconStyleBusiness, " LauncherModel is null , so return ");
            DesktopIconUpdater.removeTask(this);
            return;
        }

        // Paused here and restarted in finishUpdate; the change handler disabled just below is
        // re-enabled by updateOthers, by finishUpdate or by the failure path of
        // updateCurrentScreen.
        SugUiUpdateController.getInstance().pauseUpdateContent("icon_update_start");
        SpProxy.setIconInDbDirty(true);

        ChangedManager.getInstance(LauncherApplication.getInstance())
                .disableChangedHandler(0L, "startUpdateIcons");
        startTime = System.currentTimeMillis();
        // A reused task starts clean, since a previous stop is forgotten before any worker reads
        // the flag. Everything below runs on the calling thread, which updateCurrentScreen then
        // holds until the visible page's workers have all counted down.
        stopped = false;
        updateFinished = false;
        iconCacheManager = LauncherAppsCompat2.getInstance(LauncherApplication.getInstance());
        initUpdateState();
        updateDownLoadIcon();
        updateCurrentScreen();
    }

    /**
     * Updates current screen icon first
     */
    public final void updateCurrentScreen() {
        // hotseatOnly is true exactly when iconChangeType equals iconChangeTypeAll; it is only
        // passed on to the animations, the widget sizing and the overflow refresh.
        boolean hotseatOnly = iconChangeType == iconChangeTypeAll;
        Logger.d(TAG, "updateCurrentScreen");
        // Folder workers start before the visible page's own workers. For origin folders under
        // animation, this thread then waits for each folder in turn before building that folder's
        // animation drawables.
        if (LauncherEnvironmentManager.getInstance().isOriginFolderEnabled()) {
            for (Map.Entry<OriginFolderIcon, UpdateResource> entry : currentScreenItems.appsInFirstPageOfOriginFolderMap.entrySet()) {
                updateCurrentAppsSet(entry.getValue());
            }
            if (this.doAnimation) {
                for (Map.Entry<OriginFolderIcon, UpdateResource> entry : currentScreenItems.appsInFirstPageOfOriginFolderMap.entrySet()) {
                    OriginFolderIcon originFolderIcon = entry.getKey();
                    UpdateResource tempCurrentScreenItem = entry.getValue();
                    try {
                        CountDownLatch latch = tempCurrentScreenItem.countDownLatch;
                        if (latch != null) {
                            latch.await();
                        }
                        Logger.d(TAG, "updateCurrentScreen_first oroginfolderResource" +
                                ".countDownLatch " + "await...." + "; " + originFolderIcon.getTitle());
                    } catch (Exception e) {
                    }
                    // Within this class only stopUpdate sets stopped to true, and it has already
                    // called finishUpdate, so returning here needs no further cleanup.
                    boolean stop = stopped;
                    if (stop) {
                        Logger.d(TAG, "updateCurrentScreen. showFolderFakeIcon mStop " + stopped);
                        return;
                    }
                    IconStyleUtil.refreshOriginFolderIcon(originFolderIcon,
                            originFolderOldDrawableCache,
                            originFolderAnimOldDrawableCache,
                            iconStyleParameterInfo, activityInfoMap, originFolderAnimNewDrawableCache, stop);
                }
            }
        } else {
            // Without origin folders, the plain folder resources are started here and waited for
            // further down.
            for (Map.Entry<FolderIcon, UpdateResource> entry : currentScreenItems.appsInFirstPageOfFolderMap.entrySet()) {
                updateCurrentAppsSet(entry.getValue());
            }
        }

        // 更新当前屏所有桌面Icon中除文件夹外的Icon信息。
        updateCurrentAppsSet(currentScreenItems);

        // 更新当前屏所有桌面Icon中文件夹的Icon信息。
        if (LauncherEnvironmentManager.getInstance().isOriginFolderEnabled()) {
            // When animating, these latches were already awaited above and an opened latch returns
            // at once; without animation this is the first wait.
            for (Map.Entry<OriginFolderIcon, UpdateResource> entry : currentScreenItems.appsInFirstPageOfOriginFolderMap.entrySet()) {
                OriginFolderIcon folder = entry.getKey();
                UpdateResource folderResource = entry.getValue();
                try {
                    CountDownLatch latch = folderResource.countDownLatch;
                    if (latch != null) {
                        latch.await();
                    }
                    Logger.d(TAG, "updateCurrentScreen_second oroginfolderResource" +
                            ".countDownLatch " + "await....");
                } catch (Exception e) {
                }
                if (folder != null && folder.getOriginFolder() != null && folder.getOriginFolder().getOriginFolderPagedView() != null) {
                    // updateOriginFolderIconsInFolder rebinds the folder only when not animating;
                    // under animation the drawables built above are left to the origin-folder
                    // animation.
                    updateOriginFolderIconsInFolder(
                            folder.getOriginFolder().getOriginFolderPagedView().getOriginFolderInfo(),
                            folder, iconStyleParameterInfo, iconShape);
                }
            }
        } else {
            for (Map.Entry<FolderIcon, UpdateResource> entry : currentScreenItems.appsInFirstPageOfFolderMap.entrySet()) {
                FolderIcon folder = entry.getKey();
                UpdateResource folderResource = entry.getValue();
                try {
                    CountDownLatch latch = folderResource.countDownLatch;
                    if (latch != null) {
                        latch.await();
                    }
                    Logger.d(TAG, "updateCurrentScreen folderResource.countDownLatch " +
                            "await....");
                } catch (Exception e) {
                }
                // An interrupted wait is swallowed by the catch above, and the folder is still
                // processed.
                updateFolderIconsInFolder(folder.getFolder().getFolderInfo(), folder,
                        iconStyleParameterInfo, iconShape);
            }
        }
        // Once this latch opens, every visible-page worker has returned, so the drawable caches
        // are complete for the visible page; runnables those workers posted may still be queued on
        // the main handler.
        try {
            CountDownLatch latch = currentScreenItems.countDownLatch;
            if (latch != null) {
                latch.await();
            }
            Logger.d(TAG,
                    "updateCurrentScreen mCurrentScreenItems.countDownLatch " + "await....");

        } catch (Exception e) {
        }
        if (Launcher.getInstance() != null &&
                Launcher.getInstance().getWorkspace() != null && Launcher.getInstance().getHotseat() != null) {
            if (currentScreenItems != null && currentScreenItems.updateList != null) {
                Logger.d(TAG, "mCurrentScreenItems.updateList.size(): " + currentScreenItems.updateList.size());
                // Second pass over the visible icons on this thread: component groups get a fresh
                // mix drawable and badge counts are refreshed. Widget infos, folder infos and
                // items with order index -999 are skipped.
                for (int i = 0; i < currentScreenItems.updateList.size(); i++) {
                    final ItemIcon link = currentScreenItems.updateList.get(i);
                    if (link != null && link.getPresenter() != null && link.getPresenter().getInfo() != null) {
                        if (stopped) {
                            Logger.d2(TAG, "mCurrentScreenItems.updateList stop:" + link.getTitle() + ", IconStyleChangeTask:" + this);
                            return;
                        }
                        Logger.d2(TAG, "mCurrentScreenItems.updateList item: " + link.getTitle());
                        ItemInfo2 itemInfo = link.getPresenter().getInfo();
                        if (!(itemInfo instanceof LauncherAppWidgetInfo) && itemInfo.getOrderIndex() != -999L && !(itemInfo instanceof FolderInfo)) {
                            // The mix drawable is built here, off the main thread. With animation
                            // it goes into the four maps and the continue skips the badge refresh;
                            // otherwise it is posted to the view.
                            if (itemInfo instanceof ComponentGroupInfo) {
                                final BitmapDrawable newMixDrawable = (BitmapDrawable) ((ComponentIcon) link).createComponentDrawable(0.0F,
                                        (ComponentGroupInfo) itemInfo, false, false, true, false,
                                        false, iconStyle);
                                if (doAnimation) {
                                    BitmapDrawable newMixAnimDrawable = createAnimBitmapDrawable(newMixDrawable, false, link);
                                    BitmapDrawable oldMixAnimDrawable = createAnimBitmapDrawable((BitmapDrawable) link.getIconDrawable(), false, link);
                                    oldDrawableCache.put(link, link.getIconDrawable());
                                    animOldDrawableCache.put(link, oldMixAnimDrawable);
                                    newDrawableCache.put(link, newMixDrawable);
                                    animNewDrawableCache.put(link, newMixAnimDrawable);
                                    continue;
                                }
                                if (Launcher.getInstance() != null &&
                                        Launcher.getInstance().getHandler() != null) {
                                    Launcher.getInstance().getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            link.setIconDrawable(newMixDrawable, null);
                                            link.invalidate();
                                        }
                                    });
                                }
                            }
                            // The badge controller is refreshed once per qualifying icon; the
                            // calendar main activity is left out.
                            if (itemInfo.getAttribute() != null && itemInfo.getComponent2() != null) {
                                LauncherEnvironmentManager manager = LauncherEnvironmentManager.getInstance();
                                if (!LauncherSpecialConstants.calendarMainActivity.equals(itemInfo.getComponent2())) {
                                    manager.getIconBadgeController().refresh();
                                }
                            }
                        }
                    }
                }
            }
        }

        // 当前屏所有桌面Icon更新完成后，进行图标展示更新
        UpdateResource screenItems = currentScreenItems;
        if (screenItems != null && screenItems.widgets != null &&
                screenItems.oldPlanWidgets != null && screenItems.otherPagedWidgets != null &&
                screenItems.otherPagedOldPlanWidgets != null) {
            if (Launcher.getInstance() != null) {
                // Everything in this runnable touches views. It is queued after the runnables the
                // visible-page workers posted before counting down, so it runs after them, and its
                // stop check covers a stop issued while this thread was waiting.
                Launcher.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (stopped) {
                            Logger.d2(TAG, "update current screen stop before animation, " +
                                    "IconStyleChangeTask:" + IconStyleChangeTask.this);
                            return;
                        }
                        // Overflow entries leave the two anim maps before the animations start, so
                        // the overflow icon is not animated with the others; its entry in
                        // newDrawableCache is picked up by startOverFlowIconStyleAnim further
                        // down.
                        removeOverFlowIconFromCache();
                        endTime = System.currentTimeMillis();
                        Logger.d(TAG, "create current screen icon duration:" + (endTime -
                                startTime) + ", currentAnimScreen:" + currentScreenId +
                                "mWidgets size:" + currentScreenItems.widgets.size() +
                                ",mOldPlanWidgets size:" + currentScreenItems.oldPlanWidgets.size() +
                                ", doAnimate:" + doAnimation);
                        // With origin folders enabled two animations run, one over the
                        // origin-folder maps and one over the plain icon maps, both with the same
                        // six timing values; without them only the icon animation runs.
                        if (doAnimation) {
                            if (LauncherEnvironmentManager.getInstance().isOriginFolderEnabled()) {
                                OriginFolderIconStyleChangeAnim originFolderAnim = new OriginFolderIconStyleChangeAnim
                                        (IconStyleChangeTask.this, hotseatOnly, currentScreenId, false, iconStyleParameterInfo);
                                originFolderAnim.initAnimProgress(400, 300, 450, 450, 680, 230);
                                originFolderAnim.startAnim(originFolderAnimOldDrawableCache, originFolderAnimNewDrawableCache, originFolderNewDrawableCache);
                                widgetStyleChangeAnim = originFolderAnim;

                                IconStyleChangeAnim styleChangeAnim = new IconStyleChangeAnim
                                        (IconStyleChangeTask.this, hotseatOnly, currentScreenId, false, iconStyleParameterInfo);
                                styleChangeAnim.initAnimProgress(400, 300, 450, 450, 680, 230);
                                styleChangeAnim.startAnim(animOldDrawableCache, animNewDrawableCache, newDrawableCache);
                                iconStyleChangeAnim = styleChangeAnim;
                            } else {
                                IconStyleChangeAnim styleChangeAnim = new IconStyleChangeAnim
                                        (IconStyleChangeTask.this, hotseatOnly, currentScreenId, false, iconStyleParameterInfo);
                                styleChangeAnim.initAnimProgress(400, 300, 450, 450, 680, 230);
                                styleChangeAnim.startAnim(animOldDrawableCache, animNewDrawableCache, newDrawableCache);
                                iconStyleChangeAnim = styleChangeAnim;
                            }
                        }

                        // The deform style gets the same six values as the icon animation when
                        // animating, and a shorter fixed set otherwise.
                        if (doAnimation) {
                            AbstractDeformIonStyle.initAnimProgress(400, 300, 450, 450, 680, 230);
                        } else {
                            // 默认值init
                            AbstractDeformIonStyle.initAnimProgress(16, 16, 32, 32, 48, 16);
                        }
                        LauncherEnvironmentManager.getInstance().applyIconStyle(iconStyle);
                        // Widgets on the visible page are resized through the deform manager,
                        // which also receives this resource's other-page lists; with no
                        // visible-page widget, the style is applied again instead.
                        if (currentScreenItems.widgets.size() > 0 || currentScreenItems.oldPlanWidgets.size() > 0) {
                            DeformIconStyleManager.getInstance().applyWidgetSizeWithAnim(
                                    currentScreenItems.otherPagedWidgets,
                                    currentScreenItems.widgets,
                                    currentScreenItems.otherPagedOldPlanWidgets,
                                    currentScreenItems.oldPlanWidgets,
                                    iconStyle, doAnimation, hotseatOnly, iconStyleParameterInfo, currentScreenId);
                        } else {
                            LauncherEnvironmentManager.getInstance().applyIconStyle(iconStyle);
                        }
                        Launcher mLauncher = Launcher.getInstance();
                        if (mLauncher != null) {
                            Hotseat mHotseat = mLauncher.getHotseat();
                            if (mHotseat != null) {
                                mHotseat.updateLayout(false);
                            }
                        }
                        // Must run before postAnimTask on the next line, since it is what sets
                        // pendingRunnable for the overflow icon.
                        startOverFlowIconStyleAnim(iconSize, iconStyle, hotseatOnly, iconStyleChanged);
                        Logger.i(TAG, "mOldDrawableCache.size = " + (oldDrawableCache == null ? null : Integer.valueOf(oldDrawableCache.size())) + "; " + "mNewDrawableCache.size() = " + (newDrawableCache == null ? null : Integer.valueOf(newDrawableCache.size())) + "; " + "mAnimOldDrawableCache.size = " + (animOldDrawableCache == null ? null : Integer.valueOf(animOldDrawableCache.size())) + "; " + "mAnimNewDrawableCache.size() = " + (animNewDrawableCache != null ? Integer.valueOf(animNewDrawableCache.size()) : null) + "; " + "isCurrentPage= true");
                        postAnimTask(pendingRunnable, iconChangeType);
                    }
                });
            }
            // Without animation, the special fullscreen activities get their cached icons
            // refreshed when supported, and the other pages are processed on this thread at once.
            // The runnable posted above still runs on the main handler before anything
            // updateOthers posts.
            if (!doAnimation) {
                if (LauncherEnvironmentManager.getInstance().supportSpecialIconRefresh()) {
                    for (ComponentName refreshIconCmpt : LauncherSpecialConstants.fullscreenActivities) {
                        IconCache.getInstance().refreshAppIcon(refreshIconCmpt);
                    }
                }
                updateOthers("IconStyleUpdateCurrentScreen");
            }
            return;
        }
        // Reached only when one of the resource's lists is null; the change handler disabled in
        // updateIcons is re-enabled here with no delay.
        Logger.dTagged(TAG, LauncherSpecialConstants.iconStyleBusiness, "mCurrentScreenItems == null,mNewDrawableCache update icon :failed");
        ChangedManager.getInstance(LauncherApplication.getInstance()).enableChangedHandlerDelay(0L);
    }

    /**
     * 更新文件夹的图标
     * @param folder 需更新的文件夹
     * @param iconStyleParameterInfo 需要更改的属性
     */
    public void updateOriginFolderIconsInFolder(final FolderInfo folder, final OriginFolderIcon originFolderIcon, IconStyleInfo iconStyleParameterInfo, int iconChangeType) {
        // Returns before posting when stopped. The posted work runs only when not animating: the
        // folder is rebound, its title made fully opaque, its preview refreshed and a
        // container-based style applied.
        if (stopped) {
            Logger.d2(TAG, "doOriginInternalInFolder stop:" + (folder != null ? folder.getTitle() : "null") + ", IconStyleChangeTask:" + this);
            return;
        }
        if (Launcher.getInstance() != null) {
            Launcher.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (originFolderIcon != null && folder != null && !doAnimation) {
                        originFolderIcon.bind(folder);
                        if (originFolderIcon.getTextView() != null && originFolderIcon.getTextView().getTextColors() != null) {
                            originFolderIcon.setTextColor(originFolderIcon.getTextView().getTextColors().withAlpha(255));
                        }
                        originFolderIcon.refreshFolderPreview();
                        // Container -100 takes the workspace style; every other container takes
                        // the hotseat style.
                        if (originFolderIcon.getItemContainer() == -100L) {
                            originFolderIcon.applyWorkspaceStyle();
                        } else {
                            originFolderIcon.applyHotseatStyle();
                        }
                    }
                }
            });
        }
    }

    /**
     * 生成文件夹新旧图标并放入缓存
     * @param folder 需更新的文件夹
     * @param iconStyleParameterInfo 需要更改的属性
     */
    public void updateFolderIconsInFolder(final FolderInfo folder, final ItemIcon icon, IconStyleInfo iconStyleParameterInfo, final int iconChangeType) {
        // Up to the post this runs on the caller thread, computing the old and new style values,
        // the preview-less folder background and the old drawable. The bitmap work that composes
        // and caches the pair runs on the main handler.
        if (stopped) {
            Logger.d2(TAG, "doInternalInFolder stop:" + (folder != null ? folder.getTitle() : "null") + ", IconStyleChangeTask:" + this);
            return;
        }
        final int oldIconSize;
        final int oldIconStyle;
        final int oldIconShape;
        final boolean oldDrawText;
        final int iconSize;
        final int iconStyle;
        final int iconShape;
        final boolean drawText;
        // Old and new style values come from PelsaLiaManager when no parameter info is given.
        // Otherwise they come from the last and current values in the info.
        if (iconStyleParameterInfo == null) {
            oldIconSize = PelsaLiaManager.getInstance().getLastIconSize();
            oldIconStyle = PelsaLiaManager.getInstance().getLastIconStyle();
            oldIconShape = PelsaLiaManager.getInstance().getLastIconShape();
            oldDrawText = (PelsaLiaManager.getInstance().getLastIconTitle() == 1);
            iconSize = PelsaLiaManager.getInstance().getIconSize();
            iconStyle = PelsaLiaManager.getInstance().getIconStyle();
            iconShape = PelsaLiaManager.getInstance().getIconShape();
            drawText = (PelsaLiaManager.getInstance().getIconTitle() == 1);
        } else {
            oldIconSize = iconStyleParameterInfo.getLastIconSize();
            oldIconStyle = iconStyleParameterInfo.getLastIconStyle();
            oldIconShape = iconStyleParameterInfo.getLastIconShape();
            oldDrawText = (iconStyleParameterInfo.getLastTitleShow() == 1);
            iconSize = iconStyleParameterInfo.getIconSize();
            iconStyle = iconStyleParameterInfo.getIconStyle();
            iconShape = iconStyleParameterInfo.getIconShape();
            drawText = (iconStyleParameterInfo.getTitleShow() == 1);
        }
        // A null folder does nothing. The background starts as the default folder bitmap and is
        // replaced by a colored one, built with the new style values, when the folder's icon has a
        // cell span.
        if (folder != null) {
            Drawable mFolderIconWithoutPreview = new CopyableBitmapDrawable(
                    LauncherApplication.getInstance().getResources(),
                    IconFactory.getDefaultFolderIconBitmap());
            // Comes from the folder icon's cell span and falls back to 3 when any link in that
            // chain is null.
            final int sizeIndex;
            if (folder.getFolder() != null && folder.getFolder().getFolderIcon() != null && folder.getFolder().getFolderIcon().getCellAndSpan() != null) {
                sizeIndex = folder.getFolder().getFolderIcon().getCellAndSpan().getSizeIndex();
                mFolderIconWithoutPreview = new CopyableBitmapDrawable(
                        LauncherApplication.getInstance().getResources(),
                        FolderIconUtilities.getExploreFolderIconWithColor(
                                folder.getFolder().getFolderIcon().getCellAndSpan(),
                                folder.getFolder().getFolderIcon().getFolderColorIndex(),
                                iconSize, iconStyle,
                                LayoutMetrics.getScreenIndex(), iconShape,
                                folder.getFolder().getFolderIcon().getTitle(), folder.getOrderIndex(), drawText
                        ));
            } else {
                sizeIndex = 3;
            }

            final Drawable oldDrawable;
            // With icon-size adjustment enabled and a folder icon whose order index is neither
            // -100 nor -101, both the old drawable and the background go through
            // changeAppIconSize; in every other case the icon's current drawable is used as is.
            if (LauncherEnvironmentManager.getInstance().isIconSizeAdjustEnabled()) {
                if (folder.getItemIcon() instanceof FolderIcon) {
                    if (folder.getOrderIndex() != -100L && folder.getOrderIndex() != -101L) {
                        oldDrawable = new CopyableBitmapDrawable(
                                LauncherApplication.getInstance().getResources(),
                                LauncherUtilities.changeAppIconSize(IconProcessUtil.drawableToBitmap(icon
                                        .getIconDrawable()
                                )));
                        mFolderIconWithoutPreview = new CopyableBitmapDrawable(
                                LauncherApplication.getInstance().getResources(), LauncherUtilities.changeAppIconSize(IconProcessUtil.drawableToBitmap(mFolderIconWithoutPreview)));
                    } else {
                        oldDrawable = icon.getIconDrawable();
                    }
                } else {
                    oldDrawable = icon.getIconDrawable();
                }
            } else {
                oldDrawable = icon.getIconDrawable();
            }
            // 更新文件夹Icon样式
            if (Launcher.getInstance() != null && Launcher.getInstance().getHandler() != null) {
                Handler handler = Launcher.getInstance().getHandler();
                final Drawable folderIconWithoutPreview = mFolderIconWithoutPreview;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A stop issued after the post is honoured here, before any bitmap is
                        // built.
                        if (stopped) {
                            Logger.d2(TAG, "doInternalInFolder stop in main thread, IconStyleChangeTask:" + IconStyleChangeTask.this);
                            return;
                        }
                        Logger.d(TAG, "updateDesktopIconFolderInfo " +
                                "ThemeUtils.getIconSize() =" + ThemeUtils.getIconRadiusSetting() +
                                ", ThemeUtils.getIconStyle() =" + ThemeUtils.getCurrentThemeStyle() +
                                ", ThemeUtils.getIconShape() =" + ThemeUtils.getIconSizeSetting());
                        // The old face is the icon's old drawable with the left preview drawn over
                        // it; getOldFolderIconDrawable returns null when the folder has no left
                        // preview drawable.
                        BitmapDrawable shopFolderReIconDrawable = (BitmapDrawable) getOldFolderIconDrawable(folder, oldDrawable);
                        long itemContainer = icon.getItemContainer();
                        Bitmap newDefaultFolderIcon = null;
                        // The old bitmap is scaled according to container: container -101 uses
                        // createScaleBitmapCanvas, and any other uses createScaleBitmapDefault
                        // with the old style values; a null old drawable gives a null bitmap. The
                        // new bitmap below chooses its scaling by the folder's order index
                        // instead.
                        Bitmap oldFolderReIcon = itemContainer == -101L && shopFolderReIconDrawable != null
                                ? FolderIconUtilities.createScaleBitmapCanvas(shopFolderReIconDrawable.getBitmap())
                                : shopFolderReIconDrawable != null
                                ? FolderIconUtilities.createScaleBitmapDefault(shopFolderReIconDrawable.getBitmap(),
                                        sizeIndex, oldIconSize, oldIconStyle, oldIconShape, -100L, oldDrawText)
                                : null;
                        CopyableBitmapDrawable oldFolderDrawable = new CopyableBitmapDrawable(
                                icon.getResources(), oldFolderReIcon);
                        if (folder.getOrderIndex() == -101L) {
                            Drawable newFolderReIconDrawable = getNewFolderIconDrawable(folder,
                                    folderIconWithoutPreview, iconSize, iconStyle, iconChangeType, sizeIndex, drawText);
                            if (newFolderReIconDrawable != null) {
                                newDefaultFolderIcon = FolderIconUtilities
                                        .createScaleBitmapCanvas(
                                                ((BitmapDrawable) newFolderReIconDrawable)
                                                        .getBitmap());
                            } else {
                                Logger.e(TAG, "updateDesktopIcon " +
                                        "getNewFolderIconDrawable is null");
                            }
                        } else {
                            Drawable newFolderReIconDrawable = getNewFolderIconDrawable(folder,
                                    folderIconWithoutPreview, iconSize, iconStyle, iconChangeType, sizeIndex, drawText);
                            if (newFolderReIconDrawable != null) {
                                newDefaultFolderIcon = FolderIconUtilities
                                        .createScaleBitmapDefault(
                                                ((BitmapDrawable) newFolderReIconDrawable)
                                                        .getBitmap(),
                                        sizeIndex, iconSize,
                                        iconStyle, iconShape,
                                        -100L, drawText);
                            } else {
                                Logger.e(TAG, "updateDesktopIcon " +
                                        "getNewFolderIconDrawable is null");
                            }
                        }
                        // All four maps get the pair only when the new bitmap exists, and each
                        // side's drawable serves as both the plain and the anim entry.
                        if (newDefaultFolderIcon != null) {
                            // 替换缓存中的drawable
                            CopyableBitmapDrawable folderReIconDrawable = new CopyableBitmapDrawable(
                                    icon.getResources(), newDefaultFolderIcon);
                            oldDrawableCache.put(icon, oldFolderDrawable);
                            animOldDrawableCache.put(icon, oldFolderDrawable);
                            newDrawableCache.put(icon, folderReIconDrawable);
                            animNewDrawableCache.put(icon, folderReIconDrawable);
                        }
                        // Without animation the folder is rebound right away; with animation the
                        // cached pair is left for the animation.
                        if (!doAnimation && folder.getFolder() != null &&
                                folder.getFolder().getFolderIcon() != null) {
                            FolderIcon folderIcon = folder.getFolder().getFolderIcon();
                            folderIcon.bindFolderData(folder, true, true);
                        }
                    }
                });
            }
        }
    }

    /**
     * Builds the new folder face: the preview bitmap at the given size and style is drawn over the
     * background by createFolderIconDrawable, then scaled by getIconScale for sizeIndex. Returns
     * null when the info is not a folder, the preview bitmap is missing, or the background has no
     * positive size. updateFolderIconsInFolder passes the new style as oldIconStyle and its own
     * iconChangeType argument as maxSpanX.
     */
    public Drawable getNewFolderIconDrawable(ItemInfo2 itemInfo, Drawable oldFolderIconDrawable,
                                              int iconSize, int oldIconStyle, int maxSpanX, int sizeIndex, boolean drawText) {

        if (itemInfo != null && itemInfo.getItemIcon() instanceof FolderIcon) {
            FolderIcon targetFolderIcon = (FolderIcon) itemInfo.getItemIcon();
            // 获得文件夹缩略图
            FolderIconDrawable leftPreviewIcon = targetFolderIcon.getPreviewIcon();
            // Order index -101 remaps the style through ThemeUtils before the preview is drawn.
            if (itemInfo.getOrderIndex() == -101L) {
                oldIconStyle = ThemeUtils.remapIconStyleForEnv(oldIconStyle);
            }
            Bitmap previewFolderBackgroud = leftPreviewIcon
                    .getFolderPreviewBitmap(iconSize, oldIconStyle, maxSpanX, false, drawText);
            if (previewFolderBackgroud != null && oldFolderIconDrawable != null &&
                    oldFolderIconDrawable.getIntrinsicWidth() > 0 &&
                    oldFolderIconDrawable.getIntrinsicHeight() > 0) {
                Bitmap oldDefaultFolderReIcon = FolderIconUtilities.scaleBitmap(
                        ((BitmapDrawable) createFolderIconDrawable(
                                oldFolderIconDrawable,
                                previewFolderBackgroud,
                                (FolderInfo) itemInfo,
                                iconSize, drawText))
                                .getBitmap(),
                        FolderIconUtilities.getIconScale(sizeIndex, iconSize, oldIconStyle));
                return new CopyableBitmapDrawable(
                        LauncherApplication.getInstance().getResources(),
                        oldDefaultFolderReIcon);
            }
            Logger.dTagged(TAG, LauncherSpecialConstants.iconStyleBusiness, "getNewFolderIconDrawable folder previw icon is null " +
                    targetFolderIcon.getTitle());
        }
        Logger.dTagged(TAG, LauncherSpecialConstants.iconStyleBusiness, "getNewFolderIconDrawable icon is null " + itemInfo.getTitle());
        return null;
    }

    /**
     * 将旧文件夹图标与左侧缩略图合成
     */
    public final Drawable getOldFolderIconDrawable(ItemInfo2 itemInfo, Drawable oldFolderIconDrawable) {
        // Draws the old folder drawable into a fresh ARGB_8888 bitmap of its intrinsic size, then
        // lays the left preview's bitmap over it from the top-left corner; a missing preview
        // bitmap leaves just the old face. Bitmap.createBitmap rejects a width or height of zero
        // or less, so the drawable needs a positive intrinsic size.
        if (itemInfo != null && itemInfo.getItemIcon() instanceof FolderIcon) {
            FolderIconDrawable leftFolderIconDrawable = ((FolderIcon) itemInfo.getItemIcon()).getLeftFolderIconDrawable();
            if (leftFolderIconDrawable != null) {
                Bitmap bitmap = Bitmap.createBitmap(oldFolderIconDrawable.getIntrinsicWidth(),
                        oldFolderIconDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                oldFolderIconDrawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                oldFolderIconDrawable.draw(canvas);
                Bitmap leftBitmap = leftFolderIconDrawable.getIconBitmap();
                if (leftBitmap != null) {
                    canvas.drawBitmap(leftBitmap, 0.0F, 0.0F, drawPaint);
                }
                return new CopyableBitmapDrawable(itemInfo.getItemIcon().getResources(), bitmap);
            }
        }
        Logger.dTagged(TAG, LauncherSpecialConstants.iconStyleBusiness,
                "getOldFolderIconDrawable icon is null " + (itemInfo != null ? (Object) itemInfo.getTitle() : "and info is null"));
        return null;
    }

    /**
     * Create a new drawable as a top layer to the newOldFolderDrawable with preview drawable
     *
     * @param newOldFolderDrawable The drawable folder as a base
     * @param newPreviewDrawable   The preview drawable
     * @return The newly constructed drawble
     */
    public final Drawable createFolderIconDrawable(Drawable newOldFolderDrawable, Bitmap newPreviewDrawable, FolderInfo folderInfo, int iconCount, boolean drawText) {
        // The result has the base drawable's intrinsic size. The preview is drawn only when the
        // folder info leads to a folder icon; otherwise the base alone is returned. iconCount goes
        // to the title-rect and preview-position helpers as their size argument.
        final Bitmap newDefaultFolderReIcon = Bitmap.createBitmap(newOldFolderDrawable.getIntrinsicWidth(),
                newOldFolderDrawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(newDefaultFolderReIcon);
        NightModeHelper.disableNightMode(canvas);
        newOldFolderDrawable.setBounds(0, 0, newDefaultFolderReIcon.getWidth(),
                newDefaultFolderReIcon.getHeight());
        newOldFolderDrawable.draw(canvas);
        if (folderInfo != null && folderInfo.getFolder() != null && folderInfo.getFolder().getFolderIcon() != null) {
            Rect mTempBounds = FolderIconUtilities.getFolderTitleRect(folderInfo.getFolder().getFolderIcon().getCellAndSpan(), iconCount, LayoutMetrics.getScreenIndex(), drawText);
            // These lines treat the helper's right and bottom values as distances from the far
            // edges and turn them into coordinates: for a base 200 pixels wide and a right value
            // of 20, right becomes 180.
            mTempBounds.right = newOldFolderDrawable.getIntrinsicWidth() - mTempBounds.right;
            mTempBounds.bottom = newOldFolderDrawable.getIntrinsicHeight() - mTempBounds.bottom;

            // The clip rect is grown by folderBorderInset on all four sides, so with an inset of 2
            // that right edge reaches 182; only the preview drawn after clipRect is clipped, not
            // the base drawn before it.
            mTempBounds.left -= DeformIconStyleManager.getInstance().folderBorderInset;
            mTempBounds.top -= DeformIconStyleManager.getInstance().folderBorderInset;
            mTempBounds.right += DeformIconStyleManager.getInstance().folderBorderInset;
            mTempBounds.bottom += DeformIconStyleManager.getInstance().folderBorderInset;

            canvas.clipRect(mTempBounds);
            Point previewPos = FolderIconUtilities.getFolderIconPreviewPosition(
                    newOldFolderDrawable.getIntrinsicWidth(),
                    newOldFolderDrawable.getIntrinsicHeight(),
                    newPreviewDrawable.getWidth(), newPreviewDrawable.getHeight(),
                    folderInfo.getFolder().getFolderIcon().getCellAndSpan(), iconCount, drawText
            );
            canvas.drawBitmap(newPreviewDrawable, previewPos.x, previewPos.y, drawPaint);
        }
        return new CopyableBitmapDrawable(folderInfo.getItemIcon()
                .getResources(), newDefaultFolderReIcon);
    }

    /**
     * Removes at most one entry with container -107 from each anim map, stopping at the first
     * match; removing while iterating is allowed on a ConcurrentHashMap. Entries for other
     * containers stay in place.
     */
    public final void removeOverFlowIconFromCache() {
        Logger.dTagged(TAG, LauncherSpecialConstants.iconStyleBusiness, " removeOverFlowIcon mAnimOldDrawableCache size:" + animOldDrawableCache.size() + ",mAnimNewDrawableCache size:" + animNewDrawableCache.size());
        if (animOldDrawableCache.size() > 0) {
            for (Map.Entry<ItemIcon, Drawable> entry : animOldDrawableCache.entrySet()) {
                ItemIcon itemIcon = entry.getKey();
                Drawable oldDrawable = entry.getValue();
                if (itemIcon != null) {
                    if (itemIcon.getItemContainer() == -107L) {
                        Logger.v(TAG, " removeOverFlowIcon old icon :" + itemIcon.getTitle() + ",drawable:" + oldDrawable.getIntrinsicWidth()
                                + "," + oldDrawable.getIntrinsicHeight());
                        animOldDrawableCache.remove(itemIcon);
                        break;
                    }
                } else {
                    Logger.w(TAG, "removeOverFlowIcon mAnimOldDrawableCache itemIcon is null");
                }
            }
        }
        if (animNewDrawableCache.size() > 0) {
            for (Map.Entry<ItemIcon, Drawable> entry : animNewDrawableCache.entrySet()) {
                ItemIcon itemIcon = entry.getKey();
                Drawable newDrawable = entry.getValue();
                if (itemIcon != null) {
                    if (itemIcon.getItemContainer() == -107L) {
                        Logger.v(TAG, " removeOverFlowIcon new icon :" + itemIcon.getTitle() + ",drawable:" + newDrawable.getIntrinsicWidth()
                                + "," + newDrawable.getIntrinsicHeight());
                        animNewDrawableCache.remove(itemIcon);
                        break;
                    }
                } else {
                    Logger.w(TAG, "removeOverFlowIcon mAnimNewDrawableCache itemIcon is null");
                }
            }
        }
    }

    /**
     * Takes the first entry of newDrawableCache whose icon sits in container -107, stores a
     * pending refresh for it and removes it from the map. The last parameter reaches
     * refreshOverFlowItemIcon, and updateCurrentScreen passes iconStyleChanged for it.
     */
    public final void startOverFlowIconStyleAnim(int iconSize, int iconStyle, boolean hotseatOnly, boolean doAnimation) {
        Logger.dTagged(TAG, LauncherSpecialConstants.iconStyleBusiness, " startOverFlowIconStyleAnim mNewDrawableCache size:" + newDrawableCache.size());
        if (newDrawableCache != null && newDrawableCache.size() > 0) {
            for (final Map.Entry<ItemIcon, Drawable> entry : newDrawableCache.entrySet()) {
                final ItemIcon itemIcon = entry.getKey();
                Drawable newDrawable = entry.getValue();
                if (itemIcon != null) {
                    if (itemIcon.getItemContainer() == -107L) {
                        Logger.dTagged(TAG, LauncherSpecialConstants.iconStyleBusiness, " startOverFlowIconStyleAnim update icon :" + itemIcon.getTitle() + ",drawable:" + newDrawable.getIntrinsicWidth()
                                + "," + newDrawable.getIntrinsicHeight());
                        setPendingRefresh(itemIcon, newDrawable, iconSize, iconStyle, hotseatOnly, doAnimation);
                        newDrawableCache.remove(itemIcon);
                        break;
                    }
                } else {
                    Logger.w(TAG, "startOverFlowIconStyleAnim itemIcon is null");
                }
            }
        }
    }

    /**
     * Captures the arguments in a new runnable and replaces any previous pendingRunnable; nothing
     * runs until postAnimTask dispatches it.
     */
    public final void setPendingRefresh(final ItemIcon icon, final Drawable drawable, final int iconSize, final int iconStyle, final boolean hotseatOnly, final boolean doAnimation) {
        pendingRunnable = new Runnable() {
            @Override
            public void run() {
                refreshOverFlowItemIcon(icon, drawable, iconSize, iconStyle, hotseatOnly, doAnimation);
            }
        };
    }

    /**
     * The container view that holds an activity view, found among its ancestors; null when the
     * view is detached.
     */
    private static LauncherActivityViewContainer findActivityViewContainer(View view) {
        if (view == null) {
            return null;
        }
        android.view.ViewParent parent = view.getParent();
        // Climbs until it meets a container or runs out of parents, so null also comes back when
        // no ancestor is a container.
        while (parent != null && !(parent instanceof LauncherActivityViewContainer)) {
            parent = parent.getParent();
        }
        return (LauncherActivityViewContainer) parent;
    }

    /**
     * Restores full icon and text opacity, then picks the drawable. Item type 10 gets a folder
     * bitmap rebuilt from the live ThemeUtils settings and ignores the drawable passed in. Info
     * types 40 and 41, dynamic icons and icons without presenter info take the passed drawable.
     * Every other icon first sets its label visibility from the environment's title setting.
     */
    public final void refreshOverFlowItemIcon(ItemIcon icon, Drawable drawable, int iconSize, int iconStyle, boolean hotseatOnly, boolean doAnimation) {
        Logger.dTagged(TAG, LauncherSpecialConstants.iconStyleBusiness, " refreshOverFlowItemIcon update overflow icon------ :" + icon.getTitle() + ",drawable:" + drawable.getIntrinsicWidth()
                + "," + drawable.getIntrinsicHeight());
        icon.setItemIconDrawableAlpha(255);
        if (icon.getTextColors() != null) {
            icon.setTextColor(icon.getTextColors().withAlpha(255));
        }
        if (icon.getPresenter() != null && icon.getPresenter().getInfo() != null) {
            if (icon.getItemType() == 10) {
                icon.setIconDrawable(new CopyableBitmapDrawable(
                        LauncherApplication.getInstance().getResources(), IconFactory.createFolderBitmapSized(icon.getPresenter().getInfo(), ThemeUtils.getIconRadiusSetting(), ThemeUtils.getCurrentThemeStyle(), ThemeUtils.getIconSizeSetting(), doAnimation)), null);
            } else if (icon.getPresenter() != null && icon.getPresenter().getInfo() != null && (icon.getPresenter().getInfo().getType() == 40 || icon.getPresenter().getInfo().getType() == 41)) {
                icon.setIconDrawable(drawable, null);
            } else if (DynamicIconBase.isDynamicIcon(icon.getComponentName())) {
                icon.setIconDrawable(drawable, null);
            } else {
                if (LauncherEnvironmentManager.getInstance().isTitleShown()) {
                    icon.setLabelVisible(true);
                } else {
                    icon.setLabelVisible(false);
                }
                icon.setIconDrawable(drawable, null);
            }
        } else {
            icon.setIconDrawable(drawable, null);
        }
        // A folder redraws its preview in the new style.
        if (icon instanceof FolderIcon && ((FolderIcon) icon).getPreviewIcon() != null
                && icon.getPresenter() != null && icon.getPresenter().getInfo() != null) {
            ((FolderIcon) icon).getPreviewIcon().drawFolderIconIfReady(false, true, true,
                    icon.getPresenter().getInfo(), hotseatOnly, iconSize, iconStyle,
                    ThemeUtils.getIconSizeSetting(), LauncherEnvironmentManager.getInstance().isTitleShown());
        }
        icon.invalidate();
    }

    /**
     * Order matters here: each anim-old map's keys have their animation reference cleared before
     * the map is emptied, since the keys are the only handle to those views. Also releases both
     * item resources, clears the shortcut change cache, and empties and drops both animation
     * objects.
     */
    public void releaseCaches() {
        Logger.d(TAG, "release: mOldDrawableCache.size = " + (oldDrawableCache == null ? null : Integer.valueOf(oldDrawableCache.size())) +
                "; mNewDrawableCache.size() = " + (newDrawableCache == null ? null : Integer.valueOf(newDrawableCache.size())) +
                "; mAnimOldDrawableCache.size = " + (animOldDrawableCache == null ? null : Integer.valueOf(animOldDrawableCache.size())) +
                "; mAnimNewDrawableCache.size() = " + (animNewDrawableCache == null ? null
                : animNewDrawableCache.size() + ", mNewInfoDrawableCache size : " + newInfoDrawableCache.size()
                + "mOriginFolderOldDrawableCache size : " + originFolderOldDrawableCache.size()
                + ", mOriginFolderAnimOldDrawableCache size : " + originFolderAnimOldDrawableCache.size()
                + ",  mOriginFolderNewDrawableCache size : " + originFolderNewDrawableCache.size()
                + " , mOriginFolderNewDrawableCache size :" + originFolderNewDrawableCache.size()
                + ", mOriginFolderAnimNewDrawableCache size:" + originFolderAnimNewDrawableCache.size())
                + "; isCurrentPage= true");

        if (iconStyleChangeAnim != null) {
            Logger.d(TAG, "updateOthers mIconStyleChangeAnim.mAnimNewIconDrawableMap size " +
                    iconStyleChangeAnim.oldDrawableCache.size() + ",  " +
                    "mIconStyleChangeAnim.mAnimOldIconDrawableMap size " +
                    iconStyleChangeAnim.drawableCache.size() + ", " +
                    "mNewIconDrawableMap size :" + iconStyleChangeAnim.newDrawableCache.size());
        }
        // 释放缓冲池中旧的和新的drawable
        newDrawableCache.clear();
        oldDrawableCache.clear();
        animNewDrawableCache.clear();
        for (Map.Entry<ItemIcon, Drawable> entry : animOldDrawableCache.entrySet()) {
            entry.getKey().setIconStyleChangeAnim(null);
        }
        animOldDrawableCache.clear();

        newInfoDrawableCache.clear();
        originFolderOldDrawableCache.clear();

        for (Map.Entry<OriginFolderIcon, Drawable> entry : originFolderAnimOldDrawableCache.entrySet()) {
            entry.getKey().setIconStyleChangeAnim(null);
        }
        originFolderAnimOldDrawableCache.clear();

        originFolderNewDrawableCache.clear();
        originFolderAnimNewDrawableCache.clear();

        activityInfoMap.clear();
        currentScreenItems.release("mCurrentScreenItems");
        otherScreenItems.release("mOtherScreenItems");
        ShortcutChangedManager.getInstance().clearCache();
        if (iconStyleChangeAnim != null) {
            iconStyleChangeAnim.oldDrawableCache.clear();
            iconStyleChangeAnim.drawableCache.clear();
            iconStyleChangeAnim.newDrawableCache.clear();
            iconStyleChangeAnim = null;
        }
        if (widgetStyleChangeAnim != null) {
            widgetStyleChangeAnim.clearCaches();
            widgetStyleChangeAnim = null;
        }
    }

    /**
     * Finishes the task immediately whatever value is passed; workers and posted runnables that
     * read stopped return early when it is true.
     */
    public void stopUpdate(boolean stop) {
        stopped = stop;
        finishUpdate();
    }

    /**
     * Opens the app drawer only when the drawer is enabled and its container view uses
     * AllAppsContainerPresenter; the drawer UI notification with code 4 is sent whenever a
     * launcher exists, whether or not the drawer opened.
     */
    public final void onOverFlowClickInternal() {
        Launcher mLauncher = Launcher.getInstance();
        if (mLauncher != null && LauncherEnvironmentManager
                .getInstance().isDrawerEnabled() &&
                mLauncher.getDrawerContainer() != null &&
                mLauncher.getDrawerContainer().getAppContainerView() != null &&
                mLauncher.getDrawerContainer().getAppContainerView().getPresenter() instanceof AllAppsContainerPresenter) {
            mLauncher.getDrawerContainer().open(true, true, false);
        } else {
            Logger.d(TAG, "onClick, launcher or allAppsContainerView is null.");
        }

        if (mLauncher != null) {
            mLauncher.notifyDrawerUiUpdate(4);
        }
    }

    /**
     * Regenerates one item's icon in the current style, chosen by item type and by whether the
     * component has a launchable activity, and writes the resulting bitmap into the item's model
     * attribute unless the launcher is loading. Called on worker threads; only the widget branch
     * posts to the main handler. Returns null for a null info.
     */
    public final Drawable getItemInfoDrawable(final ItemInfo2 tmpInfo,
                                                 HashMap<ComponentName, LauncherActivityInfo> activityMap, int iconSize) {
        CopyableBitmapDrawable cloneDrawable = null;
        Bitmap newBitmap = null;

        if (tmpInfo == null) {
            return null;
        }
        Drawable currentDrawable = tmpInfo.getItemIcon().getIconDrawable();
        // An empty or missing activity map returns the icon's current drawable unchanged and
        // leaves the model as it is.
        if (activityMap == null || activityMap.isEmpty()) {
            Logger.e(TAG, "getItemInfoDrawable," + activityMap);
            return currentDrawable;
        }
        UserHandleCompat.getMyUser();
        if (tmpInfo.getOrderIndex() == -120L || tmpInfo.getOrderIndex() == -121L) {
            Logger.d(TAG, "getItemInfoDrawable tmpInfo:" + tmpInfo.getAttribute().getTitle());
        }
        Logger.v(TAG, "getItemInfoDrawable tmpInfo:" + tmpInfo.getAttribute().getTitle() +
                ",ItemType:" + tmpInfo.getType());
        int type = tmpInfo.getType();
        Drawable newDrawable;
        // Type 40 takes the shortcut icon IconManager builds from the attribute's drawable, then
        // records the new shortcut icon; a result that is not a BitmapDrawable leaves newBitmap
        // null, which the default-icon fallback below covers.
        if (type == 40) {
            Drawable attributeDrawable = tmpInfo.getAttribute().getIconDrawable();
            newDrawable = IconManager.getInstance()
                    .getShortcutIcon(LauncherApplication.getInstance(),
                            tmpInfo, null, attributeDrawable);
            IconManager.getInstance().setNewShortcutIcon(tmpInfo, activityMap, iconCacheManager);
            if (newDrawable != null && newDrawable instanceof BitmapDrawable) {
                newBitmap = ((BitmapDrawable) newDrawable).getBitmap();
            }
            if (newDrawable == null || newBitmap == null) {
                Logger.d(TAG, "getItemInfoDrawable bitmap is null ? :" + (newDrawable == null) + "; icon is null :" + tmpInfo);
            }
        } else if (type == 41) {
            // Type 41 rasterizes the shortcut icon; when the attribute carries a user, the
            // clone-app icon from the package manager replaces it, requested with empty package
            // and class names.
            Drawable attributeDrawable = tmpInfo.getAttribute().getIconDrawable();
            Drawable shortcutIcon = IconManager.getInstance()
                    .getShortcutIcon(LauncherApplication.getInstance(), tmpInfo, null, attributeDrawable);
            newBitmap = IconProcessUtil.drawableToBitmap(shortcutIcon);
            if (tmpInfo.getAttribute().getUser() != null) {
                PackageManager packageManager = SystemServices.getPackageManager();
                newBitmap = CloneAppManager.getCloneAppIconFromPackageManager(LauncherApplication.getInstance(), packageManager, "", "",
                        shortcutIcon, tmpInfo.getAttribute().getUser().getUser());
            }
            newDrawable = new BitmapDrawable(LauncherApplication.getInstance().getResources(), newBitmap);
            IconManager.getInstance().setNewShortcutIcon(tmpInfo, activityMap, iconCacheManager);
            if (newBitmap == null) {
                Logger.d(TAG, "getItemInfoDrawable icon is null ? :" + tmpInfo);
            }
        } else if (DynamicIconBase.isDynamicIcon(tmpInfo.getComponent2())) {
            // Dynamic-icon components take their explore icon from the activity's own icon and
            // push that icon into IconCache; a missing factory or activity leads to the package
            // default icon.
            DynamicIconBase dynamicIconBase =
                    DynamicIconBase.create(tmpInfo.getComponent2(), LauncherApplication.getInstance());
            // 获取组件信息
            LauncherActivityInfo launcherActivityInfo = activityMap.get(tmpInfo.getComponent2());
            if (dynamicIconBase != null && launcherActivityInfo != null) {
                Drawable tempDrawable = launcherActivityInfo.getIcon(0);
                newBitmap = IconManager.getInstance()
                        .getExploreIcon(LauncherApplication.getInstance(),
                                tmpInfo, tempDrawable, iconSize);
                IconCache.getInstance().updateIconWithDrawable(new LauncherActivityWrapper(launcherActivityInfo), tempDrawable);
            }
            if (newBitmap == null) {
                newBitmap = IconManager.getInstance()
                        .getAppDefaultIcon(tmpInfo.getPackageName3());
            }
            newDrawable = new CopyableBitmapDrawable(
                    LauncherApplication.getInstance().getResources(), newBitmap);
        } else if (type != 50 && type != 20) {
            // Remaining types other than 50 and 20 need their component in activityMap; without
            // it, type 35 uses the package bitmap and any other type produces no drawable here.
            LauncherActivityInfo launcherActivityInfo = activityMap.get(tmpInfo.getComponent2());
            if (launcherActivityInfo != null) {
                Drawable tempDrawable = launcherActivityInfo.getIcon(0);
                // Any type other than 31 refreshes IconCache with the activity icon before
                // building the bitmap; type 31 takes the clone-user path further down.
                if (tmpInfo.getType() != 31) {
                    IconCache.getInstance().updateIconWithDrawable(new LauncherActivityWrapper(launcherActivityInfo), tempDrawable);
                    Bitmap iconBitmap;
                    // The two app-store activities use the badged icon at the environment's DPI
                    // bucket, redrawn as a default icon; every other activity goes through the
                    // style branches below.
                    if (!SmartShowIconManager.appStoreAppActivity.equals(launcherActivityInfo.getComponentName())
                            && !SmartShowIconManager.appStoreGameActivity.equals(launcherActivityInfo.getComponentName())) {
                        Logger.d(TAG, "getItemInfoDrawable existInSystemTheme ;pkg " + tmpInfo.getPackageName3() + ", getCurrentDesktopType:" + DoubleDesktopManager.getInstance().getCurrentDesktopType());
                        // When the environment supports that alternate icon style and the activity
                        // is one LauncherSpecialConstants singles out for it, a compatible theme
                        // switches IconUtilities into that mode and renders the raw icon; every
                        // other case uses IconManager's explore icon.
                        if (LauncherEnvironmentManager.getInstance().supportGoogleIconStyle()) {
                            if (LauncherSpecialConstants.isGoogleActivity(launcherActivityInfo.getComponentName())) {
                                if (ThemeUtils.isCompatibleThemeId(ThemeUtils.getThemeId())) {
                                    IconUtilities.setGoogleMode(true);
                                    iconBitmap = IconUtilities.createIconBitmap(tempDrawable, LauncherApplication.getInstance());
                                } else {
                                    iconBitmap = IconManager.getInstance().getExploreIcon(LauncherApplication.getInstance(), tmpInfo, tempDrawable, iconSize);
                                }
                            } else {
                                iconBitmap = IconManager.getInstance().getExploreIcon(LauncherApplication.getInstance(), tmpInfo, tempDrawable, iconSize);
                            }
                        } else {
                            iconBitmap = IconManager.getInstance().getExploreIcon(LauncherApplication.getInstance(), tmpInfo, tempDrawable, iconSize);
                            // 当应用图标无效且应用名为空时，改用IconManager中的图标
                            if (!IconProcessUtil.isBitmapValid(iconBitmap) && launcherActivityInfo.getLabel() != null && launcherActivityInfo.getLabel().toString().isEmpty()) {
                                Logger.d(TAG, "getItemInfoDrawable invalid");
                                iconBitmap = IconManager.getInstance().getBitmap(tmpInfo);
                            }
                        }
                    } else {
                        tempDrawable = launcherActivityInfo.getBadgedIcon(LauncherEnvironmentManager.getDpiBucket());
                        iconBitmap = IconProcessUtil.redrawDefaultIcon(LauncherApplication.getInstance(), tempDrawable);
                    }
                    // When the desktop type is not 1 and the component is one of three special
                    // activities, the explore icon built from tempDrawable replaces iconBitmap;
                    // otherwise iconBitmap is used.
                    newBitmap = DoubleDesktopManager.getInstance().getCurrentDesktopType() != 1
                            && (LauncherSpecialConstants.pelsaLiaEmptyActivity.equals(tmpInfo.getComponent2())
                            || LauncherSpecialConstants.cameraPacketActivity.equals(tmpInfo.getComponent2())
                            || LauncherSpecialConstants.cameraPacketShortcutActivity.equals(tmpInfo.getComponent2()))
                            ? IconManager.getInstance().getExploreIcon(LauncherApplication.getInstance(), tmpInfo, tempDrawable, iconSize)
                            : iconBitmap;
                    Logger.v(TAG, tmpInfo.getTitle() + ", " + newBitmap);
                    newDrawable = new CopyableBitmapDrawable(
                            LauncherApplication.getInstance().getResources(), newBitmap);
                } else {
                    // Type 31 refreshes IconCache for the clone user, then builds the bitmap one
                    // of three ways: the explore icon when the cell span's size index is not 3 and
                    // the order index is -100 or at least 0; the package manager's clone icon when
                    // a clone user exists; or else the explore icon, badged for cloning unless the
                    // order index is -100.
                    UserHandleCompat cloneUser = UserHandleCompat.fromUserHandle(UserUtils.getUserHandle(CloneAppManager.getInstance()
                            .getCloneUserId(LauncherApplication.getInstance())));
                    IconCache.getInstance().updateIconForUser(new LauncherActivityWrapper(launcherActivityInfo), cloneUser);
                    if (tmpInfo.getItemIcon() != null && tmpInfo.getItemIcon().getCellAndSpan() != null
                            && tmpInfo.getItemIcon().getCellAndSpan().getSizeIndex() != 3
                            && (tmpInfo.getOrderIndex() == -100L || tmpInfo.getOrderIndex() >= 0L)) {
                        newBitmap = IconManager.getInstance()
                                .getExploreIcon(LauncherApplication.getInstance(), tmpInfo, tempDrawable, iconSize);
                    } else if (cloneUser != null) {
                        PackageManager packageManager = SystemServices.getPackageManager();
                        newBitmap = CloneAppManager.getCloneAppIconFromPackageManager(LauncherApplication.getInstance(), packageManager,
                                launcherActivityInfo.getComponentName().getPackageName(),
                                launcherActivityInfo.getComponentName().getClassName(), tempDrawable, cloneUser.getUser());
                    } else {
                        Logger.w(TAG, "user is null");
                        newBitmap = IconManager.getInstance()
                                .getExploreIcon(LauncherApplication.getInstance(), tmpInfo, tempDrawable, iconSize);
                        if (tmpInfo.getOrderIndex() != -100L) {
                            String packageName = tmpInfo.getPackageName3();
                            newBitmap = CloneAppManager.getInstance().badgeCloneIconWithKey(LauncherApplication.getInstance(), newBitmap,
                                    MorphIconPresenter.sDefaultIconStatus, iconSize, packageName);
                        }
                    }
                    cloneDrawable = new CopyableBitmapDrawable(null, newBitmap);
                    // Order index -101 passes the clone bitmap through the explore-icon step once
                    // more.
                    if (tmpInfo.getOrderIndex() == -101L) {
                        Bitmap exploreIcon = IconManager.getInstance()
                                .getExploreIcon(LauncherApplication.getInstance(), tmpInfo, cloneDrawable, iconSize);
                        cloneDrawable = new CopyableBitmapDrawable(null, exploreIcon);
                    }
                    newDrawable = cloneDrawable;
                }
            } else if (tmpInfo.getType() != 35) {
                // A component with no activity that is not type 35 yields no drawable here; the
                // fallback below then supplies the package default icon unless the type is 32.
                newDrawable = null;
            } else {
                // Type 35 without an activity uses the package bitmap from IconCache, or else the
                // attribute's bitmap, converted to gray and redrawn; when neither exists the
                // drawable stays null.
                newBitmap = IconCache.getInstance().getIconBitmapForPackage(tmpInfo.getPackageName3());
                if (newBitmap == null) {
                    newBitmap = tmpInfo.getAttribute().getIconBitmap();
                }
                if (newBitmap != null) {
                    ImageUtil mImageUtil = ImageUtil.getInstance(
                            LauncherApplication.getInstance());
                    Bitmap grayBitmap = BitmapUtils.toGrayBitmap(newBitmap);
                    newBitmap = mImageUtil.createRedrawIconBitmap(
                            new CopyableBitmapDrawable(LauncherApplication.getInstance().getResources(), grayBitmap));
                    newDrawable = new CopyableBitmapDrawable(
                            LauncherApplication.getInstance().getResources(), newBitmap);
                } else {
                    newDrawable = cloneDrawable;
                }
            }
        } else {
            // Types 50 and 20 keep their preview bitmap; their views are refreshed on the main
            // handler, showing a title only while ThemeUtils.getIconRadiusSetting() returns 0.
            if (Launcher.getInstance() != null) {
                Launcher.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (tmpInfo instanceof LauncherAppWidgetInfo) {
                            LauncherAppWidgetHostView launcherAppWidgetHolder = ((LauncherAppWidgetInfo) tmpInfo).getHostView();
                            if (launcherAppWidgetHolder != null && launcherAppWidgetHolder.getLauncherAppWidgetView() != null) {
                                launcherAppWidgetHolder.getLauncherAppWidgetView().requestLayout();
                                launcherAppWidgetHolder.updateInfo(tmpInfo);
                                if (ThemeUtils.getIconRadiusSetting() == 0) {
                                    launcherAppWidgetHolder.setTitleAlpha(((LauncherAppWidgetInfo) tmpInfo).isTitleShown());
                                } else {
                                    launcherAppWidgetHolder.setTitleAlpha(false);
                                }
                            }
                        } else if (tmpInfo instanceof LauncherActivityViewInfo) {
                            LauncherActivityViewContainer launcherActivityViewContainer = findActivityViewContainer((LauncherActivityView) tmpInfo.getItemView());
                            if (launcherActivityViewContainer != null && launcherActivityViewContainer.getLauncherActivityViewParent() != null) {
                                launcherActivityViewContainer.getLauncherActivityViewParent().adapterWidgetSize();
                                launcherActivityViewContainer.setBindWidgetInfo(tmpInfo);
                                if (ThemeUtils.getIconRadiusSetting() == 0) {
                                    launcherActivityViewContainer.setTitleAlpha(LauncherEnvironmentManager.getInstance().isTitleShown());
                                } else {
                                    launcherActivityViewContainer.setTitleAlpha(false);
                                }
                            }
                        }
                    }
                });
            }
            newBitmap = tmpInfo.getPreviewBitmap();
            newDrawable = new CopyableBitmapDrawable(LauncherApplication.getInstance().getResources(), newBitmap);
        }

        // A hidden item drawn by a morph presenter is replaced by a gray copy of its morph
        // drawable; a hidden type 40 item with a bitmap is grayed from the drawable built above.
        if (tmpInfo.isHidden() && tmpInfo.getItemIcon() instanceof MorphItemIcon &&
                tmpInfo.getItemIcon().getPresenter() instanceof MorphIconPresenter) {
            CellLayout2 cellSpanTmp = ((MorphItemIcon) tmpInfo.getItemIcon()).getCellAndSpan();
            newDrawable = BitmapUtils.toGrayCustomDrawable(
                    ((MorphItemIcon) tmpInfo.getItemIcon()).getPresenter().getMorphDrawable(cellSpanTmp));
            newBitmap = BitmapUtils.drawableToBitmap(newDrawable);
        } else if (tmpInfo.isHidden() && newBitmap != null && tmpInfo.getType() == 40) {
            newDrawable = BitmapUtils.toGrayCustomDrawable(newDrawable);
            newBitmap = BitmapUtils.drawableToBitmap(newDrawable);
        } else if (newBitmap == null && tmpInfo.getType() != 32) {
            Logger.d(TAG, "getItemInfoDrawable icon is null, so return default icon, info " + tmpInfo);
            newBitmap = IconManager.getInstance().getAppDefaultIcon(tmpInfo.getPackageName3());
            newDrawable = new CopyableBitmapDrawable(
                    LauncherApplication.getInstance().getResources(), newBitmap);
        }
        // Catches a bitmap that the branches above left null, such as after the hidden-item
        // conversions; type 32 is allowed to end with no bitmap.
        if (newBitmap == null && tmpInfo.getType() != 32) {
            Logger.d(TAG, "getItemInfoDrawable icon is null, so return default icon, info " + tmpInfo);
            newBitmap = IconManager.getInstance().getAppDefaultIcon(tmpInfo.getPackageName3());
            newDrawable = new CopyableBitmapDrawable(
                    LauncherApplication.getInstance().getResources(), newBitmap);
        }
        // The model is updated only outside loading, through a clone of the attribute carrying the
        // new bitmap, which goes to updateAttributeInModel rather than being edited in place.
        if (newBitmap != null && !LauncherEnvironmentManager.getInstance().isLoading()) {
            ItemAttribute attribute = tmpInfo.getAttribute().clone();
            attribute.setIconBitmap2(newBitmap);
            tmpInfo.updateAttributeInModel(LauncherApplication.getInstance(), attribute);
        }
        return newDrawable;
    }

    /**
     * Turns a drawable into the bitmap drawable the animation uses. sizeIndex comes from a morph
     * icon's cell span, is 3 for folders and other non-component icons, and for component icons is
     * 4 when wider than tall and 5 otherwise: a 2x1 group gives 4, while 2x2 and 1x2 give 5. A
     * morph icon at order index -101 keeps its drawable and uses style 2 and screen index 5
     * instead of a bitmap copy.
     */
    public BitmapDrawable createAnimBitmapDrawable(BitmapDrawable iconDrawable, boolean isOld, ItemIcon icon) {
        int iconStyleTmp = iconStyle;
        int screenIndex = LayoutMetrics.getScreenIndex();
        boolean isMorphIcon = icon instanceof MorphItemIcon;
        boolean enableSizeInfo = true;
        int sizeIndex;
        if (isMorphIcon) {
            sizeIndex = icon.getCellAndSpan().getSizeIndex();
            ItemInfo2 itemInfo2Tmp = icon.getPresenter().getInfo();
            if (itemInfo2Tmp != null && itemInfo2Tmp.getOrderIndex() == -101L) {
                enableSizeInfo = false;
            }
        } else if (icon instanceof FolderIcon || !(icon instanceof ComponentIcon)) {
            enableSizeInfo = true;
            sizeIndex = 3;
        } else {
            ItemInfo2 itemInfo2 = icon.getPresenter().getInfo();
            sizeIndex = itemInfo2.getSpanX() > itemInfo2.getSpanY() ? 4 : 5;
        }
        BitmapDrawable resultDrawable;
        if (enableSizeInfo) {
            Bitmap oldIconBitmap = IconProcessUtil.drawableToBitmap(iconDrawable);
            resultDrawable = new CopyableBitmapDrawable(
                    LauncherApplication.getInstance().getResources(), oldIconBitmap);
        } else {
            resultDrawable = iconDrawable;
            iconStyleTmp = 2;
            screenIndex = 5;
        }

        // Old drawables skip theming. With size info they pass through toRoundBitmapDrawable,
        // which returns its input, so the result is the bitmap copy made above.
        if (isOld) {
            return enableSizeInfo ? toRoundBitmapDrawable(resultDrawable, sizeIndex) : resultDrawable;
        }
        // New drawables are themed by DeformIconStyleManager; while a theme is active and the icon
        // has a component, the package and class names go along too.
        if (ThemeUtils.isThemeActive() && icon.getComponentName() != null) {
            return DeformIconStyleManager.getInstance().createThemeDrawable(resultDrawable, sizeIndex, iconStyleTmp, screenIndex, doAnimation, enableSizeInfo, iconShape, iconSize, icon.getComponentName().getPackageName(), icon.getComponentName().getClassName(), icon.getInfo(), iconStyleChanged);
        }
        return DeformIconStyleManager.getInstance().createThemeDrawable(resultDrawable, sizeIndex, iconStyleTmp, screenIndex, doAnimation, enableSizeInfo, iconShape, iconSize, null, null, icon.getInfo(), iconStyleChanged);
    }

    /**
     * Null and BitmapDrawable instances pass through as they are; anything else is rasterized,
     * because createAnimBitmapDrawable accepts only a BitmapDrawable.
     */
    private static BitmapDrawable asBitmapDrawable(Drawable drawable) {
        if (drawable == null || drawable instanceof BitmapDrawable) {
            return (BitmapDrawable) drawable;
        }
        return new CopyableBitmapDrawable(LauncherApplication.getInstance().getResources(),
                IconProcessUtil.drawableToBitmap(drawable));
    }

    /**
     * Returns the drawable it was given in every case.
     */
    public final BitmapDrawable toRoundBitmapDrawable(BitmapDrawable oldIconDrawable, int cellIndex) {
        if (LayoutMetrics.getScreenIndex() == 4) {
            IconProcessUtil.drawableToBitmap(oldIconDrawable);
        }

        return oldIconDrawable;
    }

    /**
     * 更新其他屏的图标
     */
    public final void updateOtherAppsSet(final UpdateResource updateResource) {
        // Background counterpart of updateCurrentAppsSet. Each chunk runs on AppExecutors and
        // applies new drawables through the main handler right away; nothing is cached for
        // animation on these pages.
        final CopyOnWriteArrayList<ItemInfo2> infoSet = updateResource.infoList;
        int numThread = updateResource.numThread;
        Logger.d(TAG, "updateOtherAppsSet " + " numThread: " + numThread + ", " + "infoSet: " + infoSet.size());
        // Chunk size is the ceiling of count over threads: 25 infos on 4 threads give 7, so the
        // chunks are 0-7, 7-14, 14-21 and 21-25, the last one capped by the size check in the
        // loop. There is no empty-list guard, so for an empty list the threads start anyway and
        // simply count down.
        int offset = (int) Math.ceil(infoSet.size() * 1.0f / numThread);
        for (int i = 0; i < numThread; i++) {
            final int start = offset * i;
            int end = start + offset;
            final int rangeEnd = end;
            Logger.d(TAG, "updateOtherAppsSet " + "start: " + start + ", " + "end: " + rangeEnd + ", " + "offset: " + offset);
            AppExecutors.execute(new Runnable() {
                @Override
                public void run() {
                    for (int j = start; j < rangeEnd && j < infoSet.size(); j++) {
                        final ItemInfo2 info2 = infoSet.get(j);
                        Logger.d2(TAG, "updateOtherAppsSet :" + info2 + ", IconStyleChangeTask:" + IconStyleChangeTask.this);
                        // A stop counts this thread down once and abandons its chunk; each thread
                        // counts down exactly once, either here or after its loop, so the latch
                        // total stays right.
                        if (stopped) {
                            if (updateResource.countDownLatch != null) {
                                Logger.d(TAG, "updateOtherAppsSet " + "force stop countDownLatch... " + Thread.currentThread() + ", " + updateResource.countDownLatch + ", IconStyleChangeTask:" + IconStyleChangeTask.this);
                                updateResource.countDownLatch.countDown();
                            }
                            return;
                        }
                        final ItemIcon icon = info2.getItemIcon();
                        // An info without a view is only regenerated when it is a service item,
                        // through its linked info, so that item's model attribute still gets the
                        // new bitmap.
                        if (icon == null) {
                            Logger.e(TAG, "updateOtherAppsSet itemicon is null: " + info2.getPackageName3());
                            if (info2 instanceof ServiceItemInfo) {
                                ServiceItemInfo newServiceItemInfo = ((ServiceItemInfo) info2).getLinkedInfo();
                                Logger.d(TAG, "updateOtherAppsSet: NewServiceItemInfo= " + newServiceItemInfo);
                                getItemInfoDrawable(newServiceItemInfo, activityInfoMap, iconSize);
                            }
                        } else if (!(info2 instanceof FolderInfo)) {
                            // Folder infos are skipped here; their views are rebound in
                            // updateOtherScreen.
                            if (info2.getOrderIndex() == -101L &&
                                    DynamicIconBase.isDynamicPackage(info2.getPackageName3())) {
                                info2.getItemIcon().getIconDrawable();
                            } else {
                                info2.getItemIcon().getIcon();
                            }
                            final Drawable newDrawable = getItemInfoDrawable(info2, activityInfoMap, iconSize);
                            // Order index 0 and up rebinds the view from the info; other indexes
                            // except -120 and -121 get the new drawable with the style values;
                            // -120 and -121 are only logged, getItemInfoDrawable having already
                            // updated their model where it could.
                            if (info2.getOrderIndex() >= 0L) {
                                if (Launcher.getInstance() != null &&
                                        Launcher.getInstance().getHandler() != null) {
                                    Launcher.getInstance().getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            icon.bindInfo(info2);
                                            if (info2 != null && info2.getOrderIndex() != -101L &&
                                                    iconStyleChanged) {
                                                icon.setLabelVisible(true);
                                            } else {
                                                icon.setLabelVisible(false);
                                            }
                                        }
                                    });
                                }
                            } else if (info2.getOrderIndex() != -120L &&
                                    info2.getOrderIndex() != -121L) {
                                Logger.d(TAG, "updateOtherAppsSet " +
                                        "tmpInfo: " + info2.getAttribute().getTitle() + ", " +
                                        "ItemType: " + info2.getType() + ", " +
                                        "newDrawable: " + newDrawable);
                                if (Launcher.getInstance() != null &&
                                        Launcher.getInstance().getHandler() != null) {
                                    Launcher.getInstance().getHandler()
                                            .post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (icon.getPresenter() != null &&
                                                            icon.getPresenter().getInfo() != null &&
                                                            icon.getPresenter().getInfo()
                                                                    .getOrderIndex() != -101L &&
                                                            iconStyleChanged) {
                                                        icon.setLabelVisible(true);
                                                    } else {
                                                        icon.setLabelVisible(false);
                                                    }
                                                    icon.setItemIconDrawableAlpha(255);
                                                    icon.setIconDrawable(newDrawable, iconStyle, iconSize, iconShape, iconStyleChanged);
                                                    icon.invalidate();
                                                    icon.showNotificationBadge(info2.getAttribute()
                                                            .getNotificationNum(), false);
                                                }
                                            });
                                }
                            } else {
                                Logger.d(TAG, "updateOtherAppsSet updateIcon in SugWidget " +
                                        info2.getTitle());
                            }
                        }
                    }

                    if (updateResource.countDownLatch != null) {
                        Logger.d(TAG, "updateOtherAppsSet countDownLatch... " + Thread
                                .currentThread() + ", " + updateResource.countDownLatch);
                        updateResource.countDownLatch.countDown();
                    }
                }
            });
        }
    }

    /**
     * 更新当前屏的图标，按信息数量分配到多个线程
     */
    public final void updateCurrentAppsSet(final UpdateResource updateResource) {
        // Visible-page version of the worker split. Each chunk runs on AppExecutors and, for each
        // item, either caches an old/new pair for the animation or posts the new drawable straight
        // to the view, depending on doAnimation.
        final CopyOnWriteArrayList<ItemInfo2> infoSet = updateResource.infoList;
        int numThread = updateResource.numThread;

        // With no infos, or no thread count set, the latch is counted down once from this thread,
        // which matches the single count initThreads gives an empty list.
        if (infoSet.size() > 0 && numThread > 0) {
            Logger.i(TAG, "updateCurrentAppsSet " + "numThread: " + numThread + ", " + "infoSet size: " + infoSet.size());
            int offset = (int) Math.ceil(infoSet.size() * 1.0f / numThread);
            for (int i = 0; i < numThread; i++) {
                final int start = offset * i;
                int end = start + offset;
                final int rangeEnd = end;
                Logger.i(TAG, "updateCurrentAppsSet " + "start: " + start + ", " + "end: " + rangeEnd + ", " + "offset: " + offset);

                AppExecutors.execute(new Runnable() {

                    @Override
                    public void run() {
                        for (int j = start; j < rangeEnd && j < infoSet.size(); j++) {
                            final ItemInfo2 info = infoSet.get(j);
                            final ItemIcon icon = info.getItemIcon();
                            Logger.d2(TAG, "updateCurrentAppsSet "
                                    + "item:" + info.getTitle()
                                    + ", mStop:" + stopped
                                    + ", IconStyleChangeTask:" + IconStyleChangeTask.this
                            );
                            // With a latch present, a stop counts this thread down once and
                            // abandons its chunk.
                            if (stopped && updateResource.countDownLatch != null) {
                                Logger.d(TAG, "updateCurrentAppsSet " +
                                        "force stop countDownLatch... " + Thread
                                        .currentThread() + ", " + updateResource.countDownLatch + ", item:" +
                                        info.getTitle() + ", IconStyleChangeTask:" + IconStyleChangeTask.this);
                                updateResource.countDownLatch.countDown();
                                return;
                            }

                            if (icon == null) {
                                Logger.e(TAG, "updateCurrentAppsSet itemicon is null: " + info.getPackageName3());
                                if (info instanceof ServiceItemInfo) {
                                    ServiceItemInfo newServiceItemInfo = ((ServiceItemInfo) info).getLinkedInfo();
                                    getItemInfoDrawable(newServiceItemInfo, activityInfoMap, iconSize);
                                }
                            } else {
                                Drawable realOldDrawable;
                                // Dynamic packages at order index -101 read their old face through
                                // getIconDrawable; all other items read it through getIcon.
                                if (info.getOrderIndex() == -101L &&
                                        DynamicIconBase.isDynamicPackage(info.getPackageName3())) {
                                    realOldDrawable = info.getItemIcon().getIconDrawable();
                                } else {
                                    realOldDrawable = info.getItemIcon().getIcon();
                                }
                                Drawable newDrawable;
                                // 动态时钟动画
                                if (DynamicIconBase.clockComponent.getPackageName().
                                        equals(info.getPackageName3()) && doAnimation) {
                                    // The dynamic clock under animation gets a matched old/new
                                    // pair from getClockItemDrawablePair, which replaces the old
                                    // face read above; a null pair falls back to ordinary
                                    // regeneration.
                                    Pair clockItemPair =
                                            getClockItemDrawablePair(info,
                                                    iconStyleParameterInfo, iconSize);
                                    if (clockItemPair != null) {
                                        realOldDrawable = (Drawable) clockItemPair.first;
                                        newDrawable = (Drawable) clockItemPair.second;
                                    } else {
                                        newDrawable =
                                                getItemInfoDrawable(info,
                                                        activityInfoMap, iconSize);
                                    }
                                } else {
                                    newDrawable =
                                            getItemInfoDrawable(info,
                                                    activityInfoMap, iconSize);
                                }
                                // Items with order index 0 or more are rebound on the main
                                // handler, component groups through a fresh mix drawable; their
                                // new drawable goes into newInfoDrawableCache and never into the
                                // animation maps.
                                if (info.getOrderIndex() >= 0L) {
                                    if (Launcher.getInstance() != null &&
                                            Launcher.getInstance().getHandler() != null) {
                                        Launcher.getInstance().getHandler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (info instanceof ComponentGroupInfo) {
                                                    BitmapDrawable newMixDrawable = (BitmapDrawable) ((ComponentIcon) icon).createComponentDrawable(0.0F, (ComponentGroupInfo) info,
                                                            false, false, true, false,
                                                            false, iconStyle);
                                                    icon.setIconDrawable(newMixDrawable, null);
                                                    icon.invalidate();
                                                } else {
                                                    icon.bindInfo(info);
                                                    if (info != null &&
                                                            info.getOrderIndex() != -101L &&
                                                            iconStyleChanged) {
                                                        icon.setLabelVisible(true);
                                                    } else {
                                                        icon.setLabelVisible(false);
                                                    }
                                                }
                                            }
                                        });
                                    }

                                    if (newDrawable == null) {
                                        newDrawable = icon.getIconDrawable();
                                    }
                                    newInfoDrawableCache.put(info, newDrawable);
                                } else if (info.getOrderIndex() != -120L &&
                                        info.getOrderIndex() != -121L) {
                                    Logger.dTagged(TAG, LauncherSpecialConstants.iconStyleBusiness,
                                            "updateDesktopIcon " +
                                                    "tmpInfo: " + info.getAttribute().getTitle() + ", " +
                                                    "ItemType: " + info.getType() + ", " +
                                                    "newDrawable: " + newDrawable);
                                    Drawable oldDrawable2;
                                    Drawable newDrawable2;
                                    // Size adjustment applies only to shortcut or folder views
                                    // that are not component icons, while IconManager is not
                                    // animating icons, and for negative order indexes other than
                                    // -100 and -101; old and new are then both resized for the
                                    // anim pair.
                                    if (LauncherEnvironmentManager
                                            .getInstance().isIconSizeAdjustEnabled() &&
                                            !(info.getItemIcon() instanceof ComponentIcon) &&
                                            (info.getItemIcon() instanceof FolderIcon ||
                                                    info.getItemIcon() instanceof ShortcutIcon) &&
                                            !IconManager.getInstance().getIconAnim() &&
                                            info.getOrderIndex() < 0L &&
                                            info.getOrderIndex() != -100L &&
                                            info.getOrderIndex() < 0L &&
                                            info.getOrderIndex() != -101L) {
                                        oldDrawable2 = new CopyableBitmapDrawable(
                                                LauncherApplication.getInstance()
                                                        .getResources(),
                                                LauncherUtilities
                                                        .changeAppIconSize(IconProcessUtil
                                                                .drawableToBitmap(realOldDrawable)));
                                        newDrawable2 = new CopyableBitmapDrawable(
                                                LauncherApplication.getInstance()
                                                        .getResources(),
                                                LauncherUtilities
                                                        .changeAppIconSize(IconProcessUtil
                                                                .drawableToBitmap(newDrawable)));
                                    } else {
                                        oldDrawable2 = realOldDrawable;
                                        newDrawable2 = newDrawable;
                                    }
                                    Logger.dTagged(TAG, LauncherSpecialConstants.iconStyleBusiness,
                                            "mNewDrawableCache " +
                                                    "title: " +
                                                    info.getTitle() + "; isCurrentPage= true");
                                    // With animation, the maps get entries only when a new
                                    // drawable exists; a null result is logged and the icon keeps
                                    // its current face.
                                    if (doAnimation) {
                                        if (newDrawable != null) {
                                            int sizeIndex = iconSize;
                                            if (info.getOrderIndex() == -101L) {
                                                ThemeUtils.remapIconStyleForEnv(sizeIndex);
                                            }
                                            // Item types 40, 41 and 31 keep the generated drawable
                                            // as the final one, while all others are themed
                                            // through createAnimBitmapDrawable first; the anim
                                            // entry is themed in every case.
                                            if (info.getAttribute().getItemType() != 40 && info.getAttribute().getItemType() != 41 && info.getAttribute().getItemType() != 31) {
                                                newDrawableCache.put(icon, createAnimBitmapDrawable(asBitmapDrawable(newDrawable), false, icon));
                                            } else {
                                                newDrawableCache.put(icon, newDrawable);
                                            }
                                            // Drawables that are not BitmapDrawable instances are
                                            // converted to bitmap drawables first.
                                            animNewDrawableCache.put(icon, createAnimBitmapDrawable(asBitmapDrawable(newDrawable2), false, icon));
                                            // Old faces go through createAnimBitmapDrawable with
                                            // isOld true: the plain map gets the original face and
                                            // the anim map the size-adjusted one, each stored only
                                            // when non-null.
                                            BitmapDrawable bitmapDrawable = createAnimBitmapDrawable(asBitmapDrawable(realOldDrawable), true, icon);
                                            if (bitmapDrawable != null) {
                                                oldDrawableCache.put(icon, bitmapDrawable);
                                            } else {
                                                Logger.e(TAG, "updateCurrentAppsSet: bitmapDrawable is null");
                                            }

                                            BitmapDrawable bitmapAnimDrawable = createAnimBitmapDrawable(asBitmapDrawable(oldDrawable2), true, icon);
                                            if (bitmapAnimDrawable != null) {
                                                animOldDrawableCache.put(icon, bitmapAnimDrawable);
                                            } else {
                                                Logger.e(TAG, "updateCurrentAppsSet: bitmapAnimDrawable is null");
                                            }
                                        } else {
                                            Logger.dTagged(TAG, LauncherSpecialConstants.iconStyleBusiness,
                                                    ";newDrawable ==null: " +
                                                            true +
                                                            "," + "mNewDrawableCache update " +
                                                            ":failed " + ";itemInfo: " + info);
                                        }
                                    } else if (Launcher.getInstance() != null &&
                                            Launcher.getInstance().getHandler() != null) {
                                        // Without animation the drawable is applied at once on the
                                        // main handler, with full icon and text opacity, the style
                                        // values and the item's notification count.
                                        final Drawable finalNewDrawable = newDrawable;
                                        Launcher.getInstance().getHandler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (icon.getPresenter() != null &&
                                                        icon.getPresenter().getInfo() != null &&
                                                        icon.getPresenter().getInfo().getOrderIndex() != -101L &&
                                                        iconStyleChanged) {
                                                    icon.setLabelVisible(true);
                                                } else {
                                                    icon.setLabelVisible(false);
                                                }
                                                icon.setItemIconDrawableAlpha(255);
                                                icon.setIconDrawable(finalNewDrawable, iconStyle, iconSize, iconShape, iconStyleChanged);
                                                if (icon.getTextColors() != null) {
                                                    icon.setTextColor(icon.getTextColors().withAlpha(255));
                                                }
                                                icon.invalidate();
                                                icon.showNotificationBadge(info.getAttribute().getNotificationNum(), false);
                                            }
                                        });
                                    }
                                } else {
                                    // Order indexes -120 and -121 are only logged here; their new
                                    // bitmap has already gone to the model inside
                                    // getItemInfoDrawable where it could.
                                    Logger.d(TAG, "updateCurrentAppsSet updateIcon in AIWidget " +
                                            info.getTitle());
                                }
                            }
                        }
                        // Each thread counts down once after its chunk, whether or not its range
                        // held any item.
                        if (updateResource.countDownLatch != null) {
                            Logger.d(TAG, "updateCurrentAppsSet countDownLatch... " + Thread
                                    .currentThread() + ", " + updateResource.countDownLatch);
                            updateResource.countDownLatch.countDown();
                        }
                    }

                });
            }
            return;
        }
        Logger.w(TAG, "updateCurrentAppsSet size:" + infoSet.size() + ", numThread:" + numThread);
        if (updateResource.countDownLatch != null) {
            Logger.d(TAG, "updateCurrentAppsSet list empty, countDownLatch... " + Thread
                    .currentThread() + ", " + updateResource.countDownLatch);
            updateResource.countDownLatch.countDown();
        }
    }

    /**
     * 当前屏之外的后续更新
     */
    public void updateOthers(String from) {
        // Re-enables the change handler first, so both the hotseat-only exit and the full path
        // leave it on. The full path runs updateOtherScreen on this thread, blocking on its latch,
        // and unless stopped then posts onOverFlowClickInternal; that post is queued after any
        // post updateOtherScreen made, so finishUpdate runs before the drawer step.
        ChangedManager.getInstance(LauncherApplication.getInstance())
                .enableChangedHandlerDelay(0L);
        Logger.d(TAG, "updateOthers caller:" + from +
                ",mOnlyUpdateHotseat:" + onlyUpdateHotseat + ",mStop:" + stopped);

        // Hotseat-only runs finish here, once the change handler has been re-enabled.
        if (onlyUpdateHotseat) {
            finishUpdate();
            return;
        }

        updateOtherScreen();

        if (stopped) {
            Logger.d2(TAG, "updateOthers stop, IconStyleChangeTask:" + this);
            return;
        }

        if (Launcher.getInstance() == null || Launcher.getInstance().getHandler() == null) {
            return;
        }
        Launcher.getInstance().getHandler().post(new Runnable() {

            @Override
            public void run() {
                onOverFlowClickInternal();
            }

        });
    }

    /**
     * handle other screen items
     */
    public final void updateOtherScreen() {
        // Starts the background workers and waits for all of them, then walks the views on this
        // thread: folders are rebound and component groups redrawn through the main handler, and
        // badges are refreshed. A last posted runnable resizes other-page widgets and finishes the
        // task. With no launcher or workspace, only an error is logged.
        Logger.iTagged(TAG, LauncherSpecialConstants.iconStyleBusiness, "updateOtherScreen");
        if (Launcher.getInstance() != null && Launcher.getInstance().getWorkspace() != null) {
            UpdateResource screenItems = otherScreenItems;
            if (screenItems != null && screenItems.updateList != null && screenItems.originFolderUpdateList != null) {
                // currentPage is true exactly when iconChangeType equals iconChangeTypeAll, and is
                // only handed to setWidgetSize.
                boolean currentPage = (iconChangeType == iconChangeTypeAll);
                Logger.d(TAG, "updateOtherScreen mOtherScreenItems.updateList.size: " + otherScreenItems.updateList.size());
                updateOtherAppsSet(otherScreenItems);
                try {
                    CountDownLatch latch = otherScreenItems.countDownLatch;
                    if (latch != null) {
                        latch.await();
                    }
                    Logger.d(TAG, "updateOtherScreen mOtherScreenItems.countDownLatch await....");
                } catch (Exception e) {
                }

                if (LauncherEnvironmentManager.getInstance().isOriginFolderEnabled()) {
                    // Each origin folder is checked for a stop before its post and again inside
                    // it; the posted work rebinds the folder, styles it by container, restores
                    // title opacity and refreshes the preview.
                    for (int i = 0; i < otherScreenItems.originFolderUpdateList.size(); i++) {
                        final OriginFolderIcon link = otherScreenItems.originFolderUpdateList.get(i);
                        if (stopped) {
                            Logger.d2(TAG, "updateOtherScreen updateList stop:" + link.getTitle() + ", IconStyleChangeTask:" + this);
                            return;
                        }
                        if (link != null && link.getPresenter() != null && link.getPresenter()
                                .getInfo() != null) {
                            final ItemInfo2 info = link.getPresenter().getInfo();
                            if (info instanceof FolderInfo) {
                                final FolderInfo folder = (FolderInfo) info;
                                if (Launcher.getInstance() != null &&
                                        Launcher.getInstance().getHandler() != null) {
                                    Launcher.getInstance().getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (stopped) {
                                                Logger.d2(TAG, "updateOtherScreen OriginFolderIcon stop FolderInfo:" + folder.getTitle() + ", IconStyleChangeTask:" + IconStyleChangeTask.this);
                                                return;
                                            }
                                            if (folder.getOriginFolder() != null && folder.getOriginFolder().getOriginFolderIcon() != null) {
                                                final OriginFolderIcon temp = folder.getOriginFolder().getOriginFolderIcon();
                                                if (temp != null) {
                                                    temp.bind(folder);
                                                    if (temp.getItemContainer() == -100L) {
                                                        temp.applyWorkspaceStyle();
                                                    } else {
                                                        temp.applyHotseatStyle();
                                                    }
                                                    if (temp.getTextView() != null
                                                            && temp.getTextView().getTextColors() != null) {
                                                        temp.setTextColor(temp.getTextView().getTextColors().withAlpha(255));
                                                    }
                                                    temp.refreshFolderPreview();
                                                }
                                            }
                                        }
                                    });
                                }
                                Logger.d(TAG, "updateOtherScreen OriginFolderIcon update other folder finish\uff1a " + otherScreenItems.countDownLatch);
                            }
                        }
                    }
                }

                for (int i = 0; i < otherScreenItems.updateList.size(); i++) {
                    final ItemIcon link = otherScreenItems.updateList.get(i);
                    if (link != null && link.getPresenter() != null && link.getPresenter()
                            .getInfo() != null) {
                        if (stopped) {
                            Logger.d2(TAG, "updateOtherScreen updateList stop:" + link.getTitle() + ", IconStyleChangeTask:" + this);
                            return;
                        }
                        Logger.v(TAG, "updateOtherScreen item: " + link.getTitle());
                        final ItemInfo2 info = link.getPresenter().getInfo();

                        // Widget infos and items with order index -999 are skipped here.
                        if (info instanceof LauncherAppWidgetInfo || info.getOrderIndex() == -999L) {
                            continue;
                        }
                        // With origin folders disabled, plain folder views are rebound from their
                        // info on the main handler.
                        if (!LauncherEnvironmentManager
                                .getInstance().isOriginFolderEnabled() && info instanceof FolderInfo) {
                            final FolderInfo folder = (FolderInfo) info;
                            if (Launcher.getInstance() != null &&
                                    Launcher.getInstance().getHandler() != null) {
                                Launcher.getInstance().getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (stopped) {
                                            Logger.d2(TAG, "updateOtherScreen stop FolderInfo:" + folder.getTitle() + ", IconStyleChangeTask:" + IconStyleChangeTask.this);
                                            return;
                                        }
                                        if (folder.getFolder() != null && folder.getFolder().getFolderIcon() != null) {
                                            FolderIcon folderIcon = folder.getFolder().getFolderIcon();
                                            folderIcon.bindFolderData(folder, true, true);
                                        }
                                    }
                                });
                            }
                            Logger.d(TAG, "updateOtherScreen update other folder finish\uff1a " + otherScreenItems.countDownLatch);
                        } else if (info instanceof ComponentGroupInfo) {
                            // Component groups get a fresh mix drawable through refreshFolderIcon
                            // on the main handler.
                            if (Launcher.getInstance() != null &&
                                    Launcher.getInstance().getHandler() != null) {
                                Launcher.getInstance().getHandler()
                                        .post(() -> refreshFolderIcon(link, info));
                            }
                        } else {
                            if (info.getType() == 36 && link instanceof ComponentIcon) {
                                ComponentGroupInfo groupInfo = (ComponentGroupInfo) info;
                                if (groupInfo.containsComponent("com.vivo.pelsalia/com.vivo.pelsalia.MainEmptyActivity")
                                        || groupInfo.containsComponent("com.vivo.vivoconsole/com.vivo.vivoconsole.MainActivity")) {
                                    final ComponentIcon componentIcon = (ComponentIcon) link;
                                    boolean needUpdate = componentIcon.updateIconStyle();
                                    Logger.dTagged(TAG, LauncherSpecialConstants.iconStyleBusiness,
                                            "updateOtherScreen deformer mix needUpdate = " +
                                                    needUpdate);
                                    if (!needUpdate || Launcher.getInstance() == null) {
                                        continue;
                                    }
                                    Launcher.getInstance().getHandler()
                                            .post(() -> refreshComponentIcon(componentIcon, info));
                                    continue;
                                }
                            }
                            // As on the visible page, badges are refreshed once per qualifying
                            // icon, leaving out the calendar main activity.
                            if (info.getAttribute() != null && info.getComponent2() != null) {
                                LauncherEnvironmentManager manager = LauncherEnvironmentManager.getInstance();
                                if (!LauncherSpecialConstants.calendarMainActivity.equals(info.getComponent2())) {
                                    manager.getIconBadgeController().refresh();
                                }
                            }
                        }
                    }
                }
                if (Launcher.getInstance() != null &&
                        Launcher.getInstance().getHandler() != null) {
                    final boolean isCurrentPage = currentPage;
                    // Posted after every folder and component post above, so it runs after them;
                    // stop is checked once more.
                    Launcher.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (stopped) {
                                Logger.d2(TAG, "updateOtherScreen stop in main thread, IconStyleChangeTask:" + IconStyleChangeTask.this);
                                return;
                            }
                            if (otherScreenItems != null && otherScreenItems.widgets != null && otherScreenItems.oldPlanWidgets != null
                                    && otherScreenItems.otherPagedWidgets != null && otherScreenItems.otherPagedOldPlanWidgets != null) {
                                // setWidgetSize runs only when other pages hold widgets;
                                // finishUpdate runs either way and ends a full run.
                                if (otherScreenItems.otherPagedWidgets.size() > 0 || otherScreenItems.otherPagedOldPlanWidgets.size() > 0) {
                                    DeformIconStyleManager.getInstance().
                                            setWidgetSize(
                                                    otherScreenItems.otherPagedWidgets,
                                                    otherScreenItems.widgets,
                                                    otherScreenItems.otherPagedOldPlanWidgets,
                                                    otherScreenItems.oldPlanWidgets,
                                                    iconStyle, isCurrentPage, iconStyleParameterInfo, currentScreenId);
                                }
                                finishUpdate();
                                return;
                            }
                            Logger.dTagged(TAG, LauncherSpecialConstants.iconStyleBusiness,
                                    "updateOtherWigetResource widgetResource == null,mNewDrawableCache update icon :failed");
                        }
                    });
                } else {
                    // Without a launcher handler the task is finished on this thread.
                    Logger.dTagged(TAG, LauncherSpecialConstants.iconStyleBusiness,
                            "Launcher.getLauncher() == null,mNewDrawableCache update icon :failed");
                    finishUpdate();
                }
                return;
            }
        }
        Logger.e(TAG, "updateOtherScreen error");
    }

    /**
     * Rebuilds a component icon's mix drawable in the run's iconStyle and sets it; it is called
     * only through the main handler.
     */
    private void refreshComponentIcon(ComponentIcon itemIcon, ItemInfo2 info) {
        Drawable mixDrawable = itemIcon.createComponentDrawable(0.0F,
                (ComponentGroupInfo) info, false,
                false, true, false,
                false, iconStyle);
        itemIcon.setIconDrawable(mixDrawable, null);
        itemIcon.invalidate();
    }

    /**
     * Used for ComponentGroupInfo items on other pages; the casts require the view to be a
     * ComponentIcon and the result to be a BitmapDrawable.
     */
    private void refreshFolderIcon(ItemIcon itemIcon, ItemInfo2 info) {
        BitmapDrawable mixDrawable = (BitmapDrawable) ((ComponentIcon) itemIcon).createComponentDrawable(0.0F,
                (ComponentGroupInfo) info, false,
                false, true, false,
                false, iconStyle);
        itemIcon.setIconDrawable(mixDrawable, null);
        itemIcon.invalidate();
    }

    /**
     * Removes the task from DesktopIconUpdater, marks it finished, releases its caches, re-enables
     * the change handler and restarts the suggestion updates paused in updateIcons. Both a stop
     * and normal completion reach it, and a second call repeats each step on caches that are
     * already empty.
     */
    public final void finishUpdate() {
        DesktopIconUpdater.removeTask(this);
        updateFinished = true;
        releaseCaches();
        ChangedManager.getInstance(LauncherApplication.getInstance()).enableChangedHandlerDelay(0L);
        SugUiUpdateController.getInstance().restartUpdateContent("icon_update_end");
    }

    /**
     * 生成动态时钟的新旧图标，first为旧图标，second为新图标
     */
    public final Pair<Drawable, Drawable> getClockItemDrawablePair(ItemInfo2 info, IconStyleInfo
            iconStyleParameterInfo, int iconSize) {
        // Builds the clock's old/new pair: the first drawable comes from the icon's current
        // drawable after a preview in the last style, the second from a fresh explore icon, or the
        // package default, after a preview in the new style. Returns null for a null info, a
        // component missing from activityInfoMap, or no icon view; updateCurrentAppsSet then falls
        // back to getItemInfoDrawable.
        ComponentName clockComponent = DynamicIconBase.clockComponent;
        DynamicClockIcon dynamicIconBase = DynamicClockIcon.getInstance(clockComponent);
        Bitmap exploreBitmap = null;
        if (info == null) {
            Logger.e(TAG, "getClockItemInfoDrawable: info is null");
            return null;
        }
        // 获取组件信息
        LauncherActivityInfo launcherActivityInfo = activityInfoMap.get(info.getComponent2());
        if (launcherActivityInfo == null) {
            Logger.e(TAG, "activityInfo is null");
            return null;
        }
        ItemIcon itemIcon = info.getItemIcon();
        if (itemIcon == null) {
            Logger.e(TAG, "itemIcon: info is null");
            return null;
        }
        if (dynamicIconBase != null) {
            Drawable tempDrawable = launcherActivityInfo.getIcon(0);
            exploreBitmap = IconManager.getInstance()
                    .getExploreIcon(LauncherApplication.getInstance(),
                            info, tempDrawable, iconSize);
        }
        // A missing clock instance leaves exploreBitmap null, so the package default icon is used.
        Bitmap oldBitmap = exploreBitmap == null
                ? IconManager.getInstance().getAppDefaultIcon(info.getPackageName3()) : exploreBitmap;
        CopyableBitmapDrawable oldDrawable = new CopyableBitmapDrawable(
                LauncherApplication.getInstance().getResources(), oldBitmap);
        IconCache.getInstance().updateActivityIcon(launcherActivityInfo);
        // Style for the first drawable is the info's last style, or the theme's current style when
        // there is no info; order index -101 remaps it, and a DefaultHotseatInfo forces 2.
        int style = ThemeUtils.getCurrentThemeStyle();
        if (iconStyleParameterInfo != null) {
            style = iconStyleParameterInfo.getLastIconStyle();
        }
        if (info.getOrderIndex() == -101L) {
            style = ThemeUtils.remapIconStyleForEnv(style);
            if (info instanceof DefaultHotseatInfo) {
                style = 2;
            }
        }
        if (dynamicIconBase != null) {
            dynamicIconBase.createPreviewIcon(LauncherApplication.getInstance(), style);
        }

        // Each createClockBitmap call comes right after a createPreviewIcon with the style for its
        // side; the two calls differ only in their source drawable and their seventh argument.
        Drawable mainDrawable = itemIcon.getIconDrawable();
        DynamicClockIcon dynamicIconBase2 = DynamicClockIcon.getInstance(clockComponent);
        Bitmap mainBitmap = dynamicIconBase2.createClockBitmap((BitmapDrawable) mainDrawable,
                true, itemIcon.getCellAndSpan().getSizeIndex(),
                info.getOrderIndex(), true, iconStyleParameterInfo, false, false, info, false);
        Drawable mainTopDrawable = new CopyableBitmapDrawable(
                itemIcon.getResources(), mainBitmap);

        // Same rules as above, now with the new style from the info.
        style = ThemeUtils.getCurrentThemeStyle();
        if (iconStyleParameterInfo != null) {
            style = iconStyleParameterInfo.getIconStyle();
        }
        if (info.getOrderIndex() == -101L) {
            style = ThemeUtils.remapIconStyleForEnv(style);
            if (info instanceof DefaultHotseatInfo) {
                style = 2;
            }
        }
        if (dynamicIconBase != null) {
            dynamicIconBase.createPreviewIcon(LauncherApplication.getInstance(), style);
        }
        Bitmap duplicateBitmap = dynamicIconBase2.createClockBitmap(oldDrawable, true,
                itemIcon.getCellAndSpan().getSizeIndex(), info.getOrderIndex(), true, iconStyleParameterInfo, true, false, info, false);
        Drawable duplicateTopDrawable = new CopyableBitmapDrawable(
                itemIcon.getResources(), duplicateBitmap);

        return new Pair<>(mainTopDrawable, duplicateTopDrawable);
    }

    /**
     * 更新下载中应用的图标
     */
    public final void updateDownLoadIcon() {
        // Redraws the icon of every app still downloading as a default icon on the calling thread
        // and posts it to the view; updateIcons runs this before the visible page and nothing
        // waits for the posts.
        Logger.d(TAG, "updateDownLoadIcon load is " + LauncherEnvironmentManager.getInstance().isLoading());
        ArrayList<AppInfo> downloadApps = AppFilterManager.getInstance(LauncherApplication.getInstance()).getDownloadApps();
        if (downloadApps != null && downloadApps.size() > 0) {
            for (int i = 0; i < downloadApps.size(); i++) {
                final AppInfo info = downloadApps.get(i);
                Drawable bitmpdrawble = info.getAttribute().getIconDrawable();
                if (bitmpdrawble != null) {
                    final Bitmap bitmap = IconProcessUtil.redrawDefaultIcon(LauncherApplication.getInstance(), bitmpdrawble);
                    if (Launcher.getInstance() != null) {
                        Launcher.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (info.getItemIcon() != null) {
                                    info.getItemIcon().setIconDrawable(new CopyableBitmapDrawable(
                                            LauncherApplication.getInstance().getResources(), bitmap), null);
                                    // Text alpha follows the title setting: 255 when titles are
                                    // shown, 0 otherwise.
                                    if (info.getItemIcon().getTextColors() != null) {
                                        if (LauncherEnvironmentManager.getInstance().isTitleShown()) {
                                            info.getItemIcon().setTextColor(info.getItemIcon().getTextColors().withAlpha(255));
                                        } else {
                                            info.getItemIcon().setTextColor(info.getItemIcon().getTextColors().withAlpha(0));
                                        }
                                    }
                                }
                            }
                        });
                    }
                    // Skipped while the launcher is loading, as in getItemInfoDrawable; the model
                    // receives a clone of the attribute holding the redrawn bitmap.
                    if (bitmap != null && !LauncherEnvironmentManager
                            .getInstance().isLoading()) {
                        ItemAttribute attribute = info.getAttribute().clone();
                        attribute.setIconBitmap2(bitmap);
                        info.updateAttributeInModel(LauncherApplication.getInstance(), attribute);
                    }
                }
            }
        }
    }
}
