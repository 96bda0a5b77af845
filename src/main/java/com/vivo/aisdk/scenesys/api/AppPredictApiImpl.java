/*
 * Gives app prediction through one shared instance. getAppPredictInfo turns the caller's map into
 * JSON with SceneHelper and sends it through SceneServiceClient.requestByCode under module 6 with
 * call type 0. It logs the ApiResponse it gets back and wraps it in AppPredictInfo. The instance
 * sits in InstanceHolder, which the JVM initializes on first access, so it is built lazily and
 * only once.
 */
package com.vivo.aisdk.scenesys.api;

import com.vivo.aisdk.scenesys.base.InvokeApi;
import com.vivo.aisdk.scenesys.interfaces.AppPredictApi;
import com.vivo.aisdk.scenesys.model.ApiResponse;
import com.vivo.aisdk.scenesys.model.response.AppPredictInfo;
import com.vivo.aisdk.scenesys.service.SceneServiceClient;
import com.vivo.aisdk.scenesys.utils.SceneHelper;
import com.vivo.aisdk.support.LogUtils;

import java.util.Map;

public class AppPredictApiImpl implements AppPredictApi, InvokeApi {
    private static final String TAG = "AppPredictApiImp";
    private static final int DEFAULT_CALL_TYPE = 0;

    private AppPredictApiImpl() {
    }

    public static class InstanceHolder {
        private static AppPredictApiImpl mInstance = new AppPredictApiImpl();

        public static AppPredictApiImpl getInstance() {
            return mInstance;
        }

        private InstanceHolder() {
        }
    }

    public static AppPredictApiImpl getInstance() {
        return InstanceHolder.getInstance();
    }

    @Override
    public int getModuleId() {
        // Literal copy of SceneSysConstant.ModuleId.APP_PREDICT; the two must be edited together.
        return 6;
    }

    @Override
    public AppPredictInfo getAppPredictInfo(Map<String, Object> request) {
        ApiResponse apiResponse = SceneServiceClient.getInstance().requestByCode(getModuleId(), DEFAULT_CALL_TYPE, SceneHelper.mapToJson(request));
        LogUtils.i(TAG, "response = " + apiResponse);
        return new AppPredictInfo(apiResponse);
    }

}
