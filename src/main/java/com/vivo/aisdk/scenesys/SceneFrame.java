/*
 * Gives callers one object for all scene-awareness features by implementing IFrame and eight scene
 * API interfaces. Generic requests either go synchronously through SceneServiceClient or are
 * wrapped in a SceneApiRequest and queued on ApiRequestDispatcher; in both cases the parameter map
 * is first turned into JSON by SceneHelper. The typed queries hand off to per-feature singletons
 * such as WakeSleepApiImpl, and event registration uses the same SceneServiceClient singleton that
 * SceneRouter.initFrame initializes and releaseFrame releases. The frame keeps no state of its
 * own, so many frames can share that client.
 */
package com.vivo.aisdk.scenesys;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vivo.aisdk.AISdkApiCallback;
import com.vivo.aisdk.router.IFrame;
import com.vivo.aisdk.scenesys.interfaces.AppPredictApi;
import com.vivo.aisdk.scenesys.interfaces.AppUsageApi;
import com.vivo.aisdk.scenesys.interfaces.CarModeApi;
import com.vivo.aisdk.scenesys.interfaces.EventApi;
import com.vivo.aisdk.scenesys.interfaces.IntentionApi;
import com.vivo.aisdk.scenesys.interfaces.PlaceApi;
import com.vivo.aisdk.scenesys.interfaces.SleepWakeApi;
import com.vivo.aisdk.scenesys.interfaces.WeatherApi;
import com.vivo.aisdk.scenesys.api.AppPredictApiImpl;
import com.vivo.aisdk.scenesys.api.AppUsageApiImpl;
import com.vivo.aisdk.scenesys.api.CarModeApiImpl;
import com.vivo.aisdk.scenesys.api.HomeOfficeApiImpl;
import com.vivo.aisdk.scenesys.api.JspIntentionApiImpl;
import com.vivo.aisdk.scenesys.api.WakeSleepApiImpl;
import com.vivo.aisdk.scenesys.api.WeatherApiImpl;
import com.vivo.aisdk.scenesys.base.SceneEventObserver;
import com.vivo.aisdk.scenesys.utils.BundleUtils;
import com.vivo.aisdk.scenesys.utils.SceneHelper;
import com.vivo.aisdk.scenesys.model.ApiResponse;
import com.vivo.aisdk.scenesys.model.base.Bool;
import com.vivo.aisdk.scenesys.model.response.AppPredictInfo;
import com.vivo.aisdk.scenesys.model.response.AppUsageInfo;
import com.vivo.aisdk.scenesys.model.response.PlaceInfo;
import com.vivo.aisdk.scenesys.model.response.WakeSleepInfo;
import com.vivo.aisdk.scenesys.model.response.WeatherInfo;
import com.vivo.aisdk.scenesys.request.ApiRequestDispatcher;
import com.vivo.aisdk.scenesys.request.SceneApiRequest;
import com.vivo.aisdk.scenesys.service.SceneIpcConnListener;
import com.vivo.aisdk.scenesys.service.SceneServiceClient;
import com.vivo.aisdk.support.LogUtils;

import java.util.Map;

/**
 * Description : 场景感知功能frame类
 */

