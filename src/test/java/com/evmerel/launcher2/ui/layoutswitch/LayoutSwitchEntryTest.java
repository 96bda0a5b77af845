package com.evmerel.launcher2.ui.layoutswitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.evmerel.launcher2.Callers;
import com.evmerel.launcher2.DragIconToFolderTest;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.Wait;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.settings.LauncherSettingsTest;
import com.evmerel.launcher2.settings.LauncherStylePreference;
import com.evmerel.launcher2.settings.StylePreference;
import com.evmerel.launcher2.ui.CellLayout;

import dialog.VDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The launcher settings' layout entry starts HOME with extra_layout_switch, the home screen enters the layout
 * switch, and 5x9 applied there binds the pages at 5x9, the grid new pages and the next start take; the style
 * settings apply the drawer style.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class LayoutSwitchEntryTest {
    @Test
    public void homeWithTheLayoutSwitchExtraEntersTheLayoutSwitchAndApplies5x9() throws Exception {
        Callers.installLauncherApp(new ComponentName("com.android.settings", "com.android.settings.Settings"), 10101);
        ActivityController<Launcher> home = Robolectric.buildActivity(Launcher.class).setup();
        home.get().getWindow().getDecorView().invalidate(); // the first drawn frame lets the loader finish
        Wait.until(() -> home.get().isLauncherReady() && !LauncherEnvironmentManager.getInstance().isLoading()
                && home.get().getWorkspace().getChildCount() > 0);
        assertFalse(home.get().isLayoutSwitching());

        home.newIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .putExtra("extra_layout_switch", true));
        assertTrue(home.get().isLayoutSwitching());

        CellLayout page = (CellLayout) home.get().getWorkspace().getChildAt(0);
        int icons = page.getShortcutAndWidgetContainer().getChildCount();
        // The grid option and Apply, tapped where the window shows them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the bar rises into view
        View decor = home.get().getWindow().getDecorView();
        DragIconToFolderTest.touch(decor, DragIconToFolderTest.centre(home.get().findViewById(R.id.rl_fivenine_select)), 50);
        DragIconToFolderTest.touch(decor, DragIconToFolderTest.centre(home.get().findViewById(R.id.include_layout_apply_view)), 50);
        Wait.until(() -> !home.get().isLayoutSwitching() && !LauncherEnvironmentManager.getInstance().isLoading());
        // The reload binds its other pages once the first has drawn, or after the loader's 5 s bound: nothing draws here.
        Wait.forLoadEnd(home.get());
        assertFalse("the switch's reload ends", LauncherEnvironmentManager.getInstance().isLoading());
        assertEquals(5, page.getCellCountX());
        assertEquals(9, page.getCellCountY());
        assertEquals("the reload binds the page's icons once", icons, page.getShortcutAndWidgetContainer().getChildCount());
        assertEquals(5, LauncherEnvironmentManager.getInstance().getCellCountX());
        assertEquals(9, LauncherEnvironmentManager.getInstance().getCellCountY());

        // The drawer style chosen and confirmed in the style settings: the desktop reloads in it and the settings show it.
        ((StylePreference) LauncherSettingsTest.open(LauncherStylePreference.class).findPreference("pref_key_launcher_style")).select(1);
        ((VDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(() -> LauncherEnvironmentManager.getInstance().isDrawerStyle() && !LauncherEnvironmentManager.getInstance().isLoading());
        assertTrue(LauncherEnvironmentManager.getInstance().isDrawerStyle());
        assertFalse("the reload's end closes the loading dialog", ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, ((StylePreference) LauncherSettingsTest.open(LauncherStylePreference.class)
                .findPreference("pref_key_launcher_style")).getStyleSelection());
    }
}
