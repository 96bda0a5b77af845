/*
 * Draws one folder icon as it morphs from one cell size to another, blending its background,
 * preview bitmap and title on every frame. setFolderData must run first, because it supplies the
 * preview bitmap, background colour and corner radius, title colour and title string.
 * computeEndBounds then builds the start geometry from srcMorphCellAndSpan and the end geometry
 * from targetMorphCellAndSpan. It also splits the title into lines, places them, and sets the
 * scale and translation pairs. onDraw takes interpolations[frameIndex] as the progress p and
 * blends each start/end pair by it. Size type 3 is the case in which the second title line fades
 * out or in and trades places with an ellipsis.
 */
package com.evmerel.fenvatec.exploredesktop.ui.icon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.PathInterpolator;

import com.android.launcher3.util.DefaultDisplay;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.util.BitmapIconDrawable;
import com.evmerel.fenvatec.FenvaTecLauncher;
import com.evmerel.fenvatec.ui.deformer.DeformerManager;
import com.evmerel.fenvatec.ui.layoutswitch.LayoutSwitchHelper;
import com.evmerel.fenvatec.util.DeviceUtils2;
import com.evmerel.fenvatec.util.LayoutUtils2;
import com.evmerel.fenvatec.util.display.DisplayUtils;
import com.evmerel.fenvatec.util.log.Logger;

/**
 * 文件夹视图
 */
public class VSFolderIconMorphAnimView extends VSMorphAnimView {
    // 文件夹名字
    private String folderTitle;
    /**
     * Shared by all title text and also passed to drawBitmap for the preview, so its size and
     * alpha change within a frame; onDraw resets the alpha to 255 before drawing the bitmap.
     */
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Title split into two lines by LayoutUtils2.splitTitle at the start text size; an empty [1]
     * means no second line is drawn.
     */
    private String[] wrappedTitle = new String[2];
    /**
     * wrappedTitle[0] split again by LayoutUtils2.splitLine; [1] is drawn right after the measured
     * width of [0], on the same baseline.
     */
    private String[] displayTitle = new String[2];
    /**
     * Start (first*) and end (second*) values of the canvas scale and background translation,
     * blended by progress in onDraw.
     */
    private float firstScale = 1f;
    private float secondScale = 1f;
    private float firstTranslation = 0f;
    private float secondTranslation = 0f;
    /**
     * Line heights at the start and end text sizes, each computed as descent minus ascent.
     */
    private int firstLabelHeight;
    private int secondLabelHeight;
    /**
     * Connector alpha for each drawn frame, filled by initConnectorFrames and walked by
     * connectorFrame.
     */
    protected float[] alphaSteps;
    private float firstTextSize;
    private float secondTextSize;

    private Bitmap previewBitmap;

    /**
     * Preview placement for the source cell size; in onDraw the right and bottom of the rect act
     * as insets from clipBounds.
     */
    private Rect previewRectStart;
    private Point previewOffsetStart;
    private float previewScaleStart;

    /**
     * The same three values for the target cell size.
     */
    private Rect previewRectEnd;
    private Point previewOffsetEnd;
    private float previewScaleEnd;

    /**
     * Start positions of the two title lines, relative to the top-left of targetRect.
     */
    private Point firstTextOffset;
    private Point secondTextOffset;

    /**
     * End positions of the two title lines; each line moves from its offset to its point as
     * progress goes from 0 to 1.
     */
    private Point firstLabelPoint;
    private Point secondLabelPoint;
    private int backgroundColor;
    private GradientDrawable backgroundDrawable2;
    private float connectorWidth = 0f;
    private String connectorText = "-";
    /**
     * Eases the connector fade-in.
     */
    private PathInterpolator morphInterpolator = new PathInterpolator(0.33f, 0f, 0.67f, 1f);
    private float connectorDuration = 0f;
    /**
     * Set only by initConnectorFrames; onDraw draws the connector only while this is non-null.
     */
    private Point ellipsisPoint;
    /**
     * Index into alphaSteps, advanced once per drawn connector frame and held at the last step.
     */
    private int connectorFrame = 0;

    public VSFolderIconMorphAnimView(Context context, AttributeSet args) {
        super(context, args);
    }

