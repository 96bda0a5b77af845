/*
 * Recents settings screen with two entries, one for hidden content and one for locking, each
 * opening its own activity. The preference tree is inflated and wired in onCreate rather than in
 * onCreatePreferences. Clicks are routed by preference key.
 */
package com.evmerel.launcher2.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.preference.Preference;

import com.android.quickstep.recents.settings.RecentLockSettingsActivity;
import com.android.quickstep.recents.settings.RecentPrivacySettingsActivity;
import com.evmerel.launcher2.R;

import launcher.upgrade.CommonUtils;

public class VivoRecentsSettingsFragment extends BasePreferenceFragment implements Preference.OnPreferenceClickListener {

    public Preference hiddenContentPreference;
    public Preference lockingPreference;
    public Context appContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.vivo_recent_overview_settings_preference);
        // The activity is attached by onCreate. Its application context supplies the strings and
        // the target of the intents below.
        appContext = getActivity().getApplicationContext();
        // These keys must exist in the XML, otherwise the setter calls that follow throw.
        hiddenContentPreference = findPreference("vivo_recent_content_hidden");
        hiddenContentPreference.setTitle(appContext.getResources().
                getString(R.string.recents_hidden_content_title));
        hiddenContentPreference.setSummary(appContext.getResources().
                getString(R.string.recents_hidden_content_summy));
        hiddenContentPreference.setOnPreferenceClickListener(this);
        lockingPreference = findPreference("vivo_recent_locking");
        lockingPreference.setSummary(appContext.getResources().
                getString(R.string.recents_locking_summy));
        lockingPreference.setOnPreferenceClickListener(this);
    }

    /**
     * Left empty because the preferences are already added in onCreate.
     */
    @Override
    public void onCreatePreferences(@Nullable Bundle savedInstanceState, String rootKey) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if ("vivo_recent_content_hidden".equals(preference.getKey())) {
            Intent intent = new Intent(appContext, RecentPrivacySettingsActivity.class);
            // setFlags replaces any existing flags. FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS keeps the
            // launched settings screen out of the recents list.
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            CommonUtils.startActivitySafely(getContext(), intent);
        } else if ("vivo_recent_locking".equals(preference.getKey())) {
            Intent intent = new Intent(appContext, RecentLockSettingsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            CommonUtils.startActivitySafely(getContext(), intent);
        }
        // Returns false even after starting an activity. A click on any other key does nothing.
        return false;
    }
}
