/*
 * Describes one screen by its id, the widgets placed on it and two ItemInfo lists named cache and
 * filter. Setters keep the caller's list references and getters hand back the same lists.
 * RequestData and ResponseData both hold lists of these.
 */
package com.vivo.assistant.vcorewdsdk.entity;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class ScreenInfo {
    private List<ItemInfo> cacheList;
    private List<ItemInfo> filterList;
    /**
     * Plain int id, 0 until setScreenId is called.
     */
    private int screenId;
    private List<WidgetInfo> widgetInfoList;

    public List<ItemInfo> getCacheList() {
        return this.cacheList;
    }

    public List<ItemInfo> getFilterList() {
        return this.filterList;
    }

    public int getScreenId() {
        return this.screenId;
    }

    public List<WidgetInfo> getWidgetInfoList() {
        return this.widgetInfoList;
    }

    public void setCacheList(List<ItemInfo> cacheList) {
        this.cacheList = cacheList;
    }

    public void setFilterList(List<ItemInfo> filterList) {
        this.filterList = filterList;
    }

    public void setScreenId(int screenId) {
        this.screenId = screenId;
    }

    public void setWidgetInfoList(List<WidgetInfo> widgetInfoList) {
        this.widgetInfoList = widgetInfoList;
    }
}
