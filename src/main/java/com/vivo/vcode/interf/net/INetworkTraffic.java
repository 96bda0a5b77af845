package com.vivo.vcode.interf.net;

import androidx.annotation.Keep;

/**
 * 流量统计接口
 */
@Keep
public interface INetworkTraffic {

    /**
     * 记录一次网络请求使用的流量
     *
     * @param usedBytes 流量大小
     * @param type 流量类型
     * @param isWifi 是否 wifi
     */
    void onTrafficUsed(long usedBytes, int type, boolean isWifi);
}
