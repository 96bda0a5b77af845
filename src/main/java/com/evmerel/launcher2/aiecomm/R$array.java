/*
 * Holds int identifiers for array resources, whose contents Android returns through Resources
 * methods such as obtainTypedArray.
 */
package com.evmerel.launcher2.aiecomm;

public final class R$array {
    public static final int dynamic_weather_icon = 0x7f030001;
    public static final int linearview_item_space = 0x7f030013;
    public static final int linearview_padding_end = 0x7f030014;
    public static final int linearview_padding_start = 0x7f030015;

    private R$array() {
    }
}
