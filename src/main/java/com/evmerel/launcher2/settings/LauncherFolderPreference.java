/*
 * Settings activity that shows the folder settings layout with a toolbar back button and exposes
 * its live instance through a static field.
 */
package com.evmerel.launcher2.settings;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.evmerel.launcher2.R;
import com.torviria.widget.toolbar.VToolbar;

import app.util3.LauncherUtilities;

public class LauncherFolderPreference extends BasePreferenceActivity {
    /**
     * Set at the end of onCreate and cleared in onDestroy, so it is null outside that span;
     * volatile lets other threads see the latest value.
     */
    public static volatile LauncherFolderPreference instance;

    public static LauncherFolderPreference getInstance() {
        return instance;
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Runs after super so the configuration defaults are applied once the base context is
        // attached.
        LauncherUtilities.applyDefaultConfiguration(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launcher_folder_preference);
        setVToolbar((VToolbar) findViewById(R.id.toolbar));
        showVToolBackButton();
        setTitle(getTitle());
        instance = this;
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }
}
