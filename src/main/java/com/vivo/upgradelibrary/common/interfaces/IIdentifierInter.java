package com.vivo.upgradelibrary.common.interfaces;

/**
 * 设备标识提供器，升级请求的参数从这里取 vaid、gaid、imei、guid、sn
 */
public interface IIdentifierInter {

    /**
     * Identifier's defaults return null for every string identifier.
     */
    String getVaid();

    String getGaid();

    /**
     * @return 用户是否限制了广告标识
     */
    boolean getGaidLimited();

    String getImei();

    String getGuid();

    String getSn();
}
