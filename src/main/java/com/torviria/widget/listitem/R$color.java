/*
 * Color ids for list items: a selector background, normal and pressed text-type colors, a badge
 * color, and content title, heading title, subtitle and summary colors. Apart from the selector
 * background, each has the rom13_0 suffix, and only the content title also has a rom14_0 variant.
 */
package com.torviria.widget.listitem;

public final class R$color {
    public static final int torviria_list_item_selector_background = 0x7f0603f9;
    public static final int torviria_vlist_text_type_color_rom13_0 = 0x7f060431;
    public static final int torviria_vlistitem_badge_color_rom13_0 = 0x7f060432;
    public static final int torviria_vlistitem_content_title_color_rom13_0 = 0x7f060433;
    public static final int torviria_vlistitem_content_title_color_rom14_0 = 0x7f060434;
    public static final int torviria_vlistitem_heading_title_color_rom13_0 = 0x7f060435;
    public static final int torviria_vlistitem_subtitle_color_rom13_0 = 0x7f060436;
    public static final int torviria_vlistitem_summary_color_rom13_0 = 0x7f060437;
    public static final int torviria_vlistitem_text_type_color_normal_rom13_0 = 0x7f060438;
    public static final int torviria_vlistitem_text_type_color_pressed_rom13_0 = 0x7f060439;

    private R$color() {
    }
}
