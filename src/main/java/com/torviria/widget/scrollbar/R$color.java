/*
 * Resource ID constants for the colors of the scroll bar thumb, the fast-scroll thumb and the
 * popup text, used to look up each color.
 */
package com.torviria.widget.scrollbar;

public final class R$color {

	private R$color() {
	}

	public static final int torviria_vscrollbar_fastThumbDrawable_color_rom13_5 = 0x7f06044b;
	public static final int torviria_vscrollbar_popupView_text_color_rom13_5 = 0x7f06044c;
	public static final int torviria_vscrollbar_popupView_text_color_rom14_0 = 0x7f06044d;
	public static final int torviria_vscrollbar_thumbDrawable_color_rom13_5 = 0x7f06044e;
}
