package com.evmerel.launcher2.quadetix;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.InputEventReceiver;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.quickstep.ShadowGestureInputMonitor;
import com.android.quickstep.TouchInteractionService;
import com.android.quickstep.vivo.VivoDisplayHelper;
import com.evmerel.launcher2.Callers;
import com.evmerel.launcher2.DragIconToFolderTest;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.Wait;
import com.evmerel.launcher2.ui.allapps.RegularAllAppsList;
import com.evmerel.launcher2.ui.quadetix.tablayout.TabLayout;
import com.evmerel.quadetix.GlobalAllAppContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import app.clone.CloneAppManager;
import app.quadetix.QuadeTixManager;
import app.quadetix.ViewPointMapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher binds the global drawer service (in the :quadeTix process on a device) by its action; over
 * another app, an up-swipe from the gesture bar's corner through the overview service pulls the drawer open with the
 * installed apps; the home key closes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGestureInputMonitor.class)
public class QuadeTixDrawerTest {
    @Test
    public void cornerSwipeOpensTheGlobalDrawerWithTheAppsAndTheHomeKeyClosesIt() throws Exception {
        ComponentName email = new ComponentName("com.android.email", "com.android.email.activity.Welcome");
        ComponentName notes = new ComponentName("com.example.notes", "com.example.notes.Main");
        Callers.installLauncherApp(email, 10077);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(email).nonLocalizedLabel = "Mailbox";
        Callers.installLauncherApp(notes, 10078);
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "navigation_gesture_on", 2);
        ActivityController<Launcher> home = Robolectric.buildActivity(Launcher.class).setup();
        Launcher launcher = home.get();
        // The system starts the service the action names and hands its binder to the launcher.
        QuadeTixService service = Robolectric.buildService(QuadeTixService.class).create().get();
        Intent bind = new Intent("com.evmerel.launcher2.quadetix.QuadeTixService").setPackage("com.evmerel.launcher2");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(RuntimeEnvironment.getApplication(), QuadeTixService.class), service.onBind(bind));
        launcher.getSomeCallbacks();
        Wait.until(() -> launcher.upSlideProxy != null);
        home.pause(); // another app comes to the front

        // The gesture monitor of SystemUI's overview service delivers a swipe up from the bottom-left corner.
        TouchInteractionService touch = Robolectric.buildService(TouchInteractionService.class).create().get();
        InputEventReceiver monitor = ReflectionHelpers.getField(ReflectionHelpers.getField(touch, "mInputEventReceiver"), "mReceiver");
        Point size = VivoDisplayHelper.get(launcher).getRealSize();
        long down = SystemClock.uptimeMillis();
        float[][] path = {{10, size.y - 10}, {40, size.y - 90}, {70, size.y - 200}, {100, size.y - 320}};
        for (int i = 0; i <= path.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == path.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float[] at = path[Math.min(i, path.length - 1)];
            monitor.onInputEvent(MotionEvent.obtain(down, down + 10L * i, action, at[0], at[1], 0));
        }

        QuadeTixManager manager = QuadeTixManager.getInstance();
        GlobalAllAppContainer apps = manager.getContainer().getDrawerContainerView();
        Wait.until(() -> apps.getTranslationY() == 0f && listed(apps).size() >= 2);
        assertTrue(manager.isShowing());
        assertEquals(View.VISIBLE, manager.getContainer().getVisibility());
        assertEquals(0f, apps.getTranslationY(), 0f);
        assertTrue(listed(apps).contains(email) && listed(apps).contains(notes));

        // A finger taps the search box through the drawer's window: search mode starts, and "Mail" typed through
        // the window leaves the one app it matches; "zzqx" leaves none.
        View window = manager.getContainer().getRootView();
        View input = apps.searchBox.searchInput;
        int[] at = new int[2];
        input.getLocationInWindow(at);
        DragIconToFolderTest.touch(window, new float[] {at[0] + input.getWidth() / 2f, at[1] + input.getHeight() / 2f}, 50);
        assertTrue(apps.searchBox.searchMode);
        window.dispatchKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), "Mail", KeyCharacterMap.VIRTUAL_KEYBOARD, 0));
        Wait.until(() -> listed(apps).equals(Set.of(email)));
        assertEquals(Set.of(email), listed(apps));
        assertEquals(List.of("Mailbox"), apps.presenter.getAdapterItems().stream().filter(item -> item.appInfo != null)
                .map(item -> String.valueOf(item.appInfo.getAttribute().getTitle())).collect(Collectors.toList()));
        apps.searchBox.searchInput.setText("zzqx");
        Wait.until(() -> listed(apps).isEmpty());
        assertEquals(Set.of(), listed(apps));

        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        Wait.until(() -> !manager.isShowing());
        assertFalse(manager.isShowing());
        assertEquals(View.GONE, manager.getContainer().getVisibility());
    }

    /**
     * The drawer's service destroyed leaves no state callback registered with the clone-app service; made again, it
     * binds that service again and registers both its callbacks.
     */
    @Test
    public void aRemadeDrawerBindsTheCloneServiceAgainWithBothCallbacks() throws Exception {
        Wait.forStartUp(); // the application's start-up work ends before the test does
        List<Integer> calls = new CopyOnWriteArrayList<>();
        ComponentName clone = new ComponentName("com.vivo.doubleinstance", "com.vivo.doubleinstance.WhitelistQureyService");
        Callers.install("com.vivo.doubleinstance", 10093);
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addServiceIfNotPresent(clone);
        pm.addIntentFilterForService(clone, new IntentFilter("com.vivo.doubleinstance.WhitelistQureyService"));
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.vivo.doubleinstance.WhitelistQureyService").setComponent(clone), clone, new Binder() {
                    @Override
                    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                        calls.add(code);
                        reply.writeNoException();
                        return true;
                    }
                });
        ServiceController<QuadeTixService> drawer = Robolectric.buildService(QuadeTixService.class).create();
        int registerState = IBinder.FIRST_CALL_TRANSACTION + 7;
        Wait.until(() -> calls.contains(registerState));
        Wait.forStartUp(); // the registrations queued on the worker thread have run
        drawer.destroy();
        assertTrue(calls.lastIndexOf(IBinder.FIRST_CALL_TRANSACTION + 8) > calls.lastIndexOf(registerState)); // unregistered
        calls.clear();
        Robolectric.buildService(QuadeTixService.class).create();
        Wait.until(() -> calls.contains(registerState));
        assertTrue(CloneAppManager.getInstance().isServiceBound());
        assertTrue(calls.contains(IBinder.FIRST_CALL_TRANSACTION + 5) && calls.contains(registerState));
    }

    /** An icon on a drawer page that is scrolled and shrunk is picked up where it is drawn. */
    @Test
    public void anIconOnAScrolledShrunkPageMapsToWhereItIsDrawn() {
        FrameLayout root = new FrameLayout(RuntimeEnvironment.getApplication());
        FrameLayout page = new FrameLayout(RuntimeEnvironment.getApplication());
        View icon = new View(RuntimeEnvironment.getApplication());
        page.addView(icon);
        root.addView(page);
        root.layout(0, 0, 1080, 2340);
        page.layout(0, 0, 1080, 2340);
        icon.layout(300, 400, 400, 500); // on the page's content, scrolled 100 to the left and drawn at half size
        page.setScrollX(100);
        page.setPivotX(0);
        page.setPivotY(0);
        page.setScaleX(0.5f);
        page.setScaleY(0.5f);
        int[] corner = new int[2];
        assertEquals(0.5f, ViewPointMapper.convertPointBetweenViews(root, icon, corner), 0f);
        assertEquals(100, corner[0]); // (300 - 100) / 2
        assertEquals(200, corner[1]);
    }

    /** A tab that becomes selected is the one described as chosen. */
    @Test
    public void theSelectedTabIsDescribedAsChosen() throws InterruptedException {
        Wait.forStartUp(); // the application's start-up work ends before the test does
        TabLayout tabs = new TabLayout(RuntimeEnvironment.getApplication(), null);
        tabs.addView(new TextView(RuntimeEnvironment.getApplication()));
        tabs.addView(new TextView(RuntimeEnvironment.getApplication()));
        tabs.setTabTitle(List.of("Apps", "Widgets"));
        tabs.pageChangeCallback.onPageSelected(1);
        String chosen = RuntimeEnvironment.getApplication().getString(R.string.has_chosen_tab_desc_prefix);
        assertTrue(String.valueOf(tabs.getChildAt(1).getContentDescription()).contains(chosen + "Widgets"));
        assertFalse(String.valueOf(tabs.getChildAt(0).getContentDescription()).contains(chosen));
    }

    /** The apps the drawer lists now. */
    private static Set<ComponentName> listed(GlobalAllAppContainer apps) {
        Set<ComponentName> listed = new HashSet<>();
        for (RegularAllAppsList.AdapterItem item : apps.presenter.getAdapterItems()) {
            if (item.appInfo != null) {
                listed.add(item.appInfo.getComponent2());
            }
        }
        return listed;
    }
}
