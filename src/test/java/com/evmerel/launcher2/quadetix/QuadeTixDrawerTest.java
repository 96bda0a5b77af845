package com.evmerel.launcher2.quadetix;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.evmerel.launcher2.Callers;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.Wait;
import com.evmerel.quadetix.GlobalAllAppContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.quadetix.QuadeTixManager;
import service.IUpSlideProxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 3: the launcher binds the global drawer service (in the :quadeTix process on a device) by its action, and the
 * up-swipe it forwards pulls the drawer open over other apps with the installed apps; the home key closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class QuadeTixDrawerTest {
    @Test
    public void swipeOpensTheGlobalDrawerWithTheAppsAndTheHomeKeyClosesIt() throws Exception {
        ComponentName camera = new ComponentName("com.android.email", "com.android.email.activity.Welcome");
        Callers.installLauncherApp(camera, 10077);
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // The system starts the service the action names and hands its binder to the launcher.
        QuadeTixService service = Robolectric.buildService(QuadeTixService.class).create().get();
        Intent bind = new Intent("com.evmerel.launcher2.quadetix.QuadeTixService").setPackage("com.evmerel.launcher2");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(RuntimeEnvironment.getApplication(), QuadeTixService.class), service.onBind(bind));

        launcher.getSomeCallbacks(); // the gesture consumer asks for the drawer, which binds it
        Wait.until(() -> launcher.upSlideProxy != null);
        IUpSlideProxy drawer = launcher.getSomeCallbacks();
        assertNotNull(drawer);
        QuadeTixManager manager = QuadeTixManager.getInstance();
        GlobalAllAppContainer apps = manager.getContainer().getDrawerContainerView();
        drawer.triggerY(1500f);
        drawer.triggerY(900f);
        drawer.triggerUp();
        drawer.triggerFinish();
        Wait.until(() -> apps.getTranslationY() == 0f && manager.getAllAppsList().size() > 0);
        assertTrue(manager.isShowing());
        assertEquals(View.VISIBLE, manager.getContainer().getVisibility());
        assertEquals(0f, apps.getTranslationY(), 0f);
        assertEquals(camera, manager.getAllAppsList().get(0).getComponent2());

        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        Wait.until(() -> !manager.isShowing());
        assertFalse(manager.isShowing());
        assertEquals(View.GONE, manager.getContainer().getVisibility());
    }
}
