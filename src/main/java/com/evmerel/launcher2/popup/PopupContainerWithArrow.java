/*
 * Shows and runs the long-press popup attached to a launcher app icon, folder or widget.
 * showForIcon inflates a new container into the QuadeTix container or the launcher's drag layer.
 * populateAndShow stores the anchor view and its item in mOriginalIcon and mItemInfo, then hands
 * shortcut loading to a PopupPopulator runnable on a background executor. bindShortcutViews fills
 * two CustomDeepShortcutView rows whose callbacks lead into onLocalShortcutClick, which switches
 * on each entry's local type to remove, share, dissolve and so on, then closes the popup. The
 * popup also listens for drags: a starting drag closes it, and createPreDragCondition fades the
 * anchor out.
 */
package com.evmerel.launcher2.popup;

import app.launcher.accessibility.TalkBackManager;
import anim.AnimationHelper;
import allapps.controller.AppLibraryViewController;
import app.badge.NotificationBadgeSwitchManager;
import app.launcher.base.ResponsibilityChainManager;
import clone.ClonePresenterHelper;
import app.collection.VersionedList;
import app.uninstall2.AppExecutors;
import app.uninstall2.AppRemoveManager;
import app.uninstall2.PresenterView;
import dialog.VDialog;
import dialog.DialogBuilder;
import app.drag.DragController;
import app.drag.DragObject;
import app.drag.DragState;
import app.drag.InfoItemView;
import app.drag.ItemDragListener;
import launcher.ffpm.FFPMCollectManager;
import app.quadetix.GlobalDragView;
import app.quadetix.QuadeTixManager;
import app.grid.FailureReporter;
import app.grid.GridOccupancy;
import app.grid.Region2;
import app.launcher.debug.LazyLoadManager;
import log2.Logger;
import launcher.message.DissolveFolderRequest;
import launcher.message.LauncherMessage;
import app.launcher.LauncherModel;
import app.workspace.AppWidgetPresenter;
import app.workspace.CellPresenter;
import app.workspace.FolderPresenter;
import app.workspace.IconPresenter;
import app.workspace.OriginFolderPresenter;
import app.workspace.OriginFolderCellPresenter;
import dispatch.ReportParam;
import dispatch.SugWidgetReporter;
import dispatch.SuggestReport;
import app.shortcut.ShortcutLoader;
import app.suggest.util.OblaLinUtils;
import app.suggest.SuggestAnimManager;
import app.suggest.widget.SugWidgetRefreshControl;
import sysutil.SystemServices;
import app.toast.ToastUtil;
import app.util3.LauncherUtilities;
import app.util3.TypefaceHelper;
import com.android.launcher3.R;
import com.evmerel.quadetix.QuadeTixContainerView;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.bubblet.BubbleManager;
import com.evmerel.launcher2.bubblet.LauncherActivityViewContainer;
import com.evmerel.launcher2.bubblet.ActivityViewContainerPresenter;
import com.evmerel.launcher2.changed.notificationbadge.NotificationBadgeManager;
import com.evmerel.launcher2.data.info.AppItemInfo;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.data.info.ItemLocation;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.LauncherActivityViewInfo;
import com.evmerel.launcher2.data.info.LauncherAppWidgetInfo;
import com.evmerel.launcher2.data.info.LocalShortcutInfo;
import com.evmerel.launcher2.data.info.ScreenInfo;
import com.evmerel.launcher2.data.info.ShortcutItemInfo;
import com.evmerel.launcher2.data.info.ShortcutInfoCompat;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.shortcuts.CustomDeepShortcutView;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.DragLayer;
import com.evmerel.launcher2.ui.PopupAnimRunnable;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.allapps.AllAppSuggestionsView;
import com.evmerel.launcher2.ui.allapps.DrawerContainerView;
import com.evmerel.launcher2.ui.folder.FolderIcon;
import com.evmerel.launcher2.ui.hotseat.Hotseat;
import com.evmerel.launcher2.ui.icon.AllAppIcon;
import com.evmerel.launcher2.ui.icon.ComponentIcon;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.evmerel.launcher2.ui.icon.ShortcutIcon;
import com.evmerel.launcher2.ui.originfolder.OriginFolderIcon;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetHostView;
import com.torviria.widget.button.VButton;

import androidx.core.content.FileProvider;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * An ArrowPopup that also serves as the drag listener and as the click, long-click and touch
 * listener for its own menu views. Each call to showForIcon inflates a fresh instance, so all
 * per-popup state lives in the fields below.
 */
