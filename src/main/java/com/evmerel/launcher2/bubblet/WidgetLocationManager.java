/*
 * Finds where a widget or activity-view item sits on the launcher and walks the workspace or
 * folder to it, and turns jump intents into WidgetPosition results for the widget list presenters.
 * parseJumpIntent reads the target from the intent's data URI or extras and rejects a missing
 * package or a list still loading; it then builds a position directly or asks the presenter to
 * search. widgetLocateIfNeed posts locationWidgetAnim, which snaps the workspace or opens the
 * folder; the onPageEnd and onFinish callbacks lead to startScaleIcon, and that runs
 * mAnimEndRunnable. Every step shares the public singleton fields, mIsAnimStop must be false for
 * the chain to run, and stopLocateAnim clears the state.
 */
package com.evmerel.launcher2.bubblet;

import app.launcher.contract.FinishListener;
import app.launcher.LauncherModel;
import app.collection.VersionedList;
import app.collection.VersionedSparseArray;
import app.util3.LauncherUtilities;
import app.workspace.AllWidgetsPresenter;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.LauncherActivityViewInfo;
import com.evmerel.launcher2.data.info.LauncherAppWidgetInfo;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.Workspace.PageScrollListener;
import com.evmerel.launcher2.ui.allapps.AllWidgetContainerView;
import com.evmerel.launcher2.ui.allapps.DrawerContainerView;
import com.evmerel.launcher2.ui.allapps.GlobalWidgets;
import com.evmerel.launcher2.ui.folder.Folder;
import com.evmerel.launcher2.ui.folder.FolderIcon;
import com.evmerel.launcher2.ui.folder.FolderPagedView;

import log2.Logger;

public final class WidgetLocationManager implements FinishListener, PageScrollListener {
    private static final String TAG = "WidgetLocationManager";
    private static final String PACKAGE_NAME_KEY = "pkg";
    private static final String CLASS_NAME_KEY = "classname";
    private static final String COMPONENT_TYPE = "cmpType";
    private static final String MAIN_PACKAGE_NAME_KEY = "mainPkg";
    private static final String LOCATION_TYPE = "locType";
    private static final String SEARCH_KEY = "searchKey";

    private static final String IS_ALLOW_JUMP = "isAllowed";
    private static final String WIDGET_INDEX = "widgetIndex";

    /**
     * View of the located item, chosen by startScaleIcon; mAnimEndRunnable makes it visible with
     * alpha 1, and stopLocateAnim resets its alpha but keeps the reference.
     */
    public View mWidgetView;
    /**
     * True while no locate runs: widgetLocateIfNeed sets it false, stopLocateAnim sets it back,
     * and startScaleIcon and mAnimEndRunnable do nothing further once it is true.
     */
    public boolean mIsAnimStop = true;
    /**
     * Last result of findScreenForWidget, using the codes listed in locationWidgetAnim;
     * mAnimEndRunnable resets it to -2 when it runs to its end.
     */
    public int mSpecWorkspaceScreen = -2;
    public ItemInfo2 mSpecItemInfo = null;
    public FolderInfo mSpecFolderInfo = null;
    public boolean mInFolder = false;
    /**
     * Set when the launcher was in MENU or MENU_ALL_APPS at search time; mAnimEndRunnable then
     * reopens the folder as MENU_FOLDER instead of USER_FOLDER.
     */
    public boolean mInMenuState = false;
    public static volatile WidgetLocationManager sInstance;

    /**
     * Double-checked locking on the class; the volatile field lets a second thread see a fully
     * built instance without taking the lock.
     */
    public static WidgetLocationManager getInstance() {
        if (null == sInstance) {
            synchronized (WidgetLocationManager.class) {
                if (null == sInstance) {
                    sInstance = new WidgetLocationManager();
                }
            }
        }
        return sInstance;
    }

    public boolean isAnimating() {
        return !mIsAnimStop;
    }

