/*
 * Activity holding the system style fragment. It applies the default configuration on attach,
 * inflates its layout, sets up the toolbar with a back button, finds the fragment in its
 * container, and publishes itself in the static instance. Exposure is reported on each resume; on
 * destroy the instance is cleared and exit is reported.
 */
package com.evmerel.launcher2.settings.commonelements;

import android.content.Context;
import android.os.Bundle;

import app.launcher.style.PelsaLiaManager;
import app.util3.LauncherUtilities;

import com.evmerel.launcher2.R;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.settings.BasePreferenceActivity;
import com.torviria.widget.toolbar.VToolbar;

import log2.Logger;

public class CommonElementsSetting extends BasePreferenceActivity {
    private static final String TAG = "Launcher.CommonElementsSetting";

    /**
     * Positions of the wallpaper entry and the default entry in the color list; SystemColorAdapter
     * uses them for fixed icons and the default-entry rules.
     */
    public static int SECOND_INDEX = 1;

    public static int DEFAULT_INDEX = 0;

    /**
     * Volatile so other threads see the current activity or null. It is set only after the
     * fragment lookup and cleared on destroy.
     */
    public static volatile CommonElementsSetting instance;

    public CommonElementsFragment colorFragment;

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        LauncherUtilities.applyDefaultConfiguration(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(TAG, "onCreate");
        setContentView(R.layout.pelsalia_common_elements_layout);
        PelsaLiaManager.getInstance().updatePelsaLiaParams("2");

        setVToolbar((VToolbar) findViewById(R.id.pelsalia_setting_vtoolbar));
        showVToolBackButton();

        setTitle(getTitle());

        colorFragment = (CommonElementsFragment) this.getSupportFragmentManager().findFragmentById(R.id.pelsalia_fragment_container);

        CommonElementsSetting.instance = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d(TAG, "onDestroy");
        CommonElementsSetting.instance = null;
        VCodeDataReport.getInstance(this).reportPelsaLiaExit();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d(TAG, "onResume");
        VCodeDataReport.getInstance(this).reportSystemStyleExposure();
    }

}
