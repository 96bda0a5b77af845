/*
 * Detects launcher touch gestures (vertical swipes, horizontal hotseat slides, two-finger pinches
 * and two-finger swipes) and routes them to registered GestureListener targets and the hotseat
 * swipe controller. handleTouchEvent is the entry point. On ACTION_DOWN it picks a target under
 * the clamped touch point and records the start. On ACTION_MOVE it accumulates pointer scroll,
 * classifies the motion in handleGestureMove and, unless a vertical result is already set, checks
 * for a pinch in handleTwoPointerZoom. On ACTION_UP or ACTION_CANCEL it hands velocity to
 * onSwipeEnd and resets. All of this shares one GestureTracker, the gestureDetected and
 * interceptTouchEvent flags, two ActivePointer objects and a lazily obtained VelocityTracker,
 * whose detector result -1 means the gesture is still undecided.
 */
package app.gesture;

import app.launcher.contract.LauncherPanel;
import app.launcher.style.PelsaLiaManager;
import app.launcher.util.HeavyWorker;
import app.toast.ToastUtil;
import app.util3.LauncherUtilities;
import app.fenvatec.XSpaceHelper;
import app.fenvatec.XSpaceManager;
import app.workspace.AllAppsContainerPresenter;

import android.graphics.Rect;
import android.os.Trace;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.hideapps.HideAppsManager;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.ui.ActivePointer;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.hotseat.Hotseat;
import com.evmerel.launcher2.ui.icon.ItemIcon;

import launcher.event.WidgetEventControl;

import log2.Logger;

import java.util.ArrayList;

public class LauncherGestureDetector {
    private static final String TAG = "Launcher.GestureDetector";
    public static final boolean DEBUG = Logger.isLoggable;
    /**
     * Scratch rectangle reused by findGestureTarget for each target's detector area, so no Rect is
     * allocated per touch-down.
     */
    public final Rect mTargetRect = new Rect();
    /**
     * Filled by the target with its location in the root view; on a hit it is overwritten with the
     * touch position relative to that target.
     */
    public final int[] mTargetOffset = new int[2];
    /**
     * Last visible rect of the drag layer; if the drag layer is absent the previous value is kept,
     * starting as an all-zero Rect.
     */
    public final Rect mVisibleRect = new Rect();
    /**
     * Shared result array of clampTouchPoint; callers must read it before the next call overwrites
     * it.
     */
    public final int[] mTouchPoint = new int[2];
    /**
     * Upper bound passed to computeCurrentVelocity, taken from the platform's scaled maximum fling
     * velocity.
     */
    public int maxFlingVelocity;
    /**
     * Thirty density-independent pixels converted to pixels at construction.
     */
    public int minZoomSpan;
    /**
     * Horizontal distance the first pointer must travel inside the hotseat before a hotseat slide
     * is recognized; loaded on ACTION_DOWN and zeroed on up or cancel, so the "> 0" checks disable
     * both slide branches between gestures.
     */
    public float dockLeftSlideDistance;

    /**
     * Searched from last to first, so a later registered target wins where detector areas overlap.
     */
    public ArrayList<GestureListener> gestureTargets = new ArrayList<>();
    /**
     * Single tracker reused for every gesture; it is reset on down, up, cancel and when a tracked
     * gesture is ended by interceptTrack.
     */
    public GestureTracker gestureInfo = new GestureTracker();
    /**
     * Once true, later moves skip classification and only re-dispatch the chosen result in
     * handleGestureMove.
     */
    public boolean gestureDetected = false;
    public boolean interceptTouchEvent = false;
    /**
     * While true, handleTouchEvent ends any decided gesture with zero velocity and stops tracking
     * events.
     */
    public boolean interceptTrack = false;
    /**
     * Obtained lazily by trackVelocity and released by recycleVelocityTracker at the end of each
     * gesture.
     */
    public VelocityTracker velocityTracker;
    /**
     * Distance between the two pointers when the second one went down; the pinch baseline in
     * handleTwoPointerZoom.
     */
    public float initialSpan = 0;
    /**
     * Pixel threshold compared with the change in pointer span: a change below it counts as a
     * pinch-in.
     */
    public float zoomInOffset;
    public boolean zoomedIn = false;
    public ActivePointer firstPointer;
    public ActivePointer secondPointer;
    /**
     * Set when a second pointer goes down and cleared only on ACTION_DOWN and ACTION_UP, so
     * single-finger results 1 and 3 stay blocked even after the second finger lifts.
     */
    public boolean twoPointerDown = false;
    /**
     * Lazily created by scheduleOpenHideApp; cleared only at the end of the runnable's full path.
     */
    public Runnable hideAppsRunnable;
    public ZoomState zoomState;
    /**
     * When true, a pointer-up or a third pointer returns the launcher from the menu state to the
     * workspace.
     */
    public boolean menuHandPending;
    /**
     * Non-null only while the slide setting is enabled and a touch-down landed in the hotseat with
     * the XSpace opened; receives slide progress and hand-up calls.
     */
    public HotseatSwipeController gestureListener;
    /**
     * Reset on each ACTION_DOWN; cleared when a vertical move is left to widget sliding, after
     * which every later move of the same gesture returns early as well.
     */
    public boolean canGesture = true;

    /**
     * Needs Launcher.getInstance() to be non-null at construction, since both derived values read
     * its resources.
     */
    public LauncherGestureDetector() {
        ViewConfiguration configuration = ViewConfiguration.get(LauncherApplication.getInstance());
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();

        // For example, a density of 2.75 gives 82.5, truncated to 82 pixels.
        minZoomSpan = (int) (Launcher.getInstance().getResources().getDisplayMetrics().density * 30);
        zoomInOffset = Launcher.getInstance().getResources().getDimension(2131168078);
    }

    /**
     * Set to intercept all touch events
     *
     * @param intercept If true all touch events are intercepted
     */
    public void setInterceptTouchEvent(boolean intercept) {
        interceptTouchEvent = intercept;
    }

    public void setInterceptTrack(boolean intercept) {
        interceptTrack = intercept;
    }

    /**
     * Adds the event to the velocity tracker, obtaining one if needed
     *
     * @param ev Touch event
     */
    public final void trackVelocity(MotionEvent ev) {
        // The tracker is recycled and nulled at the end of each gesture, so the next gesture
        // starts with a fresh one.
        if (null == velocityTracker) {
            velocityTracker = VelocityTracker.obtain();
        }

        velocityTracker.addMovement(ev);
    }

