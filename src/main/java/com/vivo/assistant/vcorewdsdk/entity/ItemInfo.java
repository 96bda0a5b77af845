/*
 * Describes one placed item: package, title, type, user, screen, slot, widget id and type,
 * priority, click type, card size, recId and uniqueId, plus a free-form string map. Apart from the
 * map, members are plain getters and setters. RequestData and ScreenInfo hold lists of these.
 */
package com.vivo.assistant.vcorewdsdk.entity;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

@Keep
public class ItemInfo {
    private String appInfo;
    private int cardSize;
    private int clickType;
    /**
     * Starts as an empty HashMap, but setExtra may replace it with any map, null included;
     * getExtraValue and setExtraValue handle the null case.
     */
    private Map<String, String> extra = new HashMap<>();
    private String packageName;
    private int priority;
    private String recId;
    private int screenId;
    private int slotId;
    private String title;
    private int type;
    private String uniqueId;
    private int userId;
    private int widgetId;
    private int widgetType;

    public String getAppInfo() {
        return this.appInfo;
    }

    public int getCardSize() {
        return this.cardSize;
    }

    public int getClickType() {
        return this.clickType;
    }

    /**
     * Returns the live map, so edits through it change this item.
     */
    public Map<String, String> getExtra() {
        return this.extra;
    }

    /**
     * Returns null both when the map is null and when the key is absent or maps to null, so
     * callers cannot tell these cases apart.
     */
    @Nullable
    public String getExtraValue(@NonNull String key) {
        Map<String, String> map = this.extra;
        if (map == null) {
            return null;
        }
        return map.get(key);
    }

    public String getPackageName() {
        return this.packageName;
    }

    public int getPriority() {
        return this.priority;
    }

    public String getRecId() {
        return this.recId;
    }

    public int getScreenId() {
        return this.screenId;
    }

    public int getSlotId() {
        return this.slotId;
    }

    public String getTitle() {
        return this.title;
    }

    public int getType() {
        return this.type;
    }

    public String getUniqueId() {
        return this.uniqueId;
    }

    public int getUserId() {
        return this.userId;
    }

    public int getWidgetId() {
        return this.widgetId;
    }

    public int getWidgetType() {
        return this.widgetType;
    }

    public void setAppInfo(String appInfo) {
        this.appInfo = appInfo;
    }

    public void setCardSize(int cardSize) {
        this.cardSize = cardSize;
    }

    public void setClickType(int clickType) {
        this.clickType = clickType;
    }

    /**
     * Stores the caller's map itself; later setExtraValue calls write into that same map.
     */
    public void setExtra(Map<String, String> extra) {
        this.extra = extra;
    }

    /**
     * A null value removes an existing key, but if the key is absent the null is stored:
     * setExtraValue("a", null) on an empty map leaves "a" mapped to null, so
     * getExtra().containsKey("a") returns true.
     */
    public void setExtraValue(@NonNull String key, @Nullable String value) {
        if (this.extra == null) {
            // Recreates the map after setExtra(null) so the write below has a target.
            this.extra = new HashMap<>();
        }
        if (value == null && this.extra.containsKey(key)) {
            this.extra.remove(key);
        } else {
            this.extra.put(key, value);
        }
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setRecId(String recId) {
        this.recId = recId;
    }

    public void setScreenId(int screenId) {
        this.screenId = screenId;
    }

    public void setSlotId(int slotId) {
        this.slotId = slotId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setWidgetId(int widgetId) {
        this.widgetId = widgetId;
    }

    public void setWidgetType(int widgetType) {
        this.widgetType = widgetType;
    }
}
