/*
 * Presents the launcher's edit menu and the widgets dragged out of it. Launcher messages whose
 * target is ALL or MENU reach handleItem, which hides or reshows the menu around an app pick,
 * refreshes backgrounds and sends state changes to handleStateChanged. That method maps each pair
 * of old and new launcher states to opening, closing, showing or hiding mMenuRootContainer, to
 * TalkBack announcements, and to the mIsAppPicked and mIsInSetting flags. For widget drags,
 * onItemAdded starts the drag and onDragStart preloads the widget through two runnables posted on
 * mHandler: one binds an id, the other inflates a hidden host view into the drag layer. onDragEnd
 * and cleanupPreloadedWidget cancel and remove that work, and a failed drop animates the drag view
 * back to its source.
 */
package app.workspace;

import android.os.Build;
import android.content.pm.PackageManager;
import android.content.pm.ApplicationInfo;
import android.content.ComponentName;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.LauncherAppWidgetInfo;
import app.util3.LauncherUtilities;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;

import androidx.core.view.ViewCompat;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.changed.shakechanged.ShakeChangedManager;
import com.evmerel.launcher2.cts.CtsUserManager;
import com.evmerel.launcher2.data.info.WidgetItemInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.DragLayer;
import com.evmerel.launcher2.ui.MenuStatusReporter;
import com.evmerel.launcher2.ui.WorkspacePreview;
import com.evmerel.launcher2.ui.allapps.AllWidgetContainerView;
import com.evmerel.launcher2.ui.allapps.DrawerContainerView;
import com.evmerel.launcher2.ui.indicator.SliderIndicator;
import com.evmerel.launcher2.ui.menu.MenuItemView;
import com.evmerel.launcher2.ui.menu.MenuRootContainer;
import com.evmerel.launcher2.ui.menu.MenuTabHost;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetHostView;

import app.launcher.accessibility.TalkBackManager;
import app.launcher.base.ResponsibilityItem;
import app.drag.DragController;
import app.drag.InfoItemView;
import app.launcher.contract.LauncherSurface;
import app.drag.DragObject;
import app.drag.DragState;
import launcher.message.LauncherMessage;
import launcher.message.StateChangeMessage;
import launcher.message.WidgetMessage;
import com.android.launcher3.util.LogUtils;
import multiselect.MultiSelectManager;
import util.MenuUtils;
import app.theme.ThemeUtils;
import app.widget.AppWidgetResizeFrame;
import app.widget.PendingAddWidgetInfo;
import widget.WidgetSizeUtils;

import java.util.ArrayList;

public class MenuPresenter extends ResponsibilityItem implements LauncherSurface {
    private static final String TAG = "Launcher.MenuPresenter";

