package com.vivo.aisdk.scenesys.interfaces;

import com.vivo.aisdk.scenesys.model.base.Bool;

/**
 * Description : 车载场景API接口类
 */
public interface CarModeApi {

    /**
     * 是否处于车载模式
     */
    Bool isInCarMode();
}
