/*
 * Shows the widget settings screen: on create it sets the content view, installs the toolbar with
 * a back button and sets a title from a string resource.
 */
package com.evmerel.launcher2.settings;

import android.os.Bundle;

import com.torviria.widget.toolbar.VToolbar;

public class LauncherWidgetPreference extends BasePreferenceActivity {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(2131558589);
        setVToolbar((VToolbar) findViewById(2131362871));
        showVToolBackButton();
        setTitle(getString(2131886859));
    }
}
