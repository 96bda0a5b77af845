package com.vivo.vcodeimpl.identifier;

import androidx.annotation.Keep;

/**
 * 自定义标识符：接入方通过 TrackerConfig.init / setIdentifier 传入，上报事件时由
 * IdentifierManager 取用。返回 null 表示该标识符不可用
 */
@Keep
public interface IIdentifier {

    /**
     * Each getter answers for one identifier only, so callers check each result for null on its
     * own.
     */
    String getEmmcid();

    String getAsid();

    String getGuid();

    String getDid();

    String getSN();

    String getOaid();

    String getVaid();

    String getAaid();

    String getGaid();
}
