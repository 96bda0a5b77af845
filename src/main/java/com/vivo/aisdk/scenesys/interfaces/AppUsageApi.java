package com.vivo.aisdk.scenesys.interfaces;

import com.vivo.aisdk.scenesys.model.response.AppUsageInfo;

/**
 * Description : 应用使用行为接口类
 */
public interface AppUsageApi {

    /**
     * 查询应用使用信息
     *
     * @param duration 统计时长
     */
    AppUsageInfo getAppUsageInfo(int duration);
}
