/*
 * Runs drag-and-drop of launcher items as one shared controller. Touch events reach it through
 * onInterceptTouchEvent and onTouchEvent, then through the TouchHandler held by the current
 * DragObject, which calls back onTouchMove, onTouchUp, onPointerDown, onPointerUp and onCancel.
 * Each move clamps the point to the drag layer, moves the drag views, picks the topmost accepting
 * DropTarget and fires exit/start/over callbacks; a release runs drop and endDrag, and
 * callOnDragEnd notifies DragListeners and drops the DragObject. The down point must be recorded
 * by setMotionDownXY before startDragFromItem/startDragItems and startDrag, because the drag views
 * are anchored and animated back to it. While a drag runs, a second finger is sent to a
 * GestureListener scroller found under it.
 */
package app.drag;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.IBinder;
import android.util.ArrayMap;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.data.info.ComponentGroupInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.iconcache.IconManager;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.exploredesktop.ui.icon.MorphItemIcon;
import com.evmerel.launcher2.popup.PopupContainerWithArrow;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.ui.PopupAnimRunnable;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.allapps.AllAppsContainerView;
import com.evmerel.launcher2.ui.allapps.DrawerContainerView;
import com.evmerel.launcher2.ui.folder.Folder;
import com.evmerel.launcher2.ui.folder.FolderPagedView;
import com.evmerel.launcher2.ui.icon.AllAppIcon;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.evmerel.launcher2.ui.menu.MenuRootContainer;
import com.evmerel.launcher2.ui.originfolder.OriginFolder;
import com.evmerel.launcher2.ui.originfolder.OriginFolderIcon;

import app.launcher.changed.ChangedManager;
import app.launcher.contract.CellInfoHost;
import app.suggest.widget.SugUiUpdateController;
import app.workspace.FolderPagedViewPresenter;
import workspace.WorkspacePresenter;

import dispatch.ReportParam;

import sysutil.SystemServices;

import log2.Logger;

import java.util.ArrayList;
import java.util.List;

public final class DragController implements TouchHandler.Callback {
    private static final String TAG = "Launcher.DragController";
    private static final String TAG_2 = "Launcher.Drag";
    /**
     * Delay in milliseconds, used with Handler.postDelayed, before the workspace and folder
     * presenters recycle their drag views after their reset animation is started.
     */
    private static final long DROP_ANIM_DELAY = 500L;
    /**
     * Captured from the DragObject in startDrag and cleared only by clearDragInfo, so it can still
     * hold the item after callOnDragEnd has set dragObject to null.
     */
    public ItemInfo2 dragInfo;
    /**
     * The drag in progress, or null when there is none; most methods return early on null, and
     * callOnDragEnd sets it to null unless the drag is a drag-to-remove.
     */
    public DragObject dragObject;
    /**
     * The last move event and its absolute coordinates, kept by onTouchMove so resendLastEvent can
     * replay them; endDrag clears the event.
     */
    public MotionEvent lastEvent;
    public float lastX;
    public float lastY;


    public int mode = 0;


    /**
     * Previous drag point, used to add up dragDistance; it is seeded with the down point when a
     * drag object is created and again in startDrag.
     */
    public int[] lastPosition = new int[2];
    /**
     * Set true at the end of startDrag and false in cancelDrag and endDrag; isDragging also
     * requires a non-null dragObject, and handleDropEvent drops only while this is true.
     */
    public boolean dragging = false;

    /**
     * Output buffer passed to findDropTarget by moveDrag and drop, reused on every call.
     */
    public int[] dropPosition = new int[2];
    /**
     * Scratch rect that each candidate target fills through getHitRect2 during findDropTarget.
     */
    public Rect dropTargetRect = new Rect();

    /**
     * Scratch rects for the menu root and drawer hit tests in findDropTarget.
     */
    public Rect menuRootHitRect  = new Rect();
    public Rect allAppsHitRect  = new Rect();
    /**
     * Notified on drag start and end; callers iterate over copies of this list, so a listener may
     * add or remove listeners during its own callback.
     */
    public ArrayList<DragListener> dragListeners = new ArrayList<>();

    /**
     * findDropTarget scans this list from the end, so a target added later wins over an earlier
     * one whose hit rect also contains the point.
     */
    public ArrayList<DropTarget> dropTargets = new ArrayList<>();

    /**
     * Shared buffer returned by clampToVisibleRect; each call overwrites it, so callers copy out x
     * and y before clamping again.
     */
    public int[] tempPosition = new int[2];
    /**
     * Visible rect of the drag layer, refreshed on each clamp; if the launcher or its drag layer
     * is missing, the previous value is reused.
     */
    public Rect visibleRect = new Rect();

    /**
     * Window token passed to the input method manager so startDrag can hide the soft keyboard.
     */
    public IBinder token;

    /**
     * Path length in pixels walked since startDrag; a pre-drag turns into a real drag once the
     * drag options' listener reports this distance as in range.
     */
    public int dragDistance = 0;

    /**
     * Obtained lazily by addVelocityMovement, fed by both touch entry points and recycled by
     * releaseVelocityTracker at the end of endDrag.
     */
    public VelocityTracker velocityTracker;
    /**
     * Clamped down point of the drag pointer; it anchors the drag views, the popup arrow offset
     * and the return animations.
     */
    public int downX;
    public int downY;
    /**
     * Id of the pointer that owns the drag; when two pointers are down, the other one is treated
     * as the scroll finger.
     */
    public int dragPointerId = MotionEvent.INVALID_POINTER_ID;
    /**
     * Scroller picked when the second pointer goes down; move events go to it until
     * dispatchPointerUp flings and clears it.
     */
    public GestureListener currentScroller;

    /**
     * Scanned from the end by findScroller, so the latest-added scroller under the point wins;
     * unlike listeners and targets, duplicates are not filtered.
     */
    public ArrayList<GestureListener> scrollers = new ArrayList<>();

    /**
     * When false, findScroller returns null, so a second finger scrolls nothing.
     */
    public boolean scrollersEnabled = true;
    /**
     * Target found by the last moveDrag; findDropTarget compares against it only to log changes,
     * and drop resets it to null.
     */
    public DropTarget lastDropTarget = null;

    public ArrayMap<View, Rect> viewRects = new ArrayMap<>();

    /**
     * Remembers that the pointer has been inside an open folder's vertical bounds, so that leaving
     * them switches the launcher state only once.
     */
    public boolean folderDropFlag = false;

    public static DragController instance;

    /**
     * Creates the shared instance lazily, checking twice so the class lock is taken only while no
     * instance exists yet.
     */
    public static DragController getInstance() {
        if (instance == null) {
            synchronized (DragController.class) {
                if (instance == null) {
                    instance = new DragController();
                }
            }
        }
        return instance;
    }

    public ItemInfo2 getDragInfo() {
        return dragInfo;
    }

    public DragObject getDragObject() {
        return dragObject;
    }

    public DropTarget getLastDropTarget() {
        return lastDropTarget;
    }

    /**
     * Runs each drag move in a fixed order: move the views, update popup arrows, find the target
     * under the point, store its converted position in the drag object, fire target callbacks,
     * then add to the distance and check whether a pre-drag should start.
     */
    public void moveDrag(int x, int y) {
        dragObject.moveDragViews(x, y);
        notifyDragMove(x, y);
        int[] position = dropPosition;
        DropTarget dropTarget = findDropTarget(x, y, position);
        lastDropTarget = dropTarget;
        dragObject.setCurrentX(position[0]);
        dragObject.setCurrentY(position[1]);
        updateDropTarget(dropTarget);
        // The step length is added as a double and the sum is cast back to int, so fractions are
        // dropped at every step: from 0, a move of (1,1) adds 1.414 and stores 1, while a move
        // from (100,200) to (103,204) adds exactly 5.
        dragDistance = (int) ((double) dragDistance
                + Math.hypot(lastPosition[0] - x, lastPosition[1] - y));
        lastPosition[0] = x;
        lastPosition[1] = y;
        DragState dragState = dragObject.getDragOptions();
        // A pre-drag becomes a full drag here; callOnDragStart clears the pre-drag flag, so this
        // check passes at most once per drag.
        if (dragObject.isInPreDrag()) {
            DragState.Listener listener;
            if ((listener = dragState.listener) != null) {
                if (listener.isInRange(this.dragDistance)) {
                    callOnDragStart();
                    return;
                }
            }
        }
    }

