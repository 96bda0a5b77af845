/*
 * Shows a one-line snippet of a longer text, built around the first match of a query. On every
 * layout, the view measures candidate windows around the match with its own paint and sets the
 * widest one that fits, marked with ellipses where text was cut.
 */
package com.evmerel.launcher2.search;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import log2.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextViewSnippet extends TextView {
    public String query;
    public String text;
    public static String ellipsis = "\u2026";
    public Pattern queryPattern;

    public final String tag = "TextViewSnippet";

    public TextViewSnippet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewSnippet(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // When text is set, query and queryPattern must be set too, since both are used without
        // null checks.
        if (text != null) {
            int qlen = query.length();
            int len = text.length();

            // Extract the part of the text that contains the query.
            int first = 0;
            final Matcher matcher = queryPattern.matcher(text);
            if (matcher.find(0)) {
                first = matcher.start();
            }

            final Paint paint = this.getPaint();
            float qwidth = paint.measureText(query);
            String value;
            if (qwidth > getWidth()) {
                // If the query alone is too wide, the snippet is the matched span without
                // ellipses, or the whole text if the query is at least as long.
                value = query.length() >= text.length() ? text : text.substring(first, first + qlen);
            } else {
                int start = -1;
                int end = -1;

                int lastStart = -1;
                int lastEnd = -1;
                String sofar = null;
                // Leaves room for one ellipsis on each side.
                float maxwidth = getWidth() - paint.measureText(ellipsis) * 2;
                // Each pass widens the window by one character on each side, clamped to the text.
                // For text "hello world" and query "wor", it tries [6,9), [5,10) and [4,11), then
                // moves only the start until [0,11); the next pass repeats that window and stops.
                for (int i = 0;; i++) {
                    // Make sure we haven't already tried the text boundaries.
                    start = Math.max(0, first - i);
                    end = Math.min(len, first + qlen + i);
                    if (start == lastStart && end == lastEnd) {
                        break;
                    }

                    // See if the text between the boundaries will fit.
                    String currentTry = text.substring(start, end);
                    float width = paint.measureText(currentTry);
                    if (width > maxwidth) {
                        // If even the bare match is too wide, it is still shown with ellipses;
                        // otherwise the last window that fit is kept.
                        if (i == 0) {
                            sofar = String.format("%s%s%s", start == 0 ? "" : ellipsis, currentTry, end == len ? "" : ellipsis);
                            Logger.d(tag, "-----start = " + start + " sEllipsis = " + ellipsis +  " candidate =" + currentTry + " end = " + end + " bodyLength = " + len);
                        }
                        break;
                    } else {
                        sofar = String.format("%s%s%s", start == 0 ? "" : ellipsis, currentTry, end == len ? "" : ellipsis);
                        lastStart = start;
                        lastEnd = end;
                    }
                }

                value = sofar;
            }
            setText(value);
        } else {
            setText("");
        }
        super.onLayout(changed, left, top, right, bottom);
    }
}
