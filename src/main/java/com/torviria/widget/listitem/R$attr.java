/*
 * Attribute ids for the list item widgets. R$styleable's VListContent and VListHeading arrays hold
 * these same values, so each constant here matches an entry there. For example, title is index 8
 * of VListContent and index 4 of VListHeading.
 */
package com.torviria.widget.listitem;

public final class R$attr {
    public static final int contentWidgetType = 0x7f040156;
    public static final int headWidgetType = 0x7f04027e;
    public static final int icon = 0x7f04029b;
    public static final int icon_size = 0x7f0402ad;
    public static final int showBadge = 0x7f0404aa;
    public static final int showItemSelector = 0x7f0404ad;
    public static final int showItemSelectorColor = 0x7f0404ae;
    public static final int showLoading = 0x7f0404af;
    public static final int subtitle = 0x7f0404fc;
    public static final int summary = 0x7f040506;
    public static final int textWidgetStr = 0x7f040573;
    public static final int title = 0x7f04059e;
    public static final int widgetLayout = 0x7f040647;

    private R$attr() {
    }
}
