package app.util3;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The A-Z index of the settings lists and the sort keys of titles: Chinese titles sort by their
 * pinyin, everything else by its upper-cased text; titles that start with neither a letter nor
 * pinyin go under "#".
 */
public final class AlphabetUtils {
    /** "#" and A to Z, the letters of the side index. */
    public static final List<String> ALPHABET = Collections.unmodifiableList(new ArrayList<String>(Arrays.asList(
            "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
            "T", "U", "V", "W", "X", "Y", "Z")));
    /**
     * The same list object as ALPHABET, not a copy.
     */
    public static final List<String> alphabet = ALPHABET;

    private AlphabetUtils() {
    }

    /** Pinyin of the text (Chinese characters spelled out, other characters kept). */
    public static String getPinYin(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        String pinyin = PinyinUtils.getPinYin(text);
        // If no pinyin comes back, the text itself is used.
        return TextUtils.isEmpty(pinyin) ? text : pinyin;
    }

    /** Upper-cased pinyin of the title, without whitespace. */
    public static String getSortKey(String title) {
        if (title == null) {
            return "";
        }
        // Trim before the pinyin lookup. Locale.ROOT keeps upper-casing independent of the device
        // language, so "wlan" and "WLAN" always get the same key.
        return PinyinUtils.removeWhitespace(getPinYin(title.trim())).toUpperCase(Locale.ROOT);
    }

    public static String getSortLabel(CharSequence label) {
        return getSortKey(label == null ? null : label.toString());
    }

    public static String getAlphabetKey(String text) {
        return getSortKey(text);
    }

    /** The index letter of a title: its first sort-key letter, or "#". */
    public static String toIndexKey(CharSequence title) {
        String key = getSortLabel(title);
        // Null, empty and whitespace-only titles go under "#".
        if (key.isEmpty()) {
            return "#";
        }
        String first = key.substring(0, 1);
        // Digits, punctuation and any first character outside A–Z go under "#".
        return ALPHABET.contains(first) ? first : "#";
    }
}
