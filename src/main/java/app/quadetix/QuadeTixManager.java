/*
 * Runs an overlay app drawer in its own window and loads the list of launchable apps it shows.
 * onCreate inflates and attaches the container, or on a repeat call releases its content, then
 * registers a close-system-dialogs receiver and starts a LoaderTask. The task runs on the
 * LoaderExecutor and reads launcher activities for the current user and then the clone user into
 * allAppsList. It then loads freeform package names and stored per-app rows from the all-apps
 * content provider, copies those rows onto matching entries, and posts a presenter refresh to the
 * UI thread. showWithSlide, toggleDrawerAuto, dismissQuadeTix and close drive the window's touch
 * and focus flags, its visibility, and the shared GestureTracker handed to the drawer view.
 * drawerStatus holds a drag state from 0 to 3, mShowing holds window visibility, and lock guards
 * the loader handle and the stored-row list.
 */
package app.quadetix;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.LauncherActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteBlobTooBigException;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import app.childmode.ChildAppOpenManager;
import app.clone.CloneAppManager;
import app.collection.VersionedList;
import app.data.DrawerCacheManager;
import app.data.DrawerDataManager;
import app.feature.LauncherFeature;
import app.gesture.GestureTracker;
import app.launcher.compat.LauncherActivityWrapper;
import app.launcher.compat.LauncherAppsCompat2;
import app.launcher.debug.CommonAttribute;
import app.preload.AppPreloadManager;
import sysutil.SystemServices;
import app.thread.LoaderExecutor;
import app.ui.UiThreadHelper2;
import app.util3.LauncherSpecialConstants;
import app.util3.LauncherUtilities;
import dispatch.ReportParam;
import log2.LoadTimer;
import log2.Logger;

