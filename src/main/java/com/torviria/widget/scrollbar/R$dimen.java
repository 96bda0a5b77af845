/*
 * Dimension resource IDs for the fast scroller: the minimum touch target size and the popup's end
 * margin, minimum height, minimum width and text size.
 */
package com.torviria.widget.scrollbar;

public final class R$dimen {

	private R$dimen() {
	}

	public static final int vfastscroll_min_touch_target_size = 0x7f070fd6;
	public static final int vfastscroll_popupview_margin_end = 0x7f070fd7;
	public static final int vfastscroll_popupview_minheight_size = 0x7f070fd8;
	public static final int vfastscroll_popupview_minwidth_size = 0x7f070fd9;
	public static final int vfastscroll_popupview_text_size = 0x7f070fda;
}
