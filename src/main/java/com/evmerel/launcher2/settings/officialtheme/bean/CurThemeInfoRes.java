/*
 * Holds four string values that the constructor sets together and each setter replaces one at a
 * time. No value is checked, so any of them may be null.
 */
package com.evmerel.launcher2.settings.officialtheme.bean;

public class CurThemeInfoRes {

    private String mStyle;//样式
    private String mResId;
    private String mName;
    private String mThumb;

    public CurThemeInfoRes(String style, String resId, String name, String thumb) {
        mStyle = style;
        mResId = resId;
        mName = name;
        mThumb = thumb;
    }

    public String getName() {
        return mName;
    }

    public String getResId() {
        return mResId;
    }

    public String getStyle() {
        return mStyle;
    }

    public String getThumb() {
        return mThumb;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setResId(String resId) {
        mResId = resId;
    }

    public void setStyle(String style) {
        mStyle = style;
    }

    public void setThumb(String thumb) {
        mThumb = thumb;
    }

    @Override
    public String toString() {
        // A null field prints as the text null inside quotes, for example name='null', because
        // string concatenation turns null into that word.
        return "CurThemeInfoRes{" +
                "style='" + mStyle + '\'' +
                ", resId='" + mResId + '\'' +
                ", name='" + mName + '\'' +
                ", thumb='" + mThumb + '\'' +
                '}';
    }
}
