/*
 * Backs one launcher icon view with the behaviour behind it. It binds an item info, updates the
 * label, badge, visibility and clickability of the icon as the launcher moves between states, and
 * decides whether a touch falls inside the icon's hit area. It also starts the item's activity,
 * choosing among the clone user, another profile, a deep shortcut, a bubble, the hidden-apps route
 * or a task resumed from recents. On long press it starts a single or multi-item drag, and a tap
 * in multi-select mode toggles the item's picked flag. Most methods read the itemInfo field set by
 * bindInfo, several without a null check, so bindInfo must run before them. mCurrentState is
 * compared and then replaced on every state change, and handleTouch sets the mAllowClickEvent flag
 * that isRemovable later returns.
 */
package app.workspace;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.IBinder;
import android.os.StrictMode;
import android.os.Trace;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.android.launcher3.R;
import com.android.launcher3.util.Executors;
import com.android.launcher3.util.LooperExecutor;
import com.android.quickstep.gesture.otheractivity.VivoOtherActivityGestureProcessor;
import com.android.quickstep.transition.iconcontroller.IconControllerUtils;
import com.android.quickstep.utils.ObjectWrapper;
import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.evmerel.launcher2.LauncherListener;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.TaskStackMonitor;
import com.evmerel.launcher2.bubblet.ActivityViewContainerPresenter;
import com.evmerel.launcher2.bubblet.BubbleManager;
import com.evmerel.launcher2.bubblet.LauncherActivityViewContainer;
import com.evmerel.launcher2.data.info.ComponentGroupInfo;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.data.info.ItemAttribute;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.ShortcutItemInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;
import com.evmerel.launcher2.exploredesktop.ui.icon.MorphItemIcon;
import com.evmerel.launcher2.exploredesktop.ui.icon.OriginFolderClickIcon;
import com.evmerel.launcher2.hideapps.HideAppsManager;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.PagedView;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.allapps.AllAppSuggestionsView;
import com.evmerel.launcher2.ui.allapps.DrawerContainerView;
import com.evmerel.launcher2.ui.folder.FolderIcon;
import com.evmerel.launcher2.ui.folder.FolderPagedView;
import com.evmerel.launcher2.ui.icon.AllAppIcon;
import com.evmerel.launcher2.ui.icon.ComponentIcon;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.evmerel.launcher2.ui.icon.ShortcutIcon;
import com.evmerel.launcher2.ui.originfolder.OriginFolder;
import com.evmerel.launcher2.ui.originfolder.OriginFolderPagedView;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetHostView;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetView;

import app.launcher.accessibility.TalkBackManager;
import launcher.appflag.AppActivateFlagManager;
import allapps.controller.AppLibraryViewController;
import app.uninstall2.AppExecutors;
import app.badge.NotificationBadgeSwitchManager;
import app.launcher.base.ResponsibilityChainManager;
import app.clone.CloneAppManager;
import app.launcher.compat.LauncherAppsCompat2;
import app.launcher.contract.FolderEditor;
import app.copilot.ShortcutServiceInfo;
import app.launcher.util.DesktopIconUpdater;
import dispatch.SugWidgetReporter;
import app.drag.DragController;
import app.drag.DragObject;
import app.drag.DragState;
import app.drag.ItemDragListener;
import calendar.icon.DynamicCalendarIcon;
import calendar.icon.DynamicClockIcon;
import calendar.icon.DynamicIconBase;
import calendar.icon.DynamicWeekIcon;
import executor.ExecutorHolder;
import launcher.ffpm.FFPMCollectManager;
import filter.AppFilterManager;
import app.gesture.HotseatSwipeController;
import app.quadetix.QuadeTixManager;
import iconstyle.VivoAnimationUtils;
import launch.LaunchingItemHolder;
import log2.Logger;
import launcher.message.LauncherMessage;
import launcher.message.LayoutEvent;
import launcher.message.ThemeStyle;
import app.launcher.style.PelsaLiaManager;
import app.launcher.MultiPickManager;
import pai.PaiUtils;
import app.perf.PerformanceManager;
import compat.reflection.ContextReflection;
import compat.reflection.UserUtils;
import app.grid.FailureReporter;
import app.launcher.settings.ScreenScaler;
import app.servicecard.ServiceItemInfo;
import app.shortcut.ShortcutLoader;
import app.suggest.util.OblaLinUtils;
import sysutil.SystemServices;
import launcher.transition.BlurAnimController;
import launcher.transition.LauncherTransitionController;
import app.uninstall.UninstallSystemAppManager;
import app.util3.GsonUtils;
import app.util3.LauncherSpecialConstants;
import app.util3.LauncherUtilities;
import app.util3.SpProxy;
import app.util3.DraverioHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Several FolderEditor callbacks are routed to behaviour their names do not suggest:
 * setCoordinates launches the app, refresh toggles the multi-pick state, addInfo calls the empty
 * showLaunch hook, and setSelected records whether the parent page is moving.
 */
public class IconPresenter implements FolderEditor {

    private static final String TAG = "Launcher.IconPresenter";

    /**
     * Shared rect holding the touch bounds of the icon.
     */
    public static Rect touchBounds = new Rect();

    /**
     * context
     */
    public Context mContext;

    /**
     * presenter's target view
     */
    public ItemIcon mItemIcon;

    /**
     * item info
     */
    public ItemInfo2 itemInfo;

    /**
     * launcher current state
     */
    public Launcher.LauncherState mCurrentState = Launcher.LauncherState.WORKSPACE;

    /**
     * Set true by resetState and stored by setDragging. onLauncherStateChanged combines it with
     * "workspace not loading" to decide whether icon and label stay visible when the launcher
     * enters MENU_SETTING.
     */
    public boolean mIsPreviewing = false;

    /**
     * Written by setSelected. While it is true, setDragging does not reset the icon's dynamic type
     * to 0, so the moving-page setting made by setSelected is kept.
     */
    public boolean mIsParentMoving = false;

    /**
     * Read by dismiss before a long press may start a drag. This class only reads it, so any
     * change comes from outside.
     */
    public boolean mCanDrag = true;

    /** The icon lives in the app drawer (set by AllAppIconPresenter). */
    public boolean mFromDrawer = false;

    /**
     * Computed by updateLabelVisibility from the item type and uninstall rules, then reported
     * through shouldShowLabel.
     */
    public boolean mShowLabel = true;

    public boolean mIsVisible = true;

    /**
     * 是否过滤点击事件
     */
    public boolean mIsTouchSuppressed = false;

    public boolean mIsHidden = false;

    /**
     * Cleared by updateHotseatState when the bound item sits in container -101. Nothing in this
     * class sets it back to true for a later bind.
     */
    public boolean mAllowPreload = true;

    /**
     * dismiss sets it true when a long press is allowed to drag and resets it to false at once on
     * the multi-drag path, so it stays true only while a single drag is being prepared.
     */
    public boolean mIsDragPending = false;

    /**
     * Reset on every ACTION_DOWN in handleTouch and set true only when that down lands inside the
     * computed hit rect. isRemovable returns it, so the value reflects the most recent press.
     */
    public boolean mAllowClickEvent = false;

    /**
     * Grid position used by onPicked to build TalkBack row and column values with four items per
     * row.
     */
    public int mPosition = 0;

    public CharSequence mContentDescription = null;

    public CharSequence mTitleOverride = null;

    /**
     * Set true by dismiss when a drag starts and exposed through isDragging. This class does not
     * clear it.
     */
    public boolean mIsDragging = false;

    /**
     * Lifts touch suppression when run. getResetClickRunnable hands out this same instance, so
     * callers can post it and later remove it by identity.
     */
    public Runnable mResetClickRunnable = new Runnable() {
        @Override
        public void run() {
            setTouchSuppressed(false);
        }
    };

    /**
     * Tells the system which package the user touched, ahead of any launch. hideFolder queues it
     * on the UI boost executor only when supportsPreload allows it.
     */
    public Runnable mPreloadAppRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable runs later on an executor, so the bound info is checked at run time
            // rather than at queue time.
            if (itemInfo == null) {
                return;
            }

            // Type 31 is the value this class treats as a clone-app item throughout, so the
            // notification goes to the clone user's id, and to the launcher's own user id
            // otherwise.
            int userId;
            if (itemInfo.getType() == 31) {
                userId = CloneAppManager.getInstance().getCloneUserId(mContext);
            } else {
                userId = UserUtils.getMyUserId();
            }

            String packageName = itemInfo.getPackageName3();
            Logger.debug(TAG, "preloadAppRunnable userId:" + userId + ",packageName:" + packageName + ",title:" + getTitle());

