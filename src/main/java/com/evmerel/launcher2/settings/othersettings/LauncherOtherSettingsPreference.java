/*
 * Hosts the other-settings screen: after the base activity's onCreate it sets the layout that
 * holds the VToolbar, registers that toolbar through setVToolbar, shows its back button and sets
 * the title from other_settings_title.
 */
package com.evmerel.launcher2.settings.othersettings;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.evmerel.launcher2.R;
import com.evmerel.launcher2.settings.BasePreferenceActivity;
import com.torviria.widget.toolbar.VToolbar;

public class LauncherOtherSettingsPreference extends BasePreferenceActivity {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // use VToolbar
        setContentView(R.layout.preference_toolbar_specialistic);
        VToolbar toolbar = findViewById(R.id.vToolBar);
        setVToolbar(toolbar);
        // use VToolbar to set back button
        showVToolBackButton();
        setTitle(getString(R.string.other_settings_title));
    }
}
