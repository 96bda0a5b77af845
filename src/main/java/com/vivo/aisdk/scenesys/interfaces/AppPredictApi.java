package com.vivo.aisdk.scenesys.interfaces;

import com.vivo.aisdk.scenesys.model.response.AppPredictInfo;

import java.util.Map;

/**
 * Description : 应用预测接口类
 */
public interface AppPredictApi {

    /**
     * 应用预测API
     *
     * @param params 模型输入参数
     */
    AppPredictInfo getAppPredictInfo(Map<String, Object> params);
}
