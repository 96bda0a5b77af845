/*
 * Holds int identifiers of the dimension resources that size the thumb selector and its toast.
 */
package com.torviria.widget.components.indexbar;

public final class R$dimen {
    /**
     * Each constant is a resource identifier, not a size; resolve it through Resources, for
     * example with getDimensionPixelSize, to get pixels.
     */
    public static final int vigour_tmbsel_autoswitch_height = 2131169311;
    public static final int vigour_tmbsel_min_width = 2131169312;
    public static final int vigour_tmbsel_text_size = 2131169313;
    public static final int vigour_tmbsel_top_and_bottom_padding = 2131169314;
    public static final int vigour_tmbtoast_corner_size = 2131169315;
    public static final int vigour_tmbtoast_height = 2131169316;
    public static final int vigour_tmbtoast_text_size = 2131169317;
    public static final int vigour_tmbtoast_width = 2131169318;

    private R$dimen() {
    }
}
