/*
 * Animates a folder icon between two cell spans, drawing a colored rounded background, the folder
 * title and a scaled preview bitmap on each frame. setupPreview must run first: it stores the
 * preview bitmap, picks the background and title colors, and keeps the title. computeMorphRects
 * then derives start and target scales, title rects, preview offsets, text sizes, line splits and
 * subtitle offsets for both spans, and may prepare a connector through prepareEllipsis. onDraw
 * reads the superclass interpolation for mFrameIndex and blends each start value toward its
 * target, sharing textPaint between text and bitmap.
 */
package com.evmerel.launcher2.exploredesktop.ui.icon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.PathInterpolator;

import com.android.launcher3.util.DefaultDisplay;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import app.deform.DeformIconStyleManager;
import app.indicator.PageIndicatorAdapter;
import app.launcher.layout.LayoutMetrics;
import log2.Logger;
import app.theme.ThemeUtils;
import app.util3.CopyableBitmapDrawable;
import app.util3.FolderIconUtilities;
import app.util3.LauncherUtilities;

/**
 * The folder icon morphing animation view that also draws the folder title text.
 */
public class FolderIconMorphAnimView extends MorphAnimView {
    /**
     * Shared by all title text and by the final preview bitmap draw, so its size, color and alpha
     * change during onDraw and are reset before the bitmap is drawn.
     */
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public float startTextSize;
    public float endTextSize;
    /**
     * Result of splitting title into two parts; index 1 is the subtitle, and an empty second part
     * means no subtitle is drawn.
     */
    public String[] startTexts = new String[2];
    /**
     * Built in computeMorphRects by splitting startTexts[0] alone; onDraw draws index 0 and, right
     * after its width, index 1 on the title line.
     */
    public String[] endTexts = new String[2];
    /**
     * Preview scales for the source and target span types; onDraw blends them and divides by 0.5
     * to scale standardPreviewBitmap.
     */
    public float startScale;
    public float endScale;
    public float scaleX = 1.0f;
    public float scaleY = 1.0f;
    public float translationX = 0.0f;
    public float translationY = 0.0f;
    public Bitmap standardPreviewBitmap;

    /**
     * Title rects from FolderIconUtilities; left and top are offsets from the clip origin, while
     * right and bottom are subtracted from the clip's right and bottom edges in onDraw.
     */
    public Rect startRect;
    public Rect endRect;
    /**
     * Preview bitmap positions, relative to the clip origin, for the source and target spans.
     */
    public Point startOffset;
    public Point endOffset;

    /**
     * Baseline offsets for the title line and for the subtitle at the start and at the end; the
     * title start is always (0, startLineHeight).
     */
    public Point titleOffset;
    public Point startSubtitleOffset;
    public Point endTitleOffset;
    public Point endSubtitleOffset;

    /**
     * Connector state set by prepareEllipsis; ellipsisPoint is assigned only when that method
     * passes every check, and onDraw draws the connector only when it is non-null.
     */
    public float ellipsisWidth = 0;
    public String connectorText = "-";
    /**
     * Ease-in-out cubic curve from (0,0) to (1,1), used only to build ellipsisAlphas.
     */
    public PathInterpolator interpolator = new PathInterpolator(0.33f, 0, 0.67f, 1.0f);
    public float[] ellipsisAlphas;
    public float connectorDuration = 0;
    public int ellipsisIndex = 0;
    public Point ellipsisPoint;

    public String title;
    public int startLineHeight;
    public int endLineHeight;

    /**
     * Reused on every onDraw call rather than allocated per frame: the clip for the preview bitmap
     * and the bitmap's draw position.
     */
    public Rect clipRect2 = new Rect();
    public Point bitmapOffset = new Point();
    public int previewColor;
    public GradientDrawable backgroundDrawable2;

