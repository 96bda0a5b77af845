/*
 * Returns a copy of a text with every match of each given regular expression coloured by a
 * foreground span. Each pattern is compiled Unicode-aware and case-insensitive, and each of its
 * matches gets its own span in the same colour.
 */
package search;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import log2.Logger;

public class HighlightUtils {

    /**
     * Returns null when the text is null or the pattern list is null or empty. Otherwise it
     * returns a SpannableString, which may carry no spans at all if nothing matched.
     */
    public static SpannableString highlight(int color, String oriText, ArrayList<String> matcherText) {
        if (oriText == null || matcherText == null || matcherText.size() == 0) {
            return null;
        }
        SpannableString ssNormal = new SpannableString(oriText);
        // Matching runs case-insensitively on the original text, so offsets from the matcher
        // stay valid in ssNormal.
        try {
            for (String pattern : matcherText) {
                Pattern p = Pattern.compile(pattern, Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
                if(p == null) continue;
                Matcher matcher = p.matcher(oriText);
                while (matcher.find()) {
                    int start = matcher.start();
                    int end = matcher.end();
                    ForegroundColorSpan color_span = new ForegroundColorSpan(color);
                    ssNormal.setSpan(color_span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        } catch (PatternSyntaxException e) {
            // An invalid pattern ends the whole loop. Spans set by earlier patterns stay, later
            // patterns are skipped, and the partly coloured text is still returned.
            Logger.error("GlobalSearch.HighLightUtils", "getHighLightStyle Exception: ", e);
        }
        return ssNormal;
    }
}
