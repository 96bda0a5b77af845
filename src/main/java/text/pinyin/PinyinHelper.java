/*
 * Converts a Chinese character to pinyin by reading a 9-bit index from three split tables and
 * looking it up in PinyinTable.pinyins. getPinyinIndex picks the block from the character's offset
 * from '一', and readFlag assembles the index. isChineseChar accepts a character only when it lies
 * in the table range and has a nonzero index, or is '〇'.
 */
package text.pinyin;

public final class PinyinHelper {

    /**
     * The low 8 bits come from groups[pos]. Bit 8 comes from the control byte at pos/8, masked by
     * PinyinTable.masks[pos%8]. For pos 10 that is control byte 1 with mask entry 2.
     */
    public static short readFlag(byte[] controls, byte[] groups, int pos) {
        int group = pos / 8;
        int bit = pos % 8;
        short val = (short) (groups[pos] & 0xff);
        if ((controls[group] & PinyinTable.masks[bit]) != 0) {
            val |= 0x100;
        }
        return val;
    }

    public static int getPinyinIndex(char ch) {
        final byte[] controlsPart1 = PinyinFlagsPart1.flags;
        final byte[] groupsPart1 = PinyinFlagsPart1.values;
        final byte[] controlsPart2 = PinyinFlagsPart2.flags;
        final byte[] groupsPart2 = PinyinFlagsPart2.values;
        final byte[] controlsPart3 = PinyinFlagsPart3.flags;
        final byte[] groupsPart3 = PinyinFlagsPart3.values;

        // The tables are split into consecutive blocks of 7000 characters.
        int off = ch - 0x4E00;
        if (0 <= off && off < 7000) {
            return readFlag(controlsPart1, groupsPart1, off);
        }
        if (7000 <= off && off < 14000) {
            return readFlag(controlsPart2, groupsPart2, off - 7000);
        }
        return readFlag(controlsPart3, groupsPart3, off - 14000);
    }

    public static boolean isChineseChar(final char ch) {
        // The range test runs first, so getPinyinIndex is reached only for characters from '一' to
        // '龥'.
        return (('一' <= ch && ch <= '龥') && getPinyinIndex(ch) > 0)
                || '〇' == ch;
    }

    public static String toPinyin(char ch) {
        if (isChineseChar(ch)) {
            // '〇' lies outside the table range and gets its own spelling. Any other non-Chinese
            // character is returned unchanged as a one-character string.
            return ch == '〇' ? "LING" :
                    PinyinTable.pinyins[getPinyinIndex(ch)];
        }
        return String.valueOf(ch);
    }
}
