/*
 * Shows the search preferences kept in the private "search_preference" file, loading one of two
 * XML screens depending on whether the environment reports overseas. While resumed, it listens to
 * that file and keeps "pref_baidu" and "pref_shenma" exclusive with one of them always on, passing
 * an engine number to LauncherSettingsUtil.setSearchEngine. When the view is created, it strips
 * the list's padding, divider and selector. It also drops the header spacer below API 21 and
 * disables entries whose apps are not installed.
 */
package com.evmerel.launcher2.search.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.ListView;

import com.evmerel.launcher2.R;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.util.LauncherSettingsUtil;
import com.evmerel.launcher2.util.view.ListViewHelper;

public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Disables the preference when the given package is not installed.
     * @param key preference key
     * @param packageName package the preference depends on
     */
    private void updatePreferenceAvailability(String key, String packageName) {
        // findPreference gives null when the key is not in the loaded XML, so keys missing from
        // one of the two screens are skipped.
        CheckBoxPreference pref = (CheckBoxPreference) findPreference(key);
        if (pref != null) {
            // Enabled first so that the state depends only on the lookup below.
            pref.setEnabled(true);
            try {
                // Flags 0 only asks whether the package exists; a missing package throws
                // NameNotFoundException.
                getActivity().getPackageManager().getApplicationInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                pref.setEnabled(false);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceManager pm = getPreferenceManager();
        // Name and mode are set before the XML is added so that the added preferences read and
        // write this file instead of the default one.
        pm.setSharedPreferencesName("search_preference");
        pm.setSharedPreferencesMode(Context.MODE_PRIVATE);
        if (LauncherEnvironmentManager.getInstance().isOverseas()) {
            addPreferencesFromResource(R.xml.preferences_oversea);
        } else {
            addPreferencesFromResource(R.xml.preferences);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        PreferenceScreen prefScreen = getPreferenceScreen();
        if (prefScreen != null && prefScreen.getSharedPreferences() != null) {
            // Pairs with the registration in onResume, so changes are handled only between resume
            // and pause.
            prefScreen.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        PreferenceScreen prefScreen = getPreferenceScreen();
        if (prefScreen != null && prefScreen.getSharedPreferences() != null) {
            prefScreen.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharePreferences, String key) {
        // Stays 0 for keys that none of the branches below handle, and in that case it is never
        // passed on.
        int searchEngine = 0;
        if (key.equals("pref_baidu")) {
            // A box that was just checked clears the other one; a box that was cleared while the
            // other is also off gets checked again. Example: with pref_baidu on and pref_shenma
            // off, unchecking pref_baidu finds both off and checks it again. Changing the other
            // box can run this method again for that key, but this branch's call comes last.
            if (sharePreferences.getBoolean(key, false)) {
                ((CheckBoxPreference) findPreference("pref_shenma")).setChecked(false);
            } else if (!sharePreferences.getBoolean("pref_shenma", false)) {
                ((CheckBoxPreference) findPreference("pref_baidu")).setChecked(true);
            }
            // Engine 1 is sent on every change of this key, whether the box ends up checked or
            // not.
            searchEngine = 1;
            LauncherSettingsUtil.setSearchEngine(searchEngine);
        } else if (key.equals("pref_shenma")) {
            if (sharePreferences.getBoolean(key, false)) {
                ((CheckBoxPreference) findPreference("pref_baidu")).setChecked(false);
            } else if (!sharePreferences.getBoolean("pref_baidu", false)) {
                ((CheckBoxPreference) findPreference("pref_shenma")).setChecked(true);
            }
            // Engine 2, sent on every change of this key, as in the branch above.
            searchEngine = 2;
            LauncherSettingsUtil.setSearchEngine(searchEngine);
        } else {
            // pref_google is forced back to checked on each change, so it cannot be turned off; it
            // sets engine 3. Other keys, such as pref_note and pref_tips, change nothing here.
            if (key.equals("pref_google")) {
                ((CheckBoxPreference) findPreference("pref_google")).setChecked(true);
                searchEngine = 3;
                LauncherSettingsUtil.setSearchEngine(searchEngine);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fetched by the same id that SearchSettings uses for its fragment.
        SettingsFragment fragment = (SettingsFragment) getFragmentManager().findFragmentById(R.id.member_view);
        ListView listView = ListViewHelper.getListView(fragment);
        listView.setPadding(0, 0, 0, 0);
        listView.setDivider(null);
        // A transparent selector hides the pressed and focused row highlight.
        listView.setSelector(android.R.color.transparent);
        PreferenceCategory headerSpace = (PreferenceCategory) findPreference("headerspace");
        // Below API 21 the "headerspace" category is taken off the screen, so no blank header is
        // shown.
        if (Build.VERSION.SDK_INT < 21) {
            getPreferenceScreen().removePreference(headerSpace);
        }
        // Each entry stays enabled only if its app package is installed.
        updatePreferenceAvailability("pref_note", "com.android.notes");
        updatePreferenceAvailability("pref_tips", "com.vivo.Tips");
    }
}