    public FolderIconMorphAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs the superclass computation, then fills the start and target fields that onDraw blends;
     * nothing past the superclass call happens when setupPreview has not supplied a bitmap.
     */
    @Override
    public void computeMorphRects(int duration, int density) {
        super.computeMorphRects(duration, density);
        if (standardPreviewBitmap == null) {
            Logger.e("Launcher.FolderIconMorphAnimView", "initMorph standardPreviewBitmap == null =");
            return;
        }

        // The isAnimDisabled() flag is passed as the last argument to the preview and title
        // helpers for both spans.
        boolean isPadMode = LauncherEnvironmentManager.getInstance().isAnimDisabled();
        int iconRadius = ThemeUtils.getIconRadiusSetting();
        int iconSize = ThemeUtils.getIconSizeSetting();
        int currentThemeStyle = ThemeUtils.getCurrentThemeStyle();
        int currentLayoutType = LayoutMetrics.currentLayoutType();
        // Built only so its intrinsic width and height can feed getFolderIconPreviewPosition for
        // the source span.
        CopyableBitmapDrawable startEmptyFolderBg = new CopyableBitmapDrawable(Launcher.getInstance().getResources(),
                FolderIconUtilities.getEmptyFolderBg(mSrcMorphCellAndSpan, iconRadius, currentThemeStyle,
                        currentLayoutType, iconSize));
        startEmptyFolderBg.setBounds(0, 0, startEmptyFolderBg.getIntrinsicWidth(),
                startEmptyFolderBg.getIntrinsicHeight());
        startScale = FolderIconUtilities.getPreviewScale(mSrcMorphCellAndSpan.getSpanType(), iconRadius,
                currentLayoutType, isPadMode);
        float previewSizeForSrc = FolderIconUtilities.getPreviewSizeActual(mSrcMorphCellAndSpan, iconRadius, isPadMode);
        float previewSizeForCellForSrc = FolderIconUtilities.getPreviewSizeForCell(mSrcMorphCellAndSpan, iconRadius,
                isPadMode);
        startRect = FolderIconUtilities.getFolderTitleRect(mSrcMorphCellAndSpan, iconRadius, currentLayoutType,
                isPadMode);
        startOffset = FolderIconUtilities.getFolderIconPreviewPosition(startEmptyFolderBg.getIntrinsicWidth(),
                startEmptyFolderBg.getIntrinsicHeight(), previewSizeForSrc, previewSizeForCellForSrc,
                mSrcMorphCellAndSpan, iconRadius, isPadMode);

        // The same sequence for the target span yields endScale, endRect and endOffset.
        CopyableBitmapDrawable endEmptyFolderBg = new CopyableBitmapDrawable(Launcher.getInstance().getResources(),
                FolderIconUtilities.getEmptyFolderBg(mTargetMorphCellAndSpan, iconRadius, currentThemeStyle,
                        currentLayoutType, iconSize));
        endEmptyFolderBg.setBounds(0, 0, endEmptyFolderBg.getIntrinsicWidth(),
                endEmptyFolderBg.getIntrinsicHeight());
        float previewSizeForTarget = FolderIconUtilities.getPreviewSizeActual(mTargetMorphCellAndSpan, iconRadius,
                LauncherEnvironmentManager.getInstance().isAnimDisabled());
        float previewSizeForCellForTarget = FolderIconUtilities.getPreviewSizeForCell(mTargetMorphCellAndSpan, iconRadius,
                isPadMode);
        endScale = FolderIconUtilities.getPreviewScale(mTargetMorphCellAndSpan.getSpanType(), iconRadius,
                currentLayoutType, isPadMode);
        endRect = FolderIconUtilities.getFolderTitleRect(mTargetMorphCellAndSpan, iconRadius, currentLayoutType,
                isPadMode);
        endOffset = FolderIconUtilities.getFolderIconPreviewPosition(endEmptyFolderBg.getIntrinsicWidth(),
                endEmptyFolderBg.getIntrinsicHeight(), previewSizeForTarget, previewSizeForCellForTarget,
                mTargetMorphCellAndSpan, iconRadius, isPadMode);

        startTextSize = FolderIconUtilities.getFolderTitleSize(mSrcMorphCellAndSpan.getSpanType(), iconRadius);
        endTextSize = FolderIconUtilities.getFolderTitleSize(mTargetMorphCellAndSpan.getSpanType(), iconRadius);

        // Splitting and measuring depend on typeface and size, so both are set before the title is
        // split at the start size.
        textPaint.setTypeface(FolderIconUtilities.titleTypeface);
        textPaint.setTextSize(startTextSize);
        // The title is split once at the start size; endTexts is built from startTexts[0] alone,
        // also measured at the start size.
        startTexts = FolderIconUtilities.splitFolderTitle(title, startTextSize, textPaint);
        endTexts = FolderIconUtilities.splitTitleLines(startTexts[0], startTextSize, textPaint);
        boolean hasSubtitle = !TextUtils.isEmpty(startTexts[1]);
        Paint.FontMetrics startFm = textPaint.getFontMetrics();
        // Line height is descent minus ascent, and ascent is negative, so ascent -30 with descent
        // 8 gives 38; the title baseline therefore sits one line below the top.
        startLineHeight = Math.round(startFm.descent - startFm.ascent);
        titleOffset = new Point(0, startLineHeight);
        // Span type 6 keeps the subtitle on the first line, starting at the measured width of the
        // first part; types 5, 4 and 3 put it two line heights down; any other type, or no
        // subtitle, leaves it at (0, 0).
        if (hasSubtitle && 6 == mSrcMorphCellAndSpan.getSpanType()) {
            // subtitle continues on the first line, right after the first text
            startSubtitleOffset = new Point(Math.round(textPaint.measureText(startTexts[0])), startLineHeight);
        } else if (hasSubtitle && (5 == mSrcMorphCellAndSpan.getSpanType() || 4 == mSrcMorphCellAndSpan.getSpanType()
                || 3 == mSrcMorphCellAndSpan.getSpanType())) {
            startSubtitleOffset = new Point(0, startLineHeight + startLineHeight);
        } else {
            startSubtitleOffset = new Point();
        }

        // Target metrics use endTextSize, and the paint keeps this size when prepareEllipsis
        // measures with it.
        textPaint.setTextSize(endTextSize);
        Paint.FontMetrics endFm = textPaint.getFontMetrics();
        endLineHeight = Math.round(endFm.descent - endFm.ascent);
        endTitleOffset = new Point(0, endLineHeight);
        // Mirrors the start case, but the else-if joins hasSubtitle only to types 5 and 4, so a
        // type 3 target reaches this branch with or without a subtitle; prepareEllipsis then
        // returns at its first check for type 3.
        if (hasSubtitle && 6 == mTargetMorphCellAndSpan.getSpanType()) {
            // subtitle continues on the first line, right after the first text
            endSubtitleOffset = new Point(Math.round(textPaint.measureText(startTexts[0])), endLineHeight);
        } else if (hasSubtitle && (5 == mTargetMorphCellAndSpan.getSpanType()
                || 4 == mTargetMorphCellAndSpan.getSpanType())
                || (3 == mTargetMorphCellAndSpan.getSpanType())) {
            endSubtitleOffset = new Point(0, endLineHeight + endLineHeight);
            prepareEllipsis();
        } else {
            endSubtitleOffset = new Point();
        }
    }

