/*
 * Holds int identifiers of the custom attributes that the thumb selector and toast styles read.
 */
package com.torviria.widget.components.indexbar;

public final class R$attr {
    /**
     * These values reappear, in this order, in R$styleable.VThumbSelector and VTheme, so changing
     * one here without changing the array breaks attribute lookup.
     */
    public static final int autoSwitchHeight = 2130968674;
    public static final int thumbSelectorActiveColor = 2130969987;
    public static final int thumbSelectorActiveHeight = 2130969988;
    public static final int thumbSelectorActiveRadius = 2130969989;
    public static final int thumbSelectorActiveWidth = 2130969990;
    public static final int thumbSelectorFollowColor = 2130969991;
    public static final int thumbSelectorFollowRadius = 2130969992;
    public static final int thumbSelectorTextColor = 2130969993;
    public static final int thumbSelectorTextSize = 2130969994;
    public static final int toastTextStyle = 2130970043;

    private R$attr() {
    }
}
