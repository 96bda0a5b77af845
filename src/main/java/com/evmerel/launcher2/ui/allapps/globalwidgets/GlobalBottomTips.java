/*
 * Footer tip row of the widget drawer. After inflation it binds the "can't find" text view and
 * makes the link text clickable. A click raises the skip-pause-hide flag on the shared
 * GlobalWidgets instance and then starts an activity for the FAQ intent action through
 * CommonUtils.startActivitySafely.
 */
package com.evmerel.launcher2.ui.allapps.globalwidgets;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.launcher3.R;
import com.evmerel.launcher2.ui.allapps.GlobalWidgets;

import launcher.upgrade.CommonUtils;

public class GlobalBottomTips extends LinearLayout {
    /**
     * Bound in onFinishInflate and null until then, so getTextCantFind returns null if it is
     * called before inflation finishes.
     */
    public TextView textCantFind = null;

    public GlobalBottomTips(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public GlobalBottomTips(Context context, AttributeSet attr, int inf) {
        super(context, attr, inf);
    }

    private void onTipClicked(View view) {
        openFaq();
    }

    public final void openFaq() {
        // The flag is set before the launch, so it is already in place when the new activity takes
        // the foreground.
        GlobalWidgets.getInstance().setSkipPauseHide(true);
        // This intent has only an action and no component, so it is resolved implicitly by
        // whatever handles that action.
        Intent intent = new Intent();
        intent.setAction("com.vivo.mirafen.FAQ");
        CommonUtils.startActivitySafely(GlobalWidgets.getInstance(), intent);
    }

    public TextView getTextCantFind() {
        return textCantFind;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        textCantFind = findViewById(R.id.widget_tip_cant_find);

        // The link view is looked up here and not stored; only its click listener keeps it tied to
        // openFaq.
        TextView textTip = findViewById(R.id.widget_tip_link);
        textTip.setClickable(true);
        textTip.setOnClickListener(v -> onTipClicked(v));
    }
}
