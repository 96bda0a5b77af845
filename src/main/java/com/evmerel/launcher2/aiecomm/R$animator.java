/*
 * Lists int identifiers for animator resources, which Android resolves through calls such as
 * AnimatorInflater.loadAnimator or AnimatorInflater.loadStateListAnimator. All values share the
 * 0x7f package byte and the 0x02 type byte, which puts them in a separate range from the 0x01 IDs
 * in R$anim, so no ID here equals one there.
 */
package com.evmerel.launcher2.aiecomm;

public final class R$animator {
    /**
     * The first entry is 0x001a, not 0x0000, and later ones skip from 0x001c to 0x0020, so a
     * field's position in this class does not match its entry number.
     */
    public static final int design_appbar_state_list_animator = 0x7f02001a;
    public static final int design_fab_hide_motion_spec = 0x7f02001b;
    public static final int design_fab_show_motion_spec = 0x7f02001c;
    public static final int fragment_close_enter = 0x7f020020;
    public static final int fragment_close_exit = 0x7f020021;
    public static final int fragment_fade_enter = 0x7f020022;
    public static final int fragment_fade_exit = 0x7f020023;
    public static final int fragment_open_enter = 0x7f020024;
    public static final int fragment_open_exit = 0x7f020025;
    public static final int linear_indeterminate_line1_head_interpolator = 0x7f020026;
    public static final int linear_indeterminate_line1_tail_interpolator = 0x7f020027;
    public static final int linear_indeterminate_line2_head_interpolator = 0x7f020028;
    public static final int linear_indeterminate_line2_tail_interpolator = 0x7f020029;
    public static final int m3_btn_elevated_btn_state_list_anim = 0x7f02002a;
    public static final int m3_btn_state_list_anim = 0x7f02002b;
    public static final int m3_card_elevated_state_list_anim = 0x7f02002c;
    public static final int m3_card_state_list_anim = 0x7f02002d;
    public static final int m3_chip_state_list_anim = 0x7f02002e;
    public static final int m3_elevated_chip_state_list_anim = 0x7f02002f;
    public static final int mtrl_btn_state_list_anim = 0x7f020030;
    public static final int mtrl_btn_unelevated_state_list_anim = 0x7f020031;
    public static final int mtrl_card_state_list_anim = 0x7f020032;
    public static final int mtrl_chip_state_list_anim = 0x7f020033;
    public static final int mtrl_extended_fab_change_size_collapse_motion_spec = 0x7f020034;
    public static final int mtrl_extended_fab_change_size_expand_motion_spec = 0x7f020035;
    public static final int mtrl_extended_fab_hide_motion_spec = 0x7f020036;
    public static final int mtrl_extended_fab_show_motion_spec = 0x7f020037;
    public static final int mtrl_extended_fab_state_list_animator = 0x7f020038;
    public static final int mtrl_fab_hide_motion_spec = 0x7f020039;
    public static final int mtrl_fab_show_motion_spec = 0x7f02003a;
    public static final int mtrl_fab_transformation_sheet_collapse_spec = 0x7f02003b;
    public static final int mtrl_fab_transformation_sheet_expand_spec = 0x7f02003c;

    /**
     * Private so the class cannot be instantiated; it carries only constants.
     */
    private R$animator() {
    }
}
