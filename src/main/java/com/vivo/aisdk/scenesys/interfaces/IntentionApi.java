package com.vivo.aisdk.scenesys.interfaces;

import com.vivo.aisdk.AISdkApiCallback;
import com.vivo.aisdk.scenesys.request.SceneApiRequest;

/**
 * Description : 场景定位接口类
 */
public interface IntentionApi {

    /**
     * 请求意图类型
     */
    SceneApiRequest requestIntentionData(int scene, AISdkApiCallback callback, long timeout);

}
