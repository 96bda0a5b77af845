/*
 * Integer resource ids for the pixel sizes the tips card reads for padding, margins, text sizes
 * and corner radius.
 */
package com.torviria.widget.tipscard;

public final class R$dimen {
    /**
     * Used as the content text's end margin when no title is shown, so the text stops short of the
     * close icon.
     */
    public static final int help_guide_content_marginend = 2131166914;
    public static final int help_guide_horizontal_content_textsize = 2131166915;
    public static final int help_guide_horizontal_corner_radius = 2131166916;
    public static final int help_guide_horizontal_know_textsize = 2131166917;
    public static final int help_guide_horizontal_paddingbottom = 2131166918;
    public static final int help_guide_horizontal_paddingend = 2131166919;
    public static final int help_guide_horizontal_paddingstart = 2131166920;
    public static final int help_guide_horizontal_paddingtop = 2131166921;
    public static final int help_guide_horizontal_title_textsize = 2131166922;
    /**
     * The end margin minus help_guide_padding gives a horizontal button's end margin. The bottom
     * margin below is used when buttons are stacked vertically.
     */
    public static final int help_guide_know_marginbottom = 2131166923;
    public static final int help_guide_know_marginend = 2131166924;
    public static final int help_guide_learn_more_size = 2131166925;
    public static final int help_guide_padding = 2131166926;
    public static final int help_guide_page_marginbottom = 2131166927;

    private R$dimen() {

    }
}
