package com.vivo.vcode.impl.upgrade.request;

import android.content.Context;

import com.vivo.vcodecommon.PackageUtil;
import com.vivo.vcodecommon.net.NetParams;

import java.util.Map;

/**
 * The parameters of an upgrade check: the device and the installed VCodeImpl apk (NetParams'
 * base set). The SDK is built into the host app, so its version is the app's version code.
 */
public class UpgradeRequestParams {

    public Map<String, String> build(Context context) {
        // context must belong to the host app, since its version code is sent as the SDK's
        // version.
        return new NetParams(context).getBaseParam(PackageUtil.getAppVersionCode(context));
    }
}
