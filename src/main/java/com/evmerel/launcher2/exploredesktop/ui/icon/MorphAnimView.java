/*
 * Plays a short animation of a launcher icon changing from one cell size to another. The source
 * drawable fades out while a cropped copy of the target fades in, and a blurred copy of the target
 * fills a rectangle that shrinks from a precomputed outer rectangle, built from the two cell
 * spans, down to the target's size, all inside a rounded clip. Easing values are precomputed for
 * each frame, and onDraw consumes one per draw and calls invalidate until the last one. The
 * setters for the drawables and the quadrant must run before computeMorphRects, startAnimation and
 * onDraw. startAnimation calls the listener and schedules removal after mAnimDuration, independent
 * of how many frames were actually drawn.
 */
package com.evmerel.launcher2.exploredesktop.ui.icon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.PathInterpolator;

import com.android.launcher3.util.DefaultDisplay;
import com.android.quickstep.vivo.recents.utils.BlurManager;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.ui.ShortcutAndWidgetContainer;

import app.grid.CellLayout2;
import app.launcher.layout.LayoutMetrics;
import app.theme.ThemeUtils;

import app.util3.BitmapUtils;
import app.util3.CopyableBitmapDrawable;
import app.util3.LauncherConfig;
import app.util3.LauncherUtilities;

import log2.Logger;

public class MorphAnimView extends View {
    /**
     * Reset and rebuilt on every frame from mClipRect and mCornerRadii, so it carries no state
     * between frames.
     */
    public Path mClipPath = new Path();
    public RectF mClipRect = new RectF();
    /**
     * One eased value per frame, from initInterpolation; mFrameIndex indexes it, so it must hold
     * at least one entry before the first draw.
     */
    public float[] mInterpolations;
    /**
     * Cubic curve with control points (0.25, 0.1) and (0.25, 1): it starts slowly, rises steeply
     * and settles near 1.
     */
    @SuppressLint("NewApi")
    public static final PathInterpolator DEFAULT_INTERPOLATOR = new PathInterpolator(
            0.25f, 0.1f, 0.25f, 1f);
    public Drawable mSrcDrawable;
    public Drawable mTargetDrawable;
    // 被裁切的目标图标，用于模拟“从应用中心移到桌面”时的裁切效果
    public Drawable mCroppedTargetDrawable;
    // 高斯模糊后的目标图标，做为从应用中心移到桌面的过程中圆角矩形外图标的预览
    public Drawable mBlurredTargetDrawable;
    /**
     * Read from LauncherConfig in the constructor. They crop the target bitmap and shrink the clip
     * and blurred-preview rects by this much on each side.
     */
    public int insetX;
    public int insetY;
    // 高斯模糊后的预览的背景
    public Drawable mBackgroundDrawable;

    public CellLayout2 mSrcMorphCellAndSpan;
    public CellLayout2 mTargetMorphCellAndSpan;
    // 变化过程中的矩形范围虚线的边框在目标图标边框的扩展范围，目前使用px
    public float edgeSpreadSize;

    /**
     * Origin-based rects of the intrinsic drawable sizes, filled by computeMorphRects and used as
     * the reference for mMorphRect.
     */
    public Rect mSrcRect = new Rect();
    public Rect mTargetRect = new Rect();
    // 图标变换中间的虚线
    public Rect mMorphRect = new Rect();
    // 图标缩放是正在播放的虚线
    public Rect mCurrentRect = new Rect();

    // 图标缩放时使用x方向的缩放倍数
    public int mSrcCellSpan;
    public int mTargetCellSpan;

    /**
     * Eight values, an x and y radius for each corner in Path order. The top-left corner stays
     * square until setSrcDrawable replaces the array with mRadius on every corner.
     */
    public float[] mCornerRadii = new float[] { 0, 0, 80, 80, 80, 80, 80, 80 };
    /**
     * Computed in initFromConfig from the theme's icon size and radius settings. It takes effect
     * only when setSrcDrawable next rebuilds mCornerRadii.
     */
    public float mRadius;

    /**
     * 确定变化过程中，左右和上下有一侧是不缩放的，1、2 3 、4象限指坐标系
     */
    public int mMorphQuadrant;