    /**
     * Scratch objects shared by every instance: getDefaultOptionsForWidget and onDropCompleted
     * overwrite them on each call, so they carry nothing from one call to the next.
     */
    public static Rect sTmpRect = new Rect();
    public static int[] sTmpLocation = new int[2];
    /**
     * Both interpolators use the same cubic curve through control points (0.25, 0.1) and (0.25,
     * 1); they drive the position and the alpha of the failed-drop return animation.
     */
    public static PathInterpolator sMotionInterpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1);
    public static PathInterpolator sAlphaInterpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1);
    public View mItemView;
    /**
     * This class never sets it to a new widget; it only restores or clears it. Widget preloading
     * in onDragStart and the cleanup in onDragEnd run only while it is non-null.
     */
    public LauncherAppWidgetInfo mWidgetInfo;
    /**
     * Copy of the dragged widget's pending info, made in onDragStart. The inflate runnable fills
     * its hostView, and cleanupPreloadedWidget checks that hostView to decide whether a view must
     * leave the drag layer.
     */
    public PendingAddWidgetInfo mCreateAddWidgetInfo = null;

    public boolean mResetFromDrag = false;
    /**
     * -1 means no id is waiting. The bind runnable stores the allocated id; the inflate runnable
     * returns early on -1 and sets the field back to -1 once the host view is built.
     */
    public int mWidgetLoadingId = -1;
    /**
     * Created in the constructor with no Looper argument, so it posts to the constructing thread's
     * Looper; both preload runnables run there, and cleanup removes them from it.
     */
    public Handler mHandler;
    /**
     * 待加载Widget执行的runnable.
     */
    public Runnable mInflateWidgetRunnable = null;

    /**
     * 绑定Widget执行的runnable.
     */
    public Runnable mBindWidgetRunnable = null;
    public MenuTabHost mTabHost;
    public boolean mPreloading = false;

    /** The toast that dragging is disabled in the drawer was shown once already. */
    public boolean toastShown = false;

    public boolean isToastShown() {
        return toastShown;
    }

    public void setToastShown(boolean shown) {
        toastShown = shown;
    }
    public MenuRootContainer mMenuRootContainer;
    public Context mContext;

    /**
     * The constructing thread must have a Looper, since new Handler() without arguments uses it.
     */
    public MenuPresenter(Context context, MenuRootContainer view) {
        mContext = context;
        mMenuRootContainer = view;
        mHandler = new Handler();
    }

    public void hideWidgetContainer(boolean animated) {
        // Only an animated call with a CTS user present does anything; a missing launcher, drawer
        // or widget container ends the call silently.
        if (CtsUserManager.getInstance().getCtsUser() != null
                && animated) {
            Launcher launcher = Launcher.getInstance();
            if (launcher == null) {
                return;
            }
            DrawerContainerView drawer = launcher.getDrawerContainerView();
            if (drawer == null) {
                return;
            }

            AllWidgetContainerView allWidgetView = drawer.getWidgetContainerView();
            if (allWidgetView == null) {
                return;
            }
            allWidgetView.animateVisibility(500, 4, null);
        }
    }

    public void onWidgetEvent(WidgetMessage dragEvent) {
        // hideWidgetContainer returns without action when animated is false, whatever the CTS user
        // state.
        hideWidgetContainer(false);
    }

    public boolean accept(InfoItemView dragItem) {
        return true;
    }

    public void onDragStart(DragObject dragObject) {
        // The menu hides once when, in menu state, a drag starts whose source is neither the menu
        // itself nor the workspace preview; setting mIsAppPicked keeps later drag starts from
        // hiding it again.
        if (Launcher.getInstance() != null && Launcher.getInstance().isMenuState()
                && DragController.getInstance().getDragObject() != null
                && DragController.getInstance().getDragObject().getCurrentDragSource() != null
                && !(DragController.getInstance().getDragObject().getCurrentDragSource() instanceof MenuRootContainer)
                && !(DragController.getInstance().getDragObject().getCurrentDragSource() instanceof WorkspacePreview)
                && !mMenuRootContainer.mIsAppPicked) {
            mMenuRootContainer.hideMenu(true);
            mMenuRootContainer.mIsAppPicked = true;
        }
        if (mWidgetInfo == null) {
            return;
        }
        LogUtils.d(TAG, "onDragStart mCreateAddWidgetInfo: " + mCreateAddWidgetInfo);
        // A preload left from an earlier drag is cleared first. cleanupPreloadedWidget also nulls
        // mWidgetInfo, so the value is saved before the call and put back after it.
        if (mCreateAddWidgetInfo != null) {
            LauncherAppWidgetInfo widgetInfo = mWidgetInfo;
            cleanupPreloadedWidget();
            mWidgetInfo = widgetInfo;
        }
        // The widget's pending info is the tag of the attached view's parent, so onAttachView must
        // have run and that tag must be a PendingAddWidgetInfo. A copy of it becomes
        // mCreateAddWidgetInfo before preloading starts.
        View mIteView = (View) mItemView.getParent();
        PendingAddWidgetInfo info = (PendingAddWidgetInfo) mIteView.getTag();

        preloadWidget(mCreateAddWidgetInfo = new PendingAddWidgetInfo(info));
    }

    public void onDragEnd(DragObject dragObject) {
        // Acts only on a widget drag. After the preload is cleaned up, the menu root container is
        // removed as a drag listener, undoing the registration made on entering DRAG or MENU_DRAG.
        if (mWidgetInfo == null) {
            return;
        }
        LogUtils.d(TAG, "onDragStart onDragEnd ");
        cleanupPreloadedWidget();
        DragController.getInstance().removeDragListener(mMenuRootContainer);
    }

    public void onItemsChanged(ArrayList<ItemInfo2> models) {

    }

    public void onDragBegin(DragObject dragObject, boolean isInteractive) {

    }

    public void onAttachView(View view) {
        // The attached view supplies the pending info through its parent's tag and later receives
        // the preloaded host view as its own tag.
        mItemView = view;
    }

    public void onItemAdded(InfoItemView dragItem) {
        LogUtils.d(TAG, "preStartDrag dragItem = " + dragItem);
        if (dragItem == null) {
            LogUtils.w(TAG, "MenuPresenter startDrag with DragItem is null.");
            return;
        }

        // The menu root container is the drag source; a null drag object from the controller means
        // no drag starts, and nothing else happens.
        DragObject dragObject = DragController.getInstance().startDragFromItem(mMenuRootContainer, dragItem, new DragState());
        if (dragObject != null) {
            beginDragShared(dragObject, dragItem);
        }
    }

    /**
     * 启动拖拽。在 onItemAdded后调用。
     *
     * @param dragObject 拖拽对象
     * @param dragItem   拖拽item数据
     */
    public final void beginDragShared(DragObject dragObject, InfoItemView dragItem) {
        if (dragObject == null || dragItem == null) {
            LogUtils.e(TAG, "WorkspacePreview beginDragShared,but dragObject or dragLayout is null");
        }
        DragController.getInstance().startDrag(dragObject, null);
    }

    public final void preloadWidget(PendingAddWidgetInfo createAddWidgetInfo) {
        LogUtils.d(TAG, "preloadWidget info = " + createAddWidgetInfo);
        final PendingAddWidgetInfo info = createAddWidgetInfo;
        final AppWidgetProviderInfo providerInfo = info.getProviderInfo();
        // Size options are computed from the widget's spans before the configure check, so both
        // paths get the same values.
        final Bundle options = getDefaultOptionsForWidget(Launcher.getInstance(), info);
        // 需要配置界面的Widget只保存绑定参数，不预加载
        if (providerInfo.configure != null) {
            info.extras = options;
            return;
        }

        // Binding and inflating are split into two runnables. The inflate step needs the id that
        // the bind step allocates, so it is posted only from inside a successful bind.
        mBindWidgetRunnable = new Runnable() {
            public void run() {
                AppWidgetHost appWidgetHost = Launcher.getInstance().getAppWidgetHost();
                if (appWidgetHost != null) {
                    // A new id is allocated on each run. When bindAppWidgetIdIfAllowed returns
                    // false, which happens when the launcher may not bind that provider, no
                    // inflate is posted and mWidgetLoadingId still holds the allocated id.
                    mWidgetLoadingId = appWidgetHost.allocateAppWidgetId();
                    LogUtils.d(TAG, "Binding widget, id: " + mWidgetLoadingId);
                    boolean allowed = AppWidgetManager.getInstance(Launcher.getInstance().getApplicationContext())
                            .bindAppWidgetIdIfAllowed(
                                    mWidgetLoadingId, providerInfo.provider, options);
                    if (allowed) {
                        mHandler.post(mInflateWidgetRunnable);
                    }
                }
            }
        };

        mInflateWidgetRunnable = new Runnable() {
            public void run() {
                LogUtils.d(TAG, "Inflating widget, id: " + mWidgetLoadingId);
                // -1 here means the bind did not run, or an earlier inflate already used the id.
                if (mWidgetLoadingId == -1) {
                    return;
                }

                // The host comes from the launcher's widget manager, not from the getAppWidgetHost
                // used in the bind step; without it no view is built.
                AppWidgetHost mAppWidgetHost = (Launcher.getInstance().getLauncherAppWidgetManager() == null)
                        ? null : Launcher.getInstance().getLauncherAppWidgetManager().getAppWidgetHost();
                if (mAppWidgetHost == null) {
                    LogUtils.d(TAG, "preloadWidget error, appWidgetHost is null!");
                    return;
                }

                // Two views are made. The first is a LauncherAppWidgetHostView inflated,
                // unattached, from a layout resource; it is registered with the widget manager and
                // later added to the drag layer. The second is the framework view that createView
                // returns for the bound id, which is only stored on info.hostView.
                final LauncherAppWidgetHostView hostView = (LauncherAppWidgetHostView) LayoutInflater.from(
                        Launcher.getInstance()).inflate(2131558579, Launcher.getInstance().getWorkspace(), false);
                Launcher.getInstance().getLauncherAppWidgetManager().addHostView(hostView);
                AppWidgetHostView hostView2 = mAppWidgetHost.createView(LauncherApplication
                        .getInstance(), mWidgetLoadingId, providerInfo);
                // The title setting is written both to the widget info and to the inflated view's
                // title alpha.
                final boolean canShowTile = LauncherUtilities.shouldShowWidgetTitle(info.getProviderInfo());
                mWidgetInfo.setShowTitle(canShowTile);
                hostView.setTitleAlpha(canShowTile);
                info.hostView = hostView2;
                // Invisible, so the preloaded widget is not seen while it sits in the drag layer.
                hostView.setVisibility(View.INVISIBLE);

                // The view is sized as the workspace would size the widget's spans, and it is
                // pinned at the drag layer's top-left corner through a custom position.
                int[] size = Launcher.getInstance().getWorkspace().estimateItemSize(info.getSpanX(), info.getSpanY(), info, false);
                final DragLayer.LayoutParams lp = new DragLayer.LayoutParams(size[0],
                        size[1]);
                lp.y = 0;
                lp.x = 0;
                lp.customPosition = true;
                hostView.setLayoutParams(lp);
                if (mWidgetInfo != null) {
                    // Linking info, view and id lets code that holds the host view find the widget
                    // info through the view's tag.
                    mWidgetInfo.setHostView(hostView);
                    mWidgetInfo.getAttribute().setAppWidgetId(mWidgetLoadingId);
                    hostView.setTag(mWidgetInfo);
                }

                if (mItemView != null) {
                    // The dragged item view now carries the host view as its tag, and the current
                    // drag object is asked to rebuild its preview from it; this needs a drag in
                    // progress.
                    hostView.prepareForDrag();
                    mItemView.setTag(hostView);
                    DragController.getInstance().getDragObject().refreshDragPreview();
                }
                // Reset before the view is added, so a repeated run of this runnable returns at
                // the -1 check.
                mWidgetLoadingId = -1;
                LogUtils.d(TAG, "Adding host view to drag layer");
                Launcher.getInstance().getDragLayer().addView(hostView);
            }
        };
        LogUtils.d(TAG, "About to bind/inflate widget");
        // Only the bind step is posted here; the inflate step follows from it.
        mHandler.post(mBindWidgetRunnable);
    }

    public final void cleanupPreloadedWidget() {
        // Pending runnables are removed first, so no bind or inflate runs after cleanup.
        // mWidgetInfo and mCreateAddWidgetInfo are always cleared, so a caller that still needs
        // the widget info must keep its own reference.
        mHandler.removeCallbacks(mBindWidgetRunnable);
        mHandler.removeCallbacks(mInflateWidgetRunnable);

        // A host view is set on the pending info only after the inflate runnable has run, so
        // before that nothing is removed from the drag layer.
        if (mCreateAddWidgetInfo != null && mCreateAddWidgetInfo.hostView != null) {
            LogUtils.d(TAG, "...removing widget from drag layer");
            // Removes the inflated host view that holds hostView2 from createView, the one added
            // to the drag layer.
            Launcher.getInstance().getDragLayer().removeView(mWidgetInfo.getHostView());
            mCreateAddWidgetInfo.hostView = null;
        }

        mWidgetInfo = null;
        mCreateAddWidgetInfo = null;
    }

    /**
     * 根据Widget的span计算绑定Widget时所需的尺寸参数。
     *
     * @param w    Launcher
     * @param info 待添加的Widget信息
     * @return Widget绑定时使用的尺寸参数
     */
    /**
     * The widget's app targets Android 4.0 or later, where the host already pads widgets, so no
     * default padding is taken off the size options. Unknown packages count as older.
     */
    public static boolean targetsIcsOrLater(Context context, ComponentName provider) {
        // A null provider also yields false, so the default padding is subtracted for it as well.
        if (provider == null) {
            return false;
        }
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(provider.getPackageName(), 0);
            // ICE_CREAM_SANDWICH is API level 14, so a target of 13 or lower returns false.
            return appInfo.targetSdkVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static Bundle getDefaultOptionsForWidget(Launcher w, PendingAddWidgetInfo info) {
        // WidgetSizeUtils fills sTmpRect with the size range: left and top are read below as the
        // minimum width and height, right and bottom as the maximum width and height.
        WidgetSizeUtils.getSizeRange(w, info.getSpanX(),
                info.getSpanY(), sTmpRect);
        Rect padding = new Rect();
        // The padding stays an empty rect, so nothing is subtracted, unless the widget's app
        // targets a level below 14.
        if (!targetsIcsOrLater(w, info.componentName)) {
            padding = AppWidgetHostView.getDefaultPaddingForWidget(w,
                    info.componentName, null);
        }
        float density = w.getResources().getDisplayMetrics().density;
        // Pixel padding is turned into dips and truncated. Example: 8 px left and 8 px right at
        // density 2.0 give (8 + 8) / 2 = 8, so a minimum width of 100 becomes 92.
        int xPaddingDips = (int) ((padding.left + padding.right) / density);
        int yPaddingDips = (int) ((padding.top + padding.bottom) / density);
        Bundle extras = new Bundle();
        extras.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, sTmpRect.left
                - xPaddingDips);
        extras.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, sTmpRect.top
                - yPaddingDips);
        extras.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, sTmpRect.right
                - xPaddingDips);
        extras.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, sTmpRect.bottom
                - yPaddingDips);
        return extras;
    }

    public void onDragFinished(DragObject dragObject, boolean success) {

    }

    public void onItemViewClick(MenuItemView appWidget) {

    }

    public ItemInfo2 getInfo() {
        // Null once cleanupPreloadedWidget has run.
        return mWidgetInfo;
    }

    public View getItemView() {
        return mItemView;
    }

    public void onDropCompleted(DragObject dragObject, boolean success) {
        LogUtils.d(TAG, "onDropCompleted success : " + success);

        // A failed drop is marked cancelled, and its drag view is animated from its current rect
        // in the drag layer to the on-screen position of the drag source's item view, using both
        // shared interpolators.
        if (!success) {
            dragObject.setCancelled(true);
            dragObject.getDragSource().getItemView().getLocationOnScreen(sTmpLocation);
            Launcher.getInstance().getDragLayer().getViewRectRelativeToSelf(dragObject.getCurrentDragView(), sTmpRect);
            Launcher.getInstance().getDragLayer().animateView(
                    dragObject.getCurrentDragView(),
                    sTmpRect.left,
                    sTmpRect.top, sTmpLocation[0],
                    sTmpLocation[1], 1f, 0f, 1f, 1f, 1f,
                    1f, sMotionInterpolator, sAlphaInterpolator, null, 0, 350, null);
        }
    }

    /**
     * 处理菜单相关的事件，始终返回false。
     *
     * @param dragEvent 事件
     * @return 是否处理成功
     */
    @Override
    public boolean handleItem(LauncherMessage dragEvent) {
        // Each message type is matched by its numeric value; every branch returns false, including
        // the break after the layout refresh and any unmatched type.
        switch (dragEvent.getType()) {
            case 20:
                // Passes animated as true, so the widget container is hidden when a CTS user is
                // present.
                hideWidgetContainer(true);
                return false;
            case 31:
                // 拖起应用后关闭菜单
                if (!mMenuRootContainer.mIsAppPicked) {
                    if (LauncherEnvironmentManager.getInstance().getMenuConfig().isSeparateMenuFolder()
                            || Launcher.getInstance().getState() != Launcher.LauncherState.MENU_FOLDER) {
                        mMenuRootContainer.hideMenu(true);
                        mMenuRootContainer.mIsAppPicked = true;
                        MenuStatusReporter.getInstance().onAppPicked(true, "MENU_STATE_APP_PICKED");
                    }
                }
                return false;
            case 32:
                // 松手后重新打开菜单
                if (Launcher.getInstance().getState() == Launcher.LauncherState.MENU
                        || (LauncherEnvironmentManager.getInstance().getMenuConfig().isSeparateMenuFolder()
                        && Launcher.getInstance().isMenuFolderState())) {
                    mMenuRootContainer.showMenu(true);
                    MenuStatusReporter.getInstance().onAppUnpicked(true,
                            Launcher.getInstance().getState(), "MENU_STATE_APP_UNPICKED");
                }
                mMenuRootContainer.mIsAppPicked = false;
                return false;
            case 40:
                // The cast assumes this type always carries a StateChangeMessage; any other
                // message class fails here.
                StateChangeMessage itemClick = (StateChangeMessage) dragEvent;
                onLauncherStateChanged(itemClick.getNewState(), itemClick.getOldState());
                return false;
            case 41:
                if (mMenuRootContainer != null) {
                    // The layout changed: the menu redraws its background for the new layout.
                    mMenuRootContainer.refreshBackgroundColor();
                    mMenuRootContainer.requestLayout();
                }
                break;
            case 47:
                // Each MenuItemView in the scroll effect menu's paged view re-reads its background
                // alpha and sets its color; other children are skipped.
                if (mMenuRootContainer.getTabHost().getScrollEffectMenu() != null) {
                    ViewGroup menuContainer = mMenuRootContainer.getTabHost().getScrollEffectMenu().getPagedView();
                    int count = menuContainer.getChildCount();
                    for (int i = 0; i < count; i++) {
                        if (menuContainer.getChildAt(i) != null && menuContainer.getChildAt(i) instanceof MenuItemView) {
                            MenuItemView view = (MenuItemView) menuContainer.getChildAt(i);
                            view.getBgViewAlphaAndSetBgColor();
                        }
                    }
                }
                return false;
            case 51:
                // The cast is guarded, so a message of this type in another class is ignored.
                if (dragEvent instanceof WidgetMessage) {
                    onWidgetEvent((WidgetMessage) dragEvent);
                }
                return false;
        }

        return false;
    }

    @Override
    public boolean canHandle(LauncherMessage event) {
        LauncherMessage.Target scope = event.target;
        return scope == LauncherMessage.Target.ALL || scope == LauncherMessage.Target.MENU;
    }

    public void onLauncherStateChanged(Launcher.LauncherState newState, Launcher.LauncherState oldState) {
        // Repeating the same state is ignored, so the menu is not reopened or announced again.
        if (newState == oldState) {
            return;
        }
        handleStateChanged(newState, oldState);
    }

    /**
     * 根据新旧状态打开或关闭菜单。
     *
     * @param newState 新状态
     * @param oldState 旧状态
     */
    public final void handleStateChanged(Launcher.LauncherState newState, Launcher.LauncherState oldState) {
        switch (newState) {
            case WORKSPACE:
                // Leaving MENU, MENU_HAND, MENU_ALL_APPS or MENU_SETTING for the workspace clears
                // the multi-selection, closes the menu, announces it, resets both flags, and makes
                // the slider indicator accessible again after MENU hid it.
                if ((oldState == Launcher.LauncherState.MENU || oldState == Launcher.LauncherState.MENU_HAND
                        || oldState == Launcher.LauncherState.MENU_ALL_APPS || oldState == Launcher.LauncherState.MENU_SETTING)
                        && mMenuRootContainer != null) {
                    MultiSelectManager.getInstance().clearSelection(true);
                    mMenuRootContainer.closeMenu(true, true);
                    TalkBackManager.getInstance().sendAnnouncement(mContext.getString(2131887278));
                    mMenuRootContainer.mIsInSetting = false;
                    mMenuRootContainer.mIsAppPicked = false;

                    Launcher launcher = Launcher.getInstance();
                    if (launcher != null) {
                        SliderIndicator indicator = launcher.getSliderIndicator();
                        if (indicator != null) {
                            ViewCompat.setImportantForAccessibility(indicator,
                                    ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_YES);
                        }
                    }
                }
                // Leaving settings also returns the workspace to automatic accessibility and hides
                // the blur view that MENU_SETTING showed.
                if (oldState == Launcher.LauncherState.MENU_SETTING) {
                    if (Launcher.getInstance() != null && Launcher.getInstance().getWorkspace() != null) {
                        ViewCompat.setImportantForAccessibility(Launcher.getInstance().getWorkspace(),
                                ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                    }
                    showBlurView(false);
                }
                break;
            case MENU: {
                if (mMenuRootContainer != null) {
                    // From WORKSPACE and from MENU_HAND the menu opens with a different first
                    // argument. Both paths send the same announcement, plus a second one when
                    // shake is enabled, and reset both flags.
                    if (oldState == Launcher.LauncherState.WORKSPACE) {
                        mMenuRootContainer.openMenu(true, true);
                        TalkBackManager.getInstance().sendAnnouncement(mContext.getString(2131887318));
                        if (ShakeChangedManager.getInstance().isShakeEnabled()) {
                            TalkBackManager.getInstance().sendAnnouncement(mContext.getString(2131887230));
                        }
                        mMenuRootContainer.mIsInSetting = false;
                        mMenuRootContainer.mIsAppPicked = false;
                    } else if (oldState == Launcher.LauncherState.MENU_HAND) {
                        mMenuRootContainer.openMenu(false, true);
                        TalkBackManager.getInstance().sendAnnouncement(mContext.getString(2131887318));
                        if (ShakeChangedManager.getInstance().isShakeEnabled()) {
                            TalkBackManager.getInstance().sendAnnouncement(mContext.getString(2131887230));
                        }
                        mMenuRootContainer.mIsInSetting = false;
                        mMenuRootContainer.mIsAppPicked = false;
                    } else if (oldState == Launcher.LauncherState.MENU_DRAG) {
                        // Back from a menu drag with nothing multi-selected and the menu hidden:
                        // if the drag is over, the menu returns only if an app had been picked; if
                        // a drag from another source is still live, the menu returns at once.
                        if (MultiSelectManager.getInstance().getSelectedCount() <= 0) {
                            if (DragController.getInstance() != null
                                    && DragController.getInstance().getDragObject() == null
                                    && mMenuRootContainer.getVisibility() != View.VISIBLE) {
                                if (mMenuRootContainer.mIsAppPicked) {
                                    mMenuRootContainer.showMenu(true);
                                    mMenuRootContainer.mIsAppPicked = false;
                                }
                            } else if (DragController.getInstance() != null
                                    && DragController.getInstance().getDragObject() != null
                                    && DragController.getInstance().getDragObject().getCurrentDragSource() != null
                                    && mMenuRootContainer.getVisibility() != View.VISIBLE
                                    && !(DragController.getInstance().getDragObject().getCurrentDragSource() instanceof MenuRootContainer)
                                    && !(DragController.getInstance().getDragObject().getCurrentDragSource() instanceof WorkspacePreview)) {
                                mMenuRootContainer.showMenu(true);
                                mMenuRootContainer.mIsAppPicked = false;
                            }
                        }
                    } else if (oldState == Launcher.LauncherState.MENU_FOLDER && Launcher.getInstance() != null
                            && !LauncherEnvironmentManager.getInstance().getMenuConfig().isSeparateMenuFolder()
                            && MultiSelectManager.getInstance().getSelectedCount() <= 0
                            && mMenuRootContainer.getVisibility() != View.VISIBLE) {
                        TalkBackManager.getInstance().sendAnnouncement(mContext.getString(2131887318));
                        mMenuRootContainer.showMenu(true);
                    }
                }
                // Runs on every entry into MENU, whatever the old state: the slider indicator is
                // hidden from accessibility and the status bar is updated.
                MenuUtils.onMenuShown();
                Launcher launcher = Launcher.getInstance();
                if (launcher != null) {
                    SliderIndicator indicator = launcher.getSliderIndicator();
                    if (indicator != null) {
                        ViewCompat.setImportantForAccessibility(indicator,
                                ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    }
                    launcher.updateStatusBar(launcher.getWindow(), true);
                }
                break;
            }
            case MENU_SETTING:
                if (mMenuRootContainer != null) {
                    // Settings open the menu on a fixed tab, set mIsInSetting and show the blur
                    // view, which the WORKSPACE case hides again.
                    mMenuRootContainer.openMenu(true, true);
                    mMenuRootContainer.switchTab("scrool_effect");
                    mMenuRootContainer.mIsInSetting = true;
                    mMenuRootContainer.mIsAppPicked = false;
                }
                showBlurView(true);
                break;
            case USER_FOLDER:
                // Opening a user folder from the menu folder hides a visible menu.
                if (oldState == Launcher.LauncherState.MENU_FOLDER && mMenuRootContainer.getVisibility() == View.VISIBLE) {
                    mMenuRootContainer.hideMenu(true);
                }
                break;
            case MENU_FOLDER:
                if (mMenuRootContainer != null) {
                    // With a separate menu folder, this case only ever reshows the menu: after a
                    // folder drag with no selection, or on return from a user folder. Otherwise,
                    // entering the folder from a visible MENU hides the menu.
                    if (LauncherEnvironmentManager.getInstance().getMenuConfig().isSeparateMenuFolder()) {
                        if (oldState == Launcher.LauncherState.MENU_FOLDER_DRAG
                                && MultiSelectManager.getInstance().getSelectedCount() <= 0
                                && mMenuRootContainer.getVisibility() != View.VISIBLE) {
                            mMenuRootContainer.showMenu(true);
                        }
                        if (oldState == Launcher.LauncherState.USER_FOLDER && mMenuRootContainer.getVisibility() != View.VISIBLE) {
                            mMenuRootContainer.showMenu(true);
                        }
                        break;
                    }
                    if (oldState == Launcher.LauncherState.MENU && mMenuRootContainer.getVisibility() == View.VISIBLE) {
                        mMenuRootContainer.hideMenu(true);
                    }
                }
                break;
            case DRAG:
            case MENU_DRAG:
                // Registers the menu root container for drag events; onDragEnd removes it after a
                // widget drag. Coming from a folder drag counts as an app already picked, so the
                // later MENU case can reshow the menu.
                DragController.getInstance().addDragListener(mMenuRootContainer);
                if (oldState == Launcher.LauncherState.MENU_FOLDER_DRAG) {
                    mMenuRootContainer.mIsAppPicked = true;
                }
                break;
            case MENU_FOLDER_DRAG:
                // A folder drag hides the menu when it begins from a menu drag, or from the menu
                // folder when that folder is separate.
                if (oldState == Launcher.LauncherState.MENU_DRAG) {
                    mMenuRootContainer.hideMenu(true);
                }
                if (LauncherEnvironmentManager.getInstance().getMenuConfig().isSeparateMenuFolder()
                        && oldState == Launcher.LauncherState.MENU_FOLDER) {
                    mMenuRootContainer.hideMenu(true);
                }
                break;
            default:
                break;
        }
    }

    public final void showBlurView(boolean show) {
        Launcher launcher = Launcher.getInstance();
        LogUtils.d(TAG, "show:" + show + ", launcher:" + (launcher != null));
        if (launcher == null) {
            return;
        }
        View blurView = launcher.getBlurView();
        if (blurView == null) {
            LogUtils.d(TAG, "blueView is null");
            return;
        }
        // Alpha is set fully opaque on every call before visibility is switched; hiding uses GONE.
        blurView.setAlpha(1.0f);
        blurView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * 初始化TabHost。
     */
    public void initTabHost() {
        // The tab host is found once by android.R.id.tabhost. Tabs are built only while it has no
        // presenter, and releaseTabHost removes the presenter so the next call builds them again.
        if (mTabHost == null) {
            mTabHost = (MenuTabHost) mMenuRootContainer.findViewById(android.R.id.tabhost);
        }

        if (mTabHost.getPresenter() == null) {
            mTabHost.setPresenter(this);
            mTabHost.initTabs();
        }
    }

    /**
     * 根据当前模式更新滚动特效菜单的背景。
     */
    public void updateScrollEffectMenu() {
        // The menu background follows the wallpaper's gray value and night mode; the scroll effect
        // menu then redraws its selection on it.
        mMenuRootContainer.refreshBackgroundColor();
        if (mMenuRootContainer.getTabHost().getScrollEffectMenu() != null) {
            mMenuRootContainer.getTabHost().getScrollEffectMenu().refreshSelection();
        }
    }

    /**
     * 释放TabHost的资源
     */
    public void releaseTabHost() {
        if (mTabHost != null) {
            // The tab host reference itself is kept, so initTabHost reuses the same view instead
            // of looking it up again.
            mTabHost.clearAllTabs();
            mTabHost.setPresenter(null);
        }
    }

    /** Drops the tabs of the menu; they are built again when the menu opens. */
    public void clearTabs() {
        releaseTabHost();
    }
}
