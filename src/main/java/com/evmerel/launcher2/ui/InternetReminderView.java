/*
 * Shows a reminder row with a text and an icon, inflated from XML as a LinearLayout.
 * onFinishInflate looks up the text and icon children. getViewHeight reports the height recorded
 * by a global layout listener and, while that height is still 0, flags that the parent
 * AllAppsContainerView or AllWidgetContainerView must update its margins after the next layout.
 * The reminder text is handed in through setSpannedString and recolored by setReminderTextColor,
 * which turns annotation spans into color spans and writes the result into the text view.
 */
package com.evmerel.launcher2.ui;

import android.content.Context;
import android.text.Annotation;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util3.IconResolver;

import com.evmerel.launcher2.R;
import com.evmerel.launcher2.ui.allapps.AllAppsContainerView;
import com.evmerel.launcher2.ui.allapps.AllWidgetContainerView;

import log2.Logger;

public class InternetReminderView extends LinearLayout {
    public boolean show = true;

    public TextView mReminderText;
    public int mViewHeight;
    /**
     * Set by getViewHeight while no height is recorded and cleared by the layout listener once it
     * has asked the parent to update its margins, so each request reaches the parent once.
     */
    public boolean mNeedsRefresh;
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;

    /**
     * Source text for setReminderTextColor; only a SpannedString replaces it, so any other
     * CharSequence passed to setSpannedString leaves the previous value in place.
     */
    public SpannedString mSpanned;

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public InternetReminderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InternetReminderView(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns the last measured height, or 0 before the first layout pass. A single global layout
     * listener is kept registered across calls.
     */
    public int getViewHeight() {
        // Before inflation has found the text view there is no observer to hook, so 0 is returned
        // and no parent refresh is requested.
        if (null == mReminderText) {
            return 0;
        }
        if (null == mLayoutListener) {
            mLayoutListener =
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Records the height of this whole view, even though the listener is
                        // registered on the text view's observer.
                        mViewHeight = getHeight();
                        if (mNeedsRefresh && null != getParent()) {
                            ViewParent parent = getParent();
                            if (parent instanceof AllWidgetContainerView) {
                                ((AllWidgetContainerView) parent).updateLayoutMargins();
                            } else if (parent instanceof AllAppsContainerView) {
                                ((AllAppsContainerView) parent).updateLayoutMargins();
                            }
                            mNeedsRefresh = false;
                        }
                    }
                };
        }
        ViewTreeObserver observer = mReminderText.getViewTreeObserver();
        // Removing before adding keeps the listener from being registered twice on this observer,
        // however often getViewHeight is called.
        observer.removeOnGlobalLayoutListener(mLayoutListener);
        observer.addOnGlobalLayoutListener(mLayoutListener);
        // height not measured yet: ask the parent to relayout once it is
        if (0 == mViewHeight) {
            mNeedsRefresh = true;
        }
        return mViewHeight;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        mReminderText = (TextView) findViewById(R.id.reminder_text);
        ImageView ivReminderW = (ImageView) findViewById(R.id.iv_reminder_w);

        if (ivReminderW != null) {
            ivReminderW.setImageResource(IconResolver.getIconRes());
        }
    }

    public void setReminderTextColor(int color) {
        SpannedString spannedString = mSpanned;
        if (TextUtils.isEmpty(spannedString)) {
            Logger.w("InternetReminderView", "text is null");
            return;
        }
        // Only annotations with key "str" and value "color1" or "color2" get a color; all other
        // annotations are copied unchanged.
        Annotation[] annotations = spannedString.getSpans(0, spannedString.length(), Annotation.class);
        // The builder copies the original's spans, so start and end offsets read from
        // spannedString match positions in the builder, and mSpanned itself is never modified.
        SpannableStringBuilder builder = new SpannableStringBuilder(spannedString);
        for (Annotation annotation : annotations) {
            if (annotation != null) {
                String key = annotation.getKey();
                if ("str".equals(key)) {
                    String value = annotation.getValue();
                    if ("color1".equals(value)) {
                        // color1 ranges take the caller's color; an annotation covering characters
                        // 5 to 12, for example, gets a ForegroundColorSpan over the same 5 to 12
                        // range.
                        builder.setSpan(new ForegroundColorSpan(color), spannedString.getSpanStart(annotation)
                                , spannedString.getSpanEnd(annotation), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    if ("color2".equals(value)) {
                        // color2 ranges take a fixed color resource from the context, whatever
                        // color the caller passed.
                        builder.setSpan(new ForegroundColorSpan(getContext().getColor(2131100080)),
                                spannedString.getSpanStart(annotation),
                                spannedString.getSpanEnd(annotation), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
        // If inflation found no text view, the built text is dropped without a log.
        if (mReminderText != null) {
            mReminderText.setText(builder);
        }
    }

    public void setSpannedString(CharSequence text){
        if(text instanceof SpannedString){
             this.mSpanned = (SpannedString)text;
        }
    }
}