            // The trace section carries the package name, so each preload shows up separately in a
            // system trace.
            Trace.traceBegin(Trace.TRACE_TAG_VIEW, "notifyTouchAppToAms_" + packageName);
            DraverioHelper.notifyTouchApp(userId, packageName, DraverioHelper.TOUCH_FLAG);
            Trace.traceEnd(Trace.TRACE_TAG_VIEW);
        }
    };

    /**
     * Instantiates a new Icon presenter.
     *
     * @param context  the context
     * @param itemIcon the item icon
     */
    public IconPresenter(Context context, ItemIcon itemIcon) {
        // Takes the launcher's state at construction, so the first onLauncherStateChanged compares
        // against the real state and not the WORKSPACE default.
        mContext = context;
        mItemIcon = itemIcon;
        // In the QuadeTix process the Launcher instance is not consulted and the state stays at
        // WORKSPACE.
        if (!LauncherApplication.isQuadeTixProcess()) {
            Launcher launcher = Launcher.getInstance();
            if (launcher != null) {
                mCurrentState = launcher.getState();
            }
        }
    }

    /**
     * Acts only when the drawer's view controller is an AppLibraryViewController. dismiss and
     * onPicked call it when a non-drawer icon is handled while the launcher is in MENU_ALL_APPS.
     */
    private void notifyDrawerController(Launcher launcher) {
        if (launcher.getDrawerContainer() != null
                && launcher.getDrawerContainer().getViewController() instanceof AppLibraryViewController) {
            ((AppLibraryViewController) launcher.getDrawerContainer().getViewController()).onDrawerOpen();
        }
    }

    /**
     * Sets the TalkBack checked delegate for the new state. Icons without a content description
     * are skipped, and states outside the two listed groups leave the delegate unchanged.
     */
    private void showStateHint(Launcher.LauncherState currentState, Launcher.LauncherState fromState) {
        if (mItemIcon == null || mItemIcon.getContentDescription() == null) {
            return;
        }

        // WORKSPACE and USER_FOLDER get one label pair with both flags false. MENU and MENU_FOLDER
        // get another pair with the first flag true.
        switch (currentState) {
            case WORKSPACE:
            case USER_FOLDER:
                TalkBackManager.setCheckedDelegate(mItemIcon, mContext.getString(2131887342),
                        mContext.getString(2131887343), false, false);
                break;
            case MENU:
            case MENU_FOLDER:
                TalkBackManager.setCheckedDelegate(mItemIcon, mContext.getString(2131887417),
                        mContext.getString(2131887495), true, false);
                break;
            default:
                // ignore others.
                break;
        }
    }

    /**
     * True only when the launcher is not in simple mode, has finished starting, and the page
     * holding this icon is the page the workspace currently shows. State transitions use it so
     * that only icons on the visible page animate or show labels.
     */
    private boolean isOnCurrentScreen() {
        if (LauncherEnvironmentManager.getInstance().isSimpleMode()) {
            return false;
        }
        Launcher launcher = Launcher.getInstance();
        if (launcher == null || !launcher.isStartupDone()) {
            return false;
        }
        Workspace workspace = launcher.getWorkspace();
        if (workspace == null) {
            return false;
        }
        // The icon's parent is expected to sit directly inside a CellLayout. The grandparent is
        // compared by identity with the workspace's current screen, so an icon inside a folder or
        // off-page yields false.
        return mItemIcon.getParent() != null && mItemIcon.getParent().getParent() instanceof CellLayout
                && ((CellLayout) mItemIcon.getParent().getParent()) == workspace.getCurrentScreen();
    }

    /**
     * Runs from bindInfo after the info is stored. Any container other than -101, or an unbound
     * presenter, leaves mAllowPreload unchanged.
     */
    public final void updateHotseatState() {
        if (itemInfo == null || itemInfo.getOrderIndex() != -101L) {
            return;
        }

        mAllowPreload = false;
    }

    /**
     * True only when the item has a component, is type 30, 40 or the clone type 31, has a positive
     * notification count, and the badge switch shows badges for that package. For example, a type
     * 40 item with 3 notifications and badges enabled gives true, while the same item with 0
     * notifications gives false whatever the switch says. itemInfo must already be bound.
     */
    @Override
    public boolean isLocked() {
        ComponentName componentName = itemInfo.getAttribute().getComponentName();
        if (componentName == null) {
            return false;
        }
        boolean isCloneApp = itemInfo.getType() == 31;

        // The clone check is separate because getItemType reads the attribute's item type, while
        // isCloneApp reads itemInfo.getType().
        if (!((getItemType() == 30 || getItemType() == 40) || isCloneApp)) {
            return false;
        }

        if (itemInfo.getAttribute().getNotificationNum() <= 0) {
            return false;
        }

        return NotificationBadgeSwitchManager.getInstance().isShowBadge(componentName.getPackageName(), isCloneApp);
    }

    /**
     * Runs only when the perf lock feature is supported. It resolves the target app's uid and then
     * requests the CPU frequency limit and the pre-start boost in that order. The trace name tells
     * a delivered click ("quadeTix") apart from a normal one.
     */
    @Override
    public void updateInfo(boolean isDeliverClick, ItemInfo2 itemInfo) {
        if (LauncherUtilities.FeatureSupport.supportsPerfLock()) {
            Trace.traceBegin(Trace.TRACE_TAG_VIEW, "startAppGetUid");
            // getStartAppUid caches the uid on the item, so repeated launches of the same item
            // skip the package lookup.
            int appUid = getStartAppUid(itemInfo);
            Trace.traceEnd(Trace.TRACE_TAG_VIEW);
            Logger.debug(TAG, "requirePerfBeforeStartActivity appUid:" + appUid);

            Trace.traceBegin(Trace.TRACE_TAG_VIEW, "startApp_lockAcquire_" + (isDeliverClick ? "quadeTix" : "normal"));
            // Both requests take fixed arguments, and the uid lets the CPU request target the app
            // about to start.
            PerformanceManager.getInstance().requireCPUFreqLimit(500, appUid);
            PerformanceManager.getInstance().requireBeforeAppStart(100);
            Trace.traceEnd(Trace.TRACE_TAG_VIEW);
        }
    }

    /**
     * The base handler runs first and sets mCurrentState, so a subclass's onStateChangedExtra
     * already sees the new state stored.
     */
    public void onStateChanged(Launcher.LauncherState currentState, Launcher.LauncherState fromState) {
        onLauncherStateChanged(currentState, fromState);
        onStateChangedExtra(currentState, fromState);
    }

    /**
     * Empty hook for subclasses. It is called after the base state handling on every
     * onStateChanged.
     */
    public void onStateChangedExtra(Launcher.LauncherState currentState, Launcher.LauncherState fromState) {
        // child overrides.
    }

    /**
     * on launcher state changed.
     *
     * @param currentState launcher current state.
     * @param fromState    from which state change
     */
    public void onLauncherStateChanged(Launcher.LauncherState currentState, Launcher.LauncherState fromState) {
        // Only the MENU_SETTING case uses this flag. It is true when the presenter is previewing
        // and the workspace is not loading. The call expects a Launcher instance to exist.
        boolean isPrintWallpaper = mIsPreviewing && !Launcher.getInstance().isWorkspaceLoading();
        // Non-null when the item's preview view is an IconItemPresenter wrapping an
        // OriginFolderClickIcon. In that case applyIconVisibility and applyIconIndex change that
        // icon instead of this one.
        OriginFolderClickIcon folderClickIcon = getFolderClickIcon();
        // A null state or a repeat of the stored state does nothing at all, not even the
        // dynamic-type reset or the folder preview refresh below.
        if (currentState != null && currentState != mCurrentState) {
            switch (currentState) {
                case WORKSPACE: {
                    // Computed once so that the label and the badge animation both follow the same
                    // "visible page" answer.
                    boolean isOnCurrentScreen = isOnCurrentScreen();
                    if (fromState == Launcher.LauncherState.MENU || fromState == Launcher.LauncherState.MENU_ALL_APPS) {
                        // Coming back from MENU or MENU_ALL_APPS resets the progress over a fixed
                        // duration and shows the label only on the current page, so off-page icons
                        // stay unlabelled.
                        mItemIcon.setProgressByType(0, 350);
                        mItemIcon.setLabelVisible(isOnCurrentScreen);
                    } else if (fromState == Launcher.LauncherState.MENU_HAND) {
                        mItemIcon.hideUnPickedHandBadge();
                    }
                    // The badge is re-applied on every return to WORKSPACE except from
                    // USER_FOLDER, animated only for icons on the visible page.
                    if (fromState != Launcher.LauncherState.USER_FOLDER) {
                        applyIconIndex(folderClickIcon, mItemIcon.getPresenter().getInfo().getAttribute().getNotificationNum(), isOnCurrentScreen);
                    }
                    mItemIcon.setClickable(true);
                    showStateHint(currentState, fromState);
                    // After a layout switch, the text size depends on the new layout, so it is
                    // re-read and a relayout is requested.
                    if (fromState == Launcher.LauncherState.LAYOUT_SWITCH) {
                        mItemIcon.refreshTextSize();
                        mItemIcon.requestLayout();
                    }
                    break;
                }
                // Entering MENU from WORKSPACE first sets icon visibility from isOnCurrentScreen,
                // but the check further down sets it to true unless the source was MENU_HAND. An
                // off-page icon therefore ends visible after briefly being hidden.
                case MENU:
                    mItemIcon.setClickable(true);
                    if (fromState == Launcher.LauncherState.WORKSPACE) {
                        boolean isOnCurrentScreen = isOnCurrentScreen();
                        applyIconVisibility(folderClickIcon, isOnCurrentScreen);
                        mItemIcon.setProgressByType(0, 220);
                        mItemIcon.showBadgeAnim(isOnCurrentScreen);
                    } else if (fromState == Launcher.LauncherState.MENU_DRAG) {
                        mItemIcon.showBadgeAnim(true);
                    } else if (fromState == Launcher.LauncherState.MENU_HAND) {
                        mItemIcon.showBadgeAnim(false);
                        applyIconVisibility(folderClickIcon, true);
                    } else if (fromState == Launcher.LauncherState.MENU_ALL_APPS || fromState == Launcher.LauncherState.MENU_ALL_APPS_DRAG) {
                        if (mItemIcon instanceof AllAppIcon) {
                            mItemIcon.setLabelVisible(false);
                        } else {
                            if (fromState == Launcher.LauncherState.MENU_ALL_APPS) {
                                mItemIcon.showBadgeAnim(isOnCurrentScreen());
                            } else {
                                mItemIcon.showBadgeAnim(true);
                            }
                        }
                        MultiPickManager.getInstance().clearPickedItems(false);
                    }

                    // Coming from MENU_HAND, visibility was already set to true above, so it is
                    // not applied twice.
                    if (fromState != Launcher.LauncherState.MENU_HAND) {
                        applyIconVisibility(folderClickIcon, true);
                    }
                    showStateHint(currentState, fromState);
                    break;
                case LAYOUT_SWITCH:
                    if (mItemIcon != null) {
                        mItemIcon.refreshTextSize();
                        mItemIcon.requestLayout();
                    }
                    break;
                // Every route into USER_FOLDER makes the icon clickable. Only the two sources
                // listed below also refresh the label, check mark and badge.
                case USER_FOLDER:
                    mItemIcon.setClickable(true);
                    // Container values of 0 or more are the ones this class treats as folder
                    // contents (see dismiss and startMultiDrag). Those icons show label and check,
                    // and all others hide them.
                    if (fromState == Launcher.LauncherState.MENU_FOLDER) {
                        if (mItemIcon.getItemContainer() >= 0) {
                            mItemIcon.setLabelVisible(true);
                            mItemIcon.setCheckVisible(true);
                        } else {
                            mItemIcon.setLabelVisible(false);
                            mItemIcon.setCheckVisible(false);
                        }
                        if (!mItemIcon.isInPressedState()) {
                            mItemIcon.showNotificationBadge2(mItemIcon.getPresenter().getInfo().getAttribute().getNotificationNum(), true);
                        }
                    }
                    // In origin-folder mode, opening a folder straight from WORKSPACE also redraws
                    // the badge, unless the icon is pressed.
                    if (LauncherEnvironmentManager.getInstance().isOriginFolderMode() && fromState == Launcher.LauncherState.WORKSPACE) {
                        if (!mItemIcon.isInPressedState()) {
                            mItemIcon.showNotificationBadge2(mItemIcon.getPresenter().getInfo().getAttribute().getNotificationNum(), true);
                        }
                    }
                    showStateHint(currentState, fromState);
                    break;
                // While settings are shown, the icon cannot be clicked and the check mark is
                // hidden. Icon and label stay visible only in the previewing, non-loading case
                // computed at the top.
                case MENU_SETTING:
                    mItemIcon.setClickable(false);
                    applyIconVisibility(folderClickIcon, isPrintWallpaper);
                    mItemIcon.setCheckVisible(false);
                    mItemIcon.setLabelVisible(isPrintWallpaper);
                    break;
                // Not clickable while in MENU_HAND. Entering it from WORKSPACE hides every icon
                // except folder icons.
                case MENU_HAND:
                    mItemIcon.setClickable(false);
                    if (fromState == Launcher.LauncherState.WORKSPACE && !(mItemIcon instanceof FolderIcon)) {
                        applyIconVisibility(folderClickIcon, false);
                    }
                    break;
                // Entering a drag from any non-drag state un-picks an item that was picked, keeps
                // its check mark visible, and tells MultiPickManager about the new picked value.
                // Moving between DRAG and USER_FOLDER_DRAG leaves the pick untouched.
                case DRAG:
                case USER_FOLDER_DRAG:
                    if (itemInfo != null && fromState != Launcher.LauncherState.DRAG
                            && fromState != Launcher.LauncherState.USER_FOLDER_DRAG && itemInfo.isPicked()) {
                        itemInfo.setPicked(false, true);
                        if (mItemIcon != null) {
                            mItemIcon.setCheckVisible(true);
                        }
                        MultiPickManager.getInstance().setPicked(itemInfo.isPicked(), itemInfo);
                    }
                    mItemIcon.setClickable(false);
                    break;
                // Icons are hidden while a menu drag is running and shown again by the MENU case
                // when the drag ends.
                case MENU_DRAG:
                    applyIconVisibility(folderClickIcon, false);
                    break;
                // The badge animation depends on where MENU_FOLDER was entered from. Folder
                // contents animate in when coming back from USER_FOLDER. The icon stays visible
                // only for that same source.
                case MENU_FOLDER:
                    if (fromState == Launcher.LauncherState.MENU) {
                        mItemIcon.showBadgeAnim(false);
                    } else if (fromState == Launcher.LauncherState.MENU_FOLDER_DRAG) {
                        mItemIcon.showBadgeAnim(true);
                    } else if (fromState == Launcher.LauncherState.USER_FOLDER) {
                        if (mItemIcon.getItemContainer() >= 0) {
                            mItemIcon.showBadgeAnim(true);
                        } else {
                            mItemIcon.showBadgeAnim(false);
                        }
                    }
                    // Any other source, MENU included, hides the icon.
                    mItemIcon.setIconVisible(fromState == Launcher.LauncherState.USER_FOLDER);
                    showStateHint(currentState, fromState);
                    break;
                // Drawer icons hide badge and icon, then break out at once, so the label and check
                // logic below applies only to other icons.
                case MENU_ALL_APPS:
                    if (mItemIcon instanceof AllAppIcon) {
                        mItemIcon.showBadgeAnim(false);
                        ((AllAppIcon) mItemIcon).setIconVisible(false);
                        break;
                    }
                    // From MENU only icons on the visible page show label and check. Every other
                    // source shows them.
                    boolean isAlpha = true;
                    if (fromState == Launcher.LauncherState.MENU) {
                        isAlpha = isOnCurrentScreen();
                    }
                    mItemIcon.setLabelVisible(isAlpha);
                    mItemIcon.setCheckVisible(isAlpha);
                    break;
                // Workspace icons give up accessibility focus once the drawer becomes the active
                // view, while drawer icons keep theirs.
                case ALL_APPS:
                    if (!(mItemIcon instanceof AllAppIcon)) {
                        mItemIcon.performAccessibilityAction(AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS, null);
                    }
                    break;
                default:
                    // others do nothing.
                    break;
            }

            // Runs after every handled transition, whichever case matched.
            if (mItemIcon != null) {
                mItemIcon.setDynamicType(3);
            }
            // Stored only after the switch, so all comparisons above still see the previous state
            // in mCurrentState.
            mCurrentState = currentState;
            // Folder icons refresh their preview for the transition unless the item being dragged
            // is itself a folder. A null drag info is passed through as it is.
            ItemInfo2 dragItemInfo = DragController.getInstance().getDragInfo();
            if (!(dragItemInfo instanceof FolderInfo)) {
                if (getItemView() instanceof FolderIcon) {
                    ((FolderIcon) getItemView()).notifyPreviewChanged(false, fromState, currentState, dragItemInfo);
                }
            }
        }
    }

    /**
     * 重置可以多选的item数据
     *
     * @param itemInfos 可以多选的item数据
     */
    public void resetDragItems(ArrayList<ItemInfo2> itemInfos) {
        // A null list is ignored. Entries without a live icon view are skipped and the rest are
        // prepared for drag. dismiss calls this on the copied picked list before startMultiDrag.
        if (itemInfos == null) {
            return;
        }
        for (ItemInfo2 item : itemInfos) {
            if (item != null && item.getItemIcon() != null) {
                item.getItemIcon().prepareForDrag();
            }
        }
    }

    /**
     * Sends the badge count to the folder-click icon when one exists, and to this presenter's own
     * icon otherwise, with or without animation.
     */
    public final void applyIconIndex(OriginFolderClickIcon folderClickIcon, int notificationNum, boolean needAnimation) {
        if (folderClickIcon != null) {
            folderClickIcon.setIconInset(notificationNum, needAnimation);
        } else {
            mItemIcon.showNotificationBadge2(notificationNum, needAnimation);
        }
    }

    /**
     * The first step of a single-item drag in dismiss, run before onAttachView hands this
     * presenter to its parent container.
     */
    @Override
    public void onRemoved() {
        mItemIcon.prepareForDrag();
    }

    /**
     * Make launch options bundle.
     *
     * @param view the view
     * @param item the item
     * @return the bundle
     */
    public Bundle makeLaunchOptions(View view, @Nullable ItemInfo2 item) {
        // Basic options carrying the launch cookie from getLaunchCookie, turned into the bundle
        // that every launch path in startItemActivity passes on.
        ActivityOptions opts = ActivityOptions.makeBasic();
        applyLaunchCookie(item, opts);
        return opts == null ? null : opts.toBundle();
    }

    /**
     * Show launch error.
     *
     * @param context               the context
     * @param isActivityNotFoundExc the is activity not found exc
     */
    public void showLaunchError(Context context, boolean isActivityNotFoundExc) {
        // Picks one toast, first match wins: system not ready, then an EasyShare transfer with
        // isNewPhone true, then a transfer with it false, then the generic not-found text. The
        // generic text appears only when isActivityNotFoundExc is false. Callers pass true after a
        // NullPointerException, so with a ready system and no transfer no toast is shown.
        if (context == null) {
            return;
        }

        boolean isEasyShareRestoring = SpProxy.isEasyShareTransferring(false);
        boolean isOldPhone = SpProxy.isNewPhone(false);

        // This check comes before the flag, so a system that is not ready gets its toast whatever
        // the exception type.
        if (!SystemServices.isSystemReady()) {
            Toast.makeText(context, 2131886409, Toast.LENGTH_SHORT).show();
        } else if (isEasyShareRestoring && isOldPhone) {
            Toast.makeText(context, 2131886487, Toast.LENGTH_SHORT).show();
        } else if (isEasyShareRestoring && !isOldPhone) {
            Toast.makeText(context, 2131886488, Toast.LENGTH_SHORT).show();
        } else if (!isActivityNotFoundExc) {
            Toast.makeText(context, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Find parent container item drag listener.
     *
     * @param view the view
     * @return the item drag listener
     */
    public ItemDragListener findParentContainer(View view) {
        // In origin-folder mode the nearest OriginFolder ancestor is returned, otherwise the
        // nearest FolderPagedView. startMultiDrag uses it as the drag source for items inside
        // folders.
        if (LauncherEnvironmentManager.getInstance().isOriginFolderMode()) {
            return LauncherUtilities.findParentOfType(view, OriginFolder.class);
        }
        return LauncherUtilities.findParentOfType(view, FolderPagedView.class);
    }

    /**
     * Same routing as applyIconIndex: the folder-click icon when present, otherwise this icon.
     */
    public final void applyIconVisibility(OriginFolderClickIcon folderClickIcon, boolean isVisible) {
        if (folderClickIcon != null) {
            folderClickIcon.setIconVisible(isVisible);
        } else {
            mItemIcon.setIconVisible(isVisible);
        }
    }

    @Override
    public void hideFolder() {
        // Preload runs only in the main launcher process, for type 30 or clone type 31 items, and
        // only while supportsPreload allows the current state and container.
        if (LauncherApplication.isMainLauncherProcess() && itemInfo != null && (itemInfo.getType() == 30 || itemInfo.getType() == 31)) {
            if (supportsPreload()) {
                LooperExecutor looperExecutor = Executors.UI_BOOST_EXECUTOR;
                // A still-queued copy of the runnable is dropped before it is queued again, so
                // repeated calls do not send several notifications.
                looperExecutor.removeTask(mPreloadAppRunnable);
                looperExecutor.execute(mPreloadAppRunnable);
            }
        }
    }

    @Override
    public void showFolder(boolean isDeliverClick, ItemInfo2 itemInfo) {
        if (LauncherUtilities.FeatureSupport.supportsPerfLock()) {
            Logger.debug(TAG, "requirePerfBeforeStartActivityAgain");
            Trace.traceBegin(Trace.TRACE_TAG_VIEW, "startApp_lockAcquire_up_" + (isDeliverClick ? "quadeTix" : "normal"));
            PerformanceManager.getInstance().requireBeforeAppStart(100);
            Trace.traceEnd(Trace.TRACE_TAG_VIEW);
        }
    }

    public boolean shouldShowLabel() {
        return mShowLabel;
    }

    public boolean isDragging() {
        return mIsDragging;
    }

    public boolean isDragPending() {
        return mIsDragPending;
    }

    /**
     * A white-wallpaper theme selects title background style 1, any other theme style 0. The title
     * colour is set to white in both cases.
     */
    @Override
    public void onThemeStyleChanged(ThemeStyle themeStyle) {
        if (themeStyle.isWallpaperWhiteStyle()) {
            getItemIcon().setTitleBgStyle(1);
        } else {
            getItemIcon().setTitleBgStyle(0);
        }
        getItemIcon().setTitleColor(android.graphics.Color.WHITE);
    }

    @Override
    public void onAttachView(View view) {
        // For an OriginFolderIconPresenter the drag target is its folder icon, not mItemIcon, so
        // events for the plain icon view are ignored.
        View targetView = mItemIcon;
        if (this instanceof OriginFolderIconPresenter) {
            OriginFolderIconPresenter iconPresenter = (OriginFolderIconPresenter) this;
            targetView = iconPresenter.getFolderIcon();
        }

        // The view must be exactly this presenter's target, and the info bound, before it can be
        // handed to a parent container.
        if (view == null) {
            return;
        }

        if (view != targetView) {
            return;
        }

        if (itemInfo == null) {
            Logger.debug(TAG, "ops, current item info is null.");
            return;
        }

        // The launcher's first load must be done, because parent containers may not be ready
        // before then.
        Launcher launcher = Launcher.getInstance();
        if (!launcher.isFirstLoadDone()) {
            Logger.debug(TAG, "ops, current can not drag item, the workspace is probably loading or locked");
            return;
        }
        ViewParent parent = targetView.getParent();

        Logger.debug(TAG, "IconPresenter parent:" + parent);
        // Finding the drag listener: for container -107 the icon's grandparent is tried, for other
        // containers the level above that. If the result is still not a listener, the code tries
        // two more levels up, which is how icons inside a folder reach their folder container.
        if (getItemContainer() == -107L) {
            if (parent != null && !(parent instanceof ItemDragListener)) {
                parent = parent.getParent();
            }
        } else {
            if (parent != null && !(parent instanceof ItemDragListener)) {
                parent = parent.getParent().getParent();
            }
        }
        Logger.debug(TAG, "IconPresenter after find parent:" + parent);

        // Stays null when no listener is found, and then nothing is handed over.
        ItemDragListener preDragListener = null;
        if (parent instanceof ItemDragListener) { // worksapce | hotseat | overflow
            Logger.warn("Launcher.Drag", "IconPresenter--worksapce | hotseat | overflow preStarDrag");
            preDragListener = (ItemDragListener) parent;
        } else if (parent != null && parent.getParent() != null &&
                parent.getParent().getParent() instanceof ItemDragListener) { // folder
            Logger.warn("Launcher.Drag", "IconPresenter-- folder preStarDrag");
            preDragListener = (ItemDragListener) parent.getParent().getParent();
        }

        if (itemInfo != null && itemInfo.getTitle() != null) {
            Logger.debug("Launcher.Drag", "IconPresenter preStarDrag title:" + itemInfo.getTitle()
                    + ",container:" + getItemContainer() + ",dragTargetParent:" + preDragListener);
        }

        // The presenter is handed over only when the container accepts it and no drag is already
        // running, so a second long press during a drag does not add it again.
        if (preDragListener != null && preDragListener.accept(this)
                && !DragController.getInstance().isDragging()) {
            preDragListener.onItemAdded(this);
        }
    }

    /**
     * True only for items with a component, item type 30 or 40, a positive notification count, and
     * a component that LauncherSpecialConstants identifies as a dialer activity. itemInfo must be
     * bound.
     */
    @Override
    public boolean isFolderItem() {
        ComponentName componentName = itemInfo.getAttribute().getComponentName();
        if (componentName == null) {
            return false;
        }

        if (!((getItemType() == 30 || getItemType() == 40))) {
            return false;
        }

        if (itemInfo.getAttribute().getNotificationNum() <= 0) {
            return false;
        }
        return LauncherSpecialConstants.isDialerActivity(componentName);
    }

    /**
     * Returns true when the launch was handed to a path below and false for the early outs. pos is
     * the icon's top-left corner on screen and is used for the source bounds and the launch
     * animation.
     */
    @SuppressLint("NewApi")
    public boolean startItemActivity(final ItemInfo2 itemInfo, int[] pos) {
        // Both the info and its icon are required, because the icon's size feeds the source bounds
        // and it drives the animation at the end.
        if (itemInfo == null || itemInfo.getItemIcon() == null) {
            Logger.warn(TAG, "startActivity info is null. info: " + itemInfo + " ,icon: "
                    + (itemInfo == null ? null : itemInfo.getItemIcon()));
            return false;
        }
        // For the two special packages the drawer is closed, or an open user folder is left,
        // through a post to the launcher's handler, so the change runs after the current event.
        // The pelsaLia package then opens through PelsaLiaManager. The drawer-dismiss package
        // carries on through the normal launch.
        if (LauncherSpecialConstants.drawerDismissActivity.getPackageName().equals(itemInfo.getPackageName3())
                || LauncherSpecialConstants.pelsaLiaActivity.getPackageName().equals(itemInfo.getPackageName3())) {
            // The launcher reference is final because the posted runnable captures it and reads
            // the state when it runs, not now.
            final Launcher launcher = Launcher.getInstance();
            if (launcher != null && launcher.getHandler() != null) {
                launcher.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (launcher.getState() == Launcher.LauncherState.ALL_APPS) {
                            DrawerContainerView drawerContainer = launcher.getDrawerContainer();
                            if (drawerContainer != null) {
                                drawerContainer.closeDrawer(true, true);
                            }
                        } else {
                            if (launcher.isUserFolderOpen()) {
                                launcher.changeState(Launcher.LauncherState.WORKSPACE, null);
                            }
                        }
                    }
                });
            }

            if (LauncherSpecialConstants.pelsaLiaActivity.getPackageName().equals(itemInfo.getPackageName3())) {
                PelsaLiaManager.getInstance().openPelsaLia(1, itemInfo);
                return true;
            }
        }

        // Type 35 items do not use their stored intent. The intent is rebuilt as a market intent
        // for the item's package.
        Intent intent = itemInfo.getAttribute().getIntent();
        if (itemInfo.getType() == 35) {
            intent = PaiUtils.buildMarketIntent(itemInfo.getPackageName3());
        }
        // The Launcher activity is the context for every start. A null intent is reported as an
        // icon-click failure. A missing launcher only returns false.
        Context context = Launcher.getInstance();
        if (intent == null || context == null) {
            Logger.warn(TAG, "try to start activity, but with a null intent or null Launcher, info: " + itemInfo);
            if (intent == null) {
                FailureReporter.reportIconClickFailure(" ", "intent_is_null");
                FFPMCollectManager.getInstance().reportIconClickFailure(itemInfo.toString(), "intent_is_null");
            }
            return false;
        }

        // Drawer icons close the soft keyboard of their window before the app starts.
        if ((mItemIcon != null) && (mItemIcon instanceof AllAppIcon)) {
            SystemServices.getInputMethodManager().hideSoftInputFromWindow(
                    mItemIcon.getWindowToken(), 0);

        }
        // Folder-type infos are started through HideAppsManager as the item's user. A missing user
        // is filled in and saved on the attribute: the clone user for item types 41 and 31, the
        // launcher's own user otherwise. Any exception is reported and gives false.
        if (itemInfo.isFolderTypeInfo()) {
            Logger.debug(TAG, "startActivity hide app.");
            try {
                if (itemInfo.getAttribute().getUser() == null) {
                    if (itemInfo.getAttribute().getItemType() != 41
                            && itemInfo.getAttribute().getItemType() != 31) {
                        itemInfo.getAttribute().setUser(UserHandleCompat.getMyUser());
                    } else {
                        itemInfo.getAttribute().setUser(CloneAppManager.getInstance().getCloneUserHandle());
                    }

                }
                HideAppsManager.getInstance().sendIntentAsUser(intent, itemInfo.getAttribute().getUser().getUserHandle());
                return true;
            } catch (Exception e) {
                Logger.debugWithThrowable(TAG, "startActivity", e);
                String failureReasonDetail = FailureReporter.stackTraceToString(e);
                FailureReporter.reportIconClickFailureWithItem(failureReasonDetail, "launch_app_hide_error", itemInfo.getPackageName3(), "", null);
                FFPMCollectManager.getInstance().reportIconClickFailureDetail(failureReasonDetail, "launch_app_hide_error", itemInfo.getPackageName3(), "", null);
                return false;
            }
        }
        Logger.debug(TAG, "startActivity item type : " + itemInfo.getAttribute().getItemType());
        // The hidden-apps group opens its folder here and never reaches a real activity start.
        if (itemInfo.isHiddenGroup()) {
            // The hidden-apps group opens its folder (after the secret lock check).
            HideAppsManager.getInstance().handleFolderOpen();
            return true;
        }
        if (LauncherSpecialConstants.cameraPacketActivity.equals(itemInfo.getComponent2())
                || LauncherSpecialConstants.cameraPacketShortcutActivity.equals(itemInfo.getComponent2())) {//判断包名，如果是拍照则走拍照的判断
            // The bubble path uses the last component and maximum size cached on the attribute.
            // When any of them is missing (null or -1), the metadata is parsed again and the
            // values are read back.
            ItemAttribute attribute = itemInfo.getAttribute();
            ComponentName componentName = attribute.getLastComponent();
            int maxHeight = attribute.getMaxHeight();
            int maxWidth = attribute.getMaxWidth();
            Logger.debug(TAG, "startActivity " + maxHeight + ";" + maxWidth + ";" + componentName);
            //不在有效期内， 根据info拿到包名解析拍照的child,保存在info中的attribute
            if (componentName == null || maxHeight == -1 || maxWidth == -1) {
                LauncherUtilities.parseActivityViewMetadata(itemInfo);
                componentName = attribute.getLastComponent();
                maxHeight = attribute.getMaxHeight();
                maxWidth = attribute.getMaxWidth();
            }

            //解析拍照的child后继续判断
            if (componentName != null) {
                // The bubble is shown from the icon's message queue and true is returned right
                // away. If no component could be found, the code falls through to the normal
                // launch.
                Logger.debug(TAG, "startActivity: open activity view");
                final int[] params = new int[]{maxWidth, maxHeight};
                final ComponentName component = componentName;
                mItemIcon.post(new Runnable() {
                    @Override
                    public void run() {
                        BubbleManager.getInstance().showBubble(mItemIcon, itemInfo, params[0], params[1],
                                component);
                    }
                });
                return true;
            }
        }
        // Shortcut-service and service items of types 70 or 71 are started by OblaLinUtils, and
        // its result is returned as is.
        if ((itemInfo instanceof ShortcutServiceInfo || itemInfo instanceof ServiceItemInfo)
                && (itemInfo.getType() == 70 || itemInfo.getType() == 71)) {
            return OblaLinUtils.startShortcutService(itemInfo);
        }


        // Launches from containers -121 and -120 (types 30 or 31), and from icons inside
        // AllAppSuggestionsView, attach a "launchSource" bundle. The bundle names the launching
        // container and adds the label when it is non-empty. Only the first matching branch
        // applies.
        if (itemInfo.getOrderIndex() == -121L
                && (itemInfo.getType() == 30 || itemInfo.getType() == 31)) {
            Bundle bundle = new Bundle();
            bundle.putString("launchOwner", "vivo");
            bundle.putString("launchPkg", "com.evmerel.launcher2");
            bundle.putString("launchContainer", "launcherCopilotWidget");
            String appInfo = itemInfo.getLabel();
            if (appInfo != null && !appInfo.isEmpty()) {
                bundle.putString("appInfo", appInfo);
            }
            intent.putExtra("launchSource", bundle);
            Logger.debug(TAG, "click app on launcher copilot app = " + appInfo);
        } else if ((itemInfo.getOrderIndex() == -120L) && (itemInfo.getType() == 30 || itemInfo.getType() == 31)) {
            Bundle bundle = new Bundle();
            bundle.putString("launchOwner", "vivo");
            bundle.putString("launchPkg", "com.evmerel.launcher2");
            bundle.putString("launchContainer", "launcherOblaLin");
            String appInfo = itemInfo.getLabel();
            if (appInfo != null && !appInfo.isEmpty()) {
                bundle.putString("appInfo", appInfo);
            }
            intent.putExtra("launchSource", bundle);
            Logger.debug(TAG, "click app on launcher suggest widget app = " + appInfo);
        } else if (itemInfo.getItemIcon() != null && LauncherUtilities.findParentOfType(itemInfo.getItemIcon(), AllAppSuggestionsView.class) != null) {
            Bundle bundle = new Bundle();
            bundle.putString("launchOwner", "vivo");
            bundle.putString("launchPkg", "com.evmerel.launcher2");
            bundle.putString("launchContainer", "launcherDrawerSuggest");
            String appInfo = itemInfo.getLabel();
            if (appInfo != null && !appInfo.isEmpty()) {
                bundle.putString("appInfo", appInfo);
            }
            intent.putExtra("launchSource", bundle);
            Logger.debug(TAG, "click app on launcher drawer suggest app = " + appInfo);
        }
        // Extras keyed on the target component: the notes activity gets a come_from marker, and
        // the contacts class or the twelve-key dialer gets a cold-start caller id. Intents without
        // a component skip all of this.
        if (intent.getComponent() != null) {
            if (LauncherSpecialConstants.notesActivity.equals(intent.getComponent())) {
                intent.putExtra("come_from", "launcher");
            }
            if (LauncherSpecialConstants.contactsEntryActivityName.equals(intent.getComponent().getClassName())) {
                intent.putExtra("vivo.cold_start_activity_caller_id", "com.vivo.contacts_id2");
            } else if (LauncherSpecialConstants.twelveKeyDialerActivity.equals(intent.getComponent())) {
                intent.putExtra("vivo.cold_start_activity_caller_id", "com.vivo.dialer_id1");
            }
        }

        // Options are built now so the launch cookie reflects the view that was just clicked (see
        // getLaunchCookie).
        Bundle optsBundle = makeLaunchOptions(mItemIcon, itemInfo);
        Logger.debug(TAG, "startActivity startQuickApp info = " + itemInfo);
        // The app is started in its own task, not in the launcher's task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int itemType = itemInfo.getAttribute().getItemType();
        // For item type 40 a copy of the intent is launched with its component cleared, so the
        // system resolves it from the intent's other fields. The stored intent object keeps its
        // component.
        if (itemType == 40) {
            intent = new Intent(intent);
            intent.setComponent(null);
        }
        // Source bounds are the icon's on-screen rectangle. For example, pos (100, 200) with a
        // 150x180 icon gives (100, 200, 250, 380).
        Rect mSourceBounds = new Rect(pos[0], pos[1], pos[0] + itemInfo.getItemIcon().getWidth(), pos[1] + itemInfo.getItemIcon().getHeight());
        intent.setSourceBounds(mSourceBounds);
        // The open-app flag and the launching item are set before the start call, and every
        // failure branch below resets the launching item to null.
        VivoAnimationUtils.getInstance().setOpenAppFlag(itemInfo, 2);
        LaunchingItemHolder.setLaunchingItem(itemInfo);

        // With deep shortcuts supported, ShortcutItemInfo items in a shortcut folder go through
        // startShortcutSafely with the options bundle. Everything else takes the activity paths
        // below.
        if (LauncherUtilities.FeatureSupport.supportsDeepShortcuts() && itemInfo.isShortcutFolder()
                && (!LauncherSpecialConstants.cameraPacketActivity.equals(itemInfo.getComponent2())
                || !LauncherSpecialConstants.cameraPacketShortcutActivity.equals(itemInfo.getComponent2()))
                && itemInfo instanceof ShortcutItemInfo) {
            startShortcutSafely(context, intent, optsBundle, (ShortcutItemInfo) itemInfo);
        } else {
            // The activation flag is applied before the start call on every non-shortcut path.
            AppActivateFlagManager.getInstance().applyItemFlag(itemInfo);
            // Clone items start as the clone user. If CloneAppManager has no clone user handle,
            // the launcher's own user is used instead.
            if (itemInfo.getType() == 31) {
                UserHandleCompat cloneUserHandle = CloneAppManager.getInstance().getCloneUserHandle();
                try {
                    ContextReflection.startActivityAsUser(context, intent, optsBundle, cloneUserHandle == null
                            ? UserHandleCompat.getMyUser().getUserHandle() : cloneUserHandle.getUserHandle());
                } catch (ActivityNotFoundException e) {
                    // These toasts repeat showLaunchError's order without the system-ready check.
                    // Failures are reported under the clone error reason.
                    boolean isEasyShareRestoring = SpProxy.isEasyShareTransferring(false);
                    boolean isOldPhone = SpProxy.isNewPhone(false);
                    if (isEasyShareRestoring && isOldPhone) {
                        Toast.makeText(context, 2131886487, Toast.LENGTH_SHORT).show();
                    } else if (isEasyShareRestoring && !isOldPhone) {
                        Toast.makeText(context, 2131886488, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
                    }
                    if (Logger.isLoggable) {
                        Logger.errorWithThrowable(TAG, "Unable to launch. intent=" + intent, e);
                    }
                    String failureReasonDetail = FailureReporter.stackTraceToString(e);
                    FailureReporter.reportIconClickFailureWithItem(failureReasonDetail, "clone_app_start_activity_error", itemInfo.getPackageName3(), "", itemInfo);
                    FFPMCollectManager.getInstance().reportIconClickFailureDetail(failureReasonDetail, "clone_app_start_activity_error", itemInfo.getPackageName3(), "", itemInfo);
                    LaunchingItemHolder.setLaunchingItem(null);
                } catch (Exception e) {
                    Logger.debugWithThrowable(TAG, "start clone activity exception! intent is " + intent, e);
                    String failureReasonDetail = FailureReporter.stackTraceToString(e);
                    FailureReporter.reportIconClickFailureWithItem(failureReasonDetail, "clone_app_start_activity_error", itemInfo.getPackageName3(), "", itemInfo);
                    FFPMCollectManager.getInstance().reportIconClickFailureDetail(failureReasonDetail, "clone_app_start_activity_error", itemInfo.getPackageName3(), "", itemInfo);
                    LaunchingItemHolder.setLaunchingItem(null);
                }
            } else {
                // Items whose user is set and differs from the launcher's own user start through
                // LauncherAppsCompat2 by component, user, source bounds and options. Items with no
                // user fall to the same-user branch.
                UserHandleCompat user = itemInfo.getAttribute().getUser();
                if (user != null && user.getUserHandle() != null && (user.getUserHandle() == null
                        || (user.getUserHandle() != null && !user.getUserHandle().equals(UserHandleCompat.getMyUser().getUserHandle())))) {
                    try {
                        Logger.debug(TAG, "userHandleCompat:" + user + " currentUser:" + UserHandleCompat.getMyUser().getUserHandle());
                        LauncherAppsCompat2.getInstance(context).startActivity(itemInfo.getComponent2(), user,
                                intent.getSourceBounds(), optsBundle);
                    } catch (ActivityNotFoundException e) {
                        // ActivityNotFound and Security exceptions call showLaunchError with false
                        // and may show the not-found toast. The NullPointerException branch passes
                        // true, and the generic branch shows nothing. All four report the failure
                        // and clear the launching item.
                        Logger.errorWithThrowable(TAG, "start activity is not found.", e);
                        showLaunchError(context, false);
                        String failureReasonDetail = FailureReporter.stackTraceToString(e);
                        FailureReporter.reportIconClickFailureWithItem(failureReasonDetail, "launch_app_users_error", itemInfo.getPackageName3(), "", itemInfo);
                        FFPMCollectManager.getInstance().reportIconClickFailureDetail(failureReasonDetail, "launch_app_users_error", itemInfo.getPackageName3(), "", itemInfo);
                        LaunchingItemHolder.setLaunchingItem(null);
                    } catch (SecurityException e) {
                        Logger.errorWithThrowable(TAG, "start activity SecurityException", e);
                        showLaunchError(context, false);
                        String failureReasonDetail = FailureReporter.stackTraceToString(e);
                        FailureReporter.reportIconClickFailureWithItem(failureReasonDetail, "launch_app_users_error", itemInfo.getPackageName3(), "", itemInfo);
                        FFPMCollectManager.getInstance().reportIconClickFailureDetail(failureReasonDetail, "launch_app_users_error", itemInfo.getPackageName3(), "", itemInfo);
                        LaunchingItemHolder.setLaunchingItem(null);
                    } catch (NullPointerException e) {
                        Logger.errorWithThrowable(TAG, "start activity NullPointerException", e);
                        showLaunchError(context, true);
                        String failureReasonDetail = FailureReporter.stackTraceToString(e);
                        FailureReporter.reportIconClickFailureWithItem(failureReasonDetail, "launch_app_users_error", itemInfo.getPackageName3(), "", itemInfo);
                        FFPMCollectManager.getInstance().reportIconClickFailureDetail(failureReasonDetail, "launch_app_users_error", itemInfo.getPackageName3(), "", itemInfo);
                        LaunchingItemHolder.setLaunchingItem(null);
                    } catch (Exception e) {
                        Logger.errorWithThrowable(TAG, "start activity excepiton : ", e);
                        String failureReasonDetail = FailureReporter.stackTraceToString(e);
                        FailureReporter.reportIconClickFailureWithItem(failureReasonDetail, "launch_app_users_error", itemInfo.getPackageName3(), "", itemInfo);
                        FFPMCollectManager.getInstance().reportIconClickFailureDetail(failureReasonDetail, "launch_app_users_error", itemInfo.getPackageName3(), "", itemInfo);
                        LaunchingItemHolder.setLaunchingItem(null);
                    }
                } else {
                    try {
                        // Same-user launch: when a recent task exists, starting from recents is
                        // supported, and TaskStackMonitor says this settings item should resume,
                        // the task is brought back from recents. A plain startActivity follows if
                        // that returns false.
                        TaskStackMonitor.RecentTask recentTask = TaskStackMonitor.getInstance().findRecentTask(itemInfo);
                        boolean isNeedStartActivityFromRecents = TaskStackMonitor.getInstance().isSettingsRecent(itemInfo);
                        Logger.debug(TAG, "startActivity startQuickApp isNeedStartActivityFromRecents: "
                                + isNeedStartActivityFromRecents + ",taskInfo:" + recentTask);
                        // All three conditions are needed. For any other item the plain
                        // startActivity in the else branch is used.
                        if (recentTask != null && UserUtils.supportsStartFromRecents()
                                && isNeedStartActivityFromRecents) {
                            Trace.traceBegin(Trace.TRACE_TAG_VIEW, "startAppRe_" + itemInfo.getPackageName3());
                            boolean result = ActivityManagerWrapper.getInstance().startActivityFromRecents(recentTask.taskId,
                                    ActivityOptions.fromBundle(optsBundle), true);
                            if (!result) {
                                Logger.debug(TAG, "startActivityFromRecents failed");
                                context.startActivity(intent, optsBundle);
                            }
                            Trace.traceEnd(Trace.TRACE_TAG_VIEW);
                        } else {
                            Trace.traceBegin(Trace.TRACE_TAG_VIEW, "startApp_" + itemInfo.getPackageName3());
                            context.startActivity(intent, optsBundle);
                            Trace.traceEnd(Trace.TRACE_TAG_VIEW);
                        }
                        // record start time when settings activity will start.
                        if (TaskStackMonitor.getInstance().isSettingsActivity(itemInfo)) {
                            // The settings activity start time is recorded after the start call,
                            // whichever route it took.
                            TaskStackMonitor.getInstance().recordStartTime();
                        }
                    } catch (ActivityNotFoundException e) {
                        Logger.errorWithThrowable(TAG, "start activity is not found.", e);
                        // Same error handling as the other-user branch, under the reason
                        // "app_start_activity_error".
                        showLaunchError(context, false);
                        // 上报icon点击失败原因
                        String failureReasonDetail = FailureReporter.stackTraceToString(e);
                        FailureReporter.reportIconClickFailureWithItem(failureReasonDetail, "app_start_activity_error", itemInfo.getPackageName3(), "", itemInfo);
                        FFPMCollectManager.getInstance().reportIconClickFailureDetail(failureReasonDetail, "app_start_activity_error", itemInfo.getPackageName3(), "", itemInfo);
                        LaunchingItemHolder.setLaunchingItem(null);
                    } catch (SecurityException e) {
                        Logger.errorWithThrowable(TAG, "start activity SecurityException", e);
                        showLaunchError(context, false);
                        // 上报icon点击失败原因
                        String failureReasonDetail = FailureReporter.stackTraceToString(e);
                        FailureReporter.reportIconClickFailureWithItem(failureReasonDetail, "app_start_activity_error", itemInfo.getPackageName3(), "", itemInfo);
                        FFPMCollectManager.getInstance().reportIconClickFailureDetail(failureReasonDetail, "app_start_activity_error", itemInfo.getPackageName3(), "", itemInfo);
                        LaunchingItemHolder.setLaunchingItem(null);
                    } catch (NullPointerException e) {
                        Logger.errorWithThrowable(TAG, "start activity NullPointerException", e);
                        showLaunchError(context, true);
                        // 上报icon点击失败原因
                        String failureReasonDetail = FailureReporter.stackTraceToString(e);
                        FailureReporter.reportIconClickFailureWithItem(failureReasonDetail, "app_start_activity_error", itemInfo.getPackageName3(), "", itemInfo);
                        FFPMCollectManager.getInstance().reportIconClickFailureDetail(failureReasonDetail, "app_start_activity_error", itemInfo.getPackageName3(), "", itemInfo);
                        LaunchingItemHolder.setLaunchingItem(null);
                    } catch (Exception e) {
                        Logger.errorWithThrowable(TAG, "start activity excepiton : ", e);

                        // 上报icon点击失败原因
                        String failureReasonDetail = FailureReporter.stackTraceToString(e);
                        FailureReporter.reportIconClickFailureWithItem(failureReasonDetail, "app_start_activity_error", itemInfo.getPackageName3(), "", itemInfo);
                        FFPMCollectManager.getInstance().reportIconClickFailureDetail(failureReasonDetail, "app_start_activity_error", itemInfo.getPackageName3(), "", itemInfo);
                        LaunchingItemHolder.setLaunchingItem(null);
                    }
                }
            }
        }
        // The animation starts from the item's own icon, or from the preview presenter's icon when
        // the launcher is not in edit mode.
        ItemIcon iconView = itemInfo.getItemIcon();

        if (itemInfo.getPreviewView() instanceof IconItemPresenter) {
            ItemIcon preIconView = ((IconItemPresenter) itemInfo.getPreviewView()).getIcon2();
            if (Launcher.getInstance() != null && !Launcher.getInstance().isInEditMode()) {
                iconView = preIconView;
            }
        }
        // The launch animation gets the same screen position used for the source bounds, and the
        // transition override uses the item's icon drawable.
        VivoAnimationUtils.getInstance().onAppClicked(iconView,
                itemInfo.getIntent(), itemInfo, pos);
        VivoAnimationUtils.getInstance().overrideTransition(iconView, true, itemInfo.getIcon());

        return true;
    }

    /**
     * Entry point for a tap (see setCoordinates). It checks state and info, prepares clone
     * first-launch flags, counts the click, starts the item, and then sends reports that depend on
     * the container.
     */
    public void launchApp(int[] pos) {
        try {
            if (Launcher.getInstance() != null) {
                // No launch while the layout is switching or while the launcher is in the menu
                // hand or menu setting state.
                if (Launcher.getInstance().isLayoutSwitching()
                        || Launcher.getInstance().isMenuHandState()
                        || Launcher.getInstance().isMenuSettingState()) {
                    Logger.debug(TAG, "launcher state is layout switch or menu state");
                    return;
                }
            }

            // An unbound presenter only reports the failure and returns.
            if (itemInfo == null) {
                FailureReporter.reportIconClickFailure(" ", "launch_app_item_info_null");
                FFPMCollectManager.getInstance().reportIconClickFailure(" ", "launch_app_item_info_null");
                return;
            }

            // Whitelisted clone packages get their first-launch flags set before the start.
            if (CloneAppManager.getInstance().isPkgInWhiteList(itemInfo.getPackageName3())) {
                CloneAppManager.getInstance().setFirstLaunchFlags(LauncherApplication.getInstance(), itemInfo);
            }

            // The click is counted before the start is attempted, so failed starts are counted
            // too.
            VCodeDataReport.getInstance(mContext).recordAppOrWidgetClick();
            boolean result = startItemActivity(itemInfo, pos);
            Logger.debug(TAG, "Launcher try to start application: " + itemInfo.getAttribute().getComponentName() + ", result: " + result);

            // Container -120 items are passed to OblaLinUtils and reported as widget clicks.
            // Container -121 items send message 602 with the JSON-serialised item to the enclosing
            // app widget view, if one is found above the icon.
            if (itemInfo.getOrderIndex() == -120L) {
                OblaLinUtils.handleItemClick(itemInfo);
                SugWidgetReporter.getInstance().reportWidgetClick(itemInfo, false, null);
            } else if (itemInfo.getOrderIndex() == -121L) {
                LauncherAppWidgetView appWidgetView = null;
                if (mItemIcon != null) {
                    appWidgetView = LauncherUtilities.findParentOfType(mItemIcon, LauncherAppWidgetView.class);
                }

                if (appWidgetView != null) {
                    String info = GsonUtils.toJson(OblaLinUtils.buildItemInfo(itemInfo, true));
                    Bundle b = new Bundle();
                    b.putString("copilotWidgetIconClickInfo", info);
                    appWidgetView.sendMessage(602, b);
                }
            }

            VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportAppShortcutLaunch(itemInfo);

            // Desktop icon reporting covers every container except -120, and clone items (type 31)
            // also report their title under a fixed event id.
            if (itemInfo.getOrderIndex() != -120L) {
                VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportDesktopAppIcon(itemInfo, "-1");
                if (itemInfo.getType() == 31) {
                    VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportAppNameEvent("010|001|01|097", itemInfo.getItemIcon().getTitle());
                }
            }
        } catch (ActivityNotFoundException e) {
            // Only ActivityNotFoundException is caught here. itemInfo is known to be non-null at
            // this point, because the null case returned earlier.
            Logger.errorWithThrowable(TAG, "error try to start activity", e);
            // 上报icon点击失败原因
            String failureReasonDetail = FailureReporter.stackTraceToString(e);
            FailureReporter.reportIconClickFailureWithItem(failureReasonDetail, "app_start_activity_safely_error", itemInfo.getPackageName3(), "", itemInfo);
            FFPMCollectManager.getInstance().reportIconClickFailureDetail(failureReasonDetail, "app_start_activity_safely_error", itemInfo.getPackageName3(), "", itemInfo);
            LaunchingItemHolder.setLaunchingItem(null);
        }
    }

    /**
     * Gets folder click icon.
     *
     * @return the folder click icon
     */
    public final OriginFolderClickIcon getFolderClickIcon() {
        // Returns null without an icon, or when the icon's info has no IconItemPresenter preview
        // whose icon is an OriginFolderClickIcon.
        if (mItemIcon == null) {
            return null;
        }

        // The preview view is read from the icon's own info, not from the presenter's itemInfo
        // field.
        LauncherListener parentPresenter = mItemIcon.getInfo().getPreviewView();
        OriginFolderClickIcon icon = null;
        if (parentPresenter instanceof IconItemPresenter) {
            IconItemPresenter iconItemPresenter = (IconItemPresenter) parentPresenter;
            if (iconItemPresenter.getIcon2() instanceof OriginFolderClickIcon) {
                icon = (OriginFolderClickIcon) iconItemPresenter.getIcon2();
            }
        }
        return icon;
    }

    /**
     * Opens the system details page of the item's app.
     *
     * @param itemInfo the item info
     */
    public void startAppDetails(ItemInfo2 itemInfo) {
        // The component comes from the bound info and the user from the argument. Nothing happens
        // without a component or a context.
        ComponentName componentName = getComponentName();
        if (componentName != null && mContext != null) {
            try {
                // A missing settings page or a denied request shows the not-found toast and is
                // logged.
                LauncherAppsCompat2.getInstance(mContext).showAppDetails(componentName, itemInfo.getAttribute().getUser());
            } catch (SecurityException | ActivityNotFoundException e) {
                Toast.makeText(mContext, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
                Logger.errorWithThrowable(TAG, "Unable to launch settings", e);
            }
        }
    }

    @Override
    public void resetState() {
        // This sets only the previewing flag that MENU_SETTING reads.
        mIsPreviewing = true;
    }

    @Override
    public boolean handleTouch(MotionEvent event) {
        // Returns whether the touch lies in the icon's hit area. As a side effect,
        // mAllowClickEvent ends true only for an ACTION_DOWN inside that area.
        int action = event.getAction();

        // Every new gesture first clears click permission, so a down outside the rect leaves it
        // false.
        if (action == MotionEvent.ACTION_DOWN) {
            mAllowClickEvent = false;
        }

        // The rect is the static touchBounds, shared by every presenter and overwritten on each
        // call, so its value only holds until the next touch is handled.
        Rect rect = touchBounds;
        LauncherEnvironmentManager flag = LauncherEnvironmentManager.getInstance();
        // While the drawer is being edited (main process) or a QuadeTix drag is running, the hit
        // area is an icon-size square centred horizontally. For example, width 200 with icon size
        // 120 gives a left inset of 40 and a rect from x 40 to 160.
        if (!LauncherApplication.isQuadeTixProcess() && mItemIcon instanceof AllAppIcon
                && Launcher.getInstance() != null && Launcher.getInstance().isDrawerEditing()) {
            // Integer division drops the odd pixel, so for width 201 the inset is still 40.
            int paddingLeft = (mItemIcon.getWidth() - flag.getIconSize()) / 2;
            rect.set(paddingLeft, mItemIcon.getPaddingTop(), paddingLeft + flag.getIconSize(),
                    mItemIcon.getPaddingTop() + flag.getIconSize());
        } else if (LauncherApplication.isQuadeTixProcess() && mItemIcon instanceof AllAppIcon
                && QuadeTixManager.getInstance().isInDrag()) {
            int paddingLeft = (mItemIcon.getWidth() - flag.getIconSize()) / 2;
            rect.set(paddingLeft, mItemIcon.getPaddingTop(), paddingLeft + flag.getIconSize(),
                    mItemIcon.getPaddingTop() + flag.getIconSize());
        } else {
            // Plain icons (not morph, component or shortcut-folder icons), and any icon without a
            // drawable, get an icon-size square at the padding origin. On tablets, folder icons
            // use the drawable's intrinsic size and type 40 items the large icon size.
            if ((!(mItemIcon instanceof MorphItemIcon) && !(mItemIcon instanceof ComponentIcon)
                    && (mItemIcon.getInfo() == null || !mItemIcon.getInfo().isShortcutFolder()))
                    || mItemIcon.getIcon() == null) {
                if (ScreenScaler.getInstance().isTablet()) {
                    if (mItemIcon instanceof FolderIcon && mItemIcon.getIcon() != null) {
                        rect.set(mItemIcon.getPaddingLeft(), mItemIcon.getPaddingTop(), mItemIcon.getPaddingLeft() + mItemIcon.getIcon().getIntrinsicWidth(),
                                mItemIcon.getPaddingTop() + mItemIcon.getIcon().getIntrinsicHeight());
                    } else if (getItemType() == 40) {
                        int iconSize = flag.getLargeIconSize();
                        rect.set(mItemIcon.getPaddingLeft(), mItemIcon.getPaddingTop(), mItemIcon.getPaddingLeft() + iconSize, mItemIcon.getPaddingTop() + iconSize);
                    } else {
                        rect.set(mItemIcon.getPaddingLeft(), mItemIcon.getPaddingTop(), mItemIcon.getPaddingLeft() + flag.getIconSize(),
                                mItemIcon.getPaddingTop() + flag.getIconSize());
                    }
                } else {
                    rect.set(mItemIcon.getPaddingLeft(), mItemIcon.getPaddingTop(), mItemIcon.getPaddingLeft() + flag.getIconSize(),
                            mItemIcon.getPaddingTop() + flag.getIconSize());
                }
            } else {
                // Drawable-based icons use the drawable's intrinsic size. On tablets, type 30
                // icons outside containers -100 and -101 use the large icon size instead.
                if (ScreenScaler.getInstance().isTablet() && mItemIcon.getItemType() == 30
                        && mItemIcon.getItemContainer() != -100L && mItemIcon.getItemContainer() != -101L) {
                    int iconWidth = flag.getLargeIconSize();
                    rect.set(mItemIcon.getPaddingLeft(), mItemIcon.getPaddingTop(), mItemIcon.getPaddingLeft() + iconWidth, mItemIcon.getPaddingTop() + iconWidth);
                } else {
                    rect.set(mItemIcon.getPaddingLeft(), mItemIcon.getPaddingTop(), mItemIcon.getPaddingLeft() + mItemIcon.getIcon().getIntrinsicWidth(),
                            mItemIcon.getPaddingTop() + mItemIcon.getIcon().getIntrinsicHeight());
                }
                // The drawable's measurements are logged only on the down event.
                if (action == MotionEvent.ACTION_DOWN) {
                    Rect iconRect = mItemIcon.getIcon().getBounds();
                    Logger.debug(TAG,
                            "isInClickArea,iconWidth:" + mItemIcon.getIcon().getIntrinsicWidth() + ",iconHeight:" + mItemIcon.getIcon().getIntrinsicHeight()
                                    + ",paddingLeft:" + mItemIcon.getPaddingLeft() + ",paddingTop:" + mItemIcon.getPaddingTop() + ",iconBounds:" + iconRect);
                }
            }

            // After a merge animation, a shortcut icon's hit area also covers the merged icon
            // rect, united with the rect computed above.
            if ((getItemIcon() instanceof ShortcutIcon) && (((ShortcutIcon) getItemIcon()).getDoneMergeAnim())) {
                Rect mergeIconRect = ((ShortcutIcon) getItemIcon()).getMergeIconRect();
                Logger.debug(TAG, "isInClickArea mergeIconRect =" + mergeIconRect.toString());
                rect.union(mergeIconRect);
            }
        }

        // Event coordinates are relative to the view, matching the padding-based rect.
        if (rect.contains((int) event.getX(), (int) event.getY())) {
            if (action == MotionEvent.ACTION_DOWN) {
                mAllowClickEvent = true;
            }
            return true;
        }
        return false;
    }

    @Override
    public void onLayoutEvent(LayoutEvent layoutEvent) {
        // An active layout event hides the label. Otherwise the badge animation is turned off, but
        // only while the launcher is in a menu state.
        if (layoutEvent.isActive()) {
            mItemIcon.setLabelVisible(false);
        } else if (Launcher.getInstance() != null && Launcher.getInstance().isMenuState()) {
            mItemIcon.showBadgeAnim(false);
        }
    }

    @Override
    public void setAllowClickEvent(boolean allowClickEvent) {
        mAllowClickEvent = allowClickEvent;
    }

    @Override
    public ComponentName getComponentName() {
        return itemInfo != null ? itemInfo.getAttribute().getComponentName() : null;
    }

    @Override
    public ItemInfo2 getInfo() {
        return itemInfo;
    }

    @Override
    public long getItemContainer() {
        // Returns the item's order index, or -1 when no info is bound. This value is the
        // "container" compared against -100, -101, -107, -120, -121 and 0 throughout the class.
        return itemInfo != null ? itemInfo.getOrderIndex() : -1;
    }

    @Override
    public int getItemType() {
        return itemInfo != null ? itemInfo.getAttribute().getItemType() : -1;
    }

    @Override
    public View getItemView() {
        return mItemIcon;
    }

    @Override
    public String getTitle() {
        // An unbound presenter gives a single space.
        return itemInfo != null ? itemInfo.getAttribute().getTitle().toString() : " ";
    }

    @Override
    public void setSelected(boolean isParentMoving) {
        // This callback records whether the parent page is moving.
        Logger.debugDisabled(TAG, "onParentMovingStateChanged isMoving " + isParentMoving
                + ", mItemIcon.getTitle() =" + mItemIcon.getTitle()
                + "，" + " mItemIcon.getItemContainer() =" + mItemIcon.getItemContainer());
        // Stored first so that setDragging sees it even when the icon is null.
        mIsParentMoving = isParentMoving;
        if (mItemIcon != null) {
            // Moving switches the icon to dynamic type 1 and stopping switches it to type 2.
            if (isParentMoving) {
                mItemIcon.setDynamicIconType(1, true);
            } else {
                mItemIcon.setDynamicType(2);
            }
        }
    }

    @Override
    public void bindInfo(ItemInfo2 itemInfo, boolean isLazyLoading) {
        // A null info is ignored and the previous binding is kept.
        if (itemInfo == null) {
            return;
        }

        // Stored before the two updates because both read the new info's type and container.
        this.itemInfo = itemInfo;
        updateLabelVisibility();
        updateHotseatState();
    }

    @Override
    public void onDragStart() {
        // Removes the activation flag when the item is activatable. In drawer style, only drawer
        // icons are allowed to remove it.
        boolean isAppActivateFlag = AppActivateFlagManager.getInstance().isActivatable(itemInfo);
        // For example, in drawer style a workspace icon gives false even when activatable, while a
        // drawer icon follows isActivatable.
        boolean result = LauncherEnvironmentManager.getInstance().isDrawerStyle() && !(mItemIcon instanceof AllAppIcon) ? false : isAppActivateFlag;
        if (result) {
            mItemIcon.removeActivateFlag();
        }
    }

    @Override
    public void setDragging(boolean isPreviewing) {
        // The argument is stored in mIsPreviewing, the flag MENU_SETTING reads.
        mIsPreviewing = isPreviewing;
        // The dynamic type is reset to 0 unless the parent page is moving, so the moving-page type
        // set by setSelected is kept.
        if (mItemIcon != null && !mIsParentMoving) {
            mItemIcon.setDynamicType(0);
        }

    }

    /**
     * Sets drag pending.
     *
     * @param isPending the is pending
     */
    public void setDragPending(boolean isPending) {
        mIsDragPending = isPending;
    }

    public IBinder getLaunchCookie(ItemInfo2 itemInfo) {
        // A null info means no cookie, and applyLaunchCookie then leaves the options untouched.
        if (itemInfo == null) {
            return null;
        }

        IBinder appTarget;
        View clickView = IconControllerUtils.getClickView();
        // Clicks coming from a drawer icon, or made while the launcher is in the all-apps state,
        // share the fixed cookie value -1000. Other clicks carry the item's own id.
        if ((clickView instanceof AllAppIcon) || Launcher.getInstance().isAllAppsState()) {
            appTarget = ObjectWrapper.wrap(-1000L);
        } else {
            appTarget = ObjectWrapper.wrap(Long.valueOf(itemInfo.getItemId()));
        }
        return appTarget;
    }

    @Override
    public boolean isRemovable() {
        // True only after an ACTION_DOWN landed inside the hit area (see handleTouch).
        return mAllowClickEvent;
    }

    /**
     * Add app clone.
     *
     * @param itemInfo the item info
     * @param isAdd    the is add
     * @param wrapRun  the wrap run
     */
    public void addAppClone(final ItemInfo2 itemInfo, final boolean isAdd, final Runnable wrapRun) {
        // Without a clone user, only a progress dialog is shown (a global one in the QuadeTix
        // process, one on the Launcher otherwise). Neither the add nor the start runs.
        if (!CloneAppManager.getInstance().hasCloneUser(LauncherApplication.getInstance())) {
            if (LauncherApplication.isQuadeTixProcess()) {
                CloneAppManager.getInstance().showGlobalProgressDialog();
            } else {
                CloneAppManager.getInstance().showProgressDialog(Launcher.getInstance());
            }
        } else {
            // The add or start runs on the AppExecutors executor. wrapRun is passed to addCloneApp
            // and the start path does not use it.
            AppExecutors.execute(new Runnable() {
                @Override
                public void run() {
                    if (isAdd) {
                        Logger.debug(TAG, "add clone app: " + CloneAppManager.getInstance().addCloneApp(mContext, itemInfo, wrapRun));
                    } else {
                        CloneAppManager.getInstance().startCloneApp(itemInfo);
                    }
                }
            });
        }
    }

    /**
     * Start shortcut safely.
     *
     * @param context  the context
     * @param intent   the intent
     * @param optsDump the opts dump
     * @param quickApp the quick app
     */
    public void startShortcutSafely(Context context, Intent intent, Bundle optsDump, ShortcutItemInfo quickApp) {
        try {
            // A VmPolicy that detects everything with log penalties is in force only for the start
            // call. The finally block puts the previous policy back even when the start throws.
            StrictMode.VmPolicy oldPolicy = StrictMode.getVmPolicy();
            try {
                StrictMode.VmPolicy policy = new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build();
                StrictMode.setVmPolicy(policy);

                // Shortcut-folder items with a user start through ShortcutLoader, using the
                // description as the shortcut id and the intent's package. Without an id they fall
                // back to a plain startActivity without the options bundle.
                if (quickApp.isShortcutFolder() && quickApp.getAttribute().getUser() != null) {
                    String shortcutId = quickApp.getDescription();
                    String packageName = intent.getPackage();
                    // This value only appears in the log line and the trace section name when the
                    // item has no component.
                    String className = "nu-ll";
                    if (quickApp.getComponent2() != null) {
                        className = quickApp.getComponent2().getClassName();
                    }
                    Logger.debug(TAG, "startShortcutIntent packageName:" + packageName + ",className:" + className + ",id:" + shortcutId);
                    Trace.traceBegin(Trace.TRACE_TAG_VIEW, "openShortcut_" + className + "_" + shortcutId);

                    // The trace section is closed in both branches.
                    if (shortcutId != null) {
                        ShortcutLoader.getInstance(context).startShortcut(packageName, shortcutId, intent.getSourceBounds(), optsDump, quickApp.getAttribute().getUser().getUserHandle());
                        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
                    } else {
                        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
                        context.startActivity(intent);
                    }
                } else {
                    // Other items apply the activation flag and start the intent with the options
                    // bundle.
                    String shortcutId = quickApp.getDescription();
                    String className = "nu-ll";
                    if (quickApp.getComponent2() != null) {
                        className = quickApp.getComponent2().getClassName();
                    }
                    Logger.debug(TAG, "startShortcutIntent Activity className:" + className + ",id:" + shortcutId);
                    Trace.traceBegin(Trace.TRACE_TAG_VIEW, "openShortcutAc_" + className + "_" + shortcutId);
                    AppActivateFlagManager.getInstance().applyItemFlag(quickApp);
                    context.startActivity(intent, optsDump);
                    Trace.traceEnd(Trace.TRACE_TAG_VIEW);
                }
            } finally {
                // Restored before the catch below runs, so error reporting runs under the previous
                // policy.
                StrictMode.setVmPolicy(oldPolicy);
            }
        } catch (SecurityException e) {
            // Only SecurityException is handled here. It is reported with the shortcut id ("" when
            // null), and the launching item is cleared. Other exceptions propagate to the caller.
            Logger.errorWithThrowable(TAG, "startShortcutIntentSafely", e);

            // 上报icon点击失败原因
            String id = quickApp.getDescription();
            String failureReasonDetail = FailureReporter.stackTraceToString(e);
            FailureReporter.reportIconClickFailureWithItem(failureReasonDetail, "shortcut_start_safely_error", quickApp.getPackageName3(),
                    id == null ? "" : id, quickApp);
            FFPMCollectManager.getInstance().reportIconClickFailureDetail(failureReasonDetail, "shortcut_start_safely_error", quickApp.getPackageName3(),
                    id == null ? "" : id, quickApp);
            LaunchingItemHolder.setLaunchingItem(null);
        }
    }

    @Override
    public int getCellX() {
        // These cell getters return the attribute type and the priority of the bound info, and -1
        // when none is bound.
        return itemInfo != null ? itemInfo.getAttributeType() : -1;
    }

    @Override
    public int getCellY() {
        return itemInfo != null ? itemInfo.getPriority() : -1;
    }

    public void applyLaunchCookie(ItemInfo2 itemInfo, ActivityOptions opts) {
        // The options are changed only when a cookie exists (see getLaunchCookie).
        IBinder launchCookie = getLaunchCookie(itemInfo);
        if (launchCookie != null) {
            opts.setLaunchCookie(launchCookie);
        }
    }

    public void refreshDraggedItems(ArrayList<ItemInfo2> refreshList) {
        if (refreshList == null) {
            return;
        }
        // Null entries, entries without an icon view, and entries whose attribute count is not
        // exactly 1 are skipped.
        for (ItemInfo2 item : refreshList) {
            if (item == null) {
                continue;
            }
            if (item.getItemIcon() == null) {
                continue;
            }
            // Only single-attribute items have their activation flag removed, and only when
            // AppActivateFlagManager says they are activatable.
            if (item.getAttributeCount() != 1) {
                continue;
            }

            boolean result = AppActivateFlagManager.getInstance()
                    .isActivatable(item);
            if (result) {
                item.getItemIcon().removeActivateFlag();
            }
        }
    }

    public int getStartAppUid(ItemInfo2 itemInfo) {
        // -1 means unknown. It is returned for a null info, and a stored -1 triggers the lookup.
        int appUid = -1;
        if (itemInfo != null) {
            appUid = itemInfo.getScreenIndex();
            Logger.info2(TAG, "getStartAppUid------>appUid:" + appUid
                    + ",packageName:" + itemInfo.getPackageName3() + ",title:" + itemInfo.getTitle());
            // The screen index field caches the uid. The first call resolves it from the package
            // (clone lookup for type 31) and stores it, so later calls return the stored value
            // without a lookup.
            if (appUid == -1) {
                String packageName = itemInfo.getPackageName3();
                appUid = LauncherUtilities.getAppUid(LauncherApplication.getInstance(), packageName, itemInfo.getType() == 31);
                itemInfo.setScreenIndex(appUid);
            }
        }
        return appUid;
    }

    @SuppressLint("NewApi")
    @Override
    public void setSpan(final int index, final boolean isVertical) {
        // No launch while the layout is switching or the launcher is in the menu hand, menu
        // setting or menu all-apps state.
        if (Launcher.getInstance() != null) {
            if (Launcher.getInstance().isLayoutSwitching() || Launcher.getInstance().isMenuHandState() || Launcher.getInstance().isMenuSettingState() || Launcher.getInstance().isMenuAllApps()) {
                Logger.debug(TAG, "launcher state is layout switch or menu state");
                return;
            }
        }
        // Starts the child at index of a component group and runs only for group infos or type 36.
        // A missing child or child icon stops it.
        if ((itemInfo instanceof ComponentGroupInfo) || (itemInfo.getType() == 36)) {
            final ItemInfo2 child = ((ComponentGroupInfo) itemInfo).getChild(index);
            if (child == null || child.getItemIcon() == null) {
                Logger.warn(TAG, "startActivity info is null.");
                return;
            }
            // While the workspace is translated the click is ignored.
            boolean isOnMirafen = false;
            if (Launcher.getInstance() != null) {
                isOnMirafen = Launcher.getInstance().isWorkspaceTranslated();
            }
            Logger.debug(TAG, "clickComponentIcon isOnMirafen:" + isOnMirafen + "; " + itemInfo + "; index " + index + ";isVertical " + isVertical);
            if (isOnMirafen) {
                Logger.debug(TAG, "clickComponentIcon is OnMirafen, so return");
                return;
            }
            // An unfinished close animation is ended at its default so the new launch does not
            // overlap it.
            BlurAnimController currentTarget = LauncherTransitionController.getInstance().getCurrentTarget();
            if (currentTarget != null && !currentTarget.isAllAnimFinished()) {
                Logger.debug(TAG, "clickComponentIcon : app close anim running");
                currentTarget.endAllAnimDefault();
            }
            // Camera-packet children use the same cached-or-parsed component and size as
            // startItemActivity, but open a component bubble for this group icon at the given
            // index and orientation.
            if (LauncherSpecialConstants.cameraPacketActivity.equals(child.getComponent2())
                    || LauncherSpecialConstants.cameraPacketShortcutActivity.equals(child.getComponent2())) {
                ItemAttribute attribute = child.getAttribute();
                ComponentName componentName = attribute.getLastComponent();
                int maxHeight = attribute.getMaxHeight();
                int maxWidth = attribute.getMaxWidth();
                // Any missing value (null component or -1 size) forces a fresh metadata parse of
                // the child before the values are read again.
                if (componentName == null || maxHeight == -1 || maxWidth == -1) {
                    LauncherUtilities.parseActivityViewMetadata(child);
                    componentName = attribute.getLastComponent();
                    maxHeight = attribute.getMaxHeight();
                    maxWidth = attribute.getMaxWidth();
                }
                //解析拍照的child后继续判断
                if (componentName != null) {
                    Logger.debug(TAG, "startActivity: open activity view");
                    final int[] params = new int[]{maxWidth, maxHeight};
                    final ComponentName component = componentName;
                    // The soft keyboard is closed and the app-to-home animation ended before the
                    // bubble is posted to the icon's queue.
                    if (mItemIcon != null) {
                        SystemServices.getInputMethodManager().hideSoftInputFromWindow(mItemIcon.getWindowToken(), 0);
                    }
                    VivoOtherActivityGestureProcessor.get(mContext).endAppToHomeAnim(false);
                    mItemIcon.post(new Runnable() {
                        @Override
                        public void run() {
                            BubbleManager.getInstance()
                                    .showComponentBubble((ComponentIcon) mItemIcon, itemInfo, index, isVertical,
                                            params[0], params[1], component);
                        }
                    });
                    return;
                }
                Logger.debug(TAG, "not support bubble");
            }
            // The same child is read again for the normal launch path, used when the bubble path
            // did not return.
            final ItemInfo2 activityInfo = ((ComponentGroupInfo) itemInfo).getChild(index);
            // Stop the app-to-home animation before launching.
            VivoOtherActivityGestureProcessor.get(mContext).endAppToHomeAnim(false);
            if (activityInfo != null && activityInfo.getItemIcon() != null) {
                // The child icon's screen position is read on this thread, before the start is
                // queued, so it matches the layout at click time.
                final int[] pos = new int[2];
                activityInfo.getItemIcon().getLocationOnScreen(pos);
                // The start runs on the UI boost executor, so this method returns before the
                // activity is launched.
                Executors.UI_BOOST_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        startItemActivity(activityInfo, pos);
                    }
                });
            }
            // The group item is reported, not the child.
            VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportDesktopAppIcon(itemInfo, "-1");
        }
    }

    /**
     * Empty hook reached through addInfo, for subclasses to override.
     */
    public void showLaunch(ItemInfo2 itemInfo) {
    }

    public final boolean supportsPreload() {
        // Preload needs the main launcher process, a type 30 or clone type 31 item, and a launcher
        // instance. Otherwise it returns false.
        if (LauncherApplication.isMainLauncherProcess() && itemInfo != null
                && (itemInfo.getType() == 30 || itemInfo.getType() == 31)) {
            Launcher launcher = Launcher.getInstance();
            if (launcher != null) {
                Launcher.LauncherState state = launcher.getState();
                Logger.debug(TAG, "supportPreloadApp state:" + state);
                // Container -107 is the one case excluded in the WORKSPACE state.
                boolean isInOverflow = itemInfo.getOrderIndex() == -107L;
                // For example, a type 30 item in container -107 while in WORKSPACE gives false,
                // and the same item gives true once the launcher is in ALL_APPS.
                return (state == Launcher.LauncherState.WORKSPACE && !isInOverflow)
                        || state == Launcher.LauncherState.USER_FOLDER
                        || state == Launcher.LauncherState.ALL_APPS;
            }
        }
        return false;
    }

    /**
     * Get Callback.
     *
     * @return Callback
     */
    public Runnable getResetClickRunnable() {
        return mResetClickRunnable;
    }

    /**
     * Decides mShowLabel from the item type. Types not listed here, and type 30 without a package
     * name, keep the previous value.
     */
    public void updateLabelVisibility() {
        // These five types show the label unconditionally.
        if (getItemType() == 40 || getItemType() == 42 || getItemType() == 32
                || getItemType() == 41 || getItemType() == 31) {
            mShowLabel = true;
        } else if (getItemType() == 30) {
            if (getComponentName() != null && getComponentName().getPackageName() != null) {
                ItemAttribute itemAttribute = itemInfo.getAttribute();
                // The loaded check comes first, so the uninstall lookup only runs on attributes
                // that are fully loaded.
                if (itemAttribute.isLoaded()) {
                    final boolean contain = UninstallSystemAppManager.getInstance()
                            .canUninstallApp(getComponentName().getPackageName(), itemInfo);
                    if (contain) {
                        mShowLabel = true;
                    } else {
                        mShowLabel = false;
                    }
                } else {
                    mShowLabel = true;
                }
            }
        } else if (getItemType() == 10) {
            // Type 10 hides the label.
            mShowLabel = false;
        }
    }

    public void updateNotificationNum(ItemAttribute itemAttribute) {
        // Shows or hides the badge from the attribute's count and rebuilds the content description
        // and TalkBack delegate to match. Dynamic calendar, week and clock icons then rewrite the
        // description themselves. itemInfo must be bound.
        int num = itemAttribute.getNotificationNum();
        Logger.debugTagged(TAG, LauncherSpecialConstants.badgeNumBusiness, "updateNotificationNum itemAttr: " + itemAttribute.getPackageName4()
                + ", " + itemAttribute.getNotificationNum() + itemInfo.getLocation());

        // The badge is shown only when the attribute does not hide notifications and the count is
        // positive. A hidden attribute with 5 notifications takes the hide branch.
        if (!itemAttribute.isHideNotification() && num > 0) {
            mItemIcon.showNotificationBadge2(num, false);
            // For type 30 and 31 items the description includes title and count, and the selected
            // delegate is set, unless the launcher is in menu hand state.
            if (itemInfo.getType() == 30 || itemInfo.getType() == 31) {
                if (Launcher.getInstance() != null && !Launcher.getInstance().isMenuHandState()) {
                    // The resource string is formatted with the title first and the count second.
                    final String description = String.format(mContext.getString(2131887276),
                            itemInfo.getTitle(), num);
                    mItemIcon.setContentDescription(description);
                    TalkBackManager.setSelectedDelegate(mItemIcon, mContext.getString(
                            2131887342), mContext.getString(2131887343), false);
                }
            } else if (itemInfo.getType() == 40 || itemInfo.getType() == 41) {
                // Types 40 and 41 append a fixed resource string to the title in both branches.
                mItemIcon.setContentDescription(mItemIcon.getTitle() + ","
                        + mContext.getString(2131887391));
            }
        } else {
            // The badge icon keeps the current count even while it is hidden.
            if (mItemIcon.getNotificationBadgeIcon() != null) {
                mItemIcon.getNotificationBadgeIcon().notificationNum = num;
            }

            // The hide is not animated, matching the non-animated show above.
            mItemIcon.hideNotificationBadge(false, "updateNotificationNum");

            Logger.debug(TAG, " notificationBadgeIcon " + mItemIcon.getNotificationBadgeIcon()
                    + " isShowingNotification " + mItemIcon.isInPressedState());

            // A pressed icon re-marks its info as selected after the badge is hidden.
            if (mItemIcon.getInfo() != null && mItemIcon.isInPressedState()) {
                mItemIcon.getInfo().setSelected(true);
            }

            // Types 40 and 41 keep the same description suffix as in the shown branch. Other types
            // fall back to the bare title.
            if (itemInfo.getType() == 40 || itemInfo.getType() == 41) {
                mItemIcon.setContentDescription(mItemIcon.getTitle() + "," + mContext.getString(2131887391));
            } else {
                mItemIcon.setContentDescription(mItemIcon.getTitle());
            }

            // Component icons get click and long-click labels and others the selected delegate,
            // unless the launcher is in menu hand state.
            if (Launcher.getInstance() != null && !Launcher.getInstance().isMenuHandState()) {
                if (mItemIcon instanceof ComponentIcon) {
                    TalkBackManager.setClickAndLongClickDelegate(mItemIcon, mContext.getString(
                            2131887350), null, mContext.getString(2131887343), false);
                } else {
                    TalkBackManager.setSelectedDelegate(mItemIcon, mContext.getString(2131887342),
                            mContext.getString(2131887343), false);
                }
            }
        }

        // Calendar, week and clock icons come last so their dynamic description overrides the one
        // set above.
        if (itemInfo != null) {
            if (mItemIcon.isSystemType()) {
                DynamicCalendarIcon.getInstance().updateContentDescription(mItemIcon);
            } else if (mItemIcon.isDynamicWeekIcon()) {
                DynamicWeekIcon.getInstance(mContext).updateContentDescription(mItemIcon);
            } else if (DynamicIconBase.CLOCK_COMPONENT.equals(itemInfo.getComponent2())) {
                DynamicClockIcon.getInstance(DynamicIconBase.CLOCK_COMPONENT).updateContentDescription(mItemIcon);
            }
        }
    }

    /**
     * Start multi drag.
     *
     * @param multiDragItems the multi drag items
     */
    public void startMultiDrag(ArrayList<ItemInfo2> multiDragItems) {
        // Maps every picked item to the container it is dragged from, tells each distinct
        // container once about the whole list, and then starts one drag covering every item that
        // has a source.
        int index = 0;

        ArrayList<ItemDragListener> dragSources = new ArrayList<>();
        // A LinkedHashMap keeps the list order, so the item and listener arrays built below line
        // up by index. The item dismiss moved to the front stays first.
        HashMap<ItemInfo2, ItemDragListener> itemDragSourceMaps = new LinkedHashMap<>();
        DragState dragState = new DragState();
        // This loop variable shadows the itemInfo field, so everything inside it refers to the
        // list entry.
        for (ItemInfo2 itemInfo : multiDragItems) {
            ItemDragListener dragSource = null;
            // Container -100 drags from the workspace. Containers of 0 or more drag from the
            // folder container found above the entry's view. Other negative containers drag from
            // the drawer's app container only when the view is an AllAppIconPresenter.
            long container = itemInfo.getLocation().getContainer();
            if (container == -100L) {
                Launcher launcher = Launcher.getInstance();
                if (launcher != null) {
                    dragSource = launcher.getWorkspace();
                }
            } else if (container >= 0) {
                if (index == 0 && multiDragItems.indexOf(itemInfo) == 0) {
                    index = 1;
                }
                // Inside a folder, the view used to find the container depends on the presenter
                // type: widget host view, activity view container, or icon.
                if (itemInfo.getItemView() instanceof AppWidgetPresenter) {
                    LauncherAppWidgetHostView hostView = ((AppWidgetPresenter) itemInfo.getItemView()).getHostView();
                    if (hostView != null) {
                        dragSource = findParentContainer(hostView);
                    }
                } else if (itemInfo.getItemView() instanceof ActivityViewContainerPresenter) {
                    LauncherActivityViewContainer activityViewContainer = ((ActivityViewContainerPresenter)
                            itemInfo.getItemView()).getContainer();
                    if (activityViewContainer != null) {
                        dragSource = findParentContainer(activityViewContainer);
                    }
                } else if (itemInfo.getItemView() instanceof IconPresenter) {
                    ItemIcon itemIcon = itemInfo.getItemIcon();
                    if (itemIcon != null) {
                        dragSource = findParentContainer(itemIcon);
                    }
                }
            } else if (itemInfo.getItemView() instanceof AllAppIconPresenter) {
                // Drawer items also mark the shared drag state as dragging before it is passed to
                // startDragItems.
                Launcher launcher = Launcher.getInstance();
                if (launcher != null) {
                    dragState.isDragging = true;
                    dragSource = launcher.getDrawerContainer().getAppContainerView();
                }
            }
            Logger.error(TAG, "preStartMultiDrag, put item title=" + itemInfo.getTitle() + ", dragSource=" + dragSource);

            // Items whose source could not be found are left out of the drag.
            if (dragSource == null) {
                continue;
            }

            // Each container receives onItemsChanged once, with the full list including items from
            // other containers.
            if (!dragSources.contains(dragSource)) {
                dragSource.onItemsChanged(multiDragItems);
                dragSources.add(dragSource);
            }

            itemDragSourceMaps.put(itemInfo, dragSource);
        }

        // Nothing starts when no item had a source.
        if (itemDragSourceMaps.size() > 0) {
            ItemInfo2[] itemInfos = new ItemInfo2[itemDragSourceMaps.size()];
            ItemDragListener[] dragListeners = new ItemDragListener[itemDragSourceMaps.size()];
            // Keys and values of the same map are copied in the same iteration order, so
            // itemInfos[i] is dragged from dragListeners[i].
            itemDragSourceMaps.keySet().toArray(itemInfos);
            itemDragSourceMaps.values().toArray(dragListeners);

            // startDragItems may return null, and then no drag is started and the executor holder
            // is not notified.
            DragObject dragObject = DragController.getInstance().startDragItems(dragListeners, itemInfos, dragState);

            if (dragObject != null) {
                DragController.getInstance().startDrag(dragObject, null);
                ExecutorHolder.getInstance().onDragStarted();
            }
        }
    }

    /**
     * Sets touch suppressed.
     *
     * @param isTouchSuppressed the is touch suppressed
     */
    public void setTouchSuppressed(boolean isTouchSuppressed) {
        mIsTouchSuppressed = isTouchSuppressed;
    }

    @Override
    public void dismiss() {
        // Long-press handler. Each guard below returns early: pending icon update, moving page,
        // layout switch, menu setting, blocked container, drawer editing, first load, folder-type
        // info. Only after all of them does it choose between a single and a multi-item drag.
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return;
        }
        // A pending desktop icon update blocks the drag.
        if (DesktopIconUpdater.hasPendingTask()) {
            Logger.warn(TAG, "handleItemLongClick isIconAnim is true, return!");
            return;
        }

        // Items in a folder check their folder's paged view (origin-folder or normal, by mode).
        // Everything else checks the workspace.
        PagedView pagedView = null;
        if (getItemContainer() >= 0) {
            if (LauncherEnvironmentManager.getInstance().isOriginFolderMode()) {
                pagedView = LauncherUtilities.findParentOfType(mItemIcon, OriginFolderPagedView.class);
            } else {
                pagedView = LauncherUtilities.findParentOfType(mItemIcon, FolderPagedView.class);
            }

        }

        // A page that is still scrolling cannot start a drag.
        if ((pagedView == null ? launcher.getWorkspace() : pagedView).isPageMoving()) {
            Logger.warn(TAG, "handleItemLongClick page is moving, return!");
            return;
        }

        if (launcher.isLayoutSwitching()) {
            return;
        }

        if (launcher.isMenuSettingState()) {
            Logger.warn(TAG, "handleItemLongClick launcher.isMenuSettingState return!");
            return;
        }

        // Items outside folders cannot be dragged while a user folder is open. Container -101
        // items also need HotseatSwipeController to be in state 3.
        if (itemInfo != null && itemInfo.getOrderIndex() < 0) {
            if (launcher.isUserFolderOpen()) {
                // do not support drag item:item container less than 0 when folder is
                // opened.
                Logger.error(TAG, "folder state, can not drag item not in folder!!! "
                        + itemInfo.getOrderIndex());
                return;
            }

            if (itemInfo.getOrderIndex() == -101L) {
                if (HotseatSwipeController.getInstance().getState() != 3) {
                    Logger.error(TAG, "sliding dock state, can not drag when sliding dock !!! "
                            + HotseatSwipeController.getInstance().getState());
                    return;
                }
            }
        }
        // No drag while the drawer is being edited.
        if (launcher.isDrawerEditing()) {
            return;
        }
        // A workspace icon long-pressed in MENU_ALL_APPS notifies the drawer controller and
        // announces through TalkBack, then continues to the drag checks.
        if (launcher.isMenuAllApps() && !(mItemIcon instanceof AllAppIcon)) {
            notifyDrawerController(launcher);
            TalkBackManager.getInstance().sendAnnouncement(mContext.getString(2131887317));
        }
        Logger.debug(TAG, "Long click workspace icon. mCanDrag = " + mCanDrag);
        // Focus and pressed look are cleared before the first-load check, so they are reset even
        // when the drag is refused.
        mItemIcon.clearFocus();
        // Without the new press animation, the running up animation is cancelled and the icon is
        // marked as not up.
        if (!LauncherEnvironmentManager.getInstance().isNewPressAnim()) {
            if (mItemIcon.getIconPressAnim() != null) {
                mItemIcon.getIconPressAnim().cancelUpAnim();
            }
            mItemIcon.setIsUpState(false);
        }
        mItemIcon.setIconPressed(false);

        // Drags are refused until the launcher's first load is done.
        if (!launcher.isFirstLoadDone()) {
            Logger.debug(TAG, "ops, current can not drag item, the workspace is probably loading or locked");
            return;
        }
        // Folder-type infos are not draggable.
        if (itemInfo.isFolderTypeInfo()) {
            Logger.debug(TAG, "hide app is not support drag.");
            return;
        } else if (mCanDrag && !LauncherEnvironmentManager.getInstance().isLockDrag()
                && launcher.getDragLayer() != null && !launcher.getDragLayer().isAnimating()) {
            // Both flags are set before choosing single or multi drag. The multi path clears the
            // pending flag again right away.
            mIsDragPending = true;
            mIsDragging = true;
            boolean isCanMultiDrag = true;

            // Folder icons start a single drag with their check mark shown.
            if (mItemIcon instanceof FolderIcon) {
                mItemIcon.setCheckVisible(true);
                isCanMultiDrag = false;
            } else if (MultiPickManager.getInstance().isPicked(itemInfo)) {
                // A picked item in a selection of two or more is moved to the front and starts a
                // multi drag. A sole picked item is unpicked and dragged alone.
                if (MultiPickManager.getInstance().getCount() > 1) {
                    MultiPickManager.getInstance().moveToFront(itemInfo);
                } else {
                    MultiPickManager.getInstance().clearPickedItems(false);
                    isCanMultiDrag = false;
                }
            } else {
                isCanMultiDrag = false;
            }

            // The trace name records title, container and whether this is a multi drag, for
            // example "longPressApp_Mail_-100_isM_false".
            StringBuilder traceNameB = new StringBuilder();
            traceNameB.append("longPressApp");
            if (itemInfo != null) {
                traceNameB.append("_").append(itemInfo.getTitle()).append("_").append(itemInfo.getOrderIndex());
            }
            traceNameB.append("_isM_").append(isCanMultiDrag);
            Trace.traceBegin(Trace.TRACE_TAG_VIEW, traceNameB.toString());
            // Multi drag copies the picked list, prepares each item, starts the drag, and then
            // removes activation flags. resetDragItems must run before startMultiDrag.
            if (isCanMultiDrag) {
                // The drag starts right here, so nothing is left pending.
                mIsDragPending = false;
                MultiPickManager.getInstance().dumpPickedList();
                ArrayList<ItemInfo2> dragItems = MultiPickManager.getInstance().copyItems();
                resetDragItems(dragItems);
                startMultiDrag(dragItems);
                refreshDraggedItems(dragItems);
                VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEventWithUser("009|004|234|097", false);
            } else {
                // Single drag order: prepare the icon, hand this presenter to its parent
                // container, then remove the activation flag.
                onRemoved();
                onAttachView(mItemIcon);
                onDragStart();
            }
            Trace.traceEnd(Trace.TRACE_TAG_VIEW);

        }
    }

    public ItemIcon getItemIcon() {
        return mItemIcon;
    }

    /** FolderEditor: launches the app from the given screen coordinates (see launchApp). */
    @Override
    public void setCoordinates(int[] coordinates) {
        launchApp(coordinates);
    }

    /** FolderEditor: the item is picked in persistent multi-select (see onPicked). */
    @Override
    public void refresh() {
        onPicked();
    }

    /** LauncherItem: the item's attribute was bound again; its badge count follows it. */
    @Override
    public void bindInfo(ItemAttribute attribute) {
        updateNotificationNum(attribute);
    }

    /** FolderEditor: an item info was set as the icon's tag (see showLaunch). */
    @Override
    public void addInfo(ItemInfo2 info) {
        showLaunch(info);
    }

    /** Clears the icon's pressed look. */
    public void resetPressedState() {
        mItemIcon.setIconPressed(false);
    }

    /**
     * 持久多选后选中直接点击，直接多选，不需要长按
     */
    public void onPicked() {
        // Items in container -101 cannot be picked.
        if (getItemContainer() == -101L) {
            Logger.error(TAG, "onPicked, hotseat item return! " + getTitle());
            return;
        }

        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return;
        }
        // A workspace icon tapped in MENU_ALL_APPS only notifies the drawer controller and is not
        // toggled.
        if (launcher.isMenuAllApps() && !(mItemIcon instanceof AllAppIcon)) {
            notifyDrawerController(launcher);
            return;
        }

        // Below the limit any item toggles. At the limit only an already picked item can be
        // unpicked, and an unpicked one gets a toast.
        if (!MultiPickManager.getInstance().isFull()) {
            // 未到达多选上限,仍可以多选
            if (itemInfo != null) {
                // The announcement and delegate are chosen from the state before the toggle: a
                // picked item is about to be unpicked.
                boolean wasPicked = itemInfo.isPicked();
                // Unpicking keeps the check mark visible and sets the checked delegate to the
                // unpicked labels.
                if (wasPicked && mItemIcon != null) {
                    mItemIcon.setCheckVisible(true);
                    TalkBackManager.getInstance().sendAnnouncement(mContext.getString(2131887284) + mItemIcon.getTitle());
                    if (Launcher.getInstance() != null && (Launcher.getInstance().isMenuAllApps()
                            || Launcher.getInstance().isMenuHandState())) {
                        // Four items per row. For example, position 9 gives row 2 and column 1.
                        int rowId = mPosition / 4;
                        int colId = mPosition % 4;
                        TalkBackManager.setGridItemDelegate(mItemIcon, mContext.getString(2131887417),
                                launcher.isMenuAllApps() ? mContext.getString(2131887502)
                                : mContext.getString(2131887495), true, false, rowId, colId);
                    } else {
                        TalkBackManager.setCheckedDelegate(mItemIcon, mContext.getString(2131887417),
                                launcher.isMenuAllApps() ? mContext.getString(2131887502)
                                : mContext.getString(2131887495), true, false);
                    }
                } else if (mItemIcon != null) {
                    // Picking shows the folder badge and sets delegates whose last flag is true,
                    // marking the item as checked.
                    TalkBackManager.getInstance().sendAnnouncement(mContext.getString(2131887289) + mItemIcon.getTitle());
                    mItemIcon.showFolderBadge(true);
                    if (Launcher.getInstance() != null && (Launcher.getInstance().isMenuAllApps()
                            || Launcher.getInstance().isMenuHandState())) {
                        int rowId = mPosition / 4;
                        int colId = mPosition % 4;
                        TalkBackManager.setGridItemDelegate(mItemIcon, mContext.getString(2131887285),
                                launcher.isMenuAllApps() ? mContext.getString(2131887502)
                                : mContext.getString(2131887495), true, true, rowId, colId);
                    } else {
                        TalkBackManager.setCheckedDelegate(mItemIcon, mContext.getString(2131887285),
                                launcher.isMenuAllApps() ? mContext.getString(2131887502)
                                : mContext.getString(2131887495), true, true);
                    }


                }

                // Toggled after the accessibility updates, then synced to MultiPickManager,
                // listeners notified, and menu previews refreshed.
                itemInfo.setPicked(!wasPicked, true);
                MultiPickManager.getInstance().setPicked(itemInfo.isPicked(), itemInfo);
                MultiPickManager.getInstance().notifyListener();
                if (Launcher.getInstance() != null) {
                    Launcher.getInstance().getWorkspacePreview().updateMenuPreviews("itemIcon pick");
                }
            }

        } else {
            // 只有选中状态下可以取消多选
            if (itemInfo != null && itemInfo.isPicked()) {
                // Unpicking at the limit repeats the same sync steps without the accessibility
                // changes.
                mItemIcon.setCheckVisible(true);
                itemInfo.setPicked(!itemInfo.isPicked(), true);
                MultiPickManager.getInstance().setPicked(itemInfo.isPicked(), itemInfo);
                MultiPickManager.getInstance().notifyListener();
                if (Launcher.getInstance() != null) {
                    Launcher.getInstance().getWorkspacePreview().updateMenuPreviews("itemIcon pick");
                }
            } else if (itemInfo != null && !itemInfo.isPicked()) { // 未选中时弹出提示
                if (mContext != null) {
                    // The limit toast is shown on the Launcher instance and reported under a fixed
                    // event id.
                    String mTotalLimitedCountToast = mContext.getResources().getString(2131886939);
                    Toast.makeText(Launcher.getInstance(), mTotalLimitedCountToast, Toast.LENGTH_SHORT).show();
                    VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEventWithUser("015|001|02|097", false);
                }
            }
        }
        // Drawer icons skip the toolbar messages below.
        if (mItemIcon instanceof AllAppIcon) {
            return;
        }
        // 是否第一个加入已多选中的item，调用设置MultiPickToolbar 的enable 状态
        if (MultiPickManager.getInstance().getCount() == 1) {
            // The count is read after the toggle. The first pick (count 1) sends message 31 to
            // thumbnail and menu, the last unpick (count 0) sends message 32 to both, and counts
            // above 1 send 31 to the bottom bar.
            LauncherMessage editMessage = new LauncherMessage(31, LauncherMessage.Target.THUMBNAIL);
            ResponsibilityChainManager.getInstance().sendRequest(editMessage);
            LauncherMessage menuMessage = new LauncherMessage(31, LauncherMessage.Target.MENU);
            ResponsibilityChainManager.getInstance().sendRequest(menuMessage);
        } else if (MultiPickManager.getInstance().getCount() == 0) {  // 全部移除多选后，MultiPickToolbar 不可用
            LauncherMessage editMessage = new LauncherMessage(32, LauncherMessage.Target.THUMBNAIL);
            ResponsibilityChainManager.getInstance().sendRequest(editMessage);
            LauncherMessage menuMessage = new LauncherMessage(32, LauncherMessage.Target.MENU);
            ResponsibilityChainManager.getInstance().sendRequest(menuMessage);
        } else if (MultiPickManager.getInstance().getCount() > 1) {
            // With two or more picked items only the bottom bar is told, because thumbnail and
            // menu were already enabled by the first pick.
            LauncherMessage bottomMessage = new LauncherMessage(31, LauncherMessage.Target.BOTTOMBAR);
            ResponsibilityChainManager.getInstance().sendRequest(bottomMessage);
        }

    }
    /** Opens the system app details page of the item (see startAppDetails). */
    public void showAppInfo(ItemInfo2 info) {
        startAppDetails(info);
    }

    /** Adds (isAdd) or removes the clone of the item's app, then runs wrapRun (see addAppClone). */
    public void startCloneApp(ItemInfo2 info, boolean isAdd, Runnable wrapRun) {
        addAppClone(info, isAdd, wrapRun);
    }
}
