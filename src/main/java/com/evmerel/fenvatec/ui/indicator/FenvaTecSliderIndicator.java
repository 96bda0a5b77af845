/*
 * Drives a launcher page indicator made of an animated level indicator and a scroll indicator, and
 * lets the user long-press it and then drag sideways to flip workspace pages. Touches go through
 * onTouchEvent. A down on the anim indicator starts long-press tracking. The long-click listener
 * moves state to PRESS and plays the show animation. A horizontal move of more than 10 px switches
 * to SCROLL, which steps pages by drag distance or auto-snaps when the finger passes the slider
 * edges. Release returns to NORMAL and plays the hide animation. setCurrentLevel and setTotalLevel
 * push page state into both child indicators, and setWorkspace must be called first or touches
 * fall back to default View handling.
 */
package com.evmerel.fenvatec.ui.indicator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.fenvatec.FenvaTecLauncher;
import com.evmerel.fenvatec.changed.AppChangeDispatcher;
import com.evmerel.fenvatec.data.event.DataManager;
import com.evmerel.fenvatec.data.event.model.ArrangeEvent;
import com.evmerel.fenvatec.data.info.FolderInfo;
import com.evmerel.fenvatec.environment.FenvaTecLauncherEnvironmentManager;
import com.evmerel.fenvatec.tracker.ActionTracker;
import com.evmerel.fenvatec.sdk.datareport.VSVCodeDataReport;
import com.evmerel.fenvatec.ui.FenvaTecDragLayer;
import com.evmerel.fenvatec.ui.FenvaTecWorkspace;
import com.evmerel.fenvatec.ui.contract.IndicatorContract;
import com.evmerel.fenvatec.ui.contract.LevelIndicator;
import com.evmerel.fenvatec.ui.dragndrop.DragManager;
import com.evmerel.fenvatec.ui.dragndrop.DragObject;
import com.evmerel.fenvatec.ui.util.DragLayerUtils;
import com.evmerel.fenvatec.ui.util.LongPressHelper;
import com.evmerel.fenvatec.ui.config.ConfigManager;
import com.evmerel.fenvatec.ui.config.IndicatorMetrics;
import com.evmerel.fenvatec.ui.folder.VSFolder;
import com.evmerel.fenvatec.util.DeviceUtils2;
import com.evmerel.fenvatec.util.log.LogUtils;

/**
 * 指示器管理类
 *
 */


public class FenvaTecSliderIndicator extends FrameLayout implements LevelIndicator,IndicatorListener {
    private static final String TAG = "Launcher.FenvaTecSliderIndicator";
    /**
     * Cubic ease-in-out curve used only by createFadeAnimator to shape the alpha change of
     * individual indicator dots.
     */
    private static final PathInterpolator DEFAULT_INTERPOLATOR = new PathInterpolator(0.33F, 0F, 0.67F, 1F);
    /**
     * Page count from the last setTotalLevel call; ACTION_DOWN refuses the gesture when it is zero
     * or less.
     */
    private int totalLevel;
    //current page
    private int currentLevel;
    private VSAnimIndicator animIndicator;
    private VSScrollIndicator scrollIndicator;
    private LongPressHelper touchHelper;
    /**
     * Holds the previous page count, and is replaced only when setTotalLevel receives a different
     * value.
     */
    private int lastTotalLevel = 0;
    /**
     * When false, setVisibility silently drops requests to become VISIBLE; other visibility values
     * still apply.
     */
    private boolean shown = true;
    //last page
    private int lastLevel = -1;
    /**
     * Both fade animators are kept so that a new cross-fade can cancel one still running before
     * replacing it.
     */
    private ValueAnimator fadeInAnimator = null;
    private ValueAnimator fadeOutAnimator = null;
    private int folderTranslateY = 0;
    /**
     * Set by the long-click listener and cleared once the press turns into a scroll, so on release
     * it is true only for a press that never scrolled; that case sends a separate report.
     */
    private boolean longPressed = false;
    /**
     * Gesture state: the long-click listener sets PRESS, a horizontal move over 10 px turns PRESS
     * into SCROLL, and onPressReleased returns to NORMAL.
     */
    private TouchState state = TouchState.NORMAL;


    private PopupWindow popupWindow = null;
    private TextView tipView = null;
    private Drawable popDrawable;
    private int popWidth;
    private int popHeight;
    private int popX;
    private int popY;
    private int landscapePopY;
    private IndicatorContract.Presenter presenter;
    /**
     * X anchor, in this view's coordinates, that drag distance is measured from; snapToNewPage
     * moves it after each page step, so every further step needs another full indicator width of
     * travel.
     */
    private float motionDownX = 0;

    /**
     * Only PRESS and SCROLL make onTouchEvent consume move and release events itself; NORMAL hands
     * them to the default View handling.
     */
    public enum TouchState {
        NORMAL,// 未触碰或手指抬起或无法滑动状态
        PRESS,// 长按后手指按住状态
        SCROLL,// 手指拨动滚动状态
    }

