package com.vivo.vcodecommon.logcat;

import com.vivo.vcode.tests.TestUtil;

/**
 * Switch of the SDK's debug and verbose logs: on in test mode (the vivo.vcode.test property or
 * TestUtil.setLogDebug), off otherwise. Error and warning logs do not ask it.
 */
public final class LogCtrl {

    private LogCtrl() {
    }

    public static boolean isLogEnabled() {
        return TestUtil.isTestMode();
    }
}
