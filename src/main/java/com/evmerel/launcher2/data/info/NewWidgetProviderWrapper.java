/*
 * Extends WidgetProviderWrapper with placement values for a widget entry: container, cell
 * position, span, displayed column and row counts, item and display type, and a home-page flag.
 * Every added field is a protected value behind a plain getter and setter with no checks. Most
 * start at -1 until a setter runs, the container starts at -105 and the home-page flag starts
 * false.
 */
package com.evmerel.launcher2.data.info;

import android.content.ComponentName;

public class NewWidgetProviderWrapper extends WidgetProviderWrapper {

    /**
     * Protected, so subclasses can set these values directly without the setters.
     */
    protected boolean mInHomePage = false;
    protected int mContainer = -105;
    /**
     * Span and displayed column/row are stored separately and never derived from each other, so
     * setting one pair leaves the other unchanged.
     */
    protected int mSpanX = -1;
    protected int mSpanY = -1;
    /**
     * 组件实际显示的单元格宽度
     */
    protected int mColumn = -1;
    /**
     * 组件实际显示的单元格高度
     */
    protected int mRow = -1;
    protected int mCellX = -1;
    /**
     * widget的位置Y
     */
    protected int mCellY = -1;

    /**
     * Item type of the widget entry (2 for a preset app widget).
     */
    protected int mItemType = -1;
    /**
     * How the entry is shown (2 for a preset app widget).
     */
    protected int mDisplayType = -1;

    /**
     * Stores any int with no check against known item types.
     */
    public void setItemType(int itemType) {
        mItemType = itemType;
    }

    public int getItemType() {
        return mItemType;
    }

    public void setDisplayType(int displayType) {
        mDisplayType = displayType;
    }

    public int getDisplayType() {
        return mDisplayType;
    }

    public NewWidgetProviderWrapper() {
        super();
    }

    /**
     * Both constructors only delegate to the parent, so the placement fields keep their defaults
     * until set.
     */
    public NewWidgetProviderWrapper(int id, String packageName, ComponentName cn) {
        super(id, packageName, cn);
    }

    public int getCellX() {
        return mCellX;
    }

    public int getCellY() {
        return mCellY;
    }

    public int getColumn() {
        return mColumn;
    }

    public int getContainer() {
        return mContainer;
    }

    public int getRow() {
        return mRow;
    }

    public int getSpanX() {
        return mSpanX;
    }

    public int getSpanY() {
        return mSpanY;
    }

    public boolean isInHomePage() {
        return mInHomePage;
    }

    public void setCellX(int cellX) {
        mCellX = cellX;
    }

    public void setCellY(int cellY) {
        mCellY = cellY;
    }

    public void setColumn(int column) {
        mColumn = column;
    }

    /**
     * No check is made; any int replaces the -105 default.
     */
    public void setContainer(int container) {
        mContainer = container;
    }

    public void setInHomePage(boolean inHomePage) {
        mInHomePage = inHomePage;
    }

    public void setRow(int row) {
        mRow = row;
    }

    public void setSpanX(int spanX) {
        mSpanX = spanX;
    }

    public void setSpanY(int spanY) {
        mSpanY = spanY;
    }

}
