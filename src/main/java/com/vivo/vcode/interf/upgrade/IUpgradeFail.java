package com.vivo.vcode.interf.upgrade;

import android.support.annotation.Keep;

/**
 * 升级失败
 */
@Keep
public interface IUpgradeFail {

    /**
     * 升级失败时回调
     *
     * @param error 错误码
     */
    void onUpgradeFailed(int error);
}
