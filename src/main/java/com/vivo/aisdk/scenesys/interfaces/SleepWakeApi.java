package com.vivo.aisdk.scenesys.interfaces;

import com.vivo.aisdk.AISdkApiCallback;
import com.vivo.aisdk.scenesys.model.response.WakeSleepInfo;
import com.vivo.aisdk.scenesys.request.SceneApiRequest;

/**
 * Description : 起床睡觉API接口类
 */
public interface SleepWakeApi {

    /**
     * 预测睡觉时间
     *
     * @param dayType    日期类型
     * @param timeWindow 取数天数
     * @param threshold  阈值
     * @param callback   AISdk获取结果回调
     * @param timeout    超时时间
     */
    SceneApiRequest getSleepTime(int dayType, int timeWindow, int threshold,
                                 AISdkApiCallback callback, long timeout);

    /**
     * 预测起床时间
     *
     * @param dayType    日期类型
     * @param timeWindow 取数天数
     * @param threshold  阈值
     * @param callback   AISdk获取结果回调
     * @param timeout    超时时间
     */
    SceneApiRequest getWakeTime(int dayType, int timeWindow, int threshold,
                                AISdkApiCallback callback, long timeout);

    /**
     * 预测用户睡觉时间
     *
     * @param dayType 日期类型
     */
    WakeSleepInfo predictSleepTime(int dayType);

    /**
     * 预测用户起床时间
     *
     * @param dayType 日期类型
     */
    WakeSleepInfo predictWakeTime(int dayType);
}
