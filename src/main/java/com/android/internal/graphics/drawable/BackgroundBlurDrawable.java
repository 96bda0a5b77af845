package com.android.internal.graphics.drawable;

import android.graphics.drawable.Drawable;

/**
 * Every setter here is an empty method, so calling one has no effect unless a subclass overrides
 * it.
 */
public abstract class BackgroundBlurDrawable extends Drawable {

    /**
     * Alpha setter.
     */
    @Override
    public void setAlpha(int alpha) {}

    /**
     * Blur radius setter.
     */
    public void setBlurRadius(int radius) {}

    /**
     * Color setter.
     */
    public void setColor(int color) {}

    /**
     * Set corner radius for blur/effect areas.
     *
     * @param cornerRadius Corner radius in pixels.
     */
    public void setCornerRadius(float cornerRadius) {}

    /**
     *  Set corner radius for four corners separately.
     *
     * @param topLeft Top left corner radius in pixels.
     * @param topRight Top right corner radius in pixels.
     * @param bottomLeft Bottom left radius in pixels.
     * @param bottomRight Bottom right radius in pixels.
     */
    public void setCornerRadius(float topLeft, float topRight, float bottomLeft,
            float bottomRight) {}
}
