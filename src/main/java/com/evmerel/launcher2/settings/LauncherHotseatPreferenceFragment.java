/*
 * Shows the hotseat settings screen: a preview picture plus two checkboxes, one for showing the
 * hotseat background and one for redrawing hotseat icons in a style. After the activity is
 * created, and again on each resume, initPreference looks up the preferences and sets their
 * checked state through updateCheckBoxState. That method reads the stored flag on a background
 * executor and posts setChecked to uiExecutor. onPreferenceChange applies a user toggle to the
 * launcher environment, the live hotseat icons and the preview, and reports the switch event.
 * previewPreference is shared with the posted tasks, which use it when the background key is
 * updated.
 */
package com.evmerel.launcher2.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.recyclerview.widget.RecyclerView;

import app.launcher.base.ResponsibilityChainManager;
import app.launcher.config.NavBarManager;
import app.uninstall2.AppExecutors;
import app.launcher.style.PelsaLiaManager;
import app.launcher.util.SerialTaskQueue;
import app.theme.ThemeUtils;
import app.util3.LauncherUtilities;
import app.util3.SpProxy;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import iconstyle.IconStyleChangeTask;
import launcher.message.LauncherMessage;
import log2.Logger;

/**
 * 设置-图标和dock栏fragment
 */
public class LauncherHotseatPreferenceFragment extends BasePreferenceFragment implements
        Preference.OnPreferenceChangeListener {

    /**
     * Log tag shared by every log call in this fragment.
     */
    private static final String TAG = "LauncherHotseatPreferenceFragment";
    /**
     * Dock栏图标样式模式
     */
    public boolean enabled = true;
    /**
     * Dock栏显示与不显示的状态切换
     */
    public CheckBoxPreference backgroundShowPreference;
    /**
     * 图标重绘
     */
    public CheckBoxPreference iconStylePreference;
    /**
     * UI更新任务队列
     */
    public SerialTaskQueue uiExecutor = new SerialTaskQueue();

    /**
     * Dock栏显示不显示的切换
     */
    public boolean hotseatEnabled;
    /**
     * 设置界面预览图
     */
    public HotseatPreviewPreference previewPreference;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Runs in onAttach, so the density is set before onCreate inflates the preference
        // hierarchy.
        LauncherUtilities.setDefaultDisplayDensity(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Builds the preference hierarchy; initPreference depends on it, since findPreference
        // returns null for keys that are not in this XML.
        addPreferencesFromResource(2132082708);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.d(TAG, "onActivityCreated");
        RecyclerView listView = getListView();
        // The scroll hook is attached only when both a toolbar and a list exist.
        if (getVToolbar() != null && listView != null) {
            listView.setPadding(0, 0, 0, 0);
            listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // The title divider shows while the list is dragging or settling and hides
                    // once scrolling goes idle.
                    getVToolbar().setTitleDividerVisibility(newState != RecyclerView.SCROLL_STATE_IDLE);
                }
            });
        }
        enabled = LauncherEnvironmentManager.getInstance().getHotseatIconStyleMode();
        // When the background checkbox exists, initPreference replaces this with the stored
        // background-show value.
        hotseatEnabled = LauncherEnvironmentManager.getInstance().isHotseatEnabled();
        initPreference();
    }

    /**
     * Called from both onActivityCreated and onResume, so the checkbox state is re-read each time
     * the screen returns to the foreground.
     */
    public final void initPreference() {
        previewPreference = findPreference("pre_key_hotseat_preview_pic_description");
        backgroundShowPreference = findPreference("pref_hotseat_background_show");
        if (backgroundShowPreference != null) {
            backgroundShowPreference.setOnPreferenceChangeListener(this);
            // Note that setOnPreferenceChangeListener is set before the checked state is applied
            // later on uiExecutor.
            hotseatEnabled = SpProxy.isHotseatBackgroundShow();
            // 导航条开启且非演示模式时读取存储的显示状态，否则强制禁用并关闭
            if (NavBarManager.getInstance().isNavBarOn() && !LauncherEnvironmentManager.getInstance()
                    .isDemoMode()) {
                // Default 1 means the stored flag falls back to true when it has never been
                // written.
                updateCheckBoxState(backgroundShowPreference, "pref_hotseat_background_show", 1, true);
            } else {
                // Without a navigation bar, or in demo mode, the checkbox is greyed out and
                // unchecked, with isHard false so storage is not read.
                backgroundShowPreference.setEnabled(false);
                updateCheckBoxState(backgroundShowPreference, "pref_hotseat_background_show", 0, false);
            }
        }
        iconStylePreference = findPreference("pref_hotseat_icon_style");
        if (iconStylePreference != null) {
            if (!ThemeUtils.isKnownThemeVersion()) {
                //非支持版本，不可重绘，不读取存储值
                iconStylePreference.setEnabled(false);
                // Greyed out and forced to unchecked, and no change listener is attached, so the
                // user cannot toggle it.
                updateCheckBoxState(iconStylePreference, "pref_hotseat_icon_style", 0,
                        false);
            } else {
                //支持版本，可以重绘并切换，读取存储值
                iconStylePreference.setOnPreferenceChangeListener(this);
                // Default 0 means the icon style flag falls back to false when it has never been
                // written.
                updateCheckBoxState(iconStylePreference, "pref_hotseat_icon_style", 0,
                        true);
            }
        }
        updateIconSizeSummary(ThemeUtils.isKnownThemeVersion());
    }

    /**
     * 兼容低版本系统：如果系统不支持setSummaryEx，则退回去调用普通的setSummary方法。
     *
     * @param show 是否为支持的主题版本
     */
    public final void updateIconSizeSummary(boolean show) {
        // Chooses one of two summary strings based on whether the theme version is supported.
        String tipContent = getString(show ? 2131886816 : 2131886697);
        try {
            iconStylePreference.setSummary(tipContent);
        } catch (Error e) {
            iconStylePreference.setSummary(tipContent);
            if (Logger.ISDEBUG) {
                Logger.d(TAG, "The setSummaryEx method does not exist ,icon size setting description");
            }
        }
    }

    /**
     * 在后台读取开关值，再把勾选状态的更新放到UI任务队列执行。
     */
    public final void updateCheckBoxState(final CheckBoxPreference preference,
                                     final String prefKey, final int defaultBooleanValue, final boolean isHard) {
        // The stored flag is read on AppExecutors, and only the result is handed back to
        // uiExecutor for the view update.
        AppExecutors.execute(new Runnable() {
            @Override
            public void run() {
                Context context = getActivity();
                // getActivity() is null once the fragment is detached, so the application context
                // is used instead.
                if (context == null) {
                    context = LauncherApplication.getInstance();
                }

                // isHard为false时不读取存储值，直接使用false
                boolean value = false;
                // Example: isHard true with default 1 reads the flag with fallback true; isHard
                // false always yields false, whatever is stored.
                if (isHard) {
                    value = SpProxy.getPrefFlag(prefKey, (defaultBooleanValue == 1));
                }
                final boolean finalValue = value;
                uiExecutor.postTask(new Runnable() {
                    @Override
                    public void run() {
                        preference.setChecked(finalValue);
                        // Only the background key drives the preview: checked sets alpha 1f
                        // (shown) and unchecked sets 0f (hidden).
                        if ("pref_hotseat_background_show".equals(prefKey)) {
                            previewPreference.setPreviewAlpha(finalValue ? 1f : 0f);
                        }
                    }
                });
            }
        });
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();
        Logger.d(TAG, "key = " + key + " newValue =" + newValue);
        // Checkbox preferences deliver a Boolean, which this cast relies on.
        boolean newCheck = (Boolean) newValue;
        // In demo mode this branch is skipped; the else-if then does not match either, so nothing
        // is applied apart from returning true.
        if ("pref_hotseat_background_show".equals(key) &&
                !LauncherEnvironmentManager.getInstance().isDemoMode()) {
            Logger.d(TAG, "send HOTSEAT_BACKGROUND to hotseat: " + newCheck);
            // Notifies the hotseat through the responsibility chain that the background setting
            // changed.
            LauncherMessage msg = new LauncherMessage(62,
                    LauncherMessage.Target.HOTSEAT);
            ResponsibilityChainManager.getInstance().sendRequest(msg);
            //支持显隐才记录操作值
            if (NavBarManager.getInstance().isNavBarOn()) {
                SpProxy.setHotseatBackgroundShow(newCheck);
            }
            LauncherEnvironmentManager.getInstance().setHotseatBackgroundShowValue(newCheck);
            previewPreference.animateShow(newCheck);
            // Icons are redrawn only when a launcher with a hotseat exists.
            if (Launcher.getInstance() != null && Launcher.getInstance().getHotseat() != null) {
                PelsaLiaManager.updateDesktopIconWithAnimation(IconStyleChangeTask.iconChangeTypeNormal,
                        0, 2);
            }
            // The switch state is reported as "1" or "0", with type 7 for the background switch
            // and type 8 for the icon style switch.
            VCodeDataReport.getInstance(LauncherApplication.getInstance())
                    .reportSwitchEvent("004|007|01|097", (newCheck ? "1" : "0"),
                            true, "type", 7);
        } else if ("pref_hotseat_icon_style".equals(key)) {
            LauncherEnvironmentManager.getInstance().setHotseatIconStyleMode(newCheck);
            if (Launcher.getInstance() != null && Launcher.getInstance().getHotseat() != null) {
                PelsaLiaManager.updateDesktopIconWithAnimation(IconStyleChangeTask.iconChangeTypeNormal,
                        0, 2);
            }
            previewPreference.updateLayout();
            VCodeDataReport.getInstance(LauncherApplication.getInstance())
                    .reportSwitchEvent("004|007|01|097", (newCheck ? "1" : "0"), true,
                            "type", 8);
        }
        // Returning true accepts the change, so the checkbox keeps the value the user picked.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reading here means changes made outside this screen show when it resumes.
        initPreference();
    }
}
