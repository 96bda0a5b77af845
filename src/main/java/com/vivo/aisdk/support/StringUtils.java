package com.vivo.aisdk.support;

import android.text.TextUtils;
import android.util.Patterns;

/** Kinds of text that word segmentation keeps whole or tags specially. */
public class StringUtils {

    public static boolean isEmail(String text) {
        return !TextUtils.isEmpty(text) && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    public static boolean isUrl(String text) {
        return !TextUtils.isEmpty(text) && Patterns.WEB_URL.matcher(text).matches();
    }

    /** One emoji: a single symbol code point, optionally with variation selectors or modifiers. */
    public static boolean isSingleEmoji(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        int first = text.codePointAt(0);
        // The first code point must be an other-symbol or lie above U+FFFF. U+2600 passes by its
        // type, and U+1F600 passes by being supplementary.
        if (Character.getType(first) != Character.OTHER_SYMBOL && !Character.isSupplementaryCodePoint(first)) {
            return false;
        }
        // Steps by whole code points, so surrogate pairs are never split.
        for (int i = Character.charCount(first); i < text.length(); ) {
            int cp = text.codePointAt(i);
            // After the first code point only U+200D, the selectors U+FE00..U+FE0F and the
            // modifiers U+1F3FB..U+1F3FF may follow.
            boolean joiner = cp == 0x200D || (cp >= 0xFE00 && cp <= 0xFE0F) || (cp >= 0x1F3FB && cp <= 0x1F3FF);
            if (!joiner) {
                return false;
            }
            i += Character.charCount(cp);
        }
        return true;
    }

    /** Text made of punctuation marks only. */
    public static boolean isPunctuation(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            // Only the Unicode punctuation categories count. Symbols such as "+" (math) or "$"
            // (currency) make the text fail.
            switch (Character.getType(cp)) {
                case Character.CONNECTOR_PUNCTUATION:
                case Character.DASH_PUNCTUATION:
                case Character.START_PUNCTUATION:
                case Character.END_PUNCTUATION:
                case Character.INITIAL_QUOTE_PUNCTUATION:
                case Character.FINAL_QUOTE_PUNCTUATION:
                case Character.OTHER_PUNCTUATION:
                    break;
                default:
                    return false;
            }
            i += Character.charCount(cp);
        }
        return true;
    }

    /** The number in the text, or the fallback when it is not an int. */
    public static int parse2Int(String text, int defaultValue) {
        if (TextUtils.isEmpty(text)) {
            return defaultValue;
        }
        try {
            // Surrounding spaces are allowed, so " 42 " gives 42. "4.2" or a number past int range
            // gives the fallback.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
