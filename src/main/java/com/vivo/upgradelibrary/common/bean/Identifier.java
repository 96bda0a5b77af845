package com.vivo.upgradelibrary.common.bean;

import com.vivo.upgradelibrary.common.interfaces.IIdentifierInter;

/**
 * 接入方传给 VivoUpgradeClient.init 的设备标识；只需覆写能提供的标识，其余返回 null，
 * 请求参数里按空串上报
 */
public abstract class Identifier implements IIdentifierInter {

    /**
     * Abstract though no method is abstract: the host must subclass it, and even an empty subclass
     * is accepted.
     */
    @Override
    public String getVaid() {
        return null;
    }

    @Override
    public String getGaid() {
        return null;
    }

    /**
     * 默认未限制广告标识
     */
    @Override
    public boolean getGaidLimited() {
        return false;
    }

    @Override
    public String getImei() {
        return null;
    }

    @Override
    public String getGuid() {
        return null;
    }

    @Override
    public String getSn() {
        return null;
    }
}
