/*
 * One page thumbnail in the workspace edit preview. It holds a single CellContainer stretched to
 * its padded bounds. On each draw it paints a drag-target overlay whose opacity follows
 * heightProgress, then picks a highlighted or dimmed background. That choice depends on whether
 * this is the current page, whether the workspace page is moving, and whether a drag onto the
 * workspace preview is under way. A press scrolls the workspace to this thumbnail's screen and
 * starts a long-press check. A long press, or the alarm listener, starts dragging and tells the
 * DragListener. setCurrently fades the highlight in or out, and expandHeight and collapseHeight
 * animate the overlay. The constructor reads the launcher singleton and its back workspace
 * preview, and later draw and state code depends on that preview.
 */
package com.evmerel.fenvatec.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.fenvatec.FenvaTecLauncher;
import com.evmerel.fenvatec.tracker.ActionTracker;
import com.evmerel.fenvatec.sdk.datareport.VSVCodeDataReport;
import com.evmerel.fenvatec.ui.contract.DragHelper;
import com.evmerel.fenvatec.ui.contract.Presentable;
import com.evmerel.fenvatec.ui.dragndrop.DragManager;
import com.evmerel.fenvatec.ui.helper.Alarm;
import com.evmerel.fenvatec.ui.helper.LongPressHelper;
import com.evmerel.fenvatec.ui.helper.anim.AnimationCallback;
import com.evmerel.fenvatec.util.log.Logger;

/**
 * 编辑模式包含了CellLayout的ViewGroup
 *
 */