    /**
     * Sets up the fade-in of the connector text, shown at the line break, when both the end of the
     * first line and the start of the second are letters. It is skipped when the target size type
     * is 3, or when displayTitle[1] is empty. Expects wrappedTitle[1] to be non-empty, since
     * substring would throw on an empty string.
     */
    protected void initConnectorFrames() {
        if (targetMorphCellAndSpan.getSizeType() != 3) {
            if (!TextUtils.isEmpty(displayTitle[1])
                    && DeviceUtils2.isLetter(displayTitle[1].substring(displayTitle[1].length() - 1))) {
                if (DeviceUtils2.isLetter(wrappedTitle[1].substring(0, 1))) {
                    float width = textPaint.measureText(displayTitle[0]);
                    float lastStartWidth = textPaint.measureText(displayTitle[1]);

                    // The connector sits just past the whole first line at its end position. It is
                    // measured at the end text size, because this runs after the paint switches to
                    // it; for example, x 0 with widths 40 and 25 gives 65.
                    ellipsisPoint = new Point(Math.round(firstLabelPoint.x + width + lastStartWidth), firstLabelPoint.y);
                    connectorWidth = textPaint.measureText(connectorText);
                    connectorFrame = 0;
                    connectorDuration = animDuration / 2;
                    // One alpha step per frame; for example, a 300 ms animation gives a 150 ms
                    // fade, which at about 16.7 ms a frame rounds to 9 steps.
                    int downDrawTimes = Math.round(connectorDuration / DefaultDisplay.getSingleFrameMs(LauncherApplication.getInstance()));
                    alphaSteps = new float[downDrawTimes];
                    Logger.debug("Launcher.FolderIconMorphAnimView", "downDrawTimes =" + downDrawTimes + ", connectorDuration =" + connectorDuration);
                    for (int i = 0; i < downDrawTimes; i++) {
                        // Step i takes the eased value at i/n, so the alphas rise from 0 and stay
                        // below 1; with 9 steps the last one is the curve at 8/9.
                        float alpha = morphInterpolator.getInterpolation(i / (float) downDrawTimes);
                        alphaSteps[i] = alpha;
                    }
                }
            }
        }
    }

