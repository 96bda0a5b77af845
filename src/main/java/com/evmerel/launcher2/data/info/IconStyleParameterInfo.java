/*
 * Holds the current and previous values of four icon settings (size, style, shape and title
 * display) as plain ints. Each current value has a matching "last" field, and the two are set
 * separately; nothing here keeps them in step.
 */
package com.evmerel.launcher2.data.info;

public class IconStyleParameterInfo {
    /**
     * Fields are package-private, so classes in this package can read and write them without the
     * accessors.
     */
    int mIconShapeValue;
    int mIconSizeValue;
    int mIconStyleValue;
    int mIconTitleShowValue;
    int mLastIconShapeValue;
    int mLastIconSizeValue;
    int mLastIconStyleValue;
    int mLastIconTitleShowValue;

    public int getIconShape() {
        return this.mIconShapeValue;
    }

    public int getIconSize() {
        return this.mIconSizeValue;
    }

    public int getIconStyle() {
        return this.mIconStyleValue;
    }

    public int getIconTitleShowValue() {
        return this.mIconTitleShowValue;
    }

    public int getLastIconShape() {
        return this.mLastIconShapeValue;
    }

    public int getLastIconSize() {
        return this.mLastIconSizeValue;
    }

    public int getLastIconStyle() {
        return this.mLastIconStyleValue;
    }

    public int getLastIconTitleShowValue() {
        return this.mLastIconTitleShowValue;
    }

    public void setIconShape(int i) {
        this.mIconShapeValue = i;
    }

    public void setIconSize(int i) {
        this.mIconSizeValue = i;
    }

    public void setIconStyle(int i) {
        this.mIconStyleValue = i;
    }

    public void setIconTitleShowValue(int i) {
        this.mIconTitleShowValue = i;
    }

    public void setLastIconShape(int i) {
        this.mLastIconShapeValue = i;
    }

    public void setLastIconSize(int i) {
        this.mLastIconSizeValue = i;
    }

    public void setLastIconStyle(int i) {
        this.mLastIconStyleValue = i;
    }

    public void setLastIconTitleShowValue(int i) {
        this.mLastIconTitleShowValue = i;
    }

    /**
     * Lists all eight values, each current value followed by its last value, except that shape
     * comes after style.
     */
    public String toString() {
        return "IconStyleParameterInfo{mIconSizeValue=" + this.mIconSizeValue + ", mLastIconSizeValue=" + this.mLastIconSizeValue + ", mIconStyleValue=" + this.mIconStyleValue + ", mLastIconStyleValue=" + this.mLastIconStyleValue + ", mIconShapeValue=" + this.mIconShapeValue + ", mLastIconShapeValue=" + this.mLastIconShapeValue + ", mIconTitleShowValue = " + this.mIconTitleShowValue + ", mLastIconTitleShowValue = " + this.mLastIconTitleShowValue + '}';
    }
}
