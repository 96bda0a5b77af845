/*
 * Holds int identifiers for boolean resources, each read through Resources.getBoolean, which
 * returns the value chosen for the current device configuration; the ID stays fixed while the
 * value behind it can differ between configurations. All values share the 0x7f package byte and
 * the 0x05 type byte.
 */
package com.evmerel.launcher2.aiecomm;

public final class R$bool {
    public static final int abc_action_bar_embed_tabs = 0x7f050000;
    public static final int abc_config_actionMenuItemAllCaps = 0x7f050001;
    /**
     * Entries jump from 0x0001 to 0x000d here, so these IDs cannot be reached by adding to
     * abc_config_actionMenuItemAllCaps.
     */
    public static final int m3_sys_typescale_body_large_text_all_caps = 0x7f05000d;
    public static final int m3_sys_typescale_body_medium_text_all_caps = 0x7f05000e;
    public static final int m3_sys_typescale_body_small_text_all_caps = 0x7f05000f;
    public static final int m3_sys_typescale_display_large_text_all_caps = 0x7f050010;
    public static final int m3_sys_typescale_display_medium_text_all_caps = 0x7f050011;
    public static final int m3_sys_typescale_display_small_text_all_caps = 0x7f050012;
    public static final int m3_sys_typescale_headline_large_text_all_caps = 0x7f050013;
    public static final int m3_sys_typescale_headline_medium_text_all_caps = 0x7f050014;
    public static final int m3_sys_typescale_headline_small_text_all_caps = 0x7f050015;
    public static final int m3_sys_typescale_label_large_text_all_caps = 0x7f050016;
    public static final int m3_sys_typescale_label_medium_text_all_caps = 0x7f050017;
    public static final int m3_sys_typescale_label_small_text_all_caps = 0x7f050018;
    public static final int m3_sys_typescale_title_large_text_all_caps = 0x7f050019;
    public static final int m3_sys_typescale_title_medium_text_all_caps = 0x7f05001a;
    public static final int m3_sys_typescale_title_small_text_all_caps = 0x7f05001b;
    public static final int mtrl_btn_textappearance_all_caps = 0x7f05001c;

    /**
     * Private, leaving only static access to the constants.
     */
    private R$bool() {
    }
}
