/*
 * Integer resource ids for the card's colors. TipsCard uses the help guide title, content and
 * learn-more colors as defaults when no attribute or custom value is given.
 */
package com.torviria.widget.tipscard;

public final class R$color {
    public static final int help_guide_bg_solid_color = 2131100038;
    public static final int help_guide_bg_stroke_color = 2131100039;
    public static final int help_guide_close_button_color = 2131100040;
    public static final int help_guide_horizontal_content_color = 2131100041;
    public static final int help_guide_horizontal_title_color = 2131100042;
    public static final int help_guide_learn_more_color = 2131100043;
    public static final int transparent = 2131100992;
    public static final int white = 2131101101;

    private R$color() {

    }
}