    /**
     * Moves the drag to one pointer's position; the pointer may no longer be in the event, and
     * then the move is skipped.
     */
    public void handleMoveEvent(MotionEvent ev, int pointerId) {
        int pointerIndex = ev.findPointerIndex(pointerId);
        if (pointerIndex == -1) {
            if (Logger.isLoggable) {
                Logger.warn(TAG, "handleMoveEvent pointerIndex == -1.");
            }
            return;
        }

        // Coordinates are clamped first so the drag views and targets never see a point outside
        // the drag layer's visible area.
        int[] position = clampToVisibleRect(ev.getX(pointerIndex), ev.getY(pointerIndex));
        int x = position[0];
        int y = position[1];
        moveDrag(x, y);
    }

    public boolean isDragging() {
        // Both checks matter: dragging can still be true after callOnDragEnd has already set
        // dragObject to null.
        return dragObject == null ? false : dragging;
    }

    public boolean isPreDrag2() {
        return dragObject == null ? false : dragObject.isInPreDrag();
    }

    /**
     * drop installs this as the DragObject's post-drop action for the view being dropped. The view
     * is hidden at once and detached unless the drag removes the item, where the view stays for
     * the remove flow.
     */
    public void onDeferredEndDrag(DragView view) {
        view.setVisibility(View.GONE);
        if (dragObject == null || !dragObject.isDragToRemove()) {
            view.removeFromParent();
        }

        if (dragObject != null) {
            boolean isDeferred = false;
            Logger.debug(TAG_2, "onDeferredEndDrag total count:" + dragObject.getDragItemCount()
                    + ",success count:" + dragObject.getDragOffset());
            // For a multi-item drag the drag ends only when the finished view is the last one:
            // with 3 items the index is 2, so only dragViews[2] ends it; the length check keeps
            // that index inside the array.
            if (dragObject.getDragViews() != null && dragObject.getDragItemCount() - 1
                    < dragObject.getDragViews().length) {
                // 如果当前的是最后一个拖拽View，即放下的那个View，则拖拽流程完全结束，需要调用onDragEnd
                int index = dragObject.getDragItemCount() - 1;
                isDeferred = view.equals(dragObject.getDragViews()[index]);
            }
            // callOnDragEnd runs only when the drop was allowed; drag mode is exited below in
            // every case.
            if (isDeferred
                    || !dragObject.multiDrag) { // 非多选拖拽流程，是一个完全拖拽流程认为结束了
                if (dragObject.isAllowDrop()) {
                    callOnDragEnd();
                }
            }
        }
        if (Launcher.getInstance() != null) {
            Launcher.getInstance().exitDragMode();
        }
    }

    /**
     * Empties all listener, target and scroller registrations and the drag object's arrays, so
     * owners have to register again before the next drag.
     */
    public void clearState() {
        dragListeners.clear();
        dropTargets.clear();
        scrollers.clear();
        if (dragObject != null) {
            dragObject.clearDragArrays();
        }
        lastDropTarget = null;
    }

    /**
     * Resets the TouchHandler held by the current drag object, if any, without ending the drag.
     */
    public void cancelDriver() {
        if (dragObject != null && dragObject.getDragController() != null) {
            dragObject.getDragController().reset();
        }
    }

    /**
     * Handles a second finger going down before the drag state starts.
     */
    public void onSecondPointerDown(MotionEvent ev) {
        if (ev == null) {
            return;
        }
        int actionIndex = ev.getActionIndex();
        // Only the pointer with id 1 is taken, and only while dragging is enabled; it becomes the
        // drag pointer and its position becomes the down point.
        if (Launcher.getInstance().isDragEnabled() && ev.getPointerId(actionIndex) == 1) {
            if (Logger.isLoggable) {
                Logger.debug(TAG, "there are at least two fingers before enter drag state .");
            }
            dragPointerId = ev.getPointerId(1);
            setMotionDownXY(ev, dragPointerId);
        }
    }

    /**
     * If the lifting finger is the drag pointer, the drag is dropped at its current clamped point
     * without an extra move.
     */
    public void onSecondPointerUp(MotionEvent ev) {
        if (ev == null) {
            return;
        }
        int pointerId = ev.getPointerId(ev.getActionIndex());
        if (pointerId == dragPointerId) {
            handleDropEvent(ev, dragPointerId, false);
        }
    }

