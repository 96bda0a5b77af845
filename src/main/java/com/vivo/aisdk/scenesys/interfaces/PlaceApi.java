package com.vivo.aisdk.scenesys.interfaces;

import com.vivo.aisdk.scenesys.model.base.Bool;
import com.vivo.aisdk.scenesys.model.response.PlaceInfo;

/**
 * Description : 家、公司场景API接口类
 */
public interface PlaceApi {

    /**
     * 家的地址信息
     */
    PlaceInfo getHomeInfo();

    /**
     * 是否处于家范围内
     */
    Bool isAtHome();

    /**
     * 公司的地址信息
     */
    PlaceInfo getOfficeInfo();

    /**
     * 是否处于公司范围内
     */
    Bool isAtOffice();
}