public class SceneFrame implements IFrame, AppPredictApi, AppUsageApi, CarModeApi, PlaceApi,
        IntentionApi, EventApi, SleepWakeApi, WeatherApi {

    /**
     * Returns null, with only a log entry, when apiType is null or empty; otherwise the reply of
     * SceneServiceClient is returned as is.
     */
    public ApiResponse syncRequest(String apiType, Map<String, Object> map) {
        if (TextUtils.isEmpty(apiType)) {
            LogUtils.e("syncRequest", "apiType is empty!");
            return null;
        }
        return SceneServiceClient.getInstance().syncRequest(apiType, SceneHelper.mapToJson(map));
    }

    /**
     * An empty apiType is reported through the callback with code 80001 and a params error
     * message, and null is returned, so callback must not be null here. Otherwise the request is
     * returned after being queued, letting the caller keep hold of it while the result arrives on
     * callback.
     */
    public SceneApiRequest asyncRequest(String apiType, AISdkApiCallback callback, long timeout, Map<String, Object> map) {
        if (TextUtils.isEmpty(apiType)) {
            callback.onAiResult(80001, "params error, " +
                    "apiType is null", 5101, null);
            return null;
        }
        // Every request from this method is tagged with aisdk api type 5101, the same value
        // reported on the error path above, and with priority 10.
        SceneApiRequest request = new SceneApiRequest.Builder()
                .data(SceneHelper.mapToJson(map))
                .apiType(apiType)
                .aisdkApiType(5101)
                .callback(callback)
                .timeout(timeout)
                .priority(10)
                .build();
        ApiRequestDispatcher.getInstance().sendRequest(request);
        return request;
    }

    /**
     * A null listener is ignored rather than passed to the client; the same holds for
     * removeIpcConnListener.
     */
    public void addIpcConnListener(SceneIpcConnListener connListener) {
        if (connListener != null) {
            SceneServiceClient.getInstance().registerConnListener(connListener);
        }
    }

    public void removeIpcConnListener(SceneIpcConnListener connListener) {
        if (connListener != null) {
            SceneServiceClient.getInstance().unregisterConnListener(connListener);
        }
    }

    @Override
    public void clearTasks() {

    }

    /**
     * The query methods below add no checks of their own and return whatever the matching
     * singleton returns.
     */
    @Override
    public AppPredictInfo getAppPredictInfo(Map<String, Object> params) {
        return AppPredictApiImpl.getInstance().getAppPredictInfo(params);
    }

    @Override
    public AppUsageInfo getAppUsageInfo(int durationTime) {
        return AppUsageApiImpl.getInstance().getAppUsageInfo(durationTime);
    }

    @Override
    public Bool isInCarMode() {
        return CarModeApiImpl.getInstance().isInCarMode();
    }

    @Override
    public PlaceInfo getHomeInfo() {
        return HomeOfficeApiImpl.getInstance().getHomeInfo();
    }

    @Override
    public Bool isAtHome() {
        return HomeOfficeApiImpl.getInstance().isAtHome();
    }

    @Override
    public PlaceInfo getOfficeInfo() {
        return HomeOfficeApiImpl.getInstance().getOfficeInfo();
    }

    @Override
    public Bool isAtOffice() {
        return HomeOfficeApiImpl.getInstance().isAtOffice();
    }

    @Override
    public SceneApiRequest requestIntentionData(int scene, AISdkApiCallback callback, long timeout) {
        return JspIntentionApiImpl.getInstance().requestIntentionData(scene, callback, timeout);
    }

    /**
     * The two three-argument overloads register without pull-up by passing returnResult as false
     * to the four-argument versions.
     */
    @Override
    public int registerEvent(int sceneId, @Nullable Bundle bundleParams, @NonNull SceneEventObserver eventObserver) {
        return registerEvent(sceneId, false, bundleParams, eventObserver);
    }

    @Override
    public int registerEvent(int sceneId, @Nullable String jsonParams, @NonNull SceneEventObserver eventObserver) {
        return registerEvent(sceneId, false, jsonParams, eventObserver);
    }

    /**
     * Returns 80001 without contacting the service when the observer is null or BundleUtils
     * rejects the scene and bundle pair; otherwise the bundle is converted to JSON and registered.
     */
    @Override
    public int registerEvent(int sceneId, boolean returnResult, @Nullable Bundle bundleParams, @NonNull SceneEventObserver eventObserver) {
        if (null == eventObserver) {
            return 80001;
        }
        if (!BundleUtils.isReportable(sceneId, bundleParams)) {
            return 80001;
        }
        int res = SceneServiceClient.getInstance().
                registerEvent(sceneId, BundleUtils.bundleToJson(bundleParams), eventObserver);
        // Pull-up is requested only after a successful registration, and its code replaces the
        // registration code; for example a registration result of 0 with returnResult true returns
        // whatever registerPullUp returns, while a nonzero result is returned unchanged without
        // trying pull-up.
        if (returnResult && res == 0) {
            res = SceneServiceClient.getInstance().registerPullUp(sceneId);
        }
        return res;
    }

    /**
     * Unlike the Bundle version, the JSON string is sent without the BundleUtils reportability
     * check; only a null observer is rejected here.
     */
    @Override
    public int registerEvent(int sceneId, boolean returnResult, @Nullable String jsonParams, @NonNull SceneEventObserver eventObserver) {
        if (null == eventObserver) {
            return 80001;
        }
        int res = SceneServiceClient.getInstance().registerEvent(sceneId, jsonParams, eventObserver);
        if (returnResult && res == 0) {
            res = SceneServiceClient.getInstance().registerPullUp(sceneId);
        }
        return res;
    }

    /**
     * Both unregister methods pass straight to SceneServiceClient with no null check on the
     * observer.
     */
    @Override
    public void unregisterEvent(int sceneId, @NonNull SceneEventObserver eventObserver) {
        SceneServiceClient.getInstance().unregisterEvent(sceneId, eventObserver);
    }

    @Override
    public void unregisterAllEvents(@NonNull SceneEventObserver eventObserver) {
        SceneServiceClient.getInstance().unregisterAllEvents(eventObserver);
    }

    @Override
    public WakeSleepInfo predictSleepTime(int dayOffset) {
        return WakeSleepApiImpl.getInstance().predictSleepTime(dayOffset);
    }

    @Override
    public SceneApiRequest getSleepTime(int dayOffset, int scenarioType, int timeWindowSize, AISdkApiCallback callback, long timeout) {
        return WakeSleepApiImpl.getInstance().getSleepTime(dayOffset, scenarioType,
                timeWindowSize, callback, timeout);
    }

    @Override
    public WakeSleepInfo predictWakeTime(int dayOffset) {
        return WakeSleepApiImpl.getInstance().predictWakeTime(dayOffset);
    }

    @Override
    public SceneApiRequest getWakeTime(int dayOffset, int scenarioType, int timeWindowSize, AISdkApiCallback callback, long timeout) {
        return WakeSleepApiImpl.getInstance().getWakeTime(dayOffset, scenarioType,
                timeWindowSize, callback, timeout);
    }

    @Override
    public WeatherInfo getSunriseTime(int dayType) {
        return WeatherApiImpl.getInstance().getSunriseTime(dayType);
    }

    @Override
    public WeatherInfo getSunsetTime(int dayType) {
        return WeatherApiImpl.getInstance().getSunsetTime(dayType);
    }
}
