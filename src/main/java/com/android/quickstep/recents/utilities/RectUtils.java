/*
 * Static helpers that change Rect and RectF bounds in place: swapping axes to move a rect between
 * a portrait and a landscape frame, rotating it about a pivot, scaling it about its centre and
 * moving its top edge. changeCoordinate picks one of the axis swaps from a Surface rotation
 * constant, and every method mutates the rect it is given.
 */
package com.android.quickstep.recents.utilities;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Surface;

public class RectUtils {

    /**
     * 将该Rect的边界顶点根据给定的坐标系，顺时针旋转 270 度
     * @param rect
     */
    public static void exchange270(Rect container, Rect rect) {
        int left = rect.left;
        int right = rect.right;
        // Maps each point (x, y) to (H - y, x), where H is the container height. For example,
        // height 2400 turns (100, 200, 300, 600) into (1800, 100, 2200, 300), so width and height
        // trade places.
        rect.left = container.height() - rect.bottom;
        rect.right = container.height() - rect.top;
        rect.top = left;
        rect.bottom = right;
    }

    public static void exchange270(Rect container, RectF rect) {
        float left = rect.left;
        float right = rect.right;
        rect.left = container.height() - rect.bottom;
        rect.right = container.height() - rect.top;
        rect.top = left;
        rect.bottom = right;
    }

    /**
     * 将该Rect的边界顶点根据给定的坐标系，顺时针旋转 90 度
     * @param rect
     */
    public static void exchange90(Rect container, Rect rect) {
        int left = rect.left;
        // Maps each point (x, y) to (y, W - x), where W is the container width. For example, width
        // 1080 turns (100, 200, 300, 600) into (200, 780, 600, 980). Only left is saved, because
        // right is read before it is overwritten.
        rect.left = rect.top;
        rect.top = container.width() - rect.right;
        rect.right = rect.bottom;
        rect.bottom = container.width() - left;
    }

    public static void exchange90(Rect container, RectF rect) {
        float left = rect.left;
        rect.left = rect.top;
        rect.top = container.width() - rect.right;
        rect.right = rect.bottom;
        rect.bottom = container.width() - left;
    }

    public static void rotateRect(int angle, int pivotX, int pivotY, Rect rect) {
        RectF rectF = new RectF(rect);
        Matrix matrix = new Matrix();
        matrix.setRotate(angle, pivotX, pivotY);
        // mapRect replaces the rect with the axis-aligned bounds of its rotated corners, so an
        // angle that is not a multiple of 90 gives a larger rect.
        matrix.mapRect(rectF);
        rect.set((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
    }

    public static void rotateRect(int angle, float pivotX, float pivotY, RectF rect) {
        RectF rectF = new RectF(rect);
        Matrix matrix = new Matrix();
        matrix.setRotate(angle, pivotX, pivotY);
        matrix.mapRect(rectF);
        rect.set((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
    }

    public static void centerScale(Rect rect, float factor) {
        // Each side moves in by half the size lost. For example, width 200 and factor 0.8 give 200
        // * 0.2 / 2 = 20 per side, leaving 160. A factor above 1 gives a negative inset and grows
        // the rect.
        int offset = (int)((rect.width() * (1 - factor)) * 0.5f);
        int y = (int)((rect.height() * (1 - factor)) * 0.5f);
        rect.inset(offset, y);
    }

    public static void centerScale(RectF rect, float factor) {
        int offset = (int)((rect.width() * (1 - factor)) * 0.5f);
        int y = (int)((rect.height() * (1 - factor)) * 0.5f);
        rect.inset(offset, y);
    }

    /**
     *根据给定的坐标系转换到指定坐标系
     * caution 只支持三种典型坐标系示例：
     * （0, 0） | SOUTH_WEST   | SOUTH_EAST   |
     * ------------------------------------
     *          | NORTH_WEST   | NORTH_EAST   |(width * height)
     * @param container for example NORTH_WEST
     * @param rect for example  SOUTH_EAST
     * @param type
     */
    public static void changeCoordinate(Rect container, Rect rect, int type) {
        // Only ROTATION_90 and ROTATION_270 change the rect; any other value leaves it untouched.
        if (type == Surface.ROTATION_90) {
            exchange90(container, rect);
        } else if (type == Surface.ROTATION_270) {
            exchange270(container, rect);
        }
    }

    public static void changeCoordinate(Rect container, RectF rect, int type) {
        if (type == Surface.ROTATION_90) {
            exchange90(container, rect);
        } else if (type == Surface.ROTATION_270) {
            exchange270(container, rect);
        }
    }

    public static void insetTop(Rect rect, int top) {
        // A positive value moves the top edge down and shortens the rect.
        rect.top += top;
    }

    public static void insetTop(RectF rect, int top) {
        rect.top += top;
    }
}
