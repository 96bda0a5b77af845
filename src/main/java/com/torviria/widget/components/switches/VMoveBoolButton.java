package com.torviria.widget.components.switches;

import android.content.Context;
import android.util.AttributeSet;

import com.torviria.core.utils.VThemeIconUtils;
import com.vivo.vivowidget.BbkMoveBoolButton;

/**
 * The on/off switch of list rows: BbkMoveBoolButton that reports a user's toggle to its listener
 * and can take the system colour for its "on" state.
 */
public class VMoveBoolButton extends BbkMoveBoolButton implements VThemeIconUtils.ISystemColorRom14 {
    /** Callback type 1 reports only toggles made by the user; 0 also reports setChecked calls. */
    private int callbackType;
    private OnBBKCheckedChangeListener listener;

    public interface OnBBKCheckedChangeListener {
        void onCheckedChanged(VMoveBoolButton buttonView, boolean isChecked);
    }

    public VMoveBoolButton(Context context) {
        super(context, null);
    }

    public VMoveBoolButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnBBKCheckedChangeListener(OnBBKCheckedChangeListener listener) {
        this.listener = listener;
    }

    public void setCallbackType(int callbackType) {
        this.callbackType = callbackType;
    }

    /** Sets the state with no animation and no callback. */
    public void setCheckedDirectly(boolean checked) {
        super.setChecked(checked);
    }

    /** Whether the "on" colour follows the system colour. */
    public void T(boolean followSystemColor) {
        VThemeIconUtils.setSystemColorOS4(getContext(), followSystemColor, this);
    }

    @Override
    public void setChecked(boolean newState) {
        boolean before = isChecked();
        super.setChecked(newState);
        if (callbackType == 0 && before != isChecked() && listener != null) {
            listener.onCheckedChanged(this, isChecked());
        }
    }

    @Override
    public void notifyCheckedChanged() {
        if (listener != null) {
            listener.onCheckedChanged(this, isChecked());
        }
    }

    private void applyOnColor(int color) {
        bgEndColor = color;
        ringEndColor = color;
        updateVisuals();
    }

    @Override
    public void setSystemColorByDayModeRom14(int[] colors) {
        applyOnColor(colors[2]);
    }

    @Override
    public void setSystemColorNightModeRom14(int[] colors) {
        applyOnColor(colors[1]);
    }

    @Override
    public void setSystemColorRom13AndLess(float romVersion) {
        applyOnColor(VThemeIconUtils.getSystemPrimaryColor());
    }

    @Override
    public void setViewDefaultColor() {
    }
}
