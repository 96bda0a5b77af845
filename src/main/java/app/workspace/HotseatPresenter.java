/*
 * Presents a single row of launcher items: it binds item views into the row's cell layout, runs
 * every drag-and-drop step over it, and slides or fades the row when the launcher changes state. A
 * drag enters through onDragStart2, which resets the folder flags and records the dragged item.
 * Each onDragOver then maps the finger into layout coordinates, picks a column, and either arms a
 * 250 ms reorder or starts folder feedback, tracked in dragMode. onDragExit turns the folder modes
 * into createUserFolderOnDrop or addToExistingFolderOnDrop, and the drop methods read those flags,
 * so exit has to run before drop for a folder to be made or filled. handleItem routes
 * LauncherMessage types to binding, icon update, deletion, layout and theme handlers.
 */
package app.workspace;

import app.launcher.accessibility.TalkBackManager;
import anim.UnLockAnimManager;
import anim2.AnimatorCallbackAdapter;
import app.launcher.base.ResponsibilityItem;
import app.collection.VersionedList;
import app.util3.LauncherSpecialConstants;
import app.util3.TraceHelper;
import app.launcher.contract.HotseatView;
import app.launcher.contract.ScreenContainer;
import app.launcher.contract.TitledView;
import app.launcher.contract.WorkspaceScreenView;
import app.drag.DragController;
import app.drag.DragObject;
import app.drag.DragState;
import app.drag.DragView;
import app.drag.DropTarget;
import app.drag.InfoItemView;
import app.drag.ItemDragListener;
import executor.ExecutorHolder;
import app.folder.FolderOpenCloseAnimHelper;
import app.grid.DelayedTask;
import app.grid.FailureReporter;
import app.grid.IconFactory;
import app.grid.RegionPointUtil;
import iconstyle.IconStyleChangeTask;
import app.launcher.layout.LayoutSwitchManager;
import log2.Logger;
import launcher.message.AppListMessage;
import message.BindItemsMessage;
import launcher.message.HashMessage;
import launcher.message.LauncherMessage;
import launcher.message.StateChangeMessage;
import launcher.message.ThemeStyle;
import app.launcher.LauncherModel;
import app.layout2.ChangeListener;
import app.layout2.LayoutObserver;
import app.launcher.settings.ScreenScaler;
import app.launcher.style.PelsaLiaManager;
import app.uninstall2.AppExecutors;
import app.uninstall2.PresenterView;
import app.toast.ToastUtil;
import app.launcher.util.HeavyWorker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.PathInterpolator;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.bubblet.LauncherActivityViewContainer;
import com.evmerel.launcher2.changed.wallpaperchanged.LauncherWallpaperManager;
import com.evmerel.launcher2.data.iconcache.IconManager;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.data.info.ItemAttribute;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.ItemLocation;
import com.evmerel.launcher2.data.info.WorkspacePreviewInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;
import com.evmerel.launcher2.exploredesktop.ui.icon.MorphItemIcon;
import com.evmerel.launcher2.popup.PopupContainerWithArrow;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.DragLayer;
import com.evmerel.launcher2.ui.PopupAnimRunnable;
import com.evmerel.launcher2.ui.ShortcutAndWidgetContainer;
import com.evmerel.launcher2.ui.dragndrop.DragViewLayoutParams;
import com.evmerel.launcher2.ui.folder.FolderIcon;
import com.evmerel.launcher2.ui.hotseat.Hotseat;
import com.evmerel.launcher2.ui.hotseat.HotseatCellLayout;
import com.evmerel.launcher2.ui.icon.AppIcon;
import com.evmerel.launcher2.ui.icon.ComponentIcon;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.evmerel.launcher2.ui.icon.ShortcutIcon;
import com.evmerel.launcher2.ui.indicator.SliderIndicator;
import com.evmerel.launcher2.ui.menu.MenuRootContainer;
import com.evmerel.launcher2.ui.originfolder.OriginFolderIcon;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetHostView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves two roles, as a ResponsibilityItem that receives LauncherMessage requests through
 * canHandle and handleItem, and as the ScreenContainer drop target that the drag framework calls.
 * Drag state lives in mutable public fields that the inner listener classes read and write
 * directly.
 */
public class HotseatPresenter extends ResponsibilityItem implements ScreenContainer {

    /**
     * The constructor registers this presenter with the view. The animation, location and
     * wallpaper methods cast it to the concrete Hotseat type.
     */
    public HotseatView hotseat;

    public Context context;

    /**
     * Each animation method cancels both animators before it starts, so only one translate or
     * alpha animation drives the row at a time.
     */
    public ValueAnimator translateAnimator;
    public ValueAnimator alphaAnimator;

    /**
     * Set by onActivityPaused and cleared by onActivityResumed.
     */
    public boolean paused = false;
    public ArrayList<Runnable> pendingTasks = new ArrayList<>();
    /**
     * Bound to the main looper, so the delayed dynamic-icon start and the delayed return animation
     * after a failed drop both run on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The item captured when a drag enters the row. The folder checks compare against it to tell
     * the dragged view apart from the view under it. It is cleared when a drop completes or the
     * activity is destroyed.
     */
    public InfoItemView dragItem = null;

    /**
     * Set when a drag enters. The folder-drop branches of onDropInternal clear it after scheduling
     * their own refresh, so onDragEnd only schedules the 250 ms refresh when no folder drop has
     * done so.
     */
    public boolean dropPending = false;

    /**
     * Reusable buffer for the drag centre. getDragCenter fills it in drag-layer coordinates, and
     * mapToLayout rewrites it in place into cell-layout coordinates.
     */
    public float[] dragVisualCenter = new float[2];
    /**
     * Delays reordering until the finger has rested 250 ms over a new column. dropEndAlarm runs
     * the content refresh after a drop, after 600 ms for folder drops and 250 ms from onDragEnd.
     */
    public DelayedTask reorderAlarm = new DelayedTask();
    public DelayedTask dropEndAlarm = new DelayedTask();

    /**
     * Column last reported by onDragOver. A change of column resets dragMode to none through
     * updateReorderIndex.
     */
    public int reorderIndex = -1;
    /**
     * Column the last reorder moved items to, with -1 for none. onDragOver schedules a new reorder
     * only while this differs from the current column.
     */
    public int lastReorderIndex = -1;
    /**
     * Greatest distance from a cell centre at which folder feedback applies: 0.45 of the cell gap
     * height, scaled further by the row's item scale.
     */
    public float maxFolderDistance;
    /**
     * The alpha value 51 out of 255 is about 20 percent opacity.
     */
    public Paint alphaPaint = new Paint();
    /**
     * Scratch matrix that mapToLayout fills with the inverse of the layout's transform, so no
     * matrix is allocated on every drag-over.
     */
    public Matrix inverseMatrix = new Matrix();
    /**
     * Shared [column, row] result that calculateDrop and computeDrop overwrite. The reorder
     * listener, the folder checks and both drop paths all read and write this same array.
     */
    public int[] targetCell = new int[2];
    /*
        标识是否在下一次拖拽结束创建文件夹
     */
    public boolean createUserFolderOnDrop = false;
    /*
        标识是否在下一次拖拽结束添加到文件夹
     */
    public boolean addToExistingFolderOnDrop = false;
    /**
     * folderAlarm's listener is cleared by clearReorderFeedback; overflowAlarm is reset whenever
     * the mode returns to none, preview or reorder.
     */
    public final DelayedTask folderAlarm = new DelayedTask();
    public final DelayedTask overflowAlarm = new DelayedTask();
    /**
     * Listener that started the current folder preview, kept so clearReorderFeedback can undo the
     * cell animations it triggered.
     */
    public FolderPreviewListener folderPreviewListener = null;

    /**
     * Folder icon being opened for an add-to-folder hover. clearFolderPreview cancels its pending
     * open or hides its composite view and drops the reference.
     */
    public FolderIcon folderIcon = null;
    public OriginFolderIcon originFolderIcon = null;
    /**
     * Makes sure the dynamic icon animation is queued at most once between an activity start and
     * the next stop.
     */
    public boolean hasAnim = false;
    /**
     * While true, onDragOver ignores the drag. setScreenEnabled(true) sets it, and unlockRunnable
     * clears it 210 ms later.
     */
    public boolean dragLocked = false;
    public Runnable unlockRunnable = new Runnable() {
        @Override
        public void run() {
            dragLocked = false;
        }
    };
    /**
     * Delays showing the workspace indicator until the drag has stayed over the indicator area for
     * 400 ms.
     */
    public DelayedTask indicatorAlarm = new DelayedTask();

    /**
     * Runs 250 ms after onDragOver schedules it. It computes the free cell nearest the stored drag
     * centre and animates the dragged view's placeholder into that cell.
     */
    public class ReorderAlarmListener implements DelayedTask.TimeoutListener {
        public float[] dragVisualCenter;
        public DragObject dragObject;
        public View dragView;

        public ReorderAlarmListener(float[] dragVisualCenter, DragObject dragObject, View dragView) {
            this.dragVisualCenter = dragVisualCenter;
            this.dragObject = dragObject;
            this.dragView = dragView;
        }

        @Override
        public void onTimeout(DelayedTask delayedTask) {
            // The row content can be gone by the time the alarm fires, so it is fetched again
            // here.
            CellLayout containerContent = hotseat.getContent();
            if (containerContent == null) {
                return;
            }
            try {
                int[] resultSpan = new int[2];
                List<View> ignoreViewList = new ArrayList<>();
                ignoreViewList.add(dragView);
                // Computes a 1x1 placement that ignores the dragged view itself, writing the
                // column and row into targetCell and the span into resultSpan.
                containerContent.computeDrop((int) dragVisualCenter[0], (int) dragVisualCenter[1], 1, 1, 1, 1, ignoreViewList, targetCell, resultSpan, 1);
                // Recording the column stops onDragOver from scheduling another reorder while the
                // finger stays in the same column.
                lastReorderIndex = targetCell[0];
                // A negative cell means no placement was found: the layout returns to its
                // drag-start state instead of entering reorder mode.
                if (targetCell[0] < 0 || targetCell[1] < 0) {
                    containerContent.onDragStart();
                } else {
                    setDragMode(DRAG_MODE_REORDER);
                }
                containerContent.animateView(dragView, dragObject.getDragView(), targetCell[0], targetCell[1], resultSpan[0], resultSpan[1], false, dragObject);
                // Accessibility feedback is sent only when the target cell differs from the last
                // one announced, so repeated alarms over one cell stay silent.
                if (TalkBackManager.getInstance().isEnabled()) {
                    int targetX = targetCell[0];
                    int targetY = targetCell[1];
                    if (targetX != lastCellX || targetY != lastCellY) {
                        lastCellX = targetX;
                        lastCellY = targetY;
                        // The column is announced 1-based: targetX 0 is spoken as 1.
                        String announcement = String.format(context.getString(2131887305), targetX + 1);
                        TalkBackManager.getInstance().sendAnnouncement(announcement);
                    }
                }
            } catch (Exception e) {
                // Exceptions are caught and logged so a failure while animating cannot escape the
                // alarm callback.
                Logger.errorWithThrowable("Launcher.HotseatPresenter", "ReorderAlarmListener e :", e);
            }
        }
    }

    /**
     * Starts the two-icon folder preview on the icon at a fixed cell. manageFolderFeedback builds
     * it and calls onTimeout directly instead of scheduling folderAlarm, so the preview starts on
     * the same drag-over event.
     */
    public class FolderPreviewListener implements DelayedTask.TimeoutListener {
        public final CellLayout layout;
        public final int cellX;
        public final int cellY;
        public final ItemInfo2 dragInfo;

        public FolderPreviewListener(CellLayout layout, int cellX, int cellY, ItemInfo2 dragInfo) {
            this.layout = layout;
            this.cellX = cellX;
            this.cellY = cellY;
            this.dragInfo = dragInfo;
        }

        @Override
        public void onTimeout(DelayedTask delayedTask) {
            // The view at the cell is cast to ItemIcon; an empty cell gives null and the preview
            // is skipped.
            ItemIcon cell = (ItemIcon) layout.getViewAt(cellX, cellY);
            if (cell == null) {
                Logger.error("Launcher.HotseatPresenter", "cell is null, return");
                return;
            }

            // 开始文件夹预览状态
            cell.updateCellIcon(true);
            // Pending cell animations are cleared before dragMode switches to preview, which
            // itself resets the reorder alarm.
            layout.clearAnimations();
            // 设置文件夹预览的状态
            setDragMode(DRAG_MODE_FOLDER_PREVIEW);
        }

