/*
 * Plain holder of four icon display settings (size, style, shape and title visibility), each
 * paired with a last value. Nothing here copies a current value into its last partner, so callers
 * must keep the pairs in step. toString prints both values of every pair under its own labels.
 */
package com.evmerel.launcher2.data.info;

public class IconStyleInfo {
    public int iconSize;       // 图标大小
    /**
     * The last* fields are independent ints that keep the default 0, like their partners, until
     * their own setters write them.
     */
    public int lastIconSize;
    public int iconStyle;     // 图标样式
    public int lastIconStyle;
    public int iconShape;     // 图标形状
    public int lastIconShape;
    public int titleShow;      // 图标标题显示
    public int lastTitleShow;

    public int getIconShape() {
        return iconShape;
    }

    public int getIconSize() {
        return iconSize;
    }

    public int getIconStyle() {
        return iconStyle;
    }

    public int getTitleShow() {
        return titleShow;
    }

    public int getLastIconShape() {
        return lastIconShape;
    }

    public int getLastIconSize() {
        return lastIconSize;
    }

    public int getLastIconStyle() {
        return lastIconStyle;
    }

    public int getLastTitleShow() {
        return lastTitleShow;
    }

    public void setIconShape(int iconShape) {
        this.iconShape = iconShape;
    }

    public void setIconSize(int iconSize) {
        this.iconSize = iconSize;
    }

    public void setIconStyle(int iconStyle) {
        this.iconStyle = iconStyle;
    }

    public void setTitleShow(int titleShow) {
        this.titleShow = titleShow;
    }

    public void setLastIconShape(int lastIconShape) {
        this.lastIconShape = lastIconShape;
    }

    public void setLastIconSize(int lastIconSize) {
        this.lastIconSize = lastIconSize;
    }

    public void setLastIconStyle(int lastIconStyle) {
        this.lastIconStyle = lastIconStyle;
    }

    public void setLastTitleShow(int lastTitleShow) {
        this.lastTitleShow = lastTitleShow;
    }

    /**
     * The labels in this output differ from the field names, so logs must be searched by these
     * labels.
     */
    @Override
    public String toString() {
        return "IconStyleParameterInfo{" +
                "mIconSizeValue=" + iconSize +
                ", mLastIconSizeValue=" + lastIconSize +
                ", mIconStyleValue=" + iconStyle +
                ", mLastIconStyleValue=" + lastIconStyle +
                ", mIconShapeValue=" + iconShape +
                ", mLastIconShapeValue=" + lastIconShape +
                ", mIconTitleShowValue = " + titleShow +
                ", mLastIconTitleShowValue = " + lastTitleShow +
                '}';
    }
}
