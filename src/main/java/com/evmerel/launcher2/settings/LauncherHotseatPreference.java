/*
 * Settings activity that hosts the hotseat settings layout under a toolbar with a back button.
 */
package com.evmerel.launcher2.settings;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.evmerel.launcher2.R;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.torviria.widget.toolbar.VToolbar;

public class LauncherHotseatPreference extends BasePreferenceActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Wide color gamut is requested before the content view is set, and only when the
        // environment reports support and a window exists.
        if (LauncherEnvironmentManager.getInstance().isWideColorGamutSupported() && getWindow() != null) {
            getWindow().setColorMode(ActivityInfo.COLOR_MODE_WIDE_COLOR_GAMUT);
        }
        setContentView(R.layout.launcher_hotseat_preference);
        setVToolbar((VToolbar) findViewById(R.id.toolbar));
        showVToolBackButton();
        setTitle(getTitle());
    }

}
