/*
 * Converts a label to upper-case spelling through a static method looked up by reflection. It
 * falls back to the label itself when the lookup, the call or its result fails.
 */
package app.util3;

import android.text.TextUtils;

import log2.Logger;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.regex.Pattern;

public class PinyinUtils {
    public static Method fullSpellMethod;

    public static String getPinYin(String str) {
        String pinYinByLabel;
        try {
            // The Method is looked up once and kept in a static field. The call passes a null
            // receiver, so the target method must be static.
            if (fullSpellMethod == null) {
                fullSpellMethod = Class.forName("com.vivo.alphaindex.BBKCnToSpell").getMethod("getFullSpell", new Class[]{String.class});
            }
            pinYinByLabel = (String) fullSpellMethod.invoke(null, removeWhitespace(str));
        } catch (Exception e) {
            Logger.debugWithThrowable("Launcher.StrProcessUtils", "getPinYinByLabel exception,label = " + str + ";exception = ", e);
            pinYinByLabel = "";
        }
        // A missing class, a failing call or an empty result returns the input unchanged and not
        // upper-cased.
        return !TextUtils.isEmpty(pinYinByLabel) ? pinYinByLabel.toUpperCase(Locale.getDefault()) : str;
    }

    public static String removeWhitespace(String str) {
        if (str != null) {
            // \s* also matches the empty string, which replaceAll replaces with nothing, so the
            // net effect is to strip all whitespace. A null input becomes the empty string.
            return Pattern.compile("\\s*|\t|\r|\n").matcher(str).replaceAll("");
        }
        return "";
    }
}