    /**
     * Sets up a connector after the title line only when the target is not type 3, both second
     * parts are non-empty, endTexts[1] ends with an English letter and startTexts[1] starts with
     * one.
     */
    public void prepareEllipsis() {
        if (3 == mTargetMorphCellAndSpan.getSpanType() || endTexts[1].length() <= 0) {
            return;
        }
        if (startTexts[1].length() <= 0) {
            return;
        }
        if (!LauncherUtilities.isEnglishLetters(endTexts[1].substring(endTexts[1].length()-1))) {
            return;
        }
        if (!LauncherUtilities.isEnglishLetters(startTexts[1].substring(0, 1))) {
            return;
        }
        // Measured at endTextSize, so the connector sits right after both end parts on the end
        // title baseline.
        float startTextWidth = textPaint.measureText(endTexts[0]);
        float endTextWidth = textPaint.measureText(endTexts[1]);
        ellipsisPoint = new Point(Math.round(endTitleOffset.x + startTextWidth + endTextWidth), endTitleOffset.y);
        ellipsisWidth = textPaint.measureText(connectorText);
        ellipsisIndex = 0;
        // The connector fades in only during the second half, with one alpha stored per display
        // frame of that half; for example, an mAnimDuration of 300 with 16 ms frames gives 150 /
        // 16 = 9.375, rounded to 9 entries.
        connectorDuration = mAnimDuration / 2;
        int downDrawTimes = Math.round(connectorDuration / (float) (DefaultDisplay.getSingleFrameMs(
                LauncherApplication.getInstance())));

        // alpha of the connector for each frame of the second half of the animation
        ellipsisAlphas = new float[downDrawTimes];
        Logger.d("Launcher.FolderIconMorphAnimView",
                "downDrawTimes =" + downDrawTimes + ", connectorDuration =" + connectorDuration);
        // Entry i holds the curve at i / downDrawTimes, so alphas rise from 0 and stop short of 1;
        // with 9 entries the last sample is taken at 8/9.
        for (int i = 0; i < downDrawTimes; i++) {
            float interpolation = interpolator.getInterpolation((float) i / downDrawTimes);
            ellipsisAlphas[i] = interpolation;
        }
    }

