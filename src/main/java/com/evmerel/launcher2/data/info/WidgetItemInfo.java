/*
 * Holds one entry of a widget list: a provider info and the component it points to, display
 * strings (label, title, subtitle, sort key), a type, an id, a count, an update time, and
 * selected, disabled, previewable and configured flags. Both constructors read
 * providerInfo.provider, so providerInfo must be non-null, and both start title equal to label.
 */
package com.evmerel.launcher2.data.info;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;

public class WidgetItemInfo {

    /**
     * 类型
     */
    public int type;
    /**
     * 唯一标识
     */
    public long id;
    /**
     * 标签
     */
    public String label;
    /**
     * 数量
     */
    public int count = 0;
    /**
     * update time
     */
    public long updateTime = -1;
    /**
     * 是否选中
     */
    public boolean selected = false;
    /**
     * 是否不可用
     */
    public boolean disabled = false;
    /**
     * 插件信息
     */
    public AppWidgetProviderInfo providerInfo;

    public boolean previewable;

    /**
     * Stays -1 until setSortOrder is called.
     */
    public int sortOrder = -1;

    /**
     * Copied from providerInfo.provider at construction, so later assignments to that field of
     * providerInfo are not seen here.
     */
    public ComponentName provider;

    /**
     * Starts equal to label. setLabel does not touch it, so label and title differ once either
     * setter is used alone.
     */
    public String title = "";

    public String subtitle = "";

    /**
     * 卡片
     *
     * @param label        格式化后的标签
     * @param type         类型
     * @param id           唯一标识
     * @param providerInfo 插件信息
     * @param previewable  是否可预览
     */
    public WidgetItemInfo(String label, int type, long id, AppWidgetProviderInfo providerInfo, boolean previewable) {
        // This constructor leaves count at 0 and updateTime at -1.
        this.id = id;
        this.label = label;
        this.type = type;
        this.providerInfo = providerInfo;
        this.previewable = previewable;
        // Throws NullPointerException when providerInfo is null.
        this.provider = providerInfo.provider;
        this.title = label;
    }

    public boolean isPreviewable() {
        return previewable;
    }

    public AppWidgetProviderInfo getWidgetInfo() {
        return this.providerInfo;
    }

    public ComponentName getProvider() {
        return provider;
    }

    public long getId() {
        return id;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getTitle() {
        return title;
    }

    public AppWidgetProviderInfo getProviderInfo() {
        return providerInfo;
    }

    public int getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    public int getCount() {
        return count;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /** Key the widget list sorts this entry by within its group (a subtitle, item type or icon path). */
    public String sortKey;

    /** Set once the entry has been matched with the built-in configuration of its app. */
    public boolean configured;

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public boolean isConfigured() {
        return configured;
    }

    public void setConfigured(boolean configured) {
        this.configured = configured;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * 带数量和更新时间的构造
     */
    public WidgetItemInfo(String label, int type, int count, long updateTime, long id, AppWidgetProviderInfo providerInfo, boolean previewable) {
        // Works like the shorter constructor plus count and updateTime. Here the int count and
        // long updateTime come before the long id, so argument order matters when passing numbers.
        this.id = id;
        this.label = label;
        this.type = type;
        this.updateTime = updateTime;
        this.providerInfo = providerInfo;
        this.count = count;
        this.previewable = previewable;
        this.provider = providerInfo.provider;
        this.title = label;
    }

}
