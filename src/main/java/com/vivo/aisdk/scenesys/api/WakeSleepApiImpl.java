/*
 * Gives wake and sleep times under module 3 in two styles. getWakeTime and getSleepTime are
 * asynchronous: they pack year, month and date into JSON and build a SceneApiRequest with a
 * CalendarJsonParser, the caller's callback and timeout. They dispatch it through
 * ApiRequestDispatcher and return the request. predictWakeTime and predictSleepTime instead send a
 * one-entry dayOfWeek JSON with a string call code through SceneServiceClient.syncRequestByCode
 * and wrap the response in WakeSleepInfo. Each pair differs only in its api type or call code
 * constant.
 */
package com.vivo.aisdk.scenesys.api;

import com.vivo.aisdk.AISdkApiCallback;
import com.vivo.aisdk.scenesys.base.InvokeApi;
import com.vivo.aisdk.scenesys.base.SceneSysConstant.WakeSleepKey;
import com.vivo.aisdk.scenesys.interfaces.SleepWakeApi;
import com.vivo.aisdk.scenesys.model.ApiResponse;
import com.vivo.aisdk.scenesys.model.response.WakeSleepInfo;
import com.vivo.aisdk.scenesys.request.ApiRequestDispatcher;
import com.vivo.aisdk.scenesys.request.SceneApiRequest;
import com.vivo.aisdk.scenesys.service.SceneServiceClient;
import com.vivo.aisdk.scenesys.utils.SceneHelper;
import com.vivo.aisdk.scenesys.converter.CalendarJsonParser;
import com.vivo.aisdk.support.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WakeSleepApiImpl implements SleepWakeApi, InvokeApi {
    private static final String DAY_OF_WEEK_KEY = "dayOfWeek";

    /**
     * Api type strings for the asynchronous path: getWakeTime sets the first, getSleepTime the
     * second.
     */
    public static final String WAKE_API_TYPE = "2|3|01";
    public static final String SLEEP_API_TYPE = "2|3|11";
    /**
     * String call codes for the direct path, passed to syncRequestByCode rather than the int call
     * types the other modules use with requestByCode.
     */
    private static final String WAKE_TIME_CODE = "00";
    private static final String SLEEP_TIME_CODE = "10";

    private WakeSleepApiImpl() {
    }

    public static class InstanceHolder {
        private static WakeSleepApiImpl mInstance = new WakeSleepApiImpl();

        public static WakeSleepApiImpl getInstance() {
            return mInstance;
        }

        private InstanceHolder() {
        }
    }

    public static WakeSleepApiImpl getInstance() {
        return InstanceHolder.getInstance();
    }

    @Override
    public int getModuleId() {
        // Matches SceneSysConstant.ModuleId.WAKE_SLEEP. Only the two predict methods send it; the
        // asynchronous requests carry an api type string instead.
        return 3;
    }

    @Override
    public SceneApiRequest getWakeTime(int year, int month, int date, AISdkApiCallback callback, long timeOut) {
        // Keys come from WakeSleepKey and each value is stored as a separate number, for example
        // month 5 and date 12. No range is checked here.
        JSONObject json = new JSONObject();
        try {
            json.put(WakeSleepKey.YEAR, year)
                    .put(WakeSleepKey.MONTH, month)
                    .put(WakeSleepKey.DATE, date);
        } catch (JSONException e) {
            LogUtils.e("get wakeTime params parse error " + e);
        }

        // Unlike the intention request, this builder attaches a new CalendarJsonParser as the
        // request's data parser.
        SceneApiRequest sceneApiRequest = new SceneApiRequest.Builder()
                .data(json.toString())
                .apiType(WAKE_API_TYPE)
                .callback(callback)
                .timeout(timeOut)
                .priority(Thread.MAX_PRIORITY)
                .dataParser(new CalendarJsonParser())
                .build();

        // send Request
        ApiRequestDispatcher.getInstance().sendRequest(sceneApiRequest);
        return sceneApiRequest;
    }

    @Override
    public SceneApiRequest getSleepTime(int year, int month, int date, AISdkApiCallback callback, long timeOut) {
        // Same construction as getWakeTime, with only SLEEP_API_TYPE in place of WAKE_API_TYPE, so
        // a change to one normally belongs in both.
        JSONObject json = new JSONObject();
        try {
            json.put(WakeSleepKey.YEAR, year)
                    .put(WakeSleepKey.MONTH, month)
                    .put(WakeSleepKey.DATE, date);
        } catch (JSONException e) {
            LogUtils.e("get sleepTime params parse error " + e);
        }

        SceneApiRequest sceneApiRequest = new SceneApiRequest.Builder()
                .data(json.toString())
                .apiType(SLEEP_API_TYPE)
                .callback(callback)
                .timeout(timeOut)
                .priority(Thread.MAX_PRIORITY)
                .dataParser(new CalendarJsonParser())
                .build();

        // send Request
        ApiRequestDispatcher.getInstance().sendRequest(sceneApiRequest);
        return sceneApiRequest;
    }

    @Override
    public WakeSleepInfo predictWakeTime(int dayOfWeek) {
        // dayOfWeek goes out unchecked under the key dayOfWeek; the result is wrapped whatever the
        // response holds.
        ApiResponse response = SceneServiceClient.getInstance().syncRequestByCode(getModuleId(), WAKE_TIME_CODE, SceneHelper.toJsonEntry(DAY_OF_WEEK_KEY, dayOfWeek));
        return new WakeSleepInfo(response);
    }

    @Override
    public WakeSleepInfo predictSleepTime(int dayOfWeek) {
        ApiResponse response = SceneServiceClient.getInstance().syncRequestByCode(getModuleId(), SLEEP_TIME_CODE, SceneHelper.toJsonEntry(DAY_OF_WEEK_KEY, dayOfWeek));
        return new WakeSleepInfo(response);
    }
}