    @Override
    public void computeEndBounds(int spaceSize, int iconSize) {
        super.computeEndBounds(spaceSize, iconSize);

        // Without a preview bitmap from setFolderData, only the base class work is done and none
        // of the geometry below is set.
        if (previewBitmap == null) {
            Logger.warn("Launcher.FolderIconMorphAnimView", "initMorph standardPreviewBitmap == null =");
            return;
        }
        // 初始化开始部分的数据
        Drawable sourceFolderIconDrawable = new BitmapIconDrawable(
                FenvaTecLauncher.getInstance().getResources(),
                LayoutUtils2.createFolderIconBitmap(srcMorphCellAndSpan,
                        DisplayUtils.getScreenPosture(), DisplayUtils.getDesktopType(),
                        LayoutSwitchHelper.getLayoutType(), DisplayUtils.getIconCornerType()));
        sourceFolderIconDrawable.setBounds(0, 0, sourceFolderIconDrawable.getIntrinsicWidth(), sourceFolderIconDrawable.getIntrinsicHeight());

        // Start values: the preview size is the bitmap width times the source scale, and the icon
        // size is the larger side of the source folder icon.
        previewScaleStart = LayoutUtils2.getPreviewScale(srcMorphCellAndSpan.getSizeType(), DisplayUtils.getScreenPosture(), LayoutSwitchHelper.getLayoutType());

        float targetSize = previewBitmap.getWidth() * previewScaleStart;
        float srcSize = Math.max(sourceFolderIconDrawable.getIntrinsicWidth(), sourceFolderIconDrawable.getIntrinsicHeight());
        previewRectStart = LayoutUtils2.getPreviewRect(srcSize, targetSize, srcMorphCellAndSpan, DisplayUtils.getScreenPosture());
        previewOffsetStart = LayoutUtils2.getPreviewOffset(srcSize, targetSize, srcMorphCellAndSpan, DisplayUtils.getScreenPosture());

        // 初始化结束部分的数据
        Drawable folderIconDrawable = new BitmapIconDrawable(FenvaTecLauncher.getInstance().getResources(),
                LayoutUtils2.createFolderIconBitmap(targetMorphCellAndSpan, DisplayUtils.getScreenPosture(),
                        DisplayUtils.getDesktopType(), LayoutSwitchHelper.getLayoutType(),
                        DisplayUtils.getIconCornerType()));
        folderIconDrawable.setBounds(0, 0, folderIconDrawable.getIntrinsicWidth(), folderIconDrawable.getIntrinsicHeight());
        // End values: the variable names are swapped, but getPreviewRect and getPreviewOffset
        // still receive the icon's larger side first and the preview size second, as in the start
        // block.
        float srcSize2 = LayoutUtils2.getPreviewSize(targetMorphCellAndSpan);
        previewScaleEnd = LayoutUtils2.getPreviewScale(targetMorphCellAndSpan.getSizeType(), DisplayUtils.getScreenPosture(),
                LayoutSwitchHelper.getLayoutType());
        float targetSize2 = Math.max(folderIconDrawable.getIntrinsicWidth(), folderIconDrawable.getIntrinsicHeight());
        previewRectEnd = LayoutUtils2.getPreviewRect(targetSize2, srcSize2, targetMorphCellAndSpan, DisplayUtils.getScreenPosture());
        previewOffsetEnd = LayoutUtils2.getPreviewOffset(targetSize2, srcSize2, targetMorphCellAndSpan, DisplayUtils.getScreenPosture());
        firstTextSize = LayoutUtils2.getTitleTextSize(srcMorphCellAndSpan.getSizeType(), DisplayUtils.getScreenPosture());
        secondTextSize = LayoutUtils2.getTitleTextSize(targetMorphCellAndSpan.getSizeType(), DisplayUtils.getScreenPosture());

        // The title is split once, at the start text size, and the same lines are reused for the
        // end positions.
        textPaint.setTypeface(LayoutUtils2.titleTypeface);
        textPaint.setTextSize(firstTextSize);
        wrappedTitle = LayoutUtils2.splitTitle(folderTitle, firstTextSize, textPaint);
        displayTitle = LayoutUtils2.splitLine(wrappedTitle[0], firstTextSize, textPaint);
        boolean hasSecond = !TextUtils.isEmpty(wrappedTitle[1]);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Ascent is negative, so for example ascent -30 and descent 8 give a height of 38.
        firstLabelHeight = Math.round(fontMetrics.descent - fontMetrics.ascent);
        firstTextOffset = new Point(0, firstLabelHeight);
        // Start layout of the second line: for type 6 it follows the first line on the same
        // baseline, for types 3, 4 and 5 it sits one line lower, and otherwise it stays at the
        // origin.
        if (hasSecond && 6 == srcMorphCellAndSpan.getSizeType()) {
            secondTextOffset = new Point(Math.round(textPaint.measureText(wrappedTitle[0])), firstLabelHeight);
        } else if (hasSecond && (5 == srcMorphCellAndSpan.getSizeType() || 4 == srcMorphCellAndSpan.getSizeType()
                || 3 == srcMorphCellAndSpan.getSizeType())) {
            secondTextOffset = new Point(0, firstLabelHeight + firstLabelHeight);
        } else {
            secondTextOffset = new Point();
        }

        // End positions use the target text size, which the paint keeps afterwards, including
        // inside initConnectorFrames.
        textPaint.setTextSize(secondTextSize);
        fontMetrics = textPaint.getFontMetrics();
        secondLabelHeight = Math.round(fontMetrics.descent - fontMetrics.ascent);
        firstLabelPoint = new Point(0, secondLabelHeight);
        if (hasSecond && 6 == targetMorphCellAndSpan.getSizeType()) {
            secondLabelPoint = new Point(Math.round(textPaint.measureText(wrappedTitle[0])), secondLabelHeight);
        } else if (hasSecond && (5 == targetMorphCellAndSpan.getSizeType() || 4 == targetMorphCellAndSpan.getSizeType())
                || 3 == targetMorphCellAndSpan.getSizeType()) {
            // Because && binds tighter than ||, a target of type 3 takes this branch even with no
            // second line. initConnectorFrames then returns at once, so the connector can be
            // prepared only for targets of type 4 or 5 that have a second line.
            secondLabelPoint = new Point(0, secondLabelHeight + secondLabelHeight);
            initConnectorFrames();
        } else {
            secondLabelPoint = new Point();
        }

        firstScale = LayoutUtils2.getFolderScale(srcMorphCellAndSpan.getSizeType(), DisplayUtils.getScreenPosture(), DisplayUtils.getDesktopType());
        secondScale = LayoutUtils2.getFolderScale(targetMorphCellAndSpan.getSizeType(), DisplayUtils.getScreenPosture(), DisplayUtils.getDesktopType());
        // The translation is the width lost when the folder's inner width is scaled; for example,
        // size 120 with padding 10 gives w 100, and a scale of 0.8 then gives 20.
        float w = LayoutUtils2.getFolderSize(DisplayUtils.getScreenPosture()) -
                LayoutUtils2.getFolderPadding(DisplayUtils.getScreenPosture(), LayoutSwitchHelper.getLayoutType()) * 2;
        firstTranslation = w - w * firstScale;
        secondTranslation = w - w * secondScale;
    }

