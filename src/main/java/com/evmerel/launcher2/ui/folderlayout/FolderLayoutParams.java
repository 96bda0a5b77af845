package com.evmerel.launcher2.ui.folderlayout;

/**
 * Sizes of the folder edit screen: the screen size, the paged area as fractions of it and the
 * header geometry in pixels.
 */
public class FolderLayoutParams {
    private int screenWidth;
    private int screenHeight;
    private float heightRatio;
    private float topMarginRatio;
    private float paddingRatio;
    private int headerTopMargin;
    private int headerPadding;
    private int headerWidth;

    /**
     * Pixels, from the display metrics at the last refresh; 0 before the first one that ran.
     */
    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    /** Height of the paged area as a fraction of the screen height. */
    public float getHeightRatio() {
        return heightRatio;
    }

    /** Top margin of the paged area as a fraction of the screen height. */
    public float getTopMarginRatio() {
        return topMarginRatio;
    }

    /** Horizontal padding of the paged area as a fraction of the screen width. */
    public float getPaddingRatio() {
        return paddingRatio;
    }

    /**
     * Pixels from the top of the screen.
     */
    public int getHeaderTopMargin() {
        return headerTopMargin;
    }

    /**
     * Pixels on each side.
     */
    public int getHeaderPadding() {
        return headerPadding;
    }

    /**
     * Pixels: screen width less the padding on both sides.
     */
    public int getHeaderWidth() {
        return headerWidth;
    }

    /**
     * Package-private, so only classes in this package can change the values.
     */
    void set(int screenWidth, int screenHeight, float heightRatio, float topMarginRatio,
             float paddingRatio, int headerTopMargin, int headerPadding, int headerWidth) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.heightRatio = heightRatio;
        this.topMarginRatio = topMarginRatio;
        this.paddingRatio = paddingRatio;
        this.headerTopMargin = headerTopMargin;
        this.headerPadding = headerPadding;
        this.headerWidth = headerWidth;
    }
}
