/*
 * Resource ids for the card's default background and close icon drawables.
 */
package com.torviria.widget.tipscard;

public final class R$drawable {
    public static final int tips_card_help_guide_bg = 2131232656;
    public static final int tips_card_help_guide_close = 2131232657;

    private R$drawable() {

    }
}
