/*
 * Activity that shows the icon-style settings layout under a toolbar with a back button. Tapping
 * the back button finishes the activity.
 */
package com.evmerel.launcher2.settings;

import android.os.Bundle;
import android.view.View;

import com.evmerel.launcher2.R;
import com.torviria.widget.toolbar.VToolbar;

import log2.Logger;

public class ThemeIconStyleSetting extends BasePreferenceActivity {
    private static final String TAG = "Launcher.ThemeIconStyleSetting";

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout must be set before findViewById, otherwise the toolbar lookup returns null.
        setContentView(R.layout.activity_deform_icon_settings);

        VToolbar toolbar = findViewById(R.id.vToolbar);
        setVToolbar(toolbar);
        showVToolBackButton();
        setTitle(getString(R.string.titlist_launcher_icon_style));
        // The toolbar's navigation icon gets its own listener, which closes the screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Logger.debug(TAG, "onClick back.");
                finish();
            }
        });
    }
}