import com.evmerel.quadetix.GlobalAllAppContainer;
import com.evmerel.quadetix.QuadeTixContainerView;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.changed.notificationbadge.NotificationBadgeItem;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.ItemAttribute;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;
import com.evmerel.launcher2.quadetix.KeyEventReceiver;
import com.evmerel.launcher2.hideapps.HideAppsManager;
import com.evmerel.launcher2.popup.AbstractFloatingView;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.smartshowicon.SmartShowIconManager;
import com.evmerel.launcher2.ui.presenter.AllAppsPresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class QuadeTixManager {
    /**
     * Volatile so that the double-checked locking in getInstance only lets other threads see the
     * reference after the constructor has finished.
     */
    public static volatile QuadeTixManager instance = null;
    /**
     * Root overlay view, null until initContainer runs; every method except close checks it for
     * null before using it, and onCreate uses null here to decide between first setup and release.
     */
    public QuadeTixContainerView container;
    /**
     * Set to the application context only on the first onCreate; getInflater, isLandscape and the
     * package-state lookup in readSystemAppItems read it, so before that call it is null.
     */
    public Context mContext;
    public WindowManager mWindowManager;
    /**
     * Written by the loader thread and by stopLoader on the caller's thread, hence volatile; true
     * from the moment a task starts work until finishLoading or stopLoader clears it.
     */
    public volatile boolean mLoading;
    public LoaderTask mLoaderTask;
    public BroadcastReceiver closeDialogReceiver;
    /**
     * Derived by applyWindowState from the visibility it applies and forced false by close;
     * showWithSlide chooses between first show and re-slide on it, and dismissQuadeTix does
     * nothing while it is false.
     */
    public boolean mShowing;
    /**
     * One tracker is reused for every gesture: each caller resets it and then sets a detector
     * result or a current point before passing it to the drawer view.
     */
    public GestureTracker animController;
    /**
     * Values follow statusName: 0 INIT, 1 PENDING_DRAG, 2 DRAGGING, 3 DROPPED; isInDrag treats 1
     * and 2 as dragging.
     */
    public int drawerStatus;
    /**
     * Set from outside through setFlinging; toggleDrawerAuto reads it to pick a branch and clears
     * it on the branch that settles the drawer upward.
     */
    public boolean flinging;
    /**
     * Appended to by the loader thread in readSystemAppItems, walked by loadAndBindAllApps and
     * updateNotificationBadges, and cleared by stopLoader and onDestroy.
     */
    public VersionedList<AppInfo> allAppsList;
    /**
     * Stored provider rows for item types 30 and 31, read back by loadAndBindAllApps; adds, clears
     * and searches of this list all happen under lock.
     */
    public final ArrayList<CommonAttribute> appNotificationInfos;
    /**
     * Guards mLoaderTask and the clearing of the lists in stopLoader and startLoader. The loader
     * thread itself fills allAppsList without holding it.
     */
    public final Object lock;
    public LayoutInflater mInflater;

    /**
     * Package names allowed in freeform mode, filled by loadFreeformApps during loading and never
     * cleared in this class, so names from earlier loads stay.
     */
    public Set<String> freeformApps;

    /**
     * Binds the clone query service; onDestroy unbinds it and a later onCreate on the same instance
     * binds it again.
     */
    public QuadeTixManager() {
        mWindowManager = SystemServices.getWindowManager();
        closeDialogReceiver = new KeyEventReceiver();
        mShowing = false;
        animController = new GestureTracker();
        drawerStatus = 0;
        allAppsList = new VersionedList<AppInfo>();
        appNotificationInfos = new ArrayList<>();
        lock = new Object();
        freeformApps = new HashSet<>();
        CloneAppManager.getInstance().bindQueryService(LauncherApplication.getInstance());
    }

    /**
     * Lazily creates the single manager; the second null check inside the class monitor stops two
     * threads that both saw null from each constructing one and binding the clone query service
     * twice.
     */
    public static QuadeTixManager getInstance() {
        if (instance == null) {
            synchronized (QuadeTixManager.class) {
                if (instance == null) {
                    instance = new QuadeTixManager();
                }
            }
        }
        return instance;
    }

    /**
     * The current user is read before the clone user, so own-user entries come first in
     * allAppsList; the maps returned by both calls are discarded and only the list appends matter.
     */
    public final void readSystemAppsForUsers() {
        UserHandleCompat myUser = UserHandleCompat.getMyUser();
        readSystemAppItems(myUser);

        UserHandleCompat cloneUser = CloneAppManager.getInstance().getCloneUserHandle();
        readSystemAppItems(cloneUser);
    }

    /**
     * Registered as exported so the system-sent close-system-dialogs broadcast reaches it; a
     * failure to register is logged and not rethrown.
     */
    public final void registerCloseDialogReceiver(Context context) {
        try {
            Logger.d("QuadeTixManager", "registerBroadcast ");
            context.registerReceiver(closeDialogReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS), Context.RECEIVER_EXPORTED);
        } catch (Exception e) {
            Logger.error("QuadeTixManager", "registerBroadcast e:", e);
        }
    }

    /**
     * Only the drawer's content is released; the container stays attached to the window manager
     * and in the field, which is what lets a later onCreate take its release-only path.
     */
    public void releaseContainer() {
        Logger.d("QuadeTixManager", "release mDragLayer " + container);
        if (container != null) {
            GlobalAllAppContainer globalAllAppContainer = container.getDrawerContainerView();
            if (globalAllAppContainer != null) {
                globalAllAppContainer.release();
            }
        }
    }

    /**
     * Goes through setDrawerStatus instead of writing the field so the transition back to INIT is
     * logged.
     */
    public final void resetStatus() {
        setDrawerStatus(0);
    }

    public void setFlinging(boolean flinging) {
        this.flinging = flinging;
    }

    /**
     * No range check: any int is stored, and values outside 0 to 3 are logged with the name "-1".
     */
    public void setDrawerStatus(int status) {
        Logger.d("QuadeTixManager", "QuadeTix status changed: from " + statusName(drawerStatus) + " to " + statusName(status));
        drawerStatus = status;
    }

    public void initContainer(Context context) {
        // The theme is set before inflating because inflation resolves style attributes from the
        // context's theme.
        context.setTheme(R.style.Theme_DeviceDefault_DayNight_quadetix);
        container = (QuadeTixContainerView) LayoutInflater.from(context).inflate(R.layout.global_drawer_container_view, null);
        // Full-screen overlay window; TYPE_APPLICATION_OVERLAY requires the app to hold the
        // draw-over-other-apps permission, or addView fails.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                75498016, PixelFormat.TRANSLUCENT);
        lp.gravity = Gravity.BOTTOM;
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        lp.setTitle("QuadeTixContainerView");
        // A failed addView is only logged, so the rest of setup still runs on a container that is
        // not attached, and a later applyWindowState on it would fail inside updateViewLayout.
        try {
            mWindowManager.addView(container, lp);
        } catch (Exception e) {
            Logger.error("QuadeTixManager", "addView :", e);
        }
        // The window is attached but hidden; only applyWindowState with View.VISIBLE shows it, for
        // example from showWithSlide.
        container.setVisibility(View.GONE);
        if (container != null) {
            if (container.getDrawerContainerView() != null) {
                // Offsetting the drawer by the full screen height puts its top edge at the bottom
                // of the screen, so it starts fully closed; with a 2400-pixel screen the offset is
                // 2400.
                container.getDrawerContainerView().setTranslationY(LauncherEnvironmentManager.getInstance().getScreenHeight());
            }
        }
        animController.reset();
        animController.setDetectorResult(1);
        GlobalAllAppContainer allAppContainer = container.getDrawerContainerView();
        if (null != allAppContainer) {
            allAppContainer.setVisibility(View.VISIBLE);
            // The presenter is attached before refreshLayout so the layout pass has a presenter to
            // read.
            GlobalAllAppsPresenter presenter = new GlobalAllAppsPresenter(context, allAppContainer);
            allAppContainer.setPresenter(presenter);
            allAppContainer.refreshLayout();
            DrawerHostAdapter drawerHostAdapter = new DrawerHostAdapter(presenter);
            drawerHostAdapter.dismiss();
        }
        if (null != container) {
            if (container.getDrawerContainerView() != null) {
                TextView mAllAppsLetterTv = (TextView) container.findViewById(R.id.all_apps_scroller_alpha_text);
                // A Z of 1 draws the scroller letter above sibling views left at the default Z of
                // 0.
                mAllAppsLetterTv.setZ(1.0f);
                container.getDrawerContainerView().setLetterTextView(mAllAppsLetterTv);
            }
        }
        registerCloseDialogReceiver(context);
    }

    /**
     * Worked example with a 2400-pixel screen: not flinging at offset 1500 (at least 1200) takes
     * the first branch with detector result 0; offset 600, or any offset while flinging, takes the
     * second with result 1 and flings unless the offset is exactly 0.
     */
    public void toggleDrawerAuto() {
        Logger.d("QuadeTixManager", "showOrDismissQuadeTixAuto: ");
        if (container != null && container.getDrawerContainerView() != null) {
            GlobalAllAppContainer allAppsContainerView = container.getDrawerContainerView();
            float currentTranslationY = allAppsContainerView.getTranslationY();
            float screenHeight = LauncherEnvironmentManager.getInstance().getScreenHeight();
            if (!flinging && !(currentTranslationY < screenHeight * 0.5f)) {
                Logger.d("QuadeTixManager", "showOrHideAuto and flingFlag = : " + flinging);
                animController.reset();
                animController.setDetectorResult(0);
                allAppsContainerView.dispatchFling(animController);
            } else {
                animController.reset();
                animController.setDetectorResult(1);
                if (Float.compare(currentTranslationY, 0.0f) != 0) {
                    allAppsContainerView.dispatchFling(animController);
                    // The three analytics events are sent only on the second branch and only when
                    // a fling was actually dispatched from a nonzero offset.
                    VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportSwitchEvent("027|001|02|097", "-1", true, "from_type", 2);
                    VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportDesktopList("027|002|02|097", 2);
                    VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent("097|31|2|7", ReportParam.of("exposure", String.valueOf(1)));
                } else {
                    Logger.d("QuadeTixManager", "GlobalAllAppContainer translationY " + currentTranslationY);
                }
                // Cleared only on this branch, after the fling has been dispatched, so the next
                // call starts from a non-flinging state.
                flinging = false;
            }
        }
    }

    /**
     * When hidden, endY is ignored: the window becomes touchable, focusable and visible and the
     * drawer refreshes its content. When already showing with a nonzero offset, the drawer jumps
     * to endY and animates open from the tracker point (-1, endY).
     */
    public void showWithSlide(float endY) {
        Logger.d("QuadeTixManager", "showWithSlide y = " + endY + ";mShowing " + mShowing);
        if (!mShowing) {
            applyWindowState(true, true, View.VISIBLE);
            if (container != null && container.getDrawerContainerView() != null) {
                container.getDrawerContainerView().refreshOnShow();
            }
        } else {
            if (container != null) {
                if (container.getDrawerContainerView() != null) {
                    if (container.getDrawerContainerView().getTranslationY() != 0) {
                        container.getDrawerContainerView().setTranslationY(endY);
                        animController.reset();
                        animController.updateCurPoint(-1.0f, endY);
                        container.getDrawerContainerView().translateToOpen(animController);
                    }
                }
            }
        }
    }

    public void updateContainer() {
        if (container != null) {
            container.prepareDrag();
        }
    }

    /**
     * Unknown codes yield the string "-1", not an exception, so logging an out-of-range status
     * cannot fail.
     */
    public final String statusName(int status) {
        switch (status) {
            case 0: {
                return "INIT";
            }
            case 1: {
                return "PENDING_DRAG";
            }
            case 2: {
                return "DRAGGING";
            }
            case 3: {
                return "DROPPED";
            }
        }
        return "-1";
    }

    /**
     * The task reference is taken and nulled under lock before stop is called, so a startLoader
     * that follows under the same lock only ever sees its own new task; both lists are emptied
     * here so the next load starts from nothing.
     */
    public void stopLoader() {
        Logger.d("QuadeTixManager", "stopLoader.");
        synchronized (lock) {
            LoaderTask oldTask = mLoaderTask;
            mLoaderTask = null;
            if (oldTask != null) {
                oldTask.stop();
            }
            mLoading = false;
            allAppsList.clear();
            appNotificationInfos.clear();
        }
    }

    /**
     * Exact package-name match; returns false for everything until a load has run
     * loadFreeformApps.
     */
    public boolean isFreeformApp(String packageName) {
        return freeformApps.contains(packageName);
    }

    /**
     * Every entry built here is marked available; the clone flag decides which user kind the entry
     * belongs to, and readSystemAppItems passes its own clone-user result.
     */
    public AppInfo createAppInfo(UserHandleCompat user, LauncherActivityInfo resolveInfo, boolean isCloneApp) {
        AppInfo appInfo = new AppInfo(new LauncherActivityWrapper(resolveInfo), user, false, isCloneApp, false);
        appInfo.setAvailable(true);
        return appInfo;
    }

    /**
     * Android's unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered; that and any other failure are logged instead of propagating.
     */
    public void unregisterCloseDialogReceiver(Context context) {
        try {
            Logger.d("QuadeTixManager", "unregisterBroadcast ");
            context.unregisterReceiver(closeDialogReceiver);
        } catch (Exception e) {
            Logger.error("QuadeTixManager", "unregisterBroadcast e:", e);
        }
    }

    /**
     * Forwards only when container, drawer view and presenter all exist, and relies on the
     * presenter being an AllAppsPresenter for the cast.
     */
    public void updateAppIcons(HashMap<ItemAttribute, ItemInfo2> items2) {
        if (container != null && container.getDrawerContainerView() != null && container.getDrawerContainerView().getPresenter() != null) {
            ((AllAppsPresenter) container.getDrawerContainerView().getPresenter()).updateItemsInAllApp(items2);
        }
    }

    public void refreshPresenter() {
        if (container != null && container.getDrawerContainerView() != null && container.getDrawerContainerView().getPresenter() != null) {
            ((AllAppsPresenter) container.getDrawerContainerView().getPresenter()).handleAppIconRoundUpdate(mContext);
        }
    }

    /**
     * Two modes. With isClearAll, itemList is not read: badges with a count above 0 are hidden,
     * and apps with notification permission get flags 0 written through updateAttributeInModel.
     * Otherwise each badge item updates the entries matching its type, component and user, and the
     * presenter's endDrag runs once at the end of either mode.
     */
    public void updateNotificationBadges(List<NotificationBadgeItem> itemList, boolean isHideNotification, boolean isClearAll) {
        if (isClearAll) {
            //清理所有红点
            for (int i = 0; i < allAppsList.size(); i++) {
                AppInfo appInfo = allAppsList.get(i);
                if (appInfo != null) {
                    if (appInfo.getItemIcon() != null && appInfo.getAttribute().getNotificationNum() > 0) {
                        //清除角标
                        appInfo.getItemIcon().hideNotificationBadge(true, "handleNotificationClearChanged");
                    }
                    // The flag reset runs for every entry that has notification permission,
                    // including entries whose count was already 0.
                    if (appInfo.hasNotificationPermission()) {
                        //取clone数据
                        ItemAttribute attribute = appInfo.getAttribute().clone();
                        attribute.setFlags(0);
                        appInfo.updateAttributeInModel(LauncherApplication.getInstance(), attribute);
                    }
                }
            }
            //更新显示 notificationNum_flag 更新内存数据 通知通知图标更新
            if (container != null && container.getDrawerContainerView() != null && container.getDrawerContainerView().getPresenter() != null) {
                container.getDrawerContainerView().getPresenter().endDrag();
            }
            return;
        }

        // Matching is a full scan of allAppsList per badge item, and the inner loop does not stop
        // at the first hit, so every entry with the same type, component and user handle is
        // updated.
        for (NotificationBadgeItem item : itemList) {
            ComponentName componentName = item.getComponentName();
            // app type 2 is a clone app entry (item type 31), otherwise a regular app entry (item type 30)
            int changedItemType = item.getAppType() == 2 ? 31 : 30;
            int notificationNum = item.getNotificationNum();
            UserHandleCompat user = item.getUser();
            // The switch value is read only in hide mode; in count mode only notificationNum is
            // used.
            Boolean isSwitchOn = item.isSwitchOn();
            // Items without a component or user are skipped individually and the rest of the list
            // is still processed.
            if (componentName == null || user == null) {
                Logger.d("QuadeTixManager", "componentName is null or user is null");
                continue;
            }
            for (int i = 0; i < allAppsList.size(); i++) {
                AppInfo appInfo = allAppsList.get(i);
                if (appInfo == null) {
                    continue;
                }
                // Edits go to the object returned by clone() and reach the entry only through
                // updateAllAppAttribute, which is why the type, component and user checks read
                // from this object as well.
                ItemAttribute attribute = appInfo.getAttribute().clone();
                int itemType = attribute.getItemType();
                if (itemType != changedItemType) {
                    Logger.d("QuadeTixManager", "itemType !=  changedItemType ");
                    continue;
                }
                ComponentName appComponentName = attribute.getComponentName();
                if (appComponentName == null || !appComponentName.equals(componentName)) {
                    continue;
                }
                UserHandleCompat appUser = attribute.getUser();
                // Users are compared by their underlying UserHandle, so an own-user entry and a
                // clone-user entry of the same component never match the same item.
                if (appUser == null || appUser.getUserHandle() == null || !appUser.getUserHandle().equals(user.getUserHandle())) {
                    Logger.w("QuadeTixManager", "appUser is not equal:  " + appUser);
                    continue;
                }
                if (isHideNotification) {
                    // In hide mode the entry is marked hidden when the switch is off and shown
                    // when it is on.
                    attribute.setHideNotification(!isSwitchOn, 0L);
                } else {
                    attribute.setFlags(notificationNum);
                }
                appInfo.updateAllAppAttribute(LauncherApplication.getInstance(), attribute);
            }
        }
        // One presenter refresh runs after the whole list, not one per item.
        if (container != null && container.getDrawerContainerView() != null && container.getDrawerContainerView().getPresenter() != null) {
            container.getDrawerContainerView().getPresenter().endDrag();
        }
    }

    /**
     * applyFlag clears FLAG_NOT_TOUCHABLE so the window takes touches, and Flag clears
     * FLAG_NOT_FOCUSABLE so it can take focus; false sets each flag instead. The container must
     * already be attached, since updateViewLayout throws IllegalArgumentException for a view the
     * window manager does not hold.
     */
    public void applyWindowState(boolean applyFlag, boolean Flag, int visible) {
        if (container == null) {
            return;
        }
        // The params object is the one addView attached, changed in place and then sent back
        // through updateViewLayout.
        WindowManager.LayoutParams windowLayoutParams = (WindowManager.LayoutParams) container.getLayoutParams();
        if (applyFlag) {
            windowLayoutParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        } else {
            windowLayoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        }
        if (Flag) {
            windowLayoutParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        } else {
            windowLayoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        WindowManager mWindowManager = LauncherApplication.getInstance().getSystemService(WindowManager.class);
        mWindowManager.updateViewLayout(container, windowLayoutParams);
        container.setVisibility(visible);
        // mShowing is true only for View.VISIBLE; GONE and INVISIBLE both count as not showing.
        mShowing = visible == View.VISIBLE;
    }

    /**
     * Posts to the UI thread because loadAndBindAllApps calls this from the loader thread, and the
     * presenter's endDrag works on views.
     */
    public final void refreshPresenterAsync() {
        UiThreadHelper2.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                if (container != null && container.getDrawerContainerView() != null && container.getDrawerContainerView().getPresenter() != null) {
                    container.getDrawerContainerView().getPresenter().endDrag();
                }
            }
        });
    }

    /**
     * Order: drop any drag item, hide the small-window preview, clear the background, close the
     * top floating view, then make the window untouchable, unfocusable and GONE. Any exception,
     * such as a null container, is logged, and mShowing and the INIT status are still reset after
     * the catch.
     */
    public void close() {
        try {
            Logger.d("QuadeTixManager", "close");
            GlobalDragView itemView = GlobalDragManager.getInstance().getDragItem();
            if (itemView != null) {
                itemView.detach();
                itemView.resetItemIcon();
            }
            if (container.getSmallWindowPreview().getVisibility() == View.VISIBLE) {
                container.getSmallWindowPreview().setVisibility(View.GONE);
            }
            container.setBackgroundColor(0);
            AbstractFloatingView topOpenView = AbstractFloatingView.getTopOpenView();
            if (topOpenView != null && topOpenView.isOpen()) {
                Logger.d("QuadeTixManager", "close floating view when close global drawer...");
                topOpenView.close(false);
            }
            applyWindowState(false, false, View.GONE);
        } catch (Exception e) {
            Logger.error("QuadeTixManager", "close exception:", e);
        }
        mShowing = false;
        resetStatus();
    }

    /**
     * Only asks the drawer view to close; mShowing itself changes later, when close or
     * applyWindowState runs.
     */
    public void dismissQuadeTix(boolean isNeedHideAnim) {
        Logger.d("QuadeTixManager", "dismissQuadeTix, anim:" + isNeedHideAnim + ",mShowing:" + mShowing);
        if (container != null && container.getDrawerContainerView() != null && mShowing) {
            container.getDrawerContainerView().closeDrawer(isNeedHideAnim);
        }
    }

    public VersionedList<AppInfo> getAllAppsList() {
        return allAppsList;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Linear search under lock that returns the first stored row whose item type and component
     * both match; a null component returns null without taking the lock.
     */
    public final CommonAttribute findCommonAttribute(ComponentName componentName, int itemType) {
        if (componentName == null) {
            return null;
        }
        synchronized (lock) {
            for (CommonAttribute attribute : appNotificationInfos) {
                if (attribute.getItemType() == itemType && componentName.equals(attribute.getComponentName())) {
                    return attribute;
                }
            }
        }
        return null;
    }

    /**
     * Copies the stored per-app values of a launcher row onto an all-apps item, the way an item
     * read from the database takes them: the unclicked flag becomes the activate flag.
     */
    public static void applyCommonAttribute(ItemInfo2 info, CommonAttribute attribute) {
        ItemAttribute itemAttribute = info.getAttribute();
        itemAttribute.setNotificationNum(attribute.getNotificationNum());
        itemAttribute.setActivateFlag(attribute.getUnclickedFlag());
        itemAttribute.setShortcutPermission(attribute.getShortcutPermission());
        itemAttribute.setAppClassification(attribute.getAppClassification());
        itemAttribute.setAppIndicate(attribute.getAppIndicate());
        itemAttribute.installType = attribute.getInstallType();
    }

    public QuadeTixContainerView getContainer() {
        return container;
    }

    /**
     * Created on first use from mContext, so it needs onCreate to have set the context; onCreate
     * also fills it directly on first setup.
     */
    public LayoutInflater getInflater() {
        if (mInflater == null) {
            mInflater = LayoutInflater.from(mContext);
        }
        return mInflater;
    }

    public int getDrawerStatus() {
        return drawerStatus;
    }

    public String getDrawerStatusName() {
        return statusName(drawerStatus);
    }

    /**
     * Returns false when there is no context yet, whatever the real orientation.
     */
    public boolean isLandscape() {
        Context context = mContext;
        boolean landscape = false;
        if (context != null && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscape = true;
        }
        Logger.d("QuadeTixManager", "isLandscape " + landscape);
        return landscape;
    }

    /**
     * PENDING_DRAG (1) and DRAGGING (2) count as in drag; INIT and DROPPED do not.
     */
    public boolean isInDrag() {
        int status = drawerStatus;
        return status == 1 || status == 2;
    }

    public boolean isShowing() {
        return mShowing;
    }

    /**
     * The old task is stopped and both lists cleared before the new task is created, so rows and
     * entries from an earlier load are not mixed into the new one.
     */
    public void startLoader(int flags) {
        stopLoader();
        synchronized (lock) {
            mLoaderTask = new LoaderTask();
            mLoaderTask.startLoading(flags);
        }
    }

    /**
     * Runs on the loader thread after readSystemAppsForUsers has filled allAppsList, because it
     * copies each stored row onto the entry with the same component and item type; for example, a
     * row of type 31 for component C only reaches the clone-user entry of C.
     */
    public final void loadAndBindAllApps() {
        long startTime = LoadTimer.begin("loadAndBindAllApp");
        loadAppNotificationInfos();
        // The size is read once before the loop, so entries appended while the loop runs are not
        // visited.
        int size = allAppsList.size();
        for (int i = 0; i < size; i++) {
            ItemInfo2 info = allAppsList.get(i);
            if (info != null) {
                CommonAttribute attribute = findCommonAttribute(info.getAttribute().getComponentName(), info.getItemType());
                if (attribute != null) {
                    applyCommonAttribute(info, attribute);
                    Logger.d("QuadeTixManager", "info " + info.getItemType() + "; " + info.getTitle() + ";info " + info.getAttribute().getNotificationNum());
                }
            }
        }
        Logger.d("QuadeTixManager", "loadAndBindAllApp mAllApps size:" + allAppsList.size());
        refreshPresenterAsync();
        LoadTimer.end("loadAndBindAllApp", startTime);
    }

    /**
     * On a repeat call with an existing container, only its content is released. The window is not
     * added a second time. In both cases the clone query service is bound if it is not, and a full
     * reload with flags -1 is started.
     */
    public void onCreate(Context context) {
        Logger.d("QuadeTixManager", "onCreate mDragLayer " + container);
        if (container != null) {
            releaseContainer();
        } else {
            // The application context backs mContext and the inflater, while the caller's context
            // is used for theming and inflating the container and for registering the receiver.
            mContext = LauncherApplication.getInstance();
            mInflater = LayoutInflater.from(mContext);
            initContainer(context);
        }
        CloneAppManager.getInstance().reBindQueryService(LauncherApplication.getInstance());
        registerCloseDialogReceiver(context);
        startLoader(-1);
    }

    /**
     * Teardown order: unregister the receiver, unbind the clone service, clear the drawer cache,
     * release the container's content, clear the app list, release the data manager; the container
     * stays attached and in its field for the next onCreate.
     */
    public void onDestroy(Context context) {
        Logger.d("QuadeTixManager", "onDestroy mDragLayer " + container);
        unregisterCloseDialogReceiver(context);
        CloneAppManager.getInstance().unbindQueryService(LauncherApplication.getInstance());
        DrawerCacheManager.getInstance().clear();
        releaseContainer();
        allAppsList.clear();
        DrawerDataManager.getInstance().release();
    }

    /**
     * Reads every row whose itemType is 30 or 31 into CommonAttribute objects and appends them
     * under lock without clearing first, since stopLoader empties the list before each load; an
     * empty result adds nothing, and any failure is logged while the cursor is still closed in
     * finally.
     */
    public final void loadAppNotificationInfos() {
        Cursor cursor = null;
        try {
            ContentResolver contentResolver = LauncherApplication.getInstance().getContentResolver();
            Uri uri = LauncherEnvironmentManager.getInstance().getAllAppsContentUri();
            String[] projection = {"intent", "itemType", "notificationNum", "unclickedFlag", "shortcutPermission",
                    "installType", "appClassfication", "appIndicate"};
            // Builds the selection "itemType=? or itemType=?", filled with "30" and "31" from
            // selectionArgs.
            StringBuilder selection = new StringBuilder("itemType").append("=? or ").append("itemType").append("=?");
            String[] selectionArgs = {String.valueOf(30), String.valueOf(31)};
            cursor = contentResolver.query(uri, projection, selection.toString(), selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ContentValues values = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(cursor, values);
                    CommonAttribute attribute = new CommonAttribute();
                    attribute.readFromValues(values);
                    synchronized (lock) {
                        appNotificationInfos.add(attribute);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Logger.error("QuadeTixManager", "initAppNotificationInfo exception", e);
        } finally {
            LauncherUtilities.closeQuietly(cursor);
        }
        Logger.d("QuadeTixManager", "mAppCommonAttributes: " + appNotificationInfos.size());
    }

    /**
     * Adds a package when its row has freeform_enable 1 and soft_type of at least -1; for example
     * enable 1 with soft_type 0 is added, while enable 0 is not. A missing column makes
     * getColumnIndexOrThrow throw, which ends the loop and is logged, keeping names added before
     * it.
     */
    public final void loadFreeformApps() {
        ContentResolver contentResolver = LauncherApplication.getInstance().getApplicationContext().getContentResolver();
        if (contentResolver == null) {
            return;
        }
        Uri uri = Uri.parse("content://com.vivo.smartmultiwindow/freeformappsconfig");
        // try-with-resources closes the cursor on every path and accepts a null cursor, and the
        // loop condition also stops on null.
        try (Cursor cursor = contentResolver.query(uri, null, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                String packageName = cursor.getString(cursor.getColumnIndexOrThrow("pkg"));
                int freeformEnable = cursor.getInt(cursor.getColumnIndexOrThrow("freeform_enable"));
                int softType = cursor.getInt(cursor.getColumnIndexOrThrow("soft_type"));
                if (1 == freeformEnable && softType >= -1) {
                    freeformApps.add(packageName);
                }
                // This fixed package is added once per row read, so it is present whenever the
                // query returns at least one row and absent when it returns none.
                freeformApps.add("com.android.bbkcalculator");
            }
            Logger.i("QuadeTixManager", "size = " + freeformApps.size());
        } catch (Exception e) {
            Logger.error("QuadeTixManager", "Exception e  = ", e);
        }
    }

    /**
     * Returns null for a clone user when clone apps are not supported in the drawer, and an empty
     * map for a null user. Otherwise each activity that passes the conceal, smart-icon and
     * hide-list filters is put in the map and appended to allAppsList as a new AppInfo.
     */
    public final HashMap<ComponentName, LauncherActivityInfo> readSystemAppItems(UserHandleCompat user) {
        long startTime = LoadTimer.begin("readSystemAppItem user: " + user);
        boolean isCloneUser = CloneAppManager.getInstance().isCloneUser(LauncherApplication.getInstance(), user);
        if (!LauncherFeature.supportCloneAppsInDrawer() && isCloneUser) {
            return null;
        }
        HashMap<ComponentName, LauncherActivityInfo> systemAppItems = new HashMap<>();
        if (user != null) {
            // The package argument is null, and the list is read for the given user only.
            List apps = LauncherAppsCompat2.getInstance(LauncherApplication.getInstance()).getActivityList(null, user);
            HashMap hideAppMap = HideAppsManager.getInstance().getHideAppsCache();
            Logger.logForced("QuadeTixManager", "allApp size = " + apps.size() + ";mHideAppList size " + hideAppMap.size(), true);
            StringBuilder builder = new StringBuilder("dump system app installed begin----\n");
            if (!apps.isEmpty()) {
                for (int i = 0; i < apps.size(); i++) {
                    LauncherActivityInfo info = (LauncherActivityInfo) apps.get(i);
                    ComponentName componentName = info.getComponentName();
                    if (componentName != null) {
                        // Names at index 10, 20 and so on end a line in the dump, and all others
                        // are followed by a comma.
                        if (i > 0 && i % 10 == 0) {
                            builder.append(componentName);
                            builder.append("\n");
                        } else {
                            builder.append(componentName);
                            builder.append(", ");
                        }
                        // This check runs before any filter, so the child-mode manager is told the
                        // package is installed even when its icon is later hidden.
                        if ("com.vivo.childrenmode".equals(componentName.getPackageName())) {
                            ChildAppOpenManager.getInstance().setChildrenModeInstalled(true);
                        }
                        if (!LauncherSpecialConstants.isConcealIcon(componentName) && !LauncherSpecialConstants.isHiddenIcon(componentName)) {
                            if (SmartShowIconManager.getInstance().needHideIcon(LauncherApplication.getInstance(), info)) {
                                Logger.d("QuadeTixManager", "This app is smart icon, but need hide.");
                            } else {
                                // Example: a hide map holding the key "P30" with value 30 skips
                                // own-user activities of package P, but the clone user's
                                // activities of P are checked only against "P31".
                                if (!isCloneUser) {
                                    // hide list keys are package name + item type
                                    if (hideAppMap.containsKey(componentName.getPackageName() + "30")
                                            && ((Integer) hideAppMap.get(componentName.getPackageName() + "30")).intValue() == 30) {
                                        Logger.d("QuadeTixManager", "This app is in hide list, return.");
                                        continue;
                                    }
                                } else {
                                    if (LauncherSpecialConstants.isCloneConcealPackage(componentName.getPackageName())) {
                                        Logger.d("QuadeTixManager",
                                                "This app is Clone Conceal icon, componentName:" + componentName);
                                        continue;
                                    }
                                    if (hideAppMap.containsKey(componentName.getPackageName() + "31")
                                            && ((Integer) hideAppMap.get(componentName.getPackageName() + "31")).intValue() == 31) {
                                        Logger.d("QuadeTixManager", "This app is in hide list, return.");
                                        continue;
                                    }
                                }
                                systemAppItems.put(componentName, info);
                                AppInfo appInfo = createAppInfo(user, info, isCloneUser);
                                // The package state is looked up with mContext, which is the
                                // application context once onCreate has run.
                                appInfo.setPackageState(LauncherUtilities.getPackageState(mContext, componentName.getPackageName()));
                                allAppsList.add(appInfo);
                            }
                        } else {
                            Logger.d("QuadeTixManager", "This app is Conceal icon.");
                        }
                    }
                }
            }
            Logger.v("QuadeTixManager", builder.append("\n---------dump system installed app end----\n").toString());
        }
        LoadTimer.end("readSystemAppItem + user: " + user, startTime);
        Logger.logForced("QuadeTixManager", "systemAppItems.size() = " + systemAppItems.size(), true);
        return systemAppItems;
    }

    /**
     * Inner class, so the task writes the manager's mLoading and calls its loading methods
     * directly; mStopped is read and written under this task's monitor.
     */
    public class LoaderTask {
        public boolean mStopped = false;

        /**
         * Clears the manager's mLoading so callers can see that the load has finished.
         */
        public final void finishLoading() {
            Logger.d("QuadeTixManager.LoaderTask", "load task finish.");
            new Runnable() {
                @Override
                public void run() {
                    Logger.d("QuadeTixManager.LoaderTask", "FinishHandler post finishLoading.");
                }
            };
            mLoading = false;
            Logger.d("QuadeTixManager.LoaderTask", "finishLoader-");
        }

        /**
         * Steps run in a fixed order on the executor thread: read apps, preload, freeform list,
         * stop check, bind stored rows, finish. Binding must follow reading because it matches
         * rows against allAppsList. The stop flag is checked only once, before work starts, and
         * the hash only tags the log lines.
         */
        public void startLoading(int flags) {
            LoaderExecutor executor = LoaderExecutor.getInstance();
            final int hash = hashCode();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    long startTime = LoadTimer.begin("startLoading");
                    Logger.d("QuadeTixManager.LoaderTask", "mStopped:" + mStopped + ", hashcode:" + hash);
                    synchronized (LoaderTask.this) {
                        if (mStopped) {
                            return;
                        }
                    }
                    mLoading = true;
                    Logger.d("QuadeTixManager.LoaderTask", "start--");
                    try {
                        Logger.d("QuadeTixManager.LoaderTask", "enter--");
                        readSystemAppsForUsers();
                        AppPreloadManager.getInstance().preload(LauncherApplication.getInstance());
                        loadFreeformApps();
                        checkStopped();
                        loadAndBindAllApps();
                        finishLoading();
                    } catch (SQLiteBlobTooBigException e) {
                        Logger.error("QuadeTixManager.LoaderTask", "SQLiteBlobTooBigException:", e);
                    } catch (Exception e) {
                        Logger.e("QuadeTixManager.LoaderTask", "Loader cancelled", e);
                        LauncherUtilities.killProcess(android.os.Process.myPid(), "Loader cancelled");
                    }
                    LoadTimer.end("startLoading", startTime);
                }
            });
        }

        /**
         * Synchronized because notify requires holding this task's monitor; stopLoader calls it
         * while also holding the manager's lock.
         */
        public synchronized void stop() {
            Logger.d("QuadeTixManager.LoaderTask", "stopLocked... hashcode=" + hashCode());
            mStopped = true;
            notify();
        }

        /**
         * Reads mStopped under the task monitor and logs it; the run continues to
         * loadAndBindAllApps either way.
         */
        public final synchronized void checkStopped() {
            Logger.d("QuadeTixManager.LoaderTask", "mStopped: " + mStopped);
            if (mStopped) {
                Logger.d("QuadeTixManager.LoaderTask", "Loader stopped");
            }
        }
    }
}