    /**
     * Runs before a drag is confirmed: it records velocity and down points for every event and
     * claims the stream only when the current TouchHandler has handled an up or cancel.
     */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        addVelocityMovement(ev);
        boolean handled = false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragPointerId = ev.getPointerId(0);
                setMotionDownXY(ev, dragPointerId);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                onSecondPointerDown(ev);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onSecondPointerUp(ev);
                break;
            default:
                break;
        }
        // With no drag object there is no handler, so nothing is intercepted.
        TouchHandler dragDriver = dragObject == null ? null : dragObject.getDragController();
        if (dragDriver != null && dragDriver.handleUpOrCancel(ev)) {
            handled = true;
        }
        return handled;
    }


    /**
     * Picks the scroller under the non-drag pointer and feeds it the first position, so later
     * moves from onPointerMove continue from there.
     */
    public void dispatchPointerDown(MotionEvent ev, int pointerId) {
        int pointerIndex = ev.findPointerIndex(pointerId);
        if (pointerIndex == -1) {
            if (Logger.isLoggable) {
                Logger.warn(TAG, "onPointerDown pointerIndex == -1.");
            }
            return;
        }
        currentScroller = findScroller(ev.getX(pointerIndex), ev.getY(pointerIndex));
        Logger.debug(TAG_2, "onPointerDown mCurrentPointerScroller:" + currentScroller);
        if (currentScroller != null) {
            currentScroller.onTouchMove(ev, ev.getX(pointerIndex), ev.getY(pointerIndex));
        }
    }

    /**
     * Forwards the non-drag pointer's position to the chosen scroller, if one was hit on pointer
     * down.
     */
    public void onPointerMove(MotionEvent ev, int pointerId) {
        int pointerIndex = ev.findPointerIndex(pointerId);
        if (pointerIndex == -1) {
            if (Logger.isLoggable) {
                Logger.warn(TAG, "onPointerMove pointerIndex == -1.");
            }
            return;
        }
        if (currentScroller != null) {
            currentScroller.onScrollBy(ev.getX(pointerIndex), ev.getY(pointerIndex));
        }
    }

    /**
     * Ends the second-finger scroll by flinging the chosen scroller and clearing it; a later
     * second finger must hit a scroller again.
     */
    public void dispatchPointerUp(MotionEvent ev, int pointerId, boolean needsFlingAnimation,
                      VelocityTracker velocityTracker) {
        int pointerIndex = ev.findPointerIndex(pointerId);
        if (pointerIndex == -1) {
            if (Logger.isLoggable) {
                Logger.warn(TAG, "onPointerUp pointerIndex == -1.");
            }
            return;
        }
        if (currentScroller != null) {
            // computeCurrentVelocity(1000) gives pixels per second, which are cast to int before
            // the fling.
            if (needsFlingAnimation) {
                velocityTracker.computeCurrentVelocity(1000);
                currentScroller.onTouchFling(ev.getX(pointerIndex), ev.getY(pointerIndex),
                        (int) velocityTracker.getXVelocity(pointerIndex),
                        (int) velocityTracker.getYVelocity(pointerIndex));
            } else {
                currentScroller.onTouchFling(ev.getX(1), ev.getY(1), 0, 0);
            }
            currentScroller = null;
        }
    }

    /**
     * Handles touch once a drag is live: without a drag object or its TouchHandler the event is
     * not consumed, so the view hierarchy keeps it.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (dragObject == null) {
            Logger.debug(TAG, "onTouchEvent mDragObject == null");
            return false;
        }

        TouchHandler dragDriver = dragObject.getDragController();
        if (dragDriver == null) {
            Logger.debug(TAG, "onTouchEvent dragDriver == null");
            return false;
        }

        // Each event feeds the velocity tracker before dispatch, so onPointerUp can fling with a
        // velocity that includes the latest event.
        addVelocityMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragPointerId = event.getPointerId(0);
                setMotionDownXY(event, dragPointerId);
                break;
        }

        return dragDriver.handleTouch(event);
    }

    /**
     * Builds the drag object for one item and takes the anchor from the down point recorded
     * earlier; startDrag must still be called to show and move it.
     */
    public DragObject startDragFromItem(ItemDragListener source, InfoItemView itemView,
                                        DragState options) {
        float shift;

        // The pixel size passed as the scale argument depends on whether the launcher is in a menu
        // state or not.
        if (Launcher.getInstance().getState() == Launcher.LauncherState.MENU
                || Launcher.getInstance().getState() == Launcher.LauncherState.MENU_FOLDER) {
            shift = Launcher.getInstance().getResources().getDimensionPixelSize(
                    R.dimen.drag_scale_from_swipe_space_menu);
        } else {
            shift = Launcher.getInstance().getResources().getDimensionPixelSize(
                    R.dimen.drag_scale_from_setting_menu_fold_space);
        }

        DragObject dragObject = createDragObject(source, itemView, options, shift);
        // An all-apps icon records whether the drag began while its search mode was on.
        if (itemView.getItemView() instanceof AllAppIcon) {
            AllAppIcon allAppIcon = (AllAppIcon) itemView.getItemView();
            allAppIcon.setIsDragFromSearch(allAppIcon.isSearchMode());
        }
        return dragObject;
    }

    /**
     * Returns null when any argument is null. Otherwise it resets and reuses the shared
     * DragObject, anchors it at downX/downY and seeds lastPosition with the same point.
     */
    public DragObject createDragObject(ItemDragListener source, InfoItemView itemView,
                                       DragState options, float scale) {
        if (source == null || itemView == null || options == null) {
            return null;
        }

        DragObject dragObject = DragObject.getInstanceAndReset();
        dragObject.startDrag(source, itemView, options, this, new Point(downX, downY), scale);
        lastPosition[0] = downX;
        lastPosition[1] = downY;
        // Suggestion updates are paused for the drag; endDrag restarts them.
        SugUiUpdateController.getInstance().pauseUpdateContent("drag_start");
        return dragObject;
    }

    /**
     * Multi-item variant of createDragObject: it always uses the swipe-space menu dimension and,
     * unlike the single-item path, does not pause suggestion updates.
     */
    public DragObject startDragItems(ItemDragListener[] dragSources, ItemInfo2[] dragObjects, DragState dragState) {
        DragObject dragObject = DragObject.getInstanceAndReset();
        float shift = Launcher.getInstance().getResources().getDimensionPixelSize(R.dimen.drag_scale_from_swipe_space_menu);
        dragObject.startDragItems(dragSources, dragObjects, dragState, this, new Point(downX, downY), shift);
        lastPosition[0] = downX;
        lastPosition[1] = downY;
        return dragObject;
    }

    /**
     * Recycles the tracker and clears the reference, so the next event obtains a new one.
     */
    public void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Removal is skipped when the list is empty or does not hold the listener.
     */
    public void removeDragListener(DragListener l) {
        Logger.debug(TAG_2, "removeDragListener:listener:" + l);
        if (dragListeners != null && !dragListeners.isEmpty()) {
            if (dragListeners.contains(l)) {
                dragListeners.remove(l);
            }
        }
    }

    /**
     * Detaches a drag view that is no longer used; the view the current drag is showing is kept,
     * and nothing happens when no drag object exists.
     */
    public void releaseDragView(DragView dragView) {
        if (dragObject != null) {
            if (dragObject.getCurrentDragView() == dragView) {
                return;
            }

            if (dragView != null) {
                dragView.removeFromParent();
            }
        }
    }

    /**
     * Removes one registration of the target when the list is not empty.
     */
    public void removeDropTarget(DropTarget target) {
        if (dropTargets != null && !dropTargets.isEmpty()) {
            dropTargets.remove(target);
        }
    }

    public void removeScroller(GestureListener t) {
        scrollers.remove(t);
    }

    public void clearDragInfo() {
        dragInfo = null;
    }

    /**
     * Part of TouchHandler.Callback: a second finger went down during a drag, so the pointer that
     * is not the drag pointer is sent to scroller selection.
     */
    @Override
    public void onPointerDown(MotionEvent ev) {
        if (ev == null) {
            return;
        }

        int index = ev.findPointerIndex(dragPointerId);
        // With two pointers, the other index is 1 when the drag pointer is at index 0 and 0
        // otherwise; if the drag pointer is missing (-1), index 0 is used.
        int anotherIndex = index == 0 ? 1 : 0;
        dispatchPointerDown(ev, ev.getPointerId(anotherIndex));
    }

    /**
     * Records the clamped position of one pointer as the drag's down point.
     */
    public void setMotionDownXY(MotionEvent ev, int pointerId) {
        if (Launcher.getInstance() == null) {
            Logger.debug(TAG, "setMotionDownXY launcher is null, return.");
            return;
        } else if (isPreDrag2()) {
            Logger.debug(TAG, "setMotionDownXY isPreDrag(), return.");
            return;
        }

        int pointerIndex = ev.findPointerIndex(pointerId);
        if (pointerIndex == -1) {
            if (Logger.isLoggable) {
                Logger.warn(TAG, "setMotionDownXY pointerIndex == -1.");
            }
            return;
        }

        int[] position = clampToVisibleRect(ev.getX(pointerIndex), ev.getY(pointerIndex));
        downX = position[0];
        downY = position[1];
        Logger.debug(TAG, "setMotionDownXY mDownMotionX = " + downX
                + ", mDownMotionY = " + downY);
    }

    /**
     * Part of TouchHandler.Callback: a finger was lifted during a drag.
     */
    @Override
    public void onTouchUp(MotionEvent event, float absoluteX, float absoluteY) {
        Logger.debug(TAG_2, "onDriverDragEnd");
        if (event == null || dragObject == null) {
            return;
        }
        // The handler is detached first so later events of this gesture no longer reach it.
        dragObject.clearDragController();

        // The reset animations start now, and recycling of the presenters' drag views waits
        // DROP_ANIM_DELAY (500 ms) so the drop animation can finish on them; the folder is reset
        // only when it is open.
        if (Launcher.getInstance() != null) {
            // 清理工作区拖拽
            WorkspacePresenter workspacePresenter = Launcher.getInstance().getRecentsModel();
            if (workspacePresenter != null) {
                Logger.debug(TAG_2, "onDriverDragEnd workspacePresenter != null");
                workspacePresenter.resetAnimation();
                // The lambda holds the presenter it captured, so it recycles that presenter even
                // if the launcher's presenter changes within the 500 ms.
                Launcher.getInstance().getHandler().postDelayed(() -> {
                    workspacePresenter.recycleDragViews();
                }, DROP_ANIM_DELAY);
            }

            // 清理Folder拖拽
            CellInfoHost customLayoutContainer = Launcher.getInstance().getCustomLayoutContainer2();
            if (customLayoutContainer != null && customLayoutContainer.isOpen() && customLayoutContainer instanceof Folder) {
                FolderPagedViewPresenter pagedViewPresenter = (FolderPagedViewPresenter) ((Folder) customLayoutContainer).getFolderPagedView().getPresenter();
                if (pagedViewPresenter != null) {
                    Logger.debug(TAG_2, "onDriverDragEnd folderPagedViewPresenter != null");
                    pagedViewPresenter.resetAnimation();
                    Launcher.getInstance().getHandler().postDelayed(() -> {
                        pagedViewPresenter.recycleDragViews();
                    }, DROP_ANIM_DELAY);
                }
            }
        }

        // The index of the lifted pointer tells whether it is the drag pointer.
        int pointerIndex = event.getActionIndex();
        Logger.debug(TAG_2, "onDriverDragEnd index =" + pointerIndex
                + ", mDragPointID =" + dragPointerId);
        // When another finger lifts, the drop uses the raw absolute coordinates given here,
        // without clamping, and ends the drag unless it is a drag-to-remove.
        if (event.getPointerId(pointerIndex) != dragPointerId) {
            drop((int) absoluteX, (int) absoluteY);
            if (dragObject != null && !dragObject.isDragToRemove()) {
                endDrag();
            }
        } else {
            // When the drag pointer itself lifts, handleDropEvent clamps the point, drops without
            // an extra move and ends the drag.
            handleDropEvent(event, dragPointerId, false);
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Part of TouchHandler.Callback: with one pointer it moves the drag to that pointer; with
     * more, the other pointer scrolls first and then the drag pointer moves the drag.
     */
    @Override
    public void onTouchMove(MotionEvent event, float absoluteX, float absoluteY) {
        if (event == null) {
            return;
        }
        int pointerIndex = event.getActionIndex();
        // With the drag pointer at index 0 the scroll pointer is index 1, otherwise index 0.
        int index = event.findPointerIndex(dragPointerId) == 0 ? 1 : 0;
        if (event.getPointerCount() == 1) {
            handleMoveEvent(event, event.getPointerId(pointerIndex));
        } else {
            onPointerMove(event, event.getPointerId(index));
            handleMoveEvent(event, dragPointerId);
        }
        // Kept so resendLastEvent can run the same move again later.
        lastEvent = event;
        lastX = absoluteX;
        lastY = absoluteY;
    }

    public void setToken(IBinder token) {
        this.token = token;
    }

    /**
     * Part of TouchHandler.Callback: detaches the handler, then cancels the drag.
     */
    @Override
    public void onCancel() {
        Logger.debug(TAG_2, "onDriverDragCancel");
        dragObject.clearDragController();
        cancelDrag();

    }

    /**
     * Starts showing a drag that was created by startDragFromItem or startDragItems: it hides the
     * soft keyboard, stores the object and resets the distance count.
     */
    @SuppressLint("NewApi")
    public void startDrag(DragObject dragObject, PopupAnimRunnable animRunnable) {
        Logger.debug(TAG_2, "startDrag ");
        SystemServices.getInputMethodManager().hideSoftInputFromWindow(token, 0);
        if (dragObject == null) {
            return;
        }

        Logger.debug(TAG_2, "startDrag isMultiDrag:" + dragObject.multiDrag
                + ", isIsInPreDrag:" + dragObject.isInPreDrag());

        this.dragObject = dragObject;
        dragInfo = this.dragObject.getDragInfo();
        dragDistance = 0;
        lastPosition[0] = this.dragObject.getDownX();
        lastPosition[1] = this.dragObject.getDownY();
        // Views animate to the recorded down point, not to the drag object's own down coordinates.
        this.dragObject.moveDragViewsAnimated(downX, downY, animRunnable);
        DragState dragOptions = dragObject.getDragOptions();

        // This decides whether the drag begins in pre-drag; the branch below depends on that
        // result.
        this.dragObject.updatePreDragState();

        Logger.debug(TAG_2, "startDrag isPreDrag : " + this.dragObject.isInPreDrag());
        if (Launcher.getInstance() != null) {
            Launcher.getInstance().enterDragMode(this.dragObject);
        }
        Logger.debug(TAG_2, "startDrag dragObject isPreDrag : " + dragObject.isInPreDrag());
        // A full drag notifies every DragListener now. A pre-drag notifies only the options'
        // listener, and moveDrag starts the full drag later once the distance is in range.
        if (!dragObject.isInPreDrag()) {
            callOnDragStart();
        } else if (dragOptions.listener != null) {
            dragOptions.listener.onDragStart(this.dragObject);
        }
        // dragging is set only after the start callbacks, so updateDropTarget does nothing for
        // moves made inside them.
        dragging = true;
        // For multi-item drags, one report string is built: with two items of icon types 1 and 2
        // and packages a and b it reads "1：a##2：b"; a group item uses its first two children's
        // packages joined by "##2：".
        if (dragObject.multiDrag) {
            InfoItemView[] dragItems = this.dragObject.getDragItems();
            StringBuilder sb = new StringBuilder();
            for (int i = 0, length = dragItems.length; i < length; i++) {
                ItemInfo2 info2 = dragItems[i].getInfo();
                int iconType = VCodeDataReport.getIconType(info2);
                String packageName2 = info2 != null ? info2.getPackageName3() : "";
                if (info2 instanceof ComponentGroupInfo) {
                    ComponentGroupInfo info = (ComponentGroupInfo) info2;
                    if (info.getChildren() != null && info.getChildren().get(0) != null
                            && info.getChildren().get(1) != null) {
                        packageName2 = info.getChildren().get(0).getPackageName3() + "##2："
                                + info.getChildren().get(1).getPackageName3();
                    }
                }
                if (i > 0) {
                    sb.append("##");
                }
                sb.append(iconType);
                sb.append("：");
                sb.append(packageName2);
            }
            VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent("097|18|11|13", ReportParam.of("applist", sb.toString()));
        }

        // The first move finds and enters the initial target at the down point; the distance does
        // not grow when the point equals lastPosition.
        moveDrag(downX, downY);
    }

    /**
     * Part of TouchHandler.Callback: a finger was lifted while another stays down.
     */
    @Override
    public void onPointerUp(MotionEvent event) {
        if (event == null) {
            return;
        }
        // The non-drag pointer is the one flung: index 1 when the drag pointer is at index 0, else
        // index 0.
        int index = event.findPointerIndex(dragPointerId) == 0 ? 1 : 0;
        int pointerIndex = event.getActionIndex();
        dispatchPointerUp(event, event.getPointerId(index), true, velocityTracker);

        // If the lifted finger is the drag pointer, handleDropEvent moves to the final point
        // first, then drops.
        if (event.getPointerId(pointerIndex) == dragPointerId) {
            handleDropEvent(event, dragPointerId, true);
        }
    }

    /**
     * Creates the tracker on first use; endDrag recycles it.
     */
    public void addVelocityMovement(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    /**
     * Duplicates are ignored, so a listener is notified once per event however many times it is
     * added.
     */
    public void addDragListener(DragListener l) {
        Logger.debug(TAG_2, "addDragListener:listener:" + l);
        if (!dragListeners.contains(l)) {
            dragListeners.add(l);
        }
    }

    /**
     * Duplicates are ignored; new targets go to the end of the list, which findDropTarget checks
     * first.
     */
    public void addDropTarget(DropTarget target) {
        if (!dropTargets.contains(target)) {
            dropTargets.add(target);
        }
    }

    /**
     * 参数所强调的类型，在目标位置之前，所以需要插入在找到的目标之前
     */
    public <T> void addDropTargetBeforeTarget(DropTarget dropTarget, Class<T> clazz) {
        // If no target matches the class, position ends at the size and the target is appended.
        // Because findDropTarget scans from the end, inserting before the match makes the new
        // target checked after it: for [A, F, C] with F matching, the list becomes [A, X, F, C]
        // and the scan order is C, F, X, A.
        int position = 0;
        int dropTargetSize = dropTargets.size();
        boolean findTarget = false;
        while (!findTarget && position < dropTargetSize) {
            if (clazz.isAssignableFrom(dropTargets.get(position).getClass())) {
                findTarget = true;
                break;
            }
            position++;
        }
        if (findTarget) {
            Logger.debug(TAG, "addDropTargetBeforeTarget findTarget=" + findTarget +
                    "," + clazz);
        }
        // A target already in the list keeps its old position.
        if (!dropTargets.contains(dropTarget)) {
            dropTargets.add(position, dropTarget);
        }
    }

    /**
     * No duplicate check, so adding the same scroller twice lists it twice.
     */
    public void addScroller(GestureListener t) {
        scrollers.add(t);
    }

    /**
     * Animates the current drag view back to the down point after the delay; when it finishes, the
     * view v is shown again and r runs.
     */
    public void animateDropToView(final Runnable r, final View v, int delay) {
        Runnable onCompleteRunnable = new Runnable() {
            @Override
            public void run() {
                // An ItemIcon gets its text alpha restored to 255 on completion, but only outside
                // multi-window mode.
                if (v != null) {
                    v.setVisibility(View.VISIBLE);
                    if (Launcher.getInstance() != null
                            && !Launcher.getInstance().isInMultiWindow() && (v instanceof ItemIcon)) {
                        ItemIcon tempItemIcon = (ItemIcon)v;
                        if (tempItemIcon != null) {
                            Logger.debug(TAG_2, "set TextColors withAlpha 255");
                            tempItemIcon.setTextColor(tempItemIcon.getTextColors().
                                    withAlpha(255));
                        }
                    }
                }

                if (r != null) {
                    r.run();
                }
            }
        };

        // Morph and origin-folder icon presenters are reset now, before the animation starts, not
        // on completion.
        if (v instanceof MorphItemIcon && ((MorphItemIcon) v).getPresenter() != null) {
            MorphItemIcon morphItemIcon = (MorphItemIcon) v;
            morphItemIcon.getPresenter().resetState();
        } else if (v instanceof OriginFolderIcon) {
            OriginFolderIcon originFolderIcon = (OriginFolderIcon) v;
            originFolderIcon.getPresenter().resetState();
        }

        // Requires a current drag object and drag view.
        dragObject.getCurrentDragView().animateToPosition(
                downX,
                downY,
                onCompleteRunnable, delay
        );
    }

    /**
     * Finishes a drag for all listeners. The workspace presenter is reset and later recycled, the
     * pre-drag listener is closed, DragListeners are told, and the drag object is cleaned up and
     * released unless the drag removes the item.
     */
    public void callOnDragEnd() {
        Logger.debug(TAG_2, "callOnDragEnd");
        if (dragObject == null) {
            Logger.debug(TAG, "dragObject is null");
            return;
        }

        if (Launcher.getInstance() != null) {
            // 清理工作区拖拽
            WorkspacePresenter workspacePresenter = Launcher.getInstance().getRecentsModel();
            if (workspacePresenter != null) {
                Logger.debug(TAG_2, "callOnDragEnd workspacePresenter != null");
                workspacePresenter.resetAnimation();
                Launcher.getInstance().getHandler().postDelayed(() -> {
                    workspacePresenter.recycleDragViews();
                }, DROP_ANIM_DELAY);
            }
        }

        // The options' listener gets onDragEnd with false only when the drag never left pre-drag,
        // so a pre-drag cancelled before starting still closes its listener.
        DragState options = dragObject.getDragOptions();
        if (options != null) {
            Logger.debug(TAG, "options != null");
            DragState.Listener l = options.listener;
            if (dragObject.isInPreDrag() && l != null) {
                l.onDragEnd(dragObject, false);
            }
        }
        // The flag is cleared before DragListeners run, so they see a finished, non-pre-drag
        // object.
        dragObject.setInPreDrag(false);

        // A copy is iterated so listeners may unregister themselves in onDragEnd.
        ArrayList<DragListener> listeners = new ArrayList<>(dragListeners);
        for (DragListener l : listeners) {
            l.onDragEnd(dragObject);
        }
        // For a drag-to-remove the object is kept so dropCompletedForRemove can still finish it
        // later.
        if (!dragObject.isDragToRemove()) {
            dragObject.cleanUp("callOnDragEnd");
            dragObject = null;
        }
        // Without a launcher, the changed handler is disabled and the method returns, skipping the
        // delayed re-enable and the icon status reset below.
        if (Launcher.getInstance() == null) {
            ChangedManager.getInstance(LauncherApplication.getInstance()).disableChangedHandler(0, "DragControl.callOnDragEnd");
            return;
        }
        // The changed handler, disabled in callOnDragStart, is enabled again 450 ms later.
        Launcher.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ChangedManager.getInstance(LauncherApplication.getInstance()).enableChangedHandler("callOnDragEnd");
            }
        },450);
        Logger.debug(TAG, "dragObject set null");
        IconManager.getInstance().setExploreIconSwitchStatus(false, false, false);
    }

    /**
     * Only PopupContainerWithArrow listeners react, with the offset from the down point: down
     * (100,200) and move (130,180) give (30,-20).
     */
    public void notifyDragMove(int absoluteX, int absoluteY) {
        ArrayList<DragListener> listeners = new ArrayList<>(dragListeners);
        for (DragListener listener : listeners) {
            if (listener instanceof PopupContainerWithArrow) {
                ((PopupContainerWithArrow) listener).updateArrowPosition(absoluteX - downX, absoluteY - downY);
            }
        }
    }

    /**
     * Turns a pre-drag into a full drag: clears the pre-drag flag, disables the changed handler
     * until callOnDragEnd enables it again, notifies a copy of the listeners and draws the drag
     * view.
     */
    public void callOnDragStart() {
        if (dragObject == null) {
            Logger.debug(TAG, "callOnDragStart dragObject is null ");
            return;
        }

        Logger.debug(TAG_2, "callOnDragStart");
        dragObject.setInPreDrag(false);
        ChangedManager.getInstance(LauncherApplication.getInstance()).disableChangedHandler(0, "DragControl.callOnDragStart");
        DragState options = dragObject.getDragOptions();
        ArrayList<DragListener> listeners = new ArrayList<>(dragListeners);
        for (DragListener l : listeners) {
            Logger.debug(TAG_2, "callOnDragStart:listener:" + l);
            l.onDragStart(dragObject);
        }
        dragObject.drawDragView();
        // The options' listener is called through onDragEnd with true here, after the drag view is
        // drawn.
        DragState.Listener l1 = options.listener;
        if (l1 != null) {
            l1.onDragEnd(dragObject, true);
        }
    }

    /**
     * Aborts the drag: the drop is marked as failed, the hovered target is exited, each source is
     * told, and then callOnDragEnd and endDrag run.
     */
    public void cancelDrag() {
        Logger.debug(TAG, "cancelDrag, mDragging: " + this.dragging + ", mDragObject: " + this.dragObject);
        dragging = false;
        if (dragObject != null) {
            dragObject.setDragDisabled(true);
            dragObject.setDropSuccess(false);

            // The drag object's current listener is the hovered DropTarget set by updateDropTarget
            // or drop.
            DropTarget target = dragObject.getDragListener();
            if (target != null) {
                target.onDragExit(dragObject);
            }
            dragObject.setAllowDrop(false);
            dragObject.setDragStarted(true);
            dragObject.setDragReady(false);
            Logger.debug(TAG, " isIsInPreDrag: " + dragObject.isInPreDrag());
            List<ItemDragListener> dragTargetList = new ArrayList<>();
            // Walks currentIndex over every item so getCurrentDragView and getCurrentDragSource
            // return each item in turn, detaching every view; a source shared by several items is
            // notified once, and not at all during pre-drag. The index is reset to 0 afterwards.
            if (dragObject.multiDrag) {
                dragObject.currentIndex = 0;
                while (dragObject.currentIndex < dragObject.getDragItemCount()) {
                    dragObject.getCurrentDragView().removeFromParent();
                    ItemDragListener dragTarget = dragObject.getCurrentDragSource();
                    if (!dragObject.isInPreDrag() && !dragTargetList.contains(dragTarget)) {
                        dragTargetList.add(dragTarget);
                        dragObject.getCurrentDragSource().onDragBegin(dragObject, false);
                    }
                    dragObject.currentIndex++;
                }
                dragObject.currentIndex = 0;
            } else {
                if (dragObject.getDragViews() != null && dragObject.getDragViews().length > 0) {
                    dragObject.getCurrentDragView().removeFromParent();
                }
                if (!dragObject.isInPreDrag()) {
                    dragObject.getCurrentDragSource().onDragBegin(dragObject, false);
                }
            }
            dragObject.onDropCompleted();
            callOnDragEnd();
        }
        // Runs even with no drag object, so drag mode is left, the velocity tracker released and
        // suggestion updates restarted.
        endDrag();
    }

    /**
     * Keeps the hovered target in step with the drag on each move; it does nothing unless a drag
     * is running.
     */
    public void updateDropTarget(DropTarget target) {
        if (!isDragging()) {
            return;
        }

        DropTarget prevTarget = dragObject.getDragListener();
        dragObject.setDragListener(target);
        // Moving off every target exits the previous one, if any.
        if (target == null) {
            if (prevTarget != null) {
                prevTarget.onDragExit(dragObject);
            }
        } else {
            // Entering a new target exits the old one first and then starts the new one, so at
            // most one target is active at a time.
            if (prevTarget != target) {
                if (prevTarget != null) {
                    prevTarget.onDragExit(dragObject);
                }
                target.onDragStart2(dragObject);
            }
            // onDragOver fires on every move, including moves that stay on the same target.
            target.onDragOver(dragObject);
        }
    }

    /**
     * Delivers the drop at a point and tells the sources how it ended; it does not end the drag,
     * which the callers do.
     */
    public void drop(int absoluteX, int absoluteY) {
        if (dragObject == null) {
            Logger.debug(TAG, "drop mDragObject is null, so return ");
            return;
        }
        // Cleared so a later search does not compare against the target hovered during the moves.
        lastDropTarget = null;
        final DropTarget dropTarget;
        int[] position = this.dropPosition;
        dropTarget = findDropTarget(absoluteX, absoluteY, position);
        dragObject.setCurrentX(position[0]);
        dragObject.setCurrentY(position[1]);

        final DropTarget prevTarget = dragObject.getDragListener();
        // When no target is under the release point, the target hovered last gets the drop.
        final DropTarget dropTargetOld = (dropTarget == null) ? prevTarget : dropTarget;
        // A workspace receiving the drop shows its current screen content first.
        if (dropTargetOld instanceof Workspace) {
            ((Workspace) dropTargetOld).showCurrentScreenContent();
        }

        Logger.debug(TAG_2, "dropTarget != lastDropTarget: " + (dropTargetOld != prevTarget)
                + " x:" + absoluteX + " y:" + absoluteY + ",isDragToRemove:"
                + dragObject.isDragToRemove() + ",isMultiDrag:" + dragObject.multiDrag);
        // If the drop target differs from the hovered one, exit and start callbacks fire so the
        // target has been entered before it is dropped on.
        if (dropTargetOld != prevTarget) {
            dragObject.setDragListener(dropTargetOld);
            if (prevTarget != null) {
                prevTarget.onDragExit(dragObject);
            }
            if (dropTargetOld != null) {
                dropTargetOld.onDragStart2(dragObject);
            }
        }

        // A drag-to-remove is left with its started flag unchanged.
        if (!dragObject.isDragToRemove()) {
            dragObject.setDragStarted(true);
        }

        boolean accepted = false;
        boolean hasDropSuccess = false;
        Logger.debug(TAG_2, "drop dropTarget = " + dropTargetOld);
        // The target is always exited before acceptsDrop and onDrop are called.
        if (dropTargetOld != null) {
            dropTargetOld.onDragExit(dragObject);
            // A multi-item drag is always refused by Folder and OriginFolder targets, without
            // asking them.
            if (dragObject.multiDrag && (dropTargetOld instanceof Folder || dropTargetOld instanceof OriginFolder)) {
                accepted = false;
            } else {
                accepted = dropTargetOld.acceptsDrop(dragObject);
            }
            Logger.debug(TAG_2, "drop acceptDrop = " + accepted
                    + ", isPreDrag = " + dragObject.isInPreDrag());
            // The post-drop action is set whenever there is a target, accepted or not, and
            // captures the view shown at this moment.
            dragObject.setDropSuccess(accepted);
            // a folder's drop animation runs the post-drop action at its end: the deferred drag ends with it
            final DragView droppedView = dragObject.getCurrentDragView();
            dragObject.setPostDropAction(() -> onDeferredEndDrag(droppedView));
            ItemDragListener dragTargetNew = dragObject.getCurrentDragSource();
            // flag is true when the target is the item's own source.
            boolean flag = (dragTargetNew == dropTargetOld) ? true : false;
            Logger.debug(TAG, "dropTarget:" + dropTargetOld + "---dragTarget:"
                    + dragTargetNew + "\n flag:" + flag
                    + ":accepted:" + accepted
                    + ":isIsInPreDrag():" + dragObject.isInPreDrag());
            // An accepted drop reaches onDrop when the target is the source, or when the drag is
            // out of pre-drag; a foreign target during pre-drag gets nothing and the drop counts
            // as failed.
            if (accepted) {
                hasDropSuccess = true;
                if (flag) {
                    dropTargetOld.onDrop(dragObject);
                } else {
                    if (!dragObject.isInPreDrag()) {
                        dropTargetOld.onDrop(dragObject);
                    } else {
                        hasDropSuccess = false;
                    }
                }
            }
        }

        if (dragObject != null) {
            Logger.debug(TAG_2, "drop isPreDrag = " + dragObject.isInPreDrag()
                    + ", toRemove = " + dragObject.isDragToRemove()
                    + ",hasDropSuccess:" + hasDropSuccess);
        }
        // A full drag that does not remove the item tells each distinct source whether the drop
        // was accepted, completes the drop and returns.
        if (dragObject != null && !dragObject.isInPreDrag() && !dragObject.isDragToRemove()) {
            if (dragObject.multiDrag) {
                List<ItemDragListener> dragSourceList = new ArrayList<>();
                ItemDragListener[] dragSources = dragObject.getDragSources();
                // A source shared by several items is notified once; null sources are logged and
                // skipped.
                for (ItemDragListener dragSource : dragSources) {
                    if (!dragSourceList.contains(dragSource)) {
                        dragSourceList.add(dragSource);
                        if (dragSource != null) {
                            dragSource.onDragBegin(dragObject, accepted);
                        } else {
                            Logger.debug(TAG_2, "drop: dragSource is null.");
                        }
                    }
                }
            } else {
                ItemDragListener dragTargetNew = dragObject.getCurrentDragSource();
                if (dragTargetNew != null) {
                    dragTargetNew.onDragBegin(dragObject, accepted);
                } else {
                    Logger.debug(TAG, "drop: dragTargetNew is null.");
                }
            }
            if (dragObject != null) {
                dragObject.onDropCompleted();
            }
            return;
        }

        // A pre-drag with no successful drop tells each distinct non-null source that the drop
        // failed. A pre-drag dropped onto its own source, or any drag-to-remove, leaves through
        // neither branch, and onDropCompleted is not called here.
        if (dragObject != null && dragObject.isInPreDrag()
                && !dragObject.isDragToRemove() && !hasDropSuccess) {
            if (dragObject.multiDrag) {
                List<ItemDragListener> dragSourceList = new ArrayList<>();
                ItemDragListener[] dragSources = dragObject.getDragSources();
                for (ItemDragListener dragSource : dragSources) {
                    if (dragSource != null
                            && !dragSourceList.contains(dragSource)) {
                        dragSourceList.add(dragSource);
                        dragSource.onDropFinished(dragObject, false);
                    }
                }
            } else {
                ItemDragListener dragTargetNew = dragObject.getCurrentDragSource();

                if (dragTargetNew != null) {
                    dragTargetNew.onDropFinished(dragObject, false);
                }
            }
            if (dragObject != null) {
                dragObject.onDropCompleted();
            }
            return;
        }
    }

    /**
     * Finishes a drag-to-remove after its remove flow; for any other drag it only logs.
     */
    public void dropCompletedForRemove(boolean immediate) {
        if (dragObject != null && dragObject.isDragToRemove()) {
            dragObject.setAllowDrop(false);
            dragObject.setDragStarted(true);
            // An immediate removal marks the drag as not ready; otherwise the drag view's overlay
            // is hidden.
            if (immediate) {
                dragObject.setDragReady(false);
            } else {
                dragObject.getCurrentDragView().hideOverlay(false);
            }
            // Multi-item drags notify each distinct source through onDragFinished, and single
            // drags their source through onDragBegin; both pass the immediate flag, and endDrag
            // then ends the drag.
            if (dragObject.multiDrag) {
                List<ItemDragListener> dragSourceList = new ArrayList<>();
                ItemDragListener[] dragSources = dragObject.getDragSources();
                for (ItemDragListener dragSource : dragSources) {
                    if (!dragSourceList.contains(dragSource)) {
                        dragSourceList.add(dragSource);
                        dragSource.onDragFinished(dragObject, immediate);
                    }
                }
            } else {
                ItemDragListener dragTargetNew = dragObject.getCurrentDragSource();
                dragTargetNew.onDragBegin(dragObject, immediate);
            }
            endDrag();
        } else {
            Logger.debug(TAG, "dropCompletedForRemove mDragObject is null, so return ");
        }
    }

    /**
     * Drops at one pointer's clamped position; shouldMove first runs a move so the target reflects
     * the final point.
     */
    public void handleDropEvent(MotionEvent event, int pointerId, boolean shouldMove) {
        int pointerIndex = event.findPointerIndex(pointerId);
        if (pointerIndex == -1) {
            if (Logger.isLoggable) {
                Logger.warn(TAG, "dropTarget pointerIndex == -1.");
            }
            return;
        }

        int[] position = clampToVisibleRect(event.getX(pointerIndex), event.getY(pointerIndex));
        int x = position[0];
        int y = position[1];
        if (shouldMove) {
            moveDrag(x, y);
        }
        // The drop happens only for a started drag; a gesture that ends before startDrag does not
        // reach drop.
        if (dragging) {
            drop(x, y);
        }
        Logger.debug(TAG_2, "onDriverDragEnd mDragObject != null ="
                + (dragObject != null) + ", mDragObject.isDragToRemove() ="
                + (dragObject != null ? dragObject.isDragToRemove() : true));
        // endDrag runs only while a drag object still exists and is not a drag-to-remove; such
        // drags are ended by dropCompletedForRemove.
        if (dragObject != null && !dragObject.isDragToRemove()) {
            endDrag();
        }
    }

    /**
     * endDrag with the caller named in the log.
     */
    public void endDrag(String caller) {
        Logger.debug(TAG, "endDrag caller: " + caller);
        endDrag();
    }

    /**
     * Tears down a drag. An allowed drop is deferred, leaving the view for the drop animation and
     * the post-drop action; otherwise the view is detached and listeners are ended now. Drag mode,
     * the velocity tracker, the last event and suggestion updates are reset in every case.
     */
    public void endDrag() {
        Logger.debug(TAG, "endDrag, mDragging: " + this.dragging + ", mDragObject: " + this.dragObject);
        boolean isDeferred = false;
        if (dragObject != null) {
            Logger.debug(TAG_2, "isDeferred:" + dragObject.isAllowDrop() + ", isIsInPreDrag:" + dragObject.isInPreDrag());
            DragView dragView = dragObject.getCurrentDragView();
            if (dragView != null) {
                // A drop that is not allowed is not deferred; its view is detached at once unless
                // the drag removes the item.
                if (!dragObject.isAllowDrop()) {
                    isDeferred = false;
                } else {
                    isDeferred = true;
                }

                Logger.debug(TAG, "isDeferred: " + isDeferred);

                if (!isDeferred) {
                    if (!dragObject.isDragToRemove()) {
                        dragView.removeFromParent();
                    }
                } else if (dragObject.isInPreDrag()) {
                    // A deferred pre-drag view slides back to the down point over 250 ms.
                    dragView.animateToPosition(
                            downX,
                            downY,
                            null, 250);
                }
            }
            // Only the non-deferred path ends listeners here; the deferred path leaves that to
            // onDeferredEndDrag.
            if (!isDeferred) {
                callOnDragEnd();
            }
            // While dragging is still true, the view is detached 1000 ms later, so no view is left
            // behind even if no post-drop action removes it.
            if (!dragging && dragView != null) {
                dragView.removeFromParent();
            } else if (dragView != null) {
                final DragView finalDragView = dragView;
                // The delayed runnable is posted on the view itself, so it runs on the view's
                // message queue.
                dragView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (finalDragView != null) {
                            finalDragView.removeFromParent();
                            Logger.debug(TAG, "remove drag view.");
                        }
                    }
                }, 1000);
            }
        }

        // dragging is cleared only after the view handling above, which reads it.
        dragging = false;
        if (Launcher.getInstance() != null) {
            Launcher.getInstance().exitDragMode();
        }
        releaseVelocityTracker();
        lastEvent = null;
        // Pairs with the pause done in createDragObject.
        SugUiUpdateController.getInstance().restartUpdateContent("drag_end");
    }

    /**
     * Returns the last-registered target that accepts the drag and contains the point, or that an
     * open folder claims; it writes the point, converted to the drag layer, into coordinate. It
     * may change launcher state while leaving a folder.
     */
    public DropTarget findDropTarget(int absoluteX, int absoluteY, int[] coordinate) {
        final Rect dropTargetRectNew = dropTargetRect;

        final ArrayList<DropTarget> dropTargets = this.dropTargets;
        // Scanning from the end gives the latest-registered target priority.
        for (int i = dropTargets.size() - 1; i >= 0; i--) {
            DropTarget target = dropTargets.get(i);
            // Targets that refuse this drag object are skipped before any hit test.
            if (!target.canAccept(dragObject)) {
                continue;
            }

            target.getHitRect2(dropTargetRectNew);

            // if drag when menu is open, menu root is still visible
            if (Launcher.getInstance() != null &&
                    Launcher.getInstance().isMenuDragState()
                    && dragObject != null
                    && dragObject.getCurrentDragSource() != null
                    && dragObject.getCurrentDragSource() instanceof MenuRootContainer) {
                // A drag that starts from the menu root, while the menu drag state is on, ignores
                // every target at points inside the menu root.
                Launcher.getInstance().getMenuRootContainer().getHitRect(menuRootHitRect);
                if (menuRootHitRect.contains(absoluteX, absoluteY)) {
                    continue;
                }
            }

            // if drag starts from all apps, the drawer only takes drops inside its hit rect
            if (Launcher.getInstance() != null
                    && Launcher.getInstance().isMenuAllAppsDrag()
                    && dragObject != null && dragObject.getCurrentDragSource() != null
                    && dragObject.getCurrentDragSource() instanceof AllAppsContainerView) {
                // For an all-apps drag, the drawer target counts only inside the drawer
                // container's hit rect.
                Launcher.getInstance().getDrawerContainer().getHitRect(allAppsHitRect);
                if (target instanceof DrawerContainerView &&
                        !allAppsHitRect.contains(absoluteX, absoluteY)) {
                    continue;
                }
            }

            // The drag object's current and initial positions are overwritten for every target
            // that passes these filters, not only for the one returned.
            if (dragObject != null) {
                dragObject.setCurrentX(absoluteX);
                dragObject.setCurrentY(absoluteY);
                dragObject.setInitialX(absoluteX);
                dragObject.setInitialY(absoluteY);
            }
            /**
             * 是否打开文件夹流程,文件夹接口不统一,故需要区分
             */
            boolean isOriginFolder = LauncherEnvironmentManager.getInstance().isFolderDropEnabled();
            // Set below for folders whose drop-item animation flag is off; such a folder takes the
            // drop even outside its hit rect.
            boolean needAllowDropToFolder = false;
            if (isOriginFolder) {
                if (!dragObject.multiDrag && target instanceof OriginFolder) {
                    OriginFolder originFolder = (OriginFolder) target;
                    if (originFolder.getFolder() != null) {
                        originFolder.checkDragOverEdge(absoluteX, absoluteY, dragObject);
                        originFolder.updateFolderContainerRect();
                        Rect rect = originFolder.getFolderRect();
                        if (originFolder.isShown()) {
                            //动态添加文件夹内图标、在 originFoldIcon 上移动
                            originFolder.setRunDropItemAnimation(true);
                            // With folder bounds top 300 and bottom 900: y 500 sets the flag, and
                            // a later y 950 clears it, switches the launcher back to the matching
                            // drag state and skips the folder. Points exactly on 300 or 900 change
                            // nothing.
                            if (absoluteY > rect.top && absoluteY < rect.bottom) {
                                folderDropFlag = true;
                            }
                            // The flag makes the state switch happen once per exit from the folder
                            // rather than on every move outside it.
                            if ((absoluteY < rect.top || absoluteY > rect.bottom) && folderDropFlag) {
                                folderDropFlag = false;
                                if (Launcher.getInstance().getState() == Launcher.LauncherState.MENU_FOLDER_DRAG) {
                                    Launcher.getInstance().switchState(Launcher.LauncherState.MENU_DRAG, originFolder);
                                } else {
                                    Launcher.getInstance().switchState(Launcher.LauncherState.DRAG, originFolder);
                                }
                                continue;
                            }
                        }
                    }
                }
            } else {
                // The same enter/leave handling applied to a FolderPagedView's folder when folder
                // drop is not enabled.
                if (target instanceof FolderPagedView) {
                    FolderPagedView folderPaged = (FolderPagedView) target;
                    if (folderPaged.getFolder() != null && folderPaged.getFolder().getFolder() != null) {
                        Folder folder = folderPaged.getFolder();
                        folder.updateDragOutHighlight(absoluteX, absoluteY, dragObject);
                        folder.updateFolderContainerRect();
                        Rect rect = folder.getFolderRect();
                        if (folder.isShown()) {
                            folder.setRunDropItemAnimation(true);
                            if (absoluteY > rect.top && absoluteY < rect.bottom) {
                                folderDropFlag = true;
                            }
                            if ((absoluteY < rect.top || absoluteY > rect.bottom) && folderDropFlag) {
                                folderDropFlag = false;
                                if (Launcher.getInstance().getState() == Launcher.LauncherState.MENU_FOLDER_DRAG) {
                                    Launcher.getInstance().switchState(Launcher.LauncherState.MENU_DRAG, folder);
                                } else {
                                    Launcher.getInstance().switchState(Launcher.LauncherState.DRAG, folder);
                                }
                                continue;
                            }
                        }
                    }
                }
            }
            // Checked after the block above, so a folder that just got its drop-item animation
            // flag set there does not claim the drop.
            if (isOriginFolder) {
                if (target instanceof OriginFolder) {
                    OriginFolder originFolder = (OriginFolder) target;
                    needAllowDropToFolder = !originFolder.getRunDropItemAnimation();
                }
            } else {
                if (target instanceof FolderPagedView) {
                    FolderPagedView folderPaged = (FolderPagedView) target;
                    needAllowDropToFolder = !folderPaged.getFolder().getRunDropItemAnimation();
                }
            }


            // A hit writes the raw point into coordinate, which getLocationInParent then converts
            // relative to the drag layer.
            if (dropTargetRectNew.contains(absoluteX, absoluteY) || needAllowDropToFolder) {
                coordinate[0] = absoluteX;
                coordinate[1] = absoluteY;
                // Requires a launcher with a drag layer.
                target.getLocationInParent(Launcher.getInstance().getDragLayer(), coordinate);
                if (lastDropTarget != target) {
                    Logger.debug(TAG_2, " findDropTarget target rect: " + dropTargetRectNew + ",position:" + absoluteX + "-" + absoluteY
                            + ",needAllowDropToFolder:" + needAllowDropToFolder + ",target:" + target);
                }
                return target;
            }
        }
        if (!dropTargets.isEmpty()) {
            Logger.debug(TAG_2, " dropTargets is empty!");
        }
        return null;
    }

    /**
     * Returns the scroller, searched from the last one added, whose on-screen visible rect holds
     * the point and that reports it can scroll there; null when scrollers are disabled or none
     * match.
     */
    public GestureListener findScroller(float x, float y) {
        if (!scrollersEnabled) {
            return null;
        }

        for (int i = scrollers.size() - 1; i >= 0; i--) {
            GestureListener t = scrollers.get(i);
            // A scroller is hit when the point lies inside its view on screen and it can scroll.
            if (t instanceof View) {
                // Only scrollers that are views can be hit; a new rect is built for each check.
                Rect bounds = new Rect();
                if (((View) t).getGlobalVisibleRect(bounds) && bounds.contains((int) x, (int) y)
                        && t.canScroll(x, y)) {
                    return t;
                }
            }
        }
        return null;
    }

    public void clearDragObject() {
        dragObject = null;
    }

    /**
     * 模拟上一次移动事件
     */
    public void resendLastEvent() {
        // Replays the stored move so the drag position and target are computed again without new
        // input; it does nothing once endDrag has cleared the event.
        if (lastEvent != null) {
            onTouchMove(lastEvent, lastX, lastY);
        }
    }

    /**
     * 获取触摸点的坐标
     */
    public int[] clampToVisibleRect(float x, float y) {
        // Clamps a point into the drag layer's visible rect: with a rect of (0,0)-(1080,2340), x
        // 1200 becomes 1079 and y -5 becomes 0.
        if (Launcher.getInstance() != null) {
            if (Launcher.getInstance().getDragLayer() != null) {
                Launcher.getInstance().getDragLayer().getLocalVisibleRect(visibleRect);
            }
        }
        Rect visibleRect = this.visibleRect;
        // right - 1 and bottom - 1 are used because Rect's right and bottom edges lie outside it.
        x = Math.max((float) visibleRect.left, Math.min(x, (float) visibleRect.right - 1));
        y = Math.max((float) visibleRect.top, Math.min(y, (float) visibleRect.bottom - 1));
        tempPosition[0] = (int) x;
        tempPosition[1] = (int) y;
        return tempPosition;
    }

    /**
     * Notified by callOnDragStart and callOnDragEnd; implementations that are
     * PopupContainerWithArrow also get arrow offsets on each move.
     */
    public interface DragListener {
        void onDragStart(DragObject dragObject);

        void onDragEnd(DragObject dragObject);
    }
    /** A page container that scrolls while an item is dragged over it hears drag start and end. */
    public void addDragScroller(DragListener scroller) {
        // These scroller and scroll-listener methods only register or unregister the object as an
        // ordinary DragListener.
        addDragListener(scroller);
    }

    public void removeDragScroller(DragListener scroller) {
        removeDragListener(scroller);
    }

    public void addDragScrollListener(DragListener scroller) {
        addDragListener(scroller);
    }

    public void removeDragScrollListener(DragListener scroller) {
        removeDragListener(scroller);
    }

    /** A drag of several picked items is running. */
    public boolean isMultiDrag() {
        // False when no drag object exists.
        return dragObject != null && dragObject.multiDrag;
    }
}