    // 动画的时长
    public int mAnimDuration = 350; // 0.35s
    // 动画的当前帧
    public int mFrameIndex;

    // 动画的监听，目前主要是用来正在view上的移除
    public MorphAnimListener mAnimListener;

    // 向桌面添加快捷方式时，标题的alpha
    public boolean mAlphaTitle;

    /**
     * Returns early for an unchanged duration so the interpolation array is not rebuilt. Any other
     * value regenerates it with the new frame count.
     */
    public void setAnimDuration(int animDuration) {
        if (mAnimDuration == animDuration) {
            return;
        }
        this.mAnimDuration = animDuration;
        initInterpolation();
    }

    public void setAnimListener(MorphAnimListener animListener) {
        this.mAnimListener = animListener;
    }

    public void setTargetMorphCellAndSpan(CellLayout2 targetMorphCellAndSpan) {
        this.mTargetMorphCellAndSpan = targetMorphCellAndSpan;
    }

    public void setAlphaTitle(boolean alphaTitle) {
        this.mAlphaTitle = alphaTitle;
    }

    /**
     * The frame count is the duration divided by the display's frame time, rounded. For example, a
     * 10 ms frame gives 35 entries for 350 ms.
     */
    public void initInterpolation() {
        // 按单帧时长计算动画的帧数
        final int approxFrameNum = Math.round(mAnimDuration / DefaultDisplay.getSingleFrameMs(LauncherApplication.getInstance()));
        mInterpolations = new float[approxFrameNum];
        for (int i = 0; i < approxFrameNum; i++) {
            // Uses i/n, so the entries run from 0 up to (n-1)/n. The last stored value therefore
            // sits just below the curve's end value.
            float base = (float)i / approxFrameNum;
            float interpolation = DEFAULT_INTERPOLATOR.getInterpolation(base);
            mInterpolations[i] = interpolation;
        }
    }

    public void setMorphQuadrant(int morphQuadrant) {
        this.mMorphQuadrant = morphQuadrant;
    }

    /**
     * Reads mSrcDrawable after assigning it, so a null drawable fails here. All four corners take
     * the current mRadius.
     */
    public void setSrcDrawable(Drawable srcDrawable) {
        this.mSrcDrawable = srcDrawable;
        Logger.debug("MorphAnimView", "setSrcDrawable : mRadius: " + mRadius +
            "mSrcDrawable.getIntrinsicWidth(): " + mSrcDrawable.getIntrinsicWidth());
        mCornerRadii = new float[] { mRadius, mRadius,
                mRadius, mRadius,
                mRadius, mRadius,
                mRadius, mRadius };
    }

    /**
     * Cropping uses insetX and insetY, which the constructor has already loaded. The cropped
     * bitmap is the one that gets blurred, so both derived drawables share the cropped size.
     */
    public void setTargetDrawable(Drawable targetDrawable) {
        this.mTargetDrawable = targetDrawable;
        // 按内边距裁切目标图标
        Bitmap croppedTargetBitmap = BitmapUtils.cropBitmap(BitmapUtils.drawableToBitmap(targetDrawable),
                insetX, insetY);
        mCroppedTargetDrawable = new CopyableBitmapDrawable(getResources(), croppedTargetBitmap);
        // 目标图标图片模糊
        Bitmap blurredTargetBitmap = BlurManager.getInstance(getContext())
                .doBlur(croppedTargetBitmap, 1F, 24);
        mBlurredTargetDrawable = new CopyableBitmapDrawable(getResources(), blurredTargetBitmap);
    }

    public void setSrcMorphCellAndSpan(CellLayout2 srcMorphCellAndSpan) {
        this.mSrcMorphCellAndSpan = srcMorphCellAndSpan;
    }

    /**
     * The field ends up holding a new blurred drawable, not the drawable passed in.
     */
    public void setBackGroundDrawable(Drawable backGroundDrawable) {
        this.mBackgroundDrawable = backGroundDrawable;
        Bitmap bmp = BlurManager.getInstance(
                getContext()).doBlur(BitmapUtils.drawableToBitmap(
                mBackgroundDrawable), 1F, 24);
        mBackgroundDrawable = new CopyableBitmapDrawable(getResources(), bmp);
    }