@TargetApi(Build.VERSION_CODES.N)
public class PopupContainerWithArrow extends ArrowPopup
        implements ItemDragListener, DragController.DragListener, View.OnLongClickListener, View.OnTouchListener, View.OnClickListener {

    private static final String TAG = "PopupContainerWithArrow";

    public static final ComponentName DOUBLE_TIMEZONE_CLOCK_WIDGET =
            new ComponentName("com.vivo.doubletimezoneclock",
                    "com.vivo.doubletimezoneclock.DoubleTimezoneClockWidgetProviderSuperXWidget");

    /**
     * Touch-down position in this view's coordinates. onInterceptTouchEvent records it on
     * ACTION_DOWN and measures later events against it to decide when to intercept.
     */
    public final PointF mTouchDownPoint = new PointF();

    /**
     * True from onDragStart until onDragEnd for a drag that DragController reports to this popup;
     * isDragging exposes it.
     */
    public boolean mIsDragging;

    /**
     * The view the popup was opened for. populateAndShow sets it, and the click paths, the
     * icon-bounds query and the pre-drag listener all read it. onClick does nothing without it,
     * and onLocalShortcutClick only closes the popup.
     */
    public PresenterView mOriginalIcon;
    /**
     * The item behind the anchor. The folder and suggestion-widget branches of
     * onLocalShortcutClick cast or test this field rather than the anchor's presenter, so it must
     * match mOriginalIcon.
     */
    public ItemInfo2 mItemInfo;

    /**
     * Latest DOWN or MOVE position seen by onTouch, in the coordinates of the view the listener is
     * attached to, truncated to whole pixels.
     */
    public final Point lastTouchPoint = new Point();
    /**
     * Scaled system touch slop, read once at construction; the pre-drag listener's isInRange
     * compares drag distance against it through getTouchSlop.
     */
    public final int touchSlop;
    /**
     * Remover created per popup in the constructor; every uninstall and remove action in the click
     * handlers goes through its startUninstallOrRemove.
     */
    public AppRemoveManager itemOperator = null;
    public long mLastTouchTime = 0;

    /**
     * Cached id of the platform activity_open_enter animation. -1 means no lookup has happened
     * yet, and jumpToFolderSettings fills it on first use.
     */
    public int mOpenAnimResId = -1;

    /**
     * Counter map passed to both shortcut rows in bindShortcutViews so they update one shared set
     * of counts.
     */
    public Map<String, Integer> customCountMap;

    public PopupContainerWithArrow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PopupContainerWithArrow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // An anonymous HashMap subclass with an instance initializer, so the map holds
        // CustomTotalCount mapped to 0 before either row touches it.
        customCountMap = new HashMap<String, Integer>() {
            {
                put("CustomTotalCount", 0);
            }
        };
        // Read once here. onInterceptTouchEvent asks ViewConfiguration for the slop again on each
        // event instead of using this field.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        itemOperator = new AppRemoveManager(context);
    }

    /**
     * Static accessor that the anonymous pre-drag listener uses to reach the slop of its enclosing
     * popup.
     */
    public static int getTouchSlop(PopupContainerWithArrow popupContainerWithArrow) {
        return popupContainerWithArrow.touchSlop;
    }

    public static PresenterView getOriginalIcon(PopupContainerWithArrow popupContainerWithArrow) {
        return popupContainerWithArrow.mOriginalIcon;
    }

    /**
     * Static hop used by the shortcut row listener in bindShortcutViews; it forwards straight to
     * onLocalShortcutClick.
     */
    public static void handleLocalShortcutClick(PopupContainerWithArrow popupContainerWithArrow, int localType,
                                                LocalShortcutInfo shortcutEntry) {
        popupContainerWithArrow.onLocalShortcutClick(localType, shortcutEntry);
    }

    /**
     * Finds the open floating view whose type matches flag 2, the bit isOfType reports for this
     * class, and casts it to this type.
     */
    public static PopupContainerWithArrow getOpenPopup(final Launcher launcher) {
        return (PopupContainerWithArrow) AbstractFloatingView.getOpenView(2);
    }

    /**
     * Creates and starts filling a popup for an anchor. In QuadeTix mode it always inflates under
     * the QuadeTix container and proceeds. Otherwise it returns null when there is no launcher, or
     * when a popup of this type is already open, in which case it also clears the anchor's focus.
     * The layout is inflated with attachToRoot false, so inflate does not attach it to the parent
     * it uses for layout params.
     */
    public static PopupContainerWithArrow showForIcon(PresenterView originalIcon, ItemInfo2 itemInfo,
                                                      GlobalDragView gDragView, boolean onlyLongPressChain,
                                                      PopupAnimRunnable runnable) {
        if (LauncherApplication.isQuadeTixMode()) {
            PopupContainerWithArrow mContainer =
                    (PopupContainerWithArrow) LayoutInflater.from(LauncherApplication.getAppContext()).inflate(R.layout.popup_container,
                            QuadeTixManager.getInstance().getContainer(), false);
            // The animation runnable is given the container before populateAndShow starts the
            // background load.
            if (runnable != null) {
                runnable.setPopupContainer(mContainer);
            }
            // Only this QuadeTix path forwards gDragView; the launcher path below passes null.
            mContainer.populateAndShow(originalIcon, itemInfo, gDragView, onlyLongPressChain, runnable);
            return mContainer;
        }
        Launcher launcher = Launcher.getInstance();
        Logger.debug(TAG, "showForIcon  : " + itemInfo);
        if (launcher != null) {
            // Only one popup is allowed at a time. A second request is dropped and the anchor
            // loses focus.
            if (PopupContainerWithArrow.getOpenPopup(launcher) != null) {
                ((View) originalIcon).clearFocus();
                return null;
            }
        }
        if (launcher == null) {
            return null;
        }
        PopupContainerWithArrow mContainer = (PopupContainerWithArrow) launcher.getLayoutInflater().inflate(R.layout.popup_container,
                launcher.getDragLayer(), false);
        if (runnable != null) {
            runnable.setPopupContainer(mContainer);
        }
        mContainer.populateAndShow(originalIcon, itemInfo, null, onlyLongPressChain, runnable);
        return mContainer;
    }

    /**
     * Records the anchor and item, starts the background shortcut load and registers with
     * DragController. The fields are overwritten first, so a null anchor or item still replaces
     * the previous ones before the early return. Outside QuadeTix mode it also returns,
     * unregistered and without loading, when the launcher or its handler is missing.
     */
    public void populateAndShow(final PresenterView originalIcon, final ItemInfo2 itemInfo,
                                GlobalDragView gDragView, boolean onlyLongPressChain, PopupAnimRunnable runnable) {
        Logger.debug(TAG, "populateAndShow..." + originalIcon);
        Logger.debug(TAG, "populateAndShow itemInfo..." + itemInfo);
        mOriginalIcon = originalIcon;
        mItemInfo = itemInfo;
        if (mOriginalIcon == null || mItemInfo == null) {
            return;
        }
        // Item type 30 starts an off-thread ClonePresenterHelper preload in parallel with the menu
        // load.
        if (itemInfo.getItemType() == 30) {
            AppExecutors.execute(new Runnable() {
                @Override
                public void run() {
                    ClonePresenterHelper.getInstance().preload(LauncherApplication.getAppContext());
                }
            });
        }
        // Results come back to the main thread through a Handler. QuadeTix mode builds one on the
        // main looper, and the launcher path uses the launcher's handler, failing fast with a log
        // if it is missing.
        if (LauncherApplication.isQuadeTixMode()) {
            Handler handler = new Handler(Looper.getMainLooper());
            AppExecutors.execute(PopupPopulator.createShortcutRunnable(itemInfo, handler, this, gDragView, onlyLongPressChain, runnable));
        } else {
            if (Launcher.getInstance() == null || Launcher.getInstance().getHandler() == null) {
                Logger.error(TAG, " launcher is null ! ");
                return;
            }
            AppExecutors.execute(PopupPopulator.createShortcutRunnable(itemInfo, Launcher.getInstance().getHandler(), this, gDragView, onlyLongPressChain, runnable));
        }
        // Widget items refresh their config before the popup shows; other items pass through
        // unchanged.
        jumpToRefreshIfNeeded(itemInfo);
        // Rows added to this container later animate in through this LayoutTransition.
        setLayoutTransition(new LayoutTransition());
        // Registered so that onDragStart can close the popup; onDragEnd removes the registration.
        DragController.getInstance().addDragListener(this);
        // Folder popups log a trace event with the folder's page index, title and child count when
        // they open.
        if (itemInfo instanceof FolderInfo) {
            int screenNo = Launcher.getInstance().getWorkspace().getPageIndexForScreenId(itemInfo.getScreenId());
            int childCount = ((FolderInfo) itemInfo).contents.size();
            VCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportTraceEvent("097|21|4|7", ReportParam.ofInt("screen_no", screenNo), ReportParam.ofString("folder_name", itemInfo.getTitle().toString()), ReportParam.ofInt("number", childCount));
        }
    }

    /**
     * Builds a comma-separated code list from the shown menu entries and reports it with the
     * item's package, type, source and page-jump value. Folders get a fixed list. Other items map
     * local types from the top and bottom rows to report codes, and types with no mapping add no
     * code. Example: top entries of types 3 and 19 with one bottom entry of type 2 give "1, 12,
     * 4". Nothing is reported when the list is empty.
     */
    public void reportBubbleShow(List<LocalShortcutInfo> topMenuList, List<LocalShortcutInfo> bottomMenuList, ItemInfo2 itemInfo, String pageJumpType) {

        StringBuilder bubbleTypeBuilder = new StringBuilder();

        // Folder codes are 11, then 13 unless the lite launcher is active, then 14, giving "11,
        // 13, 14" or "11, 14".
        if (itemInfo instanceof FolderInfo) {
            bubbleTypeBuilder.append(11);
            if (!LauncherEnvironmentManager.getInstance().isLiteLauncher()) {
                bubbleTypeBuilder.append(", ");
                bubbleTypeBuilder.append(13);
            }
            bubbleTypeBuilder.append(", ");
            bubbleTypeBuilder.append(14);
        } else {
            int topShortcutCount = topMenuList.size();
            int bottomShortcutCount = bottomMenuList.size();
            LocalShortcutInfo shortcutEntry;
            for (int i = 0; i < topShortcutCount; i++) {
                shortcutEntry = topMenuList.get(i);
                if (shortcutEntry.getLocalType() == 3) {
                    bubbleTypeBuilder.append(1);
                } else if (shortcutEntry.getLocalType() == 0) {
                    bubbleTypeBuilder.append(3);
                } else if (shortcutEntry.getLocalType() == 19) { // 分享
                    bubbleTypeBuilder.append(12);
                }
                // A separator follows every top entry except the last one when the bottom row is
                // empty, so the two rows join into one list. The separator is added whether or not
                // the entry's type produced a code.
                if (i < topShortcutCount - 1 || bottomShortcutCount != 0) {
                    bubbleTypeBuilder.append(", ");
                }
            }

            for (int i = 0; i < bottomShortcutCount; i++) {
                shortcutEntry = bottomMenuList.get(i);
                if (shortcutEntry.getLocalType() == 1) {
                    bubbleTypeBuilder.append(2);
                } else if (shortcutEntry.getLocalType() == 2) {
                    bubbleTypeBuilder.append(4);
                } else if (shortcutEntry.getLocalType() == 6) {
                    bubbleTypeBuilder.append(5);
                } else if (shortcutEntry.getLocalType() == 14) {
                    bubbleTypeBuilder.append(6);
                } else if (shortcutEntry.getLocalType() == 10
                        || shortcutEntry.getLocalType() == 11) {
                    bubbleTypeBuilder.append(7);
                } else if (shortcutEntry.getLocalType() == 7
                        || shortcutEntry.getLocalType() == 8) {
                    bubbleTypeBuilder.append(8);
                } else if (shortcutEntry.getLocalType() == 15) {
                    bubbleTypeBuilder.append(9);
                } else if (shortcutEntry.getLocalType() == 16) {
                    bubbleTypeBuilder.append(10);
                } else if (shortcutEntry.getLocalType() == 25) {
                    bubbleTypeBuilder.append(18);
                }
                // Bottom entries are separated only from each other, so the last one gets no
                // trailing separator.
                if (i < bottomShortcutCount - 1) {
                    bubbleTypeBuilder.append(", ");
                }
            }

        }
        String bubbleType = bubbleTypeBuilder.toString();
        if (!bubbleType.equals("")) {
            String packageName = "";
            String conSite = "";
            int type = -1;
            int from = -1;
            // Without an item, the report still goes out with an empty package and site and -1 for
            // both type and from.
            if (itemInfo != null) {
                type = VCodeDataReport.getReportType(itemInfo);
                packageName = itemInfo.getPackageName();
                // from is 1 in the all-apps or drag state, 0 otherwise, and -1 when there is no
                // launcher.
                from = Launcher.getInstance() != null ? (Launcher.getInstance().isAllAppsOrDragState() ? 1 : 0) : -1;
                // con_site is 3 for an AllAppIcon that is a search result, 2 for one inside an
                // AllAppSuggestionsView, 1 for any other AllAppIcon, and 0 for every other icon,
                // null included.
                PresenterView itemIcon = itemInfo.getItemIcon();
                if (itemIcon instanceof AllAppIcon) {
                    AllAppIcon icon = (AllAppIcon) itemIcon;
                    if (icon.isSearchResult()) {
                        // 搜索结果界面
                        conSite = "3";
                    } else {
                        if (LauncherUtilities.findParentOfType(icon, AllAppSuggestionsView.class) != null) {
                            // 搜索建议界面
                            conSite = "2";
                        } else {
                            // 应用界面
                            conSite = "1";
                        }
                    }
                } else {
                    // 桌面应用
                    conSite = "0";
                }
            }
            VCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportTraceEvent("017|001|02|097", ReportParam.ofString("app_package", packageName), ReportParam.ofString("bubble_type", bubbleType), ReportParam.ofInt("type", type), ReportParam.ofInt("from", from), ReportParam.ofString("page_jump", pageJumpType), ReportParam.ofString("con_site", conSite));
        }
    }

    /**
     * Walks workspace pages backward from index pageChildCount and recurses past pages whose cells
     * are empty, returning the first page that holds something. It returns null for a null
     * workspace or an index at or beyond the page count. Example: with three pages where only the
     * third is empty, the call for index 2 recurses to index 1 and returns that page. Every child
     * is cast to CellLayout.
     */
    public final CellLayout getLastHasViewCellLayout(Workspace workspace, int pageChildCount) {
        Logger.debug(TAG, "getLastHasViewCellLaout index =" + pageChildCount);
        CellLayout lastCellLayout = null;
        if (workspace != null && workspace.getChildCount() > pageChildCount) {
            lastCellLayout = (CellLayout) workspace.getChildAt(pageChildCount);
            if (lastCellLayout != null && lastCellLayout.isCellEmpty()) {
                return getLastHasViewCellLayout(workspace, pageChildCount - 1);
            } else {
                Logger.debug(TAG, "getLastHasViewCellLaout lastCellLayout is null or isCellEmpty is false");
            }
        }
        return lastCellLayout;
    }

    /**
     * Plans where a folder's items would land on the last non-empty workspace page. After the user
     * confirms in a dialog, it moves them out and tears the folder down. Planning uses a scratch
     * GridOccupancy of that page. Items are placed into the folder's own cell only when the folder
     * is the last item on that page; every other item goes to the dissolve request as its first
     * list. Missing launcher, workspace, page, folder info or page children end the call with a
     * warning log.
     */
    public final void dissolveFolder() {
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            Logger.warn(TAG, "dissolveFolder launcher == null");
            return;
        }
        if (launcher.isFinishing()) {
            Logger.warn(TAG, "dissolveFolder launcher.isFinishing()");
            return;
        }
        Workspace workspace = launcher.getWorkspace();
        if (workspace == null) {
            Logger.warn(TAG, "dissolveFolder workspace == null");
            return;
        }
        int pageCount = workspace.getChildCount();
        Logger.debug(TAG, "dissolveFolder childCount: " + pageCount);
        // Page indices start at zero, so the search begins at the highest index.
        CellLayout lastCellLayout = getLastHasViewCellLayout(workspace, pageCount - 1);
        if (lastCellLayout == null) {
            Logger.warn(TAG, "dissolveFolder lastCellLayout == null");
            return;
        }
        // 判断是文件夹还是原子文件夹
        boolean isFolderMode = false;
        FolderInfo folderInfo;
        // An OriginFolderIcon anchor turns on folder mode, which changes the item sort order and
        // the dialog message. Any other anchor is cast to FolderIcon, so this method expects a
        // folder anchor.
        if (mOriginalIcon instanceof OriginFolderIcon) {

            isFolderMode = true;
            if (((OriginFolderIcon) mOriginalIcon).getOriginFolder() == null) {
                folderInfo = null;
            } else {
                folderInfo = ((OriginFolderIcon) mOriginalIcon).getOriginFolder().getFolderInfo();
            }
        } else {
            if (((FolderIcon) mOriginalIcon).getFolder() == null) {
                folderInfo = null;
            } else {
                folderInfo = ((FolderIcon) mOriginalIcon).getFolder().getFolderInfo();
            }
        }

        if (folderInfo == null) {
            Logger.warn(TAG, "dissolveFolder folderInfo == null return");
            return;
        }
        // currentPage starts at screen rank plus one and is later compared against the maximum
        // screen count when placement spills past the last page.
        int itemCount = folderInfo.getContentCount();
        int currentPage = lastCellLayout.getScreenRank() + 1;
        // 获取最后一页的ShortcutAndWidgetContainer
        ViewGroup lastShortcutAndWidgetContainer = lastCellLayout.getShortcutAndWidgetContainer();
        // 获取最后一页列行数，用于grid占位
        int countX = lastCellLayout.getCellCountX();
        int countY = lastCellLayout.getCellCountY();
        // 记录最后一页空位置
        final int[] currentXY = {0, 0};
        // 记录grid信息用于判断是否能解散文件夹
        GridOccupancy grid = new GridOccupancy(countX, countY);
        // 获取最后一页ShortcutAndWidgetContainer内的已有子View
        int lastCellLayoutChildCount = lastShortcutAndWidgetContainer.getChildCount();
        // The scratch grid and the currentXY cursor model only the last page; the page's live
        // occupancy is untouched until the user confirms. A page with no children leaves no last
        // item to start the cursor from.
        if (lastCellLayoutChildCount == 0) {
            Logger.warn(TAG, "dissolveFolder currentPage =" + currentPage + ", lastCellLayoutChildCount == 0");
            return;
        }
        // 记录当前最后一页已有子View的集合用于排序
        final List<View> lastLayoutViewList = new ArrayList<>();
        // 将所有子View占位grid
        for (int i = 0; i < lastCellLayoutChildCount; i++) {
            // Every child on the page, including the folder itself if it is there, marks its full
            // span as occupied.
            View v = lastShortcutAndWidgetContainer.getChildAt(i);
            lastLayoutViewList.add(v);
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) v.getLayoutParams();
            grid.markCells(lp.getCellX(), lp.getCellY(), lp.getSpanX(), lp.getSpanY(), true);
        }

        // 对子View进行排序，排序规则为
        //     1.如果cellY不同：cellY小的在前
        //     2.如果cellY相同：cellX小的在前
        lastLayoutViewList.sort(new Comparator<View>() {
            // Reading order: row first, then column. Example: views at column 3 row 0 and column 0
            // row 1 sort in that order, because row 0 comes first.
            @Override
            public int compare(View o1, View o2) {
                int cY1;
                int cY2;
                CellLayout.LayoutParams lp1 = (CellLayout.LayoutParams) o1.getLayoutParams();
                CellLayout.LayoutParams lp2 = (CellLayout.LayoutParams) o2.getLayoutParams();
                if (lp1.getCellY() != lp2.getCellY()) {
                    cY1 = lp1.getCellY();
                    cY2 = lp2.getCellY();
                } else {
                    cY1 = lp1.getCellX();
                    cY2 = lp2.getCellX();
                }
                return cY1 - cY2;
            }
        });
        // 获取sort排序后的最后一个View
        View lastFolderView = lastLayoutViewList.get(lastCellLayoutChildCount - 1);
        // The last view in reading order fixes where the placement cursor starts. lastFolderView
        // keeps it only if that view turns out to be the folder and its first item fits.
        CellLayout.LayoutParams lastLp = (CellLayout.LayoutParams) lastFolderView.getLayoutParams();
        final int cellX = lastLp.getCellX();
        final int cellY = lastLp.getCellY();
        final int spanX = lastLp.getSpanX();
        final int spanY = lastLp.getSpanY();
        // 占位记录点
        currentXY[0] = cellX;
        currentXY[1] = cellY;
        // 记录已有的文件夹应用集合
        final VersionedList<ItemInfo2> folderItemArrayList = folderInfo.getContents();
        final boolean finalIsFolderMode = isFolderMode;
        final FolderInfo dissolveFolderInfo = folderInfo;
        final Launcher currentLauncher = launcher;
        // Folder items are ordered before placement. Folder mode compares rank, then container
        // row, then container column. Otherwise each item scores the folder's position for its
        // screen id times 16, plus row times 4, plus column. Pairs with a null item or an unknown
        // position of -1 compare equal. Example: position 1, row 2, column 3 scores 16 + 8 + 3 =
        // 27.
        folderItemArrayList.sort(new Comparator<ItemInfo2>() {

            @Override
            public int compare(ItemInfo2 o1, ItemInfo2 o2) {
                if (o1 != null && o2 != null) {
                    if (finalIsFolderMode) {
                        int currentX;
                        int lastX;
                        if (o1.getItemData().getRank() != o2.getItemData().getRank()) {
                            currentX = o1.getItemData().getRank();
                            lastX = o2.getItemData().getRank();
                        } else if (o1.getContainerInfo().getCellY() != o2.getContainerInfo().getCellY()) {
                            currentX = o1.getContainerInfo().getCellY();
                            lastX = o2.getContainerInfo().getCellY();
                        } else {
                            currentX = o1.getContainerInfo().getCellX();
                            lastX = o2.getContainerInfo().getCellX();
                        }
                        return currentX - lastX;
                    }
                    int currentScreen = dissolveFolderInfo.findPositionById(o1.getScreenId());
                    int lastScreen = dissolveFolderInfo.findPositionById(o2.getScreenId());
                    if (currentScreen != -1 && lastScreen != -1) {
                        return currentScreen * 4 * 4 + o1.getCellY() * 4 + o1.getCellX()
                                - (lastScreen * 4 * 4 + o2.getCellY() * 4 + o2.getCellX());
                    }
                }
                return 0;
            }
        });
        // Precondition: the folder holds at least one item, since index 0 is read unconditionally.
        ItemInfo2 firstItemInfo = folderItemArrayList.get(0);
        int startIndex;
        boolean hasWidget;
        // Items may take the folder's own cell only when the folder sits directly on the workspace
        // (container -100), is last in reading order and is on that last page. Its cells are then
        // freed. If the first item fits there, it takes the folder's cell and placement continues
        // from index 1.
        if (folderInfo.getContainer() == -100L && (currentXY[0] == folderInfo.getCellX() && currentXY[1] == folderInfo.getCellY() && folderInfo.getScreenId() == lastCellLayout.getScreenId())) {
            Logger.warn(TAG, "dissolveFolder lastFolderView folder is last");
            grid.markCells(folderInfo.getCellX(), folderInfo.getCellY(), folderInfo.getSpanX(), folderInfo.getSpanY(), false);
            if (firstItemInfo != null && grid.isRegionVacant(folderInfo.getCellX(), folderInfo.getCellY(), firstItemInfo.getSpanX(), firstItemInfo.getSpanY())) {
                hasWidget = firstItemInfo.isWidget();
                Logger.warn(TAG, "dissolveFolder lastFolderView folder is last isRegionVacant currentXY[0] =" + currentXY[0] + ", currentXY[1] =" + currentXY[1] + ", currentPage =" + currentPage + ", hasWidget =" + hasWidget);
                grid.markCells(folderInfo.getCellX(), folderInfo.getCellY(), firstItemInfo.getSpanX(), firstItemInfo.getSpanY(), true);
                firstItemInfo.setTempCellX(folderInfo.getCellX());
                firstItemInfo.setTempCellY(folderInfo.getCellY());
                startIndex = 1;
            } else {
                // When the first item does not fit, the folder's cells are marked again and
                // lastFolderView is cleared, so nothing will be queued for moving. The loop still
                // runs to find hasWidget and whether room exists.
                grid.markCells(folderInfo.getCellX(), folderInfo.getCellY(), folderInfo.getSpanX(), folderInfo.getSpanY(), true);
                startIndex = 0;
                lastFolderView = null;
                hasWidget = false;
            }
        } else {
            startIndex = 0;
            lastFolderView = null;
            hasWidget = false;
        }

        Logger.debug(TAG, "dissolveFolder currentXY[0] =" + currentXY[0] + ", currentXY[1] =" + currentXY[1] + ", cellX =" + cellX + ", cellY =" + cellY + ", spanX =" + spanX + ", spanY =" + spanY + ", currentPage =" + currentPage);

        // 移动到的位置
        final VersionedList<ItemInfo2> moveItems = new VersionedList<>();
        if (lastFolderView != null) {
            moveItems.add(firstItemInfo);
        }
        // The loop places each remaining item after the cursor. When the page is full, the page
        // number advances, the grid is cleared, the item takes (0,0) and pageChanged is set, which
        // stops further queuing into moveItems. Once the page number has reached the maximum
        // screen count, canDissolve becomes false and placement stops, but hasWidget is still
        // updated for later items.
        boolean pageChanged = false;
        boolean canDissolve = true;
        for (int i = startIndex; i < itemCount; i++) {
            final ItemInfo2 lastItemInfo = (i == 0) ? null : folderItemArrayList.get(i - 1);
            final ItemInfo2 currentItemInfo = folderItemArrayList.get(i);
            if (!hasWidget) {
                hasWidget = currentItemInfo.isWidget();
            }
            if (canDissolve) {
                // With no previous item the search starts at the cursor. Otherwise it starts at
                // the origin of a Region2 built at the cursor with the previous item's spans.
                // findVacantCell writes the cell it finds back into currentXY.
                Region2 occupiedPixels = (lastItemInfo == null) ? null : new Region2(currentXY[0], currentXY[1], lastItemInfo.getSpanX(), lastItemInfo.getSpanY());
                boolean isSpaceForApp = (occupiedPixels == null)
                        ? grid.findVacantCell(currentXY, currentItemInfo.getSpanX(), currentItemInfo.getSpanY(), currentXY[0], currentXY[1])
                        : grid.findVacantCell(currentXY, currentItemInfo.getSpanX(), currentItemInfo.getSpanY(), occupiedPixels.startX, occupiedPixels.startY);
                if (!isSpaceForApp) {
                    // Later pages are only counted here, never created. Example: with currentPage
                    // 5 and a maximum of 5, the next full page sets canDissolve to false.
                    int maxHomeOrder = LauncherEnvironmentManager.getInstance().getMaxScreenCount(false);
                    if (currentPage < maxHomeOrder) {
                        currentPage += 1;
                        Logger.debug(TAG, "isSpaceForApp ++ currentPage =" + currentPage);
                        grid.clear();
                        currentXY[0] = 0;
                        currentXY[1] = 0;
                        grid.markCells(0, 0, currentItemInfo.getSpanX(), currentItemInfo.getSpanY(), true);
                        pageChanged = true;
                    } else {
                        pageChanged = true;
                        canDissolve = false;
                    }
                } else {
                    // Only items placed on the original last page, in an unbroken run from the
                    // start, are queued with temporary cells. moveItems therefore always equals a
                    // prefix of the sorted list, and it stays empty when lastFolderView is null.
                    if (!pageChanged && lastFolderView != null) {
                        currentItemInfo.setTempCellX(currentXY[0]);
                        currentItemInfo.setTempCellY(currentXY[1]);
                        moveItems.add(currentItemInfo);
                    }
                    // Each placed item claims its cells so that later searches step past them.
                    grid.markCells(currentXY[0], currentXY[1], currentItemInfo.getSpanX(), currentItemInfo.getSpanY(), true);
                }
            }
        }
        final int infoSize = moveItems.size();
        final String message = getResources().getString(2131886424);

        final String currentMessage;
        // Folder mode always uses the general message. Otherwise, a folder holding any widget uses
        // the alternative message.
        if (!isFolderMode && hasWidget) {
            currentMessage = getResources().getString(2131886423);
        } else {
            currentMessage = message;
        }
        Logger.debug(TAG, "dissolveFolder currentPage =" + currentPage + "， folderInfo.getScreenId() =" + folderInfo.getScreenId() + ", isFolderMode =" + isFolderMode + ", hasWidget =" + hasWidget + ", finalCanDissolve =" + canDissolve + ", finalLastFolderView =" + lastFolderView + ", lastFolderView =" + lastFolderView + ", startIndex =" + startIndex + ", orderInfoSize =" + infoSize + ", itemCount =" + itemCount);
        // Captured as finals for the dialog callbacks, which run after this method has returned.
        final boolean finalCanDissolve = canDissolve;
        final CellLayout targetCellLayout = lastCellLayout;
        // Title formats the folder title into a string resource; there is no neutral button.
        DialogBuilder dialogBuilder = new DialogBuilder(getContext(), -3).setTitle(getResources().getString(2131886425, folderInfo.getTitle())).setMessage(currentMessage);
        VDialog dissolveFolderDialog = dialogBuilder.setPositiveButton(getResources().getString(2131886422), new DialogInterface.OnClickListener() {
            // Confirm handler. With no room it shows a toast and gives focus back to the folder
            // icon. Otherwise it commits the planned moves, detaches every item, dispatches a
            // DissolveFolderRequest, releases folder page presenters, deletes the folder's
            // screens, removes the folder view and drops the folder references.
            @Override
            public void onClick(DialogInterface dialog, int which) {
                View folderIconView;
                // The view to remove is looked up from the folder info when the button is clicked,
                // not taken from mOriginalIcon.
                if (finalIsFolderMode) {
                    folderIconView = dissolveFolderInfo.getOriginFolderIcon2();
                } else {
                    folderIconView = dissolveFolderInfo.getFolder() == null ? null : dissolveFolderInfo.getFolder().getFolderIcon();
                }
                if (!finalCanDissolve) {
                    String tips = getResources().getString(2131886525);
                    ToastUtil.showToastWithDuration(getContext(), tips, 0);
                    TalkBackManager.postFocusAndRun(folderIconView, 0L, null);
                    return;
                }
                TalkBackManager.getInstance().sendAnnouncement(getResources().getString(2131887327, dissolveFolderInfo.getTitle()));

                // The target page's live occupancy, when present, is marked as each planned item
                // is committed, so the page's grid reflects the new cells.
                GridOccupancy grid = null;
                if (targetCellLayout != null && targetCellLayout.getPresenter() != null) {
                    grid = targetCellLayout.getPresenter().getOccupancy();
                }
                for (int i = 0; i < infoSize; i++) {
                    ItemInfo2 currentInfo = moveItems.get(i);
                    // Each move edits a clone of the item's location: the container becomes the
                    // workspace (-100), the screen becomes the target page, and the cells come
                    // from the temporary values found while planning. updateLocationInModel then
                    // applies it.
                    ItemLocation itemContainerInfo = currentInfo.getContainerInfo().clone();
                    itemContainerInfo.setContainer(-100L, 0L);
                    itemContainerInfo.setScreenIfSequence(targetCellLayout.getScreenId(), 0L);
                    itemContainerInfo.setCellXIfSequence(currentInfo.getTempCellX(), 0L);
                    itemContainerInfo.setCellYIfSequence(currentInfo.getTempCellY(), 0L);
                    currentInfo.updateLocationInModel(LauncherApplication.getAppContext(), itemContainerInfo);
                    if (grid != null) {
                        grid.markCells(currentInfo.getCellX(), currentInfo.getCellY(), currentInfo.getSpanX(), currentInfo.getSpanY(), true);
                    }
                }
                VersionedList<ItemInfo2> itemsToRemove = new VersionedList<>();

                // The first infoSize sorted items are exactly the queued moveItems. Here they are
                // only detached from the folder, because the request carries them in its second
                // list.
                for (int i = 0; i < infoSize; i++) {
                    ItemInfo2 info = folderItemArrayList.get(i);
                    if (info == null) {
                        Logger.warn(TAG, "dissolveFolder info is null : i = " + i + "folderInfo = " + dissolveFolderInfo.toString());
                        continue;
                    }
                    info.unbind();
                    info.setFolderInfo(null);
                }
                // Items past the planned prefix are detached and collected as the request's first
                // list.
                for (int i = infoSize; i < itemCount; i++) {
                    ItemInfo2 info2 = folderItemArrayList.get(i);
                    if (info2 == null) {
                        Logger.warn(TAG, "dissolveFolder info is null : i = " + i + "folderInfo = " + dissolveFolderInfo.toString());
                        continue;
                    }
                    info2.unbind();
                    info2.setFolderInfo(null);
                    itemsToRemove.add(info2);
                }
                // The folder's own list is emptied before dispatch; the request works from its two
                // separate lists.
                folderItemArrayList.clear();

                // Sent through the responsibility chain with code 5, a WORKSPACE target, both
                // lists and a source tag.
                DissolveFolderRequest msg = new DissolveFolderRequest(5, LauncherMessage.Target.WORKSPACE);
                msg.setItems(itemsToRemove, moveItems);
                msg.setSource("dissolveFolder");
                ResponsibilityChainManager.getInstance().dispatch(msg);
                // Pages of both the regular and the origin folder views have their cell presenters
                // released. Only CellLayout children with the matching presenter type are touched.
                if (dissolveFolderInfo.getFolder() != null && dissolveFolderInfo.getFolder().getFolderPagedView() != null) {
                    ViewGroup cellLayoutContainer = dissolveFolderInfo.getFolder().getFolderPagedView();
                    for (int i = 0; i < cellLayoutContainer.getChildCount(); i++) {
                        if (cellLayoutContainer.getChildAt(i) instanceof CellLayout) {
                            CellLayout dcl = (CellLayout) cellLayoutContainer.getChildAt(i);
                            if (dcl != null && dcl.getPresenter() != null && dcl.getPresenter() instanceof CellPresenter) {
                                ((CellPresenter) dcl.getPresenter()).release();
                            }
                        }
                    }
                }

                if (dissolveFolderInfo.getOriginFolder() != null && dissolveFolderInfo.getOriginFolder().getOriginFolderPagedView() != null) {
                    ViewGroup cellLayoutContainer = dissolveFolderInfo.getOriginFolder().getOriginFolderPagedView();
                    for (int i = 0; i < cellLayoutContainer.getChildCount(); i++) {
                        if (cellLayoutContainer.getChildAt(i) instanceof CellLayout) {
                            CellLayout dcl = (CellLayout) cellLayoutContainer.getChildAt(i);
                            if (dcl != null && dcl.getPresenter() != null && dcl.getPresenter() instanceof OriginFolderCellPresenter) {
                                ((OriginFolderCellPresenter) dcl.getPresenter()).release();
                            }
                        }
                    }
                }

                // Each folder page is deleted from the screen table before the list is cleared,
                // as the loader does when it recycles a folder's pages.
                VersionedList<ScreenInfo> versionedScreenList = dissolveFolderInfo.getCellInfos();
                if (versionedScreenList != null) {
                    for (int i = 0; i < versionedScreenList.size(); i++) {
                        versionedScreenList.get(i).delete(currentLauncher);
                    }
                    versionedScreenList.clear();
                }
                Logger.warn(TAG, "dissolveFolder folderIconView =" + folderIconView);
                // The folder icon comes off its workspace page for container -100, or off the
                // hotseat for -101. Any other container leaves the view where it is.
                if (dissolveFolderInfo.getContainer() == -100L) {
                    CellLayout layout = workspace.getScreenWithId(dissolveFolderInfo.getScreenId());
                    if (layout != null) {
                        layout.removeItemView(folderIconView, null, true, false);
                    } else {
                        Logger.warn(TAG, "dissolveFolder cellLayout is null.");
                    }
                } else if (dissolveFolderInfo.getContainer() == -101L) {
                    Hotseat dockLayout = currentLauncher.getHotseat();
                    if (dockLayout != null) {
                        dockLayout.removeItemView(folderIconView);
                    } else {
                        Logger.warn(TAG, "dissolveFolder hotseat is null.");
                    }
                }

                // Only the presenter that matches the mode is destroyed through the responsibility
                // chain.
                if (finalIsFolderMode) {
                    if (dissolveFolderInfo.getOriginFolder() != null && dissolveFolderInfo.getOriginFolder().getPresenter() instanceof OriginFolderPresenter) {
                        ResponsibilityChainManager.getInstance().destroy((OriginFolderPresenter) dissolveFolderInfo.getOriginFolder().getPresenter());
                    }
                } else {
                    if (dissolveFolderInfo.getFolder() != null && dissolveFolderInfo.getFolder().getPresenter() instanceof FolderPresenter) {
                        ResponsibilityChainManager.getInstance().destroy((FolderPresenter) dissolveFolderInfo.getFolder().getPresenter());
                    }
                }
                // Listeners and both folder references are cleared last, after every step above
                // that reads getFolder or getOriginFolder.
                dissolveFolderInfo.clearListeners();
                dissolveFolderInfo.clearOriginListeners();
                dissolveFolderInfo.removeFolderListener(dissolveFolderInfo.getFolder());
                dissolveFolderInfo.setFolder(null);
                dissolveFolderInfo.setOriginFolder(null);

                // Reported with 1 for confirm; the cancel handler reports 0 for the same folder.
                VCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportFolderDissolve(dissolveFolderInfo, 1);
            }
        }).setNegativeButton(2131886427, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel only announces a fixed string for accessibility and reports; nothing from
                // the plan is applied.
                TalkBackManager.getInstance().sendAnnouncement(getResources().getString(2131887326));
                VCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportFolderDissolve(dissolveFolderInfo, 0);
            }
        }).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Paired with addShowingDialog in the show listener, so the launcher tracks the
                // dialog only while it is visible.
                if (currentLauncher != null) {
                    currentLauncher.removeShowingDialog(dialog);
                }
            }
        }).build();
        // The show listener restyles both buttons with weighted typefaces and gives the positive
        // button a color list, then registers the dialog with the launcher.
        dissolveFolderDialog.create();
        dissolveFolderDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                VDialog alertDialog = (VDialog) dialog;
                VButton vButton = alertDialog.getButton(Dialog.BUTTON_POSITIVE);
                vButton.setTextColor(getResources().getColorStateList(2131101015, null));
                vButton.getButtonTextView().setTypeface(TypefaceHelper.getMonsterTypeface("'wght' 600"));
                alertDialog.getButton(Dialog.BUTTON_NEGATIVE).getButtonTextView().setTypeface(TypefaceHelper.getMonsterTypeface("'wght' 500"));
                if (currentLauncher != null) {
                    currentLauncher.addShowingDialog(dialog);
                }
            }
        });
        dissolveFolderDialog.show();

    }

    /**
     * Clears the badge only when the anchor is an ItemIcon whose IconPresenter holds an
     * AppItemInfo with badges enabled, then reports click code 5. The second argument passed is
     * whether the item type is 31.
     */
    public void dismissNotificationBadge(PresenterView originalIcon) {
        if (originalIcon instanceof ItemIcon && originalIcon.getPresenter() instanceof IconPresenter) {
            ItemInfo2 itemInfo = ((IconPresenter) originalIcon.getPresenter()).getInfo();
            if (itemInfo instanceof AppItemInfo) {
                if (((AppItemInfo) itemInfo).isBadgeEnabled()) {
                    NotificationBadgeManager.vPushClearBadge(itemInfo.getItemData().getComponent().getPackageName(), itemInfo.getType() == 31);
                    // 上报消退角标事件
                    VCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportBubbleItemClick(itemInfo, 5);
                }
            }
        }
    }

    /**
     * Calls applyBadgeSwitch with true only when the app's badge is currently disabled, then
     * reports code 10. Any other anchor, presenter or item is ignored.
     */
    public void markItemHidden(PresenterView originalIcon) {
        if (originalIcon.getPresenter() instanceof IconPresenter && originalIcon instanceof ItemIcon) {
            IconPresenter presenter = (IconPresenter) originalIcon.getPresenter();
            ItemInfo2 itemInfo = presenter.getInfo();
            if (itemInfo instanceof AppItemInfo) {
                if (!((AppItemInfo) itemInfo).isBadgeEnabled()) {
                    NotificationBadgeSwitchManager.getInstance().applyBadgeSwitch(itemInfo.getPackageName(), itemInfo.getType() == 31, true);
                    VCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportBubbleItemClick(itemInfo, 10);
                }
            }
        }
    }

    /**
     * Counterpart of markItemHidden: it calls applyBadgeSwitch with false only when the badge is
     * currently enabled, then reports code 9. Non-ItemIcon anchors or other presenters return at
     * once.
     */
    public void clearHiddenItem(PresenterView originalIcon) {
        if (!(originalIcon.getPresenter() instanceof IconPresenter) || !(originalIcon instanceof ItemIcon)) {
            return;
        }
        IconPresenter presenter = (IconPresenter) originalIcon.getPresenter();
        ItemInfo2 itemInfo = presenter.getInfo();
        if (itemInfo instanceof AppItemInfo)
            if (((AppItemInfo) itemInfo).isBadgeEnabled()) {
                NotificationBadgeSwitchManager.getInstance().applyBadgeSwitch(itemInfo.getPackageName(), itemInfo.getType() == 31, false);
                VCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportBubbleItemClick(itemInfo, 9);
            }
    }

    public void onWidgetsBound() {

    }

    /**
     * Dismisses the shortcut row only when it is the first child, which bindShortcutViews makes
     * the top row. A second row is left alone.
     */
    public void closeDeepShortcutView() {
        View view = getChildAt(0);
        if (view instanceof CustomDeepShortcutView) {
            CustomDeepShortcutView customDeepShortcutView = (CustomDeepShortcutView) view;
            customDeepShortcutView.dismiss();
        }
    }

    private int getIconImageMarginLeftOrRight() {
        return (int) 20;
    }

    private int getIconImageMarginTopOrBottom() {
        return (int) 20;
    }

    /**
     * Fills outBounds with the anchor's rectangle in the popup container's coordinates. It uses
     * the QuadeTix container's computeViewRect there, and any other container is cast to DragLayer
     * for getDescendantRect.
     */
    @Override
    public void fillIconBounds(Rect outBounds) {
        ViewGroup container = getPopupContainer();
        if (container instanceof QuadeTixContainerView) {
            ((QuadeTixContainerView) container).computeViewRect((View) mOriginalIcon, outBounds);
        } else {
            ((DragLayer) container).getDescendantRect((View) mOriginalIcon, outBounds);
        }
    }

    public boolean isDragging() {
        return mIsDragging;
    }

    /**
     * Static hop used by the shortcut row listener; it forwards to startAppShortcutOrInfoActivity.
     */
    public static void startAppShortcutOrInfo(PopupContainerWithArrow popupContainerWithArrow, ItemInfo2 itemInfo) {
        popupContainerWithArrow.startAppShortcutOrInfoActivity(itemInfo);
    }

    /**
     * Starts a shortcut item. Only ShortcutItemInfo is handled, and other item kinds return
     * without doing anything. A null intent is logged and nothing is started.
     */
    public final void startAppShortcutOrInfoActivity(ItemInfo2 info) {
        // getIntent is called before any type check, so info must not be null.
        Intent intent = info.getIntent();
        Logger.debug(TAG, "startAppShortcutOrInfoActivity");
        if (intent == null) {
            Logger.debug(TAG, "startAppShortcutOrInfoActivity Input must have a valid intent");
            return;
        }

        // In QuadeTix mode, the QuadeTix view is closed for any item that has an intent, before
        // the ShortcutItemInfo check.
        if (LauncherApplication.isQuadeTixMode()) {
            QuadeTixManager.getInstance().close();
        }
        if (info instanceof ShortcutItemInfo) {
            // With flag bit 16 set, a VIEW intent is copied and its package cleared, so the launch
            // is no longer tied to the stored package. The item's own intent object is not
            // modified.
            if ((((ShortcutItemInfo) info).flags & 16) != 0) {
                boolean isVIEW = Intent.ACTION_VIEW.equals(intent.getAction());
                if (isVIEW) {
                    intent = new Intent(intent);
                    intent.setPackage(null);
                }
            }

            // The VM policy is swapped for one that detects everything with log-only penalties
            // during the launch. The finally block restores it even when the launch throws.
            try {
                StrictMode.VmPolicy oldPol = StrictMode.getVmPolicy();
                try {
                    StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
                    // Item type 42 starts through ShortcutLoader with the shortcut id, the
                    // intent's package and source bounds, and the item's user handle. Other
                    // shortcut items start the intent from the application context.
                    if (info.getItemType() == 42) {
                        String id = ((ShortcutItemInfo) info).getShortcutId();
                        String packageName = intent.getPackage();
                        ShortcutLoader.getInstance(LauncherApplication.getAppContext()).startShortcut(packageName, id,
                                intent.getSourceBounds(), null, info.getItemData().getUser().getUserHandle());
                    } else {
                        LauncherApplication.getAppContext().startActivity(intent, null);
                    }
                } finally {
                    StrictMode.setVmPolicy(oldPol);
                }
            } catch (SecurityException e) {
                boolean appTargetDisabled = shouldSuppressSecurityError(intent, info);
                if (!appTargetDisabled) {
                    Logger.debugWithThrowable(TAG, "e =", e);
                }
            }
        }
    }

    /**
     * Returns false for every input, so callers log every security error.
     */
    public static boolean shouldSuppressSecurityError(Intent intent, ItemInfo2 info) {
        return false;
    }

    /**
     * Runs the action for a menu entry, chosen by localType together with the anchor's view and
     * presenter types, then closes the popup with animation. Branches are tried in order and the
     * first match wins. The final fallback starts cloning for any IconPresenter anchor, so any
     * type that matches no earlier branch on an app icon clones the app.
     */
    public final void onLocalShortcutClick(int localType, final LocalShortcutInfo shortcutEntry) {

        Logger.debug(TAG, "onLocalShortcutClick localType =" + localType + ", mOriginalIcon: " + mOriginalIcon);
        if (mOriginalIcon != null) {
            // Type 12 launches the entry's intent only when the entry type is 1. The app-start
            // report below still reads shortcutEntry.getWidgetShortcutIntent(), so shortcutEntry must not be
            // null here.
            if (localType == 12) {
                Logger.warn(TAG, "onLocalShortcutClick try to start activity, type is widget");
                if (shortcutEntry != null && shortcutEntry.getWidgetShortcutType() == 1) {
                    try {
                        Intent finalShortcutIntent = shortcutEntry.getWidgetShortcutIntent();
                        Context launcher = Launcher.getInstance();
                        if (finalShortcutIntent == null || launcher == null) {
                            Logger.warn(TAG, "try to start activity, but with a null intent or null, type is widget");
                            return;
                        }
                        Logger.debug(TAG, "component " + finalShortcutIntent.toString());
                        launcher.startActivity(finalShortcutIntent);
                        if (OblaLinUtils.isCopilotProvider(mItemInfo)) {
                            SuggestReport.getInstance().reportBubbleEvent(localType, SugWidgetRefreshControl.getInstance().getNotSuggestionItem(), shortcutEntry);
                        }
                    } catch (Exception e) {
                        Logger.debugWithThrowable(TAG, "onLocalShortcutClick e:", e);
                    }
                }

                // The app-start report for type 12 runs whether or not the launch happened, with
                // source 6, for whichever of the three presenter kinds backs the anchor.
                if (mOriginalIcon.getPresenter() instanceof IconPresenter) {
                    IconPresenter presenter = (IconPresenter) mOriginalIcon.getPresenter();
                    // 上报桌面app点击
                    VCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportAppStart(shortcutEntry.getWidgetShortcutIntent(), presenter.getInfo(), 6);
                } else if (mOriginalIcon.getPresenter() instanceof AppWidgetPresenter) {
                    AppWidgetPresenter presenter = (AppWidgetPresenter) mOriginalIcon.getPresenter();
                    VCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportAppStart(shortcutEntry.getWidgetShortcutIntent(), presenter.getInfo(), 6);
                } else if (mOriginalIcon.getPresenter() instanceof ActivityViewContainerPresenter) {
                    ActivityViewContainerPresenter presenter =
                            (ActivityViewContainerPresenter) mOriginalIcon.getPresenter();
                    VCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportAppStart(shortcutEntry.getWidgetShortcutIntent(), presenter.getInfo(), 6);
                }

            } else if (localType == 0
                    && mOriginalIcon.getPresenter() instanceof IconPresenter) {
                // Type 0 on an app icon closes QuadeTix first when in that mode, then shows app
                // info and reports code 3.
                if (LauncherApplication.isQuadeTixMode()) {
                    QuadeTixManager.getInstance().close();
                }
                IconPresenter presenter = (IconPresenter) mOriginalIcon.getPresenter();
                presenter.showAppInfo(presenter.getInfo());
                VCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportBubbleItemClick(presenter.getInfo(), 3);
            } else if (localType == 3
                    && mOriginalIcon.getPresenter() instanceof IconPresenter) {
                // Type 3 on an app icon first removes, with operation 2, every special item whose
                // package matches the app's, reporting each one. It then removes the app itself
                // with operation 3.
                IconPresenter presenter = (IconPresenter) mOriginalIcon.getPresenter();
                List<ItemInfo2> delList = new ArrayList<>();
                List<ItemInfo2> removeList = new ArrayList<>();
                String pkg = presenter.getInfo().getPackageName();
                VersionedList<LauncherActivityViewInfo> launcherActivityViewList =
                        LauncherModel.getInstance(LauncherApplication.getAppContext()).getSpecialItems();
                for (int i = 0; i < launcherActivityViewList.size(); i++) {
                    ItemInfo2 info = launcherActivityViewList.get(i);
                    if (info != null && info.getPackageName().equals(pkg)) {
                        removeList.add(info);
                        VCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportItemRemove(info);
                    }
                }
                if (removeList.size() > 0) {
                    itemOperator.startUninstallOrRemove(removeList, false, 2);
                }

                delList.add(presenter.getInfo());
                itemOperator.startUninstallOrRemove(delList, false, localType);
                VCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportBubbleItemClick(presenter.getInfo(), 1);
            } else if (localType == 2) {
                if (mOriginalIcon.getPresenter() instanceof IconPresenter) {
                    IconPresenter presenter = (IconPresenter) mOriginalIcon.getPresenter();
                    List<ItemInfo2> delList = new ArrayList<>();
                    delList.add(presenter.getInfo());
                    itemOperator.startUninstallOrRemove(delList, false, localType);
                    ItemInfo2 info = presenter.getInfo();
                    // After removing an item of type 30 or 31, the card controller is refreshed,
                    // but only when LazyLoadManager's S2 flag is set.
                    if (info != null && (info.getItemType() == 30
                            || info.getItemType() == 31)) {
                        if (Launcher.getInstance() != null && Launcher.getInstance().getCardController() != null && LazyLoadManager.getInstance().isFlagS2()) {
                            Launcher.getInstance().getCardController().refresh();
                        }
                    }
                    VCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportItemRemove(info);
                    VCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportDesktopRemove(presenter.getInfo());
                    VCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportBubbleItemClick(info, 4);
                } else if (mOriginalIcon instanceof LauncherAppWidgetHostView) {
                    ((LauncherAppWidgetHostView) mOriginalIcon).removeFromDesktop(true);
                    InfoItemView baseItemView = ((LauncherAppWidgetHostView) mOriginalIcon).getPresenter();
                    if (baseItemView != null && baseItemView.getInfo() != null && !TextUtils.isEmpty(baseItemView.getInfo().getPackageName())) {
                        // Widget removal is also reported to SugWidgetReporter for smart widgets,
                        // or to SuggestReport for recommend widgets. Reports of either kind are
                        // sent only for widget info with a non-empty package.
                        if (((LauncherAppWidgetHostView) mOriginalIcon).isSmartWidget()) {
                            SugWidgetReporter.getInstance().reportBubbleShow(localType, SugWidgetRefreshControl.getInstance().getNotSuggestionItem());
                        } else if (((LauncherAppWidgetHostView) mOriginalIcon).isRecommendWidget()) {
                            SuggestReport.getInstance().reportBubbleEvent(localType, SugWidgetRefreshControl.getInstance().getNotSuggestionItem(), shortcutEntry);
                        }
                        ItemInfo2 info = baseItemView.getInfo();
                        VCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportItemRemove(info);
                        VCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportDesktopRemove(info);
                        VCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportBubbleItemClick(info, 4);
                    }
                } else if (mOriginalIcon instanceof LauncherActivityViewContainer) {
                    ActivityViewContainerPresenter presenter =
                            (ActivityViewContainerPresenter) mOriginalIcon.getPresenter();
                    List<ItemInfo2> delList = new ArrayList<>();
                    // The removed info comes from the presenter's container, while the reports
                    // read the anchor's own activity view and are skipped when that view is null.
                    delList.add(presenter.getContainer().getLauncherActivityView().getInfo());
                    if (((LauncherActivityViewContainer) mOriginalIcon).getLauncherActivityView() != null) {
                        ItemInfo2 info =
                                ((LauncherActivityViewContainer) mOriginalIcon)
                                        .getLauncherActivityView()
                                        .getInfo();
                        VCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportItemRemove(info);
                        VCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportDesktopRemove(info);
                        VCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportBubbleItemClick(info, 4);
                    }
                    itemOperator.startUninstallOrRemove(delList, false, localType);
                }
            } else if (localType == 4) {
                // Type 4 enters menu mode. From an open user folder it sets enterMenuMode as the
                // folder's close-animation end runnable and then switches to the WORKSPACE state,
                // instead of entering at once.
                Launcher launcher = Launcher.getInstance();
                if (launcher != null) {
                    if (launcher.getState() == Launcher.LauncherState.USER_FOLDER) {
                        launcher.getOpenFolder().setCloseAnimEndRunnable(new Runnable() {
                            @Override
                            public void run() {
                                if (launcher != null) {
                                    launcher.enterMenuMode();
                                }
                            }
                        });
                        launcher.switchState(Launcher.LauncherState.WORKSPACE, null);
                    } else {
                        launcher.enterMenuMode();
                    }
                }
                // ItemIcon anchors are cast straight to IconPresenter for the edit-window report;
                // a null presenter or info skips it.
                if (mOriginalIcon instanceof ItemIcon) {
                    IconPresenter presenter = (IconPresenter) mOriginalIcon.getPresenter();
                    if (presenter != null && presenter.getInfo() != null) {
                        VCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportSingleEvent("017|002|01|097", false, "app_package", presenter.getInfo().getPackageName(), "bubble_type", "edit_window");
                    }
                } else if (mOriginalIcon instanceof LauncherAppWidgetHostView) {
                    InfoItemView baseItemView = ((LauncherAppWidgetHostView) mOriginalIcon).getPresenter();
                    if (baseItemView != null && baseItemView.getInfo() != null) {
                        VCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportSingleEvent("017|002|01|097", false, "app_package", baseItemView.getInfo().getPackageName(), "bubble_type", "edit_window");
                    }
                }
            } else if (localType == 5 && mOriginalIcon instanceof FolderIcon) {
                ((FolderIcon) mOriginalIcon).handFolderIconClickEvent(true, "-1");
                // Type 5 on a folder anchor calls handFolderIconClickEvent(true, "-1") and reports
                // the page index, title and size with color 0. mItemInfo is cast to FolderInfo, so
                // it must be the folder's info.
                int screen = Launcher.getInstance().getWorkspace().getPageIndexForScreenId(mItemInfo.getScreenId());
                int children = ((FolderInfo) mItemInfo).contents.size();
                VCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportTraceEvent("097|21|2|103", ReportParam.ofInt("screen_no", screen), ReportParam.ofString("folder_name", mItemInfo.getTitle().toString()), ReportParam.ofInt("number", children), ReportParam.ofInt("color", 0));
            } else if (localType == 5 && mOriginalIcon instanceof OriginFolderIcon) {
                ((OriginFolderIcon) mOriginalIcon).handFolderIconClickEvent(true, "-1");
                int screen = Launcher.getInstance().getWorkspace().getPageIndexForScreenId(mItemInfo.getScreenId());
                int children = ((FolderInfo) mItemInfo).contents.size();
                VCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportTraceEvent("097|21|2|103", ReportParam.ofInt("screen_no", screen), ReportParam.ofString("folder_name", mItemInfo.getTitle().toString()), ReportParam.ofInt("number", children), ReportParam.ofInt("color", 0));
            } else if (localType == 6) {
                // Types 6, 15 and 16 share one shape. On an app icon they act on the anchor. On a
                // widget that isOblaLin or isCopilotProvider accepts, they act on the icon of
                // SugWidgetRefreshControl's current not-suggestion item. They then report and
                // animate through SugWidgetReporter and SuggestAnimManager, or report through
                // SuggestReport.
                if (mOriginalIcon.getPresenter() instanceof IconPresenter && mOriginalIcon instanceof ItemIcon) {
                    dismissNotificationBadge(mOriginalIcon);
                } else if (mOriginalIcon instanceof LauncherAppWidgetHostView) {
                    // Nothing happens for a widget when there is no current not-suggestion item.
                    if (mItemInfo instanceof LauncherAppWidgetInfo && (OblaLinUtils.isOblaLin(mItemInfo) || OblaLinUtils.isCopilotProvider(mItemInfo))) {
                        ItemInfo2 currentSugItemInfo = SugWidgetRefreshControl.getInstance().getNotSuggestionItem();
                        if (currentSugItemInfo != null) {
                            dismissNotificationBadge(currentSugItemInfo.getItemIcon());
                            if (OblaLinUtils.isOblaLin(mItemInfo)) {
                                SugWidgetReporter.getInstance().reportBubbleShow(localType, currentSugItemInfo);
                                SuggestAnimManager.getInstance().startAnim((LauncherAppWidgetInfo) mItemInfo, currentSugItemInfo, false);
                            } else if (OblaLinUtils.isCopilotProvider(mItemInfo)) {
                                SuggestReport.getInstance().reportBubbleEvent(localType, currentSugItemInfo, shortcutEntry);
                            }
                        }
                    }
                }
            } else if (localType == 15) {
                // Type 15 calls clearHiddenItem, the false-valued counterpart of the
                // markItemHidden call that type 16 makes.
                if (mOriginalIcon.getPresenter() instanceof IconPresenter && mOriginalIcon instanceof ItemIcon) {
                    clearHiddenItem(mOriginalIcon);
                } else if (mOriginalIcon instanceof LauncherAppWidgetHostView) {
                    if (mItemInfo instanceof LauncherAppWidgetInfo && (OblaLinUtils.isOblaLin(mItemInfo) || OblaLinUtils.isCopilotProvider(mItemInfo))) {
                        ItemInfo2 currentSugItemInfo = SugWidgetRefreshControl.getInstance().getNotSuggestionItem();
                        if (currentSugItemInfo != null) {
                            clearHiddenItem(currentSugItemInfo.getItemIcon());
                            if (OblaLinUtils.isOblaLin(mItemInfo)) {
                                SugWidgetReporter.getInstance().reportBubbleShow(localType, currentSugItemInfo);
                                SuggestAnimManager.getInstance().startAnim((LauncherAppWidgetInfo) mItemInfo, currentSugItemInfo, false);
                            } else if (OblaLinUtils.isCopilotProvider(mItemInfo)) {
                                SuggestReport.getInstance().reportBubbleEvent(localType, currentSugItemInfo, shortcutEntry);
                            }
                        }
                    }
                }
            } else if (localType == 16) {
                if (mOriginalIcon.getPresenter() instanceof IconPresenter && mOriginalIcon instanceof ItemIcon) {
                    markItemHidden(mOriginalIcon);
                } else if (mOriginalIcon instanceof LauncherAppWidgetHostView) {
                    if (mItemInfo instanceof LauncherAppWidgetInfo && (OblaLinUtils.isOblaLin(mItemInfo) || OblaLinUtils.isCopilotProvider(mItemInfo))) {
                        ItemInfo2 currentSugItemInfo = SugWidgetRefreshControl.getInstance().getNotSuggestionItem();
                        if (currentSugItemInfo != null) {
                            markItemHidden(currentSugItemInfo.getItemIcon());
                            if (OblaLinUtils.isOblaLin(mItemInfo)) {
                                SugWidgetReporter.getInstance().reportBubbleShow(localType, currentSugItemInfo);
                                SuggestAnimManager.getInstance().startAnim((LauncherAppWidgetInfo) mItemInfo, currentSugItemInfo, false);
                            } else if (OblaLinUtils.isCopilotProvider(mItemInfo)) {
                                SuggestReport.getInstance().reportBubbleEvent(localType, currentSugItemInfo, shortcutEntry);
                            }
                        }
                    }
                }
            } else if ((localType == 7 || localType == 8)
                    && mOriginalIcon instanceof ComponentIcon) {
                // Types 7 and 8 split a ComponentIcon with separateComponent and report code 8.
                ComponentIcon componentIcon = (ComponentIcon) mOriginalIcon;
                componentIcon.separateComponent();
                // 放置到全局浮层或从全局浮层移出图标上报
                VCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportBubbleItemClick(componentIcon.getInfo(), 8);
            } else if ((localType == 10 || localType == 11)
                    && mOriginalIcon instanceof ShortcutIcon) {
                // Types 10 and 11 merge a ShortcutIcon into its component with mergeIntoComponent
                // and report code 7.
                ShortcutIcon shortcutIcon = (ShortcutIcon) mOriginalIcon;
                shortcutIcon.mergeIntoComponent();
                // 放置到全局浮层或从全局浮层移出图标上报
                VCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportBubbleItemClick(shortcutIcon.getInfo(), 7);
            } else if (localType == 14) {
                // Type 14 casts the presenter to IconPresenter without a check, so it expects an
                // app icon anchor.
                IconPresenter presenter = (IconPresenter) mOriginalIcon.getPresenter();
                String packageName = presenter.getInfo().getPackageName();

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // A VIEW intent whose URI carries the package in the pkg query parameter.
                // BubbleManager starts it further down with type 0 and jumpTag "1".
                Uri uri = Uri.parse("vivo://com.evmerel.launcher2/origin?pkg=" + packageName);
                intent.setData(uri);

                Launcher launcher = Launcher.getInstance();
                // An open user folder closes without animation and the state becomes WORKSPACE
                // before the drawer is prepared.
                if (launcher != null && launcher.isInUserFolder()) {
                    if (launcher.getOpenFolder() != null && launcher.getOpenFolder().isOpen()) {
                        launcher.getOpenFolder().close(false);
                        launcher.changeState(Launcher.LauncherState.WORKSPACE, null);
                    }
                }

                if (launcher != null) {
                    DrawerContainerView mDrawerView = launcher.getDrawerContainerView();
                    if (mDrawerView != null) {
                        // The drawer is tagged with source 5 and the current time. For anchors
                        // other than AllAppIcon, it also resets the widget list, switches to
                        // drawer type 4 and installs the app-library controller.
                        mDrawerView.setFrom(5);
                        VCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportDrawerOpen();
                        mDrawerView.setTime(System.currentTimeMillis());
                        if (!(mOriginalIcon instanceof AllAppIcon)) {
                            if (mDrawerView.getWidgetContainerView() != null) {
                                mDrawerView.getWidgetContainerView().resetWidgetList();
                            }
                            mDrawerView.setDrawerType(4);
                            mDrawerView.switchViewController(new AppLibraryViewController(mDrawerView), true);
                        }
                    }
                }

                BubbleManager.BubbletData bubbletData =
                        BubbleManager.getInstance().createData(intent, 0);
                bubbletData.jumpTag = "1";
                BubbleManager.getInstance().start(bubbletData);
                VCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportAppStart(shortcutEntry.getWidgetShortcutIntent(), presenter.getInfo(), 6);
            } else if (localType == 17) {
                // Type 17 opens folder settings and reports code 11 for either folder kind.
                jumpToFolderSettings();
                // 点击文件夹弹框中“文件夹设置”时上报点击事件
                if (mOriginalIcon instanceof OriginFolderIcon) {
                    VCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportBubbleItemClick(((OriginFolderIcon) mOriginalIcon).getInfo(), 11);
                } else if (mOriginalIcon instanceof FolderIcon) {
                    VCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportBubbleItemClick(((FolderIcon) mOriginalIcon).getInfo(), 11);
                }
            } else if (localType == 18) {
                // Type 18 opens the folder with handFolderIconClickEvent(false, "3"). A regular
                // FolderIcon skips this while the card controller is animating.
                if (mOriginalIcon instanceof OriginFolderIcon) {
                    ((OriginFolderIcon) mOriginalIcon).handFolderIconClickEvent(false, "3");
                } else if (mOriginalIcon instanceof FolderIcon) {
                    Launcher launcher = Launcher.getInstance();
                    if (launcher == null || launcher.getCardController() == null || !launcher.getCardController().isAnimating()) {
                        ((FolderIcon) mOriginalIcon).handFolderIconClickEvent(false, "3");
                    }
                }
            } else if (localType == 19) {
                // 分享应用，上报app
                if (mOriginalIcon instanceof ItemIcon && ((ItemIcon) mOriginalIcon).getComponentName() != null) {

                    // Type 19 shares the app's APK. With a non-empty package and title,
                    // startSharedActivity runs on a background executor. The code 12 report goes
                    // out for any ItemIcon anchor, even when nothing was shared.
                    final String packageName = ((ItemIcon) mOriginalIcon).getComponentName().getPackageName();
                    final String title = ((ItemIcon) mOriginalIcon).getTitle();
                    final String currentOsVersion = LauncherUtilities.getOsVersion();
                    if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(title)) {
                        Logger.debug(TAG, "onLocalShortcutClick"
                                + "-failed to start sharedActivity, is packageName null? "
                                + TextUtils.isEmpty(packageName) + " is title null:" + TextUtils.isEmpty(title)
                                + " currentOsVersion: " + currentOsVersion);
                    } else {
                        AppExecutors.execute(new Runnable() {
                            @Override
                            public void run() {
                                runSharedActivity(PopupContainerWithArrow.this, packageName, title);
                            }
                        });
                    }
                }
                if (mOriginalIcon instanceof ItemIcon) {
                    VCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportBubbleItemClick(((ItemIcon) mOriginalIcon).getInfo(), 12);
                }
            } else if (localType == 20) {
                // Type 20 only opens the dissolve dialog, so its report is sent as soon as the
                // dialog appears, before the user chooses.
                dissolveFolder();
                if (mOriginalIcon instanceof OriginFolderIcon) {
                    VCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportBubbleItemClick(((OriginFolderIcon) mOriginalIcon).getInfo(), 13);
                } else if (mOriginalIcon instanceof FolderIcon) {
                    VCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportBubbleItemClick(((FolderIcon) mOriginalIcon).getInfo(), 13);
                }
            } else if ((localType == 22 || localType == 23)
                    && SugWidgetRefreshControl.getInstance().getNotSuggestionItem() != null) {
                // Types 22 and 23 need a current not-suggestion item. They pass it with the widget
                // item to onClickNotSuggestion, then report through whichever reporter matches the
                // widget.
                SugWidgetRefreshControl.getInstance().onClickNotSuggestion(mItemInfo, SugWidgetRefreshControl.getInstance().getNotSuggestionItem());
                if (OblaLinUtils.isOblaLin(mItemInfo)) {
                    SugWidgetReporter.getInstance().reportBubbleShow(localType, SugWidgetRefreshControl.getInstance().getNotSuggestionItem());
                } else if (OblaLinUtils.isCopilotProvider(mItemInfo)) {
                    SuggestReport.getInstance().reportBubbleEvent(localType, SugWidgetRefreshControl.getInstance().getNotSuggestionItem(), shortcutEntry);
                }
            } else if (localType == 24) {
                // Type 24 asks SugWidgetRefreshControl for a refresh and always reports through
                // SugWidgetReporter.
                SugWidgetRefreshControl.getInstance().requestRefresh();
                SugWidgetReporter.getInstance().reportBubbleShow(localType, SugWidgetRefreshControl.getInstance().getNotSuggestionItem());
            } else if (localType == 25
                    && mOriginalIcon instanceof LauncherAppWidgetHostView
                    && mItemInfo instanceof LauncherAppWidgetInfo) {
                // Type 25 on an app widget opens the app library in the drawer. It then starts,
                // through BubbleManager with type 2, a VIEW intent for the widget's package and
                // class name, reporting the start with source 18.
                Launcher launcher = Launcher.getInstance();
                if (launcher != null && launcher.getDrawerContainerView() != null) {
                    DrawerContainerView mDrawerView = launcher.getDrawerContainerView();
                    if (mDrawerView.getWidgetContainerView() != null) {
                        mDrawerView.getWidgetContainerView().resetWidgetList();
                    }
                    mDrawerView.switchViewController(new AppLibraryViewController(mDrawerView), true);
                    mDrawerView.setDrawerType(4);

                    AppWidgetPresenter presenter = (AppWidgetPresenter) mOriginalIcon.getPresenter();
                    if (presenter != null && presenter.getInfo() != null) {
                        String pkgName = presenter.getInfo().getPackageName();
                        String clazz = presenter.getInfo().getClassName();
                        // pkg and mainPkg both carry the widget's package, classname carries its
                        // class name, and cmpType 0 and locType 1 are fixed.
                        Uri uri = new Uri.Builder()
                                .scheme("vivo")
                                .authority("com.evmerel.launcher2")
                                .appendPath("origin")
                                .appendQueryParameter("pkg", pkgName)
                                .appendQueryParameter("classname", clazz)
                                .appendQueryParameter("mainPkg", pkgName)
                                .appendQueryParameter("cmpType", "0")
                                .appendQueryParameter("locType", "1")
                                .build();
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(uri);

                        // Unlike type 14, the open folder is closed here without changing the
                        // launcher state.
                        if (launcher.isInUserFolder() && launcher.getOpenFolder() != null && launcher.getOpenFolder().isOpen()) {
                            launcher.getOpenFolder().close(false);
                        }

                        BubbleManager.BubbletData bubbletData =
                                BubbleManager.getInstance().createData(intent, 2);
                        BubbleManager.getInstance().start(bubbletData);

                        VCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportAppStart(shortcutEntry.getWidgetShortcutIntent(), presenter.getInfo(), 18);
                    }
                }
            } else if (mOriginalIcon.getPresenter() instanceof IconPresenter) {
                // Fallback for an app icon when no earlier branch matched: it reports the clone,
                // starts cloning the app and reports code 2.
                IconPresenter presenter = (IconPresenter) mOriginalIcon.getPresenter();
                ClonePresenterHelper.getInstance().reportClone(presenter.getInfo());
                presenter.startCloneApp(presenter.getInfo(), true, null);
                VCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportBubbleItemClick(presenter.getInfo(), 2);
            }
        }

        // 执行完逻辑后才收起框
        close(true);
    }


    /**
     * Starts the folder settings activity in a new, cleared task through the launcher, with the
     * platform open-enter animation and a second fixed animation resource. The animation source
     * view, rect and bitmap in AnimationHelper are cleared first. Nothing starts without a
     * launcher, and any exception is caught and logged.
     */
    public final void jumpToFolderSettings() {
        // getIdentifier returns 0 for a missing resource, and 0 is cached as well, since only -1
        // triggers a lookup.
        if (mOpenAnimResId == -1)
            mOpenAnimResId = getResources().getIdentifier("activity_open_enter", "anim", "android");
        try {
            Logger.debug(TAG, "mJumpFolderSetting onClick");
            Intent jumpintent = new Intent();
            jumpintent.setAction("com.evmerel.launcher2.action.LAUNCHER_FOLDER_SETTINGS_ACTIVITY");
            jumpintent.addCategory(Intent.CATEGORY_DEFAULT);
            jumpintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (Launcher.getInstance() != null) {
                AnimationHelper.getInstance().setOpenSourceView(null);
                AnimationHelper.getInstance().setOpenSourceRect(null);
                AnimationHelper.getInstance().setOpenSourceBitmap(null);
                Launcher.getInstance().startActivity(jumpintent);
                Launcher.getInstance().overridePendingTransition(mOpenAnimResId, 2130771980);
            }
        } catch (Exception e) {
            Logger.debugWithThrowable(TAG, e.toString(), e);
        }
    }

    /**
     * Handles touches that land outside the popup. On ACTION_DOWN outside this view it closes the
     * popup and returns true to consume the touch, unless the touch is on the anchor, where it
     * returns false so the anchor receives it. Touches inside, other actions and other containers
     * return false.
     */
    @Override
    public boolean onControllerInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                ViewGroup container = getPopupContainer();
                boolean shouldClose = true;
                if (container instanceof DragLayer) {
                    DragLayer dragLayer = (DragLayer) container;
                    shouldClose = !dragLayer.isTouchInView(this, ev);
                    if (shouldClose) {
                        close(true);
                        if (mOriginalIcon != null
                                && dragLayer.isTouchInView((View) mOriginalIcon, ev)) {
                            shouldClose = false;
                        }
                        return shouldClose;
                    }
                } else if (container instanceof QuadeTixContainerView) {
                    Logger.debug(TAG, "close");
                    QuadeTixContainerView dragLayer = (QuadeTixContainerView) container;
                    shouldClose = !dragLayer.isTouchInView(this, ev);
                    if (shouldClose) {
                        close(true);
                        if (mOriginalIcon != null
                                && dragLayer.isTouchInView((View) mOriginalIcon, ev)) {
                            shouldClose = false;
                        }
                        return shouldClose;
                    }
                }
                break;
        }
        return false;
    }

    /**
     * Intercepts once the pointer is farther than the touch slop from the recorded down point;
     * ACTION_DOWN itself measures zero and is never intercepted. Example: with a slop of 24 px, a
     * move of 15 by 20 px is 25 px away and is intercepted.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mTouchDownPoint.set(ev.getX(), ev.getY());
        }
        return Math.hypot(mTouchDownPoint.x - ev.getX(), mTouchDownPoint.y - ev.getY())
                > ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /**
     * Matches any type mask that contains bit 2, the flag getOpenPopup looks up.
     */
    @Override
    public boolean isOfType(int type) {
        return (type & 2) != 0;
    }

    @Override
    public void onPreShow(boolean maskShow) {
        final int childCount = getChildCount();
    }

    @Override
    public void addExtraCloseAnimations(AnimatorSet animatorSet) {

    }

    /**
     * After the base close, accessibility focus is posted back to the anchor with no delay.
     */
    @Override
    public void finishClose() {
        super.finishClose();
        if (mOriginalIcon instanceof View) {
            TalkBackManager.postFocusAndRun((View) mOriginalIcon, 0L, null);
        }
    }

    @Override
    public Pair<View, String> getAccessibilityTarget() {
        return Pair.create(this, "");
    }

    private String getTitleForAccessibility() {
        return "";
    }

    /**
     * Records DOWN and MOVE positions in lastTouchPoint and returns false, so the touched view
     * still handles the event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                lastTouchPoint.set((int) ev.getX(), (int) ev.getY());
                break;
        }
        return false;
    }

    /**
     * A long press on a menu view closes open containers of type 1 and returns false, leaving the
     * long click unconsumed.
     */
    @Override
    public boolean onLongClick(View v) {
        AbstractFloatingView.closeOpenContainer(1);
        return false;
    }

    /**
     * Click handler for the simple menu views. It maps the view id, or for the shared drawable
     * view its tag, to clone, info, uninstall or delete, then closes the popup. Without an anchor
     * it returns without closing.
     */
    @Override
    public void onClick(View v) {
        if (mOriginalIcon == null) {
            return;
        }
        int menuViewId = v.getId();
        if (menuViewId == R.id.popup_shortcut_drawable_view) {
            // The shared drawable view is resolved by comparing its tag with two string resources:
            // the first means info, the second means delete, and anything else means uninstall.
            if (v.getTag().equals(getContext().getString(2131886212))) {
                menuViewId = R.id.popup_item_info_view;
            } else if (v.getTag().equals(getContext().getString(2131887144))) {
                menuViewId = 2131362345;
            } else {
                menuViewId = R.id.popup_item_uninstall_view;
            }
        }


        // Unlike onLocalShortcutClick, info here does not close QuadeTix, and uninstall removes
        // only the app itself, without the same-package special items that type 3 also removes.
        if (menuViewId == 2131362344) {
            Logger.debug(TAG, "chick app clone");
            if (mOriginalIcon.getPresenter() instanceof IconPresenter) {
                IconPresenter presenter = (IconPresenter) mOriginalIcon.getPresenter();
                ClonePresenterHelper.getInstance().reportClone(presenter.getInfo());
                presenter.startCloneApp(presenter.getInfo(), true, null);
                VCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportBubbleItemClick(presenter.getInfo(), 2);
            }
        } else if (menuViewId == R.id.popup_item_info_view) {
            Logger.debug(TAG, "chick app info");
            if (mOriginalIcon.getPresenter() instanceof IconPresenter) {
                IconPresenter presenter = (IconPresenter) mOriginalIcon.getPresenter();
                presenter.showAppInfo(presenter.getInfo());
                VCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportBubbleItemClick(presenter.getInfo(), 3);
            }
        } else if (menuViewId == R.id.popup_item_uninstall_view) {
            Logger.debug(TAG, "chick uninstall");
            if (mOriginalIcon.getPresenter() instanceof IconPresenter) {
                IconPresenter presenter = (IconPresenter) mOriginalIcon.getPresenter();
                List<ItemInfo2> delList = new ArrayList<>();
                delList.add(presenter.getInfo());
                itemOperator.startUninstallOrRemove(delList, false, 3);
                VCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportBubbleItemClick(presenter.getInfo(), 1);
            }
        } else if (menuViewId == R.id.popup_item_delete_view || menuViewId == 2131362345) {
            Logger.debug(TAG, "chick delete");
            if (mOriginalIcon.getPresenter() instanceof IconPresenter) {
                IconPresenter presenter = (IconPresenter) mOriginalIcon.getPresenter();
                List<ItemInfo2> delList = new ArrayList<>();
                delList.add(presenter.getInfo());
                itemOperator.startUninstallOrRemove(delList, false, 2);
                ItemInfo2 info = presenter.getInfo();
                // 移除桌面app上报
                VCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportItemRemove(info);
                VCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportDesktopRemove(info);
                VCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportBubbleItemClick(info, 4);
            } else if (mOriginalIcon instanceof LauncherAppWidgetHostView) {
                ((LauncherAppWidgetHostView) mOriginalIcon).removeFromDesktop(true);
                InfoItemView baseItemView = ((LauncherAppWidgetHostView) mOriginalIcon).getPresenter();
                if (baseItemView != null && baseItemView.getInfo() != null && !TextUtils.isEmpty(baseItemView.getInfo().getPackageName())) {
                    ItemInfo2 info = baseItemView.getInfo();
                    VCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportItemRemove(info);
                    VCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportDesktopRemove(info);
                    VCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportBubbleItemClick(info, 4);
                }
            } else if (mOriginalIcon instanceof LauncherActivityViewContainer) {
                ActivityViewContainerPresenter presenter =
                        (ActivityViewContainerPresenter) mOriginalIcon.getPresenter();
                List<ItemInfo2> delList = new ArrayList<>();
                delList.add(presenter.getContainer().getLauncherActivityView().getInfo());
                // Activity-view delete starts the removal before reporting, the reverse of the
                // order in the type 2 path of onLocalShortcutClick.
                itemOperator.startUninstallOrRemove(delList, false, 2);
                if (((LauncherActivityViewContainer) mOriginalIcon).getLauncherActivityView() != null) {
                    ItemInfo2 info =
                            ((LauncherActivityViewContainer) mOriginalIcon)
                                    .getLauncherActivityView()
                                    .getInfo();
                    VCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportItemRemove(info);
                    VCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportDesktopRemove(info);
                    VCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportBubbleItemClick(info, 4);
                }
            }
        }
        close(true);
    }

    /**
     * Only LauncherAppWidgetInfo items refresh their widget config here; other items pass through
     * unchanged.
     */
    public final void jumpToRefreshIfNeeded(final ItemInfo2 itemInfo) {
        if (itemInfo instanceof LauncherAppWidgetInfo) {
            ((LauncherAppWidgetInfo) itemInfo).refreshWidgetConfig();
        }
    }

    /**
     * On every ACTION_UP while the popup is shown, the drawer touch helper is told to stop
     * intercepting before normal dispatch. The event is dispatched either way.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isShown() && ev.getAction() == MotionEvent.ACTION_UP) {
            if (Launcher.getInstance() != null) {
                Launcher.getInstance().getDrawerTouchHelper().setInterceptTouchEvent(false);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    /**
     * Shifts the laid-out popup from its computed position: X through translation from popupX, and
     * Y through the margin on the arrow's side. Above the icon, the bottom margin is the container
     * height minus popupY, the popup height and the offset; below it, the top margin is popupY
     * plus the offset. Example: container 2000, popupY 1200, height 300 and offsetY 50 give a
     * bottom margin of 450.
     */
    public void updatePosition(int offsetX, int offsetY) {
        int arrowPopupHeight = getArrowPopupHeight();
        // Falls back to the measured height when getArrowPopupHeight reports zero or less.
        if (arrowPopupHeight <= 0) {
            arrowPopupHeight = getMeasuredHeight();
        }
        setTranslationX(popupX + offsetX);
        // Assumes the parent lays this view out with FrameLayout.LayoutParams.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        if (isAboveIcon) {
            layoutParams.bottomMargin = getPopupContainer().getHeight() - popupY - arrowPopupHeight - offsetY;
        } else {
            layoutParams.topMargin = popupY + offsetY;
        }
        setLayoutParams(layoutParams);
    }

    /**
     * Returns a FileProvider content URI under the authority formed by this app's package plus
     * ".fileProvider", or null when the file does not exist. getUriForFile throws
     * IllegalArgumentException for a file outside the provider's configured paths.
     */
    public static Uri getFileUri(File f) {
        Uri fileUri = null;
        if (f.exists()) {
            String pkgName = LauncherApplication.getAppContext().getPackageName();
            String strAuthority = pkgName + ".fileProvider";
            fileUri = FileProvider.getUriForFile(LauncherApplication.getAppContext(), strAuthority, f);
        }
        return fileUri;
    }

    /**
     * Grants read access on uri to every package whose activity resolves the given intent with
     * MATCH_DEFAULT_ONLY, then to one fixed share package if it is installed. Without a launcher
     * nothing is granted.
     */
    public static void grantUriPermissions(Intent intent, Uri uri) {
        if (Launcher.getInstance() == null) {
            return;
        }
        List<ResolveInfo> resInfoList = Launcher.getInstance().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            Launcher.getInstance().grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        if (isApplicationExisting(Launcher.getInstance(), "com" +
                ".vivo.share")) {
            Launcher.getInstance().grantUriPermission("com" +
                    ".vivo.share", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }

    public static void runSharedActivity(PopupContainerWithArrow popupContainerWithArrow, String packageName, String title) {
        popupContainerWithArrow.startSharedActivity(packageName, title);
    }

    /**
     * Shares the installed APK of packageName through a chooser. An app without splits goes out
     * with ACTION_SEND and one stream. An app with splits goes out with ACTION_SEND_MULTIPLE,
     * listing the base APK first and then each split file that exists. The chooser carries
     * share_title and apk_absolute_path extras and starts in a new task from the launcher. Any
     * exception, including a missing package, is logged and reported under a failure code with the
     * stack text.
     */
    public final void startSharedActivity(String packageName, String title) {
        if (Launcher.getInstance() == null) {
            return;
        }
        try {
            PackageManager packageManager =
                    SystemServices.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    packageName, 0);

            File file = new File(packageInfo.applicationInfo.publicSourceDir);
            String[] APKlist = null;
            boolean hasSplits = packageInfo.applicationInfo.splitSourceDirs != null;

            ArrayList<Uri> imageUris = new ArrayList<>();
            Intent intent2 = new Intent();
            intent2.setType("application/vnd.android.package-archive");
            intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Nothing is shared when the base APK file is missing.
            if (file.exists()) {
                Intent intent;
                Uri name = getFileUri(file);
                if (hasSplits) {
                    intent2.setAction(Intent.ACTION_SEND_MULTIPLE);
                    intent2.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                            imageUris);

                    APKlist = packageInfo.applicationInfo.splitSourceDirs;
                    imageUris.add(name);
                    for (String s : APKlist) {
                        File f = new File(s);
                        // Split files that do not exist are skipped.
                        if (f.exists()) imageUris.add(getFileUri(f));
                    }

                    // Permissions are granted to packages that resolve the chooser intent, not the
                    // inner send intent.
                    intent = Intent.createChooser(intent2, "share the apk");
                    for (Uri imageUri : imageUris) {
                        grantUriPermissions(intent, imageUri);
                    }

                } else {
                    intent2.setAction(Intent.ACTION_SEND);
                    intent2.putExtra(Intent.EXTRA_STREAM, name);
                    intent = Intent.createChooser(intent2, "share the apk");
                    grantUriPermissions(intent, name);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("share_title", title);
                intent.putExtra("apk_absolute_path", packageInfo.applicationInfo.publicSourceDir);
                Launcher.getInstance().startActivity(intent);
            }
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "startSharedActivity can't find the packageInfo", e);
            HashMap<Integer, String> params = new HashMap<Integer, String>();
            params.put(1, FailureReporter.getStackInfo(e));
            FFPMCollectManager.getInstance().report("10015_22", 1, params);
        }
    }

    /**
     * True when the package manager returns info for targetPackage. A null context, an empty
     * package or any lookup failure, such as NameNotFoundException, gives false.
     */
    public static boolean isApplicationExisting(Context context, String targetPackage) {
        if (context == null || TextUtils.isEmpty(targetPackage)) {
            return false;
        }
        try {
            ApplicationInfo applicationInfo =
                    context.getPackageManager().getApplicationInfo(targetPackage, 0);
            return applicationInfo != null;
        } catch (Exception e) {
            Logger.error(TAG, "isApplicationExisting can't find the ApplicationInfo");
            return false;
        }
    }

    /**
     * Builds the popup's two shortcut rows for the item and reports what was shown. Both rows
     * share one listener: color-page changes recolor the folder anchor, menu items go to
     * onLocalShortcutClick, and shortcut clicks start the shortcut, report it and close the popup.
     * shouldShowChange is set when the counted entries exceed six.
     */
    public void bindShortcutViews(final ItemInfo2 itemInfo, List<ShortcutInfoCompat> deepShortcutList,
                                  List<Drawable> iconShortcutList) {
        CustomDeepShortcutView.OnShortcutListener shortcutCallback = new CustomDeepShortcutView.OnShortcutListener() {

            @Override
            public void onPageSelected(int position, int color) {
                if (mOriginalIcon instanceof FolderIcon) {
                    ((FolderIcon) mOriginalIcon).onClickColor(position, color);
                } else if (mOriginalIcon instanceof OriginFolderIcon) {
                    ((OriginFolderIcon) mOriginalIcon).changeFolderColor(position, color);
                }
            }

            @Override
            public void onMenuItemClick(int localType, LocalShortcutInfo shortcutEntry) {
                handleLocalShortcutClick(PopupContainerWithArrow.this, localType, shortcutEntry);
            }

            @Override
            public void onShortcutClick(ShortcutItemInfo shortcutItemInfo) {
                startAppShortcutOrInfo(PopupContainerWithArrow.this, shortcutItemInfo);
                // con_type is 2 for item types 20, 50 and 21 and 1 otherwise. con_site follows the
                // same mapping that reportBubbleShow uses.
                int itemType = itemInfo.getItemType();
                String conType = String.valueOf(1);
                if (itemType == 20 || itemType == 50 || itemType == 21) {
                    conType = String.valueOf(2);
                }
                String conSite = "";
                PresenterView itemIcon = itemInfo.getItemIcon();
                if (itemIcon instanceof AllAppIcon) {
                    AllAppIcon icon = (AllAppIcon) itemIcon;
                    if (icon.isSearchResult()) {
                        // 搜索结果界面
                        conSite = "3";
                    } else {
                        if (LauncherUtilities.findParentOfType(icon, AllAppSuggestionsView.class) != null) {
                            // 搜索建议界面
                            conSite = "2";
                        } else {
                            // 应用界面
                            conSite = "1";
                        }
                    }
                } else {
                    // 桌面应用
                    conSite = "0";
                }
                VCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportTraceEvent("022|001|01|097", ReportParam.ofString("app_package", shortcutItemInfo.getPackageName()), ReportParam.ofString("lnkname", shortcutItemInfo.getItemData().getTitle().toString()),
                        ReportParam.ofString("con_type", conType), ReportParam.ofString("con_name", itemInfo.getTitle().toString()), ReportParam.ofString("con_site", conSite));
                close(true);
            }
        };
        // Two rows are inflated from the same layout and added to this popup in order; only the
        // top row is set horizontal.
        CustomDeepShortcutView topDeepShortcutContainer = (CustomDeepShortcutView) inflateAndAddView(2131558742, this);
        CustomDeepShortcutView bottomDeepShortcutContainer = (CustomDeepShortcutView) inflateAndAddView(2131558742, this);
        topDeepShortcutContainer.setOrientation(LinearLayout.HORIZONTAL);
        topDeepShortcutContainer.setLisener(shortcutCallback);
        bottomDeepShortcutContainer.setLisener(shortcutCallback);
        Map widgetShortcutsMap = null;
        // Widget items supply their shortcut map and activity-view items supply theirs; for any
        // other item the map stays null.
        if (itemInfo instanceof LauncherAppWidgetInfo) {
            widgetShortcutsMap = ((LauncherAppWidgetInfo) itemInfo).getShortcuts();
        }
        if (itemInfo instanceof LauncherActivityViewInfo) {
            widgetShortcutsMap = ((LauncherActivityViewInfo) itemInfo).getShortcutMap();
        }
        List<LocalShortcutInfo> topEntryList = topDeepShortcutContainer.buildLocalShortcuts(itemInfo);
        List<LocalShortcutInfo> bottomEntryList = bottomDeepShortcutContainer.buildItemMenuItems(itemInfo);
        int iconNum = topEntryList.size();
        String pageJump = "";
        // Local-only layout, used when neither a map nor a deep-shortcut list exists, or for the
        // settings package in every case, since && binds tighter than ||. A non-empty top row
        // counts as one slot. Example: 3 top and 6 bottom entries give 1 + 6 = 7, so
        // shouldShowChange is true.
        if (widgetShortcutsMap == null && deepShortcutList == null
                || itemInfo.getPackageName().equals("com.android.settings")) {
            int topNum = iconNum == 0 ? 0 : 1;
            boolean shouldShowChange = topNum + bottomEntryList.size() > 6;
            topDeepShortcutContainer.addShortcutViews(topEntryList, itemInfo, true, iconNum, shouldShowChange, customCountMap);
            // For the settings package, an empty bottom row is hidden instead of filled.
            if (itemInfo.getPackageName().equals("com.android.settings") && bottomEntryList.size() == 0) {
                bottomDeepShortcutContainer.setVisibility(View.GONE);
            } else {
                bottomDeepShortcutContainer.addShortcutViews(bottomEntryList, itemInfo, false, iconNum, shouldShowChange, customCountMap);
            }
        } else {
            // The count adds the bottom entries, one slot for a non-empty top row, the map size
            // and the deep-shortcut count. Example: 2 bottom entries, a non-empty top row and 3
            // map entries with no deep list give 2 + 1 + 3 = 6, which is not above six.
            int deepShortcutNum = bottomEntryList.size() + (iconNum == 0 ? 0 : 1);
            if (widgetShortcutsMap != null) {
                deepShortcutNum += widgetShortcutsMap.size();
            }
            if (deepShortcutList != null) {
                deepShortcutNum += deepShortcutList.size();
            }
            boolean shouldShowChange = deepShortcutNum > 6;
            topDeepShortcutContainer.addShortcutViews(topEntryList, itemInfo, true, iconNum, shouldShowChange, customCountMap);
            bottomDeepShortcutContainer.addShortcutViews(bottomEntryList, itemInfo, false, iconNum, shouldShowChange, customCountMap);

            if (itemInfo instanceof LauncherAppWidgetInfo && OblaLinUtils.isOblaLin(itemInfo)) {
                List<LocalShortcutInfo> shortcutEntries = new ArrayList<>();
                // This widget branch reads widgetShortcutsMap, which is set only for LauncherAppWidgetInfo
                // or LauncherActivityViewInfo items.
                shortcutEntries.addAll(widgetShortcutsMap.values());
                // Suggestion-widget entries are appended to the bottom row, and the combined top,
                // bottom and widget entries go to SugWidgetReporter.
                bottomDeepShortcutContainer.addMenuItems(shortcutEntries, itemInfo, iconNum, shouldShowChange, customCountMap, true);
                List<LocalShortcutInfo> tempList = new ArrayList<>();
                tempList.addAll(topEntryList);
                tempList.addAll(bottomEntryList);
                tempList.addAll(shortcutEntries);
                SugWidgetReporter.getInstance().reportBubbleList(tempList);
            } else if (itemInfo instanceof LauncherAppWidgetInfo && OblaLinUtils.isCopilotProvider(itemInfo)) {
                List<LocalShortcutInfo> shortcutEntries = new ArrayList<>();
                Iterator entryIterator = widgetShortcutsMap.values().iterator();
                while (entryIterator.hasNext()) {
                    LocalShortcutInfo entry = (LocalShortcutInfo) entryIterator.next();
                    Logger.debug(TAG, "shortCutId = " + entry.getWidgetShortcutId());
                }
                shortcutEntries.addAll(widgetShortcutsMap.values());
                bottomDeepShortcutContainer.addMenuItems(shortcutEntries, itemInfo, iconNum, shouldShowChange, customCountMap, true);

                List<LocalShortcutInfo> tempList = new ArrayList<>();
                tempList.addAll(topEntryList);
                tempList.addAll(bottomEntryList);
                tempList.addAll(shortcutEntries);
                SuggestReport.getInstance().reportBubbleList(tempList);
            } else {
                // All other items merge deep and icon shortcuts into the bottom row.
                // updateShortcuts returns the page-jump value for the show report, which stays
                // empty in the other branches.
                pageJump = bottomDeepShortcutContainer.updateShortcuts(deepShortcutList, iconShortcutList, itemInfo, widgetShortcutsMap, shouldShowChange, customCountMap);
            }
        }

        // The show report covers only the local top and bottom entries, not widget or deep
        // shortcuts.
        reportBubbleShow(topEntryList, bottomEntryList, itemInfo, pageJump);
    }

    @Override
    public void onDragBegin(DragObject dragObject, boolean accept) {

    }

    /**
     * Declines every item, so this popup never accepts a drop through this listener.
     */
    @Override
    public boolean accept(InfoItemView item) {
        return false;
    }

    @Override
    public void onItemAdded(InfoItemView itemView) {
    }

    @Override
    public void onItemsChanged(ArrayList<ItemInfo2> pkgUserKeyList) {

    }

    @Override
    public void onDragFinished(DragObject dragObject, boolean canceled) {

    }

    /**
     * A drag starting anywhere closes the popup with animation and sets shouldHideOnClose, so
     * onDragEnd can finish a close that had no animator.
     */
    @Override
    public void onDragStart(DragObject dragObject) {
        Logger.debug("Launcher.Drag", TAG + " onDragStart");
        shouldHideOnClose = true;
        mIsDragging = true;
        animateClose();
    }

    /**
     * If the popup is no longer open, a non-null openCloseAnimator clears shouldHideOnClose;
     * otherwise, if the flag is still set, finishClose runs directly. The drag listener is removed
     * in every case.
     */
    @Override
    public void onDragEnd(DragObject dragObject) {
        Logger.debug("Launcher.Drag", "popup arrow, onDragEnd: " + mIsOpen);
        mIsDragging = false;
        if (!mIsOpen) {
            if (openCloseAnimator != null) {
                shouldHideOnClose = false;
            } else if (shouldHideOnClose) {
                finishClose();
            }
        }
        DragController.getInstance().removeDragListener(this);
    }

    @Override
    public void logActionCommand(int command) {

    }

    /**
     * Returns the DragState listener that hides the anchor while it is dragged from the popup. On
     * drag start it hides an ItemIcon's or OriginFolderIcon's image and fades the title over 233
     * ms, and it hides any other anchor at once. When the fade ends, the view is made invisible if
     * a drag is still running and its look is restored. On drag end the anchor is hidden if the
     * drag started, or shown again if not.
     */
    public DragState.Listener createPreDragCondition() {
        return new DragState.Listener() {
            @Override
            @SuppressLint("NewApi")
            public void onDragStart(DragObject dragObject) {
                Logger.debug("Launcher.Drag", "createPreDragCondition onPreDragStart");
                if (getOriginalIcon(PopupContainerWithArrow.this) instanceof View) {
                    // A FolderIcon anchor stops drawing its preview for the drag; the fade end in
                    // the ItemIcon branch turns it back on for a FolderIcon.
                    if (getOriginalIcon(PopupContainerWithArrow.this) instanceof FolderIcon) {
                        ((FolderIcon) getOriginalIcon(PopupContainerWithArrow.this)).setNoNeedDrawPreview(true);
                    }
                    ViewParent parent = ((View) getOriginalIcon(PopupContainerWithArrow.this)).getParent();
                    if (parent != null) {
                        parent.getParent();
                    }
                    // itemIcon的文字和图片需要做动画
                    if (getOriginalIcon(PopupContainerWithArrow.this) instanceof ItemIcon) {
                        // A missing launcher or disabled dragging leaves the icon exactly as it
                        // is.
                        Launcher launcher = Launcher.getInstance();
                        if (launcher == null) {
                            return;
                        }
                        if (launcher.isDragDisabled()) {
                            return;
                        }
                        final ItemIcon itemIcon = (ItemIcon) getOriginalIcon(PopupContainerWithArrow.this);
                        if (itemIcon != null) {
                            // The icon image is hidden at once; only the title fades.
                            itemIcon.setDrawIcon(false);
                            if (itemIcon.getIcon() != null) {
                                itemIcon.getIcon().setAlpha(0);
                            } else {
                                Logger.debug(TAG, "onPreDragStart:itemIcon.getIcon()==null,"
                                        + " fail to setAlpha(0)");
                            }

                            final ValueAnimator fadeOutAnimator = ValueAnimator.ofFloat(0f, 1f);
                            // The running animator is stored in the view's tag under key 33554432
                            // and set back to null when the fade ends.
                            itemIcon.setTag(33554432, fadeOutAnimator);
                            fadeOutAnimator.setInterpolator(ItemIcon.fadeInterpolator);
                            fadeOutAnimator
                                    .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                        @Override
                                        public void onAnimationUpdate(ValueAnimator animation) {
                                            // The animated value runs from 0 to 1, and the title
                                            // alpha is 255 times one minus that value. Example: at
                                            // 0.5 the alpha is (int) 127.5 = 127.
                                            float alphaValue = (float) animation.getAnimatedValue();
                                            alphaValue = 1 - alphaValue;
                                            int mAlpha = (int) (alphaValue * 255);
                                            itemIcon.setTextColor(itemIcon.getTextColors()
                                                    .withAlpha(mAlpha));
                                        }
                                    });

                            fadeOutAnimator.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    // While the title fades, the shadow is flattened to zero
                                    // radius and offset with a fixed color resource.
                                    itemIcon.setNeedTitleAlphaAnim(true);
                                    itemIcon.setShadowLayer(
                                            0f, 0f, 0f,
                                            PopupContainerWithArrow.this.getContext().getResources()
                                                    .getColor(2131100065));
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // The view becomes invisible only if a drag is still running
                                    // when the fade ends; otherwise it stays visible with its look
                                    // restored below.
                                    if (DragController.getInstance().isDragging()) {
                                        itemIcon.setVisibility(View.INVISIBLE);
                                    } else {
                                        Logger.debug(TAG, "isDragging: "
                                                + DragController.getInstance().isDragging());
                                    }
                                    Logger.debug(TAG, "isDragging: "
                                            + DragController.getInstance().isDragging() + " isCancel:"
                                            + dragObject.isCancelled());

                                    itemIcon.setNeedTitleAlphaAnim(false);

                                    if (itemIcon instanceof FolderIcon) {
                                        ((FolderIcon) itemIcon).setNoNeedDrawPreview(false);
                                    }

                                    itemIcon.refreshStyle();
                                    itemIcon.setAlpha(1f);
                                    itemIcon.setTag(33554432, null);
                                    if (itemIcon.getIcon() != null) {
                                        itemIcon.getIcon().setAlpha(255);
                                    } else {
                                        Logger.debug(TAG,
                                                "onPreDragStart:itemIcon.getIcon()==null, "
                                                        + "fail to setAlpha(255)");
                                    }
                                    // The icon type is re-applied from the item data, so the
                                    // presenter and its info must be non-null here.
                                    int itemType = itemIcon.getPresenter().getInfo().getItemData().getItemType();
                                    itemIcon.updateIconType(itemType, false);
                                    // In multi-window mode, titles of items whose container is
                                    // negative stay fully transparent; every other title returns
                                    // to full opacity.
                                    if (Launcher.getInstance() != null
                                            && Launcher.getInstance()
                                            .isInMultiWindowMode()) {
                                        if (itemIcon.getItemContainer() < 0) {
                                            itemIcon.setTextColor(itemIcon.getTextColors()
                                                    .withAlpha(0));
                                        } else {
                                            itemIcon.setTextColor(itemIcon.getTextColors()
                                                    .withAlpha(255));
                                        }
                                    } else {
                                        itemIcon.setTextColor(itemIcon.getTextColors()
                                                .withAlpha(255));
                                    }
                                    itemIcon.restoreIconState();
                                }
                            });
                            fadeOutAnimator.setDuration(233);
                            fadeOutAnimator.start();
                        }
                    } else if (getOriginalIcon(PopupContainerWithArrow.this) instanceof OriginFolderIcon) {
                        Logger.error(TAG, "createPreDragCondition mOriginalIcon instanceof OriginFolderIcon");
                        Launcher launcher = Launcher.getInstance();
                        if (launcher == null) {
                            return;
                        }
                        if (launcher.isDragDisabled()) {
                            return;
                        }
                        final OriginFolderIcon folderIcon = (OriginFolderIcon) getOriginalIcon(PopupContainerWithArrow.this);
                        // The OriginFolderIcon branch runs the same 233 ms title fade, hiding the
                        // folder icon and setting its inner icons to alpha 0 at the start, then
                        // back to 1 at the end.
                        folderIcon.setIconVisible(false);
                        folderIcon.setContainerForIconInFolderAlpha(0.0f);

                        final ValueAnimator fadeOutAnimator = ValueAnimator.ofFloat(0f, 1f);
                        folderIcon.setTag(33554432, fadeOutAnimator);
                        fadeOutAnimator.setInterpolator(ItemIcon.fadeInterpolator);
                        fadeOutAnimator
                                .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        float alphaValue = (float) animation.getAnimatedValue();
                                        alphaValue = 1 - alphaValue;
                                        int mAlpha = (int) (alphaValue * 255);
                                        folderIcon.setTextColor(folderIcon.getTitleView()
                                                .getTextColors().withAlpha(mAlpha));
                                    }
                                });
                        fadeOutAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                folderIcon.setContainerForIconInFolderAlpha(0.0f);
                                folderIcon.setNeedTitleAlphaAnim(true);
                                folderIcon.setTitleShadow(
                                        0f, 0f, 0f,
                                        PopupContainerWithArrow.this.getContext().getResources()
                                                .getColor(2131100065));
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // The folder becomes invisible under the same rule as the ItemIcon
                                // branch: only while a drag is still running.
                                if (folderIcon instanceof View && DragController
                                        .getInstance()
                                        .isDragging()) {
                                    folderIcon.setVisibility(View.INVISIBLE);
                                }
                                Logger.debug(TAG, "isDragging: "
                                        + DragController.getInstance().isDragging() + " isCancel:"
                                        + dragObject.isCancelled());
                                folderIcon.setNeedTitleAlphaAnim(false);
                                folderIcon.setTag(33554432, null);
                                folderIcon.refreshPreview();
                                folderIcon.setContainerForIconInFolderAlpha(1.0f);
                                folderIcon.setAlpha(1f);
                                folderIcon.setAlpha(1f);
                                int screenType = folderIcon.getPresenter().getInfo().getItemData().getItemType();
                                folderIcon.updateIconType(screenType, false);

                                if (Launcher.getInstance() != null
                                        && Launcher.getInstance().isInMultiWindowMode()) {
                                    if (folderIcon.getItemContainer() < 0) {
                                        folderIcon.setTextColor(folderIcon.getTitleView()
                                                .getTextColors().withAlpha(0));
                                    } else {
                                        folderIcon.setTextColor(folderIcon.getTitleView()
                                                .getTextColors().withAlpha(255));
                                    }
                                } else {
                                    folderIcon.setTextColor(folderIcon.getTitleView()
                                            .getTextColors()
                                            .withAlpha(255));
                                }

                            }
                        });
                        fadeOutAnimator.setDuration(233);
                        fadeOutAnimator.start();
                    } else {
                        ((View) getOriginalIcon(PopupContainerWithArrow.this)).setVisibility(View.INVISIBLE);
                    }
                }
            }

            // A pre-drag is in range once the distance exceeds the slop captured at construction.
            // Example: with a slop of 24, a distance of 24 is not in range and 24.5 is.
            @Override
            public boolean isInRange(double distance) {
                return (distance > getTouchSlop(PopupContainerWithArrow.this));
            }

            @Override
            public void onDragEnd(DragObject dragObject, boolean dragStarted) {
                Logger.debug("Launcher.Drag",
                        "createPreDragCondition onPreDragEnd dragStarted: " + dragStarted);
                // A started drag hides the anchor, except when dragging is disabled or there is no
                // launcher. A drag that never started shows the anchor again and resets an
                // AllAppIcon's color filter.
                if (dragStarted) {
                    // 设置mOriginalIcon为INVISIBLE
                    Launcher launcher = Launcher.getInstance();
                    if (launcher == null) {
                        return;
                    }
                    if (launcher.isDragDisabled()) {
                        return;
                    }
                    if (getOriginalIcon(PopupContainerWithArrow.this) instanceof View) {
                        ((View) getOriginalIcon(PopupContainerWithArrow.this)).setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (getOriginalIcon(PopupContainerWithArrow.this) instanceof View) {
                        ((View) getOriginalIcon(PopupContainerWithArrow.this)).setVisibility(View.VISIBLE);
                        if (getOriginalIcon(PopupContainerWithArrow.this) instanceof AllAppIcon) {
                            ((AllAppIcon) (getOriginalIcon(PopupContainerWithArrow.this))).resetIconColorFilter();
                        }
                    }
                }
            }
        };
    }

    /**
     * Moves the popup by the drag offset from the touch-down point, so its arrow stays by the
     * icon being dragged.
     */
    public void updateArrowPosition(int offsetX, int offsetY) {
        // Both translations are replaced rather than added to, and popupX is not included, unlike
        // updatePosition; each call must pass the full offset.
        setTranslationX(offsetX);
        setTranslationY(offsetY);
    }
}
