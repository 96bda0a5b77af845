package com.evmerel.launcher2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import log2.Logger;

/**
 * The desktop entry of the icon-style deformer (LauncherSpecialConstants.DEFORMER_ACTIVITIES).
 * The launcher resolves and shows it as one of its own items; started from outside the launcher
 * it opens the icon-style settings and closes itself.
 */
public class DeformerActivity extends Activity {
    private static final String TAG = "Launcher.DeformerActivity";
    public static final String ACTION_ICON_STYLE_SETTINGS = "com.evmerel.launcher2.action.ICON_STYLE_SETTINGS_ACTIVITY";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(ACTION_ICON_STYLE_SETTINGS);
        intent.setPackage(getPackageName());
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.d(TAG, "icon style settings not found: " + e);
        }
        finish();
    }
}
