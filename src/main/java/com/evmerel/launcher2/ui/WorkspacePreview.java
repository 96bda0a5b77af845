/*
 * Shows the launcher's menu strip of page thumbnails, one CellLayoutPreview per workspace
 * CellLayout, laid out in a scrolling row of at most five per page. Colors and alphas are chosen
 * from night mode and the wallpaper gray value and kept in fields that rebuildPreviews and
 * onScreenAdded apply to each new preview background. getShowHideAnimator slides and fades the
 * strip in or out and sets mIsShown at once; onScreenAdded, invalidatePreviews and onPageSwitched
 * only act while that flag is set. updateCurrentPreview marks the preview bound to the workspace's
 * next page and scrolls the strip to it. Drag, drop, state and activity lifecycle callbacks are
 * handed on to a ThumbnailPreviewPresenter given through setPresenter.
 */
package com.evmerel.launcher2.ui;

import app.workspace.WorkspacePreviewPresenter;
import app.workspace.ThumbnailPreviewPresenter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import app.launcher.accessibility.TalkBackManager;
import bezier.BezierUtils;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.changed.wallpaperchanged.LauncherWallpaperManager;
import com.evmerel.launcher2.data.info.ItemInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.ui.indicator.LauncherIndicator;
import com.evmerel.launcher2.data.info.WorkspacePreviewInfo;
import com.evmerel.launcher2.ui.menu.LinearPagedView;

import app.drag.DragController;
import app.drag.DragObject;
import app.drag.DropTarget;
import app.drag.GestureListener;
import app.drag.InfoItemView;
import app.drag.ItemDragListener;

import java.util.ArrayList;
import java.util.List;

import app.launcher.layout.LayoutMetrics;
import log2.Logger;
import app.layout.metrics.ScaleConfig;
import app.layout.metrics.ViewDescriptionManager;
import app.launcher.contract.IndicatorHost;
import app.nightmode.NightModeHelper;
import app.workspace.IndicatorPresenterImpl;
import app.util3.LauncherUtilities;

/**
 * Acts as drop target, drag listener, page-switch listener, gesture listener and indicator host
 * all at once; most of those roles are carried out by the presenter.
 */
