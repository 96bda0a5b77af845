/*
 * Style ids for VEditText: the base style plus the Bold, Noline, line_1dp and line_1dp_red
 * variants.
 */
package com.torviria.widget.edittext;

public final class R$style {
    public static final int VEditText = 0x7f13036b;
    public static final int VEditText_Bold = 0x7f13036c;
    public static final int VEditText_Noline = 0x7f13036d;
    public static final int VEditText_line_1dp = 0x7f13036e;
    public static final int VEditText_line_1dp_red = 0x7f13036f;

    private R$style() {
    }
}
