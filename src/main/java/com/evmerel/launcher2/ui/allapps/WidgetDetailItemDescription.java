/*
 * Holds the widget detail description text inside a RelativeLayout. The TextView is looked up by
 * id once inflation finishes, so the getter and setDescriptionText only work after
 * onFinishInflate.
 */
package com.evmerel.launcher2.ui.allapps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmerel.launcher2.R;

public class WidgetDetailItemDescription extends RelativeLayout {

    public TextView descriptionTextView = null;

    public WidgetDetailItemDescription(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidgetDetailItemDescription(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TextView getDescriptionTextView() {
        return descriptionTextView;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Before this runs the field is null, and setDescriptionText would throw a
        // NullPointerException.
        descriptionTextView = (TextView) findViewById(R.id.text_widget_detail_description);
    }

    public void setDescriptionText(String description) {
        descriptionTextView.setText(description);
    }
}
