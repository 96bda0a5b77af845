/*
 * Drawable resource IDs for the vertical scroll bar handle, the fast-scroll thumb and the
 * fast-scroll text background.
 */
package com.torviria.widget.scrollbar;

public final class R$drawable {

	private R$drawable() {
	}

	public static final int torviria_scrollbar_handle_vertical_rom13_0 = 0x7f080646;
	public static final int torviria_scrollbar_vigour_fastscroll_text_bg_rom13_0 = 0x7f080647;
	public static final int torviria_scrollbar_vigour_fastscroll_thumb_light_rom13_0 = 0x7f080648;
}
