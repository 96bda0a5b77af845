/*
 * Groups a request's two ItemInfo lists (block and dock), its ScreenInfo list and an extra string.
 * setBlockList appends to an internal list rather than replacing it, while the other setters
 * replace their reference.
 */
package com.vivo.assistant.vcorewdsdk.entity;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public class RequestData {
    private List<ItemInfo> blockList;
    private String dataExtra;
    private List<ItemInfo> dockInfoList;
    private List<ScreenInfo> screenInfoList;

    public List<ItemInfo> getBlockList() {
        return this.blockList;
    }

    public String getDataExtra() {
        return this.dataExtra;
    }

    public List<ItemInfo> getDockInfoList() {
        return this.dockInfoList;
    }

    public List<ScreenInfo> getScreenInfoList() {
        return this.screenInfoList;
    }

    /**
     * Null input is ignored; otherwise items are appended to a list created on first use, so
     * calling with [a] and then [b] leaves [a, b], and getBlockList stays null until the first
     * non-null call.
     */
    public void setBlockList(List<ItemInfo> list) {
        if (list == null) {
            return;
        }
        if (this.blockList == null) {
            this.blockList = new ArrayList<>();
        }
        this.blockList.addAll(list);
    }

    public void setDataExtra(String dataExtra) {
        this.dataExtra = dataExtra;
    }

    public void setDockInfoList(List<ItemInfo> dockInfoList) {
        this.dockInfoList = dockInfoList;
    }

    public void setScreenInfoList(List<ScreenInfo> screenInfoList) {
        this.screenInfoList = screenInfoList;
    }
}
