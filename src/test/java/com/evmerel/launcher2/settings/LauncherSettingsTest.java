package com.evmerel.launcher2.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.SearchIndexablesContract;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.evmerel.launcher2.search.settingssearch.BBKLauncher2SearchIndexablesProvider;

import app.util3.SpProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Job 23: the launcher settings list their sub-screens, open them, store their switches and are searchable. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherSettingsTest {
    public static PreferenceFragmentCompat open(Class<? extends FragmentActivity> screen) {
        FragmentActivity activity = Robolectric.buildActivity(screen).setup().get();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof PreferenceFragmentCompat) {
                return (PreferenceFragmentCompat) f;
            }
        }
        throw new AssertionError("no preference fragment in " + screen.getSimpleName());
    }

    @Test
    public void topLevelListsAndOpensSubScreensAndStoresSwitches() {
        PreferenceFragmentCompat top = open(LauncherSettingsPreference.class);
        for (String key : new String[]{"pref_folder_settings", "pref_hotseat_settings", "pref_launcher_widget_settings", "pref_other_settings"}) {
            assertNotNull(key, top.findPreference(key));
        }
        top.findPreference("pref_hotseat_settings").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.evmerel.launcher2.action.LAUNCHER_HOTSEAT_SETTINGS_ACTIVITY",
                shadowOf(top.requireActivity()).getNextStartedActivity().getAction());

        CheckBoxPreference autoAlign = top.findPreference("pref_auto_align");
        boolean before = SpProxy.isPrefAutoAlign();
        autoAlign.performClick();
        assertEquals(!before, SpProxy.isPrefAutoAlign());

        CheckBoxPreference alignIcon = open(LauncherWidgetPreference.class).findPreference("pref_widget_auto_align_icon");
        boolean was = alignIcon.isChecked();
        alignIcon.performClick();
        assertEquals(!was, SpProxy.isPrefWidgetAlignIcon(was));
    }

    @Test
    public void systemSettingsSearchFindsTheScreens() {
        Robolectric.setupContentProvider(BBKLauncher2SearchIndexablesProvider.class);
        Uri xml = Uri.parse("content://com.evmerel.launcher2.search/" + SearchIndexablesContract.INDEXABLES_XML_RES_PATH);
        boolean top = false;
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(xml, null, null, null, null)) {
            assertTrue(c.getCount() > 0);
            while (c.moveToNext()) {
                top |= LauncherSettingsPreference.class.getName().equals(c.getString(2));
                assertFalse(c.getInt(1) == 0);
            }
        }
        assertTrue(top);
        Uri raw = Uri.parse("content://com.evmerel.launcher2.search/" + SearchIndexablesContract.INDEXABLES_RAW_PATH);
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(raw, null, null, null, null)) {
            assertTrue(c.getCount() > 0);
        }
    }
}
