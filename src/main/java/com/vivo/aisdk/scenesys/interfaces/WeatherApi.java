package com.vivo.aisdk.scenesys.interfaces;

import com.vivo.aisdk.scenesys.model.response.WeatherInfo;

/**
 * Description : 天气API接口类
 */
public interface WeatherApi {

    /**
     * 获取日出时间
     *
     * @param dayType 日期类型
     */
    WeatherInfo getSunriseTime(int dayType);

    /**
     * 获取日落时间
     *
     * @param dayType 日期类型
     */
    WeatherInfo getSunsetTime(int dayType);
}