        /**
         * Called from clearReorderFeedback. It stops any running cell animation on item icons,
         * widget host views and activity containers; other child types are left as they are.
         */
        public void restoreChildStates() {
            ViewGroup shortcutsAndWidgets = layout.getShortcutsAndWidgets();
            if (shortcutsAndWidgets != null) {
                for (int i = 0; i < shortcutsAndWidgets.getChildCount(); i++) {
                    View child = shortcutsAndWidgets.getChildAt(i);
                    if (child instanceof ItemIcon) {
                        ItemIcon cell = (ItemIcon) child;
                        if (cell.isCellAnimRunning()) {
                            cell.resetCellAnim(true);
                        }
                    } else if (child instanceof LauncherAppWidgetHostView) {
                        LauncherAppWidgetHostView widget = (LauncherAppWidgetHostView) child;
                        if (widget.isCellAnimRunning()) {
                            widget.resetCellAnim(true);
                        }
                    } else if (child instanceof LauncherActivityViewContainer) {
                        LauncherActivityViewContainer activityView = (LauncherActivityViewContainer) child;
                        if (activityView.isCellAnimRunning()) {
                            activityView.resetCellAnim(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Registers this presenter with the view, then derives the folder distance limit. For example,
     * a cell gap height of 200 px gives 90 px.
     */
    public HotseatPresenter(Context context, HotseatView hotseat) {
        this.context = context;
        this.hotseat = hotseat;
        this.hotseat.setPresenter(this);
        maxFolderDistance = LauncherEnvironmentManager.getInstance().getCellGapHeight() * 0.45f;
        alphaPaint.setAlpha(51);
    }

    /**
     * Called on a background executor from handleItem type 41 when wallpaper sync is on. It loads
     * wallpaper info on that thread, then posts the background redraw to the launcher's handler.
     * It does nothing if there is no launcher instance or handler.
     */
    private void refreshHotseatWallpaper() {
        Launcher launcher = Launcher.getInstance();
        if (launcher != null && launcher.getHandler() != null) {
            LauncherWallpaperManager.getInstance().loadWallpaperInfo(false, android.app.WallpaperManager.getInstance(launcher));
            if (hotseat instanceof Hotseat) {
                final Hotseat hotseatView = (Hotseat) hotseat;
                launcher.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        hotseatView.updateBackground();
                    }
                });
            }
        }
    }

    /**
     * Any change of column, including the reset to -1 from refreshDragContentState, drops dragMode
     * to none, which clears the folder preview, reorder feedback and overflow alarm.
     */
    public final void updateReorderIndex(int inReorderIndex) {
        if (inReorderIndex != reorderIndex) {
            this.reorderIndex = inReorderIndex;
            setDragMode(DRAG_MODE_NONE);
        }
    }

    /*
        设置拖拽视图的状态模式
     */
    public final void setDragMode(int dragMode) {
        // Entering a mode first tears down what conflicts with it. None clears everything but
        // resets only lastReorderIndex, leaving a pending reorder to fire. Add-to-folder and
        // preview cancel the pending reorder. Reorder keeps the reorder alarm but clears folder
        // feedback. Setting the current mode again does nothing.
        if (dragMode != this.dragMode) {
            if (dragMode == DRAG_MODE_NONE) {
                clearFolderPreview();
                resetReorderState(false);
                clearReorderFeedback();
                clearOverflowAlarm();
            } else if (dragMode == DRAG_MODE_ADD_TO_FOLDER) {
                resetReorderState(true);
                clearReorderFeedback();
            } else if (dragMode == DRAG_MODE_FOLDER_PREVIEW) {
                clearOverflowAlarm();
                clearFolderPreview();
                resetReorderState(true);
            } else if (dragMode == DRAG_MODE_REORDER) {
                clearOverflowAlarm();
                clearFolderPreview();
                clearReorderFeedback();
            }

            this.dragMode = dragMode;
        }
    }

    /**
     * Undoes an add-to-folder hover on either folder icon type and drops both references.
     */
    public final void clearFolderPreview() {
        if (folderIcon != null) {
            folderIcon.cancelOpenAlarm();
            folderIcon = null;
        }
        if (originFolderIcon != null) {
            originFolderIcon.hideCompositeFolder(true);
            originFolderIcon = null;
        }
    }

    /**
     * Restores child animations started by the folder preview and detaches and resets folderAlarm.
     */
    public final void clearReorderFeedback() {
        if (folderPreviewListener != null) {
            folderPreviewListener.restoreChildStates();
            folderPreviewListener = null;
        }
        folderAlarm.setListener(null);
        folderAlarm.reset();
    }

    public final void clearOverflowAlarm() {
        if (overflowAlarm != null) {
            overflowAlarm.setListener(null);
            overflowAlarm.reset();
        }
    }

    /**
     * Passing true also cancels a pending reorder. Both paths set lastReorderIndex to -1, so the
     * next drag-over may schedule a reorder even in the same column.
     */
    public final void resetReorderState(boolean deadChild) {
        if (deadChild) {
            reorderAlarm.reset();
        }
        lastReorderIndex = -1;
    }

    /**
     * Returns false for any input, so bindHotseatItems binds immediately.
     */
    public final boolean deferBindIfPaused(Runnable task, boolean z) {
        return false;
    }

    @Override
    public void onActivityAttachedToWindow() {
    }

    @Override
    public void onActivityDetachedFromWindow() {
    }

    /**
     * Drops the reference to the dragged item so it does not outlive the activity.
     */
    @Override
    public void onActivityDestroy() {
        dragItem = null;
    }

    @Override
    public void onActivityResumed() {
        paused = false;
        onResumeRefresh();
    }

    /**
     * The animation is queued after the unlock animation, with at least 500 ms plus 100 ms: an
     * unlock duration of 800 ms gives 900 ms, and 300 ms gives 600 ms.
     */
    @Override
    public void onActivityStarted() {
        Logger.debug("Launcher.HotseatPresenter", "onActivityStarted mHasAnim: " + hasAnim);
        if (!hasAnim) {
            // 播放热区动态图标动画
            startDynamicIconAnim(Math.max(500L, UnLockAnimManager.getInstance().getAnimDuration()) + 100L, false);
            hasAnim = true;
        }
    }

    /**
     * Clearing the flag lets the next onActivityStarted queue the animation again.
     */
    @Override
    public void onActivityStopped() {
        hasAnim = false;
    }

    @Override
    public void onActivityPaused() {
        paused = true;
    }

    /**
     * Start the hotseat dynamic icon animation.
     * @param delay  start delay time
     */
    public void startDynamicIconAnim(final long delay, final boolean interactiveEffect) {
        // Nothing is scheduled unless the launcher is not loading, sits in the workspace state,
        // has dynamic icons enabled and is not desktop-locked.
        if (Launcher.getInstance() == null) {
            return;
        }
        boolean isDynamicIconEnable = LauncherEnvironmentManager.getInstance().isDynamicIconEnabled();
        Launcher.LauncherState state = Launcher.getInstance().getState();
        boolean isLoading = LauncherEnvironmentManager.getInstance().isLoading();
        if (Logger.isLoggable) {
            Logger.debug("Launcher.HotseatPresenter", "startDynamicIconAnim mDynamicIconEnable is "
                    + isDynamicIconEnable + " isLoading is " + isLoading + " mills:"
                    + delay);
            Logger.debug("Launcher.HotseatPresenter", "launcher state: " + state);
        }
        // 桌面不在加载中而且是桌面状态，则播放热区动态图标
        if (!isLoading && state == Launcher.LauncherState.WORKSPACE && isDynamicIconEnable &&
                !LauncherEnvironmentManager.getInstance().isDesktopLocked()) {
            // The workspace state is checked again when the delay ends, because the launcher may
            // have left it during the wait.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (Launcher.getInstance() != null
                            && Launcher.getInstance().isWorkspaceState2()
                            && hotseat != null) {
                        hotseat.setInteractive(interactiveEffect);
                    }
                }
            }, delay);
        }
    }

    public void onResumeRefresh() {
    }

    /**
     * A drag starts only when the view sits in a ShortcutAndWidgetContainer whose parent
     * CellLayout has this row's view as its parent, so items from other containers are ignored.
     * The controller may decline and return null, in which case nothing more happens.
     */
    @Override
    public void onItemAdded(InfoItemView info) {
        if (info == null) {
            Logger.error("Launcher.Drag", "Hotseat startDrag with DragItem is null.");
            return;
        }
        Logger.debug("Launcher.Drag", "Hotseat preStartDrag.");
        View itemView = info.getItemView();
        boolean canDrag = ((itemView != null) && (itemView.getParent() instanceof ShortcutAndWidgetContainer)
                && ((CellLayout) itemView.getParent().getParent()).getParent() == hotseat);
        if (canDrag) {
            DragState dragState = new DragState();
            DragObject dragObject = DragController.getInstance().startDragFromItem(hotseat, info, dragState);
            if (dragObject != null) {
                beginDragShared(dragObject, info, dragState);
            }
        } else {
            Logger.debug("Launcher.Drag", "Hotseat preStartDrag but can not drag.");
        }
    }

    /**
     * Picks one of three ways to start the drag. With the menu-hand state off and a PresenterView,
     * it shows the popup and hands it the pre-drag condition. With the custom drawer on, it shows
     * a one-time tip and marks it shown. Otherwise it starts a plain drag.
     */
    public final void beginDragShared(DragObject dragObject, InfoItemView info, DragState dragState) {
        if (dragObject == null || info == null) {
            Logger.warn("Launcher.Drag", "Hotseat beginDragShared,but dragObject or dragLayout is null");
            return;
        }
        Logger.debug("Launcher.Drag", "Hotseat beginDragShared.");
        View v = info.getItemView();
        if (Launcher.getInstance() != null && !Launcher.getInstance().isMenuHandState() && v instanceof PresenterView) {
            PopupAnimRunnable popupAnimRunnable = new PopupAnimRunnable();
            PopupContainerWithArrow popupContainerWithArrow = PopupContainerWithArrow.showForIcon((PresenterView) v, info.getInfo(), null, true, popupAnimRunnable);
            if (popupContainerWithArrow != null) {
                dragState.listener = popupContainerWithArrow.createPreDragCondition();
            }
            // With the custom drawer enabled the popup is shown, but the drag is not started from
            // this branch.
            if (!LauncherEnvironmentManager.getInstance().isCustomDrawerEnabled()) {
                DragController.getInstance().startDrag(dragObject, popupAnimRunnable);
            }
        } else if (LauncherEnvironmentManager.getInstance().isCustomDrawerEnabled()) {
            if (Launcher.getInstance() != null) {
                AllAppsContainerPresenter allAppsContainerPresenter = (AllAppsContainerPresenter) Launcher.getInstance().getDragLayer().getPresenter();
                boolean isDrawerReady = allAppsContainerPresenter.hasShownDragTip();
                if (!isDrawerReady) {
                    // The toast shows only while the drawer presenter reports that its drag tip
                    // has not been shown; setDragTipShown(true) below stops it from appearing
                    // again.
                    ToastUtil.showToastIfAllowed(context, context.getResources().getString(2131886882), true);
                    if (Launcher.getInstance().getState() == Launcher.LauncherState.WORKSPACE
                            || Launcher.getInstance().getState() == Launcher.LauncherState.USER_FOLDER) {
                        ExecutorHolder.getInstance().cancelPendingTasks();
                    }
                }
                allAppsContainerPresenter.setDragTipShown(true);
            }
        } else {
            DragController.getInstance().startDrag(dragObject, null);
        }

    }

    /**
     * Without a launcher instance the state stays WORKSPACE, so this returns false. It is true
     * only for a single-item drag while the launcher is in DRAG.
     */
    public final boolean supportsOverflowShow(DragObject dragObject) {
        Launcher.LauncherState state = Launcher.LauncherState.WORKSPACE;
        if (Launcher.getInstance() != null) {
            state = Launcher.getInstance().getState();
        }
        Logger.debug("Launcher.HotseatPresenter", "supportShowOverFlow d.isMultiDrag:" + dragObject.multiDrag + ",state:" + state);
        return !dragObject.multiDrag && state == Launcher.LauncherState.DRAG;
    }

    /**
     * Acts only when the requested visibility differs from the current one, so repeated calls are
     * harmless. Showing expands the slider indicator and may reveal the overflow icon; hiding does
     * the reverse.
     */
    public final void showOrHideWorkspaceIndicator(DragObject dragObject, boolean show) {
        if (show && !isWorkspaceIndicatorVisible()) {
            Logger.debug("Launcher.HotseatPresenter", "showWorkspaceIndicator showWorkspacePreviewAnimation");
            hotseat.getWorkspaceIndicatorContainer().showWorkspacePreview(true, false);
            // 需要显示指示器
            getSliderIndicator().getPresenter().onZoomIn();
            if (supportsOverflowShow(dragObject)) {
                hotseat.getOverFlowIconView().animateToShow(true, true, null);
            }
        } else if (!show && isWorkspaceIndicatorVisible()) {
            Logger.debug("Launcher.HotseatPresenter", "showWorkspaceIndicator hideWorkspacePreviewAnimation");
            hotseat.getWorkspaceIndicatorContainer().hideWorkspacePreview(true, false);

            // 需要简化指示器
            getSliderIndicator().getPresenter().onZoomOut();
            // 转简化状态时，工具栏同步简化
            if (supportsOverflowShow(dragObject)) {
                hotseat.getOverFlowIconView().animateToShow(false, true, null);
            }
        }
    }

    public final boolean isWorkspaceIndicatorVisible() {
        return hotseat.getWorkspaceIndicatorContainer() != null
                && hotseat.getWorkspaceIndicatorContainer().getVisibility() == View.VISIBLE;
    }

    /**
     * The pending indicator alarm is cancelled first, so a queued show cannot reopen the indicator
     * after it has been hidden.
     */
    public final void hideIndicator(DragObject dragObject, String caller) {
        Logger.debug("Launcher.HotseatPresenter", "hideIndicator caller:" + caller);
        indicatorAlarm.setListener((DelayedTask.TimeoutListener) null);
        indicatorAlarm.reset();
        // 修改工具栏指示器的状态
        showOrHideWorkspaceIndicator(dragObject, false);
    }

    /**
     * DragController reports a multi-item drag's result to each source here, and a single item's
     * through onDragBegin; the hotseat settles both the same way.
     */
    @Override
    public void onDragFinished(DragObject dragObject, boolean success) {
        onDragBegin(dragObject, success);
    }

