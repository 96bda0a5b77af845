/*
 * Draws one page thumbnail in the workspace preview: a single CellLayoutContainerPreview child
 * filled to the padded bounds, a tinted background whose alpha blends between a normal and a
 * picked level, and a highlight overlay faded in and out by 250 ms animators. refreshColors copies
 * colours and alphas from the shared WorkspacePreview. setCurrently, setFadeFraction and
 * setSelectAlpha feed the weights that onDraw and animateBackground turn into background alpha.
 * Touches pass through onInterceptTouchEvent and onTouchEvent: a tap that never moves past the
 * touch slop calls snapPage to scroll the workspace to this page. A long press hands the view to
 * the DragListener through startDrag, so setDragListener must be called before any long press.
 */
package com.evmerel.launcher2.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;

import app.launcher.accessibility.TalkBackManager;
import anim2.AnimatorCallbackAdapter;
import com.evmerel.launcher2.LauncherListener;
import app.drag.DragController;
import feedback.FeedbackHelper;
import app.grid.CheckLongPressHelper;
import app.grid.DelayedTask;
import app.launcher.layout.LayoutMetrics;
import log2.Logger;
import app.uninstall2.PresenterView;

public class CellLayoutPreview extends ViewGroup implements PresenterView, View.OnLongClickListener {

    private static final String TAG = "Launcher.CellLayoutPreview";
    /**
     * Tint and outline colour copied from WorkspacePreview; they reach the background drawables
     * only when refreshColors runs.
     */
    public int fillColor;
    public int strokeColor;
    /**
     * pickAlpha and normalAlpha are fractions in 0..1. The drawing code multiplies them by 255 and
     * blends between them, with normal at weight 0 and pick at weight 1.
     */
    public float pickAlpha;
    public float normalAlpha;
    /**
     * Blend weight used while the workspace is scrolling; setFadeFraction keeps it in 0..1 and
     * copies it into selectAlpha as well.
     */
    public float fadeFraction = 0.0f;
    public float selectAlpha = 1.0f;
    /**
     * Highlight overlay strength in 0..1, driven by the height animators; onDraw scales it to at
     * most 30 percent opacity.
     */
    public float overlayAlpha;
    /**
     * Marks this thumbnail as the current page. wasCurrently is true only right after setCurrently
     * turned currently from true to false, and any later setCurrently call clears it again.
     */
    public boolean currently;
    public boolean wasCurrently = false;
    public Drawable pickDrawable;
    public Drawable normalDrawable;
    public CellLayoutContainerPreview container;
    public Drawable highlightDrawable;
    public Drawable previewDrawable;
    public int dragDelay = 100;
    public CheckLongPressHelper longPressHelper;
    public long downTime = 0;
    public float interceptDownX = 0;
    public float interceptDownY = 0;
    /**
     * Per-axis distance in pixels, from ViewConfiguration, that a pointer must pass before a touch
     * counts as movement.
     */
    public int touchSlop;
    public boolean dragging = false;
    public float touchX;
    public float touchY;
    /**
     * Set by onTouchEvent once the pointer leaves the slop; a release while it is still false is
     * treated as a tap.
     */
    public boolean hasMoved = false;
    /**
     * Records whether the overlay is shown or being animated in; it changes as soon as an animator
     * starts, not when the animator ends.
     */
    public boolean heightLight = false;
    public int state = 0;
    public Animator heightEnterAnimator = null;
    public Animator heightExitAnimator = null;
    public DragListener dragListener;
    public LauncherListener presenter;
    public WorkspacePreview workspacePreview = null;
    public float touchDownX;
    public float touchDownY;
    public boolean previewClicked = false;
    public MenuPreviewPressAnimHelper pressHandler;

    /**
     * On timeout, starts a drag unless one is already running, so a repeated timeout does not call
     * onStartDrag twice.
     */
    public DelayedTask.TimeoutListener workspaceListener = new DelayedTask.TimeoutListener() {
        @Override
        public void onTimeout(DelayedTask task) {
            if (!dragging) {
                startDrag();
            }
        }
    };
    public static final PathInterpolator SHOW_INTERPOLATOR = new PathInterpolator(0.33f, 0f, 0.67f, 1f);
    public static final PathInterpolator HIDE_INTERPOLATOR = new PathInterpolator(0.33f, 0f, 0.67f, 1f);