public class WorkspacePreview extends LinearPagedView
        implements Launcher.ActivityLifecycleListener, DropTarget, ItemDragListener,
        DragController.DragListener, IndicatorHost, CellLayoutPreview.DragListener,
        PagedView.PageSwitchListener, GestureListener {
    private static final String TAG = "Launcher.WorkspacePreview";
    /**
     * The show, hide, scale and alpha curves share the control points (0.33, 0, 0.67, 1), and the
     * fade-in and translate curves share (0.25, 0.1, 0.25, 1). sShowInterpolator also shapes the
     * fade fractions in updateScrollingPage.
     */
    public static final PathInterpolator sShowInterpolator =
            new PathInterpolator(0.33f, 0f, 0.67f, 1f);
    public static final PathInterpolator sHideInterpolator =
            new PathInterpolator(0.33f, 0f, 0.67f, 1f);
    public static final PathInterpolator sFadeInInterpolator =
            new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);
    public static final PathInterpolator sScaleInterpolator =
            new PathInterpolator(0.33f, 0f, 0.67f, 1f);
    public static final PathInterpolator sTranslateInterpolator =
            new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);
    public static final PathInterpolator sAlphaInterpolator =
            new PathInterpolator(0.33f, 0f, 0.67f, 1f);
    /**
     * Hold the animators last returned to showWorkspacePreview and hideWorkspacePreview, so
     * cancelShowHideAnimations can stop whichever one is still running.
     */
    public Animator mShowAnimator;
    public Animator mHideAnimator;
    /**
     * Receives the drag, drop, state and lifecycle calls. It is stored only through setPresenter,
     * which passes it to checkNotNullOrRestart first.
     */
    public ThumbnailPreviewPresenter mPresenter;

    /** Logs a step of an icon merge shown while the previews are up. */
    public void logMergeEvent(String event) {
        Logger.d(TAG, "merge event: " + event + ", shown: " + mIsShown);
    }
    /**
     * Loaded from dimensions in onFinishInflate. mTranslateYDistance is the vertical offset the
     * strip slides in from and out to. mItemWidth is the width of one preview, used by onLayout
     * and the add animation. mSideRectWidth is the width of the two edge rectangles.
     */
    public float mFinalScaleDps;
    public float mTranslateYDistance;
    public int mItemWidth;
    public int mSideRectWidth;

    /**
     * The state the strip is heading to. It is set when the show or hide starts, not when its
     * animation ends, so a second request in the same direction during an animation returns no
     * animator.
     */
    public boolean mIsShown = false;

    /**
     * Filled once in onMeasure with a strip of mSideRectWidth at each side, spanning the full
     * measured height.
     */
    public Rect mLeftRect = new Rect();
    public Rect mRightRect = new Rect();
    /**
     * Remembered so a preview added later in onScreenAdded gets the same container layer type as
     * the others.
     */
    public int mPreviewsLayerType;
    /**
     * Written together by getPreviewAlphaAndBgColor and read when preview backgrounds are built.
     */
    public float mCurrentPickAlpha;
    public float mCurrentNormalAlpha;
    public int mCurrentFillcolor;
    public int mCurrentStrokecolor;
    public Drawable mPickPreviewBg;
    public Drawable mUnPickPreviewBg;
    public Context mContext = null;
    /**
     * Static, so it is built once when the class loads and shared by every instance.
     */
    public static Path mBezierPath = BezierUtils.createPath(new PointF(0.16f, 0.17f), new PointF(0.13f, 1f));
    /**
     * Stay at -2 until updateScrollingPage records the two adjacent previews the scroll position
     * lies between.
     */
    public int mScrollPageLeft = -2;
    public int mScrollPageRight = -2;
    /**
     * When true, dispatchDraw draws every item without range checks. In RTL it is forced true for
     * each item, and it is reset to false after the draw loop.
     */
    public boolean mIsDispatchingDraw;
    public boolean isClicked = false;
    /**
     * Set true when onScreenAdded begins and set back to false through setAddAnimOverFor when the
     * add animation ends.
     */
    public boolean mPreviewAddAnimOver = false;

    /**
     * This constructor leaves mContext null; only the three-argument one stores the context.
     */
    public WorkspacePreview(Context context,
            AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public WorkspacePreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, 0);
        mContext = context;
    }

    /**
     * In day mode, fill and stroke get the same border color, with alphas 0.16 for normal and 0.5
     * for picked. In night mode the wallpaper gray value picks one of four bands: 191–255,
     * 141–190, 71–140, and the rest. For example, gray 150 gives fill 8c, stroke ff and alphas
     * 0.35/0.7. A gray above 255 fails the first test and lands in the >140 band.
     */
    private void getPreviewAlphaAndBgColor() {
        int grayValue = LauncherWallpaperManager.getInstance().getTitleParam().grayValue;
        int fillColor;
        int strokeColor;
        float normalAlpha;
        float pickAlpha;
        if (!NightModeHelper.isNightMode()) {
            fillColor = ContextCompat.getColor(LauncherApplication.getInstance(), R.color
                    .preview_background_border_default);
            strokeColor = ContextCompat.getColor(LauncherApplication.getInstance(), R.color
                    .preview_background_border_default);
            normalAlpha = 0.16f;
            pickAlpha = 0.5f;
        } else {
            if (grayValue > 190 && grayValue <= 255) {
                fillColor = ContextCompat.getColor(LauncherApplication.getInstance(), R.color
                        .preview_background_f0);
                strokeColor = ContextCompat.getColor(LauncherApplication.getInstance(), R.color
                        .preview_background_b8);
                normalAlpha = 0.3f;
                pickAlpha = 0.6f;
            } else if (grayValue > 140) {
                fillColor = ContextCompat.getColor(LauncherApplication.getInstance(), R.color
                        .preview_background_8c);
                strokeColor = ContextCompat.getColor(LauncherApplication.getInstance(), R.color
                        .preview_background_ff);
                normalAlpha = 0.35f;
                pickAlpha = 0.7f;
            } else if (grayValue > 70) {
                fillColor = ContextCompat.getColor(LauncherApplication.getInstance(), R.color
                        .preview_background_f0);
                strokeColor = ContextCompat.getColor(LauncherApplication.getInstance(), R.color
                        .preview_background_66);
                normalAlpha = 0.45f;
                pickAlpha = 0.9f;
            } else {
                fillColor = ContextCompat.getColor(LauncherApplication.getInstance(), R.color
                        .preview_background_b8);
                strokeColor = ContextCompat.getColor(LauncherApplication.getInstance(), R.color
                        .preview_background_4c);
                normalAlpha = 0.5f;
                pickAlpha = 0.9f;
            }
        }
        // Layout type 5 and layout type 4 each use their own rectangle shape, and every other type
        // uses the plain one. Each shape gets the chosen fill, the stroke width from
        // preview_hotseat_bg_width and the stroke color, and the mutated drawable is stored as the
        // picked background.
        GradientDrawable drawable;
        int currentLauncher = LayoutMetrics.currentLayoutType();
        if (currentLauncher == 5) {
            drawable = (GradientDrawable) LauncherApplication.getInstance().getResources().getDrawable(
                    R.drawable.preview_land_shape_rect_bg, null);
            drawable.setColor(fillColor);
            drawable.setStroke(LauncherApplication.getInstance().getResources().getDimensionPixelSize(R
                    .dimen.preview_hotseat_bg_width), strokeColor);
            mPickPreviewBg = drawable.mutate();
        } else if (currentLauncher == 4) {
            drawable = (GradientDrawable) LauncherApplication.getInstance().getResources().getDrawable(
                    R.drawable.preview_folder_shape_rect_bg, null);
            drawable.setColor(fillColor);
            drawable.setStroke(LauncherApplication.getInstance().getResources().getDimensionPixelSize(R
                    .dimen.preview_hotseat_bg_width), strokeColor);
            mPickPreviewBg = drawable.mutate();
        } else {
            drawable = (GradientDrawable) LauncherApplication.getInstance().getResources().getDrawable(
                    R.drawable.preview_shape_rect_bg, null);
            drawable.setColor(fillColor);
            drawable.setStroke(LauncherApplication.getInstance().getResources().getDimensionPixelSize(R
                    .dimen.preview_hotseat_bg_width), strokeColor);
            mPickPreviewBg = drawable.mutate();
        }
        // The alpha is scaled to 0–255 and truncated, so 0.5 becomes 127 and 0.9 becomes 229.
        mPickPreviewBg.setAlpha((int) (pickAlpha * 255));
        mCurrentPickAlpha = pickAlpha;
        mCurrentNormalAlpha = normalAlpha;
        mCurrentFillcolor = fillColor;
        mCurrentStrokecolor = strokeColor;
    }

    /**
     * 刷新 发生改变的 view
     */
    public void refreshCellPreviewBackgrounds() {
        // The colors are recomputed before the early returns, so the fields stay up to date even
        // when no preview is touched. Previews are skipped while the workspace presenter is
        // switching out of the menu.
        getPreviewAlphaAndBgColor();

        if (Launcher.getInstance() == null) {
            return;
        }
        Workspace workspace = Launcher.getInstance().getWorkspace();
        if (workspace==null)
            return;
        if (workspace.getPresenter() != null && workspace.getPresenter().isSwitching()) {
            Logger.d(TAG, "exiting menu, refreshCellPreviewBgView return");
            return;
        }

        // getItemViewAt may return null, and such slots are skipped.
        final int count = getChildCount();
        CellLayoutPreview preview;
        for (int i = 0; i < count; i++) {
            preview = (CellLayoutPreview) getItemViewAt(i);
            if (preview != null) {
                preview.refreshColors();
                preview.updateBackground();
            }
        }
    }

    @Override
    public void onDragBegin(final DragObject dragObject, boolean firstShow) {
        // Passed to the presenter and ignored when none is set.
        if (mPresenter != null) {
            mPresenter.onDragBegin(dragObject, firstShow);
        }
    }

    /**
     * The spoken label uses a 1-based number, so index 0 reads as screen 1. Previews that are not
     * current get the double-tap hint and the false/true flag pair. The current preview gets no
     * hint and true/true.
     */
    public final void updatePreviewDescription(CellLayoutPreview preview, boolean currentScreen,
            int index) {
        if (null == preview) {
            return;
        }
        preview.setContentDescription(String.format(getContext().getString(
                R.string.talk_screen_tag_desc), (index + 1)));

        if (!currentScreen) {
            TalkBackManager.setFullDelegate(preview,
                    getContext().getString(R.string.talk_select_desktop),
                    getContext().getString(R.string.talk_double_tap_desc)
                    , getContext().getString(R.string.talk_screen_role), false, true);
        } else {
            TalkBackManager.setFullDelegate(preview,
                    getContext().getString(R.string.talk_select_desktop),
                    null
                    , getContext().getString(R.string.talk_screen_role), true, true);
        }

    }

    /**
     * Any running show or hide animation is cancelled first, so the two never run at once. A null
     * animator means the strip was already shown, or the change was applied at once because
     * animate was false.
     */
    public void showWorkspacePreview(boolean animate, String key) {
        Logger.d(TAG, "showWorkspacePreviewAnimation, animated: " + animate
                + ", caller: " + key);
        // 先取消两个动画
        cancelShowHideAnimations();
        long duration = 350;
        mShowAnimator = getShowHideAnimator(true, animate, 0, null);
        if (mShowAnimator != null) {
            mShowAnimator.setDuration(duration);
            mShowAnimator.start();
        }
    }

    /**
     * Mirrors showWorkspacePreview, with the same cancel-first order and 350 ms duration.
     */
    public void hideWorkspacePreview(boolean animate, String key) {
        Logger.d(TAG, "hideWorkspacePreviewAnimation, animated: " + animate
                + ", caller: " + key);
        // 先取消两个动画
        cancelShowHideAnimations();
        long duration = 350;
        mHideAnimator = getShowHideAnimator(false, animate, 0, null);
        if (mHideAnimator != null) {
            mHideAnimator.setDuration(duration);
            mHideAnimator.start();
        }
    }

    /**
     * clearAnimation stops a view animation; of the two animators, only one that is running gets
     * cancelled.
     */
    public final void cancelShowHideAnimations() {
        clearAnimation();
        if (mShowAnimator != null && mShowAnimator.isRunning()) {
            mShowAnimator.cancel();
        }
        if (mHideAnimator != null && mHideAnimator.isRunning()) {
            mHideAnimator.cancel();
        }
    }

    /**
     * Each child is cast to CellLayoutPreview and told to clear its container before all views are
     * removed.
     */
    public void removeAllPreviews() {
        int count = getChildCount();
        for (int i = 0; i < count; ++i) {
            CellLayoutPreview preview = (CellLayoutPreview) getChildAt(i);
            preview.clearContainer();
        }

        removeAllViews();
    }

    /**
     * Metrics are refreshed first so the title config is current, and a layout pass is requested
     * only when the margin actually changed.
     */
    public void updateBottomMargin() {
        ViewDescriptionManager.getInstance().refreshAll();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        int newBottomMargin = (int) ViewDescriptionManager.getInstance().title.getBottomMargin();
        if (lp.bottomMargin != newBottomMargin) {
            lp.bottomMargin = newBottomMargin;
            requestLayout();
        }
    }

    /**
     * Returns null when mIsShown already equals show, or when animate is false, in which case the
     * final scale, alpha and visibility are set right away. Otherwise it returns an unstarted
     * animator that the caller times and starts. Listeners are taken off the previous animator
     * before the field is replaced.
     */
    @SuppressLint("NewApi")
    public final Animator getShowHideAnimator(final boolean show, final boolean animate, final int delay,
            TimeInterpolator interpolator) {
        Logger.d(TAG, "getShowHideAnim: show = " + show + ", animated = " + animate);
        if (mIsShown == show) {
            return null;
        }
        final Resources resources = getResources();
        if (mShowHideAnimator != null) {
            mShowHideAnimator.removeAllListeners();
        }
        mShowHideAnimator = animate ? ValueAnimator.ofFloat(0f, 1f) : null;
        // Showing first syncs height and bottom margin with the title ScaleConfig, then rebuilds
        // every preview from the current workspace, and gives their containers hardware layers.
        if (show) {
            ViewGroup.MarginLayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
            final ScaleConfig titleConfig = ViewDescriptionManager.getInstance().title;
            final int newBottomMargin = (int) titleConfig.getBottomMargin();
            final int newHeight = (int) titleConfig.getHeight();
            if (lp.bottomMargin != newBottomMargin || lp.height != newHeight) {
                lp.bottomMargin = newBottomMargin;
                lp.height = newHeight;
                requestLayout();
            }

            rebuildPreviews();
            setPreviewsLayerType(LAYER_TYPE_HARDWARE);
        }

        // Translations are reset so the animation always starts from the base position.
        setTranslationX(0f);
        setTranslationY(0f);
        final float finalScale = show ? 1f : 0f;
        final float finalAlpha = show ? 1f : 0f;
        // While animating, the view is moved only by translationY and alpha with scale held at 1;
        // scale is set to finalScale only on the path that does not animate.
        if (animate) {
            // Set the layer type to hardware as we'll animate translationY and alpha.
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
            // The layer is built ahead of time so the first frame doesn't pay for it.
            buildLayer();
            mShowHideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // getAnimatedFraction already went through the animator's own interpolator,
                    // and both values then go through the translate curve. With distance D,
                    // showing moves translationY from D to 0 (D - D*f) while alpha goes from 0 to
                    // 1; hiding moves it from 0 to D (D*f) while alpha goes from 1 to 0.
                    float interpolation = animation.getAnimatedFraction();
                    float scaleInterpolation =
                            getTranslateInterpolator().getInterpolation(interpolation);
                    float alphaInterpolation =
                            getTranslateInterpolator().getInterpolation(interpolation);

                    if (show) {
                        setAlpha(alphaInterpolation * 1f);
                        setTranslationY(
                                getTranslateYDistance(WorkspacePreview.this) -
                                        getTranslateYDistance(WorkspacePreview.this) *
                                        scaleInterpolation);
                    } else {
                        setAlpha(1f - alphaInterpolation * 1f);
                        setTranslationY(
                                (getTranslateYDistance(WorkspacePreview.this)) * scaleInterpolation);
                    }
                }
            });
            mShowHideAnimator.addListener(new AnimatorListenerAdapter() {
                private boolean cancelled = false;

                @Override
                public void onAnimationCancel(Animator animation) {
                    cancelled = true;
                }

                @Override
                @SuppressLint("NewApi")
                public void onAnimationEnd(Animator animation) {
                    Logger.d(TAG, "getShowHideAnim onAnimationEnd : show = " + show);
                    // The hardware layer is only needed while translationY and alpha animate.
                    setLayerType(View.LAYER_TYPE_NONE, null);
                    if (show) {
                        setAlpha(1f);
                        setTranslationY(0);
                    } else {
                        setAlpha(0f);
                        setTranslationY(getTranslateYDistance(WorkspacePreview.this));
                        removeAllPreviews();
                        setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    // Scale is restored because a non-animated hide leaves it at 0.
                    setScaleX(1f);
                    setScaleY(1f);
                    setVisibility(View.VISIBLE);
                }
            });

            // Without an interpolator argument, the animator keeps its default timing.
            if (interpolator != null) {
                mShowHideAnimator.setInterpolator(interpolator);
            }
        } else {
            // Hidden means scale 0 and alpha 0, shown means 1 and 1. mShowHideAnimator is null on
            // this path, so the caller gets null.
            setScaleX(finalScale);
            setScaleY(finalScale);
            setAlpha(finalAlpha);
            setVisibility(show ? View.VISIBLE : View.GONE);
        }
        mIsShown = show;
        return mShowHideAnimator;
    }

    public static PathInterpolator getTranslateInterpolator() {
        return sTranslateInterpolator;
    }

    public static float getTranslateYDistance(WorkspacePreview preview) {
        return preview.mTranslateYDistance;
    }

    /**
     * Applies the type to each preview's container and remembers it for previews added later.
     * Every child must be a CellLayoutPreview.
     */
    @SuppressLint("NewApi")
    public void setPreviewsLayerType(int layerType) {
        mPreviewsLayerType = layerType;
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            ((CellLayoutPreview) getChildAt(i)).getContainer().setLayerType(layerType, null);
        }
    }

    /**
     * Inflates one preview per workspace screen in workspace order, so preview i is bound to
     * screen i and its tag carries index i and the screen id. Views are then added in
     * layout-direction order. The description flag here compares i with this strip's current page;
     * updateCurrentPreview at the end sets the final flags from the workspace's next page.
     */
    public void rebuildPreviews() {
        // 首先清空所有的preview
        removeAllPreviews();
        final Workspace workspace = getWorkspace();
        if (workspace == null){
            return;
        }

        // Colors are recomputed so the backgrounds below use the current night mode and wallpaper.
        getPreviewAlphaAndBgColor();
        LayoutInflater inflater = LayoutInflater.from(Launcher.getInstance());
        int count = workspace.getChildCount();
        List<View> viewList = new ArrayList<View>();
        // Previews are added in layout direction order
        int start = LauncherUtilities.isRtl() ? count - 1 : 0;
        int end = LauncherUtilities.isRtl() ? -1 : count;
        int step = LauncherUtilities.getLayoutDirectionSign();
        for (int i = 0; i < count; i++) {
            CellLayout workspaceCellLayout = (CellLayout) workspace.getChildAt(i);
            CellLayoutPreview preview = (CellLayoutPreview) inflater.inflate(
                    R.layout.preview_cell_layout, this, false);
            preview.setCellLayout(workspaceCellLayout);
            GradientDrawable drawable;
            // Layout type 4 uses the folder-style cell background.
            if (LayoutMetrics.currentLayoutType() == 4) {
                drawable = (GradientDrawable) getResources().getDrawable(
                        R.drawable.preview_folder_cell_background, null);
            } else {
                drawable = (GradientDrawable) getResources().getDrawable(
                        R.drawable.preview_cell_background, null);
            }
            drawable.setColor(mCurrentFillcolor);
            drawable.setStroke(getResources().getDimensionPixelSize(R.dimen
                    .preview_hotseat_bg_width), mCurrentStrokecolor);
            // Normal alpha scaled to 0–255; for example, 0.16 becomes 40.
            drawable.setAlpha((int) (mCurrentNormalAlpha * 255));
            preview.setBackground(drawable);
            preview.setOnClickListener(this);
            preview.setHapticFeedbackEnabled(false);

            final WorkspacePreviewInfo workspacePreviewInfo = new WorkspacePreviewInfo();
            workspacePreviewInfo.setIndex(i);
            workspacePreviewInfo.setCreationTime(workspaceCellLayout.getScreenId());
            preview.setTag(workspacePreviewInfo);
            preview.setPresenter(new IndicatorPresenterImpl(workspacePreviewInfo, preview));
            preview.setDragListener(this);
            viewList.add(preview);
            if (i == getCurrentPage()) {
                updatePreviewDescription(preview, true, i);
            } else {
                updatePreviewDescription(preview, false, i);
            }

            preview.setLongClickable(true);
        }

        // In RTL, start is count-1 and end is -1, so the direction sign must be negative for the
        // loop to reach end. Three screens in RTL add views 2, 1, 0; in LTR they add 0, 1, 2.
        for (int i = start; i != end; i += step) {
            addView(viewList.get(i));
        }

        // Jumps to the current preview without a scroll animation.
        updateCurrentPreview(false);
    }


    @SuppressLint("NewApi")
    public void onScreenAdded(final CellLayout cell) {
        if (!mIsShown || getVisibility() != View.VISIBLE) {
            return;
        }
        mPreviewAddAnimOver = true;
        final Workspace workspace = getWorkspace();

        // indexOfChild is -1 when the cell isn't a workspace child; that case is logged and
        // nothing is added.
        int indexOfChild = workspace.indexOfChild(cell);
        if (LauncherUtilities.isRtl()) {
            indexOfChild = 0;
        }
        if (indexOfChild < 0) {
            if (Logger.isLoggable) {
                Logger.e(TAG, "on screen added, but cant't get screen index. " + cell.getScreenId
                        ());
            }
            return;
        }
        final CellLayoutPreview preview = (CellLayoutPreview) LayoutInflater.from(
                Launcher.getInstance()).inflate(R.layout.preview_cell_layout, this, false);
        preview.setCellLayout(cell);
        // Colors and alpha come from the fields last set by getPreviewAlphaAndBgColor; they are
        // not recomputed here.
        GradientDrawable drawable = (GradientDrawable) LauncherApplication.getInstance()
                .getResources().getDrawable(R.drawable.preview_cell_background, null);
        drawable.setColor(mCurrentFillcolor);
        drawable.setStroke(getResources().getDimensionPixelSize(R.dimen
                .preview_hotseat_bg_width), mCurrentStrokecolor);
        drawable.setAlpha((int) (mCurrentNormalAlpha * 255));
        preview.setBackground(drawable);
        preview.setOnClickListener(this);
        preview.getContainer().setLayerType(mPreviewsLayerType, null);
        preview.setHapticFeedbackEnabled(false);
        final WorkspacePreviewInfo previewInfo = new WorkspacePreviewInfo();
        previewInfo.setIndex(indexOfChild);
        previewInfo.setCreationTime(cell.getScreenId());
        preview.setTag(previewInfo);
        preview.setDragListener(this);
        preview.setPresenter(new IndicatorPresenterImpl(previewInfo, preview));
        // The inflated params are copied into the strip's own layout params type.
        PagedItemsView.LayoutParams layoutParams = new PagedItemsView.LayoutParams(preview.getLayoutParams());
        if (LauncherUtilities.isRtl()) {
            removeAllPreviews();
        }
        addView(preview, indexOfChild, layoutParams);
        if (LauncherUtilities.isRtl()) {
            rebuildPreviews();
        }

        // Alpha follows the scale curve, and translationX follows the fade-in curve as (W -
        // W*f)/2. With item width 200 it starts at 100, is 50 at f = 0.5 and reaches 0 at the end.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
        valueAnimator.setDuration(200);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float interpolation = animation.getAnimatedFraction();
                float scaleInterPolation = getScaleInterpolator().getInterpolation(interpolation);
                float alphaInterpolation =
                        getFadeInInterpolator().getInterpolation(interpolation);
                preview.setAlpha(1f * scaleInterPolation);
                preview.setTranslationX((getItemWidth(WorkspacePreview.this)
                        - getItemWidth(WorkspacePreview.this)
                        * alphaInterpolation) / 2f);
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {

            // Resets the view to its resting state and clears the add flag.
            @Override
            public void onAnimationEnd(Animator animation) {
                preview.setAlpha(1f);
                preview.setTranslationX(0f);
                setAddAnimOverFor(WorkspacePreview.this, false);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationStart(Animator animation) {
                Logger.d(TAG, "onScreenAdded  valueAnimator start");
            }
        });
        // The fade is skipped when the workspace added the screen for a preview drag; the preview
        // then keeps its inflated alpha and offset, and mPreviewAddAnimOver stays true.
        if (!workspace.getIsAddForPreviewDrag()) {
            valueAnimator.start();
        }
        // In RTL, a remainder of 1 means the new preview opened a new page, so the current page
        // moves up by one. With five per page, a sixth preview gives 6 % 5 = 1.
        if (LauncherUtilities.isRtl() && ((getChildCount() % getPerPageItemCount()) == 1)) {
            currentPage++;
        }
    }

    /**
     * A null cell redraws every preview; otherwise only the preview bound to that cell is redrawn.
     * A positive delay posts the redraw that many milliseconds later instead of now.
     */
    public void invalidatePreviews(final CellLayout cell, int redrawDelay) {
        if (mIsShown && getVisibility() == VISIBLE) {
            ViewDescriptionManager.getInstance().refreshAll();
            int count = getChildCount();
            for (int i = 0; i < count; ++i) {
                CellLayoutPreview preview = (CellLayoutPreview) getChildAt(i);
                if (null != preview) {
                    if (null == cell || cell == preview.getCellLayout()) {
                        if (redrawDelay > 0) {
                            preview.getContainer().postInvalidateDelayed(redrawDelay);
                        } else {
                            preview.getContainer().invalidate();
                        }
                    }
                }
            }
        }
    }

    /** The menu previews are redrawn from their screens (for example after a multi-pick ended). */
    public void refreshPreview(String key) {
        updateMenuPreviews(key);
    }

    public void refreshPreview() {
        updateMenuPreviews("refreshPreview");
    }

    /** A morph ended: the previews show the screens as they are now. */
    public void onMorphEnd(String reason) {
        updateMenuPreviews(reason);
    }

    /**
     * Runs only in menu state. It rebinds each preview to the workspace screen at the matching
     * position and redraws it, over the smaller of the two counts. In RTL the position is
     * mirrored: with four screens, screen 0 goes to child 3. Any child index out of range yields
     * null from getChildAt and is skipped.
     */
    public void updateMenuPreviews(String key) {
        Workspace workspace = getWorkspace();
        if (workspace == null) {
            return;
        }
        Logger.d(TAG, "update menu previews, caller: " + key);
        if (Launcher.getInstance()==null ||
                !Launcher.getInstance().isMenuState()) {
            return;
        }
        int workspaceScreenCount = workspace.getChildCount();
        int previewsCount = getChildCount();
        for (int screenIndex = 0; (screenIndex < workspaceScreenCount) &&
                (screenIndex < previewsCount); ++screenIndex) {
            CellLayout workspaceCellLayout = (CellLayout) workspace.getChildAt(screenIndex);
            if (LauncherUtilities.isRtl()) {
                int rtlIndex = workspaceScreenCount - 1 - screenIndex;
                if (getChildAt(rtlIndex) != null) {
                    ((CellLayoutPreview) getChildAt(rtlIndex)).setCellLayout(workspaceCellLayout);
                    ((CellLayoutPreview) getChildAt(rtlIndex)).getContainer().invalidate();
                }
            } else {
                if (getChildAt(screenIndex) != null) {
                    ((CellLayoutPreview) getChildAt(screenIndex)).setCellLayout(workspaceCellLayout);
                    ((CellLayoutPreview) getChildAt(screenIndex)).getContainer().invalidate();
                }
            }
        }
    }

    /**
     * This and the drag and drop callbacks below hand off to the presenter. The ones returning
     * boolean answer false when no presenter is set, and the rest do nothing.
     */
    @Override
    public boolean accept(InfoItemView infoItemView) {
        if (mPresenter != null) {
            return mPresenter.accept(infoItemView);
        }
        return false;
    }

    public void setClicked(boolean clicked) {
        isClicked = clicked;
    }

    @Override
    public void getLocationInParent(ViewParent Vparent, int[] location) {
        if (mPresenter != null) {
            mPresenter.getLocationInParent(Vparent, location);
        }
    }

    @Override
    public boolean acceptsDrop(DragObject dragObject) {
        if (mPresenter != null) {
            return mPresenter.acceptsDrop(dragObject);
        }
        return false;
    }

    @Override
    public void getHitRect2(Rect outRect) {
        if (mPresenter != null) {
            mPresenter.getHitRect2(outRect);
        }
    }

    @Override
    public void onDrop(DragObject dragObject) {
        if (mPresenter != null) {
            mPresenter.onDrop(dragObject);
        }
    }

    @Override
    public void onItemAdded(InfoItemView infoItemView) {
        if (mPresenter != null) {
            mPresenter.onItemAdded(infoItemView);
        }
    }

    @Override
    public void onItemsChanged(ArrayList<ItemInfo2> items) {
    }

    @Override
    public void onDragExit(DragObject dragObject) {
        if (mPresenter != null) {
            mPresenter.onDragExit(dragObject);
        }
    }

    @Override
    public void onDragStart2(DragObject dragObject) {
        if (mPresenter != null) {
            mPresenter.onDragStart2(dragObject);
        }
    }

    @Override
    public void onDragOver(DragObject dragObject) {
        if (mPresenter != null) {
            mPresenter.onDragOver(dragObject);
        }
    }

    @Override
    public boolean canAccept(DragObject dragObject) {
        if (mPresenter != null) {
            return mPresenter.canAccept(dragObject);
        }
        return false;
    }

    @Override
    public void onDragStart(DragObject dragObject) {
        if (mPresenter != null) {
            mPresenter.onDragStart(dragObject);
        }
    }

    @Override
    public void onDragEnd(DragObject dragObject) {
        if (mPresenter != null) {
            mPresenter.onDragEnd(dragObject);
        }
    }

    @Override
    public void onDragFinished(DragObject dragObject, boolean firstShow) {
    }

    /**
     * Finds the preview bound to the CellLayout of the workspace's next page, marks it current and
     * all others not, and refreshes their spoken labels. It then scrolls the strip to that
     * preview's page: smoothly when needScroll is set, as a jump otherwise. If no preview matches,
     * the target stays page 0.
     */
    public void updateCurrentPreview(boolean needScroll) {
        final Launcher launcher = Launcher.getInstance();
        if (null == launcher || null == launcher.getWorkspace() || null == launcher.getWorkspace()
                .getPresenter()) {
            return;
        }
        final Workspace workspace = launcher.getWorkspace();
        if (workspace.getPresenter() != null && (workspace.getPresenter()).isSwitching()) {
            Logger.d(TAG, "exiting menu, notifyCurrentScreenChange return");
            return;
        }
        // The next page is used so the highlight follows a workspace scroll that is still
        // settling.
        final CellLayout workspaceLayout = (CellLayout) workspace.getChildAt(workspace
                .getNextPage());
        final int count = getChildCount();
        int scrollToPosition = 0;
        for (int i = 0; i < count; ++i) {
            final CellLayoutPreview preview = (CellLayoutPreview) getItemViewAt(i);
            if (preview == null)
                continue;
            if (LauncherUtilities.isRtl()) {
                // In RTL the matching preview's page is mirrored, for example page 0 of 3 pages
                // becomes 2.
                if (preview.getCellLayout() == workspaceLayout) {
                    preview.setCurrently(true);
                    updatePreviewDescription(preview, true, i);
                    int index = getPageForChild(i);
                    scrollToPosition = getPageCount() - 1 - index;
                } else {
                    preview.setCurrently(false);
                    updatePreviewDescription(preview, false, i);
                }
            } else {
                if (preview.getCellLayout() == workspaceLayout) {
                    preview.setCurrently(true);
                    updatePreviewDescription(preview, true, i);
                    scrollToPosition = getPageForChild(i);
                } else {
                    preview.setCurrently(false);
                    updatePreviewDescription(preview, false, i);
                }
            }
        }
        // When the strip is already on the target page, nothing moves.
        if (scrollToPosition != getNextPage()) {
            if (needScroll) {
                smoothScrollToPage(scrollToPosition);
            } else {
                setCurrentPage(scrollToPosition);
            }
        }
    }

    public ThumbnailPreviewPresenter getPresenter() {
        return mPresenter;
    }

    @Override
    public void setPreview(CellLayoutPreview preview) {
        if (mPresenter != null) {
            mPresenter.setPreview(preview);
        }
    }

    /**
     * Passed to the presenter and ignored when none is set.
     */
    @Override
    public void onLauncherStateChanged(Launcher.LauncherState oldState, Launcher.LauncherState state) {
        if (mPresenter != null) {
            mPresenter.onLauncherStateChanged(oldState, state);
        }
    }

    /**
     * A page preview has started to be dragged: it becomes the presenter's dragged preview.
     */
    @Override
    public void onStartDrag(CellLayoutPreview container) {
        setPreview(container);
    }

    @Override
    public void setIndicator(LauncherIndicator indicator) {
        if (mPresenter != null) {
            mPresenter.setIndicator(indicator);
        }
    }

    /**
     * Takes root-relative touch coordinates and checks them against this view's rectangle in the
     * drag layer, which is computed afresh on each call.
     */
    @Override
    public boolean canScroll(float x, float y) {
        final Rect rect = new Rect();
        Launcher.getInstance().getDragLayer().getRectRelativeToRoot(this, rect);
        return rect.contains((int) x, (int) y);
    }

    /**
     * Casts, so passing anything other than a ThumbnailPreviewPresenter throws ClassCastException.
     */
    public void setPresenter(Object presenter) {
        setPresenter((ThumbnailPreviewPresenter) presenter);
    }

    public void setPresenter(ThumbnailPreviewPresenter presenter) {
        LauncherUtilities.checkNotNullOrRestart(presenter, "presenter in WorkspacePreview");
        mPresenter = presenter;
    }

    /**
     * Ignored while the strip is hidden or the workspace presenter is switching. undoPage is
     * passed on as needScroll, so an undo switch scrolls the strip smoothly.
     */
    @Override
    public void onPageSwitched(View view, int pageIndex, boolean undoPage) {
        final Launcher launcher = Launcher.getInstance();
        if (null == launcher || !mIsShown ||
                getWorkspace().getPresenter().isSwitching()) {
            Logger.d(TAG, "page switch return.");
            return;
        }
        updateCurrentPreview(undoPage);
    }

    @Override
    public void onScrollBy(float DeltaX, float translationX) {
        super.onScrollBy(DeltaX, translationX);
    }

    /**
     * A touch move is routed into the parent's pointer-down handling, with translationY passed as
     * both the first and third float and DeltaY between them.
     */
    @Override
    public void onTouchMove(MotionEvent ev, float DeltaY,
            float translationY) {
        super.onPointerDown(ev, translationY, DeltaY,
                translationY);
    }

    /**
     * A fling is routed into the parent's pointer-up handling with the same arguments.
     */
    @Override
    public void onTouchFling(float velocityX, float velocityY, int
            canScroll, int touchAxis) {
        super.onPointerUp(velocityX, velocityY,
                canScroll, touchAxis);
    }

    /**
     * These lifecycle calls reach mPresenter directly, so setPresenter must have run before the
     * activity sends them.
     */
    @Override
    public void onActivityAttachedToWindow() {
        mPresenter.onActivityAttachedToWindow();
    }

    @Override
    public void onActivityDestroy() {
        mPresenter.onActivityDestroy();
    }

    @Override
    public void onActivityDetachedFromWindow() {
        mPresenter.onActivityDetachedFromWindow();
    }

    @Override
    public void onActivityPaused() {
        mPresenter.onActivityPaused();
    }

    @Override
    public void onActivityResumed() {
        mPresenter.onActivityResumed();
    }

    @Override
    public void onActivityStarted() {
        mPresenter.onActivityStarted();
    }

    @Override
    public void onActivityStopped() {
        mPresenter.onActivityStopped();
    }

    /**
     * Previews register this view as their click listener, but clicks do nothing here.
     */
    @Override
    public void onClick(View view) {
    }

    /**
     * Reads the dimensions once, after inflation. The item width comes from the title ScaleConfig
     * width.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        Resources resources = getResources();
        mSideRectWidth = resources.getDimensionPixelSize(R.dimen.preview_side_rect_width);
        mFinalScaleDps = resources.getDimensionPixelSize(R.dimen.preview_final_scale_dps);
        mTranslateYDistance = resources.getDimensionPixelSize(R.dimen.preview_translate_y_distance);
        mItemWidth = (int) ViewDescriptionManager.getInstance().title.getWidth();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
    }

    /**
     * The side rectangles are set only while one of them is empty, so later size changes keep the
     * first values. With width 1080 and side width 40, left spans 0–40 and right spans 1040–1080.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mLeftRect.width() <= 0 || mLeftRect.height() <= 0
                || mRightRect.width() <= 0 || mRightRect.height() <= 0) {
            int measuredWidth = getMeasuredWidth();
            int measuredHeight = getMeasuredHeight();
            mLeftRect.set(0, 0, mSideRectWidth, measuredHeight);
            mRightRect.set(measuredWidth - mSideRectWidth, 0, measuredWidth, measuredHeight);
        }
    }

    public static PathInterpolator getScaleInterpolator() {
        return sScaleInterpolator;
    }

    public static PathInterpolator getFadeInInterpolator() {
        return sFadeInInterpolator;
    }

    public Workspace getWorkspace() {
        return Launcher.getInstance().getWorkspace();
    }

    public Drawable getPickPreviewBg() {
        return mPickPreviewBg;
    }

    public Drawable getUnPickPreviewBg() {
        return mUnPickPreviewBg;
    }

    public int getCurrentFillcolor() {
        return mCurrentFillcolor;
    }

    public int getCurrentStrokecolor() {
        return mCurrentStrokecolor;
    }

    public float getCurrentPickAlpha() {
        return mCurrentPickAlpha;
    }

    public float getCurrentNormalAlpha() {
        return mCurrentNormalAlpha;
    }

    /**
     * The animator from the last animated show or hide; it is null after a non-animated call or
     * one that made no change.
     */
    public ValueAnimator mShowHideAnimator = null;

    /**
     * Returns the value it stored, so it can be used inside an expression.
     */
    public static boolean setAddAnimOverFor(WorkspacePreview workspacePreview, boolean isAnimOver) {
        workspacePreview.mPreviewAddAnimOver = isAnimOver;
        return isAnimOver;
    }

    public static int getItemWidth(WorkspacePreview workspacePreview) {
        return workspacePreview.mItemWidth;
    }

    /**
     * Clips to the visible area in scroll coordinates and draws only items whose index lies in the
     * visible range and that pass isViewVisible; the rest are made INVISIBLE. When the range comes
     * back as -1, nothing is drawn at all. With no children, drawing falls back to the parent.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        final int count = getChildCount();
        if (count > 0) {
            // 获取当前显示的页面范围
            getVisiblePageRange(tempPosition);
            boolean noItemsVisible = (tempPosition[0] == -1) || (tempPosition[1] == -1);

            // Fast case: if no items are visible, we can return
            if (noItemsVisible) {
                return;
            }

            long drawingTime = getDrawingTime();
            canvas.save();
            // The clip is the view's size offset by the scroll. For example, scrollX 1080 with
            // width 1080 clips x to 1080–2160.
            canvas.clipRect(getScrollX(), getScrollY(), getScrollX() +
                    getRight() - getLeft(), getScrollY() + getBottom() - getTop());
            for (int i = 0; i < count; i++) {
                final View v = getItemViewAt(i);
                if (LauncherUtilities.isRtl()) {
                    // In RTL every item is drawn
                    mIsDispatchingDraw = true;
                }
                if (!mIsDispatchingDraw && (tempPosition[0] > i || i > tempPosition[1]
                        || !isViewVisible(v))) {
                    // Items are clipped out
                    v.setVisibility(View.INVISIBLE);
                    continue;
                }
                v.setVisibility(View.VISIBLE);
                drawChild(canvas, v, drawingTime);
            }
            mIsDispatchingDraw = false;
            canvas.restore();
        } else {
            super.dispatchDraw(canvas);
        }

    }

    public float getFinalScaleDps() {
        return mFinalScaleDps;
    }

    public Rect getLeftRect() {
        return mLeftRect;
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

    /**
     * Matches the left edge of the first item in onLayout, since childRight starts at
     * -pagesWidthGap/2 and one item gap is added. With pagesWidthGap 40 and gap 10 this gives -10.
     */
    public int getFirstItemOffset() {
        return -pagesWidthGap / 2 + pageItemsWidthGap;
    }

    /**
     * The stride between the left edges of neighboring items in onLayout; for example, 200 + 10 =
     * 210.
     */
    public int getItemAndGapWidth() {
        return mItemWidth + getPageItemsWidthGap();
    }

    /**
     * Does nothing while any preview is clicked, or unless left lies strictly between 0 and the
     * last page start. left / pageWidth picks the left preview, and the remainder becomes a 0–100
     * percentage. For example, left 250 with pageWidth 200 gives page 1, then 50*100/200 = 25, and
     * pages 1 and 2 get complementary fade fractions.
     */
    public void updateScrollingPage(int left, int pageWidth) {
        // 判断条件：1、是否点击过，2、是否超出范围（左边边缘，右边边缘）。
        for (int i = 0; i < getChildCount(); ++i) {
            if (((CellLayoutPreview) getChildAt(i)).getCellLayoutPreviewClicked()) {
                return;
            }
        }

        if ((getVisibility() == View.VISIBLE) && (pageWidth > 0) &&
                (left > 0) && (left < (pageWidth * (getChildCount() - 1)))) {
            if (left > 0 && pageWidth > 0) {
                int scrollPageLeft = left / pageWidth;
                float interpolation = (left % pageWidth) * 100f / pageWidth;
                mScrollPageLeft = scrollPageLeft;
                int scrollPageRight = scrollPageLeft + 1;
                mScrollPageRight = scrollPageRight;

                float alphaLeft =
                        LauncherUtilities.interpolateAlpha(interpolation, true, sShowInterpolator);
                float alphaRight =
                        LauncherUtilities.interpolateAlpha(interpolation, false, sShowInterpolator);
                if (getChildAt(scrollPageLeft) != null &&
                        scrollPageLeft < getChildCount()) {
                    ((CellLayoutPreview) getChildAt(scrollPageLeft)).setFadeFraction(alphaLeft);
                }
                if (getChildAt(scrollPageRight) != null &&
                        scrollPageRight < getChildCount()) {
                    ((CellLayoutPreview) getChildAt(scrollPageRight)).setFadeFraction(alphaRight);
                }
            }
        }
    }

    /**
     * Scrolls the workspace itself to the screen with the given id.
     */
    public void scrollWorkspaceTo(long screenId) {
        Workspace mWorkspace = getWorkspace();
        mWorkspace.scrollToScreenId(screenId);
    }

    /**
     * Lays every child in one row: each left edge is the previous right edge plus the item gap,
     * and every child spans from top padding to bottom padding. perPageItemCount is capped at five
     * and at the count, for example 3 with three children. The page count is the ceiling of count
     * / perPage, so seven children give two pages. pageOffsets is reallocated only when the count
     * changes.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int count = getChildCount();
        if (count == 0) {
            return;
        }
        // At most five previews on a page
        perPageItemCount = 5;
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        perPageItemCount = Math.min(perPageItemCount, count);
        int itemWidth = mItemWidth;
        int itemsGap = pageItemsWidthGap;
        int paddingTop = getPaddingTop();
        int childBottom = measuredHeight - getPaddingBottom();
        int childRight = pagesWidthGap * -1 / 2;
        if (pageOffsets == null || count != lastChildCount) {
            int perPage = perPageItemCount;
            pageOffsets = new int[pageCount = count / perPage + (count % perPage == 0 ? 0 : 1)];
        }
        // Width of the empty slots on the last page, used to shift pages in RTL
        int lastPageItems = count % 5;
        int emptySlots = lastPageItems == 0 ? 0 : 5 - lastPageItems;
        int rtlOffset = (mItemWidth + itemsGap) * emptySlots;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int perPage = perPageItemCount;
            int childLeft;
            if (i % perPage == 0) {
                int gap = pageItemsWidthGap;
                childLeft = childRight + gap;
                int page = i / perPage;
                if (count > 5) {
                    // With more than five items, the offset centers a full row of five. With width
                    // 1080, item 200 and gap 10, that is (1080 - 1000 - 40) / 2 = 20 subtracted
                    // from the page's first left edge. In RTL, seven items leave three empty slots
                    // on the last page, so each offset also drops 3 * 210 = 630.
                    pageOffsets[page] = childLeft - (measuredWidth - itemWidth * 5 - gap * 4) / 2;
                    if (LauncherUtilities.isRtl()) {
                        pageOffsets[page] -= rtlOffset;
                    }
                } else {
                    // With five or fewer items, the offset centers just the items present. Three
                    // items of 200 with gap 10 leave (1080 - 600 - 20) / 2 = 230.
                    pageOffsets[page] = childLeft
                            - (measuredWidth - itemWidth * count - (count - 1) * gap) / 2;
                }
            } else {
                childLeft = childRight + pageItemsWidthGap;
            }
            childRight = childLeft + itemWidth;
            child.layout(childLeft, paddingTop, childRight, childBottom);
        }
        // The first scroll to the current page waits until that page exists in pageCount; only
        // then is the flag cleared.
        if (isFirstLayout) {
            int page = currentPage;
            if (page >= 0 && page < pageCount) {
                scrollToCurrentPage();
                isFirstLayout = false;
            }
        }
        if (count > 0) {
            // The scroll limit is the page that holds the last child.
            maxScrollX = getPageScrollX(getPageForChild(count - 1));
        } else {
            maxScrollX = 0;
        }
        // Re-applies the current page so the scroll position follows the freshly computed offsets.
        setCurrentPage(getNextPage());
        lastChildCount = count;
    }

    public void setPreviewAddAnimOver(boolean animOver) {
        mPreviewAddAnimOver = animOver;
    }

    /**
     * Every child is cast to CellLayoutPreview; the check stops at the first one that is dragging.
     */
    public boolean isAnyPreviewDragging() {
        for (int i = 0; i < getChildCount(); ++i) {
            if (((CellLayoutPreview) getChildAt(i)).getDraging()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the preview holds more than one page preview.
     */
    public boolean hasMultipleItems() {
        return getChildCount() > 1;
    }

    /**
     * The page preview shown for the given workspace page index.
     */
    public View getChildAtPage(int page) {
        return getItemViewAt(page);
    }

    /**
     * The same clicked check that makes updateScrollingPage return early.
     */
    public boolean hasClickedPreview() {
        for (int i = 0; i < getChildCount(); i++) {
            if (((CellLayoutPreview) getChildAt(i)).getCellLayoutPreviewClicked()) {
                return true;
            }
        }
        return false;
    }
}
