/*
 * Attribute ID arrays for the checkbox and radio button styles, plus constants giving each
 * attribute's index in its array for reading styled attributes. Each array lists its R$attr IDs in
 * ascending order.
 */
package com.torviria.widget.selection;

public final class R$styleable {

	private R$styleable() {
	}

	/**
	 * The index constants below must match positions in this array. For example,
	 * checkbox_follow_sys_color (0x7f0400cc) sits at index 4.
	 */
	public static final int[] VCheckBox_Style = { 0x7f040006, 0x7f040007, 0x7f040008, 0x7f0400cb, 0x7f0400cc, 0x7f0405de };
	public static final int VCheckBox_Style_VCheckBox_Background = 0;
	public static final int VCheckBox_Style_VCheckBox_Frame = 1;
	public static final int VCheckBox_Style_VCheckBox_Tick = 2;
	public static final int VCheckBox_Style_checkbox_compat_type = 3;
	public static final int VCheckBox_Style_checkbox_follow_sys_color = 4;
	public static final int VCheckBox_Style_type_id = 5;
	/**
	 * Same pattern for the radio button: radio_compat_type (0x7f040456) sits at index 2.
	 */
	public static final int[] VRadioButton_Style = { 0x7f04000e, 0x7f04000f, 0x7f040456, 0x7f040457 };
	public static final int VRadioButton_Style_VRadioButton_Background = 0;
	public static final int VRadioButton_Style_VRadioButton_Frame = 1;
	public static final int VRadioButton_Style_radio_compat_type = 2;
	public static final int VRadioButton_Style_radio_follow_sys_color = 3;
}
