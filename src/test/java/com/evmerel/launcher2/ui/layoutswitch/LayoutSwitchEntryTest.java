package com.evmerel.launcher2.ui.layoutswitch;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.Wait;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** Job 24: the launcher settings' layout entry starts HOME with extra_layout_switch and the home screen enters the layout switch. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LayoutSwitchEntryTest {
    @Test
    public void homeWithTheLayoutSwitchExtraEntersTheLayoutSwitch() throws Exception {
        ActivityController<Launcher> home = Robolectric.buildActivity(Launcher.class).setup();
        Wait.until(() -> home.get().isLauncherReady() && !LauncherEnvironmentManager.getInstance().isLoading());
        assertFalse(home.get().isLayoutSwitching());

        home.newIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .putExtra("extra_layout_switch", true));
        assertTrue(home.get().isLayoutSwitching());
    }
}