public class VSCellLayoutPreview extends ViewGroup implements View.OnLongClickListener,
        Presentable {
    //0.33, 0, 0.67, 1
    private static final PathInterpolator showInterpolator =
            new PathInterpolator(0.33f, 0f, 0.67f, 1f);
    /**
     * Same curve as showInterpolator; it shapes heightProgress for the overlay animations.
     */
    private static final PathInterpolator heightInterpolator =
            new PathInterpolator(0.33f, 0f, 0.67f, 1f);
    private Drawable defaultBackground;
    private Drawable dragThumbnail;
    /**
     * Ranges from 0 to 1. onDraw turns it into overlay alpha 255 × p × 0.3, so p = 1 gives (int)
     * 76.5 = 76 and p = 0 hides the overlay.
     */
    private float heightProgress;
    private CellContainer container;
    private boolean currently;
    /**
     * True only right after a setCurrently call that changed currently from true to false. Any
     * other call clears it.
     */
    private boolean leavingCurrent = false;

    private int gridSpacing = 100;
    private Drawable highlightDrawable;
    private long pressStartTime = 0;
    private float downX = 0;
    private float downY = 0;
    private DragListener dragListener;
    /**
     * Scaled touch slop from ViewConfiguration. Movement past it cancels a pending long press.
     */
    private int touchSlop;
    private boolean dragging = false;
    /**
     * Records whether expand or collapse was started last, so neither one restarts while its state
     * is already in effect.
     */
    private boolean heightLight = false;
    private int pendingPage = 0;
    private Animator enterAnimator = null;
    private Animator exitAnimator = null;
    private LongPressHelper gestureDetector;

    /**
     * Taken from the launcher in the constructor. onDraw and setCurrently dereference it without a
     * null check.
     */
    VSWorkspacePreview workspacePreview = null;// 预览界面
    /**
     * Mapped to highlight alpha 40.8 + 61.2 × a, so 0 gives 40 and 1 gives 102.
     */
    private float selectAlpha = 1.0f;// 透明度
    /**
     * Uses the same 40–102 mapping, for the dimmed drawable while the workspace page is moving.
     */
    private float backgroundAlpha = 0.0f;
    private PressHandler pressHandler;
    private Drawable selectedThumbnail;
    private Drawable dimmedHighlightDrawable;
    /**
     * Set to true on every snapPage call, including calls that return early; only the setter
     * clears it.
     */
    private boolean cellLayoutPreviewClicked = false;

    private DragHelper.Presenter presenter;

    public VSCellLayoutPreview(Context context) {
        this(context, null);
    }

    public VSCellLayoutPreview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VSCellLayoutPreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // ViewGroup skips onDraw by default. Without this line the overlay and background logic
        // would never run.
        setWillNotDraw(false);
        // Unlike the touch handlers, this line does not null-check the launcher, so it must exist
        // before the view is built.
        workspacePreview = FenvaTecLauncher.getInstance().getBackWorkspacePreview();
        // Each drawable is mutated so alpha changes stay on this instance and do not leak into
        // other users of the same resource. The highlight resource is loaded three times so each
        // copy keeps its own alpha.
        defaultBackground = context.getResources()
                .getDrawable(R.drawable.ic_edit_desk_background, null).mutate();
        defaultBackground.setAlpha(25);
        highlightBackground = context.getResources()
                .getDrawable(R.drawable.ic_edit_desk_background_highlight, null).mutate();
        highlightBackground.setAlpha(102);
        highlightDrawable = context.getResources()
                .getDrawable(R.drawable.ic_edit_desk_background_highlight, null).mutate();
        highlightDrawable.setAlpha(102);
        dimmedHighlightDrawable = context.getResources()
                .getDrawable(R.drawable.ic_edit_desk_background_highlight, null).mutate();
        dimmedHighlightDrawable.setAlpha(40);
        selectedThumbnail = context.getResources()
                .getDrawable(R.drawable.edit_thumbnail_selected, null).mutate();
        dragThumbnail = context.getResources()
                .getDrawable(R.drawable.edit_thumbnail_drag_to_preview, null).mutate();
        // The only child. onMeasure and onLayout give it the whole view.
        container = new CellContainer(context);
        pressHandler = new PressHandler(this);
        gestureDetector = new LongPressHelper(this, this);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        addView(container);
        setLongClickable(true);
        setOnLongClickListener(this);
    }

    /**
     * Runs for 250 ms. Each frame stores the interpolated fraction in heightProgress and
     * invalidates, so onDraw repaints the overlay. On end, the overlay alpha is set to 255.
     */
    private Animator getEnterHeightAnimator() {
        ValueAnimator vp = ValueAnimator.ofFloat(0f, 1f);
        vp.setDuration(250);
        vp.addUpdateListener(new AnimationCallback() {
            @Override
            public void onUpdate(ValueAnimator animation) {
                float itp = animation.getAnimatedFraction();
                heightProgress = heightInterpolator.getInterpolation(itp);
                invalidate();
            }

            @Override
            public void onEnd(Animator animation) {
                dragThumbnail.setAlpha(255);
            }
        });
        return vp;
    }

    private Animator getExitHeightAnimator() {
        ValueAnimator vp = ValueAnimator.ofFloat(0f, 1f);
        vp.setDuration(250);
        vp.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float itp = animation.getAnimatedFraction();
                // Reverses the enter curve, so heightProgress falls from 1 to 0; at fraction 0 the
                // overlay is at its full 0.3 strength.
                heightProgress = 1f - heightInterpolator.getInterpolation(itp);
                invalidate();
            }
        });
        vp.addListener(new AnimationCallback() {
            @Override
            public void onStart(Animator animation) {

            }

            @Override
            public void onEnd(Animator animation) {

            }
        });
        return vp;
    }

    /**
     * Skips the scroll when the launcher, workspace or presenter is missing, when a transition is
     * running, or when no cell layout is attached. The clicked flag is set before these checks.
     */
    private void snapPage() {
        Logger.d("Launcher.CellLayoutPreview", "snapPage");
        cellLayoutPreviewClicked = true;
        if (FenvaTecLauncher.getInstance() == null ||
                FenvaTecLauncher.getInstance().getWorkspace() == null ||
                FenvaTecLauncher.getInstance().getWorkspace().getPresenter() == null ||
                FenvaTecLauncher.getInstance().getWorkspace().getPresenter().isInTransition() ||
                getCellLayout() == null) {
            return;
        }
        FenvaTecWorkspace workspace = FenvaTecLauncher.getInstance().getWorkspace();
        // The screen id returned by the first scroll call is passed to the second call and sent
        // with the trace event.
        int screenId = workspace.scrollToPageDelegate(getCellLayout().getScreenId());
        workspace.scrollToPageDelegate(screenId);
        VSVCodeDataReport.getInstance(LauncherApplication.getInstance()).reportTraceDelayEvent(
                "010|003|01|097", screenId);
    }

    /**
     * Stops a running enter or exit animator, so the two never write heightProgress at the same
     * time.
     */
    private void cancelAnimations() {
        clearAnimation();
        if (enterAnimator != null && enterAnimator.isRunning()) {
            enterAnimator.cancel();
        }
        if (exitAnimator != null && exitAnimator.isRunning()) {
            exitAnimator.cancel();
        }
    }

    /**
     * Values outside 0–1 are ignored. A valid value sets both alphas, for example 0.5 → (int)(40.8
     * + 30.6) = 71.
     */
    public void setBackgroundAlpha(float alpha) {
        if (alpha < 0 || alpha > 1) {
            return;
        }
        backgroundAlpha = alpha;
        selectAlpha = alpha;
        invalidate();
    }

    private Drawable highlightBackground;

    /**
     * Uses the ValueAnimator default duration. Fading in raises highlightDrawable from 40 to 102;
     * fading out lowers dimmedHighlightDrawable from 102 to 40. At interpolated 0.5, both give 71.
     */
    public void animateHighlight(final boolean in) {

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alphaInterpolation = showInterpolator.getInterpolation(animation.getAnimatedFraction());
                float dimmedInterpolation = 1.0f - showInterpolator.getInterpolation(animation.getAnimatedFraction());
                // During a drag or after a long press, frames change nothing and the background
                // stays as it is.
                if (DragManager.getInstance().isDragging() ||
                        gestureDetector.hasPerformedLongPress()) {
                    return;
                }
                if (in) {
                    highlightDrawable.setAlpha((int) (40.8f + alphaInterpolation * 61.2f));
                    setBackground(highlightDrawable);
                } else {
                    dimmedHighlightDrawable.setAlpha((int) (40.8f + dimmedInterpolation * 61.2f));
                    setBackground(dimmedHighlightDrawable);
                }
            }
        });
        animator.start();
    }

    public boolean isCurrently() {
        return currently;
    }

    public boolean isLeavingCurrent() {
        return leavingCurrent;
    }

    public void resetContainer() {
        container.reset();
    }

    @Override
    public void cancelLongPress() {
        super.cancelLongPress();
        gestureDetector.cancelLongPress();
    }

    /**
     * dragListener is dereferenced here, so it must be set before a long press or alarm can fire.
     */
    public void startDragging() {
        setDragging(true);
        dragListener.onDragStart(this);
    }

    public boolean isHeightLight() {
        return heightLight;
    }

    /**
     * Does nothing if already expanded. Otherwise it cancels any collapse in progress, starts the
     * enter animation and marks the expanded state.
     */
    public void expandHeight() {
        if (isHeightLight()) {
            return;
        }
        cancelAnimations();
        enterAnimator = getEnterHeightAnimator();
        if (enterAnimator != null) {
            enterAnimator.start();
            setHeightLight(true);
        }
    }

    /**
     * Mirror of expandHeight: it only acts when expanded and leaves heightLight false.
     */
    public void collapseHeight() {
        if (!isHeightLight()) {
            return;
        }
        cancelAnimations();
        exitAnimator = getExitHeightAnimator();
        if (exitAnimator != null) {
            exitAnimator.start();
            setHeightLight(false);
        }
    }

    public VSCellLayout getCellLayout() {
        return container.getCellLayout();
    }

    public boolean getCellLayoutPreviewClicked() {
        return cellLayoutPreviewClicked;
    }

    public CellContainer getContainer() {
        return container;
    }

    public boolean getDragging() {
        return dragging;
    }

    @Override
    public DragHelper.Presenter getPresenter() {
        return presenter;
    }

    /**
     * Starts dragging when the alarm fires, unless dragging has already begun.
     */
    Alarm.AlarmListener alarmListener = new Alarm.AlarmListener() {
        @Override
        public void onAlarm(Alarm alarm) {
            if (!dragging) {
                startDragging();
            }
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dragThumbnail != null) {
            // The overlay is drawn on every frame, before any early return below.
            dragThumbnail.setBounds(0, 0, getWidth(), getHeight());
            dragThumbnail.setAlpha((int) (255 * heightProgress * 0.3f));
            dragThumbnail.draw(canvas);
        }
        // While a workspace preview page is itself being dragged, the background logic is skipped
        // and the current background stays.
        if (DragManager.getInstance().isDragging() || gestureDetector.hasPerformedLongPress()
                || workspacePreview.isAnyPreviewDragging()) {
            if (DragManager.getInstance().getDragObject() != null
                    && DragManager.getInstance().getDragObject().getDragSource() instanceof VSWorkspacePreview) {
                return;
            }

        }

        // With no background yet, or while any preview is clicked, no background is picked here.
        if (getBackground() == null || workspacePreview.isAnyPreviewClicked()) {
            return;
        }

        // Example: selectAlpha 1 gives 102 and selectAlpha 0 gives 40.
        int selectedAlphaValue = (int) (40.8f + 61.2f * selectAlpha);
        int backgroundAlphaValue = (int) (40.8f + 61.2f * backgroundAlpha);

        Drawable backgroundDrawable;
        // For the current page, both inner branches choose the same way. Dimmed with
        // backgroundAlpha while the workspace page is moving, highlighted with selectAlpha
        // otherwise.
        if (currently) {
            if (DragManager.getInstance().getDragObject() != null
                    && DragManager.getInstance().isDragging()
                    && (DragManager.getInstance().getDropTarget() instanceof VSWorkspacePreview)) {
                FenvaTecWorkspace workspace = null;
                if (FenvaTecLauncher.getInstance() != null) {
                    workspace = FenvaTecLauncher.getInstance().getWorkspace();
                }
                if (workspace != null && workspace.isPageMoving()) {
                    dimmedHighlightDrawable.setAlpha(backgroundAlphaValue);
                    backgroundDrawable = dimmedHighlightDrawable;
                } else {
                    highlightDrawable.setAlpha(selectedAlphaValue);
                    backgroundDrawable = highlightDrawable;
                }
            } else {
                FenvaTecWorkspace workspace = null;
                if (FenvaTecLauncher.getInstance() != null) {
                    workspace = FenvaTecLauncher.getInstance().getWorkspace();
                }
                if (workspace != null && workspace.isPageMoving()) {
                    dimmedHighlightDrawable.setAlpha(backgroundAlphaValue);
                    backgroundDrawable = dimmedHighlightDrawable;
                } else {
                    highlightDrawable.setAlpha(selectedAlphaValue);
                    backgroundDrawable = highlightDrawable;
                }
            }
        } else {
            // For any other page: a still workspace gives the dimmed drawable at a fixed 40. While
            // the page is moving, the page just left keeps the highlight. Otherwise, during a drag
            // onto the preview, the background is left unchanged; without such a drag it is dimmed
            // with backgroundAlpha.
            FenvaTecWorkspace workspace = null;
            if (FenvaTecLauncher.getInstance() != null) {
                workspace = FenvaTecLauncher.getInstance().getWorkspace();
            }
            if (workspace != null && workspace.isPageMoving()) {
                if (DragManager.getInstance().getDragObject() != null
                        && DragManager.getInstance().isDragging()
                        && (DragManager.getInstance().getDropTarget() instanceof VSWorkspacePreview)) {
                    if (leavingCurrent) {
                        highlightDrawable.setAlpha(selectedAlphaValue);
                        backgroundDrawable = highlightDrawable;
                    } else {
                        // Returning here keeps whatever background the page already has.
                        return;
                    }
                } else {
                    if (leavingCurrent) {
                        highlightDrawable.setAlpha(selectedAlphaValue);
                        backgroundDrawable = highlightDrawable;
                    } else {
                        dimmedHighlightDrawable.setAlpha(backgroundAlphaValue);
                        backgroundDrawable = dimmedHighlightDrawable;
                    }

                }
            } else {
                dimmedHighlightDrawable.setAlpha(40);
                backgroundDrawable = dimmedHighlightDrawable;
            }
        }
        setBackground(backgroundDrawable);
    }

    /**
     * With no launcher the event is not intercepted.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
        if (launcher == null)  {
            Logger.w("Launcher.CellLayoutPreview", "onInterceptTouchEvent launcher is null , return false");
            return false;
        }

        // Long-press tracking runs only when the launcher is not already in a drag state.
        if (!launcher.isAnyDragState()) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                // A new down clears any long-press state left from an earlier gesture before a
                // fresh check is posted below.
                gestureDetector.cancelLongPress();
            }
            // Once a long press has fired, the rest of the gesture is intercepted so it comes to
            // this view.
            if (gestureDetector.hasPerformedLongPress()) {
                gestureDetector.cancelLongPress();
                // 拖拽状态已经启动了，查询是否处于拖拽状态，并拦截Move事件
                return true;
                // ignore upcoming uncertain events if in dragging state.
            }

            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    pressStartTime = System.currentTimeMillis();
                    gestureDetector.postCheckForLongPress();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float moveDeltaX = ev.getX();
                    float moveDeltaY = ev.getY();
                    float xDiff = Math.abs(moveDeltaX - downX);
                    float yDiff = Math.abs(moveDeltaY - downY);
                    // Example: with a slop of 24 px, a 30 px horizontal move cancels the long
                    // press. The int cast truncates, so 24.9 px does not.
                    if ((int) xDiff > touchSlop || (int) yDiff > touchSlop) {
                        // Calls this class's override, which cancels both the framework long press
                        // and the helper's.
                        cancelLongPress();
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    gestureDetector.cancelLongPress();
                    break;
                default:
                    break;
            }
        }
        // Apart from the long-press case above, this returns the ViewGroup default.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int N = this.getChildCount();
        for (int i = 0; i < N; i++) {
            final View child = this.getChildAt(i);
            // Child coordinates are relative to this view. For example, with width 300 and padding
            // 10 on each side, the child spans 10 to 290.
            child.layout(getPaddingLeft(), getPaddingTop(), right - left
                    - getPaddingRight(), bottom - top - getPaddingBottom());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // The launcher is dereferenced without a null check. Returning false here leaves the long
        // click unconsumed, and dragging does not start.
        if (FenvaTecLauncher.getInstance().isLayoutSwitchState()
                || FenvaTecLauncher.getInstance().isLandscapeMultiWindow()
                || FenvaTecLauncher.getInstance().isMenuSettingState()
                || dragging) {
            return false;
        }
        ActionTracker.getInstance().trackLongPress();
        startDragging();
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec sizes are used whatever the mode, and every child is measured EXACTLY at the
        // full size.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int contentWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int contentHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        final int N = this.getChildCount();
        for (int i = 0; i < N; i++) {
            final View child = this.getChildAt(i);
            child.measure(contentWidthSpec, contentHeightSpec);
        }
        this.setMeasuredDimension(width, height);
    }

    /**
     * 点击事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On down, the drag flag is cleared, the press is handed to pressHandler, the workspace
        // scrolls to this page and a long-press check is posted. Built-in long clicking is
        // switched off on the first down, and nothing in this class turns it back on. Up or cancel
        // ends the press and the pending long press.
        Logger.d("Launcher.CellLayoutPreview", "onTouchEvent " + event);
        if (FenvaTecLauncher.getInstance() == null) {
            Logger.w("Launcher.CellLayoutPreview", "onTouchEvent launcher is null , return false ");
            return false;
        }
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                pressHandler.onPressDown();
                snapPage();
                gestureDetector.postCheckForLongPress();
                setLongClickable(false);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                pressHandler.onPressUp();
                gestureDetector.cancelLongPress();
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    public void setCellLayout(VSCellLayout layout) {
        container.setCellLayout(layout);
    }

    public void setCellLayoutPreviewClicked(boolean cellLayoutPreviewClicked) {
        this.cellLayoutPreviewClicked = cellLayoutPreviewClicked;
    }

    public void setCurrently(boolean currently) {
        // if has been currently before, but changed currently at this time
        if (this.currently && !currently) {
            leavingCurrent = true;
        } else {
            leavingCurrent = false;
        }
        // State really changed at this time
        if (this.currently != currently) {
            this.currently = currently;

            FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
            // The fades run only when some preview is clicked, or when the workspace exists and is
            // not moving. Otherwise onDraw alone decides the background.
            if (workspacePreview.isAnyPreviewClicked() ||  (launcher != null && launcher.getWorkspace() != null && !launcher.getWorkspace().isPageMoving())) {
                if (leavingCurrent) {
                    animateHighlight(false);
                }
                if (this.currently) {
                    animateHighlight(true);
                }
            }

        }
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    public void setHeightLight(boolean heightLight) {
        this.heightLight = heightLight;
    }

    @Override
    public void setPresenter(Object presenter) {
        // Any object that is not a DragHelper.Presenter throws ClassCastException here.
        setPresenter((DragHelper.Presenter) presenter);
    }

    public void setPresenter(DragHelper.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Unlike setBackgroundAlpha, there is no range check and no invalidate here, so the new value
     * shows at the next draw.
     */
    public void setSelectAlpha(float alpha) {
        this.selectAlpha = alpha;
    }

    /**
     * Notified from startDragging with the preview that began the drag.
     */
    public interface DragListener {
        void onDragStart(VSCellLayoutPreview view);
    }

}
