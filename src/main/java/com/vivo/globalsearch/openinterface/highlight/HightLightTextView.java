/*
 * A TextView that, on each layout pass while highlighting is on, replaces its content with a
 * window of the stored text around the first search-pattern match, then colours the listed tokens
 * in it. Callers set text, keyword, searchPattern, tokenList and highlightEnabled before layout.
 * onLayout reads all of them, measures candidate windows with the view's own paint and current
 * width, and adds ellipses where text was cut. It then passes the chosen snippet to HighlightUtils
 * for colouring.
 */
package com.vivo.globalsearch.openinterface.highlight;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import log2.Logger;

import search.HighlightUtils;

public class HightLightTextView extends TextView {
    public static String ELLIPSIS = "…";

    /**
     * 待指定前缀或后缀的字符串，需要等onLayout()才知道待处理字符串的宽度，
     * 所以需要延迟处理
     */
    public String text;
    public String keyword;
    public Pattern searchPattern;
    public final String TAG = "OpenSearch.TextViewSnippet";
    public boolean highlightEnabled = false;
    /**
     * Starts empty, so highlighting with no tokens set still has a list to pass on.
     */
    public ArrayList<String> tokenList = new ArrayList<String>();

    /**
     * A null value selects the default colour in onLayout; any other value must be a string that
     * Color.parseColor accepts.
     */
    public String highlightColor = null;

    public HightLightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HightLightTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // keyword must be non-null whenever highlighting is on and text is set, or its length
        // call throws.
        if (highlightEnabled && null != text) {
            int keywordLength = keyword.length();
            int bodyLength = text.length();

            int keywordIndex = 0; //搜索词在文本中的位置
            Matcher matcher;
            // Without a pattern, or when the pattern finds no match, the window is anchored at
            // index 0.
            if ((searchPattern != null) && (matcher = searchPattern.matcher(text)).find(0)) {
                keywordIndex = matcher.start();
            }

            String sRet = "";

            Paint paint = getPaint();
            float keywordWidth = paint.measureText(keyword); //关键词所占的宽度
            float widthAvailable = getWidth(); //TextView的宽度
            if (keywordWidth > widthAvailable) { //如果关键词本身就比TextView宽
                if (keyword.length() >= text.length()) { //如果搜索词长度大于文本长度，就显示文本
                    sRet = text;
                } else { //如果搜索词长度小于文本长度，就显示搜索词长度的文本
                    // Takes as many characters as the keyword has, starting at the match; a match
                    // at 10 with a 4-character keyword gives text[10..14].
                    sRet = text.substring(keywordIndex, keywordIndex + keywordLength);
                }
            } else {
                // Space for both a leading and a trailing ellipsis is reserved before any
                // candidate is measured, even if the final window reaches one or both ends.
                float ellipsisWidth = paint.measureText(ELLIPSIS) * 2;
                widthAvailable -= ellipsisWidth; //去掉头尾两个省略号的宽度

                int startIndex = -1; //上次采用的截取起始坐标
                int endIndex = -1; //上次采用的截取终止坐标
                // Each step widens the window by one character on each side, clamped to [0,
                // bodyLength]. With keywordIndex 5, keyword length 3 and i = 2, the candidate is
                // text[3..10].
                for (int i = 0; ; i++) {
                    int start = Math.max(0, keywordIndex - i);
                    int end = Math.min(bodyLength, keywordIndex + keywordLength + i);

                    //向两边已经都扩到最大，截取范围不再变化，停止
                    if (start == startIndex && end == endIndex) {
                        break;
                    }

                    //截取候选文本，宽度不超过可用宽度时记录结果，继续向两边扩展
                    String candidate = text.substring(start, end);
                    float candidateWidth = paint.measureText(candidate);
                    if (candidateWidth <= widthAvailable) {
                        String sEllipsisHead = (start == 0) ? "" : ELLIPSIS;
                        String sEllipsisTail = (end == bodyLength) ? "" : ELLIPSIS;
                        sRet = String.format("%s%s%s", sEllipsisHead, candidate, sEllipsisTail);
                        Logger.log(TAG, "-----start = " + start + " sEllipsis = "
                                + ELLIPSIS + " candidate =" + candidate + " end = " + end + " bodyLength = " + bodyLength);
                        startIndex = start;
                        endIndex = end;
                    } else { //超过TextView宽度，停止
                        if (i == 0) { //如果一开始就没法扩充，即关键词本身的长度就大于TextView的长度，则直接截取关键词就行
                            String sEllipsisHead = (start == 0) ? "" : ELLIPSIS;
                            String sEllipsisTail = (end == bodyLength) ? "" : ELLIPSIS;
                            sRet = String.format("%s%s%s", sEllipsisHead, candidate, sEllipsisTail);
                        }
                        break;
                    }
                }
            }

            String color = (null == highlightColor) ? "#3FB8FF" : highlightColor;

            // Only the snippet is displayed. The text field keeps the full string, so the next
            // layout pass recomputes the window from it.
            setText(HighlightUtils.highlight(Color.parseColor(color), sRet, tokenList));
        }

        // Runs after setText, so the superclass lays out the new snippet.
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Replaces the list reference outright; the tokens take effect on the next layout pass.
     */
    public void setTokenList(ArrayList<String> tokenList) {
        this.tokenList = tokenList;
    }
}
