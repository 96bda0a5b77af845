/*
 * Fetches app usage data through one shared instance. getAppUsageInfo builds a one-entry JSON
 * object keyed durationTime from its argument and sends it with SceneServiceClient.requestByCode
 * under module 4 with call type 0. It logs the response and wraps it in AppUsageInfo. The only
 * state is the single instance held in InstanceHolder, which is created on first access.
 */
package com.vivo.aisdk.scenesys.api;

import com.vivo.aisdk.scenesys.base.InvokeApi;
import com.vivo.aisdk.scenesys.interfaces.AppUsageApi;
import com.vivo.aisdk.scenesys.model.ApiResponse;
import com.vivo.aisdk.scenesys.model.response.AppUsageInfo;
import com.vivo.aisdk.scenesys.service.SceneServiceClient;
import com.vivo.aisdk.scenesys.utils.SceneHelper;
import com.vivo.aisdk.support.LogUtils;

public class AppUsageApiImpl implements AppUsageApi, InvokeApi {
    private static final String TAG = "AppUsageApiImpl";
    private static final int DEFAULT_CALL_TYPE = 0;
    private static final String DURATION_TIME_KEY = "durationTime";

    private AppUsageApiImpl() {
    }

    public static class InstanceHolder {
        private static AppUsageApiImpl mInstance = new AppUsageApiImpl();

        public static AppUsageApiImpl getInstance() {
            return mInstance;
        }

        private InstanceHolder() {
        }
    }

    public static AppUsageApiImpl getInstance() {
        return InstanceHolder.getInstance();
    }

    @Override
    public int getModuleId() {
        // Literal copy of SceneSysConstant.ModuleId.APP_USAGE; the two must change together.
        return 4;
    }

    @Override
    public AppUsageInfo getAppUsageInfo(int durationTime) {
        // durationTime is forwarded unchecked, so zero or negative values reach the service as
        // given.
        ApiResponse response = SceneServiceClient.getInstance().requestByCode(getModuleId(), DEFAULT_CALL_TYPE, SceneHelper.toJsonEntry(DURATION_TIME_KEY, durationTime));
        LogUtils.i(TAG, "response = " + response);
        return new AppUsageInfo(response);
    }
}
