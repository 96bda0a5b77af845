package com.evmerel.launcher2.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPinItemRequest;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.content.pm.ShortcutInfo;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evmerel.launcher2.Callers;
import com.evmerel.launcher2.DragIconToFolderTest;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.SystemBroadcasts;
import com.evmerel.launcher2.Wait;
import com.evmerel.launcher2.changed.shortcutchanged.ConfirmActivity;
import com.evmerel.launcher2.ui.allapps.AllWidgetItemView;
import com.evmerel.launcher2.ui.allapps.AllWidgetRecyclerAdapterOS2;
import com.evmerel.launcher2.ui.allapps.GlobalWidgets;
import com.evmerel.launcher2.ui.allapps.MoreWidgetItemView;
import com.evmerel.launcher2.ui.allapps.WidgetDetailItemView;
import com.evmerel.launcher2.ui.allapps.globalwidgets.GlobalWidgetsRootView;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.Workspace;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetHost;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import app.drawer.DragManager;
import app.launcher.LauncherModel;
import app.launcher.util.WidgetLoader;
import app.workspace.table.TableManager;

/** An app asks the running home screen to add its widget and hears the result. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddWidgetTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private static final ComponentName CLOCK = new ComponentName("com.vivo.timerwidget", "com.vivo.timerwidget.timewidget.TimeWidgetProvider");

    @Test
    public void aSecondSingleWidgetIsRefusedWithAReplyToTheAskingApp() throws Exception {
        AppWidgetProviderInfo provider = installSingleWidgetProvider(CLOCK);
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        shadowOf(widgets).addBoundWidget(1, provider); // the clock is on the desktop already
        start();

        BlockingQueue<Intent> replies = new ArrayBlockingQueue<>(1);
        app.registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) { replies.add(intent); }
        }, new IntentFilter("com.evmerel.launcher2.intent.action.ADD_WIDGET_RESULT"), Context.RECEIVER_EXPORTED);
        Intent request = new Intent().putExtra("packageName", "com.vivo.timerwidget").putExtra("className", "com.vivo.timerwidget.Main")
                .putExtra("widgetPackageName", CLOCK.getPackageName()).putExtra("widgetClassName", CLOCK.getClassName())
                .putExtra("uuid", "req-1");
        Activity activity = Robolectric.buildActivity(VivoAddWidgetActivity.class, request).setup().get();
        Intent reply = null;
        for (int i = 0; i < 100 && reply == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            reply = replies.poll(50, TimeUnit.MILLISECONDS);
        }
        assertNotNull(reply);
        assertEquals("req-1", reply.getStringExtra("uuid"));
        assertEquals(1, reply.getIntExtra("resultCode", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void widgetsAddedByAppsGetIdsRowsAndViewsAndComeBackAfterARestart() throws Exception {
        ComponentName notes = new ComponentName("com.example.notes", "com.example.notes.NoteWidget");
        ComponentName pendant = new ComponentName("com.vivo.browser", "com.vivo.browser.pendant.PendantWidgetProvider");
        installSingleWidgetProvider(notes);
        installSingleWidgetProvider(pendant);
        Callers.installLauncherApp(new ComponentName("com.android.settings", "com.android.settings.Settings"), 10001); // a page to add to
        shadowOf(AppWidgetManager.getInstance(app)).setAllowedToBindAppWidgets(true); // the system lets the home app bind
        ActivityController<Launcher> first = start();
        ShadowAppWidgetHost host = shadowOf(first.get().getLauncherAppWidgetManager().getAppWidgetHost());

        host.setAppWidgetIdToAllocate(7);
        Robolectric.buildActivity(VivoAddWidgetActivity.class, new Intent().putExtra("packageName", "com.example.notes")
                .putExtra("className", "com.example.notes.Main").putExtra("widgetPackageName", notes.getPackageName())
                .putExtra("widgetClassName", notes.getClassName())).setup();
        host.setAppWidgetIdToAllocate(8);
        Intent add = new Intent("vivo.intent.action.WIDGET_ADD").putExtra("packageName", "com.vivo.browser")
                .putExtra("className", "com.vivo.browser.BrowserActivity").putExtra("widgetPackageName", pendant.getPackageName());
        app.sendBroadcast(new Intent(add).putExtra("widgetClassName", pendant.getClassName())); // from an app without the permission: refused
        settle();
        assertEquals(Map.of(7, notes), shownWidgets(first.get()));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_SECURE_SETTINGS); // a system app's
        app.sendBroadcast(new Intent(add).putExtra("widgetClassName", "com.vivo.browser.Unknown")); // refused
        app.sendBroadcast(new Intent(add).putExtra("widgetClassName", pendant.getClassName()));
        settle();
        assertEquals(Map.of(7, notes, 8, pendant), shownWidgets(first.get()));
        assertEquals(Set.of(7, 8), storedWidgetIds());
        assertEquals(2, LauncherModel.getInstance(app).getWidgetsList().size());

        first.pause().stop().destroy();
        assertEquals(Map.of(7, notes, 8, pendant), shownWidgets(start().get()));
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp-xxhdpi")
    public void theEditMenusWidgetsButtonOpensTheWidgetList() throws Exception {
        installSingleWidgetProvider(CLOCK);
        installSingleWidgetProvider(new ComponentName("com.example.notes", "com.example.notes.NoteWidget")); // a second app's widget
        Callers.installLauncherApp(new ComponentName("com.android.settings", "com.android.settings.Settings"), 10001); // a page
        shadowOf(AppWidgetManager.getInstance(app)).setAllowedToBindAppWidgets(true); // the system lets the home app bind
        ActivityController<Launcher> first = start();
        Launcher launcher = first.get();
        View window = launcher.getWindow().getDecorView();
        DragIconToFolderTest.touch(window, new float[] {540, 1400}, 1000); // a long press on the empty page: edit menu
        View widgets = launcher.findViewById(R.id.menu_root_container_widget_unit_view).findViewById(R.id.function_title_view);
        DragIconToFolderTest.touch(window, DragIconToFolderTest.centre(widgets), 100); // a tap on the Widgets button
        View list = launcher.getAllWidgetContainerView();
        assertTrue("the widget list is on the screen", list.isShown() && list.getGlobalVisibleRect(new Rect()));
        SystemBroadcasts.drain(WidgetLoader.getInstance().getHandler()); // the list's load, queued by its opening, has run
        settle();
        DragIconToFolderTest.touch(window, DragIconToFolderTest.centre(DragIconToFolderTest.find(list, MoreWidgetItemView.class, null)), 100);
        View row = DragIconToFolderTest.find(launcher.getAllWidgetContainerView().getWidgetDetail(), TextView.class, CLOCK.getPackageName());
        assertTrue("the installed widget is listed", row != null && row.isShown());
        View notes = DragIconToFolderTest.find(launcher.getAllWidgetContainerView().getWidgetDetail(), TextView.class, "com.example.notes");
        assertTrue("the other app's row shows with it", notes != null && notes.getGlobalVisibleRect(new Rect()));
        DragIconToFolderTest.touch(window, DragIconToFolderTest.centre(row), 100); // its page, to pick it from
        View page = DragIconToFolderTest.find(launcher.getAllWidgetContainerView().getMoreWidgetDetail(), WidgetDetailItemView.class, null);
        assertTrue("the widget's page shows", page != null && page.isShown());
        DragIconToFolderTest.longPressDrag(window, DragIconToFolderTest.centre(((WidgetDetailItemView) page).getContentView()),
                new float[] {540, 1400}); // its preview, dragged onto the empty page
        assertEquals(1, widgetViews(launcher).size());
        assertEquals(1, storedWidgetIds().size()); // its row, which brings it back after a restart
        first.pause().stop().destroy();
        assertEquals(new ArrayList<>(storedWidgetIds()), // one view for the stored id, bound once
                widgetViews(start().get()).stream().map(LauncherAppWidgetView::getAppWidgetId).toList());
    }

    /** Starts the home screen, lets its first frame draw, which the loader waits for, and waits for the load's end. */
    public static ActivityController<Launcher> start() throws Exception {
        ActivityController<Launcher> launcher = Robolectric.buildActivity(Launcher.class).setup().windowFocusChanged(true);
        settle();
        launcher.get().getWindow().getDecorView().invalidate();
        assertTrue("the start's load ends", Wait.forLoadEnd(launcher.get()));
        return launcher;
    }

    /** The providers of the widgets on the home screen's pages, by widget id. */
    private static Map<Integer, ComponentName> shownWidgets(Launcher launcher) {
        Map<Integer, ComponentName> shown = new HashMap<>();
        for (LauncherAppWidgetView view : widgetViews(launcher)) {
            shown.put(view.getAppWidgetId(), view.getAppWidgetInfo().provider);
        }
        return shown;
    }

    /** The views of the widgets on the home screen's pages. */
    public static List<LauncherAppWidgetView> widgetViews(Launcher launcher) {
        List<LauncherAppWidgetView> views = new ArrayList<>();
        Workspace workspace = launcher.getWorkspace();
        for (int i = 0; i < workspace.getChildCount(); i++) {
            ViewGroup page = ((CellLayout) workspace.getChildAt(i)).getShortcutAndWidgetContainer();
            for (int j = 0; j < page.getChildCount(); j++) {
                if (page.getChildAt(j) instanceof LauncherAppWidgetHostView) {
                    views.add(((LauncherAppWidgetHostView) page.getChildAt(j)).getLauncherAppWidgetView());
                }
            }
        }
        return views;
    }

    /** The widget ids of the widget rows in the launcher's database. */
    private Set<Integer> storedWidgetIds() {
        Set<Integer> ids = new HashSet<>();
        Uri table = Uri.parse("content://com.evmerel.launcher2.settings/" + TableManager.getWorkspaceTable().getTableName());
        try (Cursor c = app.getContentResolver().query(table, new String[] {"appWidgetId"}, "itemType=20", null, null)) {
            while (c.moveToNext()) {
                ids.add(c.getInt(0));
            }
        }
        return ids;
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp-xxhdpi")
    public void globalWidgetDrawerOpensWithItsWidgetList() throws Exception {
        AppWidgetProviderInfo weather = installSingleWidgetProvider(new ComponentName("com.example.weather", "com.example.weather.Weather"));
        weather.providerInfo.metaData.putFloat("widget_ui_version", 2f); // a widget of the global drawer's list
        weather.minWidth = weather.minHeight = 400;
        start();
        ComponentName global = new ComponentName(app, GlobalWidgets.class);
        assertTrue("another app may start it", app.getPackageManager().getActivityInfo(global, 0).exported);
        GlobalWidgets drawer = Robolectric.buildActivity(GlobalWidgets.class, new Intent().setComponent(global)).setup().windowFocusChanged(true).get();
        settle();
        assertSame(drawer, GlobalWidgets.getInstance());
        assertFalse(drawer.isFinishing());
        assertTrue(drawer.widgetContainerView.getRecyclerView().getAdapter() instanceof AllWidgetRecyclerAdapterOS2);
        View window = drawer.getWindow().getDecorView();
        View tab = ((TabLayout) drawer.findViewById(R.id.drawer_tab)).getTabAt(0).view;
        View.OnClickListener tabClick = shadowOf(tab).getOnClickListener();
        boolean[] tapped = {false};
        tab.setOnClickListener(v -> { tapped[0] = true; tabClick.onClick(v); });
        DragIconToFolderTest.touch(window, DragIconToFolderTest.centre(tab), 100);
        assertTrue("the tab takes its tap", tapped[0]);
        DragIconToFolderTest.touch(window, DragIconToFolderTest.centre(DragIconToFolderTest.find(window, AllWidgetItemView.class, null)), 100);
        WidgetDetailItemView page = (WidgetDetailItemView) DragIconToFolderTest.find(drawer.findViewById(R.id.widget_detail), WidgetDetailItemView.class, null);
        assertTrue("the widget's detail shows its preview", page != null && page.getContentView().getGlobalVisibleRect(new Rect()));
        float[] at = DragIconToFolderTest.centre(page.getContentView());
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("a long press on its preview picks the widget up", 1, DragManager.getInstance().getStatus());
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, at[0], at[1], 0));
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp-xxhdpi")
    public void globalWidgetsTipLinkShowsItsWordAndATapOpensTheFaq() throws Exception {
        start();
        ActivityController<GlobalWidgets> opened = Robolectric.buildActivity(GlobalWidgets.class,
                new Intent().setComponent(new ComponentName(app, GlobalWidgets.class))).setup().windowFocusChanged(true);
        GlobalWidgets drawer = opened.get();
        settle();
        View window = drawer.getWindow().getDecorView();
        TextView link = window.findViewById(R.id.widget_tip_link);
        assertEquals(app.getString(R.string.global_widget_learn_more), link.getText().toString());
        assertTrue("the tip link shows", link.getWidth() > 0 && link.getGlobalVisibleRect(new Rect()));
        TextView label = window.findViewById(R.id.widget_tip_cant_find);
        assertEquals(app.getString(R.string.global_widget_cant_find), label.getText().toString());
        assertTrue("the tip's label shows", label.getWidth() > 0 && label.getGlobalVisibleRect(new Rect()));
        DragIconToFolderTest.touch(window, DragIconToFolderTest.centre(link), 100);
        assertEquals("com.vivo.mirafen.FAQ", shadowOf(drawer).getNextStartedActivity().getAction());
        opened.pause().stop().destroy(); // one drawer at a time: the next test opens its own
    }

    /** A child of the global widget drawer that keeps its parents from intercepting on a touch's down keeps them so. */
    @Test
    public void theGlobalWidgetRootKeepsAChildsRequestMadeOnTheDown() throws Exception {
        Wait.forStartUp(); // the application's start-up work ends before the test does
        GlobalWidgetsRootView root = new GlobalWidgetsRootView(app, null);
        root.addView(new View(app) {
            @Override public boolean onTouchEvent(MotionEvent e) { getParent().requestDisallowInterceptTouchEvent(true); return true; }
        });
        root.layout(0, 0, 100, 100);
        root.getChildAt(0).layout(0, 0, 100, 100);
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        assertTrue("the gesture tracking stands aside", root.interceptDetected);
    }

    @Test
    public void pinnedWidgetRequestOfAWidgetHostAppIsAccepted() throws Exception {
        ComponentName clock = new ComponentName("com.vivo.doubletimezoneclock", "com.vivo.doubletimezoneclock.DoubleTimezoneClockWidgetProviderSuperXWidget");
        AppWidgetProviderInfo info = installSingleWidgetProvider(clock);
        start();
        BlockingQueue<Bundle> accepted = new ArrayBlockingQueue<>(1);
        IPinItemRequest.Stub request = new IPinItemRequest.Stub() { // the system's side of the pin request
            @Override public boolean isValid() { return true; }
            @Override public boolean accept(Bundle options) { return accepted.offer(options); }
            @Override public ShortcutInfo getShortcutInfo() { return null; }
            @Override public AppWidgetProviderInfo getAppWidgetProviderInfo() { return info; }
            @Override public Bundle getExtras() { return null; }
        };
        Activity activity = Robolectric.buildActivity(ConfirmActivity.class, new Intent(LauncherApps.ACTION_CONFIRM_PIN_APPWIDGET)
                .putExtra(LauncherApps.EXTRA_PIN_ITEM_REQUEST, new LauncherApps.PinItemRequest(request, 2))).setup().get();
        Bundle options = accepted.poll(5, TimeUnit.SECONDS);
        assertEquals(clock, options.getParcelable("provider"));
        assertEquals("launcher", options.getString("from"));
        assertTrue(activity.isFinishing());
    }

    /** Installs a widget provider that allows one instance ("vivo.widget.single"). */
    public static AppWidgetProviderInfo installSingleWidgetProvider(ComponentName cn) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = cn.getPackageName();
        pkg.applicationInfo = new ApplicationInfo();
        pkg.applicationInfo.packageName = cn.getPackageName();
        pkg.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        pkg.applicationInfo.nonLocalizedLabel = cn.getPackageName();
        ActivityInfo receiver = new ActivityInfo();
        receiver.name = cn.getClassName();
        receiver.packageName = cn.getPackageName();
        receiver.applicationInfo = pkg.applicationInfo;
        receiver.metaData = new Bundle();
        receiver.metaData.putBoolean("vivo.widget.single", true);
        pkg.receivers = new ActivityInfo[]{receiver};
        shadowOf(app.getPackageManager()).installPackage(pkg);
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = cn;
        info.providerInfo = receiver;
        info.minWidth = 200;
        info.minHeight = 100;
        info.label = cn.getShortClassName();
        shadowOf(AppWidgetManager.getInstance(app)).addInstalledProvider(info);
        return info;
    }

    static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }
}
