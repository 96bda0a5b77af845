/*
 * Reads VAID, AAID and OAID from an external identifier SDK, choosing between two SDK generations
 * at init. init probes for the older SDK's JLibrary class and runs the matching initialization,
 * which records whether the returned code counts as success. The SDK then delivers an IdSupplier
 * through a callback, stored in one of two fields. Every getter returns a value only when
 * initialization succeeded, a supplier has arrived and that supplier reports support; otherwise it
 * returns an empty string. Setters are no-ops because values come only from the SDK.
 */
package com.vivo.vcodeimpl.identifier;

import android.content.Context;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;
import com.netease.nis.sdkwrapper.Utils;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

public class MsaIdentifierImpl implements IIdentifierSource {
    /**
     * Init result codes treated as failure; INIT_ERROR_RESULT_DELAY is not among them, so an
     * asynchronous result still counts as success.
     */
    private static final int INIT_ERROR_MANUFACTURER_NOSUPPORT = 1008611;//不支持的厂商
    private static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612; //不支持的设备厂商
    private static final int INIT_ERROR_LOAD_CONFIGFILE = 1008613;//加载配置文件出错
    private static final int INIT_ERROR_RESULT_DELAY = 1008614; //获取接口是异步的，result会在成功后的回调返回
    private static final int INIT_HELPER_CALL_ERROR = 1008615;//反射调用出错
    private static final String TAG = RuleUtil.genTag(MsaIdentifierImpl.class);
    private IdSupplier idSupplier;
    private com.bun.miitmdid.interfaces.IdSupplier newIdSupplier;
    /**
     * Set by initNewVersion or initOldVersion; isSupported ignores both suppliers while it is
     * false.
     */
    private boolean isInitSuccess = false;

    private void initNewVersion(Context context) {
        int ret = -1;
        try {
            LogUtil.i(TAG, "init new msa sdk");

            // The newer SDK is started through Utils.rL with a callback that stores the supplier;
            // the call's return value is taken as the init code.
            ret = (int) Utils.rL(
                    new Object[]{null, context, true, new NewIdentifierCallbackImpl(), 28, 1606976968500L});
        } catch (Throwable t) {
            LogUtil.e(TAG, t.toString());
        }
        LogUtil.i(TAG, "init new msa code: " + ret);
        // -1 remains when the call threw, so both a thrown error and a listed error code mark
        // initialization as failed.
        if (ret != -1
                && ret != INIT_ERROR_MANUFACTURER_NOSUPPORT
                && ret != INIT_ERROR_DEVICE_NOSUPPORT
                && ret != INIT_ERROR_LOAD_CONFIGFILE
                && ret != INIT_HELPER_CALL_ERROR) {
            isInitSuccess = true;
        } else {
            isInitSuccess = false;
        }
    }

    private void initOldVersion(Context context) {
        try {
            // Errors here are only logged; InitSdk below still runs and its code alone decides
            // success.
            JLibrary.InitEntry(context);
        } catch (Throwable t) {
            LogUtil.e(TAG, t.toString());
        }
        int ret = -1;
        try {
            LogUtil.i(TAG, "init msa sdk");
            ret = MdidSdkHelper.InitSdk(context, true, new IdentifierCallbackImpl());
        } catch (Throwable t) {
            LogUtil.e(TAG, t.toString());
        }
        LogUtil.i(TAG, "init msa code: " + ret);
        if (ret != -1
                && ret != INIT_ERROR_MANUFACTURER_NOSUPPORT
                && ret != INIT_ERROR_DEVICE_NOSUPPORT
                && ret != INIT_ERROR_LOAD_CONFIGFILE
                && ret != INIT_HELPER_CALL_ERROR) {
            isInitSuccess = true;
        } else {
            isInitSuccess = false;
        }
    }

    @Override
    public void setSupport(boolean support) {

    }

    @Override
    public void setVAID(String vaid) {

    }

    @Override
    public String getVAID() {
        String vaid = "";
        if (isSupported()) {
            // The older supplier is preferred; the newer one is read only when no older supplier
            // was delivered.
            if (idSupplier != null) {
                vaid = idSupplier.getVAID();
            } else if (newIdSupplier != null) {
                vaid = newIdSupplier.getVAID();
            }
        }
        return vaid;
    }

    @Override
    public void setAAID(String aaid) {

    }

    @Override
    public String getAAID() {
        String aaid = "";
        if (isSupported()) {
            if (idSupplier != null) {
                aaid = idSupplier.getAAID();
            } else if (newIdSupplier != null) {
                aaid = newIdSupplier.getAAID();
            }
        }
        return aaid;
    }

    @Override
    public void setOAID(String oaid) {

    }

    @Override
    public String getOAID() {
        String oaid = "";
        if (isSupported()) {
            if (idSupplier != null) {
                oaid = idSupplier.getOAID();
            } else if (newIdSupplier != null) {
                oaid = newIdSupplier.getOAID();
            }
        }
        return oaid;
    }

    @Override
    public void setGUID(String guid) {

    }

    @Override
    public String getGUID() {
        // Returns null, where the other getters return an empty string when no value is available.
        return null;
    }

    @Override
    public void setGaid(String gaid) {

    }

    @Override
    public void init(Context mContext) {
        Class<?> reflectClass = null;
        // 做一次类加载, 区分是新版本还是老版本
        try {
            // The class is only present in the older SDK, so a failed lookup selects the newer
            // initialization path.
            reflectClass = Class.forName("com.bun.miitmdid.core.JLibrary");
        } catch (Exception e) {
            LogUtil.e(TAG, "JLibrary class not found");
        }

        if (reflectClass == null) {
            initNewVersion(mContext);
        } else {
            initOldVersion(mContext);
        }
    }


    /**
     * Support comes from the supplier delivered by the callback, so this stays false until a
     * callback has run after a successful init.
     */
    @Override
    public boolean isSupported() {
        if (idSupplier != null && isInitSuccess) {
            return idSupplier.isSupported();
        }

        if (newIdSupplier != null && isInitSuccess) {
            return newIdSupplier.isSupported();
        }
        return false;
    }

    class IdentifierCallbackImpl implements IIdentifierListener {
        @Override
        public void OnSupport(boolean b, IdSupplier idSupplier) {
            MsaIdentifierImpl.this.idSupplier = idSupplier;
            if (idSupplier != null) {
                idSupplier.shutDown();
            }
        }
    }

    /**
     * Callback for the newer SDK; it only stores the supplier so later getters can read from it.
     */
    class NewIdentifierCallbackImpl implements com.bun.miitmdid.interfaces.IIdentifierListener {
        @Override
        public void OnSupport(boolean b, com.bun.miitmdid.interfaces.IdSupplier idSupplier) {
            newIdSupplier = idSupplier;
        }
    }
}
