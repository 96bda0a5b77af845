package text.pinyin;

/**
 * Index tables of the characters U+4E00 + 7000 onwards, 7000 of them: the ninth bit of each
 * index in flags, eight characters to a byte, and the low eight bits in values.
 */
final class PinyinFlagsPart2 {
    static final byte[] flags = PinyinTable.flags[1];
    static final byte[] values = PinyinTable.values[1];

    private PinyinFlagsPart2() {
    }
}
