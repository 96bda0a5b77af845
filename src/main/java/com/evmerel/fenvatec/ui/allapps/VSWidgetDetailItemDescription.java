/*
 * Wraps the text view that shows a widget's description, binding it from the inflated layout and
 * letting callers set its text.
 */
package com.evmerel.fenvatec.ui.allapps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmerel.launcher2.R;

public class VSWidgetDetailItemDescription extends RelativeLayout {
    private TextView descriptionTextView = null;

    /**
     * Both constructors take an AttributeSet, as layout inflation supplies.
     */
    public VSWidgetDetailItemDescription(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VSWidgetDetailItemDescription(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Get TextView Description.
     *
     * @return TextView.
     */
    public TextView getDescriptionTextView() {
        return descriptionTextView;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        descriptionTextView = findViewById(R.id.widget_detail_description_text);
    }

    /**
     * Set the Widget App description.
     *
     * @param description widget app description
     */
    public void setDescriptionText(String description) {
        // Must be called after onFinishInflate; before that the text view field is null and this
        // throws a NullPointerException.
        descriptionTextView.setText(description);
    }
}
