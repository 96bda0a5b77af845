/*
 * Color resource IDs for the selection controls: checkbox and radio background and frame, checkbox
 * tick, and normal, selected and disabled text.
 */
package com.torviria.widget.selection;

public final class R$color {

	private R$color() {
	}

	public static final int torviria_selection_checkbox_background_color_rom13_5 = 0x7f060411;
	public static final int torviria_selection_checkbox_frame_color_rom13_5 = 0x7f060412;
	/**
	 * Night variant of the tick color. No other color here has a separate night entry.
	 */
	public static final int torviria_selection_checkbox_tick_color_night_rom14_0 = 0x7f060413;
	public static final int torviria_selection_checkbox_tick_color_rom13_5 = 0x7f060414;
	public static final int torviria_selection_disable_text_color_rom13_5 = 0x7f060415;
	public static final int torviria_selection_radio_background_color_rom13_5 = 0x7f060416;
	public static final int torviria_selection_radio_frame_color_rom13_5 = 0x7f060417;
	public static final int torviria_selection_text_color_rom13_5 = 0x7f060418;
	public static final int torviria_selection_text_color_select_rom13_5 = 0x7f060419;
}
