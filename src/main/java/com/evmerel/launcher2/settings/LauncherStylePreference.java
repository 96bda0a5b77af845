/*
 * Hosts the launcher style screen and publishes its live instance in a static volatile field. The
 * field is set at the end of onCreate and cleared in onDestroy, so getInstance returns null
 * whenever no screen exists. Back always finishes with the platform close animation.
 */
package com.evmerel.launcher2.settings;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.torviria.widget.toolbar.VToolbar;

public class LauncherStylePreference extends BasePreferenceActivity {
    public static volatile LauncherStylePreference instance;
    public LauncherStylePreferenceFragment fragment;
    /**
     * -1 marks an animation id that has not been looked up yet. onBackPressed fills both ids on
     * first use.
     */
    public int enterAnim = -1;
    public int exitAnim = -1;

    public static LauncherStylePreference getInstance() {
        return instance;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Look up the system close animations once and reuse them afterwards
        if (this.enterAnim == -1 || this.exitAnim == -1) {
            this.enterAnim = getResources().getIdentifier("activity_close_enter", "anim", "android");
            this.exitAnim = getResources().getIdentifier("activity_close_exit", "anim", "android");
        }
        finish();
        overridePendingTransition(this.enterAnim, this.exitAnim);
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(2131558591);
        setVToolbar((VToolbar) findViewById(2131362871));
        showVToolBackButton();
        setTitle(getTitle());
        this.fragment = (LauncherStylePreferenceFragment) getSupportFragmentManager().findFragmentById(2131361963);
        // The instance is published only after fragment is assigned, so code reaching the screen
        // through getInstance finds the fragment field already filled.
        instance = this;
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }
}
