/*
 * Answers home and office queries under module 1. Each of the four methods sends a request with no
 * parameters through SceneServiceClient.requestByCode, and they differ only in the call type, 1 to
 * 4. getHomeInfo and getOfficeInfo wrap the ApiResponse in PlaceInfo. isAtHome and isAtOffice wrap
 * it in Bool with the isAtHome or isAtOffice key from HomeAndOfficeKey. Nothing is kept between
 * calls apart from the single instance.
 */
package com.vivo.aisdk.scenesys.api;

import com.vivo.aisdk.scenesys.base.InvokeApi;
import com.vivo.aisdk.scenesys.base.SceneSysConstant.HomeAndOfficeKey;
import com.vivo.aisdk.scenesys.interfaces.PlaceApi;
import com.vivo.aisdk.scenesys.model.ApiResponse;
import com.vivo.aisdk.scenesys.model.base.Bool;
import com.vivo.aisdk.scenesys.model.response.PlaceInfo;
import com.vivo.aisdk.scenesys.service.SceneServiceClient;

public class HomeOfficeApiImpl implements PlaceApi, InvokeApi {
    /**
     * Call types sent to the service; each method uses exactly one of these, so editing a value
     * changes which query that method makes.
     */
    private static final int HOME_TYPE = 1;
    private static final int OFFICE_TYPE = 2;
    private static final int IS_AT_HOME_TYPE = 3;
    private static final int IS_AT_OFFICE_TYPE = 4;

    private HomeOfficeApiImpl() {
    }

    public static class InstanceHolder {
        private static HomeOfficeApiImpl mInstance = new HomeOfficeApiImpl();

        public static HomeOfficeApiImpl getInstance() {
            return mInstance;
        }

        private InstanceHolder() {
        }
    }

    public static HomeOfficeApiImpl getInstance() {
        return InstanceHolder.getInstance();
    }

    @Override
    public int getModuleId() {
        // Matches SceneSysConstant.ModuleId.HOME_AND_OFFICE and must be kept equal to it.
        return 1;
    }

    @Override
    public PlaceInfo getHomeInfo() {
        ApiResponse apiResponse = SceneServiceClient.getInstance().requestByCode(getModuleId(), HOME_TYPE, null);
        return new PlaceInfo(apiResponse);
    }

    @Override
    public PlaceInfo getOfficeInfo() {
        ApiResponse apiResponse = SceneServiceClient.getInstance().requestByCode(getModuleId(), OFFICE_TYPE, null);
        return new PlaceInfo(apiResponse);
    }

    @Override
    public Bool isAtHome() {
        ApiResponse apiResponse = SceneServiceClient.getInstance().requestByCode(getModuleId(), IS_AT_HOME_TYPE, null);
        return new Bool(apiResponse, HomeAndOfficeKey.IS_AT_HOME);
    }

    @Override
    public Bool isAtOffice() {
        ApiResponse apiResponse = SceneServiceClient.getInstance().requestByCode(getModuleId(), IS_AT_OFFICE_TYPE, null);
        return new Bool(apiResponse, HomeAndOfficeKey.IS_AT_OFFICE);
    }
}
