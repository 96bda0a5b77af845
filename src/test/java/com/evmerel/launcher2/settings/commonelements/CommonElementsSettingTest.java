package com.evmerel.launcher2.settings.commonelements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentResolver;
import android.content.Intent;
import android.provider.Settings;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.evmerel.launcher2.settings.LauncherSettingsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Job 27: the common-elements screen opens from its action, shows its panel and stores whether it follows the theme. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommonElementsSettingTest {
    @Test
    public void showsThePanelAndStoresTheFollowThemeSwitch() {
        Intent intent = new Intent("com.evmerel.launcher2.action.COMMON_ELEMENTS_SETTINGS_ACTIVITY").setPackage("com.evmerel.launcher2");
        assertEquals(CommonElementsSetting.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        PreferenceFragmentCompat fragment = LauncherSettingsTest.open(CommonElementsSetting.class);
        assertNotNull(fragment.findPreference("pre_key_common_elements_panel"));

        CheckBoxPreference followTheme = fragment.findPreference("pref_common_elements_follow_theme");
        boolean was = followTheme.isChecked();
        followTheme.performClick();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        assertEquals(was ? 0 : 1, Settings.System.getInt(resolver, "pelsalia_common_elements_follow_theme", -1));
    }
}
