/*
 * String resource IDs for the select and unselect action texts and state texts of the selection
 * controls.
 */
package com.torviria.widget.selection;

public final class R$string {

	private R$string() {
	}

	public static final int torviria_selection_select_action = 0x7f1203f7;
	public static final int torviria_selection_select_state = 0x7f1203f8;
	public static final int torviria_selection_unselect_action = 0x7f1203f9;
	public static final int torviria_selection_unselect_state = 0x7f1203fa;
}
