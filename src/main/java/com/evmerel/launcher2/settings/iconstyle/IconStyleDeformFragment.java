/*
 * Hosts the icon style preference screen: the preview panel, a checkbox for title visibility and a
 * checkbox for redrawing third-party apps. initPreference runs on create and again on every
 * resume. It looks the preferences up and removes or disables them according to theme and
 * environment checks. It reloads each checkbox state through loadCheckedState, which reads on
 * HeavyWorker.post2 and hands the result back through uiHandler. Checkbox changes arrive in
 * onPreferenceChange, which writes them to system settings or the environment manager and pushes
 * them to the panel.
 */
package com.evmerel.launcher2.settings.iconstyle;

import app.compat.DeviceCompatInfo;
import app.launcher.util.SerialTaskQueue;
import app.launcher.style.PelsaLiaManager;
import app.theme.ThemeUtils;
import app.util3.LauncherUtilities;
import app.util3.SpProxy;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceScreen;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.hideapps.HideAppsManager;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.settings.BasePreferenceFragment;
import com.evmerel.launcher2.settings.PreferenceListHelper;

import iconstyle.IconStyleChangeTask;

import log2.Logger;

import app.launcher.util.HeavyWorker;

public class IconStyleDeformFragment extends BasePreferenceFragment implements Preference.OnPreferenceChangeListener {
    public IconStylePanelPreference panelPreference;
    public CheckBoxPreference titlePreference;
    public CheckBoxPreference redrawPreference;

    private static final String TAG = "IconStyleDeformFragment";

    // 切回主线程执行的任务队列
    public SerialTaskQueue uiHandler = new SerialTaskQueue();

    /**
     * Used only for the device type check in initPreference.
     */
    public DeviceCompatInfo configHelper = new DeviceCompatInfo();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.deform_simple_menu);
        initPreference();
    }

    /**
     * Reads a 0/1 flag and applies it to the given preference. With fromSystem, the
     * Settings.System integer must equal 1, so a missing key with defaultValue 1 reads as checked
     * and any other stored number reads as unchecked. Otherwise the SpProxy flag is read with a
     * default of defaultValue == 1.
     */
    public final void loadCheckedState(final CheckBoxPreference preference, final String key, final int defaultValue, final boolean fromSystem) {
        HeavyWorker.post2(new Runnable() {
            @Override
            public void run() {
                // Falls back to the application context when the fragment is no longer attached to
                // an activity, since the task may run after detach.
                Context context = getActivity();
                if (context == null) {
                    context = LauncherApplication.getInstance();
                }
                final boolean value;
                if (fromSystem) {
                    value = Settings.System.getInt(context.getContentResolver(), key,
                            defaultValue) == 1;
                } else {
                    value = SpProxy.getPrefFlag(key, defaultValue == 1);
                }
                uiHandler.postTask(new Runnable() {
                    @Override
                    public void run() {
                        preference.setChecked(value);
                    }
                });
            }
        });
    }

    /**
     * Repeated calls from onResume find already-removed entries missing, which the null checks
     * absorb. Listeners are set again and checked states are reloaded, which picks up changes made
     * while paused.
     */
    public final void initPreference() {
        panelPreference = (IconStylePanelPreference) findPreference("pre_key_iconstyle_panel");

        titlePreference = (CheckBoxPreference) findPreference("pref_iconstyle_icon_title_show");
        redrawPreference = (CheckBoxPreference) findPreference("pref_redraw_third_app");
        // Without a known theme version, the whole settings category is removed in the else branch
        // below instead.
        if (ThemeUtils.isKnownThemeVersion()) {
            if (LauncherEnvironmentManager.getInstance().shouldHideIconTitleSwitch()) {
                // 移除标题显示开关
                if (titlePreference != null) {
                    PreferenceCategory category = (PreferenceCategory) getPreferenceScreen().findPreference("pref_iconstyle_preference_setting");
                    if (category != null) {
                        // The removal goes through the category because the preference is nested
                        // in it rather than sitting directly under the screen.
                        CheckBoxPreference preference = (CheckBoxPreference) category.findPreference("pref_iconstyle_icon_title_show");
                        if (preference != null) {
                            category.removePreference(preference);
                        }
                    }
                }
            } else {
                if (titlePreference != null) {
                    titlePreference.setOnPreferenceChangeListener(this);
                    loadCheckedState(titlePreference, "item_icon_title_show", 1, true);

                    // Only device type 10 replaces the summary with the watch_icon_size string.
                    if (configHelper.detectDeviceType() == 10) {
                        titlePreference.setSummary(LauncherApplication.getInstance().getResources().getString(R.string.watch_icon_size));
                    }
                }
            }

            if (redrawPreference != null) {
                // Outside that theme the checkbox stays visible but is disabled and has no
                // listener, so its value cannot change here.
                if (ThemeUtils.isOriginOsTheme()) {
                    redrawPreference.setOnPreferenceChangeListener(this);
                    redrawPreference.setEnabled(true);
                    loadCheckedState(redrawPreference, "pref_redraw_third_app", 1, true);
                } else {
                    redrawPreference.setEnabled(false);
                }
            }
        } else {
            // 不支持时移除设置分组
            PreferenceScreen preferenceScreen = getPreferenceScreen();
            PreferenceCategory category = (PreferenceCategory) getPreferenceScreen().findPreference("pref_iconstyle_preference_setting");
            if (category != null) {
                preferenceScreen.removePreference(category);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.d(TAG, "onActivityCreated");
        new PreferenceListHelper().apply(this);
    }

    /**
     * Display density is set in onAttach, which precedes onCreate, so the preferences are inflated
     * with it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        LauncherUtilities.setDefaultDisplayDensity(context);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();
        Logger.d(TAG, "key = " + key + " newValue =" + newValue);
        // Both listened preferences are CheckBoxPreference, so newValue is a Boolean.
        boolean newValueBoolean = (boolean) newValue;
        if ("pref_redraw_third_app".equals(key)) {
            try {
                // The system setting is written first because loadCheckedState reads the same key
                // back on resume.
                Settings.System.putInt(getContext().getContentResolver(), "pref_redraw_third_app", newValueBoolean ? 1 : 0);
                LauncherEnvironmentManager.getInstance().setRedrawThirdApp(newValueBoolean);
                PelsaLiaManager.updateDesktopIconWithAnimation(IconStyleChangeTask.iconChangeTypeFolder, 0, 3);
                // 重新加载隐藏应用
                HideAppsManager.getInstance().loadHideAppsAndCreateFolder();
                VCodeDataReport.getInstance(LauncherApplication.getInstance())
                        .reportSwitchEvent(
                                "004|007|01|097",
                                newValueBoolean ? "1" : "0",
                                true,
                                "type",
                                3);
            } catch (Exception e) {
                // Any failure in this chain is only logged; the method still returns true, so the
                // checkbox keeps the new value.
                Logger.e(TAG, "KEY_REDRAW_THIRD_APP exception: ", e);
            }
        } else if ("pref_iconstyle_icon_title_show".equals(key)) {
            // The value is stored as 1/0 in the environment manager and then passed to the preview
            // panel.
            LauncherEnvironmentManager.getInstance().setIconTitleShow(newValueBoolean ? 1 : 0);
            panelPreference.updateTitleVisible(newValueBoolean);
        }
        // Returning true lets the preference store and show the new checked state.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (panelPreference != null) {
            panelPreference.setListener(null);
            panelPreference.release();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d(TAG, "onResume");

        initPreference();

        if (panelPreference != null) {
            // Refreshing after initPreference lets the panel pick up settings changed while the
            // screen was away.
            panelPreference.refresh();
        }
    }
}