    private Context context;
    private Resources resources;
    /**
     * Scratch rects in drag-layer coordinates. sliderRect is this view's bounds, filled on
     * ACTION_DOWN and reused on every MOVE to turn local touch points into drag-layer points;
     * animIndicatorRect is the anim indicator's bounds, used for hit tests.
     */
    private Rect tempRect = new Rect();
    private Rect animIndicatorRect = new Rect();
    private Rect sliderRect = new Rect();
    private boolean secondPointerActive;
    /**
     * Workspace whose pages are scrolled; while it is null, any event other than up or cancel goes
     * to super.onTouchEvent.
     */
    private FenvaTecWorkspace workspace = null;

    /**
     * The long-click listener is installed before inflation finishes, but its body uses
     * animIndicator and scrollIndicator, which are only looked up in onFinishInflate.
     */
    public FenvaTecSliderIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        resources = this.context.getResources();
        touchHelper = new LongPressHelper(this);
        initLongPressListener();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must supply both ids with these exact types, since the casts and later calls
        // on these fields depend on them.
        animIndicator = (VSAnimIndicator) findViewById(R.id.slider_anim_indicator);
        scrollIndicator = (VSScrollIndicator)findViewById(R.id.virtual_system_slider_scrolling_indicator);
        popDrawable = resources.getDrawable(R.drawable.indicator_pop, null);
        popWidth = popDrawable.getIntrinsicWidth();
        popHeight = popDrawable.getIntrinsicHeight();
        // Centers the popup horizontally on the screen, for example (1080 - 200) / 2 = 440 px for
        // a 200 px wide drawable on a 1080 px screen.
        popX = (getResources().getDisplayMetrics().widthPixels - popWidth) / 2;
        popY = resources.getDimensionPixelSize(R.dimen.workspace_indicator_pop_y);
        landscapePopY = resources.getDimensionPixelSize(R.dimen.workspace_landscape_indicator_pop_y);
        folderTranslateY = resources.getDimensionPixelSize(R.dimen.indicator_animator_folder_translate_y);
    }

    /**
     * Claims every touch before the children see it, so all gesture handling happens in this
     * class's onTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * Builds an unstarted 0-to-1 animator that maps its fraction onto alpha between 0.3 and 1.0.
     * Fading out inverts the eased curve, so at eased progress 0.5 both directions give 0.3 + 0.7
     * * 0.5 = 0.65. It returns null for a null view, and callers then skip starting it.
     */
    private ValueAnimator createFadeAnimator(final View view, final boolean toVisible) {
        if (view == null) {
            return null;
        }

        final ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = animator.getAnimatedFraction();
                float interpolatedProgress = toVisible ?
                        DEFAULT_INTERPOLATOR.getInterpolation(progress) :
                        1 - DEFAULT_INTERPOLATOR.getInterpolation(progress);
                view.setAlpha(0.3f + (1f - 0.3f) * interpolatedProgress);
            }
        });
        animator.addListener(new ValueAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Pins the starting alpha so the fade begins from the dim or full level, whatever
                // the view showed before.
                view.setAlpha(toVisible ? 0.3f : 1.0f);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // ValueAnimator.cancel also calls onAnimationEnd, so a cancelled fade still snaps
                // its view to the final alpha of its direction.
                view.setAlpha(toVisible ? 1.0f : 0.3f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        return animator;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Long-click is turned off on every event and turned back on only by a down that lands on
        // the anim indicator.
        setLongClickable(false);
        int action = event.getActionMasked();
        int actionIndex = event.getActionIndex();

        // Tracking stops before the conflict check below, so a pending long press cannot fire
        // after the finger lifts, even on gestures that went to super.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            stopTouchTracking();
        }

        // While the drag layer blocks touches, the workspace is missing, scrolling, laying out or
        // allows dragging, non-ending events are left to the default handling. Up and cancel are
        // exempt so a gesture already in PRESS or SCROLL can still be released.
        if (action != MotionEvent.ACTION_CANCEL
                && action != MotionEvent.ACTION_UP
                && (FenvaTecLauncher.getInstance() == null
                || FenvaTecLauncher.getInstance().getDragLayer() == null
                || FenvaTecLauncher.getInstance().getDragLayer().isBlockingTouch()
                || workspace == null
                || workspace.isPageScrolling() || workspace.isInLayout() || workspace.isDragEnabled())) {
            LogUtils.d(TAG, "onTouchEvent avoid touch conflict return super action:" + action);
            return super.onTouchEvent(event);
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                setLongClickable(true);
                float down_x = event.getX();
                float down_y = event.getY();
                if (FenvaTecLauncher.getInstance() != null) {
                    FenvaTecDragLayer dragLayer = FenvaTecLauncher.getInstance().getDragLayer();
                    if (dragLayer != null && animIndicator != null) {
                        // Converts the local down point to drag-layer coordinates by adding this
                        // view's drag-layer offset; for example, a down at x 40 with
                        // sliderRect.left 100 is tested at x 140.
                        dragLayer.getRectInDragLayer(this, sliderRect);
                        dragLayer.getRectInDragLayer(animIndicator, animIndicatorRect);
                        float x_focus = down_x + sliderRect.left;
                        float y_focus = down_y + sliderRect.top;
                        if (!animIndicatorRect.contains((int) (x_focus), (int) (y_focus))) {
                            LogUtils.d(TAG, "onTouchEvent ACTION_DOWN out of mAnimIndicatorRect");
                            setLongClickable(false);
                            // Returning false declines the gesture, so this view receives none of
                            // its later events.
                            return false;
                        }
                    }
                }
                dismissPopupWin();
                if (getTotalLevel() <= 0) {
                    LogUtils.d(TAG, "onTouchEvent ACTION_DOWN no pages");
                    return false;
                }
                // Starts long-press timing; the long-click listener later switches state to PRESS.
                touchHelper.startTracking();
                motionDownX = event.getX();
                LogUtils.d(TAG, "onTouchEvent ACTION_DOWN mMotionDownX:" + motionDownX);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Until the long press reveals the scroll indicator, the anchor follows the
                // finger, so drift before the press does not count toward the 10 px scroll
                // threshold.
                if (scrollIndicator.getVisibility() != VISIBLE) {
                    motionDownX = event.getX();
                }
                if (state == TouchState.NORMAL) {
                    return super.onTouchEvent(event);
                }

                final float x0 = event.getX();
                final float y0 = event.getY();

                // More than 10 px of horizontal travel from the anchor while in PRESS starts
                // scrolling; for example, an anchor of 200 and a move to 211 qualifies. The anim
                // indicator bounds are re-read so the SCROLL hit tests use its current position.
                if (Math.abs(x0 - motionDownX) > 10 && (state == TouchState.PRESS)) {
                    FenvaTecDragLayer dragLayer = FenvaTecLauncher.getInstance().getDragLayer();
                    if (dragLayer != null && animIndicator != null) {
                        dragLayer.getRectInDragLayer(animIndicator, animIndicatorRect);
                        LogUtils.d(TAG, "onTouchEvent ACTION_MOVE mSliderIndicatorRect:" + sliderRect + ",mAnimIndicatorRect:" + animIndicatorRect);
                    }
                    state = TouchState.SCROLL;
                    longPressed = false;
                    VSVCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEventIfTracked("001|001|50|097",false);
                }

                // Inside the anim indicator's bounds the drag steps pages directly and any pending
                // auto-snap is dropped. Outside them, including when the finger slides off
                // vertically, checkAutoSnap decides whether to keep scrolling on a timer.
                if (state == TouchState.SCROLL) {
                    final float x_focus = x0 + sliderRect.left;
                    final float y_focus = y0 + sliderRect.top;
                    if (isInAnimIndicatorRect(x_focus, y_focus)) {
                        cancelAutoSnap();
                        snapToNewPage(x0);
                    } else {
                        checkAutoSnap(x_focus);
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                LogUtils.d(TAG, "onTouchEvent up or cancel action:" + action + ",mState:" + state);
                // A release in NORMAL means no long press took effect, so only a leftover popup is
                // closed before the default handling runs.
                if (state == TouchState.NORMAL) {
                    dismissPopupWin();
                    return super.onTouchEvent(event);
                }
                // Ends the press at the pointer that triggered this event, which cancels
                // auto-snap, plays the hide animation and returns state to NORMAL.
                onPressReleased(event.getX(actionIndex), event.getY(actionIndex));
                touchHelper.stopTracking();
                if (longPressed) {
                    VSVCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEventIfTracked("001|001|01|097",false);
                }
                AppChangeDispatcher.getInstance(LauncherApplication.getInstance()).delay(650);
                return true;
            // When the pointer with id 0 lifts during PRESS or SCROLL, the press ends even if
            // another finger stays down; state becomes NORMAL, so later moves take the default
            // path.
            case MotionEvent.ACTION_POINTER_UP:
                if (state == TouchState.NORMAL) {
                    if (event.getPointerId(actionIndex) == 1) {
                        secondPointerActive = false;
                    }
                    return super.onTouchEvent(event);
                }
                if (event.getPointerId(actionIndex) == 0) {
                    onPressReleased(event.getX(), event.getY());
                }
                return super.onTouchEvent(event);
            default:
                return super.onTouchEvent(event);
        }
    }

    public boolean isShowEnabled() {
        return shown;
    }

    public boolean isNormalState() {
        return state == TouchState.NORMAL ? true : false;
    }

    /**
     * Only gates future setVisibility(VISIBLE) calls and does not change the current visibility.
     */
    public void setShow(boolean show) {
        shown = show;
    }

    public void stopTouchTracking() {
        touchHelper.stopTracking();
    }

    /**
     * Records the old level even when it equals the new one, then pushes the level and refreshed
     * sizes into both children. The dots cross-fade when a back-to-workspace preview click changed
     * the level, or during a drag in the MENU_DRAG state. For example, going from 2 to 3 dims
     * child 2 to 0.3 and brightens child 3 to 1.0.
     */
    @Override
    public void setCurrentLevel(int currentLevel) {
        LogUtils.d(TAG, "setCurrentLevel currentLevel: " + currentLevel + ",mCurrentLevel:" + this.currentLevel + ",mLastLevel:" + lastLevel + ",mState:" + state + ",isInFolder:" + isInFolder());
        boolean levelChanged = false;
        if (this.currentLevel != currentLevel) {
            levelChanged = true;
        }
        lastLevel = this.currentLevel;
        this.currentLevel = currentLevel;
        animIndicator.setCurrentLevel(currentLevel);
        scrollIndicator.setIndicatorSizes(animIndicator.getIndicatorContainerWidth(), animIndicator.getWholeIndicatorContainerWidth(),
                animIndicator.getPerIndicatorWidth(), getRealWidth(), animIndicator.getUsingAnalogIndicator());
        scrollIndicator.setCurrentPage(currentLevel, isInFolder());
        FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
        boolean isClick = false;
        if (launcher != null) {
            isClick = launcher.getBackWorkspacePreview().isClicked();
        }
        DragObject dragObject = DragManager.getInstance().getDragObject();
        if ((isClick && levelChanged)
                || (dragObject != null && DragManager.getInstance().isDragging() && launcher.getState() == FenvaTecLauncher.LauncherState2.MENU_DRAG)) {
            LinearLayout llViewGroup = getAnimIndicatorLayout();
            LogUtils.d(TAG, "setCurrentLevel isClick: " + isClick + ",launcher.getState():" + launcher.getState());
            if (llViewGroup != null) {
                View oldIndicator = llViewGroup.getChildAt(lastLevel);
                View curIndicator = llViewGroup.getChildAt(currentLevel);
                crossFadeIndicators(oldIndicator, curIndicator);
            }
        }
        // Only level changes made while the user is scrolling on the indicator are reported to the
        // action tracker.
        if (state == TouchState.SCROLL && levelChanged) {
            ActionTracker.getInstance().onPageChanged();
        }
    }

    /**
     * The anim indicator receives the new total before its widths are read for the scroll
     * indicator. Both children are refreshed even when the count is unchanged.
     */
    @Override
    public void setTotalLevel(int totalLevel) {
        LogUtils.d(TAG, "setTotalLevel totalLevel: " + totalLevel + ",container:" + getFolderIndicatorContainer());
        if (this.totalLevel != totalLevel) {
            this.lastTotalLevel = this.totalLevel;
            this.totalLevel = totalLevel;
        }
        animIndicator.setTotalLevel(totalLevel);
        if (scrollIndicator != null) {
            scrollIndicator.setIndicatorSizes(animIndicator.getIndicatorContainerWidth(), animIndicator.getWholeIndicatorContainerWidth(),
                    animIndicator.getPerIndicatorWidth(), getRealWidth(), animIndicator.getUsingAnalogIndicator());
            scrollIndicator.setPageCount(totalLevel, isInFolder());
        }
    }

    public int getCurrentLevel() {
        return currentLevel;
    }

    private boolean isInAnimIndicatorRect(float curX, float curY) {
        if (!animIndicatorRect.contains((int)(curX),(int) (curY))) {
            return false;
        }
        return true;
    }

    /**
     * Steps one page, or two in two-page mode, once the drag passes one indicator width, or two
     * widths in two-page mode. The anchor then moves to the current x. For example, with 30 px per
     * indicator, an anchor of 100 and x 135, delta 35 > 30 turns page 2 into page 3, clamped to
     * the last page. In RTL layouts a leftward drag moves forward.
     */
    private void snapToNewPage(float curX) {
        float deltaX = curX - motionDownX;
        int newPage;
        int pageCount = workspace.getPageCount();
        int cur = workspace.getCurrentPage();
        boolean isInTwoScene = FenvaTecLauncherEnvironmentManager.getInstance().isTwoPageMode();
        int pageNum = isInTwoScene ? 2 : 1;
        int perIndicatorWidth = isInTwoScene ? 2 * animIndicator.getPerIndicatorWidth() : animIndicator.getPerIndicatorWidth();
        if (animIndicator != null && Math.abs(deltaX) > perIndicatorWidth) {
            motionDownX = curX;
            if (DeviceUtils2.isRtl()) {
                 if (deltaX < 0) {
                newPage = Math.min(pageCount - 1, cur + pageNum);
                LogUtils.d(TAG, "snapToNewPage pageCount>>>:" + pageCount + ",currentPage:" + cur + ",rightScrollPage:" + newPage);
            } else {
                newPage = Math.max(0, cur - pageNum);
                LogUtils.d(TAG, "snapToNewPage pageCount<<<:" + pageCount + ",currentPage:" + cur + ",leftScrollPage:" + newPage);
            }
            } else {
            if (deltaX > 0) {
                newPage = Math.min(pageCount - 1, cur + pageNum);
                LogUtils.d(TAG, "snapToNewPage pageCount>>>:" + pageCount + ",currentPage:" + cur + ",rightScrollPage:" + newPage);
            } else {
                newPage = Math.max(0, cur - pageNum);
                LogUtils.d(TAG, "snapToNewPage pageCount<<<:" + pageCount + ",currentPage:" + cur + ",leftScrollPage:" + newPage);
            }
        }
            workspace.scrollToScreenId(newPage);
        }
    }

    /**
     * Direction of the pending auto-snap: 0 moves to higher page indices and 1 moves to lower
     * ones.
     */
    private int autoSnapDirection = 0;

    /**
     * The x value is in drag-layer coordinates and is compared with the slider's left and right
     * edges. In LTR, past the right edge means forward and past the left edge means backward; RTL
     * mirrors this. Nothing is scheduled at the first or last page. A change of direction cancels
     * the pending snap, and an already pending snap in the same direction is not reposted, so
     * repeated moves do not restart the 600 ms delay. Between the edges it returns without
     * cancelling, so a pending snap still runs.
     */
    private void checkAutoSnap(float mMotionX2) {
        int offset1 = sliderRect.left;
        int offset2 = sliderRect.right;
        if (DeviceUtils2.isRtl()) {
             if (mMotionX2 < offset1) {
            if (workspace.getCurrentPage() == workspace.getPageCount() - 1) {
                return;
            }
            if (autoSnapDirection == 1) {
                cancelAutoSnap();
            }
            autoSnapDirection = 0;
            if (handler.hasCallbacks(autoSnapRunnable)) {
                return;
            }
            } else if (mMotionX2 > offset2) {
            if (workspace.getCurrentPage() == 0) {
                return;
            }
            if (autoSnapDirection == 0) {
                cancelAutoSnap();
            }
            autoSnapDirection = 1;
            if (handler.hasCallbacks(autoSnapRunnable)) {
                return;
            }
        } else {
            return;
        }
        } else {
            if (mMotionX2 > offset2) {
                if (workspace.getCurrentPage() == workspace.getPageCount() - 1) {
                    return;
                }
                if (autoSnapDirection == 1) {
                    cancelAutoSnap();
                }
                autoSnapDirection = 0;
                if (handler.hasCallbacks(autoSnapRunnable)) {
                    return;
                }
            } else if (mMotionX2 < offset1) {
                if (workspace.getCurrentPage() == 0) {
                    return;
                }
                if (autoSnapDirection == 0) {
                    cancelAutoSnap();
                }
                autoSnapDirection = 1;
                if (handler.hasCallbacks(autoSnapRunnable)) {
                    return;
                }
            } else {
                return;
            }
        }
        // First automatic page step happens 600 ms after the finger leaves the slider.
        handler.postDelayed(autoSnapRunnable, 600);
    }

    /**
     * Used on release and whenever the finger re-enters the indicator, so a timer from an earlier
     * edge excursion cannot move pages afterwards.
     */
    private void cancelAutoSnap() {
        if (handler.hasCallbacks(autoSnapRunnable)) {
            handler.removeCallbacks(autoSnapRunnable);
        }
    }

    /**
     * Created at construction, so the auto-snap runnable runs on the looper of the thread that
     * built this view.
     */
    private Handler handler = new Handler();
    private Runnable autoSnapRunnable = new Runnable() {
        public void run() {
            autoSnapToNewPage();
        }
    };

    /**
     * Reads the workspace page at run time, steps in autoSnapDirection, and reposts itself every
     * 600 ms until it reaches page 0 or the last page. For example, with 5 pages starting at page
     * 1 going forward it visits 2, 3, then 4, where it stops.
     */
    private void autoSnapToNewPage() {
        int newPage;
        int pageCount = workspace.getPageCount();
        int currentPage = workspace.getCurrentPage();
        boolean isInTwoScene = FenvaTecLauncherEnvironmentManager.getInstance().isTwoPageMode();
        int pageNum = isInTwoScene ? 2 : 1;
        if (autoSnapDirection == 0) {
            newPage = Math.min(pageCount - 1, currentPage + pageNum);
        } else {
            newPage = Math.max(0, currentPage - pageNum);
        }
        LogUtils.d(TAG, "autoSnapToNewPage pageCount:" + pageCount + ",currentPage:" + currentPage + ",mAutoSnapDirection:" + autoSnapDirection + ",newPage:" + newPage);
        workspace.scrollToScreenId(newPage);
        if (newPage == pageCount - 1 || newPage == 0) {
            return;
        }
        handler.postDelayed(autoSnapRunnable, 600);
    }

    /**
     * Cancels auto-snap before hiding, so no page change happens after the finger is up.
     */
    private void onPressReleased(float x_focus, float y_focus) {
        cancelAutoSnap();
        hideSliderIndicatorAnimation();
        state = TouchState.NORMAL;
    }

    /**
     * Cancelling a running fade first snaps its view to that fade's end alpha through the end
     * callback, so a new fade on the same dot starts from a settled value.
     */
    private void crossFadeIndicators(View oldIndicator, View curIndicator) {
        if (fadeOutAnimator != null
                && fadeOutAnimator.isRunning()) {
            fadeOutAnimator.cancel();
        }
        fadeOutAnimator = createFadeAnimator(oldIndicator, false /* fadeIn */);
        if (fadeOutAnimator != null) {
            fadeOutAnimator.setDuration(200);
            fadeOutAnimator.start();
        }

        if (fadeInAnimator != null
                && fadeInAnimator.isRunning()) {
            fadeInAnimator.cancel();
        }
        fadeInAnimator = createFadeAnimator(curIndicator, true /* fadeIn */);
        if (fadeInAnimator != null) {
            fadeInAnimator.setDuration(200);
            fadeInAnimator.start();
        }
    }

    private Rect animIndicatorRelRect = new Rect();

    /**
     * Content width, for example 1080 - 40 - 40 = 1000 px with 40 px padding on each side; it is 0
     * before the first measure.
     */
    private int getRealWidth() {
        return getMeasuredWidth() - getPaddingStart() - getPaddingEnd();
    }

    /**
     * Consumes the long click without showing anything when, outside a folder, the launcher is not
     * in the WORKSPACE state, or, inside one, it is not in USER_FOLDER, or the workspace allows
     * dragging. Otherwise it sends an arrange event whose source is the workspace or the folder,
     * shows both indicators with fresh sizes, animates them in and enters PRESS.
     */
    private void initLongPressListener() {
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                LogUtils.d(TAG, "setIndicatorLongClickListener: on long click");
                if (!isInFolder() && ((FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance().getState() != FenvaTecLauncher.LauncherState2.WORKSPACE)
                                     || (workspace != null && workspace.isDragEnabled()))) {
                    return true;
                }
                if ((isInFolder() && FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance().getState() != FenvaTecLauncher.LauncherState2.USER_FOLDER)
                    || (workspace != null && workspace.isDragEnabled())) {
                    return true;
                }

                if (!FenvaTecLauncherEnvironmentManager.getInstance().isEventDispatchDisabled() && !FenvaTecSliderIndicator.this.isInFolder()) {
                    ArrangeEvent arrangeEvent = new ArrangeEvent(
                            55,
                            ArrangeEvent.EventSource.WORKSPACE);
                    DataManager.getInstance().dispatchEvent(arrangeEvent);
                }
                if (!FenvaTecLauncherEnvironmentManager.getInstance().isEventDispatchDisabled() && FenvaTecSliderIndicator.this.isInFolder()) {
                    ArrangeEvent arrangeEvent = new ArrangeEvent(
                            55,
                            ArrangeEvent.EventSource.FOLDER);
                    DataManager.getInstance().dispatchEvent(arrangeEvent);
                }
                animIndicator.setVisibility(VISIBLE);
                scrollIndicator.setVisibility(View.VISIBLE);
                scrollIndicator.setIndicatorSizes(animIndicator.getIndicatorContainerWidth(), animIndicator.getWholeIndicatorContainerWidth(), animIndicator.getPerIndicatorWidth(),
                        getRealWidth(), animIndicator.getUsingAnalogIndicator());
                scrollIndicator.updateLayout(isInFolder());
                animateShow(targetView);
                state = TouchState.PRESS;
                // Stops ancestors from intercepting the rest of the gesture, so the horizontal
                // moves that drive scrolling reach this view.
                requestDisallowInterceptTouchEvent(true);
                longPressed = true;
                return true;
            }
        });
    }

    @Override
    public void onIndicatorInfoChanged(int currentPage, int totalPage, String pageInfo) {
        animIndicator.setLevelLabel(currentPage, totalPage, pageInfo);
    }

    public void setActiveIndicator(Drawable indicator) {
        animIndicator.setActiveIndicator(indicator);
    }

    public void refreshAnimIndicator() {
        animIndicator.finishAnimation();
    }

    public void resetAnimIndicator() {
        animIndicator.resetIndicator();
    }

    public void setNormalIndicator(Drawable indicator) {
        animIndicator.setNormalIndicator(indicator);
    }

    /**
     * Folder context is inferred from the anim indicator being in analog mode, not from the view
     * hierarchy.
     */
    public boolean isInFolder() {
        return animIndicator.isAnalogMode();
    }

    /**
     * Builds a description of where the indicator lives for logging. It reports folder details
     * only when the grandparent is a VSFolder with folder info.
     */
    public String getFolderIndicatorContainer() {
        String isInFolder = "workspace";
        if (isInFolder()) {
            isInFolder = "folder";
            ViewParent parent = FenvaTecSliderIndicator.this.getParent();
            if (parent != null) {
                parent = parent.getParent();
            }
            if (parent instanceof VSFolder) {
                FolderInfo info = ((VSFolder) parent).getFolderInfo();
                if (info != null) {
                    long id = info.getId();
                    isInFolder = "folder" + ",title:" + info.getTitle() + ",folderId:" + id;
                }
            }
        }
        return isInFolder;
    }

    public LinearLayout getAnimIndicatorLayout() {
        return animIndicator.getIndicatorContainer();
    }

    /**
     * Empties the cached rect so the next getAnimIndicatorRectRelativeToDragLayer call recomputes
     * it; call it after the layout moves.
     */
    public void clearAnimIndicatorRect() {
        animIndicatorRelRect.setEmpty();
    }

    public void dismissPopupWin() {
        LogUtils.d(TAG, "dismissPopupWin");
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Computes this slider view's drag-layer bounds once, while the cached rect is empty, and then
     * returns the same cached rect object.
     */
    public Rect getAnimIndicatorRectRelativeToDragLayer() {
        FenvaTecDragLayer dragLayer = FenvaTecLauncher.getInstance().getDragLayer();
        if (dragLayer != null && animIndicatorRelRect.isEmpty()) {
            DragLayerUtils.computeRectInDragLayer(this, dragLayer, animIndicatorRelRect);
        }
        return animIndicatorRelRect;
    }

    public void setWorkspace(FenvaTecWorkspace workspace) {
        this.workspace = workspace;
    }

    /**
     * Re-reads indicator metrics and applies the bottom margin and popup y. The upward translation
     * is set only when the launcher is in the MENU state and is otherwise left as it was.
     */
    public void adaptLayout() {
        ConfigManager config = ConfigManager.getInstance();
        config.update();
        IndicatorMetrics grid = config.getIndicatorMetrics();
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
        lp.bottomMargin = grid.getBottomMargin();
        LogUtils.d(TAG, "adaptLayout bottomMargin:" + grid.getBottomMargin());
        setLayoutParams(lp);
        if (FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance().getState() == FenvaTecLauncher.LauncherState2.MENU) {
            setTranslationY(-grid.getMenuTranslationY());
        }
        popY = grid.getPopY();
    }

    public TouchState getState() {
        return state;
    }

    public int getTotalLevel() {
        return totalLevel;
    }

    @Override
    public IndicatorContract.Presenter getPresenter() {
        return presenter;
    }

    public void setPresenter(IndicatorContract.Presenter presenter) {
        DeviceUtils2.checkNotNull(presenter, "presenter in SliderIndicator");
        this.presenter = presenter;
    }

    /**
     * The cast throws ClassCastException for anything that is not an IndicatorContract.Presenter.
     */
    @Override
    public void setPresenter(Object presenter) {
        setPresenter((IndicatorContract.Presenter) presenter);
    }

    /**
     * A VISIBLE request is dropped while show is disabled; GONE and INVISIBLE always pass through.
     */
    @Override
    public void setVisibility(int visibility) {
        if (visibility == VISIBLE && !isShowEnabled()) {
            return;
        }
        super.setVisibility(visibility);
    }

    private View targetView;

    /**
     * Runs a 250 ms eased 0-to-1 progress into both child indicators and into the given view's
     * alpha when it is non-null. The anim indicator's offset is set to 1.0 at the start, and the
     * end callback writes exact 1.0 values in case the last frame fell short.
     */
    public void animateShow(final View indicator) {
        LogUtils.d(TAG, "showSliderIndicatorAnimation");
        clearAnimation();
        scrollIndicator.setVisibility(View.VISIBLE);
        animIndicator.setVisibility(View.VISIBLE);
        ValueAnimator scroller = ValueAnimator.ofFloat(0f, 1f);
        scroller.setInterpolator(DeviceUtils2.EASE_INTERPOLATOR);
        scroller.setDuration(250);
        scroller.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                scrollIndicator.setTransitionProgress(progress, true, isInFolder());
                if (indicator != null) {
                    indicator.setAlpha(progress);
                }
                animIndicator.setProgress(progress, true);
            }
        });
        scroller.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                animIndicator.setOffset(1.0f, true);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                LogUtils.d(TAG, "showSliderIndicatorAnimation onAnimationEnd progress 1.0f");
                scrollIndicator.setTransitionProgress(1.0f, true, isInFolder());
                if (indicator != null) {
                    indicator.setAlpha(1.0f);
                }
                animIndicator.setProgress(1.0f, true);
            }
        });
        scroller.start();
    }

    /**
     * Mirrors animateShow from 1 down to 0 and sends the closing arrange event when it starts. At
     * the end the anim indicator stays visible, the scroll indicator becomes INVISIBLE and any
     * popup is dismissed.
     */
    public void hideSliderIndicatorAnimation() {
        LogUtils.d(TAG, "hideSliderIndicatorAnimation");
        clearAnimation();
        scrollIndicator.setVisibility(View.VISIBLE);
        animIndicator.setVisibility(View.VISIBLE);
        ValueAnimator scroller = ValueAnimator.ofFloat(1f, 0f);
        scroller.setInterpolator(DeviceUtils2.EASE_INTERPOLATOR);
        scroller.setDuration(250);
        scroller.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                scrollIndicator.setTransitionProgress(progress, false, isInFolder());
                if (targetView != null) {
                    targetView.setAlpha(progress);
                }
                animIndicator.setProgress(progress, false);
            }
        });
        scroller.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (!FenvaTecLauncherEnvironmentManager.getInstance().isEventDispatchDisabled() && !isInFolder()) {
                    ArrangeEvent arrangeEvent = new ArrangeEvent(
                            56,
                            ArrangeEvent.EventSource.WORKSPACE);
                    DataManager.getInstance().dispatchEvent(arrangeEvent);
                }
                if (!FenvaTecLauncherEnvironmentManager.getInstance().isEventDispatchDisabled() && isInFolder()) {
                    ArrangeEvent arrangeEvent = new ArrangeEvent(
                            56,
                            ArrangeEvent.EventSource.FOLDER);
                    DataManager.getInstance().dispatchEvent(arrangeEvent);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                LogUtils.d(TAG, "hideSliderIndicatorAnimation onAnimationEnd progress 0.0f");
                scrollIndicator.setTransitionProgress(0.0f, false, isInFolder());
                if (targetView != null) {
                    targetView.setAlpha(0.0f);
                }
                animIndicator.setProgress(0.0f, false);
                animIndicator.setVisibility(View.VISIBLE);
                scrollIndicator.setVisibility(View.INVISIBLE);
                dismissPopupWin();
            }
        });
        scroller.start();
    }

    /**
     * Switches this view between a hardware layer and no layer, with no custom paint.
     */
    public void setHardwareLayer(boolean state) {
        setLayerType(state ? LAYER_TYPE_HARDWARE : LAYER_TYPE_NONE, null);
    }

    /**
     * Keeps both child indicators on the same indicator type.
     */
    public void setIndicatorType(int indicatorType) {
        animIndicator.setIndicatorType(indicatorType);
        scrollIndicator.setIndicatorType(indicatorType);
    }

    /**
     * Inside a folder the indicator shows only when there is more than one page. When animated it
     * returns an unstarted animator for the caller to start, using a hardware layer for the
     * duration. When not animated it applies the final alpha, visibility and progress at once and
     * returns null.
     */
    public Animator getSlideAnimator(final boolean show, boolean animated, TimeInterpolator interpolator) {
        LogUtils.d(TAG, "getSlideIndicatorAnim show:" + show + ",animated:" + animated);
        boolean visible = show;
        if (isInFolder()) {
            visible = totalLevel > 1 && show;
        }
        ValueAnimator animator = null;
        if (animated) {
            animator = ValueAnimator.ofFloat(0f, 1f);
        }
        float targetAlpha = visible ? 1.0f : 0.0f;
        if (animated) {
            setLayerType(LAYER_TYPE_HARDWARE, null);
            try {
                // buildLayer throws when the view is not attached to a window; the failure is
                // logged and the animation still runs.
                buildLayer();
            } catch (Exception e) {
                LogUtils.e(TAG, "getSlideIndicatorAnim buildLayer ", e);
            }

            // Hiding fades from the current alpha and showing always fades from 0; for example,
            // hiding from 0.8 is at 0.8 + (0 - 0.8) * 0.25 = 0.6 at fraction 0.25.
            final float alphaStart = !visible ? getAlpha() : 0f;
            final float alphaEnd = targetAlpha;
            final boolean showing = visible;
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float progress = animation.getAnimatedFraction();
                    setAlpha(alphaStart + (alphaEnd - alphaStart) * progress);
                    animIndicator.setProgressWithDirection(progress, showing, false);
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                // After a cancel the end callback does nothing, so the hardware layer and the
                // visibility stay as they were.
                boolean cancelled = false;

                public void onAnimationCancel(Animator animation) {
                    cancelled = true;
                }

                public void onAnimationStart(Animator animation) {
                    if (!isInFolder() || showing) {
                        // Goes through the overridden setVisibility, so the shown flag can still
                        // keep the view hidden.
                        setVisibility(VISIBLE);
                    }
                }

                public void onAnimationEnd(Animator animation) {
                    if (cancelled) {
                        return;
                    }
                    setLayerType(LAYER_TYPE_NONE, null);
                    if (!showing) {
                        setVisibility(GONE);
                    }
                }
            });
            // Without an interpolator the ValueAnimator keeps its default accelerate-decelerate
            // curve.
            if (interpolator != null) {
                animator.setInterpolator(interpolator);
            }
        } else {
            setAlpha(targetAlpha);
            setVisibility(visible ? VISIBLE : GONE);
            animIndicator.setProgressWithDirection(1f, visible, false);
            animIndicator.refresh();
        }
        return animator;
    }
}
