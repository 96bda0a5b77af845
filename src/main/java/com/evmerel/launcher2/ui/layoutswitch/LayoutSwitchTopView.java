package com.evmerel.launcher2.ui.layoutswitch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.R;
import app.workspace.LayoutSwitchPresenter;
import log2.Logger;

/**
 * Top bar with single and double column buttons; it handles their clicks itself.
 */
public class LayoutSwitchTopView extends LinearLayout implements View.OnClickListener {

    // 当前布局切换模式
    private int currentMode = 1;
    private TextView singleText;
    private TextView doubleText;

    // 上一次点击的view
    private View lastClickedView = null;

    public LayoutSwitchTopView(Context context) {
        this(context, null);
    }

    public LayoutSwitchTopView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LayoutSwitchTopView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPresenter(LayoutSwitchPresenter mPresenter) {
    }

    /**
     * 布局切换处理
     * @param view view
     * @param newMode 1双列  0单列
     */
    public void handleLayoutModeClick(View view, int newMode) {
        Launcher launcher = Launcher.getInstance();
        // Clicks are dropped while the state manager is mid-transition or the launcher is gone,
        // and lastClickedView stays unchanged so the same button can be tapped again later.
        if (launcher == null || launcher.getStateManager() == null || launcher.getStateManager().isInTransition()) {
            return;
        }
        // Clicking the same button twice in a row, or the button of the mode already in use, is
        // ignored, so a tap on the already chosen mode never triggers another switch.
        if (lastClickedView == view || newMode == currentMode) {
            Logger.info("Launcher.LayoutSwitchTopView", "layoutModeClickOper mLastClick == v return.");
            return;
        }
        lastClickedView = view;
        currentMode = newMode;
        // newMode is not passed on; the switch is driven by the helper alone, and only which view
        // was tapped and its mode are remembered.
        LayoutSwitchHelper.performSwitch();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.text_single:
                handleLayoutModeClick(v, 0);
                break;
            case R.id.text_double:
                handleLayoutModeClick(v, 1);
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both buttons must exist in the inflated layout; setPreviewsEnable dereferences them
        // without a null check.
        singleText = findViewById(R.id.text_single);
        doubleText = findViewById(R.id.text_double);
        singleText.setOnClickListener(this);
        doubleText.setOnClickListener(this);
    }

    /**
     * 设置单列/双列按钮是否可点击
     * @param enable enable
     */
    public void setPreviewsEnable(boolean enable) {
        singleText.setClickable(enable);
        doubleText.setClickable(enable);
    }
}
