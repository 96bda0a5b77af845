package com.evmerel.launcher2.settings.othersettings.launcherwidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evmerel.launcher2.Callers;
import com.evmerel.launcher2.DragIconToFolderTest;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.Start;
import com.evmerel.launcher2.Wait;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.settings.LauncherSettingsTest;
import com.evmerel.launcher2.settings.LauncherWidgetPreference;
import com.evmerel.launcher2.ui.widget.AddWidgetTest;
import com.evmerel.launcher2.ui.widget.VivoAddWidgetActivity;
import com.evmerel.launcher2.data.info.AppInfoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import androidx.preference.PreferenceFragmentCompat;
import dialog.VDialog;
import app.net.OkHttpHelper;
import app.workspace.table.TableManager;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import widget2.WidgetsModel;

/** The widget upgrade screen lists the launcher widgets that have an upgrade; without a network a tap on upgrade only says so, on a mobile network it asks first. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherWidgetUpgradeActivityTest {
    @Test
    public void theSettingsCheckListsThePluginWidgetsOfTheDesktopThatHaveAnUpgrade() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ComponentName[] plugins = {new ComponentName("com.vivo.weather.widget", "com.vivo.weather.widget.WeatherProvider"),
                new ComponentName("com.vivo.clock.widget", "com.vivo.clock.widget.ClockProvider")};
        for (ComponentName plugin : plugins) {
            AddWidgetTest.installSingleWidgetProvider(plugin);
        }
        shadowOf(AppWidgetManager.getInstance(app)).setAllowedToBindAppWidgets(true);
        Callers.installLauncherApp(new ComponentName("com.android.settings", "com.android.settings.Settings"), 10001);
        AddWidgetTest.start();
        StringBuilder answer = new StringBuilder(); // the upgrade server's: each plugin has version 2
        for (ComponentName plugin : plugins) { // both plugin widgets on the page, with the widget cache's row of each
            String appPkg = plugin.getPackageName().replace(".widget", "");
            Robolectric.buildActivity(VivoAddWidgetActivity.class, new Intent().putExtra("packageName", appPkg)
                    .putExtra("className", appPkg + ".Main").putExtra("widgetPackageName", plugin.getPackageName())
                    .putExtra("widgetClassName", plugin.getClassName())).setup();
            ContentValues row = new ContentValues();
            row.put("pkgName", plugin.getPackageName());
            row.put("appPkgName", appPkg);
            row.put("pluginVersionCode", "1");
            app.getContentResolver().insert(TableManager.getWidgetCacheTable().getContentUri(), row);
            answer.append(answer.length() == 0 ? "" : ",").append("{\"pkgName\":\"").append(plugin.getPackageName())
                    .append("\",\"appPkgName\":\"").append(appPkg).append("\",\"versionCode\":2,\"versionName\":\"2.0\",")
                    .append("\"fileSize\":1048576,\"attachmentUrl\":\"https://appupgrade.example/a?\",\"curState\":{\"hasNewVersion\":true}}");
        }

        LauncherEnvironmentManager.getInstance().store("NetworkAllowed", true); // the user allows the network, on Wi-Fi
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI"); // named as a device names it (the host's has no name)
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
        List<String> asked = new ArrayList<>();
        OkHttpHelper http = OkHttpHelper.getInstance();
        http.client = http.client.newBuilder().addInterceptor(chain -> { // the upgrade server; it has no attachment files
            Buffer body = new Buffer();
            if (chain.request().body() != null) {
                chain.request().body().writeTo(body);
                asked.add(body.readUtf8());
            }
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(MediaType.get("application/json"), chain.request().body() == null ? ""
                            : "{\"retcode\":0,\"data\":[" + answer + "]}")).build();
        }).build();
        PreferenceFragmentCompat settings = LauncherSettingsTest.open(LauncherWidgetPreference.class);
        settings.findPreference("pref_launcher_widget_update_list_entry_point").performClick();
        Wait.until(() -> shadowOf(settings.requireActivity()).peekNextStartedActivity() != null);
        assertTrue(asked.get(0).contains("com.vivo.weather") && asked.get(0).contains("com.vivo.clock"));

        LauncherWidgetUpgradeActivity activity = Robolectric.buildActivity(LauncherWidgetUpgradeActivity.class,
                shadowOf(settings.requireActivity()).getNextStartedActivity()).setup().get();
        View root = laidOut(activity);
        assertEquals(2, activity.recyclerView.getChildCount());
        // The launcher's data thread keeps the offered versions in the widget cache.
        Wait.until(() -> "2".equals(WidgetsModel.getInstance().getWidgetCache("com.vivo.clock.widget").mPluginVersionCode));
        assertEquals("2", WidgetsModel.getInstance().getWidgetCache("com.vivo.clock.widget").mPluginVersionCode);
    }

    @Test
    public void listsUpgradableWidgetsAndNeedsANetworkToUpgrade() {
        WidgetsModel.getInstance().clearLauncherWidgets();
        WidgetsModel.getInstance().addLauncherWidget(new AppInfoItem(null, "Weather", 0, "com.vivo.weather", null,
                null, "com.vivo.widget.weather", 0L, null, null, 2 * 1024 * 1024, 1024 * 1024));
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        LauncherWidgetUpgradeActivity activity = Robolectric.buildActivity(LauncherWidgetUpgradeActivity.class).setup().get();
        View root = laidOut(activity);
        assertEquals(1, activity.recyclerView.getChildCount());
        assertEquals("Weather", ((TextView) activity.recyclerView.getChildAt(0).findViewById(R.id.item_name)).getText().toString());

        // Taps through the window: the row's upgrade button and the screen's upgrade button each only say there is no network.
        DragIconToFolderTest.touch(root, DragIconToFolderTest.centre(activity.recyclerView.getChildAt(0).findViewById(R.id.item_button)), 100);
        assertEquals(1, ShadowToast.shownToastCount());
        boolean allowed = LauncherWidgetUpgradeActivity.isUpgradeAllowed();
        DragIconToFolderTest.touch(root, DragIconToFolderTest.centre(activity.upgradeButton), 100);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(allowed, LauncherWidgetUpgradeActivity.isUpgradeAllowed());
        assertEquals(activity.getString(R.string.network_status_none), ShadowToast.getTextOfLatestToast());
        assertTrue(LauncherWidgetUpgradeManager.getInstance().activeInfos.isEmpty());

        // On a mobile network a tap on the upgrade button asks to confirm the download.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        LauncherWidgetUpgradeActivity.setUpgradeAllowed(true);
        DragIconToFolderTest.touch(root, DragIconToFolderTest.centre(activity.upgradeButton), 100);
        VDialog ask = (VDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask != null && ask.isShowing());
        assertEquals(activity.getString(R.string.away_update), ask.getButton(DialogInterface.BUTTON_POSITIVE).getButtonTextView().getText().toString());
    }

    /** Off Wi-Fi, a finger on a row's labelled button asks to confirm, and the confirmation asks the server about that row's plugin only. */
    @Test
    public void aRowsLabelledButtonAsksFirstOffWifiThenAsksTheServerAboutItsPluginOnly() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Start.installApps();
        DragIconToFolderTest.startHome(); // the home screen runs, with its widget cache
        WidgetsModel.getInstance().clearLauncherWidgets();
        for (String plugin : new String[] {"com.vivo.notes.widget", "com.vivo.music.widget"}) {
            WidgetsModel.getInstance().addLauncherWidget(new AppInfoItem(null, plugin, 0, "1", "2.0", null, plugin, 0L, null, null, 1024 * 1024, 0));
            ContentValues row = new ContentValues(); // the widget cache's row, naming the plugin's app
            row.put("pkgName", plugin);
            row.put("appPkgName", plugin.replace(".widget", ""));
            row.put("pluginVersionCode", "1");
            app.getContentResolver().insert(TableManager.getWidgetCacheTable().getContentUri(), row);
        }
        LauncherEnvironmentManager.getInstance().store("NetworkAllowed", true);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        List<String> asked = new ArrayList<>();
        OkHttpHelper http = OkHttpHelper.getInstance();
        OkHttpClient.Builder server = http.client.newBuilder();
        server.interceptors().clear(); // the upgrade server, which records the plugins it is asked about
        http.client = server.addInterceptor(chain -> {
            Buffer body = new Buffer();
            if (chain.request().url().encodedPath().endsWith("/pluginUpgrade")) {
                chain.request().body().writeTo(body);
                asked.add(body.readUtf8());
            }
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(MediaType.get("application/json"), "{\"retcode\":0}")).build();
        }).build();

        LauncherWidgetUpgradeActivity activity = Robolectric.buildActivity(LauncherWidgetUpgradeActivity.class).setup().get();
        View root = laidOut(activity);
        DragIconToFolderTest.touch(root, DragIconToFolderTest.centre(activity.recyclerView.getChildAt(0).findViewById(R.id.item_button)), 100);
        VDialog ask = (VDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask != null && ask.isShowing());
        assertTrue(asked.isEmpty());
        DragIconToFolderTest.touch(ask.getWindow().getDecorView(), DragIconToFolderTest.centre(ask.getButton(DialogInterface.BUTTON_POSITIVE)), 50);
        Wait.until(() -> !asked.isEmpty() && http.client.dispatcher().runningCallsCount() == 0);
        assertEquals(1, asked.size());
        assertTrue(asked.get(0).contains("com.vivo.notes.widget") && !asked.get(0).contains("com.vivo.music"));
    }

    /** An install result that names no package, as a failed install's does, leaves the screen and its list as they are. */
    @Test
    public void anInstallResultWithoutAPackageLeavesTheList() {
        WidgetsModel.getInstance().clearLauncherWidgets();
        WidgetsModel.getInstance().addLauncherWidget(new AppInfoItem(null, "Weather", 0, "com.vivo.weather", null,
                null, "com.vivo.widget.weather", 0L, null, null, 2 * 1024 * 1024, 1024 * 1024));
        LauncherWidgetUpgradeActivity activity = Robolectric.buildActivity(LauncherWidgetUpgradeActivity.class).setup().get();
        activity.sendBroadcast(new Intent("com.vivo.widget.install").setPackage(activity.getPackageName())
                .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE_INVALID));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, WidgetsModel.getInstance().getLauncherWidgetCount());
    }

    /** The upgrade-all button shows its word from the start. */
    @Test
    public void theUpgradeAllButtonShowsItsWordAtStart() {
        LauncherWidgetUpgradeActivity activity = Robolectric.buildActivity(LauncherWidgetUpgradeActivity.class).setup().get();
        assertEquals(activity.getString(R.string.widget_upgrade_clear), activity.upgradeButton.getButtonTextView().getText().toString());
    }

    /** The screen's window, laid out on a 1080x2340 display. */
    private static View laidOut(LauncherWidgetUpgradeActivity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2340, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2340);
        return root;
    }
}
