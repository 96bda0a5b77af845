/*
 * Debug screen for the widget settings kept by JalsaRaConfigManager: a widget mode of 0, 1 or 2
 * and whether all widgets may use a custom view. onCreate inflates the layout and initViews binds
 * the radios and buttons, then shows the stored values. Save copies the checked radios into the
 * config and saves it, Reset restores it and redraws the radios, and Close finishes the activity.
 */
package com.evmerel.launcher2;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import app.jalsara.JalsaRaConfig;
import app.jalsara.JalsaRaConfigManager;

import com.torviria.widget.button.VButton;
import com.torviria.widget.selection.VRadioButton;

/**
 * 桌面内部调试Activity
 */
public class LauncherInnerDebugActivity extends Activity implements View.OnClickListener {

    public VRadioButton modeOneRadio;
    public VRadioButton modeTwoRadio;
    public VRadioButton modeZeroRadio;
    public VRadioButton enabledRadio;
    public VRadioButton disabledRadio;
    public VButton saveButton;
    public VButton resetButton;
    public VButton closeButton;

    /**
     * Must run after setContentView, since every lookup searches the inflated layout.
     */
    public final void initViews() {
        modeOneRadio = findViewById(R.id.widget_mode_one_selected);
        modeTwoRadio = findViewById(R.id.widget_mode_two_selected);
        modeZeroRadio = findViewById(R.id.widget_mode_default_selected);
        enabledRadio = findViewById(R.id.custom_view_enabled_selected);
        disabledRadio = findViewById(R.id.custom_view_disabled_selected);
        saveButton = findViewById(R.id.btn_save);
        resetButton = findViewById(R.id.btn_reset);
        closeButton = findViewById(R.id.btn_close);
        saveButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        refreshRadioStates();
    }

    /**
     * Any mode other than 1 or 2 checks the default radio, so an unexpected stored value shows as
     * mode 0.
     */
    public final void refreshRadioStates() {
        JalsaRaConfig config = JalsaRaConfigManager.getInstance(this).getConfig();
        int mode = config.widgetMode;
        if (mode == 2) {
            modeTwoRadio.setChecked(true);
        } else if (mode == 1) {
            modeOneRadio.setChecked(true);
        } else {
            modeZeroRadio.setChecked(true);
        }
        if (config.allWidgetAllowCustomView) {
            enabledRadio.setChecked(true);
        } else {
            disabledRadio.setChecked(true);
        }
    }

    public final void resetWidgetConfig() {
        JalsaRaConfigManager.getInstance(this).resetConfig();
        refreshRadioStates();
    }

    public final void showResetToast() {
        Toast.makeText(this, R.string.widget_debug_reset_to_toast, Toast.LENGTH_SHORT).show();
    }

    public final void showSaveToast() {
        Toast.makeText(this, R.string.widget_debug_save_to_toast, Toast.LENGTH_SHORT).show();
    }

    /**
     * Each radio group is read independently; if no radio in a group is checked, that field keeps
     * its current value. Fields are set on the object getConfig returns before saveConfig is
     * called.
     */
    public final void saveWidgetConfig() {
        JalsaRaConfig config = JalsaRaConfigManager.getInstance(this).getConfig();
        if (modeTwoRadio.isChecked()) {
            config.widgetMode = 2;
        }
        if (modeOneRadio.isChecked()) {
            config.widgetMode = 1;
        }
        if (modeZeroRadio.isChecked()) {
            config.widgetMode = 0;
        }
        if (enabledRadio.isChecked()) {
            config.allWidgetAllowCustomView = true;
        }
        if (disabledRadio.isChecked()) {
            config.allWidgetAllowCustomView = false;
        }
        JalsaRaConfigManager.getInstance(this).saveConfig();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                saveWidgetConfig();
                showSaveToast();
                break;
            case R.id.btn_reset:
                resetWidgetConfig();
                showResetToast();
                break;
            case R.id.btn_close:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_debug_activity);
        initViews();
    }
}
