/*
 * Drawer container for the global widgets panel, which routes touches along two paths. Gesture
 * callbacks (shouldInterceptEvent, canHandleEvent, onSwipeEnd) hand vertical drags to
 * DrawerDragController when they start in the cached titleRect or, for some callbacks, when the
 * widget list is scrolled to the top. Raw touch dispatch drives a widget drag held in the
 * DragManager singleton: moves follow the DragView and hand it to startDrag once past
 * dragThreshold, and a lift springs it back in handleInternalDrop. setDrawerType builds the tabs,
 * pager and child containers, and setPresenter then hands pager pages to those children. titleRect
 * stays empty until initTitleRect runs, and it is filled lazily from onSwipeMove.
 */
package com.evmerel.launcher2.ui.allapps.globalwidgets;

import app.gesture.GestureListener;
import app.gesture.GestureTracker;

import app.launcher.contract.LauncherPager;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.android.launcher3.R;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.ui.allapps.AllAppsContainerView;
import com.evmerel.launcher2.ui.allapps.AllWidgetContainerView;
import com.evmerel.launcher2.ui.allapps.AllWidgetDetailContainerView;
import com.evmerel.launcher2.ui.allapps.DrawerContainerView;
import com.evmerel.launcher2.ui.allapps.DrawerViewPagerAdapter;
import com.evmerel.launcher2.ui.allapps.GlobalWidgets;
import com.evmerel.launcher2.ui.ActivePointer;

import java.util.Arrays;

import animation.SpringAnimatorSet;
import animation.SpringMotion;

import motion.SpringAnimators;

import app.drawer.DragManager;
import app.drawer.DragView;

import allapps.controller.AppLibraryViewController;

import state.DrawerDragController;

import log2.Logger;

import interaction.InteractionTracker;

public class GlobalWidgetDrawerContainer extends DrawerContainerView implements GestureListener {

    private static final String TAG = "GlobalAllWidget.DrawerContainerView";

    /**
     * Pixel distance a pending drag must move before it becomes a real drag; it is read once from
     * a dimension resource and passed to isBeyondThreshold in handleMove.
     */
    public int dragThreshold = 0;

    /**
     * Spring set built in handleInternalDrop; it is kept so resetAnimState can cancel a settle
     * that is still running.
     */
    public SpringAnimatorSet dragAnimator = null;

    public int pendingDrawType = -1;

    /**
     * Passed as-is to finishTracking when a drawer drag ends; it changes only through
     * setCurrentState.
     */
    public int currentState = 0;

    /**
     * Title bar bounds in window coordinates. An empty Rect contains no point, so every title hit
     * test fails until initTitleRect has run.
     */
    public Rect titleRect = new Rect();

    /**
     * Created in the constructor; the null checks elsewhere guard every use of it.
     */
    public DrawerDragController dragController;
    public int moreWidgetDrawType = -1;

    /**
     * Tracks the first finger of a gesture. It is created lazily on ACTION_DOWN, and only when no
     * drag is pending.
     */
    public ActivePointer firstTouchHelper;

    /**
     * Tracks a second finger; it is reset whenever a pointer count other than two is seen.
     */
    public ActivePointer secondTouchHelper;

    public LauncherPager presenter;

    public GlobalWidgetDrawerContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GlobalWidgetDrawerContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final Resources resources = context.getResources();
        dragThreshold = resources.getDimensionPixelSize(R.dimen.deep_shortcuts_start_drag_threshold);