    /**
     * Prepare preview data.
     *
     * @param standardPreviewBitmap standard preview bitmap
     * @param appsPreviewNum        index of the preview color
     * @param firstline             folder title text
     */
    public void setupPreview(Bitmap standardPreviewBitmap, int appsPreviewNum, String firstline) {
        // Must run before computeMorphRects, which needs the bitmap and title stored here.
        int currentThemeStyle = ThemeUtils.getCurrentThemeStyle();
        int iconSize = ThemeUtils.getIconSizeSetting();
        boolean versionDefined = ThemeUtils.isKnownThemeVersion();
        // With a known theme version the color comes from the PageIndicatorAdapter color id at
        // appsPreviewNum; otherwise it is the theme folder color and appsPreviewNum is not read.
        if (versionDefined) {
            previewColor = LauncherApplication.getInstance().getColor(PageIndicatorAdapter.itemIds[appsPreviewNum]);
        } else {
            previewColor = ThemeUtils.getThreeThemeFolderColor();
        }
        this.standardPreviewBitmap = standardPreviewBitmap;
        backgroundDrawable2 = new GradientDrawable();
        backgroundDrawable2.setColor(previewColor);

        // A white preview in a clip layout uses the minimalism title color, any other white
        // preview uses the white-preview title color, and every other preview uses the
        // other-preview color; unknown theme versions use the theme title color.
        if (versionDefined) {
            if (FolderIconUtilities.isClipLayout(currentThemeStyle)
                    && PageIndicatorAdapter.itemIds[appsPreviewNum] == R.color.preview_color_white) {
                textPaint.setColor(FolderIconUtilities.getMinimalismFolderTitleColor());
            } else if (PageIndicatorAdapter.itemIds[appsPreviewNum] == R.color.preview_color_white) {
                textPaint.setColor(LauncherApplication.getInstance()
                        .getColor(R.color.folder_title_color_for_white_preview));
            } else {
                textPaint.setColor(LauncherApplication.getInstance()
                        .getColor(R.color.folder_title_color_for_other_preview));
            }
        } else {
            textPaint.setColor(ThemeUtils.getThreeThemeFolderTitleColor());
        }
        // Corner radius follows the cell dimension for the current icon size, radius, layout type
        // and theme style.
        backgroundDrawable2.setCornerRadius(LauncherUtilities.getCellDimension(iconSize,
                ThemeUtils.getIconRadiusSetting(), LayoutMetrics.currentLayoutType(), currentThemeStyle));
        backgroundDrawable2.setShape(GradientDrawable.RECTANGLE);
        backgroundDrawable2.setDither(true);

        // Stored for computeMorphRects to split; changing it after that call does not change the
        // drawn text.
        title = firstline;
    }

