/*
 * Attribute index constants and attribute id arrays for the VListContent and VListHeading
 * styleables. Each index constant is the position of its attribute in the matching array, and the
 * array values equal the ids in R$attr.
 */
package com.torviria.widget.listitem;

public final class R$styleable {
    public static final int VListContent_contentWidgetType = 0;
    public static final int VListContent_icon = 1;
    public static final int VListContent_icon_size = 2;
    public static final int VListContent_showBadge = 3;
    public static final int VListContent_showItemSelector = 4;
    public static final int VListContent_showItemSelectorColor = 5;
    public static final int VListContent_subtitle = 6;
    public static final int VListContent_summary = 7;
    public static final int VListContent_title = 8;
    public static final int VListContent_widgetLayout = 9;
    public static final int VListHeading_headWidgetType = 0;
    public static final int VListHeading_showLoading = 1;
    public static final int VListHeading_summary = 2;
    public static final int VListHeading_textWidgetStr = 3;
    public static final int VListHeading_title = 4;
    public static final int VListHeading_widgetLayout = 5;
    /**
     * Entries follow the VListContent_ indices 0 to 9; for example, index 8 holds 0x7f04059e, the
     * same value as the title attribute.
     */
    public static final int[] VListContent = {0x7f040156, 0x7f04029b, 0x7f0402ad, 0x7f0404aa, 0x7f0404ad, 0x7f0404ae, 0x7f0404fc, 0x7f040506, 0x7f04059e, 0x7f040647};
    /**
     * summary, title and widgetLayout share their ids with VListContent but sit at indices 2, 4
     * and 5 here instead of 7, 8 and 9.
     */
    public static final int[] VListHeading = {0x7f04027e, 0x7f0404af, 0x7f040506, 0x7f040573, 0x7f04059e, 0x7f040647};

    private R$styleable() {
    }
}
