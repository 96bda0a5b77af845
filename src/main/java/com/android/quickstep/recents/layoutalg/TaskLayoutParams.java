/*
 * Holds the geometry computed for laying out recent-task thumbnail cards: window and card bounds,
 * head strip height, scaled card size, edges, gaps, row count and a separate single-card scale. A
 * calculator fills a fresh instance on each call, and readers use the public fields directly.
 * Nothing here checks or derives values, and scaleRelativeFull is the only field that starts
 * non-zero, at 1.0.
 */
package com.android.quickstep.recents.layoutalg;

import android.graphics.Rect;

/**
 * 任务卡片缩略图布局的参数
 */
public class TaskLayoutParams {


    //窗口的矩形（横屏时的宽度可能为可用宽度）
    public Rect windowRect;
    //任务缩略图展示在区域的矩形
    public Rect taskLayoutBounds;

    //任务头部高度
    public int taskHeadHeight;

    //正方形旋转时对应的横向的窗口的宽度
    public int rotationWindowWidth;

    //正方形旋转时对应的横向的任务缩略图展示在区域的矩形
    public Rect rotationTaskLayoutBounds;

    //任务缩率区相对于完整窗口的缩放值（原始大小的缩放，不包括layout的缩放）
    public float scaleRelativeFull = 1.0f;

    //缩放值
    public float scale;
    /**
     * Card width after applying scale to taskLayoutBounds; the calculators truncate it to int, so
     * 660 * 0.54 = 356.4 becomes 356.
     */
    public int scaledTaskWidth;
    public int scaledTaskHeight;

    //最顶部任务卡片的上边距，Y轴
    public int edgeTop;

    //侧边边距左右侧（最小边的）
    public int edgeH;

    //行数
    public int rows;

    //行距
    public int rowGap;
    //列距
    public int colGap;

    //单列布局的缩放值
    public float oneScale;
    /**
     * Card size for the single-card layout, taken from taskLayoutBounds at oneScale rather than
     * scale.
     */
    public int oneScaledTaskWidth;
    public int oneScaledTaskHeight;

    /**
     * Top of the single card; the portrait multi-window calculator centers the oneScale-sized card
     * vertically inside taskLayoutBounds.
     */
    public int oneEdgeTop;

    /**
     * Number of cards that fit wholly across rotationWindowWidth after edgeH. It is only set by
     * calculators that run the column-counting loop, and otherwise stays 0.
     */
    public int fullVisualCols;

    //底部任务卡片的下边距，Y轴
    public int edgeBottom;

    @Override
    public String toString() {
        // scaleRelativeFull and edgeBottom are left out of this string.
        return "TaskLayoutParams{" +
                "windowRect=" + windowRect +
                ", taskLayoutBounds=" + taskLayoutBounds +
                ", taskHeadHeight=" + taskHeadHeight +
                ", rotationWindowWidth=" + rotationWindowWidth +
                ", rotationTaskLayoutBounds=" + rotationTaskLayoutBounds +
                ", scale=" + scale +
                ", scaledTaskWidth=" + scaledTaskWidth +
                ", scaledTaskHeight=" + scaledTaskHeight +
                ", edgeTop=" + edgeTop +
                ", edgeH=" + edgeH +
                ", rows=" + rows +
                ", rowGap=" + rowGap +
                ", colGap=" + colGap +
                ", oneScale=" + oneScale +
                ", oneScaledTaskWidth=" + oneScaledTaskWidth +
                ", oneScaledTaskHeight=" + oneScaledTaskHeight +
                ", oneEdgeTop=" + oneEdgeTop +
                ", fullVisualCols=" + fullVisualCols +
                '}';
    }
}
