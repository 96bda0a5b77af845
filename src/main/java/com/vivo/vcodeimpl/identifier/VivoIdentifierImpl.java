/*
 * Reads VAID, AAID, OAID and GUID by reflection from a system class that may be missing on the
 * device. The class and each method are looked up once and cached in fields; every call passes the
 * Context set by init. VAID, AAID and OAID are used only when SystemUtil.isOversea() is false and
 * GUID only when it is true; the other case returns null. Reflection failures are logged and give
 * an empty string, and a missing class is looked up a limited number of times.
 */
package com.vivo.vcodeimpl.identifier;

import android.content.Context;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicInteger;

public class VivoIdentifierImpl implements IIdentifierSource {
    public static final int MAX_REFLECT_COUNT = 3;
    private static final String TAG = RuleUtil.genTag(VivoIdentifierImpl.class);
    private static final String REFLECT_CLASS = "com.vivo.identifier.IdentifierManager";
    /**
     * Counts class lookups; because the check is "greater than", lookups run while the count is 0
     * to 3, so at most four attempts are made.
     */
    private AtomicInteger sReflectCount = new AtomicInteger(0);
    private Method mIsSupport;
    private Method mGetVAID;
    private Method mGetAAID;
    private Method mGetOAID;
    private Method mGetGUID;

    private Class<?> mIdentifierClass;
    /**
     * Null until init runs; every reflective call passes it as the only argument.
     */
    private Context mContext;

    @Override
    public boolean isSupported() {
        try {
            if (mIdentifierClass == null) {
                // Once the attempts are used up, the class is treated as absent without trying
                // Class.forName again.
                if (sReflectCount.get() > MAX_REFLECT_COUNT) {
                    LogUtil.i(TAG, "not support identifier, because identifier not exsist");
                    return false;
                }
                // count the attempt even when the lookup fails
                sReflectCount.getAndIncrement();
                mIdentifierClass = Class.forName(REFLECT_CLASS);
            }
            // Method handles are cached after the first lookup, so later calls only pay for
            // invoke.
            if (mIdentifierClass != null && mIsSupport == null) {
                mIsSupport = mIdentifierClass.getMethod("isSupported", Context.class);
            }
            if (mIsSupport != null) {
                // Static method, hence the null receiver; a throw from the lookup or the call
                // returns false.
                return (boolean) mIsSupport.invoke(null, mContext);
            }
        } catch (Exception e) {
            LogUtil.i(TAG, "getIsSupport failed " + e);
        }
        return false;
    }

    @Override
    public void setSupport(boolean support) {

    }

    @Override
    public void setVAID(String vaid) {

    }

    @Override
    public String getVAID() {
        // Overseas the domestic identifiers are not returned: null here versus "" when unsupported
        // or when reflection fails.
        if (SystemUtil.isOversea()) {
            return null;
        }
        String vaid = "";
        // isSupported also performs the class lookup, so mIdentifierClass is set only if that
        // lookup succeeded.
        if (isSupported()) {
            try {
                if (mIdentifierClass != null) {
                    if (mGetVAID == null) {
                        mGetVAID = mIdentifierClass.getMethod("getVAID", Context.class);
                    }
                    if (mGetVAID != null) {
                        vaid = (String) mGetVAID.invoke(null, mContext);
                    }
                }
            } catch (Exception e) {
                LogUtil.i(TAG, "get vaid failed " + e);
            }
        }

        return vaid;
    }

    @Override
    public void setAAID(String aaid) {

    }

    @Override
    public String getAAID() {
        if (SystemUtil.isOversea()) {
            return null;
        }
        String aaid = "";
        if (isSupported()) {
            try {
                if (mIdentifierClass != null) {
                    if (mGetAAID == null) {
                        mGetAAID = mIdentifierClass.getMethod("getAAID", Context.class);
                    }
                    if (mGetAAID != null) {
                        aaid = (String) mGetAAID.invoke(null, mContext);
                    }
                }
            } catch (Exception e) {
                LogUtil.i(TAG, "get aaid failed " + e);
            }
        }
        return aaid;
    }

    @Override
    public void setOAID(String oaid) {

    }

    @Override
    public String getOAID() {
        if (SystemUtil.isOversea()) {
            return null;
        }
        String oaid = "";
        if (isSupported()) {
            try {
                if (mIdentifierClass != null) {
                    if (mGetOAID == null) {
                        mGetOAID = mIdentifierClass.getMethod("getOAID", Context.class);
                    }
                    if (mGetOAID != null) {
                        oaid = (String) mGetOAID.invoke(null, mContext);
                    }
                }
            } catch (Exception e) {
                LogUtil.i(TAG, "get oaid failed " + e);
            }
        }
        return oaid;
    }

    @Override
    public void setGUID(String guid) {

    }

    @Override
    public String getGUID() {
        // 国内不适用guid
        if (!SystemUtil.isOversea()) {
            // Null domestically; overseas an empty string means the lookup or the call failed.
            return null;
        }
        String guid = "";
        try {
            // GUID skips isSupported and repeats the bounded class lookup itself, sharing the same
            // attempt counter.
            if (mIdentifierClass == null) {
                if (sReflectCount.get() > MAX_REFLECT_COUNT) {
                    LogUtil.i(TAG, "not support identifier, because identifier not exsist");
                    return null;
                }
                // count the attempt even when the lookup fails
                sReflectCount.getAndIncrement();
                mIdentifierClass = Class.forName(REFLECT_CLASS);
            }
            if (mIdentifierClass != null) {
                if (mGetGUID == null) {
                    mGetGUID = mIdentifierClass.getMethod("getGUID", Context.class);
                }
                if (mGetGUID != null) {
                    guid = (String) mGetGUID.invoke(null, mContext);
                }
            }
        } catch (Exception e) {
            LogUtil.i(TAG, "get guid failed " + e);
        }
        return guid;
    }

    @Override
    public void setGaid(String gaid) {

    }

    @Override
    public void init(Context mContext) {
        // Stores the Context used by every later reflective call; nothing is looked up here.
        this.mContext = mContext;
    }
}
