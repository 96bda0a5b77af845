/*
 * Hosts the system style preferences from the XML resource. On activity creation and on every
 * resume it looks up the color panel, resumes it, and binds the follow-theme checkbox. The
 * checkbox state is read via HeavyWorker from Settings.System and then posted through mColorHelper
 * to set the checked state. User changes are written back to the same system setting. A delayed
 * toolbar refresh is scheduled after activity creation, and the panel's color animator is
 * cancelled on destroy.
 */
package com.evmerel.launcher2.settings.commonelements;

import app.launcher.util.HeavyWorker;
import app.launcher.util.SerialTaskQueue;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import app.util3.LauncherUtilities;
import app.util3.SpProxy;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.settings.BasePreferenceFragment;
import com.evmerel.launcher2.settings.SettingsRefresher;

import log2.Logger;

/**
 * 系统款式页面
 */
public class CommonElementsFragment extends BasePreferenceFragment implements Preference.OnPreferenceChangeListener {

    private static final String TAG = "CommonElementsFragment";

    /**
     * 颜色面板
     */
    public CommonElementsPreference mColorPreference;

    /**
     * 任务队列
     */
    public SerialTaskQueue mColorHelper = new SerialTaskQueue();

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        addPreferencesFromResource(R.xml.pelsalia_common_elements);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        LauncherUtilities.setDefaultDisplayDensity(context);
    }

    /**
     * Fragment activity创建之后，fragment
     * 的标题是在activity的onCreate中设置的。这里再加一个refresh
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.d(TAG, "onActivityCreated");
        // 初始化view
        initPreference();

        if (getVToolbar() != null) {
            // 先移除，避免重复加入。如果找不到，没影响。
            getVToolbar().removeCallbacks(refreshRunnable);
            // Removing first keeps at most one refresh pending if onActivityCreated runs again.
            getVToolbar().postDelayed(refreshRunnable, 50);
        }
    }

    public Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            SettingsRefresher settingsRefresher = new SettingsRefresher();
            settingsRefresher.refresh(CommonElementsFragment.this);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mColorPreference != null) {
            mColorPreference.cancelColorAnimator();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 初始化view
        initPreference();

    }

    /**
     * 初始化页面布局
     */
    public final void initPreference() {
        // Runs from both onActivityCreated and onResume, so a first display binds twice. The panel
        // must exist under this key, since it is dereferenced without a null check.
        mColorPreference = (CommonElementsPreference) findPreference("pre_key_common_elements_panel");
        mColorPreference.onResume();
        CheckBoxPreference preFollowThemeCheckBox = (CheckBoxPreference) findPreference("pref_common_elements_follow_theme");
        if(preFollowThemeCheckBox != null){
            bindSwitch(preFollowThemeCheckBox,"pelsalia_common_elements_follow_theme",1,true);
            preFollowThemeCheckBox.setOnPreferenceChangeListener(this);
        }
    }

    /**
     * 加载开关状态。
     * @param isSettingsSwitch true使用Settings.System，否则使用Pref文件
     */
    private void loadSwitchState(boolean isSettingsSwitch,String key,int defVal,CheckBoxPreference checkbox) {
        // This runs later through HeavyWorker, so the fragment may be detached by then; the
        // application context keeps the read working.
        Context appContext = getActivity();
        if (appContext == null) {
            appContext = LauncherApplication.getInstance();
        }
        boolean checked;
        if (isSettingsSwitch){
            // Only a stored value of exactly 1 counts as checked, so with defVal 1 a missing
            // setting reads as checked. The pref path turns defVal into a boolean default the same
            // way.
            checked = Settings.System.getInt(appContext.getContentResolver(),key, defVal) == 1;
        }else{
            checked = SpProxy.getPrefFlag(key, defVal == 1);
        }

        final boolean finalChecked = checked;
        mColorHelper.postTask(() -> setCheckedState(checkbox,finalChecked));
    }

    /**
     * 设置选中状态
     */
    public static void setCheckedState(CheckBoxPreference checkbox,boolean checked){
        checkbox.setChecked(checked);
    }

    /**
     * 绑定一个开关。
     */
    public final void bindSwitch(CheckBoxPreference checkbox,String key,int defVal,boolean isSettingsSwitch){
        // The read is deferred and its result posted again, so bindSwitch returns before the
        // checkbox state has been applied.
        HeavyWorker.post2(() -> loadSwitchState(isSettingsSwitch,key,defVal,checkbox));
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();
        Logger.d(TAG, "key = " + key + " newValue =" + newValue);

        // 开关状态
        int realVal = (Boolean) newValue ? 1:0;
        if ("pref_common_elements_follow_theme".equals(key)){ // 是否跟随主题
            Settings.System.putInt(LauncherApplication.getInstance().getContentResolver(),"pelsalia_common_elements_follow_theme",realVal);
        }


        // Returning true lets the preference keep the new value for every key, including keys not
        // persisted here.
        return true;
    }

}