    /**
     * Only ACTION_UP and ACTION_CANCEL forward events here, so the drawer helper sees the
     * gesture's closing event.
     */
    public final void dispatchToDrawer(MotionEvent ev) {
        if (Launcher.getInstance() != null && Launcher.getInstance().getDrawerTouchHelper() != null) {
            Launcher.getInstance().getDrawerTouchHelper().trackVelocity(ev);
        }
    }

    /**
     * Registers a target for gesture detection
     *
     * @param target GestureListener instance
     */
    public void attachWorkspace(GestureListener target) {
        // Nothing checks for duplicates; a target added twice is simply tested twice.
        gestureTargets.add(target);
    }

    /**
     * Clears the detected and intercept flags
     */
    public void resetGestureState() {
        // Leaves gestureInfo and the pointers untouched; only the two flags are cleared.
        gestureDetected = false;
        interceptTouchEvent = false;
    }

    /**
     * Scans registered targets from last to first, skipping any whose isHotseatVisible is false,
     * and tests the point against each target's detector area. The area is compared with the raw x
     * and y, so it must be in the same root coordinates. Returns the first hit or null. On a miss,
     * offset keeps the location of the last target checked.
     */
    public final GestureListener findGestureTarget(int x, int y, int[] offset) {
        ArrayList<GestureListener> targets = gestureTargets;
        int targetCount = targets.size();
        Rect rect = mTargetRect;

        for (int i = targetCount - 1; i >= 0; i--) {
            GestureListener target = targets.get(i);
            boolean isDetectorAble = target.isHotseatVisible();
            Logger.debug(TAG, "target.isDetectorAble() : " + isDetectorAble);

            if (isDetectorAble) {
                target.getDetectorArea(rect);
                target.getLocationInRootView(offset);

                if (DEBUG) {
                    Logger.debug(TAG,
                            "findGestureTarget-->[x, y] = [" + x + ", " + y + "]," + "rect:" + rect);
                }
                // For example, a target at root location (0, 1800) touched at (500, 1900) leaves
                // offset as (500, 100).
                if (rect.contains(x, y)) {
                    offset[0] = x - offset[0];
                    offset[1] = y - offset[1];
                    Logger.debug(TAG,
                            "findGestureTarget rect contains target = " + target);
                    return target;
                } else {
                    Logger.debug(TAG, "findGestureTarget rect not contains");
                }
            }
        }

        return null;
    }

    public final int[] clampTouchPoint(float x, float y) {
        // Refreshes the rect only when the drag layer exists; otherwise the stale or empty rect is
        // used for clamping.
        if (Launcher.getInstance() != null && Launcher.getInstance().getDragLayer() != null) {
            Launcher.getInstance().getDragLayer().getLocalVisibleRect(mVisibleRect);
        }

        // Right and bottom are exclusive, hence the -1: with a rect of (0, 0, 1080, 2400), x 1100
        // clamps to 1079 and y -5 clamps to 0.
        mTouchPoint[0] = (int) Math.max(mVisibleRect.left, Math.min(x, mVisibleRect.right - 1));
        mTouchPoint[1] = (int) Math.max(mVisibleRect.top, Math.min(y, mVisibleRect.bottom - 1));

        return mTouchPoint;
    }

    /**
     * Dispatches the detected gesture result to its target
     */
    public final void dispatchGestureResult(GestureTracker gestureInfo) {
        // Re-invokes the listener callback matching the result chosen earlier in
        // handleGestureMove; it runs on each move after detection only when continuous gestures
        // are enabled.
        GestureListener target = gestureInfo.getListener();
        int result = gestureInfo.getDetectorResult();

        switch (result) {
            case 0:
                target.shouldInterceptEvent(gestureInfo);
                break;
            case 1:
                target.canHandleEvent(gestureInfo);
                break;
            case 2:
                target.isSwipeValid(gestureInfo);
                break;
            case 3:
                // When the target does not consume the slide start, the horizontal travel toward
                // the start edge drives the hotseat controller. For example, in left-to-right
                // layout a start x of 800 and a current x of 600 give delta -200, and progress
                // 200.
                if (!target.onSwipeStart(gestureInfo)) {
                    boolean isRTL = LauncherUtilities.isRtl();
                    float delta = gestureInfo.getCurPoint().x - gestureInfo.getStartPoint().x;
                    if (isRTL ? delta > 0 : delta < 0) {
                        if (gestureListener != null) {
                            gestureListener.updateProgress(Math.abs(delta));
                            gestureListener.beginHandSwipe();
                        }
                    }
                }
                break;
            default:
                if (DEBUG) {
                    Logger.error(TAG, "Unkown gesture detected result " + result);
                }
                break;
        }
    }