    /**
     * Returns true only when the searched container's presenter is an AllWidgetsPresenter with an
     * empty list, and then also starts preloading, so the caller can reply "try again later". A
     * missing container or another presenter type gives false.
     */
    public boolean isNeedPreload(int location) {
        boolean isEmptyWidget = false;
        AllWidgetContainerView allWidgetContainerView = getSearchedContainerView(location);
        if (allWidgetContainerView != null && allWidgetContainerView.getPresenter() instanceof AllWidgetsPresenter) {
            AllWidgetsPresenter allWidgetsPresenter = (AllWidgetsPresenter) allWidgetContainerView.getPresenter();
            if (allWidgetsPresenter.isWidgetListEmpty()) {
                isEmptyWidget = true;
                allWidgetContainerView.preloadWidgets();
            }
        }
        Logger.debug(TAG, "isNeedPreload " + isEmptyWidget);
        return isEmptyWidget;
    }

    /**
     * Builds the jump result: errorCode 1 for a null intent or empty pkg, errorCode 2 while the
     * widget list is still loading, otherwise a direct or searched position, which may be null
     * when no container view exists.
     */
    public WidgetPosition parseJumpIntent(Intent intent, int loadType) {
        String hostPkg;
        String hostClassName;
        String cmpType;
        String mainPkg;
        String locType;
        String searchKey;

        boolean isAllowedJump = false;

        if (null == intent) {
            Logger.debug(TAG, "isAllowedJump false, intent is null");
            WidgetPosition widgetPosition = new WidgetPosition();
            widgetPosition.isAllowed = false;
            widgetPosition.errorCode = 1;
            widgetPosition.errorMessage = "intent is null";
            return widgetPosition;
        }

        // Without a data URI only pkg, classname and cmpType come from extras; mainPkg, locType
        // and searchKey stay null, so this path always goes to findWidgetPosition. If reading an
        // extra throws, values read before it keep their value and the rest stay null.
        Uri uri = intent.getData();
        if (null == uri) {
            hostPkg = null;
            hostClassName = null;
            cmpType = null;
            mainPkg = null;
            locType = null;
            searchKey = null;
            try {
                hostPkg = intent.getStringExtra(PACKAGE_NAME_KEY);
                hostClassName = intent.getStringExtra(CLASS_NAME_KEY);
                cmpType = intent.getStringExtra(COMPONENT_TYPE);
            } catch (Exception e) {
                Logger.warn(TAG, "isAllowedJump Exception : e = " + e);
            }
        } else {
            // With a URI every value is a query parameter, e.g.
            // "?pkg=a&classname=b&locType=1&mainPkg=c" leads to createWidgetPosition.
            mainPkg = uri.getQueryParameter(MAIN_PACKAGE_NAME_KEY);
            hostPkg = uri.getQueryParameter(PACKAGE_NAME_KEY);
            hostClassName = uri.getQueryParameter(CLASS_NAME_KEY);
            cmpType = uri.getQueryParameter(COMPONENT_TYPE);
            locType = uri.getQueryParameter(LOCATION_TYPE);
            searchKey = uri.getQueryParameter(SEARCH_KEY);
        }
        Logger.debug(TAG, "isAllowedJump mainPkg = " + mainPkg + ", hostPkg = " + hostPkg
                + ", hostClassName = " + hostClassName
                + ", cmpType = " + cmpType + ", locType = " + locType
                + ", searchKey = " + searchKey);
        if (TextUtils.isEmpty(hostPkg)) {
            Logger.debug(TAG, "isAllowedJump false, pkg parameter is empty");
            WidgetPosition widgetPosition = new WidgetPosition();
            widgetPosition.isAllowed = false;
            widgetPosition.errorCode = 1;
            widgetPosition.errorMessage = "pkg is invalid";
            return widgetPosition;
        }
        // Checked after the pkg test, so an invalid request never starts a preload.
        if (isNeedPreload(loadType)) {
            Logger.debug(TAG, "isAllowedJump false, need preload widgets");
            WidgetPosition widgetPosition = new WidgetPosition();
            widgetPosition.isAllowed = false;
            widgetPosition.errorCode = 2;
            widgetPosition.errorMessage = "wait for loading data,try again later";
            return widgetPosition;
        }

        WidgetPosition widgetPosition;
        if ("1".equals(locType)) {
            widgetPosition = createWidgetPosition(mainPkg, hostPkg, hostClassName, cmpType, searchKey);
        } else {
            widgetPosition = findWidgetPosition(hostPkg, hostClassName, cmpType, loadType);
        }
        // Logs true only when a position came back with isAllowed set; the local flag itself stays
        // false.
        Logger.debug(TAG, "isAllowedJump " + ((widgetPosition != null && widgetPosition.isAllowed) ? true : isAllowedJump));
        return widgetPosition;
    }

