/*
 * Lets an implementation add device details to a request parameter map.
 */
package com.vivo.upgradelibrary.common.manager.api;

import java.util.Map;

public interface DeviceInfoProvider {

    /**
     *  填充一些设备信息
     */
    void fill(Map<String,String>params);
}
