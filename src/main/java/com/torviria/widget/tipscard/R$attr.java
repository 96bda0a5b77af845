/*
 * Integer resource ids for the tips card's custom XML attributes. R$styleable's TipsCard array
 * lists these same values in the same order.
 */
package com.torviria.widget.tipscard;

public final class R$attr {
    public static final int buttonOrientation = 2130968743;
    public static final int cardBackgroundRes = 2130968753;
    public static final int closeButton = 2130968829;
    public static final int contentText = 2130968915;
    public static final int contentTextColor = 2130968916;
    public static final int contentTextSize = 2130968917;
    public static final int learnMoreText = 2130969416;
    public static final int titleText = 2130970034;
    public static final int titleTextColor = 2130970036;
    public static final int titleTextSize = 2130970037;

    /**
     * The private constructor keeps the class a holder of constants only.
     */
    private R$attr() {

    }
}
