/*
 * Collects masking marks over a fixed string and rebuilds that string with each marked span
 * replaced. Callers pass addMark offsets into content. getSegments exposes the stretches of
 * content that no mark covers yet. build splices the replacements and the untouched text into the
 * output. addMark keeps marks sorted by start and free of overlaps, and both the segment rebuild
 * and build depend on that.
 */
package com.vivo.vcodeimpl.desen;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import log2.Logger;

public class MaskedText {
    public String content;
    public List<DesenMark> marks;
    /**
     * rangeStart and rangeEnd bound the span between the marks touching the two ends of content.
     * They only move inward, and equal values mean the text is claimed from both ends, so addMark
     * then rejects everything.
     */
    private int rangeStart;
    private int rangeEnd;
    public List<String> parts;
    public List<TextSegment> segments;

    public MaskedText(String content) {
        // Whitespace-only content is rejected here with a NullPointerException, not only null.
        if (content == null || TextUtils.isEmpty(content.trim())) {
            throw new NullPointerException("Content should not be null or empty!!");
        }
        this.content = content;
        this.marks = new ArrayList<>();
        this.segments = new ArrayList<>();
        this.segments.add(new TextSegment(0, content));
        this.rangeStart = 0;
        this.rangeEnd = content.length();
    }

    public List<TextSegment> getSegments() {
        return segments;
    }

    /**
     * Rejects a mark that falls outside the outer unmasked range [rangeStart, rangeEnd), or whose
     * start or end lies inside an existing mark, so the first mark to claim a span wins. A new
     * mark that fully encloses an existing one is rejected as well.
     */
    public void addMark(int start, int end, String desen) {
        if (rangeStart == rangeEnd
                || start < rangeStart
                || end > rangeEnd) {
            return;
        }

        if (marks.size() != 0) {
            for (DesenMark mark : marks) {
                if (DesenMark.containsPosition(mark, start)
                        || DesenMark.containsPosition(mark, end - 1)
                        || (start <= mark.start && end >= mark.end)) {
                    return;
                }
            }
        }

        DesenMark desenMark = new DesenMark(start, end, desen);
        Logger.debug(DesenManager.TAG, "add mark " + desenMark);
        marks.add(desenMark);
        Collections.sort(marks);

        // Marks at the current edges pull the range inward. With content length 10, a mark [0,3)
        // moves rangeStart to 3, and any later mark starting before 3 is rejected.
        if (rangeStart == start) {
            rangeStart = end;
        }
        if (rangeEnd == end) {
            rangeEnd = start;
        }
        segments.clear();
        if (rangeStart == rangeEnd) {
            return;
        }

        // Recomputes the uncovered stretches from the sorted marks. For example, "abcdefghij" with
        // marks [2,4) and [6,8) gives segments (0,"ab"), (4,"ef") and (8,"ij").
        int contentOffset = 0;
        for (int i = 0; i < marks.size(); i++) {
            DesenMark desenMark1 = marks.get(i);

            if (desenMark1.start > contentOffset) {
                segments.add(new TextSegment(contentOffset,
                        content.substring(contentOffset, desenMark1.start)));
            }
            if (i == marks.size() - 1 && desenMark1.end < content.length()) {
                segments.add(new TextSegment(desenMark1.end,
                        content.substring(desenMark1.end)));
            }

            contentOffset = desenMark1.end;
        }
    }

    /**
     * Returns content unchanged when no mark was added. parts is reused and cleared on each call.
     */
    public String build() {
        if (marks.size() == 0) {
            return content;
        }
        if (parts == null) {
            parts = new ArrayList<>();
        }

        parts.clear();
        int offset = 0;
        int index = 0;
        // Relies on marks being sorted and disjoint. For example, "abcdefghij" with mark [2,4)
        // replaced by "**" yields "ab", "**" and "efghij", joined as "ab**efghij".
        for (DesenMark desenMark : marks) {
            if (offset < desenMark.start) {
                parts.add(content.substring(offset, desenMark.start));
            }
            parts.add(desenMark.replacement);
            if (index == marks.size() - 1 && desenMark.end != content.length()) {
                parts.add(content.substring(desenMark.end));
            }
            offset = desenMark.end;
            index++;
        }

        StringBuilder sb = new StringBuilder();
        if (parts != null && parts.size() != 0) {
            for (String part : parts) {
                sb.append(part);
            }
            return sb.toString();
        }
        return content;
    }

    /**
     * A half-open span [start, end) of content, together with the text that replaces it in build.
     */
    public static class DesenMark implements Comparable<DesenMark> {
        public int start;
        public int end;
        public String replacement;

        public DesenMark(int start, int end, String replacement) {
            this.start = start;
            this.end = end;
            this.replacement = replacement;
        }

        public static boolean containsPosition(DesenMark mark, int position) {
            return mark.contains(position);
        }

        @Override
        public String toString() {
            return "[" + start + ", " + end + ", desen = " + replacement + "]";
        }

        private boolean contains(int position) {
            return position >= start && position < end;
        }

        /**
         * Orders by start only and treats null as equal. Collections.sort in addMark uses this
         * order.
         */
        @Override
        public int compareTo(DesenMark o) {
            if (o == null) {
                return 0;
            }
            return this.start - o.start;
        }
    }

    /**
     * An uncovered stretch of content together with its starting offset in that content. Only
     * MaskedText creates these, through the private constructor.
     */
    public static class TextSegment {
        public int start;
        public String text;

        private TextSegment(int start, String text) {
            this.start = start;
            this.text = text;
        }

        @Override
        public String toString() {
            return "[" + start + ", " + text + "]";
        }
    }
}
