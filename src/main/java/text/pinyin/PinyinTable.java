package text.pinyin;

import android.icu.text.Transliterator;

import java.text.Normalizer;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

/**
 * The pinyin syllables and, for every CJK unified ideograph from U+4E00 to U+9FA5, the index of
 * its first reading. The tables are built once, on first use, from the platform's Han-to-Latin
 * transliteration: readings lose their tones, ü is written V, and everything is upper case, so 中
 * gives ZHONG and 绿 gives LV. Index 0 means the character has no reading.
 */
final class PinyinTable {
    /**
     * Bit of a control byte for each of the eight positions it covers.
     */
    static final int[] masks = {1, 2, 4, 8, 16, 32, 64, 128};

    /**
     * Characters per part; the index tables are split into blocks of this size.
     */
    static final int PART_SIZE = 7000;

    private static final char FIRST = '\u4E00';
    private static final char LAST = '\u9FA5';

    /**
     * Syllables in alphabetical order after an empty entry at index 0.
     */
    static final String[] pinyins;

    /**
     * Ninth bit of each index, eight positions to a byte, per part.
     */
    static final byte[][] flags = new byte[3][];

    /**
     * Low eight bits of each index, per part.
     */
    static final byte[][] values = new byte[3][];

    static {
        Transliterator hanToLatin = Transliterator.getInstance("Han-Latin");
        int count = LAST - FIRST + 1;
        String[] readings = new String[count];
        TreeSet<String> syllables = new TreeSet<>();
        for (int i = 0; i < count; i++) {
            char ch = (char) (FIRST + i);
            String reading = toSyllable(hanToLatin.transliterate(String.valueOf(ch)), ch);
            readings[i] = reading;
            if (reading != null) {
                syllables.add(reading);
            }
        }
        pinyins = new String[syllables.size() + 1];
        pinyins[0] = "";
        Map<String, Integer> indexes = new HashMap<>();
        int next = 1;
        for (String syllable : syllables) {
            pinyins[next] = syllable;
            indexes.put(syllable, next);
            next++;
        }
        for (int part = 0; part < 3; part++) {
            int start = part * PART_SIZE;
            int size = Math.min(PART_SIZE, count - start);
            byte[] partFlags = new byte[(size + 7) / 8];
            byte[] partValues = new byte[size];
            for (int pos = 0; pos < size; pos++) {
                String reading = readings[start + pos];
                Integer index = reading != null ? indexes.get(reading) : null;
                // Indexes take nine bits; a table of more than 511 syllables cannot be stored.
                int value = index != null && index < 512 ? index : 0;
                partValues[pos] = (byte) (value & 0xff);
                if ((value & 0x100) != 0) {
                    partFlags[pos / 8] |= (byte) masks[pos % 8];
                }
            }
            flags[part] = partFlags;
            values[part] = partValues;
        }
    }

    private PinyinTable() {
    }

    /**
     * The first reading of a transliterated character without tone marks, or null when the
     * character was left as it was.
     */
    private static String toSyllable(String latin, char ch) {
        if (latin == null || latin.isEmpty() || (latin.length() == 1 && latin.charAt(0) == ch)) {
            return null;
        }
        String decomposed = Normalizer.normalize(latin.trim(), Normalizer.Form.NFD)
                .replace("u\u0308", "v").replace("U\u0308", "V");
        int space = decomposed.indexOf(' ');
        if (space > 0) {
            decomposed = decomposed.substring(0, space);
        }
        String letters = decomposed.replaceAll("[^A-Za-z]", "").toUpperCase(Locale.ROOT);
        return letters.isEmpty() ? null : letters;
    }
}
