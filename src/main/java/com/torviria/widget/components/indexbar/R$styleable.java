/*
 * Pairs attribute-id arrays with index constants, so code can read a view's custom attributes from
 * a TypedArray by position.
 */
package com.torviria.widget.components.indexbar;

public final class R$styleable {
    public static final int VTheme_toastTextStyle = 0;
    public static final int VTheme_vActionButtonStyle = 1;
    public static final int VTheme_vToolBarEditButtonStyle = 2;
    public static final int VTheme_vToolBarEditCenterTitleStyle = 3;
    public static final int VTheme_vToolbarNavigationButtonStyle = 4;
    public static final int VTheme_vToolbarStyle = 5;
    /**
     * Each index names a slot in VThumbSelector: VThumbSelector_thumbSelectorActiveColor is 1, and
     * VThumbSelector[1] is 2130969987, the value of R$attr.thumbSelectorActiveColor, so reading
     * index 1 from a TypedArray built with this array yields that attribute.
     */
    public static final int VThumbSelector_autoSwitchHeight = 0;
    public static final int VThumbSelector_thumbSelectorActiveColor = 1;
    public static final int VThumbSelector_thumbSelectorActiveHeight = 2;
    public static final int VThumbSelector_thumbSelectorActiveRadius = 3;
    public static final int VThumbSelector_thumbSelectorActiveWidth = 4;
    public static final int VThumbSelector_thumbSelectorFollowColor = 5;
    public static final int VThumbSelector_thumbSelectorFollowRadius = 6;
    public static final int VThumbSelector_thumbSelectorTextColor = 7;
    public static final int VThumbSelector_thumbSelectorTextSize = 8;
    public static final int[] VTheme = {2130970043, 2130970089, 2130970096, 2130970097, 2130970098, 2130970099};
    /**
     * Entry order must match the index constants; inserting or reordering an entry shifts every
     * later index.
     */
    public static final int[] VThumbSelector = {2130968674, 2130969987, 2130969988, 2130969989, 2130969990, 2130969991, 2130969992, 2130969993, 2130969994};

    private R$styleable() {
    }
}
