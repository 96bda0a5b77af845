package com.evmerel.launcher2.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import androidx.preference.CheckBoxPreference;

import app.util3.SpProxy;
import com.evmerel.launcher2.Callers;
import com.evmerel.launcher2.DragIconToFolderTest;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.Wait;
import com.evmerel.launcher2.data.loading.LauncherLoadManager;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.menu.SimpleFunctionUnitView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import dialog.VDialog;

/** Simple mode's settings open from their action, show the style choice and store their switches. */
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

    @Test
    public void theSlideDownChoiceStoresTheLastItemWithoutTheSearchApp() throws Exception {
        LauncherSimplePreferenceFragment simple = (LauncherSimplePreferenceFragment) LauncherSettingsTest.open(LauncherSimpleSettingsPreference.class);
        Wait.until(() -> !simple.mShouldShowGlobalSearch); // the global search app is not installed, and its setting is off
        simple.onPreferenceClick(simple.findPreference("pref_desktop_slide")); // its tap (enabled while the home screen runs)
        VDialog choices = (VDialog) ShadowDialog.getLatestDialog();
        int last = choices.controller.listView.getCount() - 1; // the control center, listed last
        choices.controller.listView.performItemClick(null, last, last);
        assertEquals(-1, LauncherEnvironmentManager.getInstance().getSliderDownModeValue());
    }

    @Test
    public void theSystemSwitchingToSimpleStyleRebindsTheHomeScreenFromTheSimpleScreen() throws Exception {
        Callers.installLauncherApp(new ComponentName("com.android.settings", "com.android.settings.Settings"), 10101);
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        launcher.getWindow().getDecorView().invalidate(); // the first drawn frame lets the loader finish
        Wait.until(() -> !LauncherEnvironmentManager.getInstance().isLoading() && icons(launcher) > 0);
        Wait.forStartUp(); // the application registers its settings observers on the heavy worker
        assertTrue(icons(launcher) > 0);

        // The system's simple (elderly) style is switched on in its settings.
        Settings.Secure.putInt(launcher.getContentResolver(), "system_simple_style", 1);
        Uri simple = Uri.parse("content://com.evmerel.launcher2.settings/screen_simple");
        LauncherLoadManager loader = LauncherLoadManager.getInstance(launcher);
        Wait.until(() -> simple.equals(loader.getFavoritesUri()) && !LauncherEnvironmentManager.getInstance().isLoading());
        Wait.until(() -> icons(launcher) > 0); // then the workspace places the launchable app
        assertTrue(LauncherEnvironmentManager.getInstance().isSimpleMode());
        assertEquals(simple, loader.getFavoritesUri());
        // The simple screen names no app, so the launchable one is placed on its 3x4 page, once.
        CellLayout page = (CellLayout) launcher.getWorkspace().getChildAt(0);
        assertEquals(1, launcher.getWorkspace().getChildCount());
        assertEquals("3x4", page.getCellCountX() + "x" + page.getCellCountY());
        assertEquals(1, icons(launcher));

        // The edit menu, opened by a long press low on the page, shows simple mode's two units, titled and
        // with their images; a tap on one opens the simple settings, a tap on the other the drawer.
        int[] at = new int[2];
        page.getLocationInWindow(at);
        View window = launcher.getWindow().getDecorView();
        DragIconToFolderTest.touch(window, new float[] {at[0] + page.getWidth() / 2f, at[1] + page.getHeight() - page.getCellHeight() / 2f}, 1000);
        SimpleFunctionUnitView settings = launcher.findViewById(R.id.menu_root_container_setting_simple_unit_view);
        SimpleFunctionUnitView drawer = launcher.findViewById(R.id.menu_root_container_drawer_simple_unit_view);
        for (SimpleFunctionUnitView unit : new SimpleFunctionUnitView[] {settings, drawer}) {
            assertTrue(unit.isShown() && unit.vTextViewTitle.getText().length() > 0 && unit.vTextViewTitle.getGlobalVisibleRect(new Rect()));
            assertTrue(unit.vImageFunction.getDrawable() != null && unit.vImageFunction.getGlobalVisibleRect(new Rect()));
        }
        shadowOf(launcher).clearNextStartedActivities(); // the home the switch started
        DragIconToFolderTest.touch(window, DragIconToFolderTest.centre(settings.vTextViewTitle), 50);
        assertEquals(LauncherSimpleSettingsPreference.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        DragIconToFolderTest.touch(window, DragIconToFolderTest.centre(drawer.vTextViewTitle), 50);
        assertTrue(launcher.getDrawerContainer().isShown());
    }

    private static int icons(Launcher launcher) {
        int n = 0;
        for (int i = 0; i < launcher.getWorkspace().getChildCount(); i++) {
            n += ((CellLayout) launcher.getWorkspace().getChildAt(i)).getShortcutAndWidgetContainer().getChildCount();
        }
        return n;
    }
}
