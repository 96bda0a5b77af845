/*
 * Wraps Android's file-based encryption storage calls so callers can get a credential-protected or
 * device-protected view of a Context, ask which kind a Context is, or ask whether the app runs
 * before unlock. Credential-protected calls go through reflection on Context and ApplicationInfo,
 * while the device-protected calls use the public Context methods directly. Every failure path
 * logs and returns null or false instead of throwing, so callers must check the result.
 */
package com.vivo.aisdk.fbe;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.vivo.aisdk.support.LogUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ContextCompat {
    private static final String TAG = "ContextCompat";

    /**
     * Checked at the start of each public method; when it returns false, the creators return the
     * input context or null and the checks return false.
     */
    public static boolean isSupported() {
        return true;
    }

    /**
     * Looks up createCredentialProtectedStorageContext reflectively on Context and invokes it on
     * the given context; returns null for a null argument or when the lookup or call throws, so
     * the caller cannot tell those cases apart by the result.
     */
    @TargetApi(Build.VERSION_CODES.N)
    public static Context createCredentialProtectedContext(Context context) {
        Context mContext = null;

        if (context == null) {
            LogUtils.i(TAG, "createCEContext Context is null");
            return null;
        }

        if (!isSupported()) {
            // 如果不支持
            mContext = context;
        } else {
            try {
                Method method = Context.class.getDeclaredMethod("createCredentialProtectedStorageContext");
                mContext = (Context) method.invoke(context);
            } catch (NoSuchMethodException|IllegalAccessException|InvocationTargetException e) {
                LogUtils.e(TAG, "createCEContext error : ", e);
                return null;
            }

        }

        return mContext;
    }

    /**
     * Calls the public createDeviceProtectedStorageContext directly; any exception, not just
     * reflection failures, is logged and turned into a null result.
     */
    public static Context createDeviceProtectedContext(Context context) {
        if (context == null) {
            LogUtils.i(TAG, "createDEContext context is null");
            return null;
        }
        Context mContext = null;
        if (!isSupported()) {
            // 不支持 则不创建
            mContext = null;
        } else {
            try {
                mContext = context.createDeviceProtectedStorageContext();
            } catch (Exception e) {
                LogUtils.e(TAG, "createDEContext error : ", e);
            }
        }
        return mContext;
    }

    /**
     * The context must be non-null, as it is dereferenced without a check.
     */
    public static boolean isDeviceProtectedContext(Context context) {
        boolean isDEContext = false;
        if (!isSupported()) {
            // 不支持
            isDEContext = false;
        } else {
            isDEContext = context.isDeviceProtectedStorage();
        }

        return isDEContext;
    }

    /**
     * Returns false when not supported; otherwise the result of the reflective check below.
     */
    public static boolean isCredentialProtectedContext(Context context) {
        if (!isSupported()) {
            // 不支持
            return false;
        }

        boolean isCEContext = false;
        try {
            // Same reflective pattern as the credential-protected creator, so a missing method or
            // a thrown call reads as not credential-protected.
            Method method = Context.class.getDeclaredMethod("isCredentialProtectedStorage");
            isCEContext = (boolean) method.invoke(context);
        } catch (NoSuchMethodException|IllegalAccessException|InvocationTargetException e) {
            LogUtils.e(TAG, "createCEContext error : ", e);
            return false;
        }

        return isCEContext;
    }

    /**
     * Answers true at once for a device-protected context; otherwise reads the app's own
     * PackageInfo and asks its ApplicationInfo, through reflection, whether it is partially or
     * fully direct-boot aware. Lookup and reflection failures all return false.
     */
    @SuppressWarnings("null")
    public static boolean isDirectBootAwareApp(Context context) {
        if (!isSupported()) {
            // 不支持
            return false;
        } else if (context.isDeviceProtectedStorage()) {
            // 如果是DE_Context 则认为是边解锁边处理
            return true;
        } else {
            // 如果是CE_Context 则需要判断应用是否声明支持边解锁边处理
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), 16384);
                if (packageInfo != null && packageInfo.applicationInfo != null) {
                    LogUtils.d(TAG, "app info " + packageInfo.applicationInfo);
                    Method method1 = ApplicationInfo.class.getDeclaredMethod("isPartiallyDirectBootAware");
                    Method method2 = ApplicationInfo.class.getDeclaredMethod("isDirectBootAware");
                    boolean isPartiallyDirectBootAware = (boolean) method1.invoke(packageInfo.applicationInfo);
                    // The || short-circuits, so isDirectBootAware is only invoked when the partial
                    // check is false.
                    return isPartiallyDirectBootAware || (boolean) method2.invoke(packageInfo.applicationInfo);
                } else {
                    LogUtils.i(TAG, "package info is null!");
                    return false;
                }
            } catch (PackageManager.NameNotFoundException e) {
                LogUtils.e(TAG, "get appInfo error!!! " + e.getMessage());
                return false;
            } catch (NoSuchMethodException|IllegalAccessException|InvocationTargetException e) {
                LogUtils.e(TAG, " Get isDirectBootAware " + e.getMessage());
                return false;
            }
        }
    }
}
