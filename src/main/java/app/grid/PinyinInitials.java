package app.grid;

import android.text.TextUtils;

import java.util.Locale;

import app.util3.PinyinUtils;

/**
 * The initials of a title for search: the first letter of each Chinese character's pinyin and
 * every other letter or digit as it is, lower-cased. "微信" gives "wx", "QQ音乐" gives "qqyy".
 */
public final class PinyinInitials {
    private PinyinInitials() {
    }

    public static String toPinyinInitials(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // The loop works per UTF-16 char. Characters outside the Basic Multilingual Plane arrive
        // as surrogates, match neither branch and are dropped.
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // A Han character whose pinyin is empty or starts with a non-letter adds nothing.
            if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
                String pinyin = PinyinUtils.getPinYin(String.valueOf(c));
                if (!TextUtils.isEmpty(pinyin) && Character.isLetter(pinyin.charAt(0))) {
                    sb.append(pinyin.charAt(0));
                }
            } else if (Character.isLetterOrDigit(c)) {
                sb.append(c);
            }
        }
        // Locale.ROOT keeps the result the same under every device locale.
        return sb.toString().toLowerCase(Locale.ROOT);
    }
}
