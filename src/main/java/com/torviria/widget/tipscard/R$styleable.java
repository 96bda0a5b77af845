/*
 * Index constants and the attribute id array that obtainStyledAttributes uses to read the TipsCard
 * XML attributes.
 */
package com.torviria.widget.tipscard;

public final class R$styleable {
    /**
     * Each index is a position in the TipsCard array below. For example, TipsCard_closeButton is
     * 2, which selects the third entry, the closeButton attribute id from R$attr.
     */
    public static final int TipsCard_buttonOrientation = 0x00000000;
    public static final int TipsCard_cardBackgroundRes = 0x00000001;
    public static final int TipsCard_closeButton = 0x00000002;
    public static final int TipsCard_contentText = 0x00000003;
    public static final int TipsCard_contentTextColor = 0x00000004;
    public static final int TipsCard_contentTextSize = 0x00000005;
    public static final int TipsCard_learnMoreText = 0x00000006;
    public static final int TipsCard_titleText = 0x00000007;
    public static final int TipsCard_titleTextColor = 0x00000008;
    public static final int TipsCard_titleTextSize = 0x00000009;
    /**
     * The order must match the index constants above, because the TypedArray is read by those
     * positions.
     */
    public static final int[] TipsCard = new int[]{
            2130968743, 2130968753, 2130968829, 2130968915, 2130968916,
            2130968917, 2130969416, 2130970034, 2130970036, 2130970037
    };

    private R$styleable() {

    }
}