    /**
     * Hands the result to the drawer's widget list presenter. When the launcher, its handler, the
     * drawer or its widget container is missing it returns with only a log line.
     */
    public void snapToAllWidgetDetailView(@NonNull WidgetPosition widgetPosition) {
        Logger.debug(TAG, "snapToAllWidgetDetailView " + widgetPosition);
        Launcher launcher = Launcher.getInstance();
        if (null == launcher || launcher.getHandler() == null ||
                launcher.getDrawerContainer() == null ||
                launcher.getDrawerContainer().getWidgetContainerView() == null) {
            Logger.debug(TAG, "snapToAllWidgetDetailView error, null pointer 1");
            return;
        }
        AllWidgetContainerView allWidgetsContainerView = launcher.getDrawerContainer().getWidgetContainerView();
        if (allWidgetsContainerView != null && allWidgetsContainerView.getPresenter() instanceof AllWidgetsPresenter) {
            AllWidgetsPresenter allWidgetsPresenter = (AllWidgetsPresenter) allWidgetsContainerView.getPresenter();
            allWidgetsPresenter.snapToWidgetDetailByResult(widgetPosition);
        } else {
            Logger.debug(TAG, "snapToAllWidgetDetailView error, null pointer 2");
        }
    }

    /**
     * Same checks as snapToGlobalWidgetDetailView on the global widgets container, but calls
     * snapToWidgetDetailForInfo instead of snapToWidgetDetailByResult; its log lines reuse the
     * snap names.
     */
    public void slideToGlobalWidgetDetailView(@NonNull WidgetPosition widgetPosition) {
        GlobalWidgets globalWidgets = GlobalWidgets.getInstance();
        if (null == globalWidgets ||
                globalWidgets.getContainerView() == null ||
                globalWidgets.getContainerView().getWidgetContainerView() == null ) {
            Logger.debug(TAG, "snapToGlobalWidgetDetailView error, null pointer 1");
            return;
        }
        AllWidgetContainerView allWidgetsContainerView = globalWidgets.getContainerView().getWidgetContainerView();
        if (allWidgetsContainerView != null && allWidgetsContainerView.getPresenter() instanceof AllWidgetsPresenter) {
            AllWidgetsPresenter allWidgetsPresenter = (AllWidgetsPresenter) allWidgetsContainerView.getPresenter();
            allWidgetsPresenter.snapToWidgetDetailForInfo(widgetPosition);
        } else {
            Logger.debug(TAG, "snapToGlobalWidgetDetailView error, null pointer 2");
        }
    }

    /**
     * Global widgets counterpart of snapToAllWidgetDetailView, using the same
     * snapToWidgetDetailByResult call.
     */
    public void snapToGlobalWidgetDetailView(@NonNull WidgetPosition widgetPosition) {
        GlobalWidgets globalWidgets = GlobalWidgets.getInstance();
        if (null == globalWidgets ||
                globalWidgets.getContainerView() == null ||
                globalWidgets.getContainerView().getWidgetContainerView() == null ) {
            Logger.debug(TAG, "snapToGlobalWidgetDetailView error, null pointer 1");
            return;
        }
        AllWidgetContainerView allWidgetsContainerView = globalWidgets.getContainerView().getWidgetContainerView();
        if (allWidgetsContainerView != null && allWidgetsContainerView.getPresenter() instanceof AllWidgetsPresenter) {
            AllWidgetsPresenter allWidgetsPresenter = (AllWidgetsPresenter) allWidgetsContainerView.getPresenter();
            allWidgetsPresenter.snapToWidgetDetailByResult(widgetPosition);
        } else {
            Logger.debug(TAG, "snapToGlobalWidgetDetailView error, null pointer 2");
        }
    }

