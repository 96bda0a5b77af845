/*
 * A RelativeLayout that, once its children are inflated, looks up its child TextView with id
 * simple_color_item and lets callers read or set that view's text.
 */
package com.evmerel.launcher2.settings.iconstyle;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmerel.launcher2.R;

public class SimpleColorItemDescription extends RelativeLayout {
    public TextView descriptionView = null;

    public SimpleColorItemDescription(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public SimpleColorItemDescription(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    public TextView getDescriptionTextView() {
        return this.descriptionView;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Runs after inflation, so the child exists by now; until this point the field is null and
        // setDescriptionText would throw.
        this.descriptionView = (TextView) findViewById(R.id.simple_color_item);
    }

    public void setDescriptionText(String str) {
        this.descriptionView.setText(str);
    }
}
