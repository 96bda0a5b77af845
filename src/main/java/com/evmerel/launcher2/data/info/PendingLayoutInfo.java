/*
 * Holds a pending item's grid placement (container, screen, cell position, span and rank) together
 * with a pending flag, on top of PendingComponentInfo; each of these values is a plain field with
 * a matching setter.
 */
package com.evmerel.launcher2.data.info;

/**
 * 等待布局类，目前包含基本信息和是否等待的属性
 */
public class PendingLayoutInfo extends PendingComponentInfo {

    // 是否等待状态
    public boolean pending;
    public int rank;
    //表格宽度和高度
    public int spanX;
    public int spanY;
    //具体横纵坐标
    public int cellX;
    public int cellY;
    //屏页索引
    public int screen;
    //容器ID
    public int container;

    /**
     * The defaults mark the placement as unset: container, screen, cells and spans are -1, rank is
     * -105 and pending is false until callers fill them in.
     */
    public PendingLayoutInfo() {
        super();
        pending = false;
        rank = -105;
        container = -1;
        screen = -1;

        cellX = -1;
        cellY = -1;
        spanX = -1;
        spanY = -1;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public void setContainer(int container) {
        this.container = container;
    }

    public void setScreen(int screen) {
        this.screen = screen;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setCellX(int cellX) {
        this.cellX = cellX;
    }

    public void setCellY(int cellY) {
        this.cellY = cellY;
    }

    public void setSpanX(int spanX) {
        this.spanX = spanX;
    }

    public void setSpanY(int spanY) {
        this.spanY = spanY;
    }
}
