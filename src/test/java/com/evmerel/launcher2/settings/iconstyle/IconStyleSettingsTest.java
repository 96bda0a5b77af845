package com.evmerel.launcher2.settings.iconstyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import androidx.preference.CheckBoxPreference;

import com.evmerel.launcher2.R;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.settings.LauncherSettingsTest;
import com.evmerel.launcher2.settings.ThemeIconStyleFragment;
import com.evmerel.launcher2.settings.ThemeIconStyleSetting;
import com.evmerel.launcher2.settings.iconsize.LauncherSettingsIconSizePreference;
import com.evmerel.launcher2.settings.officialtheme.OfficialThemeSetting;

import app.util3.SpProxy;
import dialog.AlertDialog2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Job 9's settings: the icon style, theme and size screens show their controls and store what the user picks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IconStyleSettingsTest {
    @Test
    public void iconScreensShowTheirControlsAndStoreTheChoices() throws Exception {
        assertNotNull(LauncherSettingsTest.open(IconStyleDeformSetting.class).findPreference("pre_key_iconstyle_panel"));
        assertNotNull(LauncherSettingsTest.open(OfficialThemeSetting.class).findPreference("pre_key_official_theme"));
        assertNotNull(Robolectric.buildActivity(LauncherSettingsIconSizePreference.class).setup().get()
                .findViewById(R.id.launcher_settings_icon_size_fragment));

        // Turning the deformed icon style off asks first; confirming stores it off.
        ThemeIconStyleFragment theme = (ThemeIconStyleFragment) LauncherSettingsTest.open(ThemeIconStyleSetting.class);
        CheckBoxPreference deform = theme.findPreference("pref_deform_icon_style");
        deform.performClick();
        ((AlertDialog2) theme.showingDialogs.get(0)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SpProxy.isDeformIconStyle(true));

        // The icon type screen opens from its action; releasing the size bar stores the size.
        Intent intent = new Intent("com.evmerel.launcher2.action.LAUNCHER_ICON_TYPE_ACTIVITY");
        LauncherSettingsIconTypePreference type = Robolectric.buildActivity(LauncherSettingsIconTypePreference.class, intent).setup().get();
        LauncherSettingsIconStyleFragment style = (LauncherSettingsIconStyleFragment)
                type.getFragmentManager().findFragmentById(R.id.launcher_settings_icon_style_fragment);
        int size = style.iconSizeSeekBar.getMax() / 2;
        style.iconSizeSeekBar.setProgress(size);
        shadowOf(style.iconSizeSeekBar).getOnSeekBarChangeListener().onStopTrackingTouch(style.iconSizeSeekBar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(size, LauncherEnvironmentManager.getInstance().getCurrentIconSize());
        for (int i = 0; i < 50 && Settings.Global.getInt(RuntimeEnvironment.getApplication().getContentResolver(), "current_desktop_iconsize", -1) != size; i++) {
            Thread.sleep(20);
        }
        assertEquals(size, Settings.Global.getInt(RuntimeEnvironment.getApplication().getContentResolver(), "current_desktop_iconsize", -1));
    }
}
