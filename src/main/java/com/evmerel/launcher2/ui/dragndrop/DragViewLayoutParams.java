/*
 * Margin layout parameters that also carry a grid cell (cellX, cellY) and a second integer pair
 * (x, y). Each is read and written through plain getters and setters with no checks. The class is
 * abstract, so a subclass must be used. The three constructors forward to MarginLayoutParams for
 * XML attributes, for an explicit width and height, or for an existing params object.
 */
package com.evmerel.launcher2.ui.dragndrop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public abstract class DragViewLayoutParams extends ViewGroup.MarginLayoutParams {
    public int cellX;
    public int cellY;
    public int x;
    public int y;

    public DragViewLayoutParams(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getCellX() {
        return this.cellX;
    }

    public int getCellY() {
        return this.cellY;
    }

    public void setCellX(int cellX) {
        this.cellX = cellX;
    }

    public void setCellY(int cellY) {
        this.cellY = cellY;
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public DragViewLayoutParams(int width, int height) {
        super(width, height);
    }

    public DragViewLayoutParams(ViewGroup.LayoutParams params) {
        super(params);
    }
}
