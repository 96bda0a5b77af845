/*
 * Turns a string into pinyin one character at a time, lower-casing converter output and passing
 * through unchanged anything the converter cannot map.
 */
package app.grid;

import android.util.SparseArray;

import text.pinyin.PinyinHelper;

import java.util.Locale;

import log2.Logger;

public final class Chinese2Pinyin {
    // Characters whose pinyin is taken from this table instead of the converter.
    public static final int[] codes = {20048};
    /**
     * Parallel to codes: pinyins[i] is the reading for codes[i], so both arrays must keep the same
     * length and order.
     */
    public static final String[] pinyins = {"yue"};
    /**
     * Keyed by UTF-16 code unit. Characters outside the table go through PinyinHelper.
     */
    public static SparseArray<String> pinyinMap = new SparseArray<>();

    static {
        for (int i = 0; i < codes.length; i++) {
            pinyinMap.append(codes[i], pinyins[i]);
        }
    }

    public static String toPinyin(String text) {
        String pingyin;
        StringBuilder sb = new StringBuilder();
        String pingyin2 = null;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < '\u4e00' || c > '\u9fa5' || (pingyin = pinyinMap.get(c)) == null) {
                try {
                    pingyin2 = PinyinHelper.toPinyin(c);
                } catch (Exception e) {
                    Logger.e("Chinese2Pinyin", "toPinyin", e);
                }
                if (pingyin2 == null) {
                    sb.append(text.charAt(i));
                } else {
                    sb.append(pingyin2.toLowerCase(Locale.getDefault()));
                }
            } else {
                sb.append(pingyin);
            }
        }
        return sb.toString();
    }
}
