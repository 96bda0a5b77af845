/*
 * Drives the folder settings screen. onViewCreated reads the folder mode into folderMode and
 * initialMode, then onActivityCreated wires the mode preference and calls updateFolderPreferences,
 * which adds or removes a title-show checkbox and a divider. Outside mode 0 the checkbox state is
 * loaded off the calling thread and applied through uiExecutor. Toggling the checkbox stores the
 * flag, updates the environment, sends a message to the folder target and reports the switch.
 */
package com.evmerel.launcher2.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;

import app.launcher.base.ResponsibilityChainManager;
import app.uninstall2.AppExecutors;
import log2.Logger;
import launcher.message.LauncherMessage;
import dispatch.ReportParam;
import app.launcher.util.SerialTaskQueue;
import app.util3.DeviceUtils2;
import app.util3.SpProxy;

public class LauncherFolderPreferenceFragment extends BasePreferenceFragment
        implements Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener {
    public CheckBoxPreference titleShowPreference;
    public PreferenceCategory settingsDivider;
    public FolderSettingsPreference modePreference;
    /**
     * Current folder mode selection, changed by the mode preference.
     */
    public int folderMode;
    /**
     * Mode at the time the screen opened; it is not changed by later selections, so the title
     * switch stays disabled for the whole visit if the screen opened in mode 0.
     */
    public int initialMode;
    /**
     * Queue that applies checkbox results after the background read finishes.
     */
    public SerialTaskQueue uiExecutor = new SerialTaskQueue();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.launcher_folder_preferences);
    }

    @Override
    public void onDestroy() {
        try {
            // dismissFirstGuide is guarded, but any exception from super.onDestroy or
            // stopModeAnimation is caught, logged and swallowed.
            if (null != modePreference) {
                modePreference.dismissFirstGuide();
            }
            super.onDestroy();
            modePreference.stopModeAnimation();
        } catch (Exception e) {
            Logger.debug("LauncherFolderPreferenceFragment", "LauncherFolderPreferenceFragment onStop Error");
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();
        Logger.debug("LauncherFolderPreferenceFragment", "key = " + key + " newValue =" + newValue);
        if ("pref_folder_mode".equals(key)) {
            // Assumes the mode preference reports its value as an Integer; any other type throws
            // ClassCastException.
            folderMode = (Integer) newValue;
            updateFolderPreferences();
        }

        if ("pref_folder_title_show".equals(key)) {
            boolean isOpen = (Boolean) newValue;
            // When folder titles are restricted the stored preference is left as it was, but the
            // environment still receives the new state.
            if (!LauncherEnvironmentManager.getInstance().isFolderTitleRestricted()) {
                SpProxy.setFolderTitleShow(isOpen);
            }
            LauncherEnvironmentManager.getInstance().setFolderTitleShow(isOpen);

            // Notifies the folder target through the responsibility chain so it can react to the
            // title change.
            LauncherMessage requestLauncherMessage = new LauncherMessage(63, LauncherMessage.Target.FOLDER);
            ResponsibilityChainManager.getInstance().sendRequest(requestLauncherMessage);
            // Reports the switch event with "1" for on and "0" for off.
            VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportSwitchEvent("004|007|01|097", isOpen ? "1" : "0", true, "type", 9);
        }
        // Returning true accepts the new value for both keys and for any other key.
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Clicks are not consumed here, so the default handling runs.
        return false;
    }

    /**
     * Mode 0 removes the checkbox and divider from the screen but keeps the objects; any other
     * mode creates each of them once and adds back whichever one is no longer on the screen.
     */
    public final void updateFolderPreferences() {
        if (folderMode == 0) {
            if (null != titleShowPreference) {
                getPreferenceScreen().removePreference(titleShowPreference);
            }
            if (null != settingsDivider) {
                getPreferenceScreen().removePreference(settingsDivider);
            }
        } else {
            if (null == settingsDivider) {
                settingsDivider = new PreferenceCategory(getContext());
                settingsDivider.setKey("");
                getPreferenceScreen().addPreference(settingsDivider);
            }
            if (null == titleShowPreference) {
                titleShowPreference = new CustomCheckBoxPreference(getContext());
                titleShowPreference.setKey("pref_folder_title_show");
                titleShowPreference.setTitle(R.string.folder_title_show);
                titleShowPreference.setOnPreferenceChangeListener(this);
                boolean titleShow = LauncherEnvironmentManager.getInstance().isFolderTitleShow(LauncherEnvironmentManager.getInstance().isFolderTitleRestricted());
                // A screen opened in mode 0, or restricted folder titles, shows the checkbox
                // disabled and unchecked.
                if (initialMode == 0 || LauncherEnvironmentManager.getInstance().isFolderTitleRestricted()) {
                    titleShowPreference.setEnabled(false);
                    titleShow = false;
                }
                titleShowPreference.setChecked(titleShow);
                getPreferenceScreen().addPreference(titleShowPreference);
            }
            // Puts back a checkbox that an earlier switch to mode 0 removed.
            if (getPreferenceScreen().findPreference("pref_folder_title_show") == null && titleShowPreference != null) {
                getPreferenceScreen().addPreference(titleShowPreference);
            }
            if (getPreferenceScreen().findPreference("pref_folder_settings_divider") == null && settingsDivider != null) {
                if (initialMode == 0 || LauncherEnvironmentManager.getInstance().isFolderTitleRestricted()) {
                    titleShowPreference.setEnabled(false);
                    titleShowPreference.setChecked(false);
                }
                getPreferenceScreen().addPreference(settingsDivider);
            }
            // Opened in mode 0, the checkbox is forced off without reading storage, and the
            // summary explains why, with a different tip when titles are restricted.
            if (initialMode == 0) {
                updateCheckBoxAsync(titleShowPreference, "pref_folder_title_show", 0, false);
                String msg = LauncherEnvironmentManager.getInstance().isFolderTitleRestricted() ? getString(R.string.folder_title_switch_tip_ui2) : getString(R.string.folder_title_switch_tip);
                titleShowPreference.setSummary(msg);
            } else {
                titleShowPreference.setSummary(getString(R.string.folder_title_switch_summary));
                if (LauncherEnvironmentManager.getInstance().isFolderTitleRestricted()) {
                    updateCheckBoxAsync(titleShowPreference, "pref_folder_title_show", 0, false);
                } else {
                    // The default used when no flag is stored: 1 (checked) only when the folder
                    // style is 2 and isFirstRom13_5Project returns false; otherwise 0.
                    int defValue = 0;
                    if (LauncherEnvironmentManager.getInstance().getFolderStyle() == 2 && !DeviceUtils2.isFirstRom13_5Project()) {
                        defValue = 1;
                    }

                    updateCheckBoxAsync(titleShowPreference, "pref_folder_title_show", defValue, true);
                }
            }
        }
    }

    // Reads the stored flag in the background and applies it to the checkbox on the UI queue.
    public final void updateCheckBoxAsync(final CheckBoxPreference checkBox, final String key, final int def, final boolean read) {
        // The flag is read on a background executor; with read false, the result is false whatever
        // def is.
        AppExecutors.execute(new Runnable() {
            @Override
            public void run() {
                Context context = getActivity();
                if (context == null) {
                    context = LauncherApplication.getInstance();
                }
                boolean result = false;
                if (read) {
                    // def 1 gives true as the fallback when the key has no stored value; any other
                    // def gives false.
                    result = def == 1;
                    result = SpProxy.getPrefFlag(key, result);
                }

                final boolean finalResult = result;
                // Hands the result to the serial queue, so checkbox updates are applied in the
                // order the reads post them.
                uiExecutor.postTask(new Runnable() {
                    @Override
                    public void run() {
                        checkBox.setChecked(finalResult);
                    }
                });
            }
        });
    }

    public final void initPreference() {
        // Requires a FolderSettingsPreference with this key in the loaded XML; otherwise the cast
        // fails or the next line throws on null.
        modePreference = (FolderSettingsPreference) findPreference("pref_folder_mode");
        modePreference.setOnPreferenceChangeListener(this);
        updateFolderPreferences();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.debug("LauncherFolderPreferenceFragment", "onActivityCreated");
        View listView = getListView();
        // Padding is cleared and scrolling watched only when a toolbar is present.
        if (getVToolbar() != null && listView != null) {
            listView.setPadding(0, 0, 0, 0);
            listView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    if (getVToolbar() != null) {
                        // The title divider is hidden whenever the previous scroll offset is zero
                        // or more, and shown only for a negative one.
                        if (oldScrollY >= 0) {
                            getVToolbar().setTitleDividerVisibility(false);
                        } else {
                            getVToolbar().setTitleDividerVisibility(true);
                        }
                    }
                }
            });
        }
        // Runs after onViewCreated has set folderMode and initialMode, which
        // updateFolderPreferences reads.
        initPreference();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both fields start from the same stored setting; only folderMode follows later changes.
        folderMode = LauncherEnvironmentManager.getInstance().getFolderModeSetting();
        initialMode = LauncherEnvironmentManager.getInstance().getFolderModeSetting();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the mode animation on each resume; modePreference must already be set by
        // initPreference.
        modePreference.updateModeAnimation();
        // Reports one exposure event on every resume.
        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent("097|19|5|7", ReportParam.of("exposure", "1"));
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Stops the animation when the screen is no longer visible; failures are only logged.
            modePreference.stopModeAnimation();
        } catch (Exception e) {
            Logger.debug("LauncherFolderPreferenceFragment", "LauncherFolderPreferenceFragment onStop Error");
        }
    }
}
