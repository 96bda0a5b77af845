/*
 * Builds a SecurityConfigHolder from the application context and passes it to SdkManager.
 * initialize always goes through the synchronized initializeTimed, so concurrent callers run
 * doInitialize one at a time, and each run logs its elapsed milliseconds. doInitialize also
 * records the app's native library directory and renames SdkManager.logTag. A null context returns
 * false and changes neither.
 */
package com.vivo.security;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import util.SecurityLog;

/**
 * 安全SDK初始化工具类
 */
public class SecurityInit {
    public static String nativeLibDir = "";

    public SecurityInit() {
    }

    public static boolean initialize(Context context) throws SecurityCipherException {
        // useCollection is always true on this path.
        return initializeTimed(context, true);
    }

    public static synchronized boolean initializeTimed(Context context, boolean useCollection) throws SecurityCipherException {
        long start = System.currentTimeMillis();

        boolean result = doInitialize(context, useCollection);

        // For example, a start of 1000 ms and an end of 1042 ms logs use_time=42 ms.
        long use_time = System.currentTimeMillis() - start;


        SecurityLog.logInfo(SdkManager.logTag, new StringBuilder().append("sdk_version=securitysdk-v1.4.5-497b43b").append(",initialize use_time=").append(use_time).append(" ms").toString());

        return result;
    }

    public static boolean doInitialize(Context context, boolean useCollection)
            throws SecurityCipherException {
        boolean result = false;
        if (context != null) {
            Context applicationContext = context.getApplicationContext();
            ApplicationInfo applicationInfo = applicationContext.getApplicationInfo();
            nativeLibDir = applicationInfo.nativeLibraryDir;
            // For package com.example.app the tag becomes MobileAgentManager-com.example.app, so
            // log lines after init name the app.
            SdkManager.logTag = new StringBuilder().append("MobileAgentManager").append("-").append(applicationContext.getPackageName()).toString();

            SecurityConfigHolder holder = new SecurityConfigHolder.Builder(applicationContext).build();

            // useCollection is passed as SdkManager's debug argument. The result is true only when
            // that call marks the manager ready.
            result = SdkManager.getInstance().initialize(holder, useCollection);
        }
        return result;
    }
}
