/*
 * View ids for the list item layouts. They cover the row parts (title, subtitle, summary, icon,
 * badge, arrow, loading, switch_btn, widget) and the layout helpers guideline, left_barrier and
 * right_barrier. The rest are the ids ending in _type and the icon_size_ ids for 24, 30, 36, 48
 * and 64.
 */
package com.torviria.widget.listitem;

public final class R$id {
    public static final int arrow = 0x7f0a009e;
    public static final int arrow_blue_type = 0x7f0a009f;
    public static final int arrow_down_type = 0x7f0a00a0;
    public static final int arrow_right_type = 0x7f0a00a1;
    public static final int arrow_up_type = 0x7f0a00a2;
    public static final int badge = 0x7f0a00b4;
    public static final int custom_type = 0x7f0a0140;
    public static final int guideline = 0x7f0a0210;
    public static final int icon = 0x7f0a0226;
    public static final int icon_size_24 = 0x7f0a0239;
    public static final int icon_size_30 = 0x7f0a023a;
    public static final int icon_size_36 = 0x7f0a023b;
    public static final int icon_size_48 = 0x7f0a023c;
    public static final int icon_size_64 = 0x7f0a023d;
    public static final int left_barrier = 0x7f0a02b2;
    public static final int loading = 0x7f0a02cf;
    public static final int none_type = 0x7f0a034c;
    public static final int right_barrier = 0x7f0a03e2;
    public static final int subtitle = 0x7f0a048c;
    public static final int summary = 0x7f0a0495;
    /**
     * VListBase refers to switch_btn, arrow and widget through R.id when it sets the right
     * barrier's referenced views and gives an id to a custom view that has none.
     */
    public static final int switch_btn = 0x7f0a049a;
    public static final int switch_type = 0x7f0a049f;
    public static final int text_type = 0x7f0a04e9;
    public static final int title = 0x7f0a04fd;
    public static final int widget = 0x7f0a0582;

    private R$id() {
    }
}
