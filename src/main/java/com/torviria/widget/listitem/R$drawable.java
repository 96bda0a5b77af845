/*
 * Drawable ids for the list item badge background and arrow icons. Each arrow name combines a kind
 * with a state and a rom suffix. The kinds are content or heading right arrows, down, up, right
 * blue and a plain arrow. The states are disable, normal, pressed, or no state at all. Entries are
 * sorted by name, so variants of one kind can sit apart, and the rom13_5 and rom14_0 forms
 * interleave within the down, right blue and up groups.
 */
package com.torviria.widget.listitem;

public final class R$drawable {
    public static final int torviria_vlistitem_badge_background_rom13_0 = 0x7f080677;
    /**
     * Content and heading right arrows exist only with the rom14_0 suffix, each in disable, normal
     * and stateless forms.
     */
    public static final int torviria_vlistitem_content_icon_arrow_right_disable_rom14_0 = 0x7f080678;
    public static final int torviria_vlistitem_content_icon_arrow_right_normal_rom14_0 = 0x7f080679;
    public static final int torviria_vlistitem_content_icon_arrow_right_rom14_0 = 0x7f08067a;
    public static final int torviria_vlistitem_heading_icon_arrow_right_disable_rom14_0 = 0x7f08067b;
    public static final int torviria_vlistitem_heading_icon_arrow_right_normal_rom14_0 = 0x7f08067c;
    public static final int torviria_vlistitem_heading_icon_arrow_right_rom14_0 = 0x7f08067d;
    /**
     * The plain arrow exists only with rom13_0, in disable, normal and stateless forms; sort order
     * spreads these three ids across the list.
     */
    public static final int torviria_vlistitem_icon_arrow_disable_rom13_0 = 0x7f08067e;
    /**
     * Down, right blue and up arrows each come in normal, pressed and stateless forms for both
     * rom13_5 and rom14_0, which makes six ids per kind. None of these kinds has a disable form.
     */
    public static final int torviria_vlistitem_icon_arrow_down_normal_rom13_5 = 0x7f08067f;
    public static final int torviria_vlistitem_icon_arrow_down_normal_rom14_0 = 0x7f080680;
    public static final int torviria_vlistitem_icon_arrow_down_pressed_rom13_5 = 0x7f080681;
    public static final int torviria_vlistitem_icon_arrow_down_pressed_rom14_0 = 0x7f080682;
    public static final int torviria_vlistitem_icon_arrow_down_rom13_5 = 0x7f080683;
    public static final int torviria_vlistitem_icon_arrow_down_rom14_0 = 0x7f080684;
    public static final int torviria_vlistitem_icon_arrow_normal_rom13_0 = 0x7f080685;
    public static final int torviria_vlistitem_icon_arrow_right_blue_normal_rom13_5 = 0x7f080686;
    public static final int torviria_vlistitem_icon_arrow_right_blue_normal_rom14_0 = 0x7f080687;
    public static final int torviria_vlistitem_icon_arrow_right_blue_pressed_rom13_5 = 0x7f080688;
    public static final int torviria_vlistitem_icon_arrow_right_blue_pressed_rom14_0 = 0x7f080689;
    public static final int torviria_vlistitem_icon_arrow_right_blue_rom13_5 = 0x7f08068a;
    public static final int torviria_vlistitem_icon_arrow_right_blue_rom14_0 = 0x7f08068b;
    public static final int torviria_vlistitem_icon_arrow_rom13_0 = 0x7f08068c;
    public static final int torviria_vlistitem_icon_arrow_up_normal_rom13_5 = 0x7f08068d;
    public static final int torviria_vlistitem_icon_arrow_up_normal_rom14_0 = 0x7f08068e;
    public static final int torviria_vlistitem_icon_arrow_up_pressed_rom13_5 = 0x7f08068f;
    public static final int torviria_vlistitem_icon_arrow_up_pressed_rom14_0 = 0x7f080690;
    public static final int torviria_vlistitem_icon_arrow_up_rom13_5 = 0x7f080691;
    public static final int torviria_vlistitem_icon_arrow_up_rom14_0 = 0x7f080692;

    private R$drawable() {
    }
}
