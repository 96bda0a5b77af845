/*
 * Activity shell for the icon style settings. On create it optionally switches the window to wide
 * color gamut, inflates the layout, reports exposure, tells PelsaLiaManager the entry point and
 * sets up the toolbar; on destroy it reports the exit.
 */
package com.evmerel.launcher2.settings.iconstyle;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import app.launcher.style.PelsaLiaManager;

import com.evmerel.launcher2.R;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.settings.BasePreferenceActivity;
import com.torviria.widget.toolbar.VToolbar;

/**
 * 图标样式设置页面
 */
public class IconStyleDeformSetting extends BasePreferenceActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Wide gamut is requested only when the environment reports support and a window exists.
        if (LauncherEnvironmentManager.getInstance().isWideColorGamutSupported() && getWindow() != null) {
            getWindow().setColorMode(ActivityInfo.COLOR_MODE_WIDE_COLOR_GAMUT);
        }

        setContentView(R.layout.deform_iconstyle_setting_default);
        VCodeDataReport.getInstance(this).reportStyleAndTitleExposure();
        // Tells PelsaLiaManager which entry point is active; "2" is passed as is.
        PelsaLiaManager.getInstance().updatePelsaLiaParams("2");

        // 设置标题栏
        VToolbar toolbar = findViewById(R.id.vtoolbar);
        setVToolbar(toolbar);
        showVToolBackButton();
        setTitle(getTitle());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        VCodeDataReport.getInstance(this).reportPelsaLiaExit();
    }
}