        dragController = new DrawerDragController();
        ViewConfiguration.get(LauncherApplication.getInstance());

    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }
    @Override
    public boolean isHotseatVisible() {
        return true;
    }

    /**
     * Clears the base class content state and then detaches the widget container; the pauseDraw
     * argument is not read.
     */
    public void resetContent(boolean pauseDraw) {
        super.resetContentState();
        setWidgetContainerView(null);
    }

    @Override
    public boolean shouldInterceptEvent(GestureTracker gestureTracker) {
        // The start point is tested against the title area here and in the other gesture
        // callbacks.
        boolean isTouchInTitle = titleRect.contains((int) gestureTracker.getStartPoint().x,
                (int) gestureTracker.getStartPoint().y);
        // Intercepts when the touch began on the title, or anywhere once the widget list is at its
        // top, so a pull-down on a scrolled list is left to the list.
        if (dragController != null && (isTouchInTitle || isWidgetListAtTop())) {
            InteractionTracker.getInstance().notifyInteraction();
            dragController.startTracking(gestureTracker, this, 0.175f);
            return true;
        } else {
            Logger.debug(TAG, "onGestureDown. isWidgetContainerViewTop=" + isWidgetListAtTop() + ",  contains=" + isTouchInTitle);
            return false;
        }
    }

    @Override
    public boolean canHandleEvent(GestureTracker gestureTracker) {
        // Unlike shouldInterceptEvent, this accepts only touches that start inside the title,
        // whatever the list's scroll position.
        int xPos = (int) gestureTracker.getStartPoint().x;
        int yPos = (int) gestureTracker.getStartPoint().y;
        boolean isContain = titleRect.contains(xPos, yPos);
        if (dragController != null && isContain) {
            InteractionTracker.getInstance().notifyInteraction();
            dragController.startTracking(gestureTracker, this, 0.175f);
            return true;
        } else {
            Logger.debug(TAG, "onGestureUp not contain!");
            return false;
        }
    }

    /**
     * Delegates the location lookup to the global widgets root view.
     */
    @Override
    public void getLocationInRootView(int[] loc) {
        // The location is filled only when the GlobalWidgets root view is a GlobalWidgetsRootView;
        // otherwise loc is left as the caller passed it.
        if (GlobalWidgets.getInstance() != null) {
            View root = GlobalWidgets.getInstance().getRootView();
            if (root != null && root instanceof GlobalWidgetsRootView) {
                ((GlobalWidgetsRootView) root).mapPointToRootReset(this, loc);
            }
        }
    }

    @Override
    public void getDetectorArea(Rect rect) {
        // The detector area is this view's hit rect, which is in its parent's coordinates.
        super.getHitRect(rect);
        Logger.debug(TAG, "getDetectorArea rect=" + rect.toString());
    }

    @Override
    public boolean isSwipeValid(GestureTracker gestureTracker) {
        return false;
    }

    @Override
    public boolean onSwipeStart(GestureTracker gestureTracker) {
        return false;
    }

    @Override
    public boolean onSwipeMove(GestureTracker gestureTracker) {
        // A zero width or height means initTitleRect has not run yet or the tab layout had no size
        // then, so it is recomputed on the next move.
        if (titleRect.height() <= 0 || titleRect.width() <= 0) {
            this.initTitleRect();
        }
        return false;
    }

    @Override
    public boolean onSwipeEnd(GestureTracker gestureTracker) {
        InteractionTracker.getInstance().notifyInteraction();
        // Result 1 finishes the drawer drag only for title touches, while result 0 also accepts a
        // list at its top; any other result finishes nothing. The method returns false in all
        // cases.
        int gestureResult = gestureTracker.getDetectorResult();
        boolean isContain = titleRect.contains((int) gestureTracker.getStartPoint().x,
                (int) gestureTracker.getStartPoint().y);
        Logger.debug(TAG, "onDetectorEnd gestureResult=" + gestureResult + ", contains=" + isContain);
        if (gestureResult == 1 && isContain) {

            if (dragController != null) {
                dragController.finishTracking(gestureTracker, this, 0.175f, currentState);
            }
        } else if (gestureResult == 0 && (isContain || isWidgetListAtTop())) {

            if (dragController != null) {
                dragController.finishTracking(gestureTracker, this, 0.175f, currentState);
            }
        }
        return false;
    }

    @Override
    public int getDetectorThresholdValue() {
        return 0;
    }

    /**
     * Handle current touch-move event
     *
     * @param event Motion Event
     */
    public final void handleMove(MotionEvent event) {
        // Does work only while DragManager reports a pending or active drag and still holds a
        // DragView.
        Logger.debug(TAG, "handleMove...  state=" + DragManager.getInstance().getStatusText());

        if (!DragManager.getInstance().isPendingOrDragging()) {
            Logger.debug(TAG, "handleMove : abort following process...,current status is " + DragManager.getInstance()
                    .getStatusText());
            return;
        }

        float moveX = event.getX();
        float moveY = event.getY();

        DragView dragView = DragManager.getInstance().getDragView();
        if (dragView == null) {
            Logger.debug(TAG, "dragView = null");
            return;
        }

        dragView.moveTo(moveX, moveY);

        // The first move after a pending start advances the status from 1 to 2; later moves leave
        // it unchanged.
        if (DragManager.getInstance().getStatus() == 1) {
            DragManager.getInstance().setStatus(2);
        }

        // Past the threshold the view goes to startDrag first, and only then is the manager's
        // reference cleared and the status set to 0, so startDrag still sees the live view before
        // it is closed.
        if (DragManager.getInstance().isBeyondThreshold(dragThreshold, moveX, moveY)) {
            // start real internal drag...

            DragManager.getInstance().startDrag(dragView);
            DragManager.getInstance().setDragView(null);
            DragManager.getInstance().setStatus(0);

            dragView.close();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // MOVE events are left out of the log because they come in bursts.
        if (ev.getAction() != MotionEvent.ACTION_MOVE) {
            Logger.debug(TAG, "dispatchTouchEvent: " + MotionEvent.actionToString(ev.getAction()));
        }

        // Sampled once before the switch, so each branch acts on the drag state as it was when the
        // event arrived.
        final boolean isDragOpening = (DragManager.getInstance().isPendingOrDragging()); //当前应用抽屉拖拽是否正在进行
        final int pointerIndex = ev.getActionIndex();
        final int pointerId = ev.getPointerId(pointerIndex);
        final int action = ev.getActionMasked();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Pointer setup happens only outside a drag; during a drag, a DOWN passes straight
                // to the base dispatch.
                if (!isDragOpening) {
                    if (secondTouchHelper == null) {
                        secondTouchHelper = new ActivePointer(Launcher.getInstance(),
                                Launcher.getInstance());
                    }
                    if (firstTouchHelper == null) {
                        firstTouchHelper = new ActivePointer(Launcher.getInstance(),
                                Launcher.getInstance());
                    }
                    firstTouchHelper.initPointInfo(ev, ev.getPointerId(pointerIndex));
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN: //第一个手指未抬起又按下
                if (!isDragOpening) {
                    // Three or more fingers clear the second tracker, so only two-finger gestures
                    // are followed.
                    if (ev.getPointerCount() >= 3) { //为了防止有三个手指以上情况的发生
                        if (secondTouchHelper != null) {
                            secondTouchHelper.resetAll();
                        }
                    } else if (ev.getPointerCount() == 2) {
                        if (secondTouchHelper == null) {
                            secondTouchHelper = new ActivePointer(Launcher.getInstance(),
                                    Launcher.getInstance());
                        }
                        // The second tracker takes the new finger only when it holds no id (-1).
                        // For example, finger B landing gets B's id here, and its previous Y is
                        // then seeded from B's current Y.
                        if (secondTouchHelper.getPointerId() == -1) {
                            secondTouchHelper.initPointInfo(ev, ev.getPointerId(pointerIndex));
                        }
                        if (secondTouchHelper.getPointerId() == pointerId) {
                            float y = secondTouchHelper.getCurrentMotionY(ev);
                            secondTouchHelper.setPrevMotionY(y);
                        }
                        // Whichever tracker owns the finger that just went down has its previous Y
                        // reset to that finger's current Y.
                        if (firstTouchHelper.getPointerId() == pointerId) {
                            float y = firstTouchHelper.getCurrentMotionY(ev);
                            firstTouchHelper.setPrevMotionY(y);
                        }
                    } else {
                        if (secondTouchHelper != null) {
                            secondTouchHelper.resetAll();
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // While a drag is open, moves are consumed here and never reach children or the
                // base dispatch.
                if (isDragOpening) {
                    handleMove(ev);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // A lift during a drag starts the settle animation, and the event still continues
                // to the base dispatch.
                if (isDragOpening) {
                    handleInternalDrop();
                }
                break;
            // CANCEL and every other masked action that is not handled above, such as
            // ACTION_POINTER_UP, reset DragManager.
            case MotionEvent.ACTION_CANCEL:
            default:
                DragManager.getInstance().reset();
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:

                // A new touch closes and forgets any drag view left from a previous gesture, then
                // stores the down point in DragManager.
                DragView dragView = DragManager.getInstance().getDragView();
                if (dragView != null) {
                    DragManager.getInstance().setDragView(null);
                    dragView.close();
                }
                DragManager.getInstance().setDownPoint(ev.getX(), ev.getY());
            // DOWN falls through to the shared break on purpose.
            default:
                break;
        }

        // The container steals the whole stream from its children while a drag is pending or
        // running, so handleMove and handleInternalDrop receive it.
        if (DragManager.getInstance().isPendingOrDragging()) {
            Logger.debug(TAG, "onInterceptTouchEvent...1");
            return true;
        } else {
            Logger.debug(TAG, "onInterceptTouchEvent...2");
            return false;
        }
    }

    /**
     * Handle current touch-up event
     */
    public final void handleInternalDrop() {
        final DragView dragView = DragManager.getInstance().getDragView();
        if (dragView == null) {
            Logger.error(TAG, "handleInternalDrop error dragView == null");
            return;
        }

        // The status moves to 3 for the duration of the settle, and any animation already on the
        // view is cancelled so the new springs start from its current values.
        DragManager.getInstance().setStatus(3);
        dragView.cancelAnimator();
        int[] leftTopCoordinate = dragView.getLeftTopCoordinate();
        float scaleDampingRatio = 0.5f;
        float translationDampingRatio = 0.7f;
        Logger.debug(TAG, "scaleDampingRatio:" + scaleDampingRatio + " translationDampingRatio:" + translationDampingRatio);
        // Scale springs back to 1 (stiffness 150, damping 0.5) and translation springs to the
        // view's left-top coordinate (stiffness 350, damping 0.7), each with an initial velocity.
        // Only the SCALE_X end listener cleans up.
        dragAnimator = SpringAnimators.of(dragView)
            .spring(View.SCALE_X, 1f, 150f, scaleDampingRatio)
            .startVelocity(View.SCALE_X, -1f)
            .spring(View.SCALE_Y, 1f, 150f, scaleDampingRatio)
            .startVelocity(View.SCALE_Y, -1f)
            .spring(View.TRANSLATION_X, leftTopCoordinate[0], 350f, translationDampingRatio)
            .startVelocity(View.TRANSLATION_X, 7f)
            .spring(View.TRANSLATION_Y, leftTopCoordinate[1], 350f, translationDampingRatio)
            .startVelocity(View.TRANSLATION_Y, 7f)
            .addEndListener(View.SCALE_X, new SpringMotion.OnEndListener() {
                @Override
                public void onEnd(SpringMotion anim, boolean canceled, float value, float velocity) {
                    // onEnd does not check the canceled flag, so the view is cleared, the status
                    // returns to 0 and the view is closed on either outcome.
                    DragManager.getInstance().setDragView(null);
                    DragManager.getInstance().setStatus(0);
                    dragView.close();
                    Logger.debug(TAG, "Drag touch up animation onEnd:");
                }
            });
        dragAnimator.start();
    }

    @Override
    public boolean setInterceptMode(boolean isInterceptMode) {
        return false;
    }

    @Override
    public boolean isInteractive() {
        return false;
    }

    /**
     * Caches the title area in window coordinates.
     */
    public final void initTitleRect() {
        // The rect takes this view's window position and the tab layout's size. For example,
        // location (0,200) and a 1080x150 tab give (0,200,1080,350). If there is no tab layout,
        // the rect keeps its old value.
        int[] loc = new int[2];
        getLocationInWindow(loc);
        View titleView = getTabLayout();
        if (titleView != null) {
            titleRect.set(loc[0], loc[1], loc[0] + titleView.getWidth(), loc[1] + titleView.getHeight());
        }
        Logger.debug(TAG, "initTitleRect mGlobalWidgetsTitleRect=" + titleRect.toString());
    }

    /** Stops the spring that settles a dragged widget, if it is running. */
    public void resetAnimState() {
        if (dragAnimator != null && dragAnimator.isRunning()) {
            dragAnimator.cancel();
        }
    }

    public boolean isDragActive() {
        // Reports only whether the drawer drag controller is animating, not whether a DragManager
        // widget drag is in progress.
        return dragController != null  && dragController.isAnimating();
    }

    public int getMoreWidgetDrawType() {
        return moreWidgetDrawType;
    }

    public void setCurrentState(int state) {
        currentState = state;
    }

    @Override
    public void setDrawerType(int type) {
        // Without a Launcher instance nothing is configured, and the drawer keeps its previous
        // state.
        if(Launcher.getInstance() == null) {
            Logger.debug(TAG, "GlobalWidgetsDrawContainerView setDrawerType ");
            return;
        }
        final Launcher launcher = Launcher.getInstance();
        AllWidgetContainerView containerView = launcher.getAllWidgetContainerView();
        setWidgetContainerView(containerView);
        getSortChange().setVisibility(View.INVISIBLE);
        getJumpToStyleSetting().setVisibility(View.INVISIBLE);

        Context context = getContext();
        Resources res = context.getResources();
        String strTab1 = "";
        String strTab2 = "";
        // Both branches pick the same tab strings; only the app search bar visibility differs, and
        // it is visible only under an AppLibraryViewController.
        if (getViewController() instanceof AppLibraryViewController) {
            strTab1 = res.getString(R.string.all_widgets_title);
            strTab2 = res.getString(R.string.all_apps_title);
            getAllAppBarView().setVisibility(View.VISIBLE);
        } else {
            strTab1 = res.getString(R.string.all_widgets_title);
            strTab2 = res.getString(R.string.all_apps_title);
            getAllAppBarView().setVisibility(View.INVISIBLE); //allapps搜索栏不展示
        }

        // Type 4 also hides the search bar and the tab layout, overriding the choice above.
        if (type == 4) {
            getAllAppBarView().setVisibility(View.INVISIBLE);
            if (getTabLayout() != null) {
                getTabLayout().setVisibility(View.INVISIBLE);
            }
        }
        // Titles and the tab mediator are refreshed before the early return below, so a repeat
        // call still updates them.
        setTabTitles(type, strTab1, strTab2);
        updateTabMediator();

        // If the container is already type 1, this only refreshes its adapter and returns. For
        // example, a second call skips loading, inflation and pager setup.
        if (getWidgetContainerView() != null && getWidgetContainerView().getContainerType() == 1) {
            getWidgetContainerView().getAdapterOs2().notifyDataSetChanged();
            return;
        }
        // On the first setup, the container is switched to type 1, loads its widgets and updates
        // its margins.
        setTypeBySubClass(type);
        if (getWidgetContainerView() != null) {
            getWidgetContainerView().setContainerType(1);
            getWidgetContainerView().loadWidgetsFromMenu();
            getWidgetContainerView().updateLayoutMargins();
        }

        Logger.debug(TAG, "setDrawerType current Type = " + getDrawerType() + ",type = " + type
                + " isMenuAllState:" + getMenuAllAppState() + " getViewController: " + (getViewController() == null ? "null" : getViewController().getClass().getSimpleName()));

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The apps container is inflated lazily for every type except 2.
        if (getAppContainerView() == null && type != 2) {
            setAppContainerView((AllAppsContainerView) inflater.inflate(R.layout.all_apps, null));
        }
        // With no container registered on the Launcher, one is inflated, registered there and on
        // this view, and loaded.
        if (containerView == null) {
            containerView = (AllWidgetContainerView) inflater.inflate(R.layout.widgets_view_switcher, null);
            containerView.setContainerType(1);
            launcher.setAllWidgetContainer(containerView);
            setWidgetContainerView(containerView);
            containerView.loadWidgetsFromMenu();
            containerView.updateLayoutMargins();
        }
        // Types 2 and 4 get a one-page pager that holds only the widget container, with strTab2 as
        // its title; the mediator is then rebound to the new adapter.
        if (type == 2 || type == 4) {
            setVpAdapter(new DrawerViewPagerAdapter(Arrays.asList(new View[]{containerView}), Arrays.asList(strTab2)));
            getContentView().setAdapter(getVpAdapter());

            updateTabMediator();

            if (getWidgetContainerView().getContainerType() != 1) {
                containerView.setJumpSettingView(getJumpToStyleSetting(), true, true, null);
            }
        }
    }

    @Override
    public void setPresenter(LauncherPager presenter) {
        // The widget container and the more-widget detail container must already exist, normally
        // from setDrawerType. The detail container is optional and is skipped when it is null.
        this.presenter = presenter;
        getWidgetContainerView().setPresenter(presenter.getFirstPage());
        AllWidgetDetailContainerView detailContainerView = getDetailContainerView();
        if(detailContainerView != null){
            detailContainerView.setPresenter(presenter.getNextPage());
        }
        getMoreWidgetDetailContainerView().setPresenter(presenter.getLastPage());
    }

    public void setMoreWidgetDrawType(int drawType) {
        moreWidgetDrawType = drawType;
    }
}
