package com.evmerel.launcher2.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import androidx.preference.CheckBoxPreference;

import app.util3.SpProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Job 25: simple mode's settings open from their action, show the style choice and store their switches. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SimpleSettingsTest {
    @Test
    public void simpleSettingsShowTheStyleChoiceAndStoreSwitches() {
        Intent intent = new Intent("com.evmerel.launcher2.action.SIMPLE_SETTINGS_ACTIVITY").setPackage("com.evmerel.launcher2");
        assertEquals(SimpleSettingsPreference.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        assertNotNull(LauncherSettingsTest.open(SimpleSettingsPreference.class).findPreference("pref_simple_settings_content"));

        CheckBoxPreference autoFill = LauncherSettingsTest.open(LauncherSimpleSettingsPreference.class)
                .findPreference("pref_uninstall_icon_auto_fill");
        boolean before = SpProxy.isPrefUninstallIconAutoFill();
        autoFill.performClick();
        assertEquals(!before, SpProxy.isPrefUninstallIconAutoFill());
    }
}
