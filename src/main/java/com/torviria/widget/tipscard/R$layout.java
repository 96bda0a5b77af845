/*
 * Resource id of the one layout the tips card inflates into itself.
 */
package com.torviria.widget.tipscard;

public final class R$layout {
    public static final int torviria_help_guide_horizontal = 2131558709;

    private R$layout() {

    }
}
