package com.android.quickstep;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.IActivityTaskManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.R;
import com.android.launcher3.anim.AnimatorPlaybackController;
import com.android.quickstep.multiwindow.ScreenSplitHelper;
import com.android.quickstep.recents.settings.RecentSettingsTest;
import com.android.quickstep.utils.VivoMotionVelocityDetector;
import com.android.quickstep.utils.VivoMotionVelocityDetector.ScaleEvent;
import com.android.quickstep.views.RecentsView;
import com.android.quickstep.views.TaskView;
import com.android.quickstep.vivo.VivoDisplayHelper;
import com.android.systemui.shared.recents.IOverviewProxy;
import com.android.systemui.shared.recents.ISystemUiProxy;
import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.evmerel.launcher2.Callers;
import com.evmerel.launcher2.DragIconToFolderTest;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.Wait;
import com.vivo.smartmultiwindow.RecentsGestureMultiWindowCallback;
import com.vivo.smartmultiwindow.SmartMultiWindowBlurCallback;
import com.vivo.smartmultiwindow.SmartMultiWindowUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * SystemUI binds the overview service, hands it its proxy and state, then toggles the overview over the home
 * screen: the launcher's recents view opens with the recent tasks the system lists, and a finger works its cards and the
 * bottom bar's buttons.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowGestureInputMonitor.class, qualifiers = "w360dp-h780dp-xxhdpi")
public class RecentsOverviewTest {
    private static final ComponentName CAMERA = new ComponentName("com.android.camera", "com.android.camera.CameraActivity");
    private static final ComponentName CALCULATOR =
            new ComponentName("com.android.calculator2", "com.android.calculator2.Calculator");

    @Test
    public void systemUiTogglesTheOverviewOverTheHomeScreen() throws Exception {
        RecentsView<?> recents = overview();
        assertEquals(View.VISIBLE, recents.getVisibility());
        assertEquals(CAMERA, card(recents, 31).getTask().key.getComponent());
    }

