/*
 * Holds integer identifiers declared as ids: six position names, seven attach-anchorview gravity
 * keys, two further anchor ids and four short standalone ids.
 */
package com.torviria.widget.vbadgedrawable;

public final class R$id {
    private R$id() {

    }

    /**
     * Each of these six position names has a matching attach_anchorview_gravity key id below, and
     * the keys add one noavaliable entry with no position counterpart.
     */
    public static final int BOTTOM_END = 2131361793;

    public static final int BOTTOM_START = 2131361794;

    public static final int CENTER_VERTIACAL_END = 2131361800;

    public static final int CENTER_VERTIACAL_START = 2131361801;

    public static final int TOP_END = 2131361811;

    public static final int TOP_START = 2131361812;

    public static final int cut = 2131362113;

    /**
     * The two anchor ids below share the torviria_vbadgedrawable prefix with the gravity keys and
     * come directly before them in value.
     */
    public static final int torviria_vbadgedrawable_anchor_parent_rom14_0 = 2131362666;

    public static final int torviria_vbadgedrawable_anchorview_layoutchanged_key_rom14 = 2131362667;

    public static final int torviria_vbadgedrawable_attach_anchorview_gravity_bottom_end_key_rom14 = 2131362668;

    public static final int torviria_vbadgedrawable_attach_anchorview_gravity_bottom_start_key_rom14 = 2131362669;

    public static final int torviria_vbadgedrawable_attach_anchorview_gravity_center_vertical_end_key_rom14 = 2131362670;

    public static final int torviria_vbadgedrawable_attach_anchorview_gravity_center_vertical_start__key_rom14 = 2131362671;

    public static final int torviria_vbadgedrawable_attach_anchorview_gravity_noavaliable_key_rom14 = 2131362672;

    public static final int torviria_vbadgedrawable_attach_anchorview_gravity_top_end_key_rom14 = 2131362673;

    public static final int torviria_vbadgedrawable_attach_anchorview_gravity_top_start_key_rom14 = 2131362674;

    public static final int rounded = 2131362805;

    public static final int toInner = 2131363077;

    public static final int toOuter = 2131363078;

}
