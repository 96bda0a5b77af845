package com.torviria.widget.components.indexbar;

/**
 * Holds int identifiers of the theme styles for the thumb selector and toast thumb, each with a
 * dark and a light variant, plus the popup animation style.
 */
public final class R$style {
    public static final int Style = 2131952093;
    public static final int Style_Vigour = 2131952094;
    /**
     * Underscores stand where the style names use dots, so parents such as Vigour_Widget sit
     * beside their Dark and Light children; each one is still a separate identifier.
     */
    public static final int Style_Vigour_VToastThumb = 2131952096;
    public static final int Vigour = 2131952540;
    public static final int Vigour_Widget = 2131952569;
    public static final int Vigour_Widget_VThumbSelector = 2131952573;
    public static final int Vigour_Widget_VThumbSelector_Dark = 2131952574;
    public static final int Vigour_Widget_VThumbSelector_Light = 2131952575;
    public static final int Vigour_Widget_VToastThumb = 2131952576;
    public static final int Vigour_Widget_VToastThumb_Dark = 2131952577;
    public static final int Vigour_Widget_VToastThumb_Light = 2131952578;
    public static final int Vigour_Widget_VToastThumb_PopupAnimation = 2131952579;

    private R$style() {
    }
}
