/*
 * Builds new ARGB_8888 bitmaps from a source bitmap by scaling a canvas, clipping it to a rounded
 * rectangle and drawing the source through a CopyableBitmapDrawable. createClippedBitmap takes the
 * scale, insets, shift and corner radii as arguments. createBitmapForInfo reads the output size,
 * state flags and radii from a LauncherAppWidgetViewInfo and gets its clip area from
 * WidgetRectHelper.computeContentRect. Both log and return null when the source bitmap or context
 * is null.
 */
package app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import app.util3.CopyableBitmapDrawable;

import com.evmerel.launcher2.data.info.LauncherAppWidgetViewInfo;

import log2.Logger;

/**
 * 窗口小部件相关的位图基础函数
 */
public class AppWidgetBitmapUtil {

    /**
     *  1.切圆角
     *  2.缩放、截取指定区域的位图控价
     * @param context 安卓上下文
     * @param srcBitmap 原位图对象
     * @param scaleX X方向的目标缩放比例
     * @param scaleY Y方向的目标缩放比例
     * @param minCropX X方向的裁剪边距
     * @param minCropY Y方向的裁剪边距
     * @param maxCropY Y方向的平移量
     * @param maxCropX X方向的平移量
     * @param outerRadiusX 切圆角x轴
     * @param outerRadiusY 切圆角Y轴
     * @param type 类型，仅输出到日志
     * @return 导出处理后的位图
     */
    public static Bitmap createClippedBitmap(Context context, Bitmap srcBitmap, float scaleX, float scaleY,
                                             int minCropX, int minCropY, int maxCropY, int maxCropX,
                                             float outerRadiusX, float outerRadiusY, int type) {
        if (null == srcBitmap) {
            Logger.d(TAG, "srcBitmap == null");
            return null;
        }
        if (null == context) {
            Logger.d(TAG, "context == null");
            return null;
        }
        int width = srcBitmap.getWidth();
        int height = srcBitmap.getHeight();
        Logger.d(TAG, "srcBitmap " + srcBitmap + ";" + width + ";" + height
                + "; " + scaleX + "; " + scaleY + "; " + minCropX + "; " + minCropY
                + "; " + maxCropX + "; " + maxCropY + "; " + outerRadiusX + ": " + outerRadiusY + ", " + type);

        // The output size is the source size times the scale, truncated: a 101 by 60 source at 0.5
        // gives a 50 by 30 bitmap. A size that truncates to zero makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap((int) (width * scaleX), (int) (height * scaleY),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas();
        canvas.setBitmap(bitmap);

        // Scaling first lets the clip path and the drawable below be given in source pixels, which
        // the canvas maps into the output size.
        canvas.scale(scaleX, scaleY);

        Path path = new Path();
        RectF rect = new RectF();
        // The clip is inset by minCropX on the left and right and by minCropY on the top and
        // bottom: a 200 wide source with minCropX 10 keeps columns 10 to 190.
        rect.left = minCropX;
        rect.right = width - minCropX;
        rect.top = minCropY;
        rect.bottom = height - minCropY;
        path.addRoundRect(rect, outerRadiusX, outerRadiusY, Path.Direction.CW);
        canvas.clipPath(path);

        CopyableBitmapDrawable drawable = new CopyableBitmapDrawable(context.getResources(), srcBitmap);
        // The drawable's old bounds are saved so they can be restored once it has been drawn at
        // the full source size.
        Rect bounds = drawable.getBounds();
        drawable.setBounds(new Rect(0, 0, width, height));
        // The translate comes after clipPath, so it shifts only the drawn image by maxCropX and
        // maxCropY while the clip stays where it was set.
        canvas.translate(maxCropX, maxCropY);
        drawable.draw(canvas);
        drawable.setBounds(bounds);

        return bitmap;
    }

    /**
     * 按照信息对象给出的尺寸与状态缩放并裁剪位图
     */
    public static Bitmap createBitmapForInfo(Context context, Bitmap srcBitmap,
                                             LauncherAppWidgetViewInfo info) {
        if (null == srcBitmap) {
            Logger.d(TAG, "srcBitmap == null");
            return null;
        }
        if (null == context) {
            Logger.d(TAG, "context == null");
            return null;
        }
        int width = srcBitmap.getWidth();
        int height = srcBitmap.getHeight();
        int bitmapWidth;
        int bitmapHeight;
        // Positive spanX and spanY are taken as the output size in pixels, otherwise the source
        // size is used; maxWidth and maxHeight keep the larger of each pair and size the clip
        // rect.
        if (info.spanX > 0) {
            bitmapWidth = info.spanX;
        } else {
            bitmapWidth = width;
        }
        if (info.spanY > 0) {
            bitmapHeight = info.spanY;
        } else {
            bitmapHeight = height;
        }
        int maxWidth = Math.max(bitmapWidth, width);
        int maxHeight = Math.max(bitmapHeight, height);
        boolean isSelected = info.isSelected();
        int type = info.getCellX();
        boolean isHiddenIcon = info.isHidden();
        boolean isLockIcon = info.isLocked();
        float outerRadiusX = info.getScale();
        float outerRadiusY = info.getScale();
        float mScale = info.getAlpha();
        info.getScreenIndex();
        info.getContainerId();
        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas();
        canvas.setBitmap(bitmap);
        // When selected and the sizes differ, the larger frame is shrunk into the output: a 400 by
        // 200 source with spans 200 by 200 gives a 400 by 200 frame and a scale of 0.5 by 1.0.
        // When not selected, the getScale value scales around the source center instead.
        if (isSelected) {
            if (bitmapWidth != width || bitmapHeight != height) {
                canvas.scale(1.0f * bitmapWidth / maxWidth, 1.0f * bitmapHeight / maxHeight);
            }
        } else {
            canvas.scale(outerRadiusX, outerRadiusY, width / 2, height / 2);
        }
        Path path = new Path();
        // For a selected info this is the whole frame; otherwise its insets come from the flags,
        // the cellX value and the layout state, and getAlpha gives the corner radius.
        Rect contentRect = WidgetRectHelper.computeContentRect(isHiddenIcon, isLockIcon, type, maxWidth, maxHeight, info.isPinned(), isSelected);
        path.addRoundRect(new RectF(contentRect), mScale, mScale, Path.Direction.CW);
        canvas.clipPath(path);

        CopyableBitmapDrawable drawable = new CopyableBitmapDrawable(context.getResources(), srcBitmap);
        Rect bounds = drawable.getBounds();
        drawable.setBounds(new Rect(0, 0, width, height));
        drawable.draw(canvas);
        drawable.setBounds(bounds);
        return bitmap;
    }


    private static final String TAG = "Launcher.AppWidgetBitmapUtil";
}
