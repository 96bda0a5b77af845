/*
 * Subclass of ItemInfo that adds no fields or behaviour; each constructor simply forwards to the
 * matching ItemInfo constructor.
 */
package com.evmerel.launcher2.data.info;

public class AllWidgetIconInfo extends ItemInfo {

    public AllWidgetIconInfo() {
    }

    public AllWidgetIconInfo(ItemInfo info) {
        super(info);
    }

    public AllWidgetIconInfo(long id) {
        super(id);
    }
}
