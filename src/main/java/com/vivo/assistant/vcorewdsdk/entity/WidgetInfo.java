/*
 * Mutable bean for one widget and its item list. It sorts in ascending priority order, the
 * opposite direction from ServiceInfo's cardSize ordering.
 */
package com.vivo.assistant.vcorewdsdk.entity;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class WidgetInfo implements Comparable<WidgetInfo> {
    private List<ItemInfo> itemInfoList;//数据列表
    private int priority;//优先级
    /**
     * Stored as a String, not a number, so it is never parsed or compared here.
     */
    private String size;//服务卡片尺寸
    private int widgetId;//服务id
    private int widgetType;//服务类型

    public List<ItemInfo> getItemInfoList() {
        return itemInfoList;
    }

    public int getPriority() {
        return priority;
    }

    public String getSize() {
        return size;
    }

    public int getWidgetId() {
        return widgetId;
    }

    public int getWidgetType() {
        return widgetType;
    }

    public void setItemInfoList(List<ItemInfo> itemInfoList) {
        this.itemInfoList = itemInfoList;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setWidgetId(int widgetId) {
        this.widgetId = widgetId;
    }

    public void setWidgetType(int widgetType) {
        this.widgetType = widgetType;
    }

    /**
     * Ascending order: with priority 1 against 3, Integer.compare returns -1, so the lower
     * priority sorts first. equals is not overridden, so two instances with the same priority
     * still differ under equals.
     */
    @Override
    public int compareTo(WidgetInfo o) {
        return Integer.compare(this.priority, o.priority);
    }

}
