/*
 * Draws a scaled-down copy of a CellLayout's shortcuts and widgets as a preview tile. When either
 * of two LauncherUtilities flags is set at construction, it renders into an offscreen ARGB bitmap,
 * created in onSizeChanged and clipped and scaled to the preview size from ScaleConfig, and then
 * draws that bitmap; otherwise it scales straight onto the view's canvas. Nothing is drawn until
 * setCellLayout supplies a layout with a container; clear detaches the layout and recycles the
 * bitmap.
 */
package com.evmerel.launcher2.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.evmerel.launcher2.R;

import app.layout.metrics.ScaleConfig;
import app.layout.metrics.ViewDescriptionManager;

import app.util3.LauncherUtilities;

import log2.Logger;

/**
 * 屏幕预览图的容器组件
 *
 */
public class CellLayoutContainerPreview extends View {
    public CellLayout cellLayout;

    /**
     * Chosen once in the constructor; the bitmap, canvas and paint exist only in this mode.
     */
    public boolean useOffscreenBitmap = false;
    public Bitmap offscreenBitmap;
    public Canvas offscreenCanvas;
    public Paint bitmapPaint;
    public int previewPadding = 0;
   
    public CellLayoutContainerPreview(Context context) {
        super(context);
        setWillNotDraw(false);

        if(LauncherUtilities.isSupportedOverride || LauncherUtilities.drawDeferEnabled){
            useOffscreenBitmap = true;
            offscreenCanvas = new Canvas();
            bitmapPaint = new Paint();
        }
        previewPadding = getResources().getDimensionPixelOffset(R.dimen.preview_shape_padding);
    }

    /**
     * After recycling, offscreenBitmap is null, so the offscreen path draws nothing until a later
     * size change creates a new bitmap.
     */
    public void clear() {
        setCellLayout(null);
        setLayerType(View.LAYER_TYPE_NONE, null);
        if (useOffscreenBitmap && offscreenBitmap != null) {
            offscreenBitmap.recycle();
            offscreenBitmap = null;
            Logger.d("Launcher.CellLayoutContainerPreview", "clear -> mDrawBitmap recycled add set null");
        }
    }

    public CellLayout getCellLayout() {
        return cellLayout;
    }

    @Override
    public void onDraw(Canvas canvas) {
        Logger.d("Launcher.CellLayoutContainerPreview", "onDraw screen " + (cellLayout != null ? cellLayout.getScreenId() : "") + " preview dispatchDraw");
        // onDraw exits when no layout is set or the layout has no container.
        if (cellLayout == null) return;

        ShortcutAndWidgetContainer container = cellLayout.getShortcutsAndWidgets();
        if (container == null) return;

        if(useOffscreenBitmap) {
            if(offscreenBitmap != null && !offscreenBitmap.isRecycled()) {
                int paddingH = getPaddingLeft() + getPaddingRight();
                int paddingV = getPaddingTop() + getPaddingBottom();
                // In this mode the target size comes from the shared preview ScaleConfig, not from
                // this view's measured size.
                ScaleConfig scelongs = ViewDescriptionManager.getInstance().title;
                int scaleWidth = (int) scelongs.getPreviewWidth();
                int scaleHigh = (int) scelongs.getPreviewHeight();
                int groupWidth = container.getMeasuredWidth();
                int groupHigh = container.getMeasuredHeight();
                if (scaleWidth > 0 && scaleHigh > 0 && groupWidth > 0 && groupHigh > 0) {
                    // One factor for both axes keeps the aspect ratio: a 300x500 preview with 20
                    // px total padding each way and a 1000x1600 container gives min(0.28, 0.3) =
                    // 0.28. Padding only shrinks the scale; drawing still starts at the origin.
                    float originScale = Math.min((scaleWidth - paddingH) * 1.0f / groupWidth, (scaleHigh - paddingV) * 1.0f / groupHigh);

                    // The bitmap is reused on each draw, so it is cleared first to keep the
                    // previous frame from showing through.
                    offscreenBitmap.eraseColor(Color.TRANSPARENT); // 清除内容
                    int saveCount = offscreenCanvas.save();
                    offscreenCanvas.setBitmap(offscreenBitmap);
                    offscreenCanvas.clipRect(0, 0, scaleWidth, scaleHigh);
                    offscreenCanvas.scale(originScale, originScale); // 水平和垂直方向使用相同的缩放比例
                    container.drawChildrenScaled(offscreenCanvas, originScale);

                    // Detaching lets the shared canvas drop its reference to the bitmap between
                    // frames.
                    offscreenCanvas.setBitmap(null); // 解绑位图
                    offscreenCanvas.restoreToCount(saveCount);
                    canvas.save();
                    canvas.drawBitmap(offscreenBitmap, 0, 0, bitmapPaint);
                    canvas.restore();
                }
            }

        }else {
            int paddingH = getPaddingLeft() + getPaddingRight();
            int paddingV = getPaddingTop() + getPaddingBottom();
            int scaleWidth = getMeasuredWidth();
            int scaleHigh = getMeasuredHeight();
            int groupWidth = container.getMeasuredWidth();
            int groupHigh = container.getMeasuredHeight();
            // Any zero size, on this view or on the container, skips drawing and avoids division
            // by zero.
            if (scaleWidth > 0 && scaleHigh > 0 && groupWidth > 0 && groupHigh > 0) {
                float originScale = Math.min((scaleWidth - paddingH) * 1.0f / groupWidth, (scaleHigh - paddingV) * 1.0f / groupHigh);

                canvas.save();
                canvas.scale(originScale, originScale); // 水平和垂直方向使用相同的缩放比例
                container.drawChildrenScaled(canvas, originScale);
                canvas.restore();
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Each size change recycles the old bitmap and creates one that matches the new view size;
        // zero sizes keep the old bitmap.
        if(useOffscreenBitmap && w > 0 && h > 0) {
            if(offscreenBitmap != null) {
                offscreenBitmap.recycle();
            }
            offscreenBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
    }
    
    public void setCellLayout(CellLayout cellLayout) {
        this.cellLayout = cellLayout;
    }
}
