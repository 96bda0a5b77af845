/*
 * Groups the text and image of an extra zone: main text, description text, an image URL and a
 * nested SubIconInfo. Setters store values as given, null included, and getters return the same
 * references.
 */
package com.vivo.assistant.vcorewdsdk.entity;

import androidx.annotation.Keep;

@Keep
public class ExtraZoneInfo {
    private String despText;
    private String extraImageUrl;
    private String mainText;
    /**
     * Stays null until setSubIconInfo is called, so readers must check before use.
     */
    private SubIconInfo subIconInfo;

    public String getDespText() {
        return despText;
    }

    public String getExtraImageUrl() {
        return extraImageUrl;
    }

    public String getMainText() {
        return mainText;
    }

    public SubIconInfo getSubIconInfo() {
        return subIconInfo;
    }

    public void setDespText(String despText) {
        this.despText = despText;
    }

    public void setExtraImageUrl(String extraImageUrl) {
        this.extraImageUrl = extraImageUrl;
    }

    public void setMainText(String mainText) {
        this.mainText = mainText;
    }

    public void setSubIconInfo(SubIconInfo subIconInfo) {
        this.subIconInfo = subIconInfo;
    }
}
