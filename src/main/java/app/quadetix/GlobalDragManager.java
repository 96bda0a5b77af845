/*
 * Holds, in one lazily created shared instance, the GlobalDragView being dragged and the point
 * where the pointer went down. It also measures how far a pointer has moved from that point.
 */
package app.quadetix;

import android.graphics.PointF;

import log2.Logger;

public final class GlobalDragManager {

    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built object.
     */
    public static volatile GlobalDragManager instance = null;

    public GlobalDragView dragItem = null;// 当前正在拖动的应用对象

    /**
     * One PointF is reused for every press: setDownPoint overwrites it, and getDownPoint returns
     * this same object.
     */
    public PointF downPoint = new PointF(); // 鼠标按下位置

    public static GlobalDragManager getInstance() {
        if (instance == null) {
            synchronized (GlobalDragManager.class) {
                if (instance == null) {
                    instance = new GlobalDragManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取拖拽对象操作
     *
     * @return GlobalDragView
     */
    public GlobalDragView getDragItem() {
        return dragItem;
    }

    /**
     * 设置拖拽对象
     *
     * @param item
     */
    public void setDragItem(GlobalDragView item) {
        this.dragItem = item;
    }

    /**
     * 设置鼠标点击位置，计算拖拽阈值之用
     *
     * @param x
     * @param y
     */
    public void setDownPoint(final float x, final float y) {
        downPoint.set(x, y);
    }

    /**
     * 计算当前拖拽的距离，用于判断鼠标拖拽响应阈值
     *
     * @param x
     * @param y
     * @return boolean
     */
    public boolean isDragBeyondThreshold(final int threshold, final float x, final float y) {
        Logger.info2("GlobalDragManager", "threshold = " + threshold + ",x = " + x + ",y = " + y);
        Logger.info2("GlobalDragManager", "mDownPoint.x = " + downPoint.x + ",mDownPoint.y = " + downPoint.y);
        // Straight-line distance, compared strictly against threshold. For example, down (10, 10)
        // and now (13, 14) give a gap of 5, so threshold 5 returns false and threshold 4 returns
        // true.
        double gap = Math.hypot(x - downPoint.x, y - downPoint.y);
        Logger.info2("GlobalDragManager", "gap = " + gap);
        if (gap > threshold) {
            return true;
        }
        return false;
    }

    public PointF getDownPoint() {
        return this.downPoint;
    }
}
