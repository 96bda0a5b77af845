/*
 * ID constants that name two compatibility modes and the checkbox types. The type_ names match the
 * drawable sets in R$drawable.
 */
package com.torviria.widget.selection;

public final class R$id {

	private R$id() {
	}

	public static final int compat_latest = 0x7f0a0113;
	public static final int compat_rom11 = 0x7f0a0114;
	public static final int type_all_none = 0x7f0a052d;
	public static final int type_all_none_dialog = 0x7f0a052e;
	public static final int type_all_none_picture = 0x7f0a052f;
	public static final int type_all_part = 0x7f0a0530;
	public static final int type_all_part_picture = 0x7f0a0531;
	public static final int type_part_none = 0x7f0a0533;
	public static final int type_part_none_picture = 0x7f0a0534;
}
