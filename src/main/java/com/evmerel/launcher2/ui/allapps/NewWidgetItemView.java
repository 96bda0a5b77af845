package com.evmerel.launcher2.ui.allapps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evmerel.launcher2.R;
import com.evmerel.launcher2.data.info.WidgetInfo2;

/**
 * A widget row of the widget list in its newer look: the widget's preview (preview_image) with
 * its title. It is an AllWidgetItemView, so a tap opens the widget's detail page and a long press
 * drags the preview out; the row also knows its place in the list, so a drop can refresh just it.
 */
public class NewWidgetItemView extends AllWidgetItemView {
    /**
     * Stays -1 until bind is called, then holds the list position of the bound widget.
     */
    public int bindPosition = -1;

    public NewWidgetItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewWidgetItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        ImageView preview = findViewById(R.id.preview_image);
        // Without a preview_image in the layout, the preview view set by the parent class stays.
        if (preview != null) {
            mPreviewImage = preview;
        }
    }

    public ImageView getWidgetPreview() {
        return mPreviewImage;
    }

    /**
     * Binds the widget at position, with paddingTop above its preview; listener hears a tap on a
     * widget that shows its activation tip.
     */
    public void bind(WidgetInfo2 entry, int paddingTop, AllWidgetRecyclerAdapterOS2.ActiveTipListener listener,
            int position) {
        bindPosition = position;
        // Only the top padding changes; the other sides keep what the layout gave them.
        setPadding(getPaddingLeft(), paddingTop, getPaddingRight(), getPaddingBottom());
        bindWidget(entry, 1, listener);
    }
}
