/*
 * A settings screen that inflates its own layout, installs that layout's toolbar with a back
 * button, and then reapplies the activity's title so the toolbar shows it.
 */
package com.evmerel.launcher2.settings.officialtheme;

import android.os.Bundle;

import com.android.launcher3.R;
import com.evmerel.launcher2.settings.BasePreferenceActivity;
import com.torviria.widget.toolbar.VToolbar;

public class OfficialThemeSetting extends BasePreferenceActivity {

    public static final String TAG = "Launcher.OfficialThemeSetting";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offical_theme);
        setVToolbar((VToolbar) findViewById(R.id.vToolbar));
        showVToolBackButton();
        setTitle(getTitle());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