    public CellLayoutPreview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CellLayoutPreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // ViewGroup skips onDraw by default; without this call the background and highlight logic
        // in onDraw would never run.
        setWillNotDraw(false);
        // Launcher and its WorkspacePreview must exist before this view is inflated, because
        // refreshColors reads from workspacePreview on the next line.
        workspacePreview = Launcher.getInstance().getWorkspacePreview();
        refreshColors();
        // mutate gives this view its own drawable state, so alpha or bounds changes made here do
        // not alter other users of the same resource.
        previewDrawable = context.getResources().getDrawable(R.drawable.home_preview, null).mutate();
        container = new CellLayoutContainerPreview(context);
        pressHandler = new MenuPreviewPressAnimHelper(this);
        longPressHelper = new CheckLongPressHelper(this, this);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The container is the only child; onMeasure and onLayout size every child to this view's
        // padded bounds.
        addView(container);
        // Long clicks go to onLongClick below, and onTouchEvent turns long-clickable off again on
        // each ACTION_DOWN.
        setLongClickable(true);
        setOnLongClickListener(this);
    }

    public void setFadeFraction(float fadeF) {
        // Out-of-range values are ignored rather than clamped, so a call with 1.2 leaves the
        // previous fraction in place.
        if (fadeF < 0.0 || fadeF > 1.0) {
            return;
        }
        this.fadeFraction = fadeF;
        // selectAlpha follows fadeFraction here, so both alpha formulas in onDraw use the same
        // weight until setSelectAlpha sets a different one.
        this.selectAlpha = fadeFraction;
        invalidate();
    }

    /**
     * Dims the page content to 78 percent opacity unless this is the current page; it runs at the
     * end of onDraw, animateBackground and updateBackground.
     */
    public final void updateAlpha() {
        if (container != null) {
            if (currently) {
                container.setAlpha(1.0f);
            } else {
                container.setAlpha(0.78f);
            }
        }
    }

    public void refreshColors() {
        fillColor = workspacePreview.getCurrentFillcolor();
        strokeColor = workspacePreview.getCurrentStrokecolor();
        pickAlpha = workspacePreview.getCurrentPickAlpha();
        normalAlpha = workspacePreview.getCurrentNormalAlpha();
        // The layout type selects which background shape and highlight resource are loaded. Every
        // branch applies the same fill colour, stroke colour and stroke width.
        int currentType = LayoutMetrics.currentLayoutType();
        if (currentType == 5) {
            GradientDrawable drawable = (GradientDrawable) LauncherApplication.getInstance().getResources().getDrawable(R.drawable.home_screen_rect, null);
            drawable.setColor(fillColor);
            drawable.setStroke(
                    LauncherApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.home_screen_rect_stroke), strokeColor);
            pickDrawable = drawable.mutate();
            normalDrawable = drawable.mutate();
            highlightDrawable = LauncherApplication.getInstance().getResources().getDrawable(R.drawable.home_preview_highlight, null).mutate();
        } else if (currentType == 4) {
            GradientDrawable drawable = (GradientDrawable) LauncherApplication.getInstance().getResources().getDrawable(R.drawable.home_screen_rect_calendar, null);
            drawable.setColor(fillColor);
            drawable.setStroke(
                    LauncherApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.home_screen_rect_stroke), strokeColor);
            pickDrawable = drawable.mutate();
            normalDrawable = drawable.mutate();
            highlightDrawable = LauncherApplication.getInstance().getResources().getDrawable(R.drawable.home_preview_highlight_calendar, null).mutate();
        } else if (currentType == 6) {
            GradientDrawable drawable = (GradientDrawable) LauncherApplication.getInstance().getResources().getDrawable(R.drawable.home_screen_rect_calculator, null);
            drawable.setColor(fillColor);
            drawable.setStroke(
                    LauncherApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.home_screen_rect_stroke), strokeColor);
            pickDrawable = drawable.mutate();
            normalDrawable = drawable.mutate();
            highlightDrawable = LauncherApplication.getInstance().getResources().getDrawable(R.drawable.home_preview_highlight, null).mutate();
        } else {
            GradientDrawable drawable = (GradientDrawable) LauncherApplication.getInstance().getResources().getDrawable(R.drawable.home_screen_rect_small, null);
            drawable.setColor(fillColor);
            drawable.setStroke(
                    LauncherApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.home_screen_rect_stroke), strokeColor);
            pickDrawable = drawable.mutate();
            normalDrawable = drawable.mutate();
            highlightDrawable = LauncherApplication.getInstance().getResources().getDrawable(R.drawable.home_preview_highlight, null).mutate();
        }
        // Fractions become 0..255 alphas by truncation: pickAlpha 0.6 gives 153, and normalAlpha
        // 0.25 gives 63.75, which becomes 63.
        pickDrawable.setAlpha((int) (255 * pickAlpha));
        normalDrawable.setAlpha((int) (255 * normalAlpha));
    }

    /**
     * Marks this preview as clicked even when the scroll is skipped. If the workspace presenter is
     * not mid-switch and a CellLayout is attached, it scrolls to the page whose screen id matches
     * that layout and reports the event with that page index.
     */
    public final void snapPage() {
        Logger.d(TAG, "snapPage");
        previewClicked = true;
        if (Launcher.getInstance() != null
                && Launcher.getInstance().getWorkspace() != null
                && Launcher.getInstance().getWorkspace().getPresenter() != null
                && !Launcher.getInstance().getWorkspace().getPresenter().isSwitching()
                && getCellLayout() != null) {
            final Workspace workspace = Launcher.getInstance().getWorkspace();
            int pageIndex = workspace.getPageIndexForScreen(getCellLayout().getScreenId());
            workspace.scrollToPageAnimated(pageIndex);

            VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportScreenEvent("010|003|01|097", pageIndex);
        }
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    /**
     * dragging is set before the listener is notified, so onLongClick and workspaceListener refuse
     * to start a second drag. dragListener must already be non-null at this point.
     */
    public void startDrag() {
        setDraging(true);
        dragListener.onStartDrag(this);
    }

    @Override
    public void cancelLongPress() {
        // Also stops the helper's pending check, so movement past the slop in
        // onInterceptTouchEvent cancels both the view's own long press and the helper's.
        super.cancelLongPress();
        longPressHelper.cancelLongPress();
    }

    public CellLayout getCellLayout() {
        return container.getCellLayout();
    }

    public boolean getCellLayoutPreviewClicked() {
        return previewClicked;
    }

    public CellLayoutContainerPreview getContainer() {
        return container;
    }

    public boolean getDraging() {
        return dragging;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (highlightDrawable != null) {
            highlightDrawable.setBounds(0, 0, getWidth(), getHeight());
            // With overlayAlpha 1 the highlight is drawn at (int)(255 * 0.3) = 76; with 0.5 it is
            // drawn at 38.
            highlightDrawable.setAlpha((int) (overlayAlpha * 255 * 0.3f));
            highlightDrawable.draw(canvas);
        }
        // Leave the background untouched while a workspace preview is being dragged
        if ((DragController.getInstance().isDragging() || longPressHelper.isLongPressPerformed() || workspacePreview.isAnyPreviewDragging())
                && DragController.getInstance().getDragObject() != null && (DragController.getInstance().getDragObject().getDragSource() instanceof WorkspacePreview)) {
            return;
        } else if (getBackground() != null && !workspacePreview.hasClickedPreview()) {
            // Both values blend linearly from normal to pick alpha. With normalAlpha 0.5,
            // pickAlpha 1.0 and selectAlpha 0.5 this is 127.5 + 63.75 = 191. The X variant uses
            // fadeFraction instead.
            int currentPickAlpha = (int) (normalAlpha * 255 + (pickAlpha - normalAlpha) * 255 * selectAlpha);
            int currentPickAlphaX = (int) (normalAlpha * 255 + (pickAlpha - normalAlpha) * 255 * fadeFraction);
            // The current page gets the normal drawable at the fade weight while the workspace
            // scrolls, and the pick drawable at the select weight otherwise. Both inner branches
            // behave the same whether or not a drag over the preview is in progress.
            if (currently) {
                if (DragController.getInstance().getDragObject() != null && DragController.getInstance().isDragging()
                        && DragController.getInstance().getLastDropTarget() instanceof WorkspacePreview) {
                    Workspace workspace = null;
                    if (Launcher.getInstance() != null) {
                        workspace = Launcher.getInstance().getWorkspace();
                    }
                    if (workspace != null && workspace.isPageMoving()) {
                        normalDrawable.setAlpha(currentPickAlphaX);
                        setBackground(normalDrawable);
                    } else {
                        pickDrawable.setAlpha(currentPickAlpha);
                        setBackground(pickDrawable);
                    }
                } else {
                    Workspace workspace = null;
                    if (Launcher.getInstance() != null) {
                        workspace = Launcher.getInstance().getWorkspace();
                    }
                    if (workspace != null && workspace.isPageMoving()) {
                        normalDrawable.setAlpha(currentPickAlphaX);
                        setBackground(normalDrawable);
                    } else {
                        pickDrawable.setAlpha(currentPickAlpha);
                        setBackground(pickDrawable);
                    }
                }
            } else {
                // A non-current page is restyled only while the workspace scrolls; outside a
                // scroll it keeps the background set by setCurrently's animation.
                Workspace workspace = null;
                if (Launcher.getInstance() != null) {
                    workspace = Launcher.getInstance().getWorkspace();
                }
                if (workspace != null && workspace.isPageMoving()) {
                    // While a drag is over the preview, only a page that just lost current status
                    // is redrawn at pick alpha; the other pages keep their background.
                    if (DragController.getInstance().getDragObject() != null && DragController.getInstance().isDragging()
                            && DragController.getInstance().getLastDropTarget() instanceof WorkspacePreview) {
                        if (wasCurrently) {
                            pickDrawable.setAlpha(currentPickAlpha);
                            setBackground(pickDrawable);
                        }
                    } else {
                        if (wasCurrently) {
                            pickDrawable.setAlpha(currentPickAlpha);
                            setBackground(pickDrawable);
                        } else {
                            normalDrawable.setAlpha(currentPickAlphaX);
                            setBackground(normalDrawable);
                        }
                    }
                }
            }
        }
        updateAlpha();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            Logger.e(TAG, "onInterceptTouchEvent launcher is null , return false");
            return false;
        }
        // While launcher interaction is locked, no long-press tracking is done at all.
        if (!launcher.isInteractionLocked()) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                // Clears any check left from an earlier gesture before the switch below posts a
                // fresh one.
                longPressHelper.cancelLongPress();
            }
            if (longPressHelper.isLongPressPerformed()) {
                longPressHelper.cancelLongPress();
                return true;
            }
            int action = ev.getActionMasked();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    interceptDownX = ev.getX();
                    interceptDownY = ev.getY();
                    downTime = System.currentTimeMillis();
                    longPressHelper.postCheckForLongPress();
                    break;
                case MotionEvent.ACTION_MOVE: {
                    final float x = ev.getX();
                    final float y = ev.getY();

                    final int diffX = (int) Math.abs(x - interceptDownX);
                    final int diffY = (int) Math.abs(y - interceptDownY);

                    final int touchSlop = this.touchSlop;
                    // Each axis is checked against the slop separately: with a slop of 8, a move
                    // of 5 on x and 9 on y counts as moved.
                    boolean moved = (diffX > touchSlop) || (diffY > touchSlop);
                    if (moved) {
                        cancelLongPress();
                    }
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    longPressHelper.cancelLongPress();
                    break;
                default:
                    break;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            child.layout(getPaddingLeft(), getPaddingTop(),
                    r - l - getPaddingRight(), b - t - getPaddingBottom());

        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Refuses while the launcher is switching layout, is busy, is in menu-setting state, or a
        // drag is already under way. Returning false lets the long click fall through unhandled.
        boolean isLauncherLayoutAnimating = Launcher.getInstance().isLayoutSwitching();
        if (isLauncherLayoutAnimating || Launcher.getInstance().isWorkspaceBusy() || Launcher.getInstance().isMenuSettingState()
            || dragging) {
            return false;
        }
        // Haptic feedback is given before the drag starts, so it happens only for accepted long
        // presses.
        FeedbackHelper.getInstance().onLongPress();
        startDrag();
        return true;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Logger.d(TAG, "onTouchEvent " + event);
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            Logger.e(TAG, "onTouchEvent launcher is null , return false ");
            return false;
        }
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                hasMoved = false;
                touchDownX = event.getX();
                touchDownY = event.getY();
                pressHandler.onPressDown();
                longPressHelper.postCheckForLongPress();
                setLongClickable(false);
                break;
            case MotionEvent.ACTION_MOVE:
                touchX = event.getX();
                touchY = event.getY();
                boolean hasSpaceToMove = Math.abs(touchX - touchDownX) > touchSlop;
                boolean hasCircularChange = Math.abs(touchY - touchDownY) > touchSlop;
                if (hasSpaceToMove || hasCircularChange) {
                    hasMoved = true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Cancel is handled like up, so a cancelled touch that never moved also snaps the
                // page.
                if (!hasMoved) {
                    snapPage();
                }
                pressHandler.onPressUp();
                longPressHelper.cancelLongPress();
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        if (Launcher.getInstance() == null) {
            return super.performClick();
        }
        if (TalkBackManager.getInstance().isEnabled()
            && Launcher.getInstance().getState() == Launcher.LauncherState.MENU) {
            snapPage();
        }
        return super.performClick();
    }

    /**
     * Stops any running overlay animator so that enter and exit never both write overlayAlpha at
     * once; overlayAlpha keeps the value it had when cancelled.
     */
    public final void cancelHeightAnimators() {
        clearAnimation();
        if (heightEnterAnimator != null && heightEnterAnimator.isRunning()) {
            heightEnterAnimator.cancel();
        }
        if (heightExitAnimator != null && heightExitAnimator.isRunning()) {
            heightExitAnimator.cancel();
        }
    }

    private Animator getEnterHeightAnimator() {
        // Ramps overlayAlpha from 0 to 1 over 250 ms through the interpolator, invalidating on
        // each frame so onDraw repaints the highlight.
        ValueAnimator bounce = ValueAnimator.ofFloat(0f, 1f);
        bounce.setDuration(250);
        bounce.addUpdateListener(new AnimatorCallbackAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                highlightDrawable.setAlpha((int) (255 * 0.3f));
            }

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = ((ValueAnimator) animation).getAnimatedFraction();
                overlayAlpha = (getHideInterpolator().getInterpolation(f));
                invalidate();
            }
        });
        return bounce;
    }

    private static PathInterpolator getHideInterpolator() {
        return HIDE_INTERPOLATOR;
    }

    private Animator getExitHeightAnimator() {
        // Mirror of the enter animator: over 250 ms overlayAlpha goes from 1 down to 0,
        // invalidating on each frame.
        ValueAnimator bounce = ValueAnimator.ofFloat(0f, 1f);
        bounce.setDuration(250);
        bounce.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = ((ValueAnimator) animation).getAnimatedFraction();
                overlayAlpha = (1.0f - getHideInterpolator().getInterpolation(f));
                invalidate();
            }

        });
        bounce.addListener(new AnimatorCallbackAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }
        });
        return bounce;
    }

    public void clearContainer() {
        container.clear();
    }

    /**
     * 传CellLayout给CellLayoutContainerPreview设置
     */
    public void setCellLayout(CellLayout sourceLayout) {
        container.setCellLayout(sourceLayout);
    }

    public void setCellLayoutPreviewClicked(boolean clicked) {
        previewClicked = clicked;
    }

    /**
     * Records the transition for the drawing code. When the value really changes, and either a
     * preview was clicked or the workspace is not scrolling, it animates the matching state. For
     * example, true then false sets wasCurrently and runs animateBackground(false), while false
     * then true runs animateBackground(true).
     */
    public void setCurrently(boolean currentlyV) {
        if (currently && !currentlyV) {
            wasCurrently = true;
        } else {
            wasCurrently = false;
        }
        if (currently != currentlyV) {
            currently = currentlyV;
            Launcher launcher = Launcher.getInstance();
            if (workspacePreview.hasClickedPreview()
                || ((launcher != null) && (launcher.getWorkspace() != null)
                        && !launcher.getWorkspace().isPageMoving())) {
                if (wasCurrently) {
                    animateBackground(false);
                }
                if (currently) {
                    animateBackground(true);
                }
            }
        }
    }

    public void setDraging(boolean draging) {
        this.dragging = draging;
    }

    public void setHeightLight(boolean hL) {
        heightLight = hL;
    }

    @Override
    public void setPresenter(Object presenter) {
        setPresenter((LauncherListener) presenter);
    }

    public void setPresenter(LauncherListener presenter) {
        this.presenter = presenter;
    }

    public void setSelectAlpha(float alpha) {
        selectAlpha = alpha;
    }

    /**
     * Starts the fade-in only when the overlay is not already marked shown. heightLight flips at
     * start, so a second call during the animation does nothing.
     */
    public void animateEnterHeight() {
        if (!isHeightLight()) {
            cancelHeightAnimators();
            heightEnterAnimator = getEnterHeightAnimator();
            if (heightEnterAnimator != null) {
                heightEnterAnimator.start();
                setHeightLight(true);
            }
        }
    }

    /**
     * Starts the fade-out only when the overlay is marked shown, clearing the flag at once so a
     * repeated call does nothing.
     */
    public void animateExitHeight() {
        if (isHeightLight()) {
            cancelHeightAnimators();
            heightExitAnimator = getExitHeightAnimator();
            if (heightExitAnimator != null) {
                heightExitAnimator.start();
                setHeightLight(false);
            }
        }
    }

    public boolean isCurrently() {
        return currently;
    }

    public boolean isHeightLight() {
        return heightLight;
    }

    public boolean wasCurrently() {
        return wasCurrently;
    }

    private static PathInterpolator getShowInterpolator() {
        return SHOW_INTERPOLATOR;
    }

    /**
     * Animates over ValueAnimator's default duration, blending alpha from normal toward pick when
     * showing and from pick back toward normal when hiding. At interpolation 0.5, with normal 0.5
     * and pick 1.0, both directions give 191. While a drag or a performed long press is under way
     * the drawable is made fully transparent instead; on hide this applies only if this view
     * itself is dragging.
     */
    public void animateBackground(boolean show) {
        ValueAnimator animation = ValueAnimator.ofFloat(0, 1f);
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator anim) {
                float animP = anim.getAnimatedFraction();
                float interpolation = getShowInterpolator().getInterpolation(animP);
                float interpolationW = 1f - getShowInterpolator().getInterpolation(animP);
                if (show) {
                    if (DragController.getInstance().isDragging() || longPressHelper.isLongPressPerformed()) {
                        normalDrawable.setAlpha((int) 0);
                        setBackground(normalDrawable);
                    } else {
                        pickDrawable.setAlpha((int) (255 * normalAlpha + (pickAlpha - normalAlpha) * 255 * interpolation));
                        setBackground(pickDrawable);
                    }
                } else {
                    if (getDraging() && (DragController.getInstance().isDragging() || longPressHelper.isLongPressPerformed())) {
                        normalDrawable.setAlpha((int) 0);
                    } else {
                        normalDrawable.setAlpha((int) (255 * normalAlpha + (pickAlpha - normalAlpha) * 255 * interpolationW));
                    }
                    setBackground(normalDrawable);
                }
            }
        });
        Logger.d(TAG, "this: " + this + ", dragging: " + getDraging() + ", show: " + show);
        animation.start();
        // Runs once when the animation starts, not on each frame, so the container's dim level
        // follows currently immediately.
        updateAlpha();
    }

    /**
     * Swaps to the pick or normal drawable without animation, keeping whatever alpha each drawable
     * last received.
     */
    public void updateBackground() {
        if (currently) {
            setBackground(pickDrawable);
        } else {
            setBackground(normalDrawable);
        }
        updateAlpha();
    }

    /**
     * Implemented by the owner of the previews. onStartDrag receives this view after dragging has
     * already been set to true.
     */
    public interface DragListener {
        public void onStartDrag(CellLayoutPreview container);
    }

    @Override
    public LauncherListener getPresenter() {
        return presenter;
    }
}