    /**
     * Last step of a locate, run synchronously by startScaleIcon. Outside a folder, or when the
     * folder is already open, it stops the locate. For a closed folder it opens it and leaves the
     * locate running, because resolveFolderScreen registered this manager as the folder's
     * animation listener and onFinish continues inside the folder.
     */
    public Runnable mAnimEndRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.debug(TAG, "mAnimEndRunnable mIsAnimStop:" + mIsAnimStop + ",mInFolder:" + mInFolder + ";mInMenuState " + mInMenuState
            + ";mSpecFolderInfo is null " + (mSpecFolderInfo == null));
            if (mWidgetView != null) {
                mWidgetView.setVisibility(View.VISIBLE);
                mWidgetView.setAlpha(1);
            }
            if (!mIsAnimStop) {
                if (!mInFolder) {
                    stopLocateAnim();
                } else {
                    Folder folder = getFolder2();
                    // This early return also skips the mSpecWorkspaceScreen reset at the end.
                    if (null == folder) {
                        return;
                    }
                    if (folder.isOpen()) {
                        stopLocateAnim();
                        return;
                    }
                    if (mSpecFolderInfo != null) {
                        Launcher launcher = Launcher.getInstance();
                        if (null != launcher) {
                            // Reopens the folder in the state matching the one recorded by
                            // findScreenForWidget, so a locate started from the menu stays in the
                            // menu.
                            if (mInMenuState) {
                                launcher.changeState(Launcher.LauncherState.MENU_FOLDER, folder, false, false, 0, false);
                            } else {
                                launcher.switchState(Launcher.LauncherState.USER_FOLDER, folder);
                            }
                        }
                    }
                }
            }
            mSpecWorkspaceScreen = -2;
        }
    };

    /**
     * 根据包名和类名查找对应的Widget，并定位动画
     */
    public boolean widgetLocateIfNeed(ComponentName componentName, int locationType) {
        // Returns true for any non-null component, whether or not the launcher and its handler
        // exist to run the posted step.
        Logger.debug(TAG, "widgetLocateIfNeed " + componentName + "; " + locationType);
        if (null == componentName) {
            return false;
        }
        String packageName = componentName.getPackageName();
        String className = componentName.getClassName();
        // Cleared before posting, so startScaleIcon later sees a running locate instead of
        // stopping at once.
        mIsAnimStop = false;
        Launcher launcher = Launcher.getInstance();
        if (null != launcher) {
            if (null != launcher.getHandler()) {
                // The search runs 100 ms later on the launcher handler.
                final int delay = 100;
                launcher.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        locationWidgetAnim(packageName, className, locationType);
                    }
                }, delay);
            }
        }
        return true;
    }

    /**
     * 定位动画
     */
    public void locationWidgetAnim(@NonNull String pkgName, @NonNull String className, int locationType) {
        // Any screen other than -2, -4 and -1 is taken as a workspace page: snapToWorkspace
        // scrolls there and onPageEnd continues. For -1 the folder icon or the item is scaled;
        // when neither info is set, nothing runs and mIsAnimStop stays false.
        mSpecWorkspaceScreen = findScreenForWidget(pkgName, className, locationType);
        Logger.debug(TAG, "locationWidgetAnim mSpecWorkspaceScreen = " + mSpecWorkspaceScreen);
        // -2: 未找到; -4: 无需翻页; -1: 已在当前屏
        if (mSpecWorkspaceScreen == -2) {
            stopLocateAnim();
        } else if (mSpecWorkspaceScreen == -4) {
            startScaleIcon(mSpecItemInfo);
        } else if (mSpecWorkspaceScreen != -1) {
            snapToWorkspace(mSpecWorkspaceScreen);
        } else {
            if (mInFolder && null != mSpecFolderInfo) {
                startScaleIcon(mSpecFolderInfo);
            } else if (!mInFolder && null != mSpecItemInfo) {
                startScaleIcon(mSpecItemInfo);
            }
        }
    }

    /**
     * @param location 启动源: 0小组件,1小组件全局搜索
     */
    public final WidgetPosition findWidgetPosition(@NonNull String hostPkg, String hostClassName, String cmpType, int location) {
        // Returns null when no container view exists or its presenter is not an
        // AllWidgetsPresenter; otherwise the presenter builds the result from pkg, class and
        // component type.
        Logger.debug(TAG, "findWidgetPosition " + hostPkg);

        AllWidgetContainerView allWidgetsContainerView = getSearchedContainerView(location);
        WidgetPosition widgetPosition = null;
        if (allWidgetsContainerView != null && allWidgetsContainerView.getPresenter() instanceof AllWidgetsPresenter) {
            AllWidgetsPresenter allWidgetsPresenter = (AllWidgetsPresenter) allWidgetsContainerView.getPresenter();
            widgetPosition = allWidgetsPresenter.buildLocationResultInfo(hostPkg, hostClassName, cmpType);
        }
        return widgetPosition;
    }

    /**
     * The widget list that is searched: the global widgets' for location 1, else the drawer's.
     */
    public final AllWidgetContainerView getSearchedContainerView(int location) {
        // The drawer branch also requires the launcher handler; null is returned whenever the
        // chosen container is not reachable.
        AllWidgetContainerView allWidgetsContainerView = null;
        if (location == 1) {
            GlobalWidgets globalWidgets = GlobalWidgets.getInstance();
            if (null != globalWidgets && globalWidgets.getContainerView() != null) {
                allWidgetsContainerView = globalWidgets.getContainerView().getWidgetContainerView();
            }
        } else {
            Launcher launcher = Launcher.getInstance();
            if (null != launcher && launcher.getHandler() != null && launcher.getDrawerContainer() != null) {
                allWidgetsContainerView = launcher.getDrawerContainer().getWidgetContainerView();
            }
        }
        return allWidgetsContainerView;
    }

    /**
     * 并不从所有小组件查找
     */
    public final WidgetPosition createWidgetPosition(@NonNull String mainPkg, String hostPkg, String hostClassName,
                                                  String cmpType, String searchKey) {
        // Fills a position from the request alone with isAllowed true and enabled false; null
        // arguments are copied through as they are.
        Logger.debug(TAG, "findWidgetPosition " + hostPkg);
        WidgetPosition widgetPosition = new WidgetPosition();
        widgetPosition.locType = "1";
        widgetPosition.mainPkg = mainPkg;
        widgetPosition.hostPkg = hostPkg;
        widgetPosition.hostClassName = hostClassName;
        widgetPosition.cmpType = cmpType;
        widgetPosition.isAllowed = true;
        widgetPosition.enabled = false;
        widgetPosition.searchKey = searchKey;
        return widgetPosition;
    }

    public final int findScreenForWidget(String hostPkg, String hostClassName, int locationType) {
        // Reset on every search; only the menu branch below sets it again.
        mInMenuState = false;
        Launcher launcher = Launcher.getInstance();
        LauncherModel dataModel = LauncherModel.getInstance(Launcher.getInstance());

        // 20: 小组件; 50: ActivityView 条目
        if (locationType == 20) {
            VersionedList<LauncherAppWidgetInfo> items = dataModel.getWidgetsList();
            for (int i = 0; i < items.size(); ++i) {
                LauncherAppWidgetInfo ii = items.get(i);
                if (ii != null && ii.getProviderInfo() != null && ii.getProviderInfo().provider != null) {
                    ComponentName cpn = ii.getProviderInfo().provider;
                    if (cpn.getPackageName().equals(hostPkg) && cpn.getClassName().equals(hostClassName)
                            && ii.getType() == locationType) {
                        mSpecItemInfo = ii;
                        break;
                    }
                }
            }
        } else if (locationType == 50) {
            VersionedList<LauncherActivityViewInfo> items = dataModel.getSpecialItems();
            for (int i = 0; i < items.size(); ++i) {
                LauncherActivityViewInfo ii = items.get(i);
                if (ii != null && ii.getProviderComponent() != null
                        && ii.getProviderComponent().getPackageName().equals(hostPkg)
                        && ii.getProviderComponent().getClassName().equals(hostClassName)
                        && ii.getType() == locationType) {
                    mSpecItemInfo = ii;
                    break;
                }

            }
        }
        int screen = -2;
        if (mSpecItemInfo != null) {
            // Before scrolling, the drawer is hidden if visible and not fully transparent, and the
            // launcher moves to WORKSPACE; from a menu state it moves to MENU instead.
            if (null != launcher && launcher.getState() == Launcher.LauncherState.ALL_APPS) {
                DrawerContainerView drawerContainer = launcher.getDrawerContainer();
                if (drawerContainer != null && View.VISIBLE == drawerContainer.getVisibility() && drawerContainer.getAlpha() > 0.0f) {
                    drawerContainer.hideDrawer(true, false, false);
                }
                launcher.changeStateWithTiming(Launcher.LauncherState.WORKSPACE, null, true, 0, false);
            } else if (null != launcher
                    && (launcher.getState() == Launcher.LauncherState.MENU || launcher.getState() == Launcher.LauncherState.MENU_ALL_APPS)) {
                mInMenuState = true;
                launcher.changeStateWithTiming(Launcher.LauncherState.MENU, null, true, 0, false);
            }
            // A non-negative order index is looked up as a folder id; -100 gives a workspace page,
            // -107 gives -4, and any other value leaves -2.
            int currentScreenOrder = (int) mSpecItemInfo.getOrderIndex();
            if (currentScreenOrder >= 0) {
                screen = resolveFolderScreen(dataModel, -2, currentScreenOrder);
            } else if (currentScreenOrder == -100) {
                mInFolder = false;
                screen = getSpecWorkspaceScreenByInfo(mSpecItemInfo);
            } else if (currentScreenOrder == -107) {
                mInFolder = false;
                screen = -4;
            }
        }
        Logger.debug(TAG, "find screen " + screen + ";info" + mSpecItemInfo + "; " + mInFolder + "; " + mInMenuState);
        return screen;
    }

    /**
     * Sets mInFolder before searching, finds the FolderInfo whose id equals the order index and
     * registers this manager as that folder's animation listener. A folder order index of -100
     * gives the folder's workspace page and -101 gives -1; otherwise, or when no folder matches,
     * the passed default is returned with mInFolder still true.
     */
    public final int resolveFolderScreen(LauncherModel dataModel, int screen, int currentScreenOrder) {
        mInFolder = true;
        VersionedSparseArray<FolderInfo> folders = dataModel.getFolderMap();
        for (int j = 0; j < folders.size(); ++j) {
            FolderInfo info = folders.valueAt(j);
            if (info != null && info.getId() == currentScreenOrder) {
                mSpecFolderInfo = info;
                break;
            }
        }
        if (mSpecFolderInfo != null) {
            Folder folder = getFolder2();
            if (null != folder) {
                folder.setAnimationListener(this);
            }
            int container = (int) mSpecFolderInfo.getOrderIndex();
            if (container == -100) {
                screen = getSpecWorkspaceScreenByInfo(mSpecFolderInfo);
            } else if (container == -101) {
                screen = -1;
            }
        }
        return screen;
    }

    /**
     * Listens on the folder's paged view so onPageEnd fires, then scrolls over 550 ms; without a
     * folder the locate stops.
     */
    public final void snapToFolderScreen(int screen) {
        Folder folder = getFolder2();
        if (null != folder) {
            folder.getFolderPagedView().addScrollListener(this);
            folder.getFolderPagedView().snapToPageWithDuration(screen, 550);
        } else {
            stopLocateAnim();
        }
    }

    public final void snapToWorkspace(int screen) {
        Logger.debug(TAG, "snapToWorkspace workspaceScreen = " + screen);
        Launcher launcher = Launcher.getInstance();
        if (null == launcher) {
            return;
        }
        // The listener is added before the snap so onPageEnd sees the end of this scroll; a
        // missing launcher returns without stopping the locate.
        launcher.getWorkspace().addScrollListener(this);
        launcher.getWorkspace().snapToPageWithDuration(screen, 550);
    }

    /**
     * Runs once per locate: mIsAnimStop guards it, so repeat calls only log. mWidgetView and
     * mSpecWorkspaceScreen are not cleared here.
     */
    public void stopLocateAnim() {
        Logger.debug(TAG, "stopLocateAnim mIsAnimStop:" + mIsAnimStop);
        if (!mIsAnimStop) {
            mIsAnimStop = true;
            if (mWidgetView != null) {
                mWidgetView.setAlpha(1);
            }

            Launcher launcher = Launcher.getInstance();
            if (launcher != null && launcher.getWorkspace() != null) {
                launcher.getWorkspace().removeScrollListener(this);
            }
            // Must come before mSpecFolderInfo is cleared, because getFolder2 reads it.
            Folder folder = getFolder2();
            if (null != folder) {
                folder.setAnimationListener(null);
                folder.getFolderPagedView().removeScrollListener(this);
            }
            mSpecItemInfo = null;
            mSpecFolderInfo = null;
            mInFolder = false;
            mInMenuState = false;
        }
    }

    /**
     * @see #findScreenForWidget(String, String, int)
     */
    public final int getSpecWorkspaceScreenByInfo(ItemInfo2 info) {
        // Converts the item's screen id to a workspace page and returns -1 when it is the current
        // page. E.g. item on page 2: with current page 2 the result is -1, with current page 0 it
        // is 2. A missing launcher or workspace gives -2.
        if (null == info) {
            Logger.debug(TAG, " getSpecWorkspaceScreenByInfo info is null");
            return -2;
        }
        Launcher launcher = Launcher.getInstance();
        if (null != launcher && launcher.getWorkspace() != null) {
            int screen = launcher.getWorkspace().getPageIndexForScreenId(info.getScreenId());
            int currentScreenOrder = launcher.getWorkspace().getCurrentPage();
            Logger.debug(TAG, " infoScreenIndex:" + screen + ",currentScreenOrder:" + currentScreenOrder);
            if (screen == currentScreenOrder) {
                screen = -1;
            }
            return screen;
        } else {
            Logger.debug(TAG, " launcher or workspace is null");
        }
        return -2;
    }

    public final void startScaleIcon(ItemInfo2 itemInfo) {
        Logger.debug(TAG, "startScaleIcon mIsAnimStop = " + mIsAnimStop);
        // A locate already stopped meanwhile is not restarted; stopLocateAnim only logs in that
        // case.
        if (null == itemInfo || mIsAnimStop) {
            stopLocateAnim();
            return;
        }
        // Widgets use their host view, activity-view items their presenter's container, and
        // everything else, folders included, its item icon.
        if (itemInfo instanceof LauncherAppWidgetInfo) {
            mWidgetView = ((LauncherAppWidgetInfo) itemInfo).getHostView();
        } else if (itemInfo instanceof LauncherActivityViewInfo && itemInfo.getItemView() instanceof ActivityViewContainerPresenter) {
            mWidgetView = ((ActivityViewContainerPresenter) itemInfo.getItemView()).getContainer();
        } else {
            mWidgetView = itemInfo.getItemIcon();
        }
        if (null == mWidgetView) {
            Logger.debug(TAG, "mWidgetView == null");
            stopLocateAnim();
            return;
        }

        if (mWidgetView.getLayoutParams() == null) {
            Logger.debug(TAG, "mItemIcon getLayoutParams == null");
            stopLocateAnim();
            return;
        }
        // Size and window position of the view; they feed the log line below.
        int w = mWidgetView.getWidth();
        int h = mWidgetView.getHeight();
        int[] loc = new int[2];
        mWidgetView.getLocationInWindow(loc);
        int x = loc[0];
        int y = loc[1];

        ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(mWidgetView.getLayoutParams());
        marginLayoutParams.width = w;
        marginLayoutParams.height = h;
        marginLayoutParams.setMargins(x, y, y + w, y + h);
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(marginLayoutParams);

        Logger.debug(TAG, "startScaleIcon iconX " + x + "; iconY " + y + "; width " + w + "; heigth "
                + h + "; info " + itemInfo.getPackageName3()
                + ",mSpecWorkspaceScreen:" + mSpecWorkspaceScreen);

        // Called directly on the current thread, so the end step runs before this method returns.
        mAnimEndRunnable.run();
    }

    @Override
    public void onScrollChanged2(int position) {

    }

    @Override
    public void onPageEnd(Workspace worksapce) {
        Logger.debug(TAG, "workspaceSlideCompleted");
        Launcher launcher = Launcher.getInstance();
        if (null == launcher) {
            return;
        }
        worksapce.removeScrollListener(this);
        if (mInFolder && mSpecFolderInfo != null) {
            if (worksapce instanceof FolderPagedView) {
                startScaleIcon(mSpecItemInfo);
            } else {
                startScaleIcon(mSpecFolderInfo);
            }
        } else if (!mInFolder && mSpecItemInfo != null) {
            startScaleIcon(mSpecItemInfo);
        }
        // Cleared after the scale step, for every path through this method.
        worksapce.setPageMoved(false);
    }

    @Override
    public void onFinish() {
        int folderScreen = getSpecFolderScreen();
        if (folderScreen != -2
                && folderScreen != -1) {
            snapToFolderScreen(folderScreen);
        } else {
            if (folderScreen == -1) {
                startScaleIcon(mSpecItemInfo);
            } else {
                stopLocateAnim();
            }
        }
    }

    /**
     * Only a folder whose item icon is a FolderIcon yields a Folder; otherwise, and when no folder
     * info is set, null is returned.
     */
    public final Folder getFolder2() {
        if (mSpecFolderInfo != null && null != mSpecFolderInfo.getItemIcon()
                && mSpecFolderInfo.getItemIcon() instanceof FolderIcon) {
            return ((FolderIcon) mSpecFolderInfo.getItemIcon()).getFolder();
        }
        return null;
    }

    /**
     * Looks for a FolderPagedView above the item's view and asks it for the page of the item's
     * screen id. Only widget host views and activity-view containers are taken; other item kinds
     * leave the view null.
     */
    public final int getSpecFolderScreen() {
        int specScreen = -2;
        if (null != mSpecItemInfo) {
            View v = null;
            if (mSpecItemInfo instanceof LauncherAppWidgetInfo) {
                v = ((LauncherAppWidgetInfo) mSpecItemInfo).getHostView();
            } else if (mSpecItemInfo instanceof LauncherActivityViewInfo && mSpecItemInfo.getItemView() instanceof ActivityViewContainerPresenter) {
                v = ((ActivityViewContainerPresenter) mSpecItemInfo.getItemView()).getContainer();
            }
            FolderPagedView parentView = (FolderPagedView) LauncherUtilities.findParentOfType(v, FolderPagedView.class);
            if (null != parentView) {
                specScreen = parentView.getPageIndexForScreenId(mSpecItemInfo.getScreenId());
            }
            // Page 0 is already showing once the folder opens, so it becomes -1; e.g. page 2 stays
            // 2 and onFinish scrolls there.
            if (specScreen == 0) {
                specScreen = -1;
            }
        }
        Logger.debug(TAG, "getSpecFolderScreen specScreen:" + specScreen);
        return specScreen;
    }

    /**
     * Jump result shared with the presenters; parseJumpIntent fills errorCode 1 for bad input and
     * 2 while loading, and the presenter sets the rest.
     */
    public static class WidgetPosition {
        public boolean isAllowed = false; // 是否允许跳转
        public boolean enabled = true;
        public int widgetIndex = -1;
        public int row = -1;
        public String mainPkg = null; // 包名
        public String hostPkg = null;
        public String hostClassName = null;
        public String locType = ""; // loc value 搜索类型 1=小组件搜索
        public String cmpType = "";
        public String searchKey = ""; // 搜索key
        public int level = -1;
        public int errorCode = 0;
        public String errorMessage = "";
        public String extra = "";
        /** Open the widget's detail page (true) or only show the widget list. */
        public boolean openDetail = false;
        /** Index of the widget inside its package's detail page. */
        public int subIndex = -1;
        /** Label of the widget looked for. */
        public String label = null;
        /** Component class name of the widget looked for. */
        public String cmpName = null;
        /** "1" when the page is opened as the pop-up of the more-widgets list. */
        public String moreWidgetPop = "";
        /** "0" to show the page without its opening animation. */
        public String animFlag = "";

        @Override
        @NonNull
        public String toString() {
            // Prints only the package, level, permission and index, labelled with the
            // IS_ALLOW_JUMP and WIDGET_INDEX keys.
            return "hostPkg " + hostPkg + ",level " + level + "," + IS_ALLOW_JUMP + " " + isAllowed + "," + WIDGET_INDEX + " " + widgetIndex;
        }
    }
}
