/*
 * Holds a background image URL and a dark-background flag through plain getters and setters; @Keep
 * keeps the class and its members from being removed or renamed during code shrinking.
 */
package com.vivo.assistant.vcorewdsdk.entity;

import androidx.annotation.Keep;

@Keep
public class BgImage {
    private String bgImageUrl;
    private boolean isDarkBg;

    public String getBgImageUrl() {
        return bgImageUrl;
    }

    public boolean getIsDarkBg() {
        return isDarkBg;
    }

    public void setBgImageUrl(String bgImageUrl) {
        this.bgImageUrl = bgImageUrl;
    }

    public void setIsDarkBg(boolean isDarkBg) {
        this.isDarkBg = isDarkBg;
    }
}
