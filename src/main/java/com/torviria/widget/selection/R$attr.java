/*
 * Attribute resource IDs for the checkbox and radio button styles. Their values reappear in the
 * R$styleable arrays, which map each one to an index.
 */
package com.torviria.widget.selection;

public final class R$attr {

	private R$attr() {
	}

	public static final int VCheckBox_Background = 0x7f040006;
	public static final int VCheckBox_Frame = 0x7f040007;
	public static final int VCheckBox_Tick = 0x7f040008;
	public static final int VRadioButton_Background = 0x7f04000e;
	public static final int VRadioButton_Frame = 0x7f04000f;
	public static final int checkbox_compat_type = 0x7f0400cb;
	public static final int checkbox_follow_sys_color = 0x7f0400cc;
	public static final int radio_compat_type = 0x7f040456;
	public static final int radio_follow_sys_color = 0x7f040457;
	public static final int type_id = 0x7f0405de;
}
