/*
 * Drawable resource IDs for the checkbox and radio button graphics. Each checkbox name combines a
 * type (all_none, all_part or part_none), an optional dialog or picture variant, and either an
 * animated or a static normal drawable, each in an on and an off form. The type names match the
 * type_ IDs in R$id.
 */
package com.torviria.widget.selection;

public final class R$drawable {

	private R$drawable() {
	}

	/**
	 * all_none set: plain, dialog and picture variants, each with animated and static on/off
	 * drawables.
	 */
	public static final int torviria_vcheckbox_all_none_anim_off_light_rom13_5 = 0x7f08065b;
	public static final int torviria_vcheckbox_all_none_anim_on_light_rom13_5 = 0x7f08065c;
	/**
	 * The dialog variant exists only for the all_none type.
	 */
	public static final int torviria_vcheckbox_all_none_dialog_anim_off_light_rom13_5 = 0x7f08065d;
	public static final int torviria_vcheckbox_all_none_dialog_anim_on_light_rom13_5 = 0x7f08065e;
	public static final int torviria_vcheckbox_all_none_dialog_off_normal_light_rom13_5 = 0x7f08065f;
	public static final int torviria_vcheckbox_all_none_dialog_on_normal_light_rom13_5 = 0x7f080660;
	public static final int torviria_vcheckbox_all_none_off_normal_light_rom13_5 = 0x7f080661;
	public static final int torviria_vcheckbox_all_none_on_normal_light_rom13_5 = 0x7f080662;
	public static final int torviria_vcheckbox_all_none_picture_anim_off_light_rom13_5 = 0x7f080663;
	public static final int torviria_vcheckbox_all_none_picture_anim_on_light_rom13_5 = 0x7f080664;
	public static final int torviria_vcheckbox_all_none_picture_off_normal_light_rom13_5 = 0x7f080665;
	public static final int torviria_vcheckbox_all_none_picture_on_normal_light_rom13_5 = 0x7f080666;
	/**
	 * all_part set: plain and picture variants only, with no dialog form.
	 */
	public static final int torviria_vcheckbox_all_part_anim_off_light_rom13_5 = 0x7f080667;
	public static final int torviria_vcheckbox_all_part_anim_on_light_rom13_5 = 0x7f080668;
	public static final int torviria_vcheckbox_all_part_off_normal_light_rom13_5 = 0x7f080669;
	public static final int torviria_vcheckbox_all_part_on_normal_light_rom13_5 = 0x7f08066a;
	public static final int torviria_vcheckbox_all_part_picture_anim_off_light_rom13_5 = 0x7f08066b;
	public static final int torviria_vcheckbox_all_part_picture_anim_on_light_rom13_5 = 0x7f08066c;
	public static final int torviria_vcheckbox_all_part_picture_off_normal_light_rom13_5 = 0x7f08066d;
	public static final int torviria_vcheckbox_all_part_picture_on_normal_light_rom13_5 = 0x7f08066e;
	/**
	 * part_none set: the same layout as all_part, with plain and picture variants.
	 */
	public static final int torviria_vcheckbox_part_none_anim_off_light_rom13_5 = 0x7f08066f;
	public static final int torviria_vcheckbox_part_none_anim_on_light_rom13_5 = 0x7f080670;
	public static final int torviria_vcheckbox_part_none_off_normal_light_rom13_5 = 0x7f080671;
	public static final int torviria_vcheckbox_part_none_on_normal_light_rom13_5 = 0x7f080672;
	public static final int torviria_vcheckbox_part_none_picture_anim_off_light_rom13_5 = 0x7f080673;
	public static final int torviria_vcheckbox_part_none_picture_anim_on_light_rom13_5 = 0x7f080674;
	public static final int torviria_vcheckbox_part_none_picture_off_normal_light_rom13_5 = 0x7f080675;
	public static final int torviria_vcheckbox_part_none_picture_on_normal_light_rom13_5 = 0x7f080676;
	/**
	 * The radio button has a single set of animated and static on/off drawables and no type
	 * variants.
	 */
	public static final int torviria_vradiobutton_light_anim_off_rom13_5 = 0x7f08069e;
	public static final int torviria_vradiobutton_light_anim_on_rom13_5 = 0x7f08069f;
	public static final int torviria_vradiobutton_off_normal_light_rom13_5 = 0x7f0806a0;
	public static final int torviria_vradiobutton_on_normal_light_rom13_5 = 0x7f0806a1;
}
