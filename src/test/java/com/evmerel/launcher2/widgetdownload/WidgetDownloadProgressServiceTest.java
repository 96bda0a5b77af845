package com.evmerel.launcher2.widgetdownload;

import android.content.Intent;

import com.evmerel.appstore.openinterface.ModuleInfoListener;
import com.evmerel.appstore.openinterface.ModuleSubscribe;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.loading.LauncherLoadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import cache.WidgetCacheBean;

import static org.junit.Assert.assertEquals;

/** Job 12: the app store subscribes to widget-plugin downloads and hears their state and progress. */
@RunWith(RobolectricTestRunner.class)
public class WidgetDownloadProgressServiceTest {
    static class AppStore extends ModuleInfoListener.Stub {
        final List<String> states = new ArrayList<>();
        final List<String> progress = new ArrayList<>();
        public void onModuleStateUpdate(String stateInfo) { states.add(stateInfo); }
        public void onModuleDownloadInfoUpdate(String downloadInfo) { progress.add(downloadInfo); }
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
}