    /**
     * Classifies one move of the current gesture into a detector result, or re-dispatches the
     * existing result once gestureDetected is set. Every branch requires result -1, so a result
     * that is set but not accepted stops any further classification for this gesture.
     */
    public final void handleGestureMove(MotionEvent ev, GestureTracker gi) {
        GestureListener target = gi.getListener();
        float deltaX = gi.getXSpan();
        float deltaY = gi.getYSpan();
        final float xAOffset = Math.abs(deltaX);
        final float yAOffset = Math.abs(deltaY);
        // A copy is stored because the platform may reuse the passed event after dispatch.
        gi.setPendingEvent(MotionEvent.obtain(ev));

        if (gestureDetected) {
            if (LauncherEnvironmentManager.getInstance().isContinuousGestureEnabled()) {
                gi.setActive(true);
                dispatchGestureResult(gi);
            }
        } else {
            gi.setActive(false);
            gi.getStartPoint();
            GestureTracker.GesturePoint curPos = gi.getCurPoint();

            int thresholdValue = target.getDetectorThresholdValue();
            int extendedUpThresholdValue = 0;
            // Extra up-swipe threshold on the workspace
            if (target instanceof Workspace) {
                // The extra 10 pixels only apply to the negative-Y-span branch below.
                if (!LauncherEnvironmentManager.getInstance().isExtraUpThresholdDisabled()) {
                    extendedUpThresholdValue = 10;
                }
            }

            // Extra threshold used when the press began on an ItemIcon, likely so icon presses
            // need more travel; it only affects the positive-Y-span branch.
            int offsetYThreshold = 0;
            ActivePointer activePointer = firstPointer;
            if (activePointer != null) {
                View view = activePointer.getPressedView();
                if (null != view && view instanceof ItemIcon) {
                    offsetYThreshold = LauncherApplication.getInstance().getResources()
                            .getDimensionPixelSize(2131166406);
                }
            }
            Logger.debug(TAG,
                    "thresholdVale " + thresholdValue + "; extendedUpThresholdValue "
                            + extendedUpThresholdValue + "; GestureInfo: " + gi);

            // Check user intention, don't handle gesture if too much horizontal movement in vertical
            // swipe
            if ((xAOffset != 0 || yAOffset != 0) && Launcher.getInstance() != null
                    && !LauncherEnvironmentManager.getInstance().isLoading()) {
                // Requires mostly vertical motion: x 10 and y 30 give 0.33 and pass, while x 20
                // and y 30 give 0.67 and fail.
                if (yAOffset != 0
                        && (xAOffset / yAOffset) < 0.57f) {
                    // Pixels per second (1000 ms units), capped at maxFlingVelocity.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    if(WidgetEventControl.getInstance().canSlideVertically()){
                    // A fling above 7000 px/s on the first check turns widget sliding off and lets
                    // classification continue. Otherwise the widget keeps the slide, canGesture
                    // drops to false and this move returns. When the widget cannot slide
                    // vertically, this block is skipped entirely.
                    if (Math.abs(velocityTracker.getYVelocity()) > 7000 && canGesture) {
                        WidgetEventControl.getInstance().setSlideEnabled(false);
                    } else {
                        WidgetEventControl.getInstance().setSlideEnabled(true);
                        canGesture = false;
                        return;
                    }
                    }
                }
                // Check whether the most probable gesture is Swipe Up OR Swipe down
                if (yAOffset != 0
                        && (xAOffset / yAOffset) < 0.57f
                        && (deltaY - thresholdValue - offsetYThreshold) > 0
                        && gi.getDetectorResult() == -1) {
                    if (gi.getDetectorResult() == -1) {
                        gi.setDetectedPoint(curPos.x, curPos.y);
                    }
                    // If more pointers are down or a state animation is running outside all-apps,
                    // the result stays -1 and the next move retries.
                    if (ev.getPointerCount() == 1 && (!Launcher.getInstance().isStateAnimating() || Launcher.getInstance().isAllAppsState())) {
                        gi.setDetectorResult(0);
                        target.shouldInterceptEvent(gi);
                        if (target.isInteractive()) {
                            // Only interactive targets make the detector claim the event stream.
                            interceptTouchEvent = true;
                        }
                        // The target's return value decides whether the gesture counts as
                        // detected; if false, result 0 still blocks reclassification and the pinch
                        // check.
                        boolean notify = target.setInterceptMode(true);
                        if (notify) {
                            gestureDetected = true;
                        }
                    }
                } else if (gi.getDetectorResult() == -1 && deltaY < 0 && (yAOffset - thresholdValue - extendedUpThresholdValue) > 0 && (xAOffset / yAOffset) < 0.57f
                        && (Launcher.getInstance().isWorkspaceState2() || Launcher.getInstance().isMenuAllApps())
                        && (Launcher.getInstance().getHotseat() == null || Launcher.getInstance().getHotseat().getXSpaceState() != 1)) {
                    if (gi.getDetectorResult() == -1) {
                        gi.setDetectedPoint(curPos.x, curPos.y);
                    }
                    Logger.debug(TAG, "mTwoDownFlag " + twoPointerDown
                            + "; pointer count" + ev.getPointerCount());
                    if (ev.getPointerCount() == 1 && !twoPointerDown) {
                        gi.setDetectorResult(1);
                        target.canHandleEvent(gi);
                        if (target.isInteractive()) {
                            interceptTouchEvent = true;
                        }
                        boolean notify = target.setInterceptMode(false);
                        if (notify) {
                            gestureDetected = true;
                        }

                        // The drawer container can veto a swipe that started at a given point; the
                        // flags are cleared but result 1 remains, so this gesture is not
                        // reclassified.
                        if ((Launcher.getInstance() != null && Launcher.getInstance().isMenuAllApps())
                                && Launcher.getInstance().getDrawerContainer() != null
                                && Launcher.getInstance().getDrawerContainer().shouldBlockSwipeAt(
                                (int) gi.getStartPoint().x, (int) gi.getStartPoint().y)) {
                            interceptTouchEvent = false;
                            gestureDetected = false;
                        }
                    }
                } else if (gi.getDetectorResult() == -1 && Launcher.getInstance().getState() == Launcher.LauncherState.WORKSPACE &&
                        (secondPointer == null || secondPointer.getGestureResult() == -1) && firstPointer != null
                        && dockLeftSlideDistance > 0 && (LauncherUtilities.isRtl() ? firstPointer.getDeltaX(ev) : (-firstPointer.getDeltaX(ev))) >= dockLeftSlideDistance
                        && firstPointer.isTouchInHotseat()) {// from left to right in LTR, and from right to left on RTL
                    if (gi.getDetectorResult() == -1) {
                        gi.setDetectedPoint(curPos.x, curPos.y);
                    }
                    // Set before the pointer-count check, so with more fingers down the gesture
                    // still stops being classified.
                    gestureDetected = true;
                    if (ev.getPointerCount() == 1 && !twoPointerDown) {
                        gi.setDetectorResult(3);
                        target.onSwipeStart(gi);
                        if (gestureListener != null) {
                            // Moving the start point to the recognition point makes later deltas
                            // in dispatchGestureResult measure from here. Progress is seeded with
                            // the excess: an absolute delta of 75 and a distance of 60 give 15.
                            gi.setStartPoint(gi.getCurPoint().x, gi.getCurPoint().y);
                            gestureListener.updateProgress(firstPointer.getAbsDeltaX(ev) - dockLeftSlideDistance);
                            gestureListener.slideHotseatUp();
                            gestureListener.beginHandSwipe();
                        }
                    }
                } else if (gi.getDetectorResult() == -1
                        && Launcher.getInstance().getState() == Launcher.LauncherState.WORKSPACE
                        && (secondPointer == null || secondPointer.getGestureResult() == -1)
                        && firstPointer != null && dockLeftSlideDistance > 0
                        && firstPointer.getDeltaX(ev) >= dockLeftSlideDistance && firstPointer.isTouchInHotseat()) {
                    //多指情况下extraPointer滑动不能触发
                    gestureDetected = true;
                    if (ev.getPointerCount() == 1 && !twoPointerDown) {
                        Launcher launcher = Launcher.getInstance();
                        if (launcher != null) {
                            Hotseat hotseat = launcher.getHotseat();
                            if (hotseat != null) {
                                // Returns before any hotseat change, though gestureDetected is
                                // already true for the rest of the gesture.
                                if (hotseat.isXSpaceVerifyAnimRunning()) {
                                    Logger.debug(TAG, "XSpace Verify Animation is running, so return.");
                                    return;
                                }

                                if (hotseat.isXSpaceShown()) {
                                    // Removal of the XSpace is posted through HeavyWorker rather
                                    // than run inline on the touch path.
                                    HeavyWorker.post2(() -> enterHotseatState(launcher));
                                }
                                hotseat.setXSpaceSliding(true);
                                XSpaceHelper.killFenvaTecProcesses();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes the XSpace through XSpaceHelper; posted from handleGestureMove when the hotseat
     * shows it.
     */
    private static void enterHotseatState(final Launcher launcher) {
        XSpaceHelper.removeXSpace(launcher);
    }

    /**
     * Only queries XSpaceHelper.isXSpaceOpened; posted on touch-down in the hotseat when the
     * manager reports the XSpace not opened.
     */
    private static void exitHotseatState() {
        XSpaceHelper.isXSpaceOpened(LauncherApplication.getInstance());
    }

    /**
     * Tracks the touch event and dispatches detected gestures
     *
     * @param ev MotionEvent
     * @return always false
     */
    public final boolean handleTouchEvent(MotionEvent ev) {
        boolean ret = false;
        final int action = ev.getAction();
        // State logging is limited to down and up to keep move events quiet.
        if (Logger.isLoggable) {
            if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN
                    || (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                Launcher.LauncherState state = null;
                if (Launcher.getInstance() != null) {
                    state = Launcher.getInstance().getState();
                }
                Logger.debug(TAG,
                        "GestureDetector-->onGestureTrack-->ev = " + action + ",mInterceptTrack:" + interceptTrack + ",mInterceptTouchEvent:"
                                + interceptTouchEvent + ",mGestureIsDetected:" + gestureDetected
                                + ",state:" + state + " gestureInfo.getGestureTarget()" + gestureInfo.getListener()
                                + " " + "mGestureIsDetected:" + gestureDetected + ":mSecondPointer:" + secondPointer
                                + ":mFirstPointer:" + firstPointer + ":distanceDockLeftSlide:" + dockLeftSlideDistance);
            }
        }
        final GestureTracker gi = gestureInfo;
        // While tracking is intercepted, each event first closes any decided gesture with zero
        // velocity and frees the tracker, then returns without velocity tracking.
        if (interceptTrack) {
            Logger.debug(TAG, "GestureDetector interceptTrack " + "gesture Info.getGestureDetectorResult(): " + gi.getDetectorResult());
            if (gi.getDetectorResult() != -1) {
                GestureListener gestureTarget = gi.getListener();
                if (null != gestureTarget) {
                    gi.setVelocity(0, 0);
                    gi.setSecondEvent(MotionEvent.obtain(ev));

                    gestureTarget.onSwipeEnd(gi);
                } else {
                    Logger.error(TAG, "GestureTarget is null !");
                }

                gestureDetected = false;
                interceptTouchEvent = false;
                gi.reset();
                recycleVelocityTracker();
            }
            // Only a pointer-up runs the pending menu-hand exit here.
            int state = (ev.getAction() & MotionEvent.ACTION_MASK);

            if (state == MotionEvent.ACTION_POINTER_UP) {
                resetMenuHandState();
            }
            // The hotseat controller gets a hand-up call for every event received while tracking
            // is intercepted.
            if (gestureListener != null) {
                gestureListener.onHandUp();
            }
            return false;
        }

        // Each tracked event feeds the velocity tracker, including the final up, before velocity
        // is computed.
        trackVelocity(ev);

        final float x = ev.getX();
        final float y = ev.getY();

        // The clamped point is used only for the target lookup; the tracker's start and current
        // points use the raw coordinates.
        int[] clampedPoint = clampTouchPoint(x, y);

        int[] offset = mTargetOffset;

        final VelocityTracker tracker = velocityTracker;

        // For ACTION_MOVE the action index is 0, so pointerId there is the first pointer's id.
        final int index = ev.getActionIndex();
        final int pointerId = ev.getPointerId(index);

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                // A new gesture re-enables widget-slide handling and reloads the hotseat slide
                // distance when the hotseat has content.
                canGesture = true;
                if (Launcher.getInstance() != null && Launcher.getInstance().getHotseat()
                        != null && Launcher.getInstance().getHotseat().getContent() != null) {
                    dockLeftSlideDistance = Launcher.getInstance().getResources()
                            .getDimension(2131169655);
                }

                twoPointerDown = false;
                LauncherEnvironmentManager.getInstance().setTouchDown(true);
                if (Launcher.getInstance().getDragLayer() != null) {
                    AllAppsContainerPresenter presenter =
                            (AllAppsContainerPresenter) Launcher.getInstance().getDragLayer().getPresenter();
                    if (presenter != null) {
                        presenter.setDragStarted(false);
                    }
                }
                // A fresh first pointer per gesture, while the second pointer object is reused and
                // only reset.
                firstPointer = new ActivePointer(Launcher.getInstance(), Launcher.getInstance());
                firstPointer.initPointInfo(ev, ev.getPointerId(index));
                if (secondPointer != null) {
                    secondPointer.resetAll();
                }
                // Reset before the lookup so a previous listener or result cannot leak into this
                // gesture.
                gi.reset();
                gestureDetected = false;
                interceptTouchEvent = false;

                GestureListener gestureTarget = findGestureTarget(clampedPoint[0], clampedPoint[1], offset);
                Logger.debug(TAG, "handleTouchEvent target = " + gestureTarget);
                if (gestureTarget != null) {

                    gi.setListener(gestureTarget);
                    gi.setStartPoint(x, y);
                    gi.updateCurPoint(x, y);

                    gi.setFirstEvent(MotionEvent.obtain(ev));
                    // The target gets an initial onSwipeMove with a copy of the down event as the
                    // gesture's first event.
                    gestureTarget.onSwipeMove(gi);
                }

                // The controller is dropped when sliding is disabled and acquired only for a
                // workspace-state touch in the hotseat while the XSpace is opened.
                boolean slideEnable = XSpaceManager.getInstance().isXSpaceSlideEnabled();
                if (!slideEnable && gestureListener != null) {
                    gestureListener = null;
                }
                if (slideEnable && firstPointer.isTouchInHotseat() &&
                        Launcher.getInstance() != null && Launcher.getInstance().getState() == Launcher.LauncherState.WORKSPACE) {
                    if (!XSpaceManager.getInstance().isXSpaceOpened()) {
                        // When the XSpace is not opened, the controller stays unset and only a
                        // background query is posted.
                        HeavyWorker.post2(()->exitHotseatState());
                    } else {
                        dockLeftSlideDistance = Launcher.getInstance().getResources()
                                .getDimension(2131169655);
                        if (gestureListener == null) {
                            gestureListener = HotseatSwipeController.getInstance();
                        }
                    }
                }

                if (firstPointer != null) {
                    firstPointer.updatePressedView(Launcher.getInstance().getDragLayer(), ev);
                }
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // Sums the Y motion of every tracked pointer into the scroll total; an id of -1
                // means the pointer is free. For example, moves of 12 and 8 pixels add 20.
                if (firstPointer != null && firstPointer.getPointerId() != -1) {
                    float curFirstPointerY = firstPointer.getCurrentMotionY(ev);
                    gi.accumulateScroll(
                            curFirstPointerY - firstPointer.getPrevMotionY());
                    firstPointer.setPrevMotionY(curFirstPointerY);
                }
                if (secondPointer != null && secondPointer.getPointerId() != -1) {
                    float curSecondPointerY = secondPointer.getCurrentMotionY(ev);
                    gi.accumulateScroll(
                            curSecondPointerY - secondPointer.getPrevMotionY());
                    secondPointer.setPrevMotionY(curSecondPointerY);

                }
                // Without a target from ACTION_DOWN there is nothing to classify.
                if (gi.getListener() != null) {
                    gi.updateCurPoint(x, y);
                    handleGestureMove(ev, gi);
                }
                // A decided vertical swipe (0 or 1) suppresses pinch handling for the rest of the
                // gesture.
                if (gi.getDetectorResult() != 1 && gi.getDetectorResult() != 0) {
                    handleTwoPointerZoom(ev);
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL: {

                // Cancel ends the gesture with zero velocity, and zeroing the distance disables
                // the hotseat slide branches.
                dockLeftSlideDistance = 0;
                dispatchToDrawer(ev);
                if (firstPointer != null) {
                    firstPointer.resetAll();
                }
                if (secondPointer != null) {
                    secondPointer.resetAll();
                }
                GestureListener gestureTarget = gi.getListener();

                if (null != gestureTarget) {
                    gi.setVelocity(0, 0);
                    gi.setSecondEvent(MotionEvent.obtain(ev));

                    gestureTarget.onSwipeEnd(gi);
                } else {
                    Logger.error(TAG, "GestureTarget is null !");
                }

                interceptTouchEvent = false;
                gestureDetected = false;
                gi.reset();
                recycleVelocityTracker();

                break;
            }

            case MotionEvent.ACTION_UP: {
                // Captured before zeroing so the hand-up progress below can still subtract it.
                final float slideDistance = dockLeftSlideDistance;
                dockLeftSlideDistance = 0;
                dispatchToDrawer(ev);
                twoPointerDown = false;
                // Only the pointer that lifted gets its gesture result evaluated.
                if (firstPointer != null && pointerId == firstPointer.getPointerId()) {
                    firstPointer.updateGestureResult(ev);
                }
                if (secondPointer != null && pointerId == secondPointer.getPointerId()) {
                    secondPointer.updateGestureResult(ev);
                }
                // The two layouts share the same steps; the new layout also requires that the
                // workspace is not moving pages.
                if (LauncherUtilities.isNewLayoutEnabled()) {
                    // When no single gesture was detected and both pointers report result 1, this
                    // two-finger gesture may schedule opening hidden apps.
                    if (!gestureDetected && firstPointer != null
                            && firstPointer.getGestureResult() == 1
                            && secondPointer != null
                            && secondPointer.getGestureResult() == 1) {
                        if (Launcher.getInstance() != null
                                && Launcher.getInstance().isUserFolderOpen()) {
                            firstPointer.resetAll();
                            secondPointer.resetAll();
                            Logger.debug(TAG,
                                    "handleTouchEvent folder state or UserFolderEditWindow is Shown"
                                            + ", so return !");
                            return ret;
                        }

                        if (Launcher.getInstance() != null
                                && Launcher.getInstance().getDrawerContainer() != null
                                && Launcher.getInstance().getWorkspace() != null) {
                            Logger.debug(TAG,
                                    "isOnMirafen: " + Launcher.getInstance().isWorkspaceTranslated()
                                            + ", isWorkspaceState: "
                                            + Launcher.getInstance().isWorkspaceState2()
                                            + ", " + "isGesture: " + Launcher.getInstance()
                                            .getDrawerContainer().isGesture()
                                            + ", isPageMoving: " + Launcher.getInstance().getWorkspace()
                                            .isPageMoving());
                        }
                        if (Launcher.getInstance() != null
                                && !Launcher.getInstance().isWorkspaceTranslated()
                                && Launcher.getInstance().isWorkspaceState2()
                                && Launcher.getInstance().getDrawerContainer() != null
                                && !Launcher.getInstance().getDrawerContainer().isGesture()
                                && Launcher.getInstance().getWorkspace() != null
                                && !Launcher.getInstance().getWorkspace().isPageMoving()) {
                            scheduleOpenHideApp();
                        }
                    }

                    GestureListener helper = gi.getListener();
                    Logger.debug(TAG,
                            "handleTouchEvent action up target:1: " + helper + ":mGestureIsDetected:"
                                    + gestureDetected
                                    + ":mFirstPointer:" + firstPointer + ":mSecondPointer:"
                                    + secondPointer);
                    if (helper != null) {
                        // Units of 1 ms give pixels per millisecond for onSwipeEnd.
                        tracker.computeCurrentVelocity(1, maxFlingVelocity);
                        gi.setVelocity(tracker.getXVelocity(), tracker.getYVelocity());
                        gi.setSecondEvent(MotionEvent.obtain(ev));

                        helper.onSwipeEnd(gi);
                    }
                } else {
                    if (!gestureDetected && firstPointer != null
                            && firstPointer.getGestureResult() == 1
                            && secondPointer != null
                            && secondPointer.getGestureResult() == 1) {
                        if (Launcher.getInstance() != null
                                && Launcher.getInstance().isUserFolderOpen()) {
                            firstPointer.resetAll();
                            secondPointer.resetAll();
                            Logger.debug(TAG,
                                    "handleTouchEvent folder state or UserFolderEditWindow is Shown"
                                            + ", so return !");
                            return ret;
                        }

                        if (Launcher.getInstance() != null
                                && Launcher.getInstance().getDrawerContainer() != null) {
                            Logger.debug(TAG,
                                    "isOnMirafen: " + Launcher.getInstance().isWorkspaceTranslated()
                                            + ", isWorkspaceState: "
                                            + Launcher.getInstance().isWorkspaceState2()
                                            + ", " + "isGesture: " + Launcher.getInstance()
                                            .getDrawerContainer().isGesture());
                        }
                        if (Launcher.getInstance() != null
                                && !Launcher.getInstance().isWorkspaceTranslated()
                                && Launcher.getInstance().isWorkspaceState2()
                                && Launcher.getInstance().getDrawerContainer() != null
                                && !Launcher.getInstance().getDrawerContainer().isGesture()) {
                            scheduleOpenHideApp();
                        }
                    }

                    GestureListener helper = gi.getListener();
                    Logger.debug(TAG, "handleTouchEvent action up target: " + helper);
                    if (helper != null) {
                        tracker.computeCurrentVelocity(1, maxFlingVelocity);
                        gi.setVelocity(tracker.getXVelocity(), tracker.getYVelocity());
                        gi.setSecondEvent(MotionEvent.obtain(ev));

                        helper.onSwipeEnd(gi);
                    }
                }

                if (gestureListener!= null) {
                    // firstPointer is always set by the ACTION_DOWN that acquired the controller,
                    // so it is read without a null check.
                    gestureListener.updateProgress(firstPointer.getAbsDeltaX(ev) - slideDistance);
                    gestureListener.onHandUp();
                }

                if (firstPointer != null) {
                    firstPointer.resetAll();
                }
                if (secondPointer != null) {
                    secondPointer.resetAll();
                }
                // Full reset so the next gesture starts undecided with a new velocity tracker.
                interceptTouchEvent = false;
                gestureDetected = false;
                gi.reset();
                recycleVelocityTracker();

                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                int upPointerId = ev.getPointerId(index);
                // The lifted pointer's result is evaluated and its previous Y is zeroed, since it
                // no longer contributes scroll.
                if (firstPointer != null && upPointerId == firstPointer.getPointerId()) {
                    firstPointer.updateGestureResult(ev);
                    firstPointer.setPrevMotionY(0);
                }
                if (secondPointer != null && upPointerId == secondPointer.getPointerId()) {
                    secondPointer.updateGestureResult(ev);
                    secondPointer.setPrevMotionY(0);
                }
                exitMenuIfPending();
                break;
            }

            case MotionEvent.ACTION_POINTER_DOWN: {
                Logger.debug(TAG,
                        "ACTION_POINTER_DOWN" + " count:" + ev.getPointerCount() + " index:" + index
                                + " id:" + pointerId);
                // Three or more fingers cancel a pending menu state and free the second pointer
                // slot.
                if (ev.getPointerCount() >= 3) {
                    exitMenuIfPending();
                    if (secondPointer != null) {
                        secondPointer.resetAll();
                    }
                    break;
                }

                // The second pointer is initialized once per gesture, while its id is -1, and the
                // span at that moment becomes the pinch baseline.
                if (ev.getPointerCount() == 2) {
                    twoPointerDown = true;

                    if (secondPointer == null) {
                        secondPointer = new ActivePointer(Launcher.getInstance(), Launcher.getInstance());
                    }
                    if (secondPointer.getPointerId() == -1) {
                        secondPointer.initPointInfo(ev, ev.getPointerId(index));
                        initialSpan = calculateSpan(ev);
                    }
                    // Syncing the previous Y of the pointer that just went down keeps the next
                    // move from adding a jump to the scroll total.
                    if (secondPointer.getPointerId() == pointerId) {
                        float curSecondPointerY = secondPointer.getCurrentMotionY(ev);
                        secondPointer.setPrevMotionY(curSecondPointerY);
                    }
                    if (firstPointer.getPointerId() == pointerId) {
                        final float curFirstPointerY = firstPointer.getCurrentMotionY(ev);
                        firstPointer.setPrevMotionY(curFirstPointerY);
                    }
                } else {

                    // A single pointer here frees the second pointer slot.
                    if (secondPointer != null) {
                        secondPointer.resetAll();
                    }
                }
                // Each new pointer restarts the zoom state.
                zoomState = ZoomState.RESET;
                break;
            }
            default:
                break; // Nothing
        }

        return ret;
    }

    /**
     * Distance between the two pointers of a 2-finger event
     *
     * @param ev MotionEvent
     * @return The distance between two points, 0 unless exactly two pointers are down
     */
    public final float calculateSpan(MotionEvent ev) {
        float span = 0;

        if (ev.getPointerCount() == 2) {
            // For example, pointers at (100, 200) and (400, 600) give a span of 500.
            int index0 = ev.findPointerIndex(ev.getPointerId(0));
            int index1 = ev.findPointerIndex(ev.getPointerId(1));

            float x0 = ev.getX(index0);
            float y0 = ev.getY(index0);
            float x1 = ev.getX(index1);
            float y1 = ev.getY(index1);
            final float xx = x1 - x0;
            final float yy = y1 - y0;
            span = (float) Math.sqrt(xx * xx + yy * yy);
        }

        return span;
    }

    /**
     * Active only while lock-drag is on: the down point is stored, and on a later move that drifts
     * more than 50 pixels a tip toast is shown once, because the allowed flag is cleared.
     */
    public void handleLockDragEvent(MotionEvent ev) {
        if (!LauncherEnvironmentManager.getInstance().isLockDrag()) {
            if (LauncherUtilities.isTouchDownOrUp(ev)) {
                Logger.debug(TAG, "handlerLocalToastEvent isLockDrag false");
            }
            return;
        }
        int action = ev.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                final GestureTracker info = this.gestureInfo;
                if (null != info) {
                    info.setExtraPoint(ev.getX(), ev.getY());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                Launcher launcher = Launcher.getInstance();
                if (gestureInfo != null && launcher != null && launcher.getDragLayer() != null) {
                    AllAppsContainerPresenter allAppsContainerPresenter =
                            (AllAppsContainerPresenter) launcher.getDragLayer().getPresenter();
                    if (allAppsContainerPresenter != null) {
                        if (allAppsContainerPresenter.isLockDragTipEnabled()) {
                            if (allAppsContainerPresenter.isLockDragTipAllowed()) {
                                // From a down at (100, 100), a move to (130, 140) is exactly 50
                                // and shows nothing; (131, 140) exceeds it.
                                if (gestureInfo.getExtraPoint().distanceTo(ev.getX(), ev.getY()) > 50) {
                                    allAppsContainerPresenter.setLockDragTipAllowed(false);
                                    String tips = launcher.getResources().getString(2131886882);
                                    ToastUtil.showToastIfAllowed(launcher, tips, false);
                                }
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Check the current gesture occurs
     *
     * @return Gesture in the process of back true
     */
    public boolean isGestureDetected() {
        return gestureDetected;
    }

    /**
     * Always returns false, so the caller never treats the event as consumed here.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        handleTouchEvent(ev);
        return false;
    }

    /**
     * Whether touch events are intercepted.
     */
    public boolean isInterceptTouchEvent() {
        return interceptTouchEvent;
    }

    /**
     * Acts only with exactly two valid pointers that both have down positions. Pointers moving
     * apart or together switch between menu mode and workspace. Any other pointer count clears
     * zoomedIn.
     */
    public final void handleTwoPointerZoom(MotionEvent ev) {
        //two finger
        if (ev.getPointerCount() == 2) {
            int index0 = ev.findPointerIndex(ev.getPointerId(0));
            int index1 = ev.findPointerIndex(ev.getPointerId(1));

            //both pointers are valid
            if (index0 < 0 || index1 < 0) {
                return;
            }

            if (firstPointer == null || secondPointer == null) {
                return;
            }
            final float curX0 = ev.getX(index0);
            final float curY0 = ev.getY(index0);
            final float curX1 = ev.getX(index1);
            final float curY1 = ev.getY(index1);
            // The dot product of the two displacement vectors is negative when the fingers moved
            // in roughly opposite directions. For example, displacements of (30, 0) and (-40, 0)
            // give -1200.
            final boolean twoPointerOppositeAway =
                    (firstPointer.getDownMotionX() - curX0) * (secondPointer.getDownMotionX()
                            - curX1) + (firstPointer.getDownMotionY() - curY0) * (
                            secondPointer.getDownMotionY() - curY1) < 0;
            // Same-direction movement is ignored except in the MENU_HAND state.
            if (!twoPointerOppositeAway
                    && Launcher.getInstance().getState() != Launcher.LauncherState.MENU_HAND) {
                return;
            }
            // Don't zoom while the workspace is touch scrolling.
            final Launcher launcher = Launcher.getInstance();
            if (launcher != null && launcher.getWorkspace() != null && launcher.getWorkspace()
                    .isTouchActive()) {
                Logger.debug(TAG, "is touch scrolling , return.");
                return;
            }
            final float xa = this.firstPointer.getDownMotionX() - curX0;
            final float ya = this.firstPointer.getDownMotionY() - curY0;
            final float xb = this.secondPointer.getDownMotionX() - curX1;
            final float yb = this.secondPointer.getDownMotionY() - curY1;
            Logger.debug(TAG,
                    "dis1:" + Math.sqrt(xa * xa + ya * ya) + " dis2:" + Math.sqrt(xb * xb + yb * yb));
            float span = calculateSpan(ev);
            // Negative when the fingers moved closer and positive when they spread.
            final float deltaSpan = span - initialSpan;

            int screenWidth = LauncherEnvironmentManager.getInstance().getScreenWidth();
            zoomState = ZoomState.FLING;
            // Ignore pointers near the screen edges
            if (curX1 < 25
                    || curX1 > screenWidth - 25 || curX0 < 25 || curX0 > screenWidth - 25) {
                zoomedIn = false;
                return;
            }

            Logger.debug(TAG, "mZoomInOffset: " + zoomInOffset);
            // An initial span of 600 and a current span of 400 give -200, which counts as a
            // pinch-in whenever zoomInOffset is above -200.
            if (deltaSpan < zoomInOffset) {
                switch (zoomState) {
                    case RESET:
                        if (onMultiZoomIn()) {
                            zoomedIn = true;
                            setInterceptTouchEvent(true);
                            zoomState = ZoomState.RESET;
                        }
                        break;
                    case FLING:
                        if (onMultiZoomIn()) {
                            zoomedIn = true;
                            setInterceptTouchEvent(true);
                            zoomState = ZoomState.RESET;
                        }
                        break;
                    case GENTLE:
                        if (Math.abs(deltaSpan) > 340.2) {
                            menuHandPending = false;
                            if (onMultiZoomIn()) {
                                zoomedIn = true;
                                setInterceptTouchEvent(true);
                                zoomState = ZoomState.RESET;
                            }
                        }
                        break;
                    default:
                        break;
                }
            } else if (deltaSpan > 0) {
                if (returnToWorkspace()) {
                    zoomedIn = true;
                    setInterceptTouchEvent(true);
                    menuHandPending = false;
                }
            }
        } else {
            zoomedIn = false;
        }
    }

    public final void resetMenuHandState() {
        // When processing PointerUp event after HAND and the menu states, should return
        // Workspace circumstances
        if (menuHandPending) {
            Launcher launcher = Launcher.getInstance();
            if (launcher != null && launcher.getState() == Launcher.LauncherState.MENU_HAND) {
                launcher.switchState(Launcher.LauncherState.WORKSPACE, null);
            }
        }
    }

    public final void exitMenuIfPending() {
        if (menuHandPending) {
            returnToWorkspace();
        }
    }

    /**
     * Returns false, changing nothing, when there is no launcher, a state animation is running,
     * the drawer is mid-transition, PelsaLiaManager reports showing, or a managed folder is open
     * in edit mode.
     */
    public boolean onMultiZoomIn() {
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return false;
        } else if (launcher.isStateAnimating()) {
            return false;
        }
        if (launcher.getDrawerContainer() != null) {
            View drawerContainerView = launcher.getDrawerContainer();
            // The drawer counts as mid-transition when its translation lies strictly between 0 and
            // openY. For example, a parent height of 2400 and a ratio of 200 give 2200, so a
            // translation of 1000 blocks.
            int openY = (int) (((ViewGroup) drawerContainerView.getParent()).getHeight() - LauncherUtilities.getIconSizeRatio(false));
            Logger.debug(TAG, "AllApp tY:" + drawerContainerView.getTranslationY());
            if (drawerContainerView.getTranslationY() > 0
                    && drawerContainerView.getTranslationY() < openY) {
                Logger.debug(TAG, "onMultiZoomIn drawerContainerView return");
                return false;
            }
        }

        if (PelsaLiaManager.getInstance().isPelsaLiaShowing()) {
            return false;
        }
        LauncherPanel openUserFolder = launcher.getCustomLayoutContainer2();
        // A folder whose items are being managed (open while the launcher is in edit mode) blocks
        // the pinch into menu mode.
        if (openUserFolder != null && openUserFolder.isOpen()
                && openUserFolder.getFolderInfo() != null
                && launcher.isInEditMode()) {
            return false;
        }

        // Enters menu mode from the workspace, from MENU_HAND when the workspace is not
        // translated, or with a user folder open, and reports the change.
        if (launcher.isWorkspaceState2()
                || (launcher.getState() == Launcher.LauncherState.MENU_HAND
                && !launcher.isWorkspaceTranslated())
                || launcher.isUserFolderOpen()) {
            launcher.enterMenuMode();
            VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportStateChangeWithValue(
                    "00007|097", "enter_type", 1);
            return true;
        }
        return false;
    }

    /**
     * MENU and MENU_HAND go back to WORKSPACE, MENU_FOLDER goes back to USER_FOLDER with the open
     * container, and any other state returns false.
     */
    public boolean returnToWorkspace() {
        Launcher launcher = Launcher.getInstance();
        if (launcher != null && (launcher.getState() == Launcher.LauncherState.MENU
                || launcher.getState() == Launcher.LauncherState.MENU_HAND)) {
            launcher.switchState(Launcher.LauncherState.WORKSPACE, null);
            return true;
        } else if (launcher != null
                && launcher.getState() == Launcher.LauncherState.MENU_FOLDER) {
            launcher.switchState(Launcher.LauncherState.USER_FOLDER,
                    launcher.getCustomLayoutContainer2());
            return true;
        }
        return false;
    }

    public enum ZoomState {
        RESET, FLING, GENTLE
    }


    /**
     * Creates the runnable once; if it already exists, any pending post is removed first so at
     * most one copy is queued.
     */
    public final void scheduleOpenHideApp() {
        if (hideAppsRunnable == null) {
            hideAppsRunnable = new Runnable() {
                @Override
                public void run() {
                    // When the gesture switch is off, or the hotseat is missing or already shows
                    // the XSpace, the runnable returns before clearing hideAppsRunnable, so the
                    // same instance is reused on the next call.
                    if (Launcher.getInstance() == null
                            || Launcher.getInstance().getHandler() == null) {
                        return;
                    }
                    Trace.traceBegin(Trace.TRACE_TAG_VIEW, "openHideApp");
                    boolean openGestureSwitch = LauncherEnvironmentManager.getInstance()
                            .isOpenGestureSwitchOn();
                    Logger.debug(TAG,
                            "openHideApp: openGestureSwitch:" + openGestureSwitch);
                    if (!openGestureSwitch) {
                        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
                        return;
                    }
                    boolean isXSpaceSupport = XSpaceHelper.isXSpaceSupport(
                            LauncherApplication.getInstance());

                    if (!isXSpaceSupport) {
                        if (Launcher.getInstance() != null) {
                            // Entering hide-apps mode is posted to the launcher's handler instead
                            // of running on the worker.
                            Launcher.getInstance().getHandler().post(() -> hideAppsInDrawer());
                        }
                    } else {
                        if (Launcher.getInstance() == null
                                || Launcher.getInstance().getHotseat() == null
                                || Launcher.getInstance().getHotseat().isXSpaceShown()) {
                            Trace.traceEnd(Trace.TRACE_TAG_VIEW);
                            return;
                        }

                        boolean needShowUpgradeGuide = XSpaceHelper.needShowUpgradeGuide(
                                LauncherApplication.getInstance());
                        // The upgrade guide takes priority; otherwise an opened XSpace is
                        // verified, and without one hide-apps mode is entered.
                        if (needShowUpgradeGuide) {
                            if (Launcher.getInstance() != null) {
                                Launcher.getInstance().getHandler().post(() -> openXSpaceHotseat());
                            }
                        } else {
                            boolean isXSpaceOpened = XSpaceHelper.isXSpaceOpened(
                                    LauncherApplication.getInstance());
                            if (Launcher.getInstance() != null) {
                                if (isXSpaceOpened) {
                                    boolean enterXSpace = XSpaceHelper.verifyXSpace(
                                            Launcher.getInstance(), true, 1);
                                    Logger.debug(TAG,
                                            "openHideApp: enterXSpace:" + enterXSpace);
                                } else {
                                    Launcher.getInstance().getHandler().post(() -> hideAppsAfterHotseat());
                                }
                            }
                        }

                    }
                    hideAppsRunnable = null;
                    Trace.traceEnd(Trace.TRACE_TAG_VIEW);
                }

                private void openXSpaceHotseat() {
                    XSpaceHelper.openXSpaceUpdateGuide(LauncherApplication.getInstance());
                }

                private void hideAppsAfterHotseat() {
                    HideAppsManager.getInstance().enterHideAppsMode(true);
                }

                private void hideAppsInDrawer() {
                    HideAppsManager.getInstance().enterHideAppsMode(true);
                }
            };
        } else {
            HeavyWorker.removeCallbacks(hideAppsRunnable);
        }
        HeavyWorker.post2(hideAppsRunnable);
    }

    /**
     * Safe to call repeatedly; the null check makes a second call do nothing.
     */
    public final void recycleVelocityTracker() {
        if (null != velocityTracker) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