    public void setFolderData(Bitmap previewBitmap, int backgroundColorId, String title) {
        // 背景颜色
        if (backgroundColorId == 0) {
            // A zero id falls back to R.color.folder_color_80f7f7f7, and that id is also what can
            // select the folder_title_color_e6000000 title colour below.
            backgroundColorId = R.color.folder_color_80f7f7f7;
        }

        int desktopType = DisplayUtils.getDesktopType();
        int iconCornerType = DisplayUtils.getIconCornerType();
        boolean pingbanEnable = DisplayUtils.isPingbanEnabled();

        // The background takes the default folder colour when the desktop type calls for it or
        // pingban is off, and the resource colour otherwise.
        backgroundColor = LayoutUtils2.useDefaultFolderColor(desktopType) || !pingbanEnable ?
                LayoutUtils2.getDefaultFolderColor() : LauncherApplication.getInstance().getColor(backgroundColorId);
        this.previewBitmap = previewBitmap;
        backgroundDrawable2 = new GradientDrawable();
        backgroundDrawable2.setColor(backgroundColor);
        // With pingban on, the title colour follows the background choice; with it off, the title
        // always uses folder_title_color_e6000000.
        if (pingbanEnable) {
            if (LayoutUtils2.useDefaultFolderColor(desktopType)) {
                textPaint.setColor(LayoutUtils2.getDefaultTitleColor());
            } else if (backgroundColorId == R.color.folder_color_80f7f7f7) {
                textPaint.setColor(LauncherApplication.getInstance().getColor(R.color.folder_title_color_e6000000));
            } else {
                textPaint.setColor(LauncherApplication.getInstance().getColor(R.color.folder_title_color_ffffff));
            }
        } else {
            textPaint.setColor(LauncherApplication.getInstance().getColor(R.color.folder_title_color_e6000000));
        }

        // Desktop types 3, 4 and 6 always use corner type 1 for the background radius.
        if (desktopType == 3 || desktopType == 4 || desktopType == 6) {
            iconCornerType = 1;
        }
        backgroundDrawable2.setCornerRadius(DeviceUtils2.getCornerRadius(iconCornerType, DisplayUtils.getScreenPosture(),
                LayoutSwitchHelper.getLayoutType()));
        backgroundDrawable2.setShape(GradientDrawable.RECTANGLE);
        backgroundDrawable2.setDither(true);
        // 文件夹名字
        this.folderTitle = title;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 仅裁剪区域内绘制
        clipToRoundRect(canvas);

        // Drawing needs setFolderData and then computeEndBounds to have run; without a bitmap,
        // only the clip is applied.
        if (previewBitmap == null) {
            Logger.warn("Launcher.FolderIconMorphAnimView", "onDraw standardPreviewBitmap == null");
            return;
        }

        // Each start/end pair blends as start + (end - start) * p; for example, scales 1 and 0.8
        // at p 0.5 give 0.9.
        float interpolatedProgress = interpolations[frameIndex];

        // 文件夹变形过程中的缩放
        float scale = firstScale + (secondScale - firstScale) * interpolatedProgress;
        float activeTranslation = firstTranslation + (secondTranslation - firstTranslation) * interpolatedProgress;
        // The translation is multiplied by the current scale and truncated: translations 0 and 20
        // at p 0.5 give 10, and times 0.9 that gives 9.
        int translation = (int) (activeTranslation * scale);
        // Everything drawn after this is in scaled canvas coordinates.
        canvas.scale(scale, scale);
        // The preview scale blends the same way, and the bitmap is rescaled to it on every frame.
        float previewBitmapScale = previewScaleStart + (previewScaleEnd - previewScaleStart) * interpolatedProgress;
        // 变形过程中缩放文件夹图标
        Bitmap interpolateBitmap = LayoutUtils2.scaleBitmap(previewBitmap, previewBitmapScale);
        // 绘制文件夹

        int spreadSize2 = (int) (edgeSpreadSize * (1f - interpolatedProgress));
        // The edge spread shrinks from edgeSpreadSize at p 0 to nothing at p 1 (10 at p 0.3 gives
        // 7). The background grows by it on every side and is shifted down by deltaHeight and by
        // the translation.
        backgroundDrawable2.setSize((int) clipBounds.right, (int) clipBounds.bottom);

        int deltaHeight = DeformerManager.getInstance().getDeltaHeight(LayoutSwitchHelper.getLayoutType(), DisplayUtils.getScreenPosture());

        backgroundDrawable2.setBounds((int) clipBounds.left - spreadSize2 + translation,
                (int) clipBounds.top + deltaHeight - spreadSize2 + translation,
                (int) clipBounds.right + spreadSize2 + translation,
                (int) clipBounds.bottom + deltaHeight + spreadSize2 + translation);
        backgroundDrawable2.draw(canvas);

        // 图标作插值计算
        Rect targetRect = new Rect(
                Math.round((previewRectEnd.left - previewRectStart.left) * interpolatedProgress + previewRectStart.left + clipBounds.left) + translation,
                Math.round((previewRectEnd.top - previewRectStart.top) * interpolatedProgress + previewRectStart.top + clipBounds.top + deltaHeight) + translation,
                Math.round(clipBounds.right - ((previewRectEnd.right - previewRectStart.right) * interpolatedProgress
                        + previewRectStart.right)) + translation + DeformerManager.getInstance().extraSize,
                Math.round(clipBounds.bottom - ((previewRectEnd.bottom - previewRectStart.bottom) * interpolatedProgress
                        + previewRectStart.bottom) + deltaHeight) + translation + DeformerManager.getInstance().extraSize);
        // targetRect moves its left and top from the start rect to the end rect, while its right
        // and bottom are insets from clipBounds plus extraSize. Titles are placed relative to its
        // top-left and are drawn only for postures 1 and 2 with a non-empty first line.
        if (DisplayUtils.getScreenPosture() == 1 || DisplayUtils.getScreenPosture() == 2) {
            if (!TextUtils.isEmpty(wrappedTitle[0])) {
                // For example, sizes 12 and 16 at p 0.5 give 14.
                int textSize = Math.round(firstTextSize + (secondTextSize - firstTextSize) * interpolatedProgress);
                textPaint.setTextSize(textSize);
                // With alphaTitle set, the title fades in with progress; the type 3 branches below
                // override this alpha.
                if (alphaTitle) {
                    textPaint.setAlpha((int) (interpolatedProgress * 255.0F));
                } else {
                    textPaint.setAlpha(255);
                }
                // Width of the first part at the current size, so that displayTitle[1] starts
                // right where it ends.
                float wid = textPaint.measureText(displayTitle[0]);
                boolean hasSecond = !TextUtils.isEmpty(wrappedTitle[1]);

                // 第一行
                canvas.drawText(displayTitle[0],
                        // 横坐标
                        Math.round((firstLabelPoint.x - firstTextOffset.x) * interpolatedProgress + firstTextOffset.x) + targetRect.left,
                        Math.round((firstLabelPoint.y - firstTextOffset.y) * interpolatedProgress + firstTextOffset.y) + targetRect.top,
                        textPaint);
                // 第二行
                if (!TextUtils.isEmpty(displayTitle[1])) {
                    if (hasSecond) {
                        // Toward type 3, displayTitle[1] fades out while "..." fades in at the
                        // same spot; coming from type 3, the two swap.
                        if (targetMorphCellAndSpan.getSizeType() == 3) {
                            textPaint.setAlpha((int) (255.0F - interpolatedProgress * 255.0F));
                            canvas.drawText(displayTitle[1],
                                    Math.round((firstLabelPoint.x - firstTextOffset.x) * interpolatedProgress + firstTextOffset.x + wid) + targetRect.left,
                                    Math.round((firstLabelPoint.y - firstTextOffset.y) * interpolatedProgress + firstTextOffset.y) + targetRect.top,
                                    textPaint);
                            textPaint.setAlpha((int) (interpolatedProgress * 255.0F));
                            canvas.drawText("...",
                                    Math.round((firstLabelPoint.x - firstTextOffset.x) * interpolatedProgress + firstTextOffset.x + wid) + targetRect.left,
                                    Math.round((firstLabelPoint.y - firstTextOffset.y) * interpolatedProgress + firstTextOffset.y) + targetRect.top,
                                    textPaint);
                        } else if (srcMorphCellAndSpan.getSizeType() == 3) {
                            textPaint.setAlpha((int) (255.0F - interpolatedProgress * 255.0F));
                            canvas.drawText("...",
                                    Math.round((firstLabelPoint.x - firstTextOffset.x) * interpolatedProgress + firstTextOffset.x + wid) + targetRect.left,
                                    Math.round((firstLabelPoint.y - firstTextOffset.y) * interpolatedProgress + firstTextOffset.y) + targetRect.top,
                                    textPaint);
                            textPaint.setAlpha((int) (interpolatedProgress * 255.0F));
                            canvas.drawText(displayTitle[1],
                                    Math.round((firstLabelPoint.x - firstTextOffset.x) * interpolatedProgress + firstTextOffset.x + wid) + targetRect.left,
                                    Math.round((firstLabelPoint.y - firstTextOffset.y) * interpolatedProgress + firstTextOffset.y) + targetRect.top,
                                    textPaint);
                        } else {
                            canvas.drawText(displayTitle[1],
                                    Math.round((firstLabelPoint.x - firstTextOffset.x) * interpolatedProgress + firstTextOffset.x + wid) + targetRect.left,
                                    Math.round((firstLabelPoint.y - firstTextOffset.y) * interpolatedProgress + firstTextOffset.y) + targetRect.top,
                                    textPaint);
                        }
                    } else {
                        canvas.drawText(displayTitle[1],
                                Math.round((firstLabelPoint.x - firstTextOffset.x) * interpolatedProgress + firstTextOffset.x + wid) + targetRect.left,
                                Math.round((firstLabelPoint.y - firstTextOffset.y) * interpolatedProgress + firstTextOffset.y) + targetRect.top,
                                textPaint);
                    }
                }
                // The second line fades out toward type 3, fades in from it, and is otherwise
                // fully opaque, even when alphaTitle is set.
                if (hasSecond) {
                    if (targetMorphCellAndSpan.getSizeType() == 3) {
                        textPaint.setAlpha((int) (255.0F - interpolatedProgress * 255.0F));
                    } else if (srcMorphCellAndSpan.getSizeType() == 3) {
                        textPaint.setAlpha((int) (interpolatedProgress * 255.0F));
                    } else {
                        textPaint.setAlpha(255);
                    }
                    canvas.drawText(wrappedTitle[1],
                            // 横坐标
                            Math.round((secondLabelPoint.x - secondTextOffset.x) * interpolatedProgress + secondTextOffset.x) + targetRect.left,
                            Math.round((secondLabelPoint.y - secondTextOffset.y) * interpolatedProgress + secondTextOffset.y) + targetRect.top,
                            textPaint);

                    // The connector is drawn only from the middle frame on, for example from frame
                    // 9 of 18. It takes one alpha step per drawn frame and holds the last one, and
                    // the next frame resets the size set here.
                    if ((ellipsisPoint != null) && (frameIndex >= (interpolations.length / 2))) {
                        if (connectorFrame >= alphaSteps.length) {
                            connectorFrame = alphaSteps.length - 1;
                        }
                        textPaint.setAlpha((int) (alphaSteps[connectorFrame] * 255.0F));
                        textPaint.setTextSize(textSize - 2);
                        connectorFrame++;
                        canvas.drawText(connectorText, ellipsisPoint.x + targetRect.left, ellipsisPoint.y + targetRect.top, textPaint);
                    }
                }
            }
        }
        // Only the preview bitmap is clipped to targetRect, since the background and titles were
        // drawn before this.
        canvas.clipRect(targetRect);
        Point targetPoint = new Point();
        targetPoint.x = Math.round((previewOffsetEnd.x - previewOffsetStart.x) * interpolatedProgress + previewOffsetStart.x + clipBounds.left) + translation;
        targetPoint.y = Math.round((previewOffsetEnd.y - previewOffsetStart.y) * interpolatedProgress + previewOffsetStart.y + clipBounds.top + deltaHeight + translation);
        // Clears any fade alpha left by the title so that the preview draws opaque.
        textPaint.setAlpha(255);
        canvas.drawBitmap(interpolateBitmap, targetPoint.x, targetPoint.y, textPaint);
    }
}