    /**
     * @param edgeSpreadSize px
     */
    public void setEdgeSpreadSize(float edgeSpreadSize) {
        this.edgeSpreadSize = edgeSpreadSize;
    }

    /**
     * Requires both drawables to be set. Each if tests a distinct span pair, so at most one branch
     * writes mMorphRect. For pairs not listed, mMorphRect keeps its previous value, which is empty
     * at first.
     */
    public void computeMorphRects(int srcCellSpan, int targetCellSpan) {
        this.mSrcCellSpan = srcCellSpan;
        this.mTargetCellSpan = targetCellSpan;
        mSrcRect.set(0, 0, mSrcDrawable.getIntrinsicWidth(), mSrcDrawable.getIntrinsicHeight());
        mTargetRect.set(0, 0, mTargetDrawable.getIntrinsicWidth(), mTargetDrawable.getIntrinsicHeight());
        if (mSrcCellSpan == 3 && mTargetCellSpan == 6) {
            // 3*3->6*4
            mMorphRect.set(mSrcRect);
        }
        // Worked example: source 100 wide, target 200x80 gives left -100, right 200, top -20,
        // bottom 100. The rect may extend into negative coordinates.
        if (mSrcCellSpan == 3 && mTargetCellSpan == 4) {
            // 3*3->4*2
            mMorphRect.left = -mSrcRect.width();
            mMorphRect.right = mTargetRect.right;
            mMorphRect.top = (int) (mTargetRect.height() * -0.25);
            mMorphRect.bottom = (int) (mTargetRect.height() * 1.25);
        }
        if (mSrcCellSpan == 4 && mTargetCellSpan == 5) {
            // 4*4->5*3
            switch (mMorphQuadrant) {
                case 4:
                    mMorphRect.left = mSrcRect.left;
                    mMorphRect.bottom = mTargetRect.bottom + mTargetRect.height() / 4;
                    mMorphRect.top = -((mTargetRect.height() / 4) * 3);
                    mMorphRect.right = mSrcRect.width();
                    break;
                case 2:
                    mMorphRect.left = mSrcRect.left;
                    mMorphRect.bottom = mTargetRect.bottom + mTargetRect.height() / 4 * 3;
                    mMorphRect.top = mTargetRect.height() / 4;
                    mMorphRect.right = mSrcRect.width();
                    break;
                default:
                    break;
            }
        }
        if (mSrcCellSpan == 5 && mTargetCellSpan == 4) {
            // 5*3->4*4
            mMorphRect.left = -((mTargetRect.width() / 4) * 3);
            mMorphRect.bottom = mSrcRect.bottom;
            mMorphRect.top = mSrcRect.top;
            mMorphRect.right = mTargetRect.right + mTargetRect.width() / 4;
        }
        if (mSrcCellSpan == 5 && mTargetCellSpan == 6) {
            // 5*3->6*4
            mMorphRect.left = -mSrcRect.width() / 2;
            mMorphRect.top = mSrcRect.top;
            mMorphRect.right = mSrcRect.right + mSrcRect.width() / 2;
            mMorphRect.bottom = mSrcRect.bottom;
        }
        if (mSrcCellSpan == 6 && mTargetCellSpan == 3) {
            // 6*4->3*3
            mMorphRect.set(mSrcRect.left - 40, mSrcRect.top - 40, mSrcRect.right + 40, mSrcRect.bottom + 40);
        }

        if (mSrcCellSpan == 6 && mTargetCellSpan == 4) {
            // 6*4->4*4
            // 6*4->4*2
            mMorphRect.left = (int) (mTargetRect.width() * -0.25);
            mMorphRect.right = (int) (mTargetRect.width() * 1.25);
            mMorphRect.top = mTargetRect.top;
            mMorphRect.bottom = mTargetRect.bottom + (int) (mTargetRect.height() * 0.5);
        }
        if (mSrcCellSpan == 6 && mTargetCellSpan == 5) {
            // 6*4->5*3
            mMorphRect.left = mTargetRect.left;
            mMorphRect.right = mTargetRect.right + (int) (mTargetRect.width() * 0.5);
            mMorphRect.top = (int) (mTargetRect.height() * -0.25);
            mMorphRect.bottom = (int) (mTargetRect.height() * 1.25);
        }
        if (mSrcCellSpan == 3 && mTargetCellSpan == 5) {
            // 3*3->5*3
            mMorphRect.left = (int) (mTargetRect.width() * -0.25);
            mMorphRect.right = (int) (mTargetRect.width() * 1.25);
            mMorphRect.top = mSrcRect.height() - mTargetRect.height();
            mMorphRect.bottom = mTargetRect.bottom;
        }
        if (mSrcCellSpan == 5 && mTargetCellSpan == 3) {
            // 5*3->3*3
            mMorphRect.left = (int) (mTargetRect.width() * -0.25);
            mMorphRect.right = (int) (mTargetRect.width() * 1.25);
            mMorphRect.top = mTargetRect.top;
            mMorphRect.bottom = mSrcRect.height() + mTargetRect.height();
        }
        if (mSrcCellSpan == 4 && mTargetCellSpan == 3) {
            // 4*4->3*3
            mMorphRect.left = 0;
            mMorphRect.right = mSrcRect.width();
            mMorphRect.top = -mSrcRect.height() / 2;
            mMorphRect.bottom = mSrcRect.height() / 2 * 3;
        }
        if (mSrcCellSpan == 4 && mTargetCellSpan == 6) {
            // 4*4->6*4
            mMorphRect.left = mSrcRect.left;
            mMorphRect.bottom = mTargetRect.bottom - mTargetRect.height() / 2;
            mMorphRect.top = -mTargetRect.height() / 2;
            mMorphRect.right = mSrcRect.width();
        }
    }

