/*
 * Turns an ALPHA_8 bitmap into an outline glow in place. Faint pixels are cleared, and outer blurs
 * of the shape are extracted. The shape is then inverted, blurred and cut back to the inside of
 * the original shape, and the source is cleared and rebuilt from the three blurred layers. One
 * shared instance holds the paints and blur filters built from a single resource radius.
 * drawOutline swaps the mask filter on the shared outlinePaint on each call.
 */
package app.drag;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.SparseArray;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class OutlineRenderer {
    public final Canvas canvas = new Canvas();
    public final Paint bitmapPaint;
    public final SparseArray<Bitmap> bitmaps;
    public final BlurMaskFilter outerBlur;
    public final BlurMaskFilter shadowBlur;
    public final BlurMaskFilter normalBlur;
    public final Paint outlinePaint;
    public final Paint clearPaint;
    public volatile static OutlineRenderer instance;

    public OutlineRenderer(Context context) {
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        bitmaps = new SparseArray<>(4);
        Resources resources = context.getResources();
        // Every blur filter below uses this one pixel radius.
        float radius = resources.getDimensionPixelSize(2131168436);
        outerBlur = new BlurMaskFilter(radius, BlurMaskFilter.Blur.OUTER);
        normalBlur = new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL);
        shadowBlur = new BlurMaskFilter(radius, BlurMaskFilter.Blur.OUTER);
        // DST_OUT erases the destination wherever this paint draws opaque pixels, which is used to
        // cut holes in blurred layers.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    public static OutlineRenderer getInstance(Context context) {
        if (instance == null) {
            synchronized (OutlineRenderer.class) {
                if (instance == null) {
                    instance = new OutlineRenderer(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void drawOutline(Bitmap source, Canvas memoryCanvas) {
        // Precondition: the byte buffer below assumes one alpha byte per pixel.
        if (source.getConfig() != Bitmap.Config.ALPHA_8) {
            throw new RuntimeException("Outline blue is only supported on alpha bitmaps");
        }

        int width = source.getWidth();
        int height = source.getHeight();

        int size = width * height;
        ByteBuffer buffer = ByteBuffer.wrap(new byte[size]);
        ((Buffer) buffer).rewind();
        source.copyPixelsToBuffer(buffer);

        // 清除低于阈值的透明度
        for (int i = 0; i < size; i++) {
            // Masking with 0xFF turns the signed byte into 0..255. Anything under 188 is zeroed,
            // so an alpha of 150 is cleared while 200 is kept.
            int alpha = buffer.get(i) & 0xFF;
            if (alpha < 0xBC) {
                buffer.put(i, (byte) 0x00);
            }
        }
        ((Buffer) buffer).rewind();
        source.copyPixelsFromBuffer(buffer);

        outlinePaint.setMaskFilter(outerBlur);
        int[] outerOffset = new int[2];
        // extractAlpha with a blur returns a bitmap larger than the source, and the offset
        // (negative) tells where its origin sits relative to the source.
        Bitmap outer = source.extractAlpha(outlinePaint, outerOffset);

        outlinePaint.setMaskFilter(shadowBlur);
        int[] shadowOffset = new int[2];
        Bitmap shadow = source.extractAlpha(outlinePaint, shadowOffset);

        memoryCanvas.setBitmap(source);
        // SRC_OUT with opaque black inverts the alpha. The shape becomes transparent and the area
        // around it opaque.
        memoryCanvas.drawColor(0xff000000, PorterDuff.Mode.SRC_OUT);

        outlinePaint.setMaskFilter(normalBlur);
        int[] blurOffset = new int[2];
        // Blurring the inverted shape makes a glow that bleeds inward across the shape's edges.
        Bitmap normalBlurMap = source.extractAlpha(outlinePaint, blurOffset);

        memoryCanvas.setBitmap(normalBlurMap);
        // The inverted source is shifted by the blur offset to line up with normalBlurMap, and it
        // erases the blur outside the original shape.
        memoryCanvas.drawBitmap(source, -blurOffset[0], -blurOffset[1], clearPaint);
        // The shifted source does not cover the blur's left and top margins, so those strips are
        // cleared separately.
        memoryCanvas.drawRect(0, 0, -blurOffset[0], normalBlurMap.getHeight(), clearPaint);
        memoryCanvas.drawRect(0, 0, normalBlurMap.getWidth(), -blurOffset[1], clearPaint);
        memoryCanvas.setBitmap(source);

        // The source is wiped, then the three layers are drawn back at their offsets. Parts that
        // fall outside the source bounds are clipped.
        memoryCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        memoryCanvas.drawBitmap(normalBlurMap, blurOffset[0], blurOffset[1], bitmapPaint);
        memoryCanvas.drawBitmap(outer, outerOffset[0], outerOffset[1], bitmapPaint);
        memoryCanvas.drawBitmap(shadow, shadowOffset[0], shadowOffset[1], bitmapPaint);

        // The canvas is detached and the temporary bitmaps are recycled, leaving only the
        // rewritten source.
        memoryCanvas.setBitmap(null);
        shadow.recycle();
        outer.recycle();
        normalBlurMap.recycle();
    }
}