    /**
     * Despite its name, this settles the end of a drag that started here. On success with another
     * drop target, the original view is removed. On failure with dragging disabled, the view is
     * shown again. On any other failure, the view is put back in its recorded cell and animated
     * home after 200 ms.
     */
    @Override
    public void onDragBegin(final DragObject dragObject, boolean success) {
        Logger.debug("Launcher.Drag", "HotseatPresenter ----onDropCompleted");
        if (dragObject == null) {
            Logger.warn("Launcher.Drag", "onDropCompleted--Hotseat-- DragObject is null");
            return;
        }
        InfoItemView dragInfoItem = dragObject.getCurrentDragItem();
        if (dragInfoItem != null && dragInfoItem.getItemView() != null) {
            Logger.debug("Launcher.Drag", "onDropCompleted--Hotseat-- success = " + success);
            if (success) {
                if (dragObject.getDragListener() != hotseat) {
                    removeDragViewFromHotseat(dragObject);
                }
            } else if (dragObject.isDragDisabled() && dragInfoItem.getItemView() != null) {
                dragInfoItem.getItemView().setVisibility(View.VISIBLE);
            } else if (dragInfoItem.getItemView() != null) {
                View itemView = dragInfoItem.getItemView();
                // targetCell takes the view's own coordinates from its layout params, so later
                // code sees the original cell.
                DragViewLayoutParams lp = (CellLayout.LayoutParams) itemView.getLayoutParams();
                targetCell[0] = lp.getX();
                targetCell[1] = lp.getY();
                CellLayout parent = itemView.getParent() != null ? (CellLayout) itemView.getParent().getParent() : null;
                if (parent == null) {
                    Logger.error("Launcher.Drag", " onDropInternal but drag view parent is null.");
                    return;
                }
                // The cell is marked occupied again before item positions are updated, so the
                // neighbours settle around the returning view.
                parent.setOccupiedCell(itemView);
                if (parent instanceof HotseatCellLayout) {
                    ((HotseatCellLayout) parent).updateItemPositions(true, true, true, lp.getCellX());
                }
                final View dragView = dragInfoItem.getItemView();
                // The return animation is posted 200 ms later; 300 is passed as the animation end
                // style.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animateViewIntoPosition(dragObject.getCurrentDragView(), dragView, 300, null);
                    }
                }, 200L);
            }
            dragItem = null;
            return;
        }
        Logger.warn("Launcher.Drag", "onDropCompleted--Hotseat-- dragItem is null");
    }

    /**
     * Removes the original view only when the drag's original info had container -101, the same
     * value accept requires. When the original info is null, no view is removed, but a view that
     * is a DropTarget is still unregistered from the controller.
     */
    public final void removeDragViewFromHotseat(DragObject dragObject) {
        if (dragObject != null && dragObject.getCurrentDragItem() != null
                && dragObject.getCurrentDragItem().getItemView() != null) {
            View itemView = dragObject.getCurrentDragItem().getItemView();
            CellLayout content;
            if (dragObject.getOriginalInfo() != null) {
                if (dragObject.getOriginalInfo().getLocation().getContainer() != -101L) {
                    return;
                }
                content = hotseat.getContent();
            } else {
                content = null;
            }
            if (content != null) {
                // Folder icons are released before removal so their folder resources go with the
                // view.
                if (itemView instanceof FolderIcon) {
                    FolderIcon icon = (FolderIcon) itemView;
                    if (icon != null) {
                        icon.release();
                    }
                }
                content.removeView(itemView);
            }
            if (itemView instanceof DropTarget) {
                DragController.getInstance().removeDropTarget((DropTarget) itemView);
            }
        }
    }

    /**
     * Order matters. The overflow icon shrinks if this row was the last target, the indicator
     * hides unless the drag moved onto it, and then the current dragMode becomes the drop flag
     * that the drop methods read.
     */
    @Override
    public void onDragExit(DragObject dragObject) {
        DropTarget lastDropTarget = dragObject.getDragListener();
        ItemDragListener dragTarget = dragObject.getCurrentDragSource();
        Logger.debug("Launcher.Drag", "HotseatPresenter ----onDragExit lastDropTarget:" + lastDropTarget + ",dragTarget:" + dragTarget);
        if (lastDropTarget == hotseat) {
            hotseat.getOverFlowIconView().animateToScale(false);
        }
        if (lastDropTarget != hotseat.getWorkspaceIndicatorContainer()) {
            hideIndicator(dragObject, "onDragExit");
            if (hotseat.getWorkspaceIndicatorContainer() != null) {
                hotseat.getWorkspaceIndicatorContainer().setVisibility(View.GONE);
            }
        }

        if (Launcher.getInstance() != null) {
            getSliderIndicator().clearRelativeRect();
        }

        // Widget and component drags were never entered by onDragStart2, so their reorder and
        // folder state is left alone.
        if (isWidgetDrag(dragObject)) {
            Logger.debug("Launcher.Drag", "Hotseat onDragExit is drag widget return.");
            return;
        }

        if (isComponentIcon(dragObject)) {
            Logger.debug("Launcher.Drag", "Hotseat onDragExit is drag componenticon return.");
            return;
        }

        reorderAlarm.reset();
        // Folder preview becomes a pending folder creation and add-to-folder becomes a pending
        // add; reorder and none set neither flag.
        if (dragMode == DRAG_MODE_FOLDER_PREVIEW) {
            createUserFolderOnDrop = true;
        } else if (dragMode == DRAG_MODE_ADD_TO_FOLDER) {
            addToExistingFolderOnDrop = true;
        }
        Logger.debugTagged("Launcher.HotseatPresenter", LauncherSpecialConstants.FOLDER_LOG_TAG, "onDragExit: mDragMode = " + dragMode
                + " ,mCreateUserFolderOnDrop = " + createUserFolderOnDrop
                + " ,mAddToExistingFolderOnDrop = " + addToExistingFolderOnDrop);

        // Unregisters the drag listener and resets reorder state, then detaches the reorder
        // alarm's listener so a timeout cannot reorder after the drag has left.
        refreshDragContentState(dragObject, false);
        clearReorderAlarm();
    }

    /**
     * Acts as drag enter for single 1x1 items. It clears both folder flags so a flag left from an
     * earlier drag cannot fire, marks a drop as pending and registers the drag with the content.
     */
    @Override
    public void onDragStart2(DragObject dragObject) {
        if (dragObject == null) {
            return;
        }
        if (isWidgetDrag(dragObject)) {
            Logger.debug("Launcher.Drag", "Hotseat onDragEnter is drag widget return.");
            return;
        }

        if (isComponentIcon(dragObject)) {
            Logger.debug("Launcher.Drag", "Hotseat onDragEnter is drag component return.");
            return;
        }
        Logger.debug("Launcher.Drag", "Hotseat onDragEnter");
        dropPending = true;
        createUserFolderOnDrop = false;
        addToExistingFolderOnDrop = false;

        dragItem = dragObject.getCurrentDragItem();
        dragVisualCenter = dragObject.getDragCenter(dragVisualCenter);

        refreshDragContentState(dragObject, true);
    }

    /**
     * When the drag starts from this row, the original view becomes invisible while its drag copy
     * moves. The drop-completion handler above makes it visible again or removes it.
     */
    @Override
    public void onDragStart(DragObject dragObject) {
        if (dragObject == null) {
            Logger.warn("Launcher.Drag", "Hotseat onDragStart,but dragObject is null");
            return;
        }
        Logger.debug("Launcher.Drag", "onDragStart--Hotseat--");
        InfoItemView dragView = dragObject.getCurrentDragItem();
        if (dragObject.getCurrentDragSource() == hotseat && dragView != null) {
            dragView.getItemView().setVisibility(View.INVISIBLE);
            if (dragView.getInfo() != null) {
                Logger.debug("Launcher.Drag", "onDragStart dragItem title=" + dragView.getInfo().getTitle());
            }
        }
    }

    /**
     * Runs per drag move. It checks indicator hover, skips large items, widgets, locked drags and
     * component icons, maps the centre into layout space, picks a column, updates folder feedback
     * and then decides whether to arm a reorder.
     */
    @Override
    public void onDragOver(DragObject dragObject) {
        if (dragObject == null) {
            Logger.error("Launcher.Drag", "Hotseat DragObject is null");
            return;
        }
        ItemInfo2 item = dragObject.getDragInfo();
        InfoItemView dragItem = dragObject.getCurrentDragItem();
        if (item == null) {
            Logger.error("Launcher.Drag", "Hotseat item is null");
            return;
        }
        // The indicator check comes before the span check, so even multi-cell items can bring up
        // the workspace indicator.
        checkIndicatorHover(dragObject);
        // 拖拽图标是挂件或大于1的图标时，不和容器建立交互关系
        if (item.getSpanY() * item.getSpanX() > 1) {
            return;
        }
        if (isWidgetDrag(dragObject) || dragLocked) {
            Logger.debug("Launcher.Drag", "Hotseat onDragOver is drag widget return.");
            return;
        }

        if (isComponentIcon(dragObject)) {
            Logger.debug("Launcher.Drag", "Hotseat onDragOver is drag componenticon return.");
            return;
        }

        View dragView = dragItem.getItemView();
        ItemLocation location = item.getLocation();
        // Ensure that we have proper spans for the item that we are dropping
        if (location.getSpanX() < 0 || location.getSpanY() < 0) {
            // Negative spans in the item's location are treated as a fatal model error.
            throw new RuntimeException("Improper spans found");
        }
        HotseatCellLayout target = hotseat.getContent();
        if (target == null) {
            return;
        }
        // 位移动画期间不处理拖拽影响
        if (target.mIsAnimating) {
            return;
        }
        // 获取拖拽图标中心点的坐标
        this.dragVisualCenter = dragObject.getDragCenter(this.dragVisualCenter);
        mapToLayout(target, this.dragVisualCenter, null);
        // 计算出当前拖拽位置投射在多少列上
        targetCell = target.calculateDrop((int) dragVisualCenter[0], (int) dragVisualCenter[1], 1, 1, 1, 1, false, targetCell, null);
        updateReorderIndex(targetCell[0]);
        float distance = target.distanceToCell(dragVisualCenter[0], dragVisualCenter[1], targetCell);
        // Folder feedback runs before the reorder check and may move dragMode into preview or
        // add-to-folder, which blocks a reorder on this move.
        manageFolderFeedback(target, targetCell, distance, dragObject);
        Logger.debug("Launcher.Drag", " mTargetCell[" + targetCell[0] + "," + targetCell[1] + "] mLastReorderIndex:" + lastReorderIndex + ",mDragMode:" + dragMode);
        // For example, if the last reorder went to column 2 and the finger is now over column 3, a
        // reorder is scheduled for 250 ms later. Once it fires and records column 3, further moves
        // in column 3 schedule nothing.
        if ((dragMode == DRAG_MODE_NONE || dragMode == DRAG_MODE_REORDER)
                && !reorderAlarm.isActive() && lastReorderIndex != targetCell[0]) {
            ReorderAlarmListener reorderAlarmListener = new ReorderAlarmListener(this.dragVisualCenter, dragObject, dragView);
            reorderAlarm.setListener(reorderAlarmListener);
            reorderAlarm.schedule(250L);
        }
        // In the folder modes, the layout returns to its drag-start state, dropping any reorder
        // displacement.
        if (dragMode == DRAG_MODE_FOLDER_PREVIEW || dragMode == DRAG_MODE_ADD_TO_FOLDER) {
            target.onDragStart();
        }
    }

    /**
     * Tests the drag's initial X and Y against the indicator's rectangle in drag-layer space.
     * Inside it, and only in DRAG or USER_FOLDER_DRAG, it schedules a show if none is pending and
     * the indicator is hidden. Outside it, a pending show is cancelled but a visible indicator is
     * left as it is.
     */
    public final void checkIndicatorHover(DragObject dragObject) {
        Launcher launcher = Launcher.getInstance();
        if (launcher != null) {
            Rect rangeRect = getSliderIndicator().getAnimIndicatorRectRelativeToDragLayer();
            Launcher.LauncherState state = launcher.getState();
            if (rangeRect.contains(dragObject.getInitialX(), dragObject.getInitialY())) {
                if (state == Launcher.LauncherState.DRAG || state == Launcher.LauncherState.USER_FOLDER_DRAG) {
                    // mIndicatorAlarm未激活且indicator未显示
                    // 需要显示
                    if (!indicatorAlarm.isActive() && !isWorkspaceIndicatorVisible()) {
                        scheduleIndicatorShow(dragObject);
                    }
                }
            } else {
                indicatorAlarm.setListener((DelayedTask.TimeoutListener) null);
                indicatorAlarm.reset();
            }
        }
    }

    /**
     * Replacing the listener and rescheduling restarts the 400 ms wait from now.
     */
    public final void scheduleIndicatorShow(DragObject dragObject) {
        DelayedTask.TimeoutListener indicatorAlarmListener = new WorkspaceIndicatorListener(dragObject);
        indicatorAlarm.setListener(indicatorAlarmListener);
        indicatorAlarm.schedule(400L);
    }

    /**
     * Converts a parent-space point into the child's local space in place: it subtracts the
     * child's left and top, then applies the inverse of the child's transform. For example, (300,
     * 150) with left 100, top 50 and no transform becomes (200, 100). A supplied matrix is used as
     * it is instead of the inverse.
     */
    public final void mapToLayout(View child, float[] xy, Matrix originalTransform) {
        Matrix matrix = originalTransform;
        if (originalTransform == null) {
            // 获取当前view相对于parent布局的原始的Matrix
            child.getMatrix().invert(inverseMatrix);
            // 获取一个反转的Matrix矩阵
            matrix = inverseMatrix;
        }

        xy[0] = xy[0] - (float) child.getLeft();
        xy[1] = xy[1] - (float) child.getTop();
        // 将当前XY对应到变换矩阵中
        matrix.mapPoints(xy);
    }

    /**
     * Beyond the distance limit, any folder mode falls back to none. Within it, the view at
     * targetCell is checked for a new folder first and then for an existing folder with room. Each
     * case sets the matching mode, and a mode whose condition no longer holds is dropped back to
     * none.
     */
    public final void manageFolderFeedback(CellLayout layout, int[] targetCell, float distance, DragObject dragObject) {
        Logger.debug("Launcher.Drag", "manageFolderFeedback distance:" + distance + ",mMaxDistanceForFolderCreation:" + maxFolderDistance);
        if (!isWithinFolderDistance(distance, layout)) {
            // 如果拖拽图标正在预览或需要添加到文件夹，表示拖拽偏离了当前单元格
            // 需要标记为none状态
            if (dragMode == DRAG_MODE_FOLDER_PREVIEW || dragMode == DRAG_MODE_ADD_TO_FOLDER) {
                setDragMode(DRAG_MODE_NONE);
            }
            return;
        }

        HotseatCellLayout content = hotseat.getContent();
        if (content == null) {
            return;
        }
        // Reads the field targetCell; the caller in onDragOver passes that same array, so both
        // name the same cell.
        View dropOverView = content.getViewAt(this.targetCell[0], this.targetCell[1]);

        ItemInfo2 info = dragObject.getDragInfo();
        if (info == null) {
            return;
        }
        boolean userFolderPending = willCreateUserFolder(info, dropOverView, false);
        Logger.debug("Launcher.Drag", "userFolderPending :" + userFolderPending + ",mDragMode:" + dragMode);
        // A preview starts only from none or reorder, so moving within an existing preview does
        // not restart it.
        if ((dragMode == DRAG_MODE_NONE || dragMode == DRAG_MODE_REORDER) && userFolderPending && !folderAlarm.isActive()) {
            folderPreviewListener = new FolderPreviewListener(layout, targetCell[0], targetCell[1], info);
            folderPreviewListener.onTimeout(folderAlarm);
        } else {
            boolean willAddToFolder = willAddToExistingUserFolder(dragObject, dropOverView);
            Logger.debug("Launcher.Drag", "willAddToFolder :" + willAddToFolder + ",mDragMode:" + dragMode);
            // Entering add-to-folder opens the folder icon or its composite view and clears cell
            // animations, so neighbours stop shifting under the hovered folder.
            if (willAddToFolder && (dragMode == DRAG_MODE_NONE || dragMode == DRAG_MODE_REORDER)) {
                if (dropOverView instanceof FolderIcon) {
                    folderIcon = (FolderIcon) dropOverView;
                    folderIcon.tryOpenFolder(info, dragObject.multiDrag);
                } else if (dropOverView instanceof OriginFolderIcon) {
                    originFolderIcon = (OriginFolderIcon) dropOverView;
                    originFolderIcon.onDragEnter(dragObject);
                }

                if (layout != null) {
                    layout.clearAnimations();
                }
                setDragMode(DRAG_MODE_ADD_TO_FOLDER);
                return;
            }
            if (dragMode == DRAG_MODE_ADD_TO_FOLDER && !willAddToFolder) {
                setDragMode(DRAG_MODE_NONE);
            }
            if (dragMode == DRAG_MODE_FOLDER_PREVIEW && !userFolderPending) {
                setDragMode(DRAG_MODE_NONE);
            }
        }
    }

    /**
     * Applies the distance limit before the view checks, so a drop far from the cell centre never
     * creates a folder.
     */
    public boolean willCreateUserFolderAt(ItemInfo2 info, CellLayout target, int[] targetCell, float distance, boolean considerTmpPos) {
        if (!isWithinFolderDistance(distance, target)) {
            Logger.debugTagged("Launcher.HotseatPresenter", LauncherSpecialConstants.FOLDER_LOG_TAG, "willCreateUserFolder: distance is over maxDistance, return false");
            return false;
        }
        return willCreateUserFolder(info, target.getViewAt(targetCell[0], targetCell[1]), considerTmpPos);
    }

    /**
     * Same distance gate as above, then the capacity check on the view at the cell.
     */
    public boolean willAddToExistingUserFolderAt(DragObject dragObject, CellLayout targetLayout, int[] targetCell, float distance) {
        if (!isWithinFolderDistance(distance, targetLayout)) {
            Logger.debugTagged("Launcher.HotseatPresenter", LauncherSpecialConstants.FOLDER_LOG_TAG, "willAddToExistingUserFolder: distance is over maxDistance, return false");
            return false;
        }
        return willAddToExistingUserFolder(dragObject, targetLayout.getViewAt(targetCell[0], targetCell[1]));
    }

    /**
     * A view whose temporary cell differs from its real cell is being shifted by a reorder, so it
     * is not treated as a drop target. Otherwise the result is true only for a folder icon of
     * either kind that reports room for all dragged items.
     */
    public boolean willAddToExistingUserFolder(DragObject dragObject, View dropOverView) {
        if (dropOverView != null) {
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) dropOverView.getLayoutParams();
            if (lp.isUseTmpCoords() && (lp.getTmpCellX() != lp.getCellX() || lp.getTmpCellY() != lp.getCellY())) {
                Logger.debugTagged("Launcher.HotseatPresenter", LauncherSpecialConstants.FOLDER_LOG_TAG, "willAddToExistingUserFolder: using temp coords and temp coords are different, return false");
                return false;
            }
        }
        if (dropOverView instanceof FolderIcon) {
            if (((FolderIcon) dropOverView).canAddItems(dragObject.getDragItems())) {
                return true;
            }
        } else if (dropOverView instanceof OriginFolderIcon) {
            if (((OriginFolderIcon) dropOverView).checkFolderSpace(dragObject.getDragItems())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断拖拽图标的内容，是否能够创建文件夹
     *
     * @param info            拖拽图标的内容
     * @param dropOverView    拖拽图标在什么图标之上
     * @param considerTmpPos  是否需要检查放置时创建文件夹的标识
     * @return 是否能够创建文件夹
     */
    public boolean willCreateUserFolder(ItemInfo2 info, View dropOverView, boolean considerTmpPos) {
        // Checks run in order: a view being shifted by a reorder, an empty cell, the dragged view
        // itself, or a missing pending-creation flag when considerTmpPos is set all return false.
        // A morph icon larger than 1x1 is rejected next. Only then are the types compared.
        if (dropOverView != null) {
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) dropOverView.getLayoutParams();
            // 图标跟随手指移动,当前位置还没有停靠在该图标上
            if (lp.isUseTmpCoords() && (lp.getTmpCellX() != lp.getCellX() || lp.getTmpCellY() != lp.getCellY())) {
                Logger.debugTagged("Launcher.HotseatPresenter", LauncherSpecialConstants.FOLDER_LOG_TAG,
                        "willCreateUserFolder: using temp coords and temp coords are different, return false");
                return false;
            }
        }
        // 拖拽视图是否在当前单元格中
        boolean hasntMoved = dragItem != null && dropOverView == dragItem.getItemView();

        // considerTmpPos is passed as true from acceptsDrop, so there the flag recorded at drag
        // exit must be set; onDragOver passes false and ignores the flag.
        if (dropOverView == null || hasntMoved || (considerTmpPos && !createUserFolderOnDrop)) {
            Logger.debugTagged("Launcher.HotseatPresenter", LauncherSpecialConstants.FOLDER_LOG_TAG,
                    "willCreateUserFolder: dropOverView is null or hasntMoved or mCreateUserFolderOnDrop is false, return false");
            return false;
        }

        // 拖拽的变形图标不是1x1时,返回创建文件夹失败
        if (dragItem != null && dragItem.getItemView() instanceof MorphItemIcon) {
            if ((info.getSpanX() > 1 || info.getSpanY() > 1)) {
                Logger.debugTagged(
                        "Launcher.HotseatPresenter", LauncherSpecialConstants.FOLDER_LOG_TAG,
                        "willCreateUserFolder: morphItemIcon is not 1x1, return false");
                return false;
            }
        }

        // 放置的目标图标（放置到那个图标上），是否是快捷方式图标而不是文件夹
        boolean aboveShortcut = !(dropOverView instanceof FolderIcon) && !(dropOverView instanceof OriginFolderIcon) && (dropOverView instanceof ShortcutIcon);

        // 拖拽图标的类型是否可以放入文件夹
        boolean willBecomeShortcut = (info.getAttribute().getItemType() == 30
                || info.getAttribute().getItemType() == 31
                || info.getAttribute().getItemType() == 32
                || info.getAttribute().getItemType() == 40
                || info.getAttribute().getItemType() == 41
                || info.getAttribute().getItemType() == 42
                || info.getAttribute().getItemType() == 35);
        Logger.debug("Launcher.HotseatPresenter", "aboveIcon: " + aboveShortcut + ", willBecomeShortcut: " + willBecomeShortcut);
        return (aboveShortcut && willBecomeShortcut);
    }

    /**
     * For a HotseatCellLayout the base limit is scaled by its item scale: a 90 px limit at scale
     * 0.8 allows 72 px, so a distance of 72 qualifies and 72.5 does not.
     */
    public final boolean isWithinFolderDistance(float distance, CellLayout target) {
        float maxDistance = maxFolderDistance;
        if (target instanceof HotseatCellLayout) {
            maxDistance = maxFolderDistance * ((HotseatCellLayout) target).getItemScale();
        }
        return distance <= maxDistance;
    }

    /**
     * Repeated notifications of the same state are ignored. Otherwise the row animates first, then
     * the content presenter is told, receiving oldState as its first argument and state second.
     */
    @Override
    public void onLauncherStateChanged(Launcher.LauncherState state, Launcher.LauncherState oldState) {
        Logger.debug("Launcher.HotseatPresenter", "handleWorkspaceStateChange state:  " + state);
        if (oldState == state) {
            Logger.debug("Launcher.HotseatPresenter", "handleWorkspaceStateChange while old state equals new state, return");
            return;
        }
        handleLauncherStateChanged(state, oldState);
        notifyContentWorkspaceState(state, oldState);
    }

    /**
     * Maps each transition to a row animation. Fading comes from translateUpHotseat; slide and
     * fade come from animateHotseatDown. Pairs not listed leave the row untouched.
     */
    public final void handleLauncherStateChanged(Launcher.LauncherState state, final Launcher.LauncherState oldState) {
        Logger.debug("Launcher.HotseatPresenter", "handleLauncherStateChanged newState = " + state + ", oldState = " + oldState);
        switch (state) {
            case WORKSPACE:
                // Returning from any menu state slides the row back into place. Alpha is animated
                // only when the menu drawer is not open.
                if (oldState == Launcher.LauncherState.MENU || oldState == Launcher.LauncherState.MENU_HAND
                        || oldState == Launcher.LauncherState.MENU_ALL_APPS
                        || oldState == Launcher.LauncherState.MENU_ALL_APPS_DRAG
                        || oldState == Launcher.LauncherState.MENU_SETTING) {
                    Launcher activity = Launcher.getInstance();
                    MenuRootContainer menuContainer;
                    boolean isMenuOpenState = activity != null && (menuContainer = activity.getMenuContainer()) != null
                            && menuContainer.isDrawerOpened();
                    // 这儿显示图标动画
                    animateHotseatDown(true, false, !isMenuOpenState);
                } else if (oldState == Launcher.LauncherState.USER_FOLDER || oldState == Launcher.LauncherState.USER_FOLDER_DRAG) {
                    translateUpHotseat(true, false);
                } else if (oldState == Launcher.LauncherState.LAYOUT_SWITCH) {
                    if (hotseat instanceof Hotseat) {
                        ((Hotseat) hotseat).updateLayout();
                    }
                    updateHotseatItemsLayout();
                } else if (oldState == Launcher.LauncherState.DRAG) {
                    if (hotseat instanceof Hotseat) {
                        ((Hotseat) hotseat).updateLayout();
                    }
                }
                break;
            case DRAG:
                // From USER_FOLDER_DRAG the row fades back in. From MENU it slides back into
                // place, animated and visible, since hide is false. Other old states leave it
                // alone.
                if (oldState == Launcher.LauncherState.USER_FOLDER_DRAG) {
                    translateUpHotseat(true, false);
                } else if (oldState != Launcher.LauncherState.WORKSPACE) {
                    if (oldState == Launcher.LauncherState.MENU) {
                        translateDownHotseat(true, false);
                    }
                }
                break;
            case MENU_DRAG:
            case MENU_FOLDER_DRAG:
            case MENU_FOLDER:
                if (oldState == Launcher.LauncherState.USER_FOLDER) {
                    translateDownHotseat(false, true);
                }
                break;
            case MENU:
                // Only the move from WORKSPACE animates the hide; every other old state hides the
                // row at once.
                if (oldState == Launcher.LauncherState.WORKSPACE) {
                    translateDownHotseat(true, true);
                } else if (oldState == Launcher.LauncherState.MENU_HAND) {
                    translateDownHotseat(false, true);
                } else {
                    translateDownHotseat(false, true);
                }
                break;
            case MENU_SETTING:
                translateDownHotseat(false, true);
                break;
            case ALL_APPS:
                if (oldState == Launcher.LauncherState.USER_FOLDER) {
                    translateUpHotseat(false, false);
                }
                break;
            case USER_FOLDER:
                // Opening a folder from the workspace or a drag fades the row out. Coming from
                // MENU_FOLDER hides it immediately at translation 0.
                if (oldState == Launcher.LauncherState.WORKSPACE || oldState == Launcher.LauncherState.DRAG) {
                    translateUpHotseat(true, true);
                } else if (oldState == Launcher.LauncherState.MENU_FOLDER) {
                    translateDownHotseatForMenuFolder(true);
                }
                break;
            case USER_FOLDER_DRAG:
                if (oldState == Launcher.LauncherState.WORKSPACE || oldState == Launcher.LauncherState.DRAG) {
                    translateUpHotseat(true, true);
                }
                break;
            case LAYOUT_SWITCH:
                translateDownHotseat(false, true);
                break;
            default:
                break;
        }
    }

    /**
     * Passes the states as (oldState, state), the reverse of this method's own parameter order.
     */
    public final void notifyContentWorkspaceState(Launcher.LauncherState state, Launcher.LauncherState oldState) {
        // 向child通知基本的workspace状态变化
        if (hotseat.getContent() != null && hotseat.getContent().getPresenter() != null) {
            hotseat.getContent().getPresenter().onLauncherStateChanged(oldState, state);
        }
    }

    /**
     * Walks the model's item list for this row by index and lets the layout switch manager restyle
     * each non-null item.
     */
    public final void updateHotseatItemsLayout() {
        LauncherModel model = LauncherModel.getInstance(context);
        LayoutSwitchManager layoutSwitchManager = LayoutSwitchManager.getInstance();
        VersionedList<ItemInfo2> hotseatItems = model.getHotseatItems();
        for (int i = 0; i < hotseatItems.size(); i++) {
            ItemInfo2 info = hotseatItems.get(i);
            if (info != null) {
                layoutSwitchManager.updateIcon(info);
            }
        }
    }

    /**
     * Values of dragMode: 0 idle, 1 folder preview over an icon, 2 hovering to add into a folder,
     * 3 reordering.
     */
    private final static int DRAG_MODE_NONE = 0;
    private final static int DRAG_MODE_FOLDER_PREVIEW = 1;
    private final static int DRAG_MODE_ADD_TO_FOLDER = 2;
    private final static int DRAG_MODE_REORDER = 3;
    /**
     * Cell last announced to accessibility services. Starting at -1 makes the first cell always
     * differ. The drop methods compare these against the item's attribute type and priority.
     */
    public int lastCellX = -1;
    public int lastCellY = -1;

    public int dragMode = DRAG_MODE_NONE;

    public SliderIndicator getSliderIndicator() {
        return Launcher.getInstance().getSliderIndicator();
    }

    /**
     * Entering registers the drag with the content and puts it in drag-start state; leaving
     * unregisters it. Both cancel pending reorders, clear folder feedback and reset the column to
     * -1, which drops dragMode to none if it was set.
     */
    public final void refreshDragContentState(DragObject dragObject, boolean isEnter) {
        HotseatCellLayout content = hotseat.getContent();
        if (content == null) {
            return;
        }
        Logger.debug("Launcher.HotseatPresenter", " refreshDragContentState isEnter=" + isEnter);
        if (isEnter) {
            content.onDragStart();
            content.addListener(dragObject);
        } else {
            content.removeListener(dragObject);
        }
        resetReorderState(true);
        clearReorderFeedback();
        updateReorderIndex(-1);
        hotseat.invalidate();
    }

    /**
     * Fired by indicatorAlarm after 400 ms of hovering over the indicator area; it shows the
     * indicator for the drag it was created with.
     */
    public class WorkspaceIndicatorListener implements DelayedTask.TimeoutListener {
        public DragObject dragObject;

        public WorkspaceIndicatorListener(DragObject dragObject) {
            this.dragObject = dragObject;
        }

        @Override
        public void onTimeout(DelayedTask delayedTask) {
            Logger.debug("Launcher.HotseatPresenter", "IndicatorAlarmListener showWorkspaceIndicator");
            showOrHideWorkspaceIndicator(dragObject, true);
        }
    }

    /**
     * Rejects workspace preview items and every drag while the launcher is in MENU, MENU_DRAG,
     * MENU_FOLDER or MENU_FOLDER_DRAG. Without a launcher instance it returns false.
     */
    @Override
    public boolean canAccept(DragObject dragObject) {
        Launcher launcher = Launcher.getInstance();
        if (!(dragObject.getDragInfo() instanceof WorkspacePreviewInfo) && launcher != null) {
            Launcher.LauncherState state = Launcher.getInstance().getState();
            if (state != Launcher.LauncherState.MENU && state != Launcher.LauncherState.MENU_DRAG
                    && state != Launcher.LauncherState.MENU_FOLDER
                    && state != Launcher.LauncherState.MENU_FOLDER_DRAG) {
                return true;
            }
        }
        return false;
    }

    public void onDropAborted(DragObject dragObject, boolean success) {
    }

    /**
     * Removes every child view from the content's container but does not touch the model.
     */
    @Override
    public void clear() {
        CellLayout content = hotseat.getContent();
        if (content != null) {
            ShortcutAndWidgetContainer container = content.getShortcutAndWidgetContainer();
            if (container != null) {
                container.removeAllViews();
            }
        }
    }

    /**
     * Only an ItemIcon or OriginFolderIcon whose info has container -101 can start a drag from
     * this row; anything else is refused and logged.
     */
    @Override
    public boolean accept(InfoItemView info) {
        if (info == null) {
            Logger.warn("Launcher.Drag", "Hotseat supportDrag dragItem is null.");
            return false;
        }
        View itemView = info.getItemView();
        boolean isItemIcon = itemView instanceof ItemIcon;
        if (isItemIcon || itemView instanceof OriginFolderIcon) {
            ItemInfo2 itemInfo;
            if (isItemIcon) {
                itemInfo = ((ItemIcon) itemView).getPresenter().getInfo();
            } else {
                itemInfo = ((OriginFolderIcon) itemView).getPresenter().getInfo();
            }
            if (itemInfo != null && itemInfo.getLocation().getContainer() == -101L) {
                Logger.debug("Launcher.Drag", "Hotseat supportDrag.");
                return true;
            }
        }
        Logger.warn("Launcher.Drag", "Hotseat unSupportDrag.");
        return false;
    }

    /**
     * After the null, widget, component and size checks, drags that started here are always
     * accepted. When isShowing3 is true, a drop from elsewhere is accepted only if it would create
     * a folder or fill an existing one at the cell under the drag centre.
     */
    @Override
    public boolean acceptsDrop(DragObject dragObject) {
        if (dragObject == null || dragObject.getDragInfo() == null) {
            return false;
        }

        if (isWidgetDrag(dragObject)) {
            return false;
        }

        if (isComponentIcon(dragObject)) {
            Logger.debug("Launcher.Drag", "Hotseat acceptDrop componenticon return.");
            return false;
        }
        ItemInfo2 dragInfo = dragObject.getDragInfo();
        if (dragInfo == null) {
            return false;
        }

        // 拖放对象大于1x1时
        if (dragInfo.getSpanX() * dragInfo.getSpanY() > 1) {
            return false;
        }
        if (isDraggedFromHotseat(dragObject)) {
            return true;
        }

        if (hotseat.isShowing3()) {
            Logger.debug("Launcher.Drag", "Hotseat-acceptDrop: is full");
            HotseatCellLayout target = hotseat.getContent();
            if (target == null) {
                return false;
            }
            // 获取当前图标的中心点坐标
            dragVisualCenter = dragObject.getDragCenter(dragVisualCenter);
            mapToLayout(target, dragVisualCenter, null);
            // 把中心点坐标落在离当前坐标所在的单元格
            targetCell = target.calculateDrop((int) dragVisualCenter[0], (int) dragVisualCenter[1], 1, 1, 1, 1, false, this.targetCell, null);
            Logger.debug("Launcher.Drag", "first mTargetCell[0]:" + targetCell[0] + ",mTargetCell[1]:" + targetCell[1]);
            float distance = target.distanceToCell(dragVisualCenter[0], dragVisualCenter[1], targetCell);
            Logger.debugTagged("Launcher.HotseatPresenter", LauncherSpecialConstants.FOLDER_LOG_TAG,
                    "acceptDrop: mDragViewVisualCenter[0] = " + dragVisualCenter[0] +
                            " ,mDragViewVisualCenter[1] = " + dragVisualCenter[1] +
                            " ,distance = " + distance);
            // 判断拖拽图标，是否能创建文件夹
            if (createUserFolderOnDrop && willCreateUserFolderAt(dragObject.getDragInfo(), target, targetCell, distance, true)) {
                return true;
            }
            return addToExistingFolderOnDrop && willAddToExistingUserFolderAt(dragObject, target, targetCell, distance);
        } else if (!(hotseat.getContent() instanceof HotseatCellLayout) && targetCell != null && targetCell.length >= 2
                && (targetCell[0] == 2) && (targetCell[1] == 0)) {
            Logger.debug("Launcher.Drag", "allApps Icon do not accept drop.");
            return false;
        }
        return true;
    }

    /**
     * Maps the drag centre into layout space once, then routes drags from other sources to
     * onDropExternal and drags from this row to onDropInternal. A drag with no current item is
     * ignored.
     */
    @Override
    public void onDrop(DragObject dragObject) {
        Logger.debug("Launcher.Drag", "HotseatPresenter ----onDrop");
        if (dragObject != null && dragObject.getCurrentDragItem() != null) {
            dragObject.getDragCenter(dragVisualCenter);
            HotseatCellLayout content = hotseat.getContent();
            if (content != null) {
                mapToLayout(content, dragVisualCenter, null);
            }
            int[] touchXY = new int[2];
            touchXY[0] = (int) dragVisualCenter[0];
            touchXY[1] = (int) dragVisualCenter[1];
            if (dragObject.getCurrentDragSource() != hotseat) {
                IconManager.getInstance().setExploreIconSwitchStatus(false, true, false);
                onDropExternal(touchXY, dragObject);
            } else if (dragObject.getDragInfo() != null) {
                IconManager.getInstance().setExploreIconSwitchStatus(false, false, false);
                onDropInternal(touchXY, dragObject);
            }
        }
    }

    /**
     * Turns an item from another container into a view here. It tries folder creation, then adding
     * to a folder, then places the view in a computed cell, updates the model, binds and animates
     * the view, and announces the result.
     */
    public final void onDropExternal(int[] touchXY, DragObject d) {
        Logger.debug("Launcher.HotseatPresenter", "onDropExternal d = " + d);

        ItemInfo2 info = d.getDragInfo();
        View view;

        if (info == null) {
            return;
        }
        ItemLocation oldLocation = info.getLocation();
        // Holds the item's order index and is used as the container both for folder creation on
        // tablets or system-managed items and for the rollback below.
        long oldContainer = info.getOrderIndex();

        HotseatCellLayout layout = hotseat.getContent();
        if (layout == null) {
            return;
        }
        // Adjust the info's container when via the custom container
        if (ScreenScaler.getInstance().isTablet() || info.isSystemManaged()) {
            info.setScreenId(-101L);
            ItemLocation newLocation = oldLocation.clone();
            newLocation.setContainer(-101L);
            info.updateLocationInModel(context, newLocation);
        }
        view = IconFactory.createItemIcon(info, true);

        if (view != null) {
            layout.requestLayout();

            if (touchXY != null) {
                // touchXY is the truncated dragVisualCenter, so the cell and the distance describe
                // the same point.
                this.targetCell = layout.calculateDrop(touchXY[0], touchXY[1], 1, 1, 1, 1, false, this.targetCell, null);
                float distance = layout.distanceToCell(dragVisualCenter[0], dragVisualCenter[1], targetCell);
                boolean handledFromHotseat;
                if (!ScreenScaler.getInstance().isTablet() && !info.isSystemManaged()) {
                    handledFromHotseat = createUserFolderIfNecessary(view, -101L,
                            layout, targetCell, distance, true, d, d.getPostDropAction());
                } else {
                    handledFromHotseat = createUserFolderIfNecessary(view, oldContainer, layout, targetCell, distance, true, d, d.getPostDropAction());
                }
                if (handledFromHotseat) {
                    return;
                }

                // 当前拖拽图标未创建新的文件夹时，判断是否需要添加到文件夹中
                if (addToExistingFolderIfNecessary(view, layout, targetCell, distance, d, true)) {
                    return;
                }
            }

            if (touchXY != null) {
                // With a touch point the cell comes from computeDrop in mode 3; without one, the
                // first vacant 1x1 cell is taken from the occupancy grid.
                this.targetCell = layout.computeDrop((int) this.dragVisualCenter[0], (int) this.dragVisualCenter[1], 1, 1, 1, 1, null, targetCell, null, 3);
            } else {
                layout.getPresenter().occupied.findVacantCell(this.targetCell, 1, 1, 0, 0);
            }
            ItemLocation newLocation = oldLocation.clone();
            newLocation.setContainer(-101L);
            newLocation.setCellX(targetCell[0]);
            // This path sets row 0, so every external drop lands in the single row.
            newLocation.setCellY(0);
            info.updateLocationInModel(context, newLocation);
            hotseat.bindHotseatView(view, info, true);
            view.requestLayout();
            layout.setOccupiedCell(view);
            layout.bind(view);
            if (d.getCurrentDragView() != null) {
                // Items stay locked while the drag view animates into place; onDragEnd unlocks
                // them.
                hotseat.getContent().setLockingItems(true);
                Launcher.getInstance().getDragLayer().animateChildToDragLayer(d.getCurrentDragView(), view, -1, null, null);
            }
            if (view instanceof ItemIcon) {
                // Titles are cleared for views in this row.
                addScreenView(view);
                ((ItemIcon) view).bindInfo(info.getAttribute());
            }
            // Only external drags persist a new item record; moves from other containers already
            // have one.
            if (d.getDragOptions() != null && d.getDragOptions().isExternal) {
                info.addItem(context);
            }
            if (info.getItemView() instanceof IconPresenter) {
                ((IconPresenter) info.getItemView()).setDragging(true);
                ((IconPresenter) info.getItemView()).onRemoved();
            }

            // The position is announced when it differs from the last announced cell, followed by
            // a second announcement.
            if (info.getAttributeType() != lastCellX || info.getPriority() != lastCellY) {
                String announcement = String.format(context.getString(2131887305), (info.getAttributeType() + 1));
                TalkBackManager.getInstance().sendAnnouncement(announcement);
            }

            TalkBackManager.getInstance().sendAnnouncement(context.getString(2131887492));

        } else {
            if (ScreenScaler.getInstance().isTablet() || info.isSystemManaged()) {
                info.setScreenId(oldContainer);
                ItemLocation newLocation = oldLocation.clone();
                newLocation.setContainer(oldContainer);
                info.updateLocationInModel(context, newLocation);
            }
            // The model rollback runs before the exception, so a failed icon creation leaves the
            // item in its old container.
            throw new IllegalStateException("Unknown item type: " + info.getAttribute().getItemType());
        }
    }

    /**
     * Settles a drag that started here. With dragging enabled, it tries folder creation, then
     * adding to a folder, then computes a free cell ignoring the dragged view. It then animates
     * the view into place or shows it at once, marks it dropped and announces the change.
     */
    public final void onDropInternal(int[] touchXY, DragObject d) {
        Logger.debug("Launcher.HotseatPresenter", "onDropInternal d = " + d);
        View view;
        CellLayout.LayoutParams lp;

        if (d == null || d.getCurrentDragItem() == null) {
            return;
        }
        view = d.getCurrentDragItem().getItemView();
        ItemInfo2 info = d.getDragInfo();
        if (info == null) {
            return;
        }
        ItemLocation oldLocation = info.getLocation();

        CellLayout layout = hotseat.getContent();
        int[] resultSpan;
        if (layout != null && !d.isDragDisabled()) {
            layout.calculateDrop(touchXY[0], touchXY[1], 1, 1, 1, 1, false, this.targetCell, null);

            float distance = layout.distanceToCell(touchXY[0], touchXY[1], targetCell);
            // After a folder drop, dropPending is cleared so onDragEnd does not schedule its own
            // 250 ms refresh; this path schedules one for 600 ms instead.
            if (createUserFolderIfNecessary(view, -101L, layout, targetCell, distance, false, d, null)) {
                Logger.debug("Launcher.HotseatPresenter", "onDropInternal createUserFolderIfNecessary return true.");
                dropPending = false;
                DropEndCreateFolderAlarmListener dropEndCreateFolderAlarmListener = new DropEndCreateFolderAlarmListener();
                dropEndAlarm.setListener(dropEndCreateFolderAlarmListener);
                dropEndAlarm.schedule(600L);
                return;
            }
            if (addToExistingFolderIfNecessary(view, layout, targetCell, distance, d, false)) {
                IconManager.getInstance().setExploreIconSwitchStatus(false, false, true);
                Logger.debug("Launcher.HotseatPresenter", "onDropInternal addToExistingFolderIfNecessary return true.");
                dropPending = false;
                DropEndCreateFolderAlarmListener dropEndCreateFolderAlarmListener = new DropEndCreateFolderAlarmListener();
                dropEndAlarm.setListener(dropEndCreateFolderAlarmListener);
                dropEndAlarm.schedule(600L);
                return;
            }
            resultSpan = new int[2];
            List<View> ignoreViewList = new ArrayList<>();
            ignoreViewList.add(view);
            // Mode 2 is passed, and the dragged view is ignored so its own old cell counts as
            // free.
            layout.computeDrop(touchXY[0], touchXY[1], 1, 1, 1, 1, ignoreViewList, targetCell, resultSpan, 2);
            // A valid cell updates the layout params, temporary cell, 1x1 span and the model
            // together, so view and model agree.
            if (targetCell[0] >= 0 && targetCell[1] >= 0) {
                lp = (CellLayout.LayoutParams) view.getLayoutParams();
                lp.setCellX(targetCell[0]);
                lp.setCellY(targetCell[1]);
                lp.setTmpCellX(targetCell[0]);
                lp.setTmpCellY(targetCell[1]);
                lp.setCellHSpan(1);
                lp.setCellVSpan(1);
                lp.isLockedToGrid = true;
                ItemLocation newLocation = oldLocation.clone();
                newLocation.setCellX(targetCell[0]);
                newLocation.setCellY(targetCell[1]);
                newLocation.setSpanX(1);
                newLocation.setSpanY(1);
                info.updateLocationInModel(context, newLocation);
            } else if (oldLocation.getContainer() == -101L) {
                DragViewLayoutParams lp_ = (CellLayout.LayoutParams) view.getLayoutParams();
                targetCell[0] = lp_.getCellX();
                targetCell[1] = lp_.getCellY();
                CellLayout target = view.getParent() != null ? (CellLayout) view.getParent().getParent() : null;
                if (target == null) {
                    Logger.error("Launcher.Drag", " onDropInternal but drag view parent is null.");
                    return;
                }
                target.setOccupiedCell(view);
            }
        }
        CellLayout currentLayout = hotseat.getContent();
        if (currentLayout == null) {
            Logger.error("Launcher.Drag", " hotseat onDropInternal but drag view parent is null for the end.");
            return;
        }
        // An undrawn drag view cannot be animated, so the drop is disallowed and the real view is
        // shown at once.
        if (d.getCurrentDragView().isDrawn()) {
            animateViewIntoPosition(d.getCurrentDragView(), view, 300, null);
        } else {
            d.setAllowDrop(false);
            view.setVisibility(View.VISIBLE);
        }
        currentLayout.markChildDropped(view);
        if (layout != null) {
            layout.setOccupiedCell(view);
        }
        if (info.getAttributeType() != lastCellX || info.getPriority() != lastCellY) {
            String announcement = String.format(context.getString(2131887305), (info.getAttributeType() + 1)) + context.getString(2131887492);
            TalkBackManager.getInstance().sendAnnouncement(announcement);
        }
    }

    /**
     * Hands the drag view to the drag layer, which animates it onto the target view. It needs a
     * launcher instance and a concrete Hotseat.
     */
    public final void animateViewIntoPosition(DragView view, final View b, int animationEndStyle, Runnable onFinishRunnable) {
        Logger.info2("Launcher.HotseatPresenter", "animateViewIntoPosition, target.");
        // 在x/y再次移动到drop位置时，绘制动画。使图标看上去已经到达停靠的位置
        Launcher.getInstance().getDragLayer().animateChildToDragLayer(view, b, animationEndStyle, onFinishRunnable, (Hotseat) hotseat);
    }

    /**
     * A still-pending drop means no folder drop handled the drag, so a 250 ms content refresh is
     * scheduled with allowed set to whether dragging was enabled. Item locking is always released
     * here, and an icon from the special component package gets its drawable restored and is shown
     * again.
     */
    @Override
    public void onDragEnd(DragObject dragObject) {
        Logger.debug("Launcher.Drag", "HotseatPresenter ----onDragEnd:" + dropPending);
        if (dropPending) {
            dropPending = false;
            if (hotseat.getContent() != null) {
                DropEndCreateFolderAlarmListener dropEndCreateFolderAlarmListener = new DropEndCreateFolderAlarmListener();
                dropEndCreateFolderAlarmListener.allowed = !dragObject.isDragDisabled();
                dropEndAlarm.setListener(dropEndCreateFolderAlarmListener);
                dropEndAlarm.schedule(250L);
            }
        }
        if (hotseat.getContent() != null) {
            hotseat.getContent().setLockingItems(false);
        }

        if (dragObject != null) {
            InfoItemView dragInfoItem = dragObject.getCurrentDragItem();
            if (dragInfoItem != null && dragInfoItem.getInfo() != null && dragInfoItem.getItemView() != null && LauncherSpecialConstants.SPECIAL_COMPONENT.getPackageName().equals(dragInfoItem.getInfo().getPackageName3())) {
                ItemIcon dragIcon = (ItemIcon) dragInfoItem.getItemView();
                dragIcon.setCompoundDrawables(null, dragIcon.getIcon(), null, null);
                dragIcon.setVisibility(View.VISIBLE);
            }
        }

        IconManager.getInstance().setExploreIconSwitchStatus(false, false, false);
    }

    /**
     * Checks the distance limit, the pending-add flag and that the dragged item is not a component
     * icon. The flag is then consumed, even if the folder turns out to be full. Success plays the
     * transfer animation, hands the drag to the folder and, for internal drags, removes the
     * original view.
     */
    public final boolean addToExistingFolderIfNecessary(View view, CellLayout target, int[] targetCell, float distance, DragObject d, boolean external) {
        if (!isWithinFolderDistance(distance, target)) {
            Logger.debugTagged("Launcher.HotseatPresenter", LauncherSpecialConstants.FOLDER_LOG_TAG,
                    "addToExistingFolderIfNecessary: distance = " + distance + " greater than maxDistance, return");
            return false;
        }
        View dropOverView = target.getViewAt(targetCell[0], targetCell[1]);
        if (!addToExistingFolderOnDrop) {
            Logger.debugTagged("Launcher.HotseatPresenter", LauncherSpecialConstants.FOLDER_LOG_TAG,
                    "addToExistingFolderIfNecessary: mAddToExistingFolderOnDrop is false, return");
            return false;
        }
        // Reads dragItem, which onDragStart2 sets when the drag enters.
        if (dragItem.getItemView() instanceof ComponentIcon) {
            Logger.debugTagged("Launcher.HotseatPresenter", LauncherSpecialConstants.FOLDER_LOG_TAG,
                    "addToExistingFolderIfNecessary: item is ComponentIcon, return");
            return false;
        }
        addToExistingFolderOnDrop = false;
        if (dropOverView instanceof FolderIcon) {
            FolderIcon fi = (FolderIcon) dropOverView;
            if (fi.canAddItems(d.getDragItems())) {
                // 桌面图标拖放到文件夹过渡动画
                IconManager.getInstance().iconDragToFolderSwitch(view);
                fi.animateDropItem(d);
                // An internal drag's original view is still in the layout and must be removed once
                // the item is inside the folder; an external drop never added one.
                if (!external) {
                    CellLayout content = hotseat.getContent();
                    if (content != null) {
                        content.removeView(dragItem.getItemView());
                    }
                }
                return true;
            }
        } else if (dropOverView instanceof OriginFolderIcon) {
            OriginFolderIcon fi = (OriginFolderIcon) dropOverView;
            if (fi.checkFolderSpace(d.getDragItems())) {
                //应用图标拖动到文件夹动画,原先文件夹
                IconManager.getInstance().iconDragToFolderSwitch(view);
                fi.dropItem(d, false);
                if (!external) {
                    CellLayout content = hotseat.getContent();
                    if (content != null) {
                        content.removeView(dragItem.getItemView());
                    }
                }
                return true;
            }
        } else {
            Logger.debugTagged("Launcher.HotseatPresenter", LauncherSpecialConstants.FOLDER_LOG_TAG,
                    "addToExistingFolderIfNecessary: dropOverView is not FolderIcon");
        }
        return false;
    }

    /**
     * Merges the dragged item and the shortcut under it into a new folder at the target cell. The
     * pending-creation flag is consumed once the early checks pass. It returns true once a folder
     * view is created and the create animation has been started.
     */
    public final boolean createUserFolderIfNecessary(View newView, long container, CellLayout target, int[] targetCell, float distance, boolean external, DragObject d, Runnable postAnimationRunnable) {
        View v = target.getViewAt(targetCell[0], targetCell[1]);
        DragView dragView = d.getCurrentDragView();
        // 拖拽图标对象或拖拽视图为空时，不处理创建文件夹
        if (dragItem == null || dragView == null) {
            return false;
        }
        ItemInfo2 info = dragItem.getInfo();
        ItemLocation itemLoc = info.getLocation();
        if (dragItem.getItemView() instanceof LauncherAppWidgetHostView) {
            return false;
        }
        if (dragItem.getItemView() instanceof ComponentIcon) {
            Logger.debug("hotseat", "createUserFolderIfNecessary component return");
            return false;
        }
        TitledView lv = (WorkspaceScreenView) dragItem.getItemView();

        // The drop counts as unmoved when the item's stored cell equals the target and the
        // container matches the item's order index; such a drop never makes a folder.
        boolean cellOccupied = (itemLoc.getCellX() == targetCell[0] && itemLoc.getCellY() == targetCell[1]) && (container == info.getOrderIndex());
        Logger.debug("Launcher.HotseatPresenter", "createUserFolderIfNecessary hasntMoved = " + cellOccupied + ":mCreateUserFolderOnDrop:" + createUserFolderOnDrop);

        if (v == null || cellOccupied || !createUserFolderOnDrop) {
            Logger.debug("Launcher.HotseatPresenter", "createUserFolderIfNecessary return false.");
            return false;
        }
        createUserFolderOnDrop = false;
        boolean aboveShortcut = v instanceof ShortcutIcon;
        boolean willBecomeShortcut = newView instanceof ShortcutIcon;
        // Both the view under the drop and the new view must be ShortcutIcons; otherwise the
        // consumed flag is gone and nothing is merged.
        if (!(aboveShortcut && willBecomeShortcut)) {
            return false;
        }

        ItemInfo2 dragInfo = ((ShortcutIcon) newView).getPresenter().getInfo();
        ShortcutIcon sourceIcon = (ShortcutIcon) v;
        ItemInfo2 sourceInfo = sourceIcon.getPresenter().getInfo();
        sourceIcon.resetCellAnim(false);
        if (!external) {
            CellLayout content = hotseat.getContent();
            if (content != null && lv instanceof View) {
                content.removeView((View) lv);
            }
        }
        Rect folderLocation = new Rect();
        int[] loc = new int[2];
        // The folder's rectangle comes from the target's position and scale in the drag layer:
        // position (40, 1800), width 120 and scale 0.9 give (40, 1800, 148, 1908) for a 120 px
        // tall icon.
        float scale = Launcher.getInstance().getDragLayer().getLocationInDragLayer(v, loc);

        folderLocation.set(loc[0], loc[1], (int) (loc[0] + v.getMeasuredWidth() * scale), (int) (loc[1] + v.getMeasuredHeight() * scale));

        // The target view is removed before the folder view is bound into the same cell.
        target.removeView(v);
        ShortcutIcon destIcon = (ShortcutIcon) v;
        ItemInfo2 destInfo = destIcon.getPresenter().getInfo();

        // 新建一个文件夹
        View folderIcon;
        // The enabled setting decides which of the two folder implementations is built.
        if (LauncherEnvironmentManager.getInstance().isOriginFolderEnabled()) {
            // 按照设计稿显示原先文件夹
            folderIcon = (OriginFolderIcon) IconFactory.createOriginFolderFromItems(destInfo, info);
        } else {
            // 按照系统版本显示自定义的文件夹
            folderIcon = (FolderIcon) IconFactory.createFolderFromItems(destInfo, info);
        }
        if (folderIcon == null) {
            return false;
        }
        boolean isFolderIcon = folderIcon instanceof FolderIcon;
        if (isFolderIcon && ((FolderIcon) folderIcon).getFolder() != null
                && ((FolderIcon) folderIcon).getFolder().getFolderInfo() != null) {
            FolderInfo fInfo = ((FolderIcon) folderIcon).getFolder().getFolderInfo();
            float endScale = ((FolderIcon) folderIcon).getFolder().getEndScale();
            folderIcon.setScaleX(endScale);
            folderIcon.setScaleY(endScale);
            // Items are locked only around the bind, so binding the folder does not trigger a
            // reorder of its neighbours.
            hotseat.getContent().setLockingItems(true);
            hotseat.bindHotseatView(folderIcon, fInfo, true);
            hotseat.getContent().setLockingItems(false);
            fInfo.addItem(context);
            if (fInfo.getItemView() instanceof IconPresenter) {
                ((IconPresenter) fInfo.getItemView()).setDragging(true);
            }
            String announcement = String.format(context.getString(2131887299),
                    lv.getTitle(), destInfo.getTitle(), fInfo.getTitle());
            TalkBackManager.getInstance().sendAnnouncement(announcement);
        } else if (folderIcon instanceof OriginFolderIcon) {
            OriginFolderIcon originIcon = (OriginFolderIcon) folderIcon;
            if (originIcon.getOriginFolder() != null && originIcon.getOriginFolder().getFolderInfo() != null) {
                FolderInfo fInfo = originIcon.getOriginFolder().getFolderInfo();
                float endScale = originIcon.getOriginFolder().getEndScale();
                folderIcon.setScaleX(endScale);
                folderIcon.setScaleY(endScale);
                hotseat.getContent().setLockingItems(true);
                hotseat.bindHotseatView(folderIcon, fInfo, true);
                hotseat.getContent().setLockingItems(false);
                fInfo.addItem(context);
                if (fInfo.getItemView() instanceof IconPresenter) {
                    ((IconPresenter) fInfo.getItemView()).setDragging(true);
                }
                String announcement = String.format(context.getString(2131887299),
                        lv.getTitle(), destInfo.getTitle(), fInfo.getTitle());
                TalkBackManager.getInstance().sendAnnouncement(announcement);
            }
        }

        // 更新sourceInfo的位置
        ItemLocation itemLocation = sourceInfo.getLocation();
        // The icon that was under the drop no longer has a cell of its own in this row.
        itemLocation.setCellX(-1);
        itemLocation.setCellY(-1);
        ItemLocation newItemLocation = sourceInfo.getLocation();
        newItemLocation.setCellX(-1);
        newItemLocation.setCellY(-1);

        //桌面图标拖放到文件夹过渡动画
        IconManager.getInstance().iconDragToFolderSwitch(newView);

        DragView[] children = new DragView[1];
        children[0] = dragView;
        // For an external drag of an app, the app is marked available before the create animation
        // takes it in.
        if (d.getDragOptions() != null && d.getDragOptions().isExternal
                && dragInfo instanceof AppInfo) {
            AppInfo appInfo = (AppInfo) dragInfo;
            appInfo.setAvailable(true);
            if (isFolderIcon) {
                ((FolderIcon) folderIcon).animateCreateFolder(null, v, sourceInfo, d,
                        new ItemInfo2[] { appInfo }, children, folderLocation, scale, postAnimationRunnable);
            } else if (folderIcon instanceof OriginFolderIcon) {
                ((OriginFolderIcon) folderIcon).dropWithChildren(null, v, sourceInfo, d,
                        new ItemInfo2[] { appInfo }, children, folderLocation, scale, postAnimationRunnable);
            }
        } else {
            if (isFolderIcon) {
                ((FolderIcon) folderIcon).animateCreateFolder(null, v, sourceInfo, d,
                        new ItemInfo2[] { dragInfo }, children, folderLocation, scale, postAnimationRunnable);
            } else if (folderIcon instanceof OriginFolderIcon) {
                ((OriginFolderIcon) folderIcon).dropWithChildren(null, v, sourceInfo, d,
                        new ItemInfo2[] { dragInfo }, children, folderLocation, scale, postAnimationRunnable);
            }
        }
        return true;
    }

    /**
     * Sorts the list in place by cellX, so cells 3, 0, 1 bind as 0, 1, 3. Existing views are
     * removed and the layout released before the deferral check. Each non-null info then gets a
     * view, badges are refreshed, and the content presenter is told when the loop ends.
     */
    public void bindHotseatItems(final VersionedList<ItemInfo2> infos, final boolean animation) {
        if (infos == null || infos.isEmpty()) {
            return;
        }
        Logger.debug("Launcher.HotseatPresenter", "bindHotseatItems infos size : " + infos.size());
        infos.sort(new Comparator<ItemInfo2>() {
            @Override
            public int compare(ItemInfo2 o1, ItemInfo2 o2) {
                ItemLocation lc1 = o1.getLocation();
                ItemLocation lc2 = o2.getLocation();
                return lc1.getCellX() - lc2.getCellX();
            }
        });

        // 清空工具区域的图标
        CellLayout target = hotseat.getContent();
        if (target != null) {
            ShortcutAndWidgetContainer container = target.getShortcutAndWidgetContainer();
            if (container != null) {
                container.removeAllViews();
            }
            target.release();
        }
        // The runnable re-invokes this method with the same arguments if binding is deferred.
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                bindHotseatItems(infos, animation);
            }
        };
        if (deferBindIfPaused(r, false)) {
            Logger.info2("Launcher.HotseatPresenter", "bind hotseat items while Launcher is paused");
            return;
        }
        TraceHelper.INSTANCE.beginTraceWithResult("bindHotseatItems");
        if (infos.size() > 0) {
            for (int i = 0, size = infos.size(); i < size; ++i) {
                View view;
                ItemInfo2 info = infos.get(i);
                if (info == null) {
                    continue;
                }
                if (Logger.isLoggable) {
                    Logger.debug("Launcher.HotseatPresenter", "bindHotseatItems info: " + info.toString());
                }
                // A null view is only logged, and its item is left out of the row.
                view = IconFactory.createItemIconBasic(info, animation);

                boolean isOriginFolderIcon = view instanceof OriginFolderIcon;
                if (isOriginFolderIcon) {// 原生文件夹
                    hotseat.addHotseatView((OriginFolderIcon) view, info);
                } else if (view != null) {
                    hotseat.addHotseatView((ItemIcon) view, info);
                } else if (Logger.isLoggable) {
                    Logger.warn("Launcher.HotseatPresenter", "Add to Hotseat failed. create icon is null ,info is :" + info);
                }

                if (view instanceof FolderIcon) {// 自定义文件夹
                    ((FolderIcon) view).refreshBadge();
                } else if (isOriginFolderIcon) {
                    ((OriginFolderIcon) view).refreshNotificationBadge();
                }
            }
            hotseat.getContent().getPresenter().onBindComplete();
        }
        Logger.debug("Launcher.HotseatPresenter", "bindHotseatItems end");
        TraceHelper.INSTANCE.endTraceInstance();
    }

    /**
     * Deletes item info icons.
     *
     * @param deletePendingList The linked list of delete items.
     * @param deletePackage     true when this icon need to be all delete.
     * @return If match all the local.
     */
    public boolean deleteIcons(ArrayList<ItemInfo2> deletePendingList, boolean deletePackage) {
        // Walks the list backwards so removing by index does not skip entries. Each item with
        // container -101 leaves the list whether or not its view was removed, but its record is
        // deleted only when removal succeeds. The result is true when nothing from other
        // containers remains; null or empty input also returns true.
        Logger.debug("Launcher.HotseatPresenter", "deleteIcons...");
        if (deletePendingList == null || deletePendingList.isEmpty()) {
            Logger.error("Launcher.HotseatPresenter", "delete icons with an empty data");
            return true;
        }

        for (int i = deletePendingList.size() - 1; i >= 0; i--) {
            ItemInfo2 deleteItemInfo = deletePendingList.get(i);
            Logger.debug("Launcher.HotseatPresenter", "deleteIcons: " + deleteItemInfo);
            ItemLocation itemLoc = deleteItemInfo.getLocation();
            Logger.debug("Launcher.HotseatPresenter", "itemLoc: " + itemLoc);
            if (itemLoc.getContainer() == -101L) {
                if (hotseat.dropOnHotseat(deleteItemInfo.getItemIcon(), deletePackage, null)) {
                    deleteItemInfo.deleteItem(context);
                }
                deletePendingList.remove(i);
            }
        }
        return deletePendingList.isEmpty();
    }

    /**
     * Updates icons.
     *
     * @param updatePendingListMap Data to be updated.
     * @param isFirstTimeBind      if true, the install animation plays and the update is delayed.
     */
    public boolean updateHotseatIcons(final HashMap<ItemAttribute, ItemInfo2> updatePendingListMap, boolean isFirstTimeBind) {
        Logger.debug("Launcher.HotseatPresenter", "update item in hotseat---start---");
        // Works on a concurrent copy so entries can be removed during iteration. Entries with
        // other containers stay in the copy. Entries here are removed once processed by a Hotseat
        // view, even if no icon was found. On first bind, the install animation plays and the
        // update follows 1000 ms later. The result is true when every entry was processed.
        if (updatePendingListMap == null || updatePendingListMap.isEmpty()) {
            Logger.warn("Launcher.HotseatPresenter", "update icons with an empty data");
            FailureReporter.reportFailure(" ", "container_hostseat_icon_data_empty");
            return true;
        }

        ConcurrentHashMap<ItemAttribute, ItemInfo2> map = new ConcurrentHashMap<>();
        map.putAll(updatePendingListMap);
        for (Iterator<Map.Entry<ItemAttribute, ItemInfo2>> it = map.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<ItemAttribute, ItemInfo2> entry = it.next();
            final ItemAttribute attr = entry.getKey();
            final ItemInfo2 info = entry.getValue();
            long container = info.getLocation().getContainer();
            if (container != -101L) {
                Logger.debug("Launcher.HotseatPresenter", "item:" + info.getTitle() +
                        " container: " + container +
                        " not in hotseat so continue.");
                continue;
            }

            if (hotseat instanceof Hotseat) {
                Logger.debug("Launcher.HotseatPresenter", "update item in hotseat:" + info.toString());
                final ItemIcon lightIcon = ((Hotseat) hotseat).findIconForInfo(info);
                final CellLayout layout = hotseat.getContent();
                // Pre-process runnable
                Runnable runnable = null;
                if (isFirstTimeBind) {
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            if (layout != null) {
                                layout.updateItemIcon(info, lightIcon, attr);
                            }
                            info.updateAttributeInModel(context, attr);
                        }
                    };
                }
                if (lightIcon != null) {
                    if (!isFirstTimeBind) {
                        if (layout != null) {
                            layout.updateItemIcon(info, lightIcon, attr);
                        }
                        info.updateAttributeInModel(context, attr);
                    } else {
                        lightIcon.startInstallAnim();
                        if (runnable != null) {
                            lightIcon.postDelayed(runnable, 1000L);
                        }
                    }
                }
                it.remove();
            }
        }
        Logger.debug("Launcher.HotseatPresenter", "updateIcons end: " + map.isEmpty());
        return map.isEmpty();
    }

    /**
     * Asks the content presenter to refresh its icons, but only for a HotseatCellLayout whose
     * presenter is a CellPresenter.
     */
    public void refreshHotseatContent() {
        if (hotseat.getContent() instanceof HotseatCellLayout) {        // cast cellLayout to HotseatCellLayout
            HotseatCellLayout cellLayout = (HotseatCellLayout) hotseat.getContent();
            if (cellLayout.getPresenter() instanceof CellPresenter) { // invoke the update method
                ((CellPresenter) cellLayout.getPresenter()).refreshIcons();
            }
        }
    }

    /**
     * Converts the concrete view's position into the given parent's coordinates.
     */
    @Override
    public void getLocationInParent(ViewParent parent, int[] loc) {
        RegionPointUtil.toParentCoordinates((Hotseat) hotseat, parent, loc);
    }

    /**
     * Writes the view's rectangle in drag-layer coordinates; it needs a launcher instance and
     * leaves outRect untouched when there is no drag layer.
     */
    @Override
    public void getHitRect2(Rect outRect) {
        DragLayer dl = Launcher.getInstance().getDragLayer();
        if (dl != null) {
            RegionPointUtil.getViewRectInParent((Hotseat) hotseat, dl, outRect);
        }
    }

    /**
     * Cubic Bezier easing curves. animateHotseatDown uses showInterpolator when hide is true and
     * hideInterpolator otherwise.
     */
    public final PathInterpolator showInterpolator = new PathInterpolator(0.48f, 0.01f, 0.04f, 1f);
    public final PathInterpolator hideInterpolator = new PathInterpolator(0.33f, 0.00f, 0.67f, 1f);

    public final void resetScale(Hotseat hotseat) {
        if (hotseat.getScaleX() != 1f) {
            hotseat.setScaleX(1f);
        }
        if (hotseat.getScaleY() != 1f) {
            hotseat.setScaleY(1f);
        }
    }

    /**
     * Moves the row from its current translation and alpha to off-screen below its own height and
     * alpha 0 when hiding, or to 0 and 1 when showing. Alpha changes only when effectAlpha is set.
     * With animated false the end values are applied at once.
     */
    public void animateHotseatDown(boolean animated, final boolean hide, final boolean effectAlpha) {
        if (translateAnimator != null) {
            translateAnimator.cancel();
        }
        if (alphaAnimator != null) {
            alphaAnimator.cancel();
        }
        final Hotseat hotseat = (Hotseat) this.hotseat;
        if (Launcher.getInstance() == null) {
            return;
        }
        final float hotseatStartAlpha = hotseat.getAlpha();
        final float hotseatEndAlpha = hide ? 0.0f : 1f;
        final float hotseatStartTransY = hotseat.getTranslationY();
        final float hotseatEndTransY = hide ? hotseat.getMeasuredHeight() : 0f;
        Logger.debug("Launcher.HotseatPresenter", "translateDownHotseat animated:" + animated + ",hide:"
                + hide + ",effectAlpha:" + effectAlpha + ",hotseatStartTransY:"
                + hotseatStartTransY + ",hotseatEndTransY:" + hotseatEndTransY + ",scale:"
                + hotseat.getScaleX() + "," + hotseat.getScaleY());
        // Scale is reset first, so the slide starts from full size.
        resetScale(hotseat);
        if (animated) {
            translateAnimator = ValueAnimator.ofFloat(0f, 1.0f);
            translateAnimator.setInterpolator(hide ? showInterpolator : hideInterpolator);
            translateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Values are interpolated linearly. With start alpha 0.2, end alpha 1 and
                    // value 0.5, alpha is 0.6. With translation 0 to 200 and value 0.25,
                    // translationY is 50.
                    float value = ((Float) animation.getAnimatedValue()).floatValue();
                    float alpha = value * (hotseatEndAlpha - hotseatStartAlpha) + hotseatStartAlpha;
                    if (effectAlpha) {
                        hotseat.setAlpha(alpha);
                    }
                    float translationY = value * (hotseatEndTransY - hotseatStartTransY) + hotseatStartTransY;
                    hotseat.setTranslationY(translationY);
                }
            });
            translateAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The row uses a hardware layer and becomes visible for the animation; the end
                    // callback returns it to no layer.
                    hotseat.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    hotseat.setVisibility(View.VISIBLE);
                    if (effectAlpha) {
                        hotseat.setAlpha(hotseatStartAlpha);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (effectAlpha) {
                        hotseat.setAlpha(hotseatEndAlpha);
                    }
                    hotseat.setTranslationY(hotseatEndTransY);
                    hotseat.setLayerType(View.LAYER_TYPE_NONE, null);
                    hotseat.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
                }

                // Cancelling runs no cleanup, so a cancelled animation leaves its current values
                // until the next one overwrites them.
                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
            translateAnimator.setDuration(350L);
            translateAnimator.start();
        } else {
            if (effectAlpha) {
                hotseat.setAlpha(hotseatEndAlpha);
            }
            hotseat.setTranslationY(hotseatEndTransY);
            hotseat.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Slides with alpha always included.
     */
    public void translateDownHotseat(boolean animated, boolean hide) {
        animateHotseatDown(animated, hide, true);
    }

    /**
     * Used when a folder opens from a menu folder. It sets alpha and visibility at once and puts
     * translation back to 0 without animating.
     */
    public void translateDownHotseatForMenuFolder(final boolean hide) {
        if (translateAnimator != null) {
            translateAnimator.cancel();
        }
        if (alphaAnimator != null) {
            alphaAnimator.cancel();
        }
        final Hotseat hotseat = (Hotseat) this.hotseat;
        if (Launcher.getInstance() == null) {
            return;
        }
        final float hotseatEndAlpha = hide ? 0.0f : 1f;
        Logger.debug("Launcher.HotseatPresenter", "translateDownHotseatForMenuFolder hide:" + hide
                + ",alpha:" + hotseat.getAlpha() + ",hotseatEndAlpha:" + hotseatEndAlpha);
        hotseat.setAlpha(hotseatEndAlpha);
        hotseat.setTranslationY(0.0f);
        hotseat.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Changes only alpha and visibility, never translation. When the global config is supported it
     * just makes the row visible and, when showing, restores defaults. Otherwise it fades over 150
     * ms, or applies the end values at once when animated is false.
     */
    public final void translateUpHotseat(boolean animated, final boolean hide) {
        final Hotseat hotseatImpl = (Hotseat) hotseat;
        if (LauncherEnvironmentManager.getInstance().getGlobalConfig().isSupported()) {
            if (hotseatImpl.getVisibility() != View.VISIBLE) {
                hotseatImpl.setVisibility(View.VISIBLE);
            }
            if (!hide) {
                resetHotseatState();
            }
            return;
        }
        if (translateAnimator != null) {
            translateAnimator.cancel();
        }
        if (alphaAnimator != null) {
            alphaAnimator.cancel();
        }
        // Hiding fades from 1 to 0 and showing from 0 to 1, regardless of the current alpha.
        final float startAlpha = hide ? 1.0f : 0.0f;
        final float endAlpha = hide ? 0.0f : 1.0f;
        Logger.debug("Launcher.HotseatPresenter", "translateUpHotseat animated:" + animated + ",hide:" + hide);
        if (animated) {
            alphaAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
            alphaAnimator.addUpdateListener(new AnimatorCallbackAdapter() {
                @Override
                public void onUpdate(ValueAnimator animation) {
                    float value = ((Float) animation.getAnimatedValue()).floatValue();
                    float alpha = value * (endAlpha - startAlpha) + startAlpha;
                    hotseatImpl.setAlpha(alpha);
                }
            });
            alphaAnimator.addListener(new AnimatorCallbackAdapter() {
                @Override
                public void onStart(Animator animation) {
                    hotseatImpl.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    hotseatImpl.setVisibility(View.VISIBLE);
                }

                @Override
                public void onEnd(Animator animation) {
                    hotseatImpl.setAlpha(endAlpha);
                    hotseatImpl.setLayerType(View.LAYER_TYPE_NONE, null);
                    hotseatImpl.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
                    // Showing also restores alpha, scale and translation to their defaults once
                    // the fade ends.
                    if (!hide) {
                        resetHotseatState();
                    }
                }
            });

            if (hide) {
                alphaAnimator.setInterpolator(FolderOpenCloseAnimHelper.blurInterpolator);
                alphaAnimator.setDuration(150L);
                alphaAnimator.setStartDelay(0L);
            } else {
                alphaAnimator.setInterpolator(FolderOpenCloseAnimHelper.defaultInterpolator);
                alphaAnimator.setDuration(150L);
                alphaAnimator.setStartDelay(0L);
            }
            alphaAnimator.start();
        } else {
            hotseatImpl.setAlpha(endAlpha);
            hotseatImpl.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
            if (!hide) {
                resetHotseatState();
            }
        }

    }

    /**
     * Puts alpha and scale back to 1 and translation back to 0, writing only the values that
     * differ.
     */
    public final void resetHotseatState() {
        Logger.debug("Launcher.HotseatPresenter", "resetHotseatState mHotseat = null:" + (hotseat == null));
        if (hotseat == null) {
            return;
        }
        Hotseat hotseat = (Hotseat) this.hotseat;
        if (hotseat.getAlpha() != 1.0f) {
            hotseat.setAlpha(1.0f);
        }
        if (hotseat.getScaleX() != 1.0f) {
            hotseat.setScaleX(1.0f);
            hotseat.setScaleY(1.0f);
        }
        if (hotseat.getTranslationY() != 0.0f) {
            hotseat.setTranslationY(0.0f);
        }
    }

    // 拖拽图标是否是gadget挂件
    public final boolean isWidgetDrag(DragObject dragObject) {
        // Item types 20 and 21 count as widgets here; a drag with no info is not one.
        ItemInfo2 dragInfo = dragObject.getDragInfo();
        if (dragInfo == null) {
            return false;
        }
        return dragInfo.getType() == 21 || dragInfo.getType() == 20;
    }

    // 拖拽图标是否是componenticon
    public final boolean isComponentIcon(DragObject dragObject) {
        // Item type 36 marks a component icon; widgets and component icons are kept out of every
        // drag step in this class.
        ItemInfo2 dragInfo = dragObject.getDragInfo();
        if (dragInfo == null) {
            return false;
        }
        return dragInfo.getType() == 36;

    }

    /**
     * Compares by reference with this row's view, the source recorded when the drag began.
     */
    public final boolean isDraggedFromHotseat(DragObject dragObject) {
        if (dragObject == null) {
            return false;
        }

        return dragObject.getCurrentDragSource() == hotseat;

    }

    /**
     * Detaches the listener without resetting, so the alarm can still time out but does nothing.
     */
    public void clearReorderAlarm() {
        Logger.debug("Launcher.HotseatPresenter", "clearReorderAlarm");
        reorderAlarm.setListener(null);
    }

    /*
        清除图标的标题
     */
    @Override
    public void addScreenView(View child) {
        // Clears the title of views placed in this row.
        if (child instanceof WorkspaceScreenView) {
            ((WorkspaceScreenView) child).setTitle("");
        }
    }


    /**
     * Deletes item info icons.
     *
     * @param pkgName     package name.
     * @param userHandle  The specified cpl to get the matching items.
     * @return If match all the local.
     */
    public final boolean deleteIconsByName(String pkgName, UserHandleCompat userHandle) {
        // Fetches the model's pending deletions for the package and user, passing false as the
        // deletePackage flag.
        boolean animation = false;
        ArrayList<ItemInfo2> deletePendingList
                = LauncherModel.getInstance(LauncherApplication.getInstance()).getDeleteIcons(pkgName, userHandle);
        return deleteIcons(deletePendingList, animation);
    }

    /**
     * Refreshes the content when it fires. onDragEnd sets allowed from whether dragging was
     * enabled; the folder-drop paths keep the default true.
     */
    public class DropEndCreateFolderAlarmListener implements DelayedTask.TimeoutListener {
        public boolean allowed = true;

        @Override
        public void onTimeout(DelayedTask alarm) {
            Logger.debug("Launcher.Drag", " Hotseat-DropEndCreateFolderAlarmListener-onAlarm-");
            HotseatCellLayout target = hotseat.getContent();
            if (target != null) {
                target.refreshOnDragEnd(allowed);
            }
        }
    }

    @Override
    public void setScreenEnabled(boolean isEnable) {
        // Only a change of value acts. Locking posts unlockRunnable 210 ms ahead, removing any
        // earlier one first so repeated locks restart the window; unlocking clears the flag at
        // once.
        if (dragLocked != isEnable) {
            dragLocked = isEnable;
            if (isEnable) {
                // 锁定拖拽功能
                HeavyWorker.getHandler().removeCallbacks(unlockRunnable);
                HeavyWorker.getHandler().postDelayed(unlockRunnable, 210L);
            }
        }
    }

    @Override
    public boolean handleItem(LauncherMessage request) {
        // Routes by operation type and checks that the message has the class the type needs,
        // logging and returning false on a mismatch. Types 40, 41 and 42 do their work and then
        // fall through to the final return false.
        Logger.debug("Launcher.HotseatPresenter", "handleRequest: " + request);
        int operationType = request.getType();
        if (operationType == 1) {
            if (request instanceof BindItemsMessage) {
                BindItemsMessage param = (BindItemsMessage) request;
                bindHotseatItems(param.getItems(), param.isAnimate());
                //刷新全局Icon图标样式
                PelsaLiaManager.updateDesktopIconWithAnimation(IconStyleChangeTask.iconChangeTypeNormal, 0, 2);
                return true;
            } else {
                Logger.error("Launcher.HotseatPresenter", "receive request dismatch request operation!!");
                return false;
            }
        } else if (operationType == 28) {
            if (request instanceof HashMessage) {
                HashMessage param = (HashMessage) request;
                return updateDownloadIconProgress(param.getItemMap());
            } else {
                Logger.error("Launcher.HotseatPresenter", "operation type disMatch request type, operation is UPDATE_DOWNLOAD_PROGRESS, while request is: " + request);
                return false;
            }
        } else if (operationType == 30) {
            if (request instanceof AppListMessage) {
                AppListMessage param = (AppListMessage) request;
                return deleteIconsByName(param.getPackageName(), param.getUserHandle());
            } else {
                Logger.error("Launcher.HotseatPresenter", "operation type disMatch request type, operation is DELETE_ICON, while request is: " + request);
                return false;
            }
        } else if (operationType == 47 || operationType == 62) {
            // Resizes the row to the number of child views currently in the container.
            if (hotseat != null && hotseat.getContent() != null && hotseat.getContent().getShortcutAndWidgetContainer() != null) {
                int childCount = hotseat.getContent().getShortcutAndWidgetContainer().getChildCount();
                hotseat.setHotseatSize(childCount, false);
            }
            return true;
        } else if (operationType == 52) {
            handleDynamicAppChanged(request.getPackageName());
            return true;
        } else if (operationType == 54) {
            refreshHotseatContent();
            return true;
        } else if (operationType == 22) {
            if (request instanceof HashMessage) {
                HashMessage hashParam = (HashMessage) request;
                HashMap<ItemAttribute, ItemInfo2> updatePendingListMap = hashParam.getItemMap();
                Logger.debug("Launcher.HotseatPresenter", "Request update icon caller : " + hashParam.getCaller());
                return updateHotseatIcons(updatePendingListMap, hashParam.isFirstTimeBind());
            } else {
                Logger.error("Launcher.HotseatPresenter", "operation type disMatch request type, operation is UPDATE_ICON, while request is: " + request);
                FailureReporter.reportFailure(request.toString(), "hostseat_request_type_dis_match");
                return false;
            }
        } else if (operationType == 23) {
            if (request instanceof AppListMessage) {
                AppListMessage param = (AppListMessage) request;
                return deleteIcons(param.getItemList(), param.isRemoveUseless());
            } else {
                Logger.error("Launcher.HotseatPresenter", "operation type disMatch request type, operation is DELETE_ICON, while request is: " + request);
                return false;
            }
        } else if (operationType == 40) {
            if (request instanceof StateChangeMessage) {
                StateChangeMessage param = (StateChangeMessage) request;
                onLauncherStateChanged(param.getNewState(), param.getOldState());
            } else {
                Logger.error("Launcher.HotseatPresenter", "operation type disMatch request type, operation is CHANGE_STATE, while request is: " + request);
                return false;
            }
        } else if (operationType == 41) {
            if (hotseat instanceof Hotseat) {
                ((Hotseat) hotseat).updateLayout();
                if (LauncherEnvironmentManager.getInstance().isWallpaperSyncEnabled()) {
                    // Wallpaper loading goes to a background executor; refreshHotseatWallpaper
                    // posts the redraw back.
                    AppExecutors.execute(() -> refreshHotseatWallpaper());
                }
            }
            if (Launcher.getInstance() != null && Launcher.getInstance().getOverflowIcon() != null) {
                Launcher.getInstance().getOverflowIcon().updateLayout();
            }
        } else if (operationType == 42) {
            if (request instanceof ThemeStyle) {
                ThemeStyle param = (ThemeStyle) request;
                onThemeStyleChanged(param);
            } else {
                Logger.error("Launcher.HotseatPresenter", "operation type disMatch request type, operation is WALLPAPER_CHANGED, while request is: " + request);
                return false;
            }
        }
        return false;
    }

    /**
     * Forwards theme changes to the content presenter when both exist.
     */
    @Override
    public void onThemeStyleChanged(ThemeStyle request) {
        Logger.debug("Launcher.HotseatPresenter", "notifyChildWallpaperChanged: " + request);
        // 通知内部子空间发生改变消息
        if (hotseat.getContent() != null && hotseat.getContent().getPresenter() != null) {
            hotseat.getContent().getPresenter().onThemeStyleChanged(request);
        }
    }

    // 处理动态Icon刷新场景
    public void handleDynamicAppChanged(String pkgName) {
        // Forwards the package change to the content's CellPresenter, which handles its icons.
        Logger.debug("Launcher.HotseatPresenter", "handleDynamicAppChanged. packageName: " + pkgName);
        if (hotseat.getContent() instanceof HotseatCellLayout) {        // cast cellLayout to HotseatCellLayout
            HotseatCellLayout cellLayout = (HotseatCellLayout) hotseat.getContent();
            if (cellLayout.getPresenter() instanceof CellPresenter) { // invoke the update method
                ((CellPresenter) cellLayout.getPresenter()).handleDynamicAppChanged(pkgName);
            }
        }
    }

    public HashSet<ItemInfo2> getItemInfosInCellLayout() {
        // Gathers the infos of AppIcon and ShortcutIcon children; the set drops duplicates and
        // ignores other child types.
        HashSet<ItemInfo2> currentSet = new HashSet<>();
        ViewGroup parent = hotseat.getContent().getShortcutAndWidgetContainer();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View v = parent.getChildAt(i);
            if (v instanceof AppIcon) {
                currentSet.add(((AppIcon) v).getInfo());
            } else if (v instanceof ShortcutIcon) {
                currentSet.add(((ShortcutIcon) v).getInfo());
            }
        }
        Logger.debug("Launcher.HotseatPresenter", "getItemInfoInCellLayout size= " + currentSet.size());
        return currentSet;
    }

    /**
     * Observers are kept once each; registering the same listener again changes nothing.
     */
    public void registerObserver(ChangeListener observer) {
        Logger.debug("Launcher.HotseatPresenter", "registerObserver");
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeObserver(ChangeListener observer) {
        Logger.debug("Launcher.HotseatPresenter", "removeObserver");
        observers.remove(observer);
    }

    /**
     * Listeners that notifyObservers calls when the row changes.
     */
    public ArrayList<ChangeListener> observers = new ArrayList<>();

    /**
     * Only LayoutObserver listeners are notified. Each receives the content and a fresh set of the
     * row's item infos, rebuilt for every listener.
     */
    public void notifyObservers() {
        Logger.debug("Launcher.HotseatPresenter", "notifyObservers");
        for (ChangeListener listener : observers) {
            if (listener instanceof LayoutObserver) {
                ((LayoutObserver) listener).notifyHotseatChanged(hotseat.getContent(), getItemInfosInCellLayout());
            }
        }
    }

    /**
     * Updates download icons progress.
     *
     * @param iconInfo Data to be updated.
     */
    public boolean updateDownloadIconProgress(final HashMap<ItemAttribute, ItemInfo2> iconInfo) {
        // Each info with an icon gets the progress update with the info cast to AppInfo. Every
        // entry is removed from the copy, so a full pass returns true; null or empty input also
        // returns true.
        if (iconInfo == null || iconInfo.isEmpty()) {
            Logger.warn("Launcher.HotseatPresenter", "update download icon progress with an empty data");
            return true;
        }

        ConcurrentHashMap<ItemAttribute, ItemInfo2> map = new ConcurrentHashMap<>();
        map.putAll(iconInfo);
        for (Iterator<Map.Entry<ItemAttribute, ItemInfo2>> it = map.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<ItemAttribute, ItemInfo2> entry = it.next();
            ItemAttribute attr = entry.getKey();
            ItemInfo2 info = entry.getValue();
            if (info.getItemIcon() != null) {
                info.getItemIcon().onItemInfoChanged((AppInfo) info, attr);
            }
            it.remove();
        }
        Logger.debug("Launcher.HotseatPresenter", "updateIcons end: " + map.isEmpty());
        return map.isEmpty();
    }

    @Override
    public void onItemsChanged(ArrayList<ItemInfo2> updatePendingList) {
    }

    /**
     * Accepts messages aimed at every receiver or at this row only.
     */
    @Override
    public boolean canHandle(LauncherMessage message) {
        LauncherMessage.Target target = message.target;
        return target == LauncherMessage.Target.ALL
                || target == LauncherMessage.Target.HOTSEAT;
    }

}
