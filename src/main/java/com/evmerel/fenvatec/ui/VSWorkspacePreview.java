/*
 * Shows one scaled thumbnail per workspace screen in a horizontal strip that pages five items at a
 * time, and keeps it in step with the workspace. rebuildPreviews creates a VSCellLayoutPreview for
 * each workspace child. onScreenAdded, refreshPreviewsFor and invalidateScreen keep those previews
 * current as screens change. updateCurrentPreview marks the preview of the workspace's target page
 * and scrolls the strip to it. Showing and hiding run through getShowHideAnim, and previewShown
 * records the requested state as soon as a transition starts. Drag-and-drop callbacks are passed
 * to the presenter given to setPresenter, and several of them call it without a null check, so it
 * has to be set before any drag begins.
 */
package com.evmerel.fenvatec.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;

import com.evmerel.launcher2.R;
import com.evmerel.fenvatec.FenvaTecLauncher;
import com.evmerel.fenvatec.data.info.ItemInfo;
import com.evmerel.fenvatec.data.info.ItemInfo2;
import com.evmerel.fenvatec.ui.contract.DragPresenter;
import com.evmerel.fenvatec.ui.contract.PresenterHost;
import com.evmerel.fenvatec.ui.presenter.IndicatorPresenter;
import com.evmerel.fenvatec.ui.dragndrop.DragItem;
import com.evmerel.fenvatec.ui.dragndrop.DragObject;
import com.evmerel.fenvatec.ui.dragndrop.DropTarget;
import com.evmerel.fenvatec.ui.config.ConfigManager;
import com.evmerel.fenvatec.ui.config.DeviceProfile2;
import com.evmerel.fenvatec.ui.menu.VSLinearPagedView;
import com.evmerel.fenvatec.util.anim.BezierPathFactory;
import com.evmerel.fenvatec.util.DeviceUtils2;
import com.evmerel.fenvatec.util.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class VSWorkspacePreview extends VSLinearPagedView implements View.OnClickListener,
        VSCellLayoutPreview.DragListener, VSPagedView.PagedViewListener, PresenterHost, DropTarget {
    /**
     * When true, dispatchDraw draws every page whatever the visible range; it is reset to false at
     * the end of each draw pass, and RTL layouts set it again on every pass.
     */
    protected boolean forceDrawChildren;
    /**
     * Requested show state, written by getShowHideAnim before any animation finishes; it makes
     * repeated show or hide calls no-ops and gates page-switch and screen-added handling.
     */
    private boolean previewShown;
    /**
     * Left and right edge scroll zones, each mScrollZoneWidth wide and the full view height, set
     * in onMeasure.
     */
    private Rect mLeftRect;
    private Rect mRightRect;
    private Context mContext;
    /**
     * Adjacent preview indices around the current scroll position, written by updateScrollPreview;
     * -2 until a scroll has been tracked.
     */
    private int mScrollPageLeft;
    private int mScrollPageRight;
    private boolean mClicked;
    private Drawable mNormalPreviewBg;
    private Drawable mDragActiveBg;
    private Drawable mPickPreviewBg;
    private Drawable mUnPickPreviewBg;
    private Drawable mDragUnavailableBg;
    private int mScrollZoneWidth;
    private float mFinalScaleDps;
    /**
     * True while the insertion animation of onScreenAdded runs, and cleared when it ends or
     * through setPreviewAddAnimOver.
     */
    private boolean previewAddAnimOver;
    /**
     * Vertical distance in pixels that the strip slides during show and hide, read from a
     * dimension in onFinishInflate.
     */
    private float previewHeight;
    /**
     * Layer type last applied to the preview containers, kept so that a preview inserted later by
     * onScreenAdded gets the same type.
     */
    private int mPreviewLayerType;
    /**
     * Width of one preview item from the device profile; onLayout uses it as the slot width and
     * the insert animation uses it for its slide distance.
     */
    private int mItemWidth;
    /**
     * Kept so that cancelAnimations can stop a running transition before the next one is built.
     */
    private Animator showAnimator;
    private Animator hideAnimator;
    /**
     * Receiver for all drag and drop callbacks; onDragStart, onDragCancel, onDropStart, onDropEnd,
     * onDragResume, onDragPause and onDragFinish call it unguarded.
     */
    private DragPresenter.DragPresenterCallback presenter;

    public VSWorkspacePreview(Context context) {
        super(context, null);
        previewShown = false;

        mLeftRect = new Rect();
        mRightRect = new Rect();
        mContext = null;
        // -2 marks that no scroll pair has been computed yet.
        mScrollPageLeft = -2;
        mScrollPageRight = -2;
        mClicked = false;
        previewAddAnimOver = false;

    }

    public VSWorkspacePreview(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        previewShown = false;

        mLeftRect = new Rect();
        mRightRect = new Rect();
        mContext = null;
        mScrollPageLeft = -2;
        mScrollPageRight = -2;
        mClicked = false;
        previewAddAnimOver = false;

    }

    public VSWorkspacePreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, 0);
        previewShown = false;

        mLeftRect = new Rect();
        mRightRect = new Rect();
        mContext = null;
        mScrollPageLeft = -2;
        mScrollPageRight = -2;
        mClicked = false;
        previewAddAnimOver = false;

        mContext = context;
    }

    public VSWorkspacePreview(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        previewShown = false;

        mLeftRect = new Rect();
        mRightRect = new Rect();
        mContext = null;
        mScrollPageLeft = -2;
        mScrollPageRight = -2;
        mClicked = false;
        previewAddAnimOver = false;

    }

    private static Path bezierCurvePath = BezierPathFactory.createPath(new PointF(0.16f, 0.17f), new PointF(0.13f, 1.0f));
    /**
     * show, hide, alpha and settle use the same curve (0.33, 0, 0.67, 1), and slide and fade share
     * (0.25, 0.1, 0.25, 1); fade drives the show/hide frames, show shapes the scroll percentages,
     * and alpha and slide drive the insert animation.
     */
    private static final PathInterpolator showInterpolator = new PathInterpolator(0.33f, 0, 0.67f, 1);
    private static final PathInterpolator hideInterpolator = new PathInterpolator(0.33f, 0, 0.67f, 1);
    private static final PathInterpolator slideInterpolator = new PathInterpolator(0.250f, 0.100f, 0.250f, 1.000f);
    private static final PathInterpolator alphaInterpolator = new PathInterpolator(0.33f, 0, 0.67f, 1);
    private static final PathInterpolator fadeInterpolator = new PathInterpolator(0.250f, 0.100f, 0.250f, 1.000f);
    private static final PathInterpolator settleInterpolator = new PathInterpolator(0.33f, 0, 0.67f, 1);
    /**
     * Stops any view animation and any running show or hide animator, so that two transitions
     * never write alpha and translation at the same time.
     */
    private void cancelAnimations() {
        clearAnimation();
        if (showAnimator != null && showAnimator.isRunning()) {
            showAnimator.cancel();
        }
        if (hideAnimator != null && hideAnimator.isRunning()) {
            hideAnimator.cancel();
        }
    }
    /**
     * Returns null when the strip is already in the requested state, and also when animate is
     * false, in which case the final scale, alpha and visibility are applied at once; callers set
     * the duration on the returned animator and start it.
     */
    private Animator getShowHideAnim(final boolean show, boolean animate, int duration, TimeInterpolator interpolator) {
        Logger.info("Launcher.WorkspacePreview", "getShowHideAnim: show = " + show + ", animated = " + animate);
        if (previewShown == show) {
            return null;
        }
        ValueAnimator anim = null;
        if (animate) {
            anim = ValueAnimator.ofFloat(0f, 1f);
        }
        getResources();
        // Preview sizing
        if (show) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
            DeviceProfile2 grid = ConfigManager.getInstance().deviceProfile;
            int newBottomMargin = grid.getPreviewBottomMargin();
            int newPreviewHeight = (int) grid.getPreviewHeight();
            if ((lp.bottomMargin != newBottomMargin) || (lp.height != newPreviewHeight)) {
                lp.bottomMargin = newBottomMargin;
                lp.height = newPreviewHeight;
                requestLayout();
            }
            rebuildPreviews();
            setPreviewsLayerType(View.LAYER_TYPE_HARDWARE);
            setScaleX(1f);
            setScaleY(1f);
        }

        setTranslationX(0); // Reset translation of in case there is one left over

        setTranslationY(0); // Reset translation of in case there is one left over

        // The non-animated path hides by scaling to 0 and shows at scale 1.
        float finalScale = show ? 1f : 0f;
        final float finalAlphaPercent = show ? 1f : 0f;
        if (animate) {
            // The hardware layer is built before the first frame and dropped again in
            // onAnimationEnd.
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
            buildLayer();
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The fraction is passed through fadeInterpolator, which gives the same value
                    // for alpha and slide. On show, translationY falls from previewHeight to 0:
                    // with previewHeight 200 and an eased value of 0.5 it is 100. On hide it rises
                    // from 0 to previewHeight while alpha falls to 0.
                    float anim = animation.getAnimatedFraction();
                    float finalAnim = fadeInterpolator.getInterpolation(anim);
                    float finalAlpha = fadeInterpolator.getInterpolation(anim);
                    if (show) {
                        setAlpha(finalAlphaPercent * finalAlpha);
                        setTranslationY(previewHeight - previewHeight * finalAnim);
                    } else {
                        setAlpha(1f - 1f * finalAlpha);
                        setTranslationY(previewHeight * finalAnim);
                    }

                }
            });
            anim.addListener(new AnimatorListenerAdapter() {
                boolean cancelled = false;

                @Override
                public void onAnimationCancel(Animator animation) {
                    cancelled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Android calls onAnimationEnd after a cancel as well, so a cancelled hide
                    // still removes the previews and sets the view to GONE.
                    Logger.info("Launcher.WorkspacePreview", "getShowHideAnim onAnimationEnd : show = "
                            + show);
                    setLayerType(View.LAYER_TYPE_NONE, null);
                    if (!show) {
                        removeAllPreviews();
                        setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    // Made visible at start so the show transition can be seen, because the strip
                    // may be GONE after an earlier hide.
                    setVisibility(View.VISIBLE);
                }
            });
            if (interpolator != null) {
                anim.setInterpolator(interpolator);
            }
        } else {
            setScaleX(finalScale);
            setScaleY(finalScale);
            setAlpha(finalAlphaPercent);
            setVisibility(show ? View.VISIBLE : View.GONE);
        }

        // Set before the animation runs, so that an opposite call made mid-transition is not
        // rejected by the same-state check.
        previewShown = show;
        return anim;
    }
    /**
     * Recreates every preview. The previews are built in workspace order, each one tagged with its
     * page index and screen id, and then added to the view in layout direction. With three screens
     * in RTL the add loop runs from index 2 down toward -1. It stops only when i equals end, so
     * the step from getLayoutStep must move one index at a time toward end.
     */
    public void rebuildPreviews() {
        removeAllPreviews(); // clean previous screens

        // The old previews are already released by this point, so with no workspace the strip
        // stays empty.
        FenvaTecWorkspace workspace = getWorkspace();
        if (workspace == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(FenvaTecLauncher.getInstance());
        final int count = workspace.getChildCount();
        List<VSCellLayoutPreview> previews = new ArrayList<VSCellLayoutPreview>();

        int start = DeviceUtils2.isLayoutRtl() ? count - 1 : 0;
        int end = DeviceUtils2.isLayoutRtl() ? -1 : count;
        int step = DeviceUtils2.getLayoutStep();

        for (int i = 0; i < count; ++i) {
            VSCellLayout cellLayout = (VSCellLayout) workspace.getChildAt(i);
            final VSCellLayoutPreview preview = (VSCellLayoutPreview) inflater.inflate(
                R.layout.virtual_system_celllayout_preview, this, false);
            preview.setCellLayout(cellLayout);
            Drawable drawable = getResources().getDrawable(R.drawable.ic_edit_desk_background);
            // Alpha 40 out of 255 gives the faint default card behind each thumbnail.
            drawable.setAlpha(40);
            preview.setBackground(drawable);
            preview.setOnClickListener(this);
            preview.setHapticFeedbackEnabled(false);
            ItemInfo2 item = new ItemInfo2();
            item.setPageIndex(i);
            item.setScreenId(cellLayout.getScreenId());
            preview.setTag(item);
            preview.setPresenter(new IndicatorPresenter(item, preview));
            preview.setDragListener(this);
            previews.add(preview);

            StringBuilder builder = new StringBuilder();
            // The page number is 1-based, so the preview at i = 0 is announced as page 1.
            builder.append(String.format(getContext().getString(R.string.speech_page_preview_text), i + 1));
            builder.append(getContext().getString(R.string.speech_checked_shortcut));
            preview.setContentDescription(builder.toString());
            preview.setLongClickable(true);

        }
        for (int i = start; i != end; i += step) {
            addView(previews.get(i));
        }
        // Jumps straight to the page holding the current screen, without a scroll animation.
        updateCurrentPreview(false);
    }
    @Override
    public void onScrollProgress(float originalScroll, float delta) {
        super.onScrollProgress(originalScroll, delta);
    }
    @Override
    public void onScrollSettled(float originalScroll, float newScroll, int originalTime, int newTime) {
        super.settleScroll(originalScroll, newScroll, originalTime, newTime);
    }
    /**
     * Sets scroll percentages on the two previews around the scroll position, and does nothing
     * while any preview is clicked. The position must lie strictly between 0 and (children - 1) *
     * deltaX. With deltaX 1000 and scroll 2300, the left index is 2, the right index is 3 and the
     * offset is 300, which gives progress 30 before the curve is applied.
     */
    public void updateScrollPreview(int scroll, int deltaX) {
        boolean preivewFlush = false;
        for (int i = 0; i < getChildCount(); i++) {
            if (((VSCellLayoutPreview) getChildAt(i)).getCellLayoutPreviewClicked()) {
                preivewFlush = true;
                break;
            }
        }
        if (!preivewFlush) {
            if (getVisibility() == View.VISIBLE && (deltaX > 0) && (scroll > 0) && scroll < (getChildCount() - 1) * deltaX
                    && scroll > 0 && deltaX > 0) {
                int leftPosition = scroll / deltaX;
                int offset = scroll % deltaX;
                mScrollPageLeft = leftPosition;
                mScrollPageRight = leftPosition + 1;
                float scrollProgress = offset * 100f / deltaX;
                float percentLeft = DeviceUtils2.getScrollPercent(scrollProgress, true, showInterpolator);
                float percentRight = DeviceUtils2.getScrollPercent(scrollProgress, false, showInterpolator);
                if (getChildAt(leftPosition) != null && leftPosition < getChildCount()) {
                    ((VSCellLayoutPreview) getChildAt(leftPosition)).setScrollPercent(percentLeft);
                }

                if (getChildAt(leftPosition + 1) != null && leftPosition + 1 < getChildCount()) {
                    ((VSCellLayoutPreview) getChildAt(leftPosition + 1)).setScrollPercent(percentRight);
                }
            }
        }
    }
    /**
     * Passes the value straight to the workspace's snapToScreen.
     */
    public void moveToScreen(long event) {
        getWorkspace().snapToScreen(event);
    }
    @Override
    public void onRectChanged(Rect rect) {
        if (presenter != null) {
            presenter.onRectChanged(rect);
        }
    }
    @Override
    public void dispatchTouchMotion(MotionEvent event, float scrollX, float scrollY) {
        super.handleTouchMotion(event, scrollY, scrollX, scrollY);
    }
    @Override
    public void onPageSwitched(View newPage, int newPageIndex, boolean halfSwitch) {
        // The highlight is only updated while the strip is shown and the workspace presenter is
        // not animating; halfSwitch makes updateCurrentPreview snap rather than jump.
        if (FenvaTecLauncher.getInstance() != null && previewShown && !getWorkspace().getPresenter().isAnimating()) {
            updateCurrentPreview(halfSwitch);
        } else {
            Logger.info("Launcher.WorkspacePreview", "page switch return.");
        }
    }

    @Override
    public void onParentRequest(ViewParent parent, int[] disallowed) {
        if (presenter != null) {
            presenter.onParentRequest(parent, disallowed);
        }

    }
    /**
     * Inserts a preview for a newly added screen at the same index it has in the workspace, then
     * fades and slides it in. In RTL the whole strip is cleared and rebuilt in reversed order
     * around the insert.
     */
    public void onScreenAdded(VSCellLayout cellLayout) {
        if (previewShown && getVisibility() == View.VISIBLE) {
            previewAddAnimOver = true; // add view flag
            final FenvaTecWorkspace workspace = getWorkspace();

            // current new screen index
            int index = workspace.indexOfChild(cellLayout);
            if (DeviceUtils2.isLayoutRtl()) {
                index = 0;
            }
            // A negative index means the cell layout is not a child of the workspace, so nothing
            // is inserted.
            if (index < 0) {
                if (Logger.DEBUG) {
                    Logger.debug("Launcher.WorkspacePreview", "on screen added, but cant't get screen index. " + cellLayout.getScreenId());
                }
                return;
            }
            LayoutInflater inflater = LayoutInflater.from(FenvaTecLauncher.getInstance());
            final VSCellLayoutPreview preview = (VSCellLayoutPreview) inflater.inflate(
                    R.layout.celllayout_preview, this, false);
            preview.setCellLayout(cellLayout);
            Drawable drawable = getResources().getDrawable(R.drawable.ic_edit_desk_background);
            drawable.setAlpha(40);
            preview.setBackground(drawable);
            preview.setOnClickListener(this);
            // set layertype
            preview.getContainer().setLayerType(mPreviewLayerType, null);
            preview.setHapticFeedbackEnabled(false);
            ItemInfo2 item = new ItemInfo2();
            item.setPageIndex(index);
            item.setScreenId(cellLayout.getScreenId());

            preview.setTag(item);
            preview.setDragListener(this);
            preview.setPresenter(new IndicatorPresenter(item, preview));
            VSPagedItemsView.LayoutParams params = new VSPagedItemsView.LayoutParams(preview.getLayoutParams());
            if (DeviceUtils2.isLayoutRtl()) {
                removeAllPreviews();
            }
            addView(preview, index, params);
            if (DeviceUtils2.isLayoutRtl()) {
                rebuildPreviews();
            }

            // A 200 ms insertion. Alpha follows alphaInterpolator, and translationX falls from
            // mItemWidth / 2 to 0 along slideInterpolator. With mItemWidth 180 the preview starts
            // 90 px to the right and sits 45 px out at an eased value of 0.5.
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(200);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float anim = animation.getAnimatedFraction();
                    float finalAlpha = alphaInterpolator.getInterpolation(anim);
                    float finalAnim = slideInterpolator.getInterpolation(anim);


                    preview.setAlpha(1 * finalAlpha);
                    float translateX = mItemWidth - mItemWidth * finalAnim;

                    translateX = translateX / 2;
                    preview.setTranslationX(translateX);

                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationCancel(Animator arg0) {
                }
                @Override
                public void onAnimationEnd(Animator arg0) {
                    // Final values are set explicitly so the preview rests exactly in place
                    // whatever the last frame was.
                    preview.setAlpha(1);
                    preview.setTranslationX(0);
                    previewAddAnimOver = false; // add view flag
                }
                @Override
                public void onAnimationRepeat(Animator arg0) {
                }
                @Override
                public void onAnimationStart(Animator arg0) {
                }
            });
            // When the workspace added the screen for a preview drag, the animation is not started
            // and previewAddAnimOver stays true until it is set through setPreviewAddAnimOver.
            if (!workspace.getIsAddForPreviewDrag()) {
                animator.start();
            }

            if (DeviceUtils2.isLayoutRtl()) {
                // In RTL, a child count that leaves a remainder of 1 means the insert opened a new
                // page, so pendingPage moves forward by one; with five per page, 6 children gives
                // 6 % 5 = 1.
                if (getChildCount() % getPerPageItemCount() == 1) {
                    pendingPage++;
                }
            }
        }
    }
    /**
     * Redraws the container of the preview bound to cellLayout, or of every preview when
     * cellLayout is null; a positive delayed value posts the redraw that many milliseconds later.
     * Nothing happens while the strip is hidden.
     */
    public void invalidateScreen(VSCellLayout cellLayout, int delayed) {
        if (previewShown && getVisibility() == View.VISIBLE) {
            // The configuration is refreshed before the redraw so the thumbnails are drawn from
            // current values.
            ConfigManager.getInstance().refresh();
            int count = getChildCount();
            for (int i = 0; i < count; ++i) {
                final VSCellLayoutPreview preview = (VSCellLayoutPreview) getChildAt(i);
                if (preview != null && (cellLayout == null || cellLayout == preview.getCellLayout())) {
                    CellContainer container = preview.getContainer();
                    if (delayed > 0) {
                        container.postInvalidateDelayed(delayed);
                    } else {
                        container.invalidate();
                    }
                }
            }
        }
    }
    @Override
    public void onPreviewDragStart(VSCellLayoutPreview dragView) {
        if (presenter != null) {
            presenter.onPreviewDragStart(dragView);
        }
    }
    @Override
    public void onDragInfo(DragItem item) {
        if (presenter != null) {
            presenter.onDragInfo(item);
        }

    }
    @Override
    public void onDragItemChanged(DragObject dragObject, boolean result) {
        if (presenter != null) {
            presenter.onDragItemChanged(dragObject, result);
        }
    }
    /**
     * Rebinds the existing previews to the workspace children in place, without recreating them,
     * and only while the launcher is in a menu state; caller is used only for the log. The loop
     * stops at the smaller of the two counts. In RTL the order is mirrored, so with 4 screens
     * workspace child 0 goes to preview 3.
     */
    public void refreshPreviewsFor(String caller) {
        FenvaTecWorkspace workspace = getWorkspace();
        if (workspace == null) {
            return;
        }
        Logger.info("Launcher.WorkspacePreview", "update menu previews, caller: " + caller);
        if (FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance().isAnyMenuState()) {
            int count = workspace.getChildCount();
            int previewcnt = getChildCount();
            for (int i = 0; i < count && i < previewcnt; i ++) {
                VSCellLayout cellLayout = (VSCellLayout) workspace.getChildAt(i);
                if (DeviceUtils2.isLayoutRtl()) {
                    int scrInd = count - 1 - i;
                    if (getChildAt(scrInd) != null) {
                        ((VSCellLayoutPreview) getChildAt(scrInd)).setCellLayout(cellLayout);
                        ((VSCellLayoutPreview) getChildAt(scrInd)).getContainer().invalidate();
                    }
                } else {
                    if (getChildAt(i) != null) {
                        ((VSCellLayoutPreview) getChildAt(i)).setCellLayout(cellLayout);
                        ((VSCellLayoutPreview) getChildAt(i)).getContainer().invalidate();
                    }
                }
            }
        }
    }

    @Override
    public void onItemsLoaded(ArrayList<ItemInfo> shortcuts) {

    }
    /**
     * Flags the preview whose cell layout is the workspace's next page, finds the strip page that
     * holds it, and moves the strip there; in RTL the page index is mirrored. If no preview
     * matches, the target stays page 0.
     */
    public void updateCurrentPreview(boolean isScrolling) {
        FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
        if (launcher != null && launcher.getWorkspace() != null && launcher.getWorkspace().getPresenter() != null) {
            FenvaTecWorkspace workspace = launcher.getWorkspace();
            // Returns while the menu is closing, so the strip does not scroll as it goes away.
            if (workspace.getPresenter() != null && workspace.getPresenter().isExitingMenu()) {
                Logger.info("Launcher.WorkspacePreview", "exiting menu, notifyCurrentScreenChange return");
                return;
            }
            VSCellLayout currentScreen = (VSCellLayout) workspace.getChildAt(workspace
                    .getNextPage());
            int count = getChildCount();
            int newPageIndex = 0;
            for (int i = 0; i < count; i++) {
                final VSCellLayoutPreview preview = (VSCellLayoutPreview) getPageAt(i);
                if (preview == null) {
                    continue;
                }

                if (DeviceUtils2.isLayoutRtl()) {
                    if (preview.getCellLayout() == currentScreen) {
                        preview.setCurrently(true);
                        int scrInd = getPageIndexForChild(i);
                        // RTL mirror: with 3 strip pages, a match on page 0 targets page 2.
                        newPageIndex = getPageCount() - 1 - scrInd;
                    } else {
                        preview.setCurrently(false);
                    }
                } else {
                    if (preview.getCellLayout() == currentScreen) {
                        preview.setCurrently(true);
                        newPageIndex = getPageIndexForChild(i);
                    } else {
                        preview.setCurrently(false);
                    }
                }
            }

            // The strip moves only if the target differs from its next page. isScrolling selects
            // an animated snap; otherwise it jumps.
            if (newPageIndex != getNextPage()) {
                if (isScrolling) {
                    snapToPage(newPageIndex);
                } else {
                    setCurrentPage(newPageIndex);
                }
            }
        }
    }
    /**
     * Builds a 350 ms show transition and starts it. No animator runs when the strip is already
     * shown or when animate is false, since the state was then applied directly.
     */
    public void showWorkspacePreview(boolean animate, String caller) {

        Logger.info("Launcher.WorkspacePreview", "showWorkspacePreviewAnimation, animated: " + animate + ", caller: "
                + caller);
        cancelAnimations();
        showAnimator = getShowHideAnim(true, animate, 0, null);
        if (showAnimator != null) {
            showAnimator.setDuration(350);
            showAnimator.start();
        }

    }
    /**
     * Calls the presenter without a null check, so setPresenter must have been called first.
     */
    @Override
    public void onDragStart() {
        presenter.onDragStart();
    }
    @Override
    public void onDragLeave(DragObject dragObject) {
        if (presenter != null) {
            presenter.onDragLeave(dragObject);
        }
    }
    /**
     * Intentionally does nothing: staying over the strip has no effect here.
     */
    @Override
    public void onDragStay(DragObject dragObject, boolean result) {

    }

    /**
     * Mirror of showWorkspacePreview: a 350 ms hide whose end handler releases the previews and
     * sets the view to GONE.
     */
    public void hideWorkspacePreview(boolean animate, String caller) {
        Logger.info("Launcher.WorkspacePreview", "hideWorkspacePreviewAnimation, animated: " + animate + ", caller: "
                + caller);
        cancelAnimations();
        hideAnimator = getShowHideAnim(false, animate, 0, null);
        if (hideAnimator != null) {
            hideAnimator.setDuration(350);
            hideAnimator.start();
        }
    }

    /**
     * Takes coordinates in drag-layer space, compares them against this view's bounds as mapped by
     * the drag layer, and truncates them to ints. It needs a launcher instance.
     */
    @Override
    public boolean isTouchInside(float x, float y) {
        Rect rect = new Rect();
        FenvaTecLauncher.getInstance().getDragLayer().getViewRectRelativeToSelf(this, rect);
        return rect.contains((int) x, (int) y);
    }

    /**
     * With no presenter the drag over the strip is reported as not handled.
     */
    @Override
    public boolean onDragOver(DragItem item) {
        if (presenter != null) {
            return presenter.onDragOver(item);
        }
        return false;
    }
    @Override
    public void onDragEnd(DragObject dragObject) {
        if (presenter != null) {
            presenter.onDragEnd(dragObject);
        }
    }
    @Override
    public void onDragCancel() {
        presenter.onDragCancel();
    }

    /**
     * With no presenter every drop is refused.
     */
    @Override
    public boolean onDropCheck(DragObject dragObject) {
        if (presenter != null) {
            return presenter.onDropCheck(dragObject);
        }
        return false;
    }
    @Override
    public void onDropStart() {
        presenter.onDropStart();
    }
    @Override
    public void onDropItem(DragObject dragObject) {
        if (presenter != null) {
            presenter.onDropItem(dragObject);
        }
    }
    /**
     * Clips drawing to the on-screen area at the current scroll offset. It draws only the pages in
     * the visible range that shouldDrawPage accepts, and sets every other page to INVISIBLE.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Only pages inside the visible range are drawn; the others are hidden.
        int pageCount = getChildCount();
        if (pageCount > 0) {
            getVisiblePageRange(visiblePageRange);
            final int leftScreen = visiblePageRange[0];
            final int rightScreen = visiblePageRange[1];
            // A range bound of -1 means there is nothing to show, so no child is drawn on this
            // pass.
            if (leftScreen != -1 && rightScreen != -1) {
                long drawingTime = getDrawingTime();
                canvas.save();
                canvas.clipRect(
                        getScrollX(),
                        getScrollY(),
                        getScrollX() + getRight() - getLeft(),
                        getScrollY() + getBottom() - getTop()
                );
                for (int i = 0; i < pageCount; i++) {
                    View child = getPageAt(i);
                    if (DeviceUtils2.isLayoutRtl()) {
                        forceDrawChildren = true;
                    }
                    if (forceDrawChildren || (leftScreen <= i && i <= rightScreen && shouldDrawPage(child))) {
                        child.setVisibility(View.VISIBLE);
                        drawChild(canvas, child, drawingTime);
                    } else {
                        child.setVisibility(View.INVISIBLE);
                    }
                }
                forceDrawChildren = false;
                canvas.restore();
            }
        } else {
            // With no children the default drawing is used.
            super.dispatchDraw(canvas);
        }
    }
    @Override
    public void onDropEnd() {
        presenter.onDropEnd();
    }
    @Override
    public void onDragEnter(DragObject dragObject) {
        if (presenter != null) {
            presenter.onDragEnter(dragObject);
        }
    }
    @Override
    public void onDragResume() {
        presenter.onDragResume();
    }
    @Override
    public void onDragFocus(DragObject dragObject) {
        if (presenter != null) {
            presenter.onDragFocus(dragObject);
        }
    }
    @Override
    public void onDragPause() {
        presenter.onDragPause();
    }

    @Override
    public void onDragRelease(DragObject dragObject) {
        if (presenter != null) {
            presenter.onDragRelease(dragObject);
        }
    }

    @Override
    public void onDragFinish() {
        presenter.onDragFinish();
    }

    /**
     * With no presenter the dragged item is not accepted.
     */
    @Override
    public boolean onDragAccept(DragObject dragObject) {
        if (presenter != null) {
            return presenter.onDragAccept(dragObject);
        }
        return false;
    }
    @Override
    public void onClick(View v) {
    }

    /**
     * Loads the preview backgrounds at fixed alphas (25, 102 and 40 out of 255). mutate() gives
     * the pick and unpick drawables their own state, so their alpha does not spread to other
     * drawables from the same highlight resource.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Resources res = getResources();
        mNormalPreviewBg = res.getDrawable(R.drawable.ic_edit_desk_background, null);
        mNormalPreviewBg.setAlpha(25);

        mDragActiveBg = res.getDrawable(R.drawable.ic_edit_desk_background_highlight, null);
        mDragActiveBg.setAlpha(102);
        mPickPreviewBg = res.getDrawable(R.drawable.ic_edit_desk_background_highlight, null)
                .mutate();
        mPickPreviewBg.setAlpha(102);
        mUnPickPreviewBg = res.getDrawable(R.drawable.ic_edit_desk_background_highlight, null)
                .mutate();
        mUnPickPreviewBg.setAlpha(40);

        mDragUnavailableBg = res.getDrawable(R.drawable.homescreen_preview_bg_no_space, null);

        mScrollZoneWidth = res.getDimensionPixelSize(R.dimen.scroll_zone);
        // Read as a pixel size, even though the field name mentions dps.
        mFinalScaleDps = res.getDimensionPixelSize(R.dimen.dragViewScale);
        previewHeight = res.getDimensionPixelSize(R.dimen.back_workspace_preview_height);

        mItemWidth = (int) ConfigManager.getInstance().deviceProfile.getPreviewItemWidth();
    }
    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
    }
    /**
     * Restores alpha 102 on every call, which undoes any alpha a caller set on the drawable it was
     * handed earlier.
     */
    public Drawable getDragActiveBg() {
        mDragActiveBg.setAlpha(102);
        return mDragActiveBg;
    }
    public Drawable getDragUnavailbleBg() {
        return mDragUnavailableBg;
    }
    public float getFinalScaleDps() {
        return mFinalScaleDps;
    }
    /**
     * Matches the left edge of the first item in onLayout: half the viewport to the left, plus one
     * gap. With viewportWidth 1000 and pageGap 20 this is -480.
     */
    public int getFirstItemOffset() {
        return (viewportWidth * -1 / 2) + pageGap;
    }
    /**
     * Stride from one item to the next.
     */
    public int getItemAndGapWidth() {
        return mItemWidth + getPageItemsWidthGap();
    }
    public Rect getLeftRect() {
        return mLeftRect;
    }
    /**
     * Restores alpha 25 on every call, for the same reason as getDragActiveBg.
     */
    public Drawable getNomalPreviewBg() {
        mNormalPreviewBg.setAlpha(25);
        return mNormalPreviewBg;
    }
    public Drawable getPickPreviewBg() {
        return mPickPreviewBg;
    }
    @Override
    public DragPresenter.DragPresenterCallback getPresenter() {
        return presenter;
    }
    public Rect getRightRect() {
        return mRightRect;
    }
    public int getScrollPageLeft() {
        return mScrollPageLeft;
    }
    public int getScrollPageRight() {
        return mScrollPageRight;
    }
    public Drawable getUnPickPreviewBg() {
        return mUnPickPreviewBg;
    }
    /**
     * Needs FenvaTecLauncher.getInstance() to be non-null; the other members call this after their
     * own checks or assume it.
     */
    public FenvaTecWorkspace getWorkspace() {
        return FenvaTecLauncher.getInstance().getWorkspace();
    }
    /**
     * Lays out the items in one row. It starts at -viewportWidth / 2, adds pageGap before each
     * item, gives every item the width mItemWidth and the full height inside the padding, and
     * records where each page starts. There are five items per page, fewer when there are fewer
     * children, so 7 children give 2 pages.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int childCount = getChildCount();
        if (childCount == 0) {
            return;
        }

        // Item count per page
        itemsPerPage = 5;
        if (itemsPerPage <= 0) {
            Logger.info("Launcher.WorkspacePreview", "mItemCountPerPage <= 0");
            return;
        }

        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();
        itemsPerPage = Math.min(itemsPerPage, childCount);
        final int itemWidth = mItemWidth;

        final int gap = pageGap;

        final int childTop = getPaddingTop();
        final int childBottom = height - getPaddingBottom();

        int childLeft = (viewportWidth * -1) / 2;
        int rightSpaceWidth = 0;

        // The offsets array is reallocated only on first layout or when the child count changes.
        if (pageStartOffsets == null || childCount != lastChildCount) {
            pageCount = childCount / itemsPerPage + ((childCount % itemsPerPage == 0) ? 0 : 1);
            pageStartOffsets = new int[pageCount];
        }

        final int offset = childCount % 5;
        // 7 children leave 7 % 5 = 2 items on the last page, so there are 3 empty slots, and
        // rightSpaceWidth is 3 * (mItemWidth + gap).
        final int rightSpaceCount = (offset == 0 ? 0 : (5 - offset)); // empty slots on the last page
        rightSpaceWidth = rightSpaceCount * (mItemWidth + gap);

        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            if (i % itemsPerPage == 0) {
                childLeft += pageGap; // first item specially.
                final int indexOfPage = i / itemsPerPage;
                // Each page start is the first item's left edge minus the side margin that centres
                // five items and four gaps. With width 1080, itemWidth 180 and gap 20, that is
                // (1080 - 980) / 2 = 50. With five or fewer children, only the actual items are
                // centred.
                if (childCount > 5) {
                    int offset3 = childLeft - (width - 5 * itemWidth - (pageGap * (5 - 1)))
                            / 2;
                    pageStartOffsets[indexOfPage] = offset3;
                    // In RTL each page start moves further left by the width of the empty slots on
                    // the last page.
                    if (DeviceUtils2.isLayoutRtl()) {
                        pageStartOffsets[indexOfPage] = pageStartOffsets[indexOfPage] - rightSpaceWidth;
                    }
                } else{
                    int offset3 = childLeft
                            - (width - childCount * itemWidth - (childCount - 1) * pageGap) / 2;
                    pageStartOffsets[indexOfPage] = offset3;
                }
            } else {
                childLeft += pageGap; // mid and rear
            }

            final int childRight = childLeft + itemWidth;
            child.layout(childLeft, childTop, childRight, childBottom);
            childLeft += itemWidth;
        }

        // The initial scroll is applied once, after the offsets exist, and only if pendingPage
        // names a real page.
        if (pendingInitialScroll && pendingPage >= 0 && pendingPage < pageCount) {
            scrollToPendingPage();
            pendingInitialScroll = false;
        }

        // Scroll value of the page holding the last item.
        if (childCount > 0) {
            lastPageOffset = getScrollForPage(getPageIndexForChild(childCount - 1));
        } else {
            lastPageOffset = 0;
        }
        // Reapplies the target page once the offsets are recomputed.
        setCurrentPage(getNextPage());
        lastChildCount = childCount;
    }
    /**
     * Scroll zones are computed once and kept while both are non-empty, so later size changes do
     * not move them. With width 1080 and a zone of 60, the left zone is 0 to 60 and the right zone
     * is 1020 to 1080.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mLeftRect.width() > 0 && mLeftRect.height() > 0 && mRightRect.width() > 0
                && mRightRect.height() > 0) {
            return;
        }

        // split the scroll zone
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        final int top = 0;
        final int bottom = height;
        mLeftRect.set(0, top, mScrollZoneWidth, bottom);
        mRightRect.set(width - mScrollZoneWidth, top, width, bottom);
    }

    public void setClicked(boolean clicked) {
        mClicked = clicked;
    }

    /**
     * Rejects null through checkNotNull before storing the presenter.
     */
    public void setPresenter(DragPresenter.DragPresenterCallback mPresenter) {
        DeviceUtils2.checkNotNull(mPresenter, "presenter in WorkspacePreview");
        this.presenter = mPresenter;
    }

    @Override
    public void setPresenter(Object presenter) {
        // A value that is not a DragPresenterCallback fails the cast with a ClassCastException.
        setPresenter((DragPresenter.DragPresenterCallback) presenter);
    }

    public void setPreviewAddAnimOver(boolean state) {
        previewAddAnimOver = state;
    }
    /**
     * Stores the type for previews inserted later and applies it to the container of every current
     * preview.
     */
    public void setPreviewsLayerType(int layerType) {
        mPreviewLayerType = layerType;
        final int count = getChildCount();
        for (int i = 0; i < count; ++i) {
            ((VSCellLayoutPreview) getChildAt(i)).getContainer().setLayerType(layerType, null);
        }
    }
    /**
     * Reloads the configuration and requests a layout only if the preview bottom margin changed.
     */
    public void updateBottomMargin() {
        ConfigManager.getInstance().refresh();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        int newBottomMargin = ConfigManager.getInstance().deviceProfile.getPreviewBottomMargin();
        if (lp.bottomMargin != newBottomMargin) {
            lp.bottomMargin = newBottomMargin;
            requestLayout();
        }
    }
    /**
     * True as soon as any preview reports itself clicked; updateScrollPreview makes the same
     * check.
     */
    public boolean isAnyPreviewClicked() {
        for (int i = 0; i < getChildCount(); i++) {
            if (((VSCellLayoutPreview) getChildAt(i)).getCellLayoutPreviewClicked()) {
                return true;
            }
        }
        return false;
    }
    public boolean isAnyPreviewDragging() {
        for (int i = 0; i < getChildCount(); i++) {
            if (((VSCellLayoutPreview) getChildAt(i)).getDragging()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each preview is released before all children are removed, because release is called on the
     * still-attached children.
     */
    public void removeAllPreviews() {
        final int count = getChildCount();
        for (int i = 0; i < count; ++i) {
            ((VSCellLayoutPreview) getChildAt(i)).release();
        }
        removeAllViews();
    }
}