    /** A finger's swipe up on the card in view (task 31) takes that card out, not the bar's clean button. */
    @Test
    public void swipeUpOnTheCardInViewRemovesThatTaskOnly() throws Exception {
        RecentsView<?> recents = overview();
        float[] at = DragIconToFolderTest.centre(card(recents, 31));
        long t = SystemClock.uptimeMillis();
        View window = recents.getRootView();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        for (int i = 1; i <= 5; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * i, MotionEvent.ACTION_MOVE, at[0], at[1] - 150 * i, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 96, MotionEvent.ACTION_UP, at[0], at[1] - 750, 0));
        Wait.until(() -> cards(recents).size() < 2);
        assertEquals(List.of(32), cards(recents));
    }

    /** A tap on a card reaches its TaskView, which asks the system to start that task. */
    @Test
    public void tapOnACardStartsItsTask() throws Exception {
        RecentsView<?> recents = overview();
        List<Integer> started = new CopyOnWriteArrayList<>();
        Object atm = ReflectionHelpers.getField(ActivityManagerWrapper.getInstance(), "mAtm");
        ReflectionHelpers.setField(ActivityManagerWrapper.getInstance(), "mAtm", Proxy.newProxyInstance(
                IActivityTaskManager.class.getClassLoader(), new Class<?>[] {IActivityTaskManager.class}, (p, m, a) -> {
                    if (m.getName().equals("startActivityFromRecents")) {
                        started.add((Integer) a[0]);
                    }
                    return m.invoke(atm, a);
                }));
        DragIconToFolderTest.touch(recents.getRootView(), DragIconToFolderTest.centre(card(recents, 31)), 50);
        Wait.until(() -> !started.isEmpty());
        assertEquals(List.of(31), started);
    }

    /** A tap on the bar's layout-mode button switches page/grid; a tap on clean clears the cards. */
    @Test
    public void barButtonsSwitchTheLayoutAndCleanTheCards() throws Exception {
        RecentsView<?> recents = overview();
        switchesTheLayoutThenCleans(recents, recents.findViewById(R.id.layout_mode_container), recents.findViewById(R.id.clean_container));
    }

    /**
     * The phone turned to landscape (a 2340x1080 window) while the launcher and the overview service run;
     * a tap on the layout-mode button switches page/grid, on clean clears.
     */
    @Test
    public void landscapeButtonsSwitchTheLayoutAndCleanTheCards() throws Exception {
        RecentsView<?> recents = overview(true);
        assertEquals(2340, recents.getRootView().getWidth());
        List<View> images = new ArrayList<>(); // the layout-mode button's image, then the clean button's
        for (int i = 0; i < recents.getChildCount(); i++) {
            if (recents.getChildAt(i).findViewById(R.id.action_image) != null) {
                images.add(recents.getChildAt(i).findViewById(R.id.action_image));
            }
        }
        switchesTheLayoutThenCleans(recents, images.get(0), images.get(1));
    }

    /** The bar hidden at once while its show animation still runs stays hidden when that animation would have ended. */
    @Test
    public void barHiddenWhileItFadesInStaysHidden() throws Exception {
        RecentsView<?> recents = overview();
        View bar = (View) recents.findViewById(R.id.layout_mode_container).getParent();
        recents.showActionButtons(true);
        recents.dismissActionButtons(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.INVISIBLE, bar.getVisibility());
    }

    /**
     * The overview's split-screen requests made before the small-window app's service is bound (exit, then split the
     * card's task) reach that service in the order made once it binds.
     */
    @Test
    public void splitScreenRequestsMadeBeforeTheServiceBindsReachItInOrder() throws Exception {
        ReflectionHelpers.setStaticField(ScreenSplitHelper.class, "sInstance", null);
        ComponentName util = new ComponentName("com.vivo.smartmultiwindow", "com.vivo.smartmultiwindow.UtilService");
        Callers.install("com.vivo.smartmultiwindow", 10091);
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addServiceIfNotPresent(util);
        pm.addIntentFilterForService(util, new IntentFilter("com.vivo.smartmultiwindow.util_recent"));
        List<String> calls = new CopyOnWriteArrayList<>();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.vivo.smartmultiwindow.util_recent").setPackage("com.vivo.smartmultiwindow"), util,
                new SmartMultiWindowUtil.Stub() {
                    @Override public void removePackage(String pkg) { }
                    @Override public void setTopPackage(String pkg) { calls.add("split " + pkg); }
                    @Override public void exitSmartMultiWindow() { calls.add("exit"); }
                    @Override public void enableSmartMultiWindow() { }
                    @Override public boolean isMultiWindowEnabled() { return true; }
                    @Override public String getLaunchInfo(Bundle info) { return null; }
                    @Override public void registerBlurCallback(SmartMultiWindowBlurCallback callback) { }
                    @Override public void registerRecentsCallback(RecentsGestureMultiWindowCallback callback) { }
                    @Override public void clearCallbacks() { }
                });
        ScreenSplitHelper helper = ScreenSplitHelper.get(RuntimeEnvironment.getApplication());
        helper.exitSplitScreen();
        helper.enterSplitScreen("reas_rct");
        Wait.until(() -> calls.size() == 2);
        assertEquals(List.of("exit", "split reas_rct"), calls);
    }

    /** A gesture's width and height samples in one list: the height velocity is fitted on the height samples alone. */
    @Test
    public void heightVelocityIsFittedOnTheHeightSamplesAlone() throws InterruptedException {
        Wait.forStartUp(); // the application's start-up work ends before the test does
        VivoMotionVelocityDetector detector = VivoMotionVelocityDetector.getInstance();
        long t = 1L << 40; // later than any sample an earlier gesture left behind
        detector.clear();
        detector.addScaleEvent(new ScaleEvent(t, 200f, ScaleEvent.Type.HEIGHT));
        detector.addScaleEvent(new ScaleEvent(t + 10, 220f, ScaleEvent.Type.HEIGHT));
        detector.addScaleEvent(new ScaleEvent(t + 20, 500f, ScaleEvent.Type.WIDTH));
        assertEquals(2000f, detector.getVelocity(ScaleEvent.Type.HEIGHT), 0f); // 20 px in 10 ms
        assertEquals(1, detector.getScaleEventList().stream().filter(e -> e.getType() == ScaleEvent.Type.WIDTH).count());
        detector.clear();
    }

    /** A finger's tap on the layout-mode button switches page/grid; a tap on the clean button clears the cards. */
    private static void switchesTheLayoutThenCleans(RecentsView<?> recents, View layoutMode, View clean) throws Exception {
        int mode = recents.getTaskLayoutState().getLayoutMode();
        RecentSettingsTest.tap((Activity) recents.getContext(), layoutMode);
        assertEquals(mode == 4 ? 0 : 4, recents.getTaskLayoutState().getLayoutMode());
        RecentSettingsTest.tap((Activity) recents.getContext(), clean);
        Wait.until(() -> cards(recents).isEmpty());
        assertEquals(List.of(), cards(recents));
    }

    /**
     * The display helper is made once a process, on the first case's application; each case makes its own, as a start in
     * its own process.
     */
    @After
    public void forgetTheDisplay() {
        ReflectionHelpers.setStaticField(VivoDisplayHelper.class, "sDefault", null);
    }

    private static RecentsView<?> overview() throws Exception {
        return overview(false);
    }

    /**
     * SystemUI binds the overview service, hands it its proxy and state, and toggles the overview over the home screen,
     * with the camera (task 31) and the calculator (task 32) listed; the overview shown with both cards. When turned, the
     * phone is turned to landscape before the toggle: the display rotates, the service and the launcher take the change.
     */
    private static RecentsView<?> overview(boolean turned) throws Exception {
        List<ActivityManager.RecentTaskInfo> tasks = new ArrayList<>();
        for (ComponentName app : new ComponentName[] {CAMERA, CALCULATOR}) {
            Callers.installLauncherApp(app, 10077 + tasks.size());
            ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
            task.taskId = task.persistentId = 31 + tasks.size();
            task.baseIntent = new Intent(Intent.ACTION_MAIN).setComponent(app);
            task.baseActivity = task.topActivity = task.realActivity = app;
            task.isRunning = true;
            tasks.add(task);
        }
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setRecentTasks(tasks);
        ActivityController<Launcher> home = Robolectric.buildActivity(Launcher.class).setup();
        Launcher launcher = home.get();
        assertTrue("the start's load ends", Wait.forLoadEnd(launcher));

        TouchInteractionService service = Robolectric.buildService(TouchInteractionService.class,
                new Intent("android.intent.action.QUICKSTEP_SERVICE")).create().get();
        IOverviewProxy overview = (IOverviewProxy) service.onBind(new Intent()).queryLocalInterface(IOverviewProxy.DESCRIPTOR);
        Bundle params = new Bundle();
        params.putBinder("extra_sysui_proxy", new ISystemUiProxy.Stub() { });
        overview.onInitialize(params);
        overview.onSystemUiStateChanged(1 << 2); // notification panel expanded
        Wait.until(() -> SystemUiProxy.INSTANCE.get(launcher).isActive());
        assertTrue(SystemUiProxy.INSTANCE.get(launcher).isActive());
        assertTrue(TouchInteractionService.sNofiVisible);

        if (turned) {
            RuntimeEnvironment.setQualifiers("w780dp-h360dp-land-xxhdpi");
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(DisplayManager.class).getDisplay(0))
                    .setRotation(Surface.ROTATION_90);
            Wait.until(() -> !VivoDisplayHelper.get(service).isPortarit()); // heard on the display helper's thread
            Configuration turn = RuntimeEnvironment.getApplication().getResources().getConfiguration();
            service.onConfigurationChanged(turn);
            home.configurationChange(turn).visible().windowFocusChanged(true);
            assertTrue("the turned launcher's load ends", Wait.forLoadEnd(home.get()));
        }
        overview.onSystemUiStateChanged(0);
        overview.onOverviewToggle();
        RecentsView<?> recents = home.get().getOverviewPanel();
        Wait.until(() -> recents.getVisibility() == View.VISIBLE && cards(recents).size() == 2 && entered(recents));
        assertTrue("the overview's enter ends", entered(recents));
        return recents;
    }

    /** Whether the overview's enter animation has played to its end. */
    private static boolean entered(RecentsView<?> recents) {
        AnimatorPlaybackController enter = ReflectionHelpers.getField(recents, "mEnterRecentsAnimation");
        return enter != null && enter.getProgressFraction() == 1f;
    }

    /** The ids of the tasks whose cards the overview shows. */
    private static List<Integer> cards(View view) {
        List<Integer> ids = new ArrayList<>();
        if (view instanceof TaskView && ((TaskView) view).getTask() != null) {
            ids.add(((TaskView) view).getTask().key.id);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ids.addAll(cards(((ViewGroup) view).getChildAt(i)));
        }
        return ids;
    }

    /** The card of the task with the id given. */
    private static TaskView card(View view, int id) {
        if (view instanceof TaskView && ((TaskView) view).getTask() != null && ((TaskView) view).getTask().key.id == id) {
            return (TaskView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TaskView found = card(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
