package text.pinyin;

/**
 * Index tables of the characters U+4E00 + 0 onwards, 7000 of them: the ninth bit of each
 * index in flags, eight characters to a byte, and the low eight bits in values.
 */
final class PinyinFlagsPart1 {
    static final byte[] flags = PinyinTable.flags[0];
    static final byte[] values = PinyinTable.values[0];

    private PinyinFlagsPart1() {
    }
}
