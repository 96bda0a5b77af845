/*
 * Gives sunrise and sunset times under module 2. Both methods send a one-entry JSON keyed dayType
 * with the caller's value through SceneServiceClient.requestByCode and wrap the ApiResponse in
 * WeatherInfo. They differ only in the call type: 0 for sunrise and 1 for sunset.
 */
package com.vivo.aisdk.scenesys.api;

import com.vivo.aisdk.scenesys.base.InvokeApi;
import com.vivo.aisdk.scenesys.interfaces.WeatherApi;
import com.vivo.aisdk.scenesys.model.ApiResponse;
import com.vivo.aisdk.scenesys.model.response.WeatherInfo;
import com.vivo.aisdk.scenesys.service.SceneServiceClient;
import com.vivo.aisdk.scenesys.utils.SceneHelper;

public class WeatherApiImpl implements WeatherApi, InvokeApi {
    /**
     * Call types within module 2; getSunriseTime sends the first, getSunsetTime the second.
     */
    private static final int SUNRISE_TYPE = 0;
    private static final int SUNSET_TYPE = 1;
    private static final String DAY_TYPE_KEY = "dayType";

    private WeatherApiImpl() {
    }

    public static class InstanceHolder {
        private static WeatherApiImpl mInstance = new WeatherApiImpl();

        public static WeatherApiImpl getInstance() {
            return mInstance;
        }

        private InstanceHolder() {
        }
    }

    public static WeatherApiImpl getInstance() {
        return InstanceHolder.getInstance();
    }

    @Override
    public int getModuleId() {
        // Matches SceneSysConstant.ModuleId.WEATHER and must be kept equal to it.
        return 2;
    }

    @Override
    public WeatherInfo getSunriseTime(int dayType) {
        // dayType is forwarded without a range check.
        ApiResponse response = SceneServiceClient.getInstance().requestByCode(getModuleId(), SUNRISE_TYPE, SceneHelper.toJsonEntry(DAY_TYPE_KEY, dayType));
        return new WeatherInfo(response);
    }

    @Override
    public WeatherInfo getSunsetTime(int dayType) {
        ApiResponse response = SceneServiceClient.getInstance().requestByCode(getModuleId(), SUNSET_TYPE, SceneHelper.toJsonEntry(DAY_TYPE_KEY, dayType));
        return new WeatherInfo(response);
    }
}
