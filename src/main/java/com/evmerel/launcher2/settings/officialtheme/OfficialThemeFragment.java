/*
 * Preference screen built from pref_icon_style that connects the official-theme preference to the
 * launcher. Selecting a layout shows the launcher's settings loading dialog; a deleted layout
 * shows an unavailable toast and closes the activity.
 */
package com.evmerel.launcher2.settings.officialtheme;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.settings.BasePreferenceFragment;

import app.util3.LauncherUtilities;

import log2.Logger;

public class OfficialThemeFragment extends BasePreferenceFragment {
    private static final String TAG = "Launcher.ThemeIconStyleFragment";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        LauncherUtilities.setDefaultDisplayDensity(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_icon_style);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.debug(TAG, "onActivityCreated");
        // Runs after onCreate has added the preferences, so findPreference can locate the key
        // here.
        initPreference();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initPreference() {
        // The XML must declare an OfficialThemePreference under this key, or the cast or the
        // listener call below fails.
        OfficialThemePreference officialTheme = (OfficialThemePreference) findPreference("pre_key_official_theme");
        officialTheme.setOnLauncherLayoutListener(new OfficialThemePreference.OnLauncherLayoutListener() {
            @Override
            public void onLauncherLayoutSelected() {
                    // The dialog is shown only when a Launcher instance exists; otherwise
                    // selecting a layout shows nothing from here.
                    if (Launcher.getInstance() != null) {
                        Launcher.getInstance().showSettingLoadingDlg(getActivity());
                    }

            }

            @Override
            public void onLauncherLayoutDeleted() {
                // The toast uses the application context, so it does not depend on the activity
                // that is finished just after.
                Toast.makeText(LauncherApplication.getInstance(),R.string.official_theme_unavailable_toast,Toast.LENGTH_SHORT).show();
                if (getActivity() != null){
                    getActivity().finish();
                }
            }
        });
    }

}
