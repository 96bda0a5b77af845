package com.evmerel.launcher2.search.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.CheckBoxPreference;

import com.evmerel.launcher2.R;
import com.evmerel.launcher2.util.LauncherSettingsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The search settings offer the engines, keep one chosen at a time and store the choice. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchSettingsTest {
    @Test
    public void choosingAnEngineStoresItAndUnchecksTheOther() {
        SearchSettings activity = Robolectric.buildActivity(SearchSettings.class).setup().get();
        SettingsFragment fragment = (SettingsFragment) activity.getFragmentManager().findFragmentById(R.id.member_view);
        CheckBoxPreference shenma = (CheckBoxPreference) fragment.findPreference("pref_shenma");
        CheckBoxPreference baidu = (CheckBoxPreference) fragment.findPreference("pref_baidu");
        shenma.setChecked(true);
        baidu.setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(shenma.isChecked());
        assertTrue(baidu.isChecked());
        assertEquals(1, LauncherSettingsUtil.getInt(LauncherSettingsUtil.KEY_SEARCH_ENGINE));
    }
}
