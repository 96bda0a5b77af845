/*
 * Abstract margin layout params that give a dragged child two positions: a grid cell (cellX,
 * cellY) and a separate pixel position (posX, posY). The constructors only pass through to
 * MarginLayoutParams, and each accessor reads or writes one field with no range checks.
 */
package com.evmerel.fenvatec.ui.dragndrop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public abstract class VSDragViewLayoutParams extends ViewGroup.MarginLayoutParams {
    protected int cellX;
    protected int cellY;
    protected int posX;
    protected int posY;

    public VSDragViewLayoutParams(int width, int height) {
        super(width, height);
    }

    public VSDragViewLayoutParams(Context c, AttributeSet attrs) {
        super(c, attrs);
    }

    public VSDragViewLayoutParams(ViewGroup.LayoutParams source) {
        super(source);
    }

    public void setCellX(int cellX) {
        this.cellX = cellX;
    }

    public int getCellX() {
        return this.cellX;
    }

    public void setCellY(int cellY) {
        this.cellY = cellY;
    }

    public int getCellY() {
        return this.cellY;
    }

    /**
     * getX and getY return the pixel position, not the cell; use getCellX and getCellY for the
     * grid slot.
     */
    public int getX() {
        return this.posX;
    }

    public int getY() {
        return this.posY;
    }

    public void setX(int x) {
        this.posX = x;
    }

    public void setY(int y) {
        this.posY = y;
    }
}
