/*
 * Style resource IDs for the default checkbox and radio button styles.
 */
package com.torviria.widget.selection;

public final class R$style {

	private R$style() {
	}

	public static final int VCheckBox_Default = 0x7f13035f;
	public static final int VRadioButton_Default = 0x7f130371;
}
