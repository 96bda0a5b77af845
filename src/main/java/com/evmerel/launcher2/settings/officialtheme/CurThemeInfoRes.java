/*
 * Holds the current theme's style, id, name and thumbnail path as plain strings, set through the
 * constructor or the setters. OfficialThemeDataManager fills it by parsing a JSON reply with
 * GsonUtils and compares getResId against resource items.
 */
package com.evmerel.launcher2.settings.officialtheme;

/**
 * 获取当前主题的详细信息返回结果
 */
public class CurThemeInfoRes {

    /**
     * Only stored and returned here; nothing in this class interprets the value.
     */
    private String mStyle;
    private String mResId; //主题id
    private String mName; //主题名字
    private String mThumb; // 主题 缩略图 路径


    public CurThemeInfoRes(String style, String resId, String name, String thumb) {
        this.mStyle = style;
        this.mResId = resId;
        this.mName = name;
        this.mThumb = thumb;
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
        this.mThumb = thumb;
    }

    @Override
    public String toString() {
        // Any field that is still null prints as the text null; values are wrapped in quotes but
        // not escaped.
        return "CurThemeInfoRes{" +
                "style='" + mStyle + '\'' +
                ", resId='" + mResId + '\'' +
                ", name='" + mName + '\'' +
                ", thumb='" + mThumb + '\'' +
                '}';
    }
}
