/*
 * Every accessor reads or writes one public field directly, so assigning a field and calling its
 * setter have the same effect, and no field is derived from another.
 */
package com.evmerel.launcher2.data.info;

/**
 * Mutable size and display state that LauncherActivityViewParent keeps for each widget view. No checks
 * are made on the values, and title and subtitle have setters but no getters.
 */
public class LauncherAppWidgetViewInfo {
    /**
     * Width and height are stored as given; nothing here derives them from spanX or spanY, or the
     * reverse.
     */
    public int width;
    public int height;
    public boolean selected = false;
    public int screenIndex;
    public int containerId;
    public int type;
    public String title;
    public String subtitle;
    /**
     * The id is a long, while the cell, span, screen and container fields are ints.
     */
    public long id;
    public int cellX;
    public int cellY;
    public int spanX;
    public int spanY;

    /**
     * alpha and scale have no initializer and therefore start at 0, not 1.
     */
    public float alpha;
    public float scale;
    /**
     * hidden and visible are independent flags: a new instance has both false, and setting one
     * never changes the other.
     */
    public boolean hidden = false;
    public boolean visible;
    public boolean locked = false;
    public boolean pinned = false;

    /**
     * Leaves every number at 0, every string null, and every flag false.
     */
    public LauncherAppWidgetViewInfo() {

    }

    public void setSpanX(int spanX) {
        this.spanX = spanX;
    }

    public int getSpanX() {
        return spanX;
    }

    public int getSpanY() {
        return spanY;
    }

    public boolean isHidden() {
        return hidden;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getScreenIndex() {
        return screenIndex;
    }

    public void setScreenIndex(int screenIndex) {
        this.screenIndex = screenIndex;
    }

    public int getContainerId() {
        return containerId;
    }

    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getCellX() {
        return cellX;
    }

    public void setCellX(int cellX) {
        this.cellX = cellX;
    }

    public int getCellY() {
        return cellY;
    }

    public void setCellY(int cellY) {
        this.cellY = cellY;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setSpanY(int spanY) {
        this.spanY = spanY;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }
}
