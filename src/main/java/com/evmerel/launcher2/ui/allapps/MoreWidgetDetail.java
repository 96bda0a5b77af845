/*
 * A WidgetDetail that reports its content type as MoreWidgetDetail and closes by asking the
 * launcher's drawer container to hide it, doing nothing when the launcher or its container is
 * absent.
 */
package com.evmerel.launcher2.ui.allapps;

import android.content.Context;
import android.util.AttributeSet;

import com.evmerel.launcher2.Launcher;

/**
 * Widget details.
 *
 */
public class MoreWidgetDetail extends WidgetDetail {

    public MoreWidgetDetail(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MoreWidgetDetail(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public ContentType getType() {
        return ContentType.MoreWidgetDetail;
    }

    @Override
    public void closeDetail() {
        Launcher launcher = Launcher.getInstance();
        if (launcher != null && launcher.getDrawerContainer() != null) {
            launcher.getDrawerContainer().hideMoreWidgetDetail(true, true);
        }
    }
}
