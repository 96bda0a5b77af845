package com.evmerel.launcher2.widgetdownload;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.evmerel.appstore.openinterface.ModuleInfoListener;
import com.evmerel.appstore.openinterface.ModuleSubscribe;
import com.evmerel.launcher2.Callers;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.Wait;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.widget.AddWidgetTest;
import com.evmerel.launcher2.data.loading.LauncherLoadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.callback.LoadCallback;
import app.net.OkHttpHelper;
import app.util2.FileUtil2;
import app.workspace.table.TableManager;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

import cache.WidgetCacheBean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The app store subscribes to widget-plugin downloads and hears their state and progress. */
@RunWith(RobolectricTestRunner.class)
public class WidgetDownloadProgressServiceTest {
    static class AppStore extends ModuleInfoListener.Stub {
        final List<String> states = new ArrayList<>();
        final List<String> progress = new ArrayList<>();
        public void onModuleStateUpdate(String stateInfo) { states.add(stateInfo); }
        public void onModuleDownloadInfoUpdate(String downloadInfo) { progress.add(downloadInfo); }
    }

    @Test
    public void aPushedPluginUpdateAsksTheUpgradeServerAboutThePlugin() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Callers.installLauncherApp(new ComponentName("com.android.settings", "com.android.settings.Settings"), 10001);
        AddWidgetTest.start(); // the home screen runs
        ContentValues plugin = new ContentValues(); // the widget cache's row of the installed plugin and its app
        plugin.put("pkgName", "com.vivo.weather.widget");
        plugin.put("appPkgName", "com.vivo.weather");
        app.getContentResolver().insert(TableManager.getWidgetCacheTable().getContentUri(), plugin);
        LauncherEnvironmentManager.getInstance().store("NetworkAllowed", true); // the user allows the network
        List<String> asked = new CopyOnWriteArrayList<>();
        OkHttpHelper http = OkHttpHelper.getInstance();
        http.client = http.client.newBuilder().addInterceptor(chain -> { // the upgrade server
            Buffer body = new Buffer();
            chain.request().body().writeTo(body);
            asked.add(chain.request().url() + " " + body.readUtf8());
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(MediaType.get("application/json"), "{\"retcode\":0}")).build();
        }).build();

        // The push service app hands a plugin-update message to the receiver the manifest declares.
        app.sendBroadcast(new Intent().setComponent(new ComponentName(app, PushBroadReceiver.class)).putExtra("message",
                "{\"area\":\"00\",\"scene\":\"11\",\"cmd\":\"20\",\"data\":[{\"plupkg\":\"com.vivo.weather.widget\"}]}"));
        Wait.until(() -> !asked.isEmpty());
        assertTrue(asked.get(0), asked.get(0).contains("pluginUpgrade") && asked.get(0).contains("com.vivo.weather.widget"));
    }

    @Test
    public void theAppStoreGetsTheStateThenTheProgressOfAPlugin() throws Exception {
        // A widget plugin of the weather app, as the widget cache lists it once loaded.
        WidgetCacheBean plugin = new WidgetCacheBean();
        plugin.mPkgName = "com.vivo.weather.widget";
        plugin.mAppPkgName = "com.vivo.weather";
        plugin.mPluginVersionCode = "2";
        plugin.mOldPluginVersionCode = "1";
        LauncherLoadManager.getInstance(LauncherApplication.getInstance()).widgetInfoMap.put(plugin.mPkgName, plugin);

        ModuleSubscribe service = new ModuleSubscribe.Stub.Proxy(
                Robolectric.buildService(WidgetDownloadProgressService.class).create().get().onBind(new Intent()));
        AppStore appStore = new AppStore();
        service.register(appStore);
        assertEquals("[{\"com.vivo.weather\":{\"com.vivo.weather.widget\":{\"status\":0,\"progress\":0}}}]",
                appStore.states.toString());

        WidgetPackageManager.getInstance().notifyDownloadState(1, "com.vivo.weather.widget", 40);
        assertEquals("[{\"com.vivo.weather\":{\"com.vivo.weather.widget\":{\"status\":1,\"progress\":40}}}]",
                appStore.progress.toString());
    }

    @Test
    public void aResumedPluginDownloadAnsweredWithTheWholeFileKeepsTheFileWhole() throws Exception {
        LauncherEnvironmentManager.getInstance().store("NetworkAllowed", true); // the user allows the network
        File saved = File.createTempFile("plugin", ".zip"); // the first 4 bytes came down before a break
        Files.write(saved.toPath(), "PK\u0003\u0004".getBytes(StandardCharsets.ISO_8859_1));
        OkHttpHelper http = OkHttpHelper.getInstance();
        okhttp3.OkHttpClient client = http.client;
        http.client = client.newBuilder().addInterceptor(chain -> // a server that ignores the range: the whole file
                new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                        .body(ResponseBody.create(MediaType.get("application/zip"), "PK\u0003\u0004plugin")).build()).build();
        List<String> started = new CopyOnWriteArrayList<>();
        http.downloadFileResume("http://upgrade.example/plugin?", saved, saved.length(), new HashMap<>(), "com.vivo.weather.widget",
                new LoadCallback<String>() {
                    public void onStart() { started.add("start"); }
                    public void onProgress(int max) { }
                    public void onMessage(String message) { }
                    public void onError(String error) { }
                    public void onSuccess(String result) { }
                    public void onRetry(int retryCount, boolean canceled) { }
                }, true, true);
        Wait.until(() -> !started.isEmpty());
        http.client = client;
        assertEquals("PK\u0003\u0004plugin", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.ISO_8859_1));
    }

    /** The files of an unzipped plugin are readable by the widget hosts, but no other app can change them. */
    @Test
    public void anUnzippedPluginFileIsNotWritableByOtherApps() throws Exception {
        Wait.forStartUp();
        File zip = File.createTempFile("attachment", ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("widget.xml"));
            out.write('<');
        }
        File dir = Files.createTempDirectory("widget").toFile();
        assertTrue(FileUtil2.unzipFile(zip.getPath(), dir.getPath()));
        Set<PosixFilePermission> mode = Files.getPosixFilePermissions(new File(dir, "widget.xml").toPath());
        assertTrue(mode.toString(), mode.contains(PosixFilePermission.OTHERS_READ) && !mode.contains(PosixFilePermission.OTHERS_WRITE));
    }

    /** A failed install of the downloaded news widget tells the launcher's widget that the download stopped, not that it worked. */
    @Test
    public void aFailedNewsWidgetInstallIsNoSuccess() {
        List<String> heard = new CopyOnWriteArrayList<>();
        WidgetPackageManager.getInstance().addDownloadListener(new WidgetPackageManager.WidgetDownloadListener() {
            public void onDownloadSuccess(int type) { heard.add("success"); }
            public void onDownloadProgress(int type) { heard.add("progress"); }
            public void onDownloadStopped(int type) { heard.add("stopped"); }
        });
        WidgetPackageManager.getInstance().installPackageFailed(null, WidgetPackageManager.SINA_WIDGET_PROVIDER.getPackageName(), true);
        assertEquals("[stopped]", heard.toString());
    }
}