    /**
     * Builds the interpolation array and loads the insets and radius here, so the setters that
     * depend on them can run directly after construction.
     */
    public MorphAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInterpolation();
        initFromConfig(context, LayoutMetrics.currentLayoutType());
    }

    /**
     * Can be called again with another layout type to reload the insets and radius. Corner radii
     * follow only after setSrcDrawable is called again.
     */
    public void initFromConfig(Context context, int layout) {
        insetX = LauncherConfig.get().getInsetX();
        insetY = LauncherConfig.get().getInsetY();
        mRadius = LauncherUtilities.getCellDimension(ThemeUtils.getIconSizeSetting(),
                ThemeUtils.getIconRadiusSetting(), layout, ThemeUtils.getCurrentThemeStyle());
    }

    /**
     * 根据源图标和目标图标状态、精度修改图标指定的左、上、右、下边。主要用于源图标的边框到目标图标边框时,(横向或纵向)有一个方向图标是无变化的，另一方向有变化的情况下，左、上边框数值修改成浮点数后不会抖动，另一个方向的右、下边边框也需要差值处理。
     * @param interpolation 当前帧的插值
     */
    public final void updateBounds(float interpolation) {
        // Sets mSrcDrawable bounds and mClipRect for one eased value. mMorphQuadrant decides which
        // edges stay fixed while the size moves linearly from the source size to the target size.
        int srcDrawableWidth = mSrcDrawable.getIntrinsicWidth();
        int srcDrawableHeight = mSrcDrawable.getIntrinsicHeight();

        int targetDrawableWidth = mTargetDrawable.getIntrinsicWidth();
        int targetDrawableHeight = mTargetDrawable.getIntrinsicHeight();

        float widthOffsetInterpolation = (targetDrawableWidth - srcDrawableWidth) *interpolation;
        int widthInterpolate = (int) widthOffsetInterpolation;

        float heightOffsetInterpolation = (targetDrawableHeight - srcDrawableHeight) * interpolation;
        int heightInterpolate = (int)heightOffsetInterpolation;

        float rightInterpolate = 0f;

        // The amount the moving left edge sits away from 0. If the target is wider it shrinks from
        // the width difference to 0; otherwise it grows from 0 to the difference.
        if (targetDrawableWidth > srcDrawableWidth) {
            rightInterpolate = (targetDrawableWidth - srcDrawableWidth) * (1 - interpolation);
        } else {
            rightInterpolate = (srcDrawableWidth - targetDrawableWidth) * interpolation;
        }

        float bottomInterpolate = 0f;
        if (targetDrawableHeight > srcDrawableHeight) {
            bottomInterpolate = (targetDrawableHeight - srcDrawableHeight) * (1 - interpolation);
        } else {
            bottomInterpolate = (srcDrawableHeight - targetDrawableHeight) * interpolation;
        }


        // Example: source 100x100, target 200x100 at 0.5. Quadrant 1 gives bounds (50,0,200,100),
        // keeping the right and bottom edges at the larger size. Quadrant 2 keeps left at 0 and
        // moves the right edge from the source width to the target width. Quadrant 3 keeps top at
        // 0 and moves the bottom edge the same way.
        switch (mMorphQuadrant) {
            case 1:
                float leftInterpolate = rightInterpolate;
                float topInterpolate = bottomInterpolate;
                float imageWidth = Math.max(targetDrawableWidth, srcDrawableWidth);
                float imageHeight = Math.max(targetDrawableHeight, srcDrawableHeight);
                Logger.debug("dev", "left:"+leftInterpolate);
                mSrcDrawable.setBounds((int)leftInterpolate,(int) topInterpolate, (int)imageWidth, (int)imageHeight);
                mClipRect.set(leftInterpolate,topInterpolate,imageWidth, imageHeight);
                break;
            case 2:
                float left  = 0;
                float top = bottomInterpolate;
                float right = targetDrawableWidth + (srcDrawableWidth - targetDrawableWidth) * (1-interpolation);
                float imageHeight1 = Math.max(targetDrawableHeight, srcDrawableHeight);
                mSrcDrawable.setBounds((int)left, (int)top, (int)right, (int)imageHeight1);
                mClipRect.set(left,top, right, imageHeight1);
                break;
            case 3:
                float left2  = rightInterpolate;
                float top2 = 0f ;
                float bottom = targetDrawableHeight + (srcDrawableHeight - targetDrawableHeight) * (1-interpolation);
                float width3 = Math.max(targetDrawableWidth, srcDrawableWidth);

                mSrcDrawable.setBounds((int)left2, (int)top2, (int)width3, (int)bottom);
                mClipRect.set(left2,top2, width3, bottom);
                break;
            default:
                // Any other quadrant anchors at the origin and grows width and height linearly. At
                // 0.5 in the example above that is (0,0,150,100).
                mSrcDrawable.setBounds(0,0,srcDrawableWidth+widthInterpolate,srcDrawableHeight+heightInterpolate);
                mClipRect.set(0,0,srcDrawableWidth+widthInterpolate,srcDrawableHeight+heightInterpolate);
        }
    }

    /**
     * Advances the shared mFrameIndex like onDraw does, so calling both in the same frame moves
     * the animation two steps.
     */
    public void drawClipped(Canvas canvas) {
        mFrameIndex++;
        // While frames remain it requests another draw. Past the end it holds the final entry, so
        // later draws repeat the last frame.
        if (mFrameIndex < mInterpolations.length) {
            invalidate();
        } else {
            mFrameIndex = mInterpolations.length - 1;
        }

        canvas.save();
        mClipPath.reset();

        float interpolation = mInterpolations[mFrameIndex];

        updateBounds(interpolation);
        int bottomInset = LauncherConfig.get().getBottomInset();
        // Net effect: left and right move in by insetX, top moves down by insetY, and the bottom
        // rises by bottomInset. For example, (0,0,200,200) with insets 10 and 8 and bottomInset 30
        // becomes (10,8,190,170).
        mClipRect.inset(insetX, insetY);
        mClipRect.set(mClipRect.left, mClipRect.top, mClipRect.right, mClipRect.bottom - bottomInset + insetY);

        mClipPath.addRoundRect(mClipRect, mCornerRadii, Path.Direction.CW);
        canvas.clipPath(mClipPath);

        canvas.restore();
    }


    /**
     * 移除View
     */
    public void removeSelf() {
        // Restores full opacity on the source and blurred drawables, which onDraw leaves faded.
        // Because it clears mAnimListener, a listener must be set again before the next
        // startAnimation.
        Logger.debug("MorphAnimView", "removeSelf");
        mSrcDrawable.setAlpha(255);
        mBlurredTargetDrawable.setAlpha(255);

        // Detaches only when the parent is a ShortcutAndWidgetContainer; otherwise the view stays
        // attached while the end callback still fires.
        if (getParent() instanceof ShortcutAndWidgetContainer) {
            ((ShortcutAndWidgetContainer) getParent()).removeMorphView(MorphAnimView.this);
        }
        mAnimListener.onMorphEnd();
        mAnimListener = null;
    }

    /**
     * mAnimListener must be non-null here. Resetting mFrameIndex and invalidating starts the draw
     * loop in onDraw.
     */
    public void startAnimation() {
        mAnimListener.onMorphStart();

        mFrameIndex = 0;
        invalidate();

        // Removal is timed by mAnimDuration, not by reaching the last interpolation entry, so slow
        // frames can end the animation before the final value is drawn.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                removeSelf();
            }
        }, mAnimDuration);
    }

    public interface MorphAnimListener {
        void onMorphStart();

        void onMorphEnd();

    }

    /**
     * 获取源图标的rect 值
     */
    public Rect getStartRect() {
        // Builds a fresh rect from the drawable sizes minus the config margins: twice insetX
        // across, and insetY plus the bottom inset vertically. It does not touch mClipRect or the
        // drawable bounds.
        Rect srcRect= new Rect();
        int bottomInset = LauncherConfig.get().getBottomInset();
        int marginY = LauncherConfig.get().getInsetY();
        int marginX = LauncherConfig.get().getInsetX();
        int sourceWidth = mSrcDrawable.getIntrinsicWidth() - marginX * 2;
        int sourceHeight = mSrcDrawable.getIntrinsicHeight() - bottomInset - marginY;

        int targetWidth = mTargetDrawable.getIntrinsicWidth() - marginX * 2;
        int targetHeight = mTargetDrawable.getIntrinsicHeight() - bottomInset - marginY;

        int widthDiff = targetWidth - sourceWidth;
        int heightDiff = targetHeight - sourceHeight;

        // Both branches yield the absolute size difference. For example, trimmed widths 100 and 60
        // give left 40 either way.
        int left = 0;
        if (targetWidth > sourceWidth) {
            left = widthDiff;
        } else {
            left = sourceWidth - targetWidth;
        }

        int top = 0;

        if (targetHeight > sourceHeight) {
            top = heightDiff;
        } else {
            top = sourceHeight - targetHeight;
        }

        // With the example above and equal heights of 80, quadrant 1 returns (40,0,100,80).
        // Quadrant 2 spans the full source width because target + (source - target) equals source.
        switch (mMorphQuadrant) {
            case 1:
                int imageWidth = Math.max(targetWidth, sourceWidth);
                int imageHeight = Math.max(targetHeight, sourceHeight);
                srcRect.set(left, top, imageWidth, imageHeight);
                break;
            case 2:
                int rightViewWidth = targetWidth + (sourceWidth - targetWidth);
                int rightViewHeight = Math.max(targetHeight, sourceHeight);
                srcRect.set(0, top, rightViewWidth, rightViewHeight);
                break;
            case 3:
                int imageWidth2 = Math.max(targetWidth, sourceWidth);
                int imageHeight2 = targetHeight + (sourceHeight - targetHeight);

                srcRect.set(left, 0, imageWidth2, imageHeight2);
                break;
            default:
                // sourceWidth + widthDiff equals targetWidth, so the default case returns a
                // target-sized rect at the origin.
                srcRect.set(0, 0, sourceWidth + widthDiff, sourceHeight + heightDiff);

        }

        return srcRect;
    }

    /**
     * Needs the source, target, background, cropped and blurred drawables all set, and mMorphRect
     * computed. Each draw consumes one interpolation entry.
     */
    @Override
    public void onDraw(Canvas canvas) {
        mFrameIndex++;
        if (mFrameIndex < mInterpolations.length) {
            invalidate();
        } else {
            mFrameIndex = mInterpolations.length - 1;
        }

        int targetWidth = mTargetDrawable.getIntrinsicWidth();
        int targetHeight = mTargetDrawable.getIntrinsicHeight();

         int backgroundWidth = mBackgroundDrawable.getIntrinsicWidth();
         int backgoundHeight = mBackgroundDrawable.getIntrinsicHeight();

        canvas.save();
        mClipPath.reset();
        // 根据画图帧率循环取差值
        float interpolation = mInterpolations[mFrameIndex];

         mBackgroundDrawable.setBounds(0, 0, mBackgroundDrawable.getIntrinsicWidth(),
                 mBackgroundDrawable.getIntrinsicHeight());
        // 1. 更新源图标的边框和裁剪圆角矩形的边框
        updateBounds(interpolation);
        // 圆角矩形裁剪位置
        int srcLeft = (int) mClipRect.left;
        // The top-left corner of the source bounds before insetting. The blurred preview rect is
        // positioned relative to this corner.
        int srcTop = (int) mClipRect.top;
        // 刨除底部、上部、左部的非图标部分，确保裁切部分是图标的宽高范围
        int bottomInset = LauncherConfig.get().getBottomInset();
        // Same trim as in drawClipped: the sides move in by the insets, and the bottom rises by
        // bottomInset instead of insetY.
        mClipRect.inset(insetX, insetY);
        mClipRect.set(mClipRect.left, mClipRect.top,
                mClipRect.right, mClipRect.bottom - bottomInset + insetY);

        // 2. 更新矩形变化过程中的边框的中间过渡值
        int morphLeft = mMorphRect.left;
        // Converts mMorphRect into offsets from a target-sized rect at the origin. At eased value
        // 0 the preview equals mMorphRect; at 1 it shrinks to the target size.
        int morphTop = mMorphRect.top;
        int morphRight = mMorphRect.right;
        int morphBottom = mMorphRect.bottom;
        // 矩形图标渐变处理,只做高、宽的渐变
        int marginLeftWidth = morphLeft;
        int marginTopHeight = morphTop;
        // Right and bottom are stored as overhang past the target's width and height, so only that
        // overhang is scaled down.
        int paddingRightWidth = morphRight - targetWidth;
        int paddingBottomHeight = morphBottom - targetHeight;

        // Example: morph left -100, right 200, target width 200, srcLeft 0, at 0.5. Left becomes
        // -50 and right stays 200, since the right overhang is 0.
        morphTop = (int)(marginTopHeight * (1 - interpolation)) + srcTop;
        morphLeft = (int)(marginLeftWidth * (1 - interpolation)) + srcLeft;
        morphRight = (int)(targetWidth + paddingRightWidth * (1 - interpolation)) + srcLeft;
        morphBottom = (int)(targetHeight + paddingBottomHeight * (1 - interpolation)+ srcTop);
        mCurrentRect.set(morphLeft, morphTop, morphRight, morphBottom);
        // The same inset and bottom adjustment as the clip, so the preview lines up with the
        // clipped icon area.
        mCurrentRect.inset(insetX, insetY);
        mCurrentRect.set(mCurrentRect.left,mCurrentRect.top, mCurrentRect.right,
                mCurrentRect.bottom - bottomInset + insetY);
        mBlurredTargetDrawable.setBounds(mCurrentRect);
        // The cropped target shares the blurred preview's bounds, so both drawables move and scale
        // together.
        mCroppedTargetDrawable.setBounds(mBlurredTargetDrawable.getBounds());

        // 重置背景图片效果
        mBackgroundDrawable.setBounds(0, 0, backgroundWidth, backgoundHeight);
        mClipPath.addRoundRect(mClipRect, mCornerRadii, Path.Direction.CW);
        canvas.clipPath(mClipPath);

        // The source fades from 255 to 0 while the cropped target fades in from 0 to 255, linear
        // in the eased value.
        mSrcDrawable.setAlpha((int) ((1 - interpolation) * 255));
        mCroppedTargetDrawable.setAlpha((int) (interpolation * 255));
        // The blurred preview rises then falls, peaking at 127 at 0.5; at 0.3 and at 0.7 it is 76.
        if (interpolation < 0.5) {
            mBlurredTargetDrawable.setAlpha((int) (interpolation
                    * 255));
        } else {
            mBlurredTargetDrawable.setAlpha((int) ((1 - interpolation)
                    * 255));
        }
        // 绘制源图标、裁切后的目标图标
        mSrcDrawable.draw(canvas);
        // Drawn after the source so the incoming target sits on top. The blurred preview is drawn
        // last, over both, within the same rounded clip.
        mCroppedTargetDrawable.draw(canvas);
        // 绘制模糊后的目标图标
        mBlurredTargetDrawable.draw(canvas);

        canvas.restore();
    }
}
