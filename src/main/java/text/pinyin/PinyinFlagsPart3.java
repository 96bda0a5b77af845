package text.pinyin;

/**
 * Index tables of the characters U+4E00 + 14000 onwards, to U+9FA5: the ninth bit of each
 * index in flags, eight characters to a byte, and the low eight bits in values.
 */
final class PinyinFlagsPart3 {
    static final byte[] flags = PinyinTable.flags[2];
    static final byte[] values = PinyinTable.values[2];

    private PinyinFlagsPart3() {
    }
}
