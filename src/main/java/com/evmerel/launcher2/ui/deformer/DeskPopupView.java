package com.evmerel.launcher2.ui.deformer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Popup shown over a desktop item of the double desktop panel; the panel dismisses it when the
 * deformer closes or the user taps elsewhere.
 */
public class DeskPopupView extends PopupWindow {

    public DeskPopupView(View content) {
        super(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Lets a touch outside the popup reach it, so a tap elsewhere can dismiss it.
        setOutsideTouchable(true);
    }
}
