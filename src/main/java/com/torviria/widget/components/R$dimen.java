/*
 * Int ids of dimension resources for the moveboolbutton geometry and global-theme padding, plus
 * the divider's default thickness.
 */
package com.torviria.widget.components;

public final class R$dimen {
    public static final int globaltheme_moveboolbutton_bottompadding = 2131166879;
    public static final int globaltheme_moveboolbutton_toppadding = 2131166880;
    public static final int moveboolbutton_bg_off_width = 2131167854;
    public static final int moveboolbutton_bg_on_height = 2131167855;
    public static final int moveboolbutton_radius_endX = 2131167857;
    public static final int moveboolbutton_thumb_maxR = 2131167859;
    public static final int moveboolbutton_thumb_minR = 2131167860;
    public static final int moveboolbutton_thumb_off_feedback_radius = 2131167861;
    public static final int moveboolbutton_thumb_on_feedback_radius = 2131167862;
    /**
     * VDivider reads this through getDimensionPixelOffset as the thickness when the layout gives
     * no dividerHeight.
     */
    public static final int torviria_divider_default_height_rom13_0 = 2131168292;

    private R$dimen() {
    }
}
