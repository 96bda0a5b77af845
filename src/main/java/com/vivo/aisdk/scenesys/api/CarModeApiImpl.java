/*
 * Answers whether the device is in car mode. isInCarMode sends a request with no parameters under
 * module 5 with call type 1. It then hands the ApiResponse to Bool together with the key
 * isInCarMode from CarModeKey. The single instance is kept in InstanceHolder.
 */
package com.vivo.aisdk.scenesys.api;

import com.vivo.aisdk.scenesys.base.InvokeApi;
import com.vivo.aisdk.scenesys.base.SceneSysConstant.CarModeKey;
import com.vivo.aisdk.scenesys.interfaces.CarModeApi;
import com.vivo.aisdk.scenesys.model.ApiResponse;
import com.vivo.aisdk.scenesys.model.base.Bool;
import com.vivo.aisdk.scenesys.service.SceneServiceClient;

public class CarModeApiImpl implements CarModeApi, InvokeApi {
    /**
     * The call type of the only request this class sends; unlike AppUsageApiImpl and
     * AppPredictApiImpl, it is 1 rather than 0.
     */
    private static final int CAR_MODE_CALL_TYPE = 1;

    private CarModeApiImpl() {
    }

    public static class InstanceHolder {
        private static CarModeApiImpl mInstance = new CarModeApiImpl();

        public static CarModeApiImpl getInstance() {
            return mInstance;
        }

        private InstanceHolder() {
        }
    }

    public static CarModeApiImpl getInstance() {
        return InstanceHolder.getInstance();
    }

    @Override
    public int getModuleId() {
        return 5;
    }

    @Override
    public Bool isInCarMode() {
        ApiResponse apiResponse = SceneServiceClient.getInstance().requestByCode(getModuleId(), CAR_MODE_CALL_TYPE, null);
        return new Bool(apiResponse, CarModeKey.IS_IN_CAR_MODE);
    }
}
