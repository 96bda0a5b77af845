/*
 * Models one row of a grouped widget list whose kind is fixed by the constructor used. A row is
 * either a folder row holding a WidgetInfo2, a card row holding a provider info with its position
 * and parent, or a group row set by source. Group rows collect WidgetInfo2 items, whose provider
 * infos can be flattened into one list or counted.
 */
package com.evmerel.launcher2.data.info;

import android.appwidget.AppWidgetProviderInfo;

import java.util.ArrayList;
import java.util.List;

public class WidgetGroupInfo {
    /**
     * folder 下的widget
     */
    public List<WidgetInfo2> items = new ArrayList<>();
    public int position;
    /**
     * 1/3: 由source决定的分组, 2: 文件夹, 4: 卡片
     */
    public int type;
    /**
     * folder item
     */
    public WidgetInfo2 folderItem;
    /**
     * 卡片信息
     */
    public AppWidgetProviderInfo providerInfo;
    /**
     * 是否展开
     */
    public boolean expanded;
    /**
     * 是否选中
     */
    public boolean checked;
    /**
     * 来源
     */
    public int source;
    /**
     * 父节点
     */
    public WidgetInfo2 parentItem;

    public WidgetGroupInfo(WidgetInfo2 folderItem) {
        // Folder rows start checked.
        this.type = 2;
        this.checked = true;
        this.folderItem = folderItem;
    }

    public WidgetGroupInfo(AppWidgetProviderInfo providerInfo, int position, WidgetInfo2 parentItem) {
        // Card rows start unchecked. Only card rows set position and parentItem; the other kinds
        // leave them at 0 and null.
        this.type = 4;
        this.checked = false;
        this.providerInfo = providerInfo;
        this.position = position;
        this.parentItem = parentItem;
    }

    public WidgetGroupInfo(boolean expanded, int source) {
        this.expanded = expanded;
        this.source = source;
        // Source 0 gives type 1 and any other source gives type 3; for example, source 5 gives 3.
        if (source == 0) {
            this.type = 1;
        } else {
            this.type = 3;
        }
    }

    public void addItem(WidgetInfo2 item) {
        // Null items are dropped here, but items is public, and entries added to it directly skip
        // this check.
        if (item == null) {
            return;
        }
        items.add(item);
    }

    public List<AppWidgetProviderInfo> getAllProviderInfos() {
        List<AppWidgetProviderInfo> all = new ArrayList<>();
        for (WidgetInfo2 item : items) {
            // Items with a null providers list are skipped. Providers are appended in item order
            // with no de-duplication, so a provider listed by two items appears twice.
            if (item != null && item.getProviders() != null) {
                all.addAll(item.getProviders());
            }
        }

        return all;
    }

    public int getPosition() {
        return position;
    }

    public AppWidgetProviderInfo getProviderInfo() {
        return providerInfo;
    }

    public WidgetInfo2 getParentItem() {
        return parentItem;
    }

    public int getCount() {
        int size = 0;
        for (WidgetInfo2 item : items) {
            // Unlike getAllProviderInfos, this has no null checks, so a null item or a null
            // providers list throws NullPointerException.
            size += item.getProviders().size();
        }
        return size;
    }

    public boolean isChecked() {
        return checked;
    }

    public List<WidgetInfo2> getItems() {
        return items;
    }

    public int getType() {
        return type;
    }

    public WidgetInfo2 getFolderItem() {
        return folderItem;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public int getSource() {
        return source;
    }
}