    @Override
    public void onDraw(android.graphics.Canvas canvas) {
        // The superclass clipped drawing comes first, so the background, text and preview are
        // drawn over it.
        drawClipped(canvas);
        if (standardPreviewBitmap == null) {
            Logger.e("Launcher.FolderIconMorphAnimView", "onDraw standardPreviewBitmap == null");
            return;
        }

        // mFrameIndex must be within mInterpolations; lerp 0 gives the start state and 1 gives the
        // end state.
        float lerp = mInterpolations[mFrameIndex];
        // Scale is blended and then divided by 0.5: with startScale 0.4, endScale 0.6 and lerp
        // 0.5, currentScale is 0.5 and the bitmap is scaled by 1.0.
        float currentScale = startScale + (lerp - 0) * (endScale - startScale);
        float scale = currentScale / 0.5f;

        Bitmap previewBitmap = FolderIconUtilities.scaleBitmap(standardPreviewBitmap, scale);
        // The background extends past the clip by edgeSpreadSize at lerp 0 and by nothing at lerp
        // 1; for edgeSpreadSize 20 and lerp 0.25 the int cast gives 15 on each side.
        int edgeSpreadSizeInt = (int) (edgeSpreadSize * (1.0f - lerp));
        backgroundDrawable2.setSize((int) mClipRect.right, (int) mClipRect.bottom);
        backgroundDrawable2.setBounds(((int) mClipRect.left) - edgeSpreadSizeInt,
                ((int) mClipRect.top) - edgeSpreadSizeInt,
                ((int) mClipRect.right) + edgeSpreadSizeInt,
                ((int) mClipRect.bottom) + edgeSpreadSizeInt);
        backgroundDrawable2.draw(canvas);

        // Title origin: the blended left and top of the two title rects, offset by the clip
        // origin.
        int transX = Math.round((endRect.left - startRect.left) * lerp + startRect.left + mClipRect.left);
        int transY = Math.round((endRect.top - startRect.top) * lerp + startRect.top + mClipRect.top + 0);
        // Far corner: the blended right and bottom are distances in from the clip's right and
        // bottom, then both grow by titleWidth; this rectangle only clips the preview bitmap drawn
        // last.
        int sx1 = Math.round(mClipRect.right - ((endRect.right - startRect.right) * lerp + startRect.right));
        int sy1 = Math.round(mClipRect.bottom - ((endRect.bottom - startRect.bottom) * lerp + startRect.bottom) + 0);
        sx1 += DeformIconStyleManager.getInstance().titleWidth;
        sy1 += DeformIconStyleManager.getInstance().titleWidth;
        clipRect2.set(transX, transY, sx1, sy1);
        // Title drawing is skipped when drawTitle is false or the first start part is empty; the
        // background and preview are still drawn.
        boolean drawTitle = LauncherEnvironmentManager.getInstance()
                .shouldDrawTitle(LauncherEnvironmentManager.getInstance().isAnimDisabled());
        if (drawTitle && !TextUtils.isEmpty(startTexts[0])) {
            float currentTextSize = startTextSize + (lerp - 0) * (endTextSize - startTextSize);
            int textSize = Math.round(currentTextSize);
            textPaint.setTextSize(textSize);

            // With mAlphaTitle the whole title fades in with lerp; otherwise it starts fully
            // opaque, and the branches below may override the alpha.
            if (mAlphaTitle) {
                textPaint.setAlpha((int) (255 * lerp));
            } else {
                textPaint.setAlpha(255);
            }

            // Width of the first end part at the current size; endTexts[1] is drawn right after it
            // on the same baseline.
            float firstTextWidth = textPaint.measureText(endTexts[0]);
            boolean hasSubtitle = !TextUtils.isEmpty(startTexts[1]);
            canvas.drawText(endTexts[0], transX + Math.round((endTitleOffset.x - titleOffset.x) * lerp + titleOffset.x),
                    transY + Math.round((endTitleOffset.y - titleOffset.y) * lerp + titleOffset.y), textPaint);

            if (!TextUtils.isEmpty(endTexts[1])) {
                // With a subtitle and a type 3 target, endTexts[1] fades out while "..." fades in
                // at the same spot; a type 3 source does the reverse; other spans draw it at the
                // current alpha.
                if (hasSubtitle) {
                    if (mTargetMorphCellAndSpan.getSpanType() == 3) {
                        textPaint.setAlpha((int) (255 - lerp * 255));
                        canvas.drawText(endTexts[1],
                                transX + Math.round(
                                        (endTitleOffset.x - titleOffset.x) * lerp + titleOffset.x + firstTextWidth),
                                transY + Math.round((endTitleOffset.y - titleOffset.y) * lerp + titleOffset.y),
                                textPaint);

                        textPaint.setAlpha((int) (lerp * 255));
                        canvas.drawText("...",
                                transX + Math.round(
                                        (endTitleOffset.x - titleOffset.x) * lerp + titleOffset.x + firstTextWidth),
                                transY + Math.round((endTitleOffset.y - titleOffset.y) * lerp + titleOffset.y),
                                textPaint);
                    } else if (mSrcMorphCellAndSpan.getSpanType() == 3) {
                        textPaint.setAlpha((int) (255 - lerp * 255));
                        canvas.drawText("...",
                                transX + Math.round(
                                        (endTitleOffset.x - titleOffset.x) * lerp + titleOffset.x + firstTextWidth),
                                transY + Math.round((endTitleOffset.y - titleOffset.y) * lerp + titleOffset.y),
                                textPaint);

                        textPaint.setAlpha((int) (lerp * 255));
                        canvas.drawText(endTexts[1],
                                transX + Math.round(
                                        (endTitleOffset.x - titleOffset.x) * lerp + titleOffset.x + firstTextWidth),
                                transY + Math.round((endTitleOffset.y - titleOffset.y) * lerp + titleOffset.y),
                                textPaint);
                    } else {
                        canvas.drawText(endTexts[1],
                                transX + Math.round(
                                        (endTitleOffset.x - titleOffset.x) * lerp + titleOffset.x + firstTextWidth),
                                transY + Math.round((endTitleOffset.y - titleOffset.y) * lerp + titleOffset.y),
                                textPaint);
                    }
                } else {
                    canvas.drawText(endTexts[1],
                            transX + Math.round(
                                    (endTitleOffset.x - titleOffset.x) * lerp + titleOffset.x + firstTextWidth),
                            transY + Math.round((endTitleOffset.y - titleOffset.y) * lerp + titleOffset.y),
                            textPaint);
                }
            }
            // The subtitle moves along the blended subtitle offsets, and the alpha set here
            // overrides any earlier one.
            if (hasSubtitle) {
                if (mTargetMorphCellAndSpan.getSpanType() == 3) {
                    // subtitle fades out towards span type 3
                    textPaint.setAlpha((int) (255 - lerp * 255));
                } else {
                    if (mSrcMorphCellAndSpan.getSpanType() == 3) {
                        // subtitle fades in from span type 3
                        textPaint.setAlpha((int) (lerp * 255));
                    } else {
                        textPaint.setAlpha(255);
                    }
                }
                canvas.drawText(startTexts[1],
                        transX + Math.round(
                                (endSubtitleOffset.x - startSubtitleOffset.x) * lerp + startSubtitleOffset.x),
                        transY + Math.round((endSubtitleOffset.y - startSubtitleOffset.y) * lerp
                                + startSubtitleOffset.y),
                        textPaint);

                // The connector appears only from the middle frame onward; ellipsisIndex advances
                // once per draw call and is clamped to the last alpha, so later calls reuse the
                // final value.
                if (ellipsisPoint != null && mFrameIndex >= (mInterpolations.length / 2)) {
                    if (ellipsisIndex >= ellipsisAlphas.length) {
                        ellipsisIndex = ellipsisAlphas.length - 1;
                    }
                    textPaint.setAlpha((int) (ellipsisAlphas[ellipsisIndex] * 255));
                    // The connector is drawn two pixels smaller than the current title size, at
                    // ellipsisPoint relative to the title origin.
                    textPaint.setTextSize(textSize - 2);
                    ellipsisIndex++;
                    canvas.drawText(connectorText, transX + ellipsisPoint.x, transY + ellipsisPoint.y, textPaint);
                }
            }
        }

        // This clip stays on the canvas for the bitmap draw that follows, trimming the preview to
        // clipRect2.
        canvas.clipRect(clipRect2);
        bitmapOffset.x = Math.round(
                (endOffset.x - startOffset.x) * lerp + startOffset.x + mClipRect.left) + 0;
        bitmapOffset.y = Math.round((endOffset.y - startOffset.y) * lerp + startOffset.y + mClipRect.top
                + 0 + 0);
        // textPaint is reused as the bitmap paint, so its alpha is reset and the preview draws
        // fully opaque whatever alpha the text left behind.
        textPaint.setAlpha(255);
        canvas.drawBitmap(previewBitmap, bitmapOffset.x, bitmapOffset.y, textPaint);
    }
}
