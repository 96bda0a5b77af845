/*
 * Geometry helpers for task rectangles, each changing its Rect or RectF argument in place. They
 * scale a rectangle about its centre, move its top edge, and map coordinates between rotated
 * frames. changeCoordinate chooses between the 90° and 270° origin swaps. rotateRect replaces a
 * rectangle with the integer-truncated bounding box of its rotated copy.
 */
package com.android.quickstep.recents.utils;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * RectUtils
 **/
public class RectUtils {

    /**
     * 调整rect的大小，居中缩放
     */
    public static void centerScale(Rect rect, float scale) {
        // Each side moves in by half the removed size. For example, 100x200 at scale 0.8 insets by
        // (10, 20) to give 80x160. A scale above 1 gives negative insets and enlarges the rect.
        rect.inset((int) ((1 - scale) * rect.width() * 0.5f), (int) ((1 - scale) * rect.height() * 0.5f));
    }

    /**
     * 考虑屏幕旋转，对坐标系原点进行变换
     * 屏幕旋转时Launcher坐标系不会改变，但是view真实位置却变了
     * @param rect rect坐标
     * @param visibleRotation 旋转角度
     */
    public static void changeCoordinate(Rect bounds, Rect rect, int visibleRotation) {
        // Only 1 and 3 change the rect. Any other value leaves it as it is.
        if (visibleRotation == 1) {
            exchange90(bounds, rect);
        } else if (visibleRotation == 3) {
            exchange270(bounds, rect);
        }
    }

    /**
     * 90°变换原点
     */
    public static void exchange90(Rect bounds, Rect rect) {
        // Example: with bounds width 1080, rect (100,200,300,400) becomes (200,780,400,980). The
        // old left is saved because it is needed for the new bottom after left is overwritten.
        int temp = rect.left;
        rect.left = rect.top;
        rect.top = bounds.width() - rect.right;
        rect.right = rect.bottom;
        rect.bottom = bounds.width() - temp;
    }

    /**
     * 270°变换原点
     */
    public static void exchange270(Rect bounds, Rect rect) {
        // Example: with bounds height 2400, rect (100,200,300,400) becomes (2000,100,2200,300).
        // Left and right are saved before they are overwritten.
        int temp = rect.left;
        int temp1 = rect.right;
        rect.left = bounds.height() - rect.bottom;
        rect.right = bounds.height() - rect.top;
        rect.top = temp;
        rect.bottom = temp1;
    }

    /**
     * 调整rect的大小，居中缩放
     */
    public static void centerScale(RectF rect, float scale) {
        // The inset amounts are cast to int, so fractional insets are dropped even though the rect
        // holds floats.
        rect.inset((int) ((1 - scale) * rect.width() * 0.5f), (int) ((1 - scale) * rect.height() * 0.5f));
    }

    /**
     * 顶部内缩一个高度
     */
    public static void insetTop(RectF rect, int height) {
        // A negative height moves the top edge up, enlarging the rect.
        rect.top += height;
    }

    /**
     * 顶部内缩一个高度
     */
    public static void insetTop(Rect rect, int height) {
        rect.top += height;
    }

    /**
     * 90°变换原点，RectF版本
     */
    public static void exchange90(Rect bounds, RectF rect) {
        float temp = rect.left;
        rect.left = rect.top;
        rect.top = bounds.width() - rect.right;
        rect.right = rect.bottom;
        rect.bottom = bounds.width() - temp;
    }

    /**
     * 270°变换原点，RectF版本
     */
    public static void exchange270(Rect bounds, RectF rect) {
        float temp = rect.left;
        float temp1 = rect.right;
        rect.left = bounds.height() - rect.bottom;
        rect.right = bounds.height() - rect.top;
        rect.top = temp;
        rect.bottom = temp1;
    }

    /**
     * 考虑屏幕旋转，对坐标系原点进行变换，RectF版本
     * @param rect rect坐标
     * @param visibleRotation 旋转角度
     */
    public static void changeCoordinate(Rect bounds, RectF rect, int visibleRotation) {
        // Works like the Rect version: 1 and 3 swap, any other value changes nothing.
        if (visibleRotation == 1) {
            exchange90(bounds, rect);
        } else if (visibleRotation == 3) {
            exchange270(bounds, rect);
        }
    }

    /**
     * 绕中心点旋转rect，RectF版本
     *
     * @param rotation 旋转角度
     * @param pivotX   中心点x坐标
     * @param pivotY   中心点y坐标
     */
    public static void rotateRect(int rotation, float pivotX, float pivotY, RectF rect) {
        // The rect is mapped on a copy. mapRect stores the axis-aligned bounding box of the
        // rotated corners. For example, (0,0,100,50) rotated 90 about (0,0) becomes (-50,0,0,100).
        RectF rectF = new RectF(rect);
        Matrix matrix = new Matrix();
        matrix.setRotate(rotation, pivotX, pivotY);
        matrix.mapRect(rectF);
        // Each edge is cast to int, so the float result is truncated toward zero before it is
        // written back.
        rect.set((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
    }

    /**
     * 绕中心点旋转rect
     *
     * @param rotation 旋转角
     * @param pivotX   中心点x坐标
     * @param pivotY   中心点y坐标
     */
    public static void rotateRect(int rotation, int pivotX, int pivotY, Rect rect) {
        RectF rectF = new RectF(rect);
        Matrix matrix = new Matrix();
        matrix.setRotate(rotation, pivotX, pivotY);
        matrix.mapRect(rectF);
        // Truncation toward zero can shift a negative edge by up to one pixel, compared with
        // rounding.
        rect.set((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
    }
}
