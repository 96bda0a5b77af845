/*
 * Holds SDK-wide state in one lazily created, process-wide singleton: identity strings (app id,
 * key, package, user id, IMEI, VAID), feature switches, a security cipher and the certification
 * result. Callers fill it through setters and read it back through getters. Nothing here validates
 * or persists values, and string fields stay null until set. The certification pair is normally
 * written together by verify, which asks AuthUtils.verifySdk for a code, though setCertified and
 * setCertifyCode can change either half alone. Switches and certification fields are volatile; the
 * string, Application and cipher fields are not, so their visibility across threads rests on the
 * callers' own ordering.
 */
package com.vivo.aisdk;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vivo.aisdk.base.ISecurityCipher;
import com.vivo.aisdk.fbe.FbeCompat;
import com.vivo.aisdk.support.AuthUtils;

public class SdkGlobalHolder {
    private static final String SERVICE_PKG = "com.vivo.aiservice";
    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance rather than a partly initialised one.
     */
    private static volatile SdkGlobalHolder sInstance;

    /**
     * Raw code from the last verify call, or 0 before any verify or setCertifyCode; isCertified is
     * derived from it only inside verify.
     */
    private volatile int certifyCode;
    private volatile boolean isCertified;

    /**
     * Defaults: location, API statistics, IMEI and VAID start enabled, while stat and network
     * start disabled until a setter changes them.
     */
    private volatile boolean locationEnable = true;
    private volatile boolean stat = false;
    private volatile boolean netEnable = false;
    private volatile boolean apiStatEnable = true;
    private volatile boolean imeiEnable = true;
    private volatile boolean vaidEnable = true;

    /**
     * Created in the constructor on the main looper, so anything posted to it runs on the UI
     * thread whichever thread first called getInstance.
     */
    private Handler mMainHandler;
    private String mAppId;
    private String mImei;
    private String mPackageName;
    private Application mApplication;
    private String mAppKey;
    private String mUserId;
    private ISecurityCipher mSecurityCipher;
    /**
     * Captured from the running process at construction; setPid can overwrite it, after which
     * getPid no longer matches Process.myPid.
     */
    private int mPid;
    private String mVaid;

    private SdkGlobalHolder() {
        mMainHandler = new Handler(Looper.getMainLooper());
        mPid = android.os.Process.myPid();
    }

    public static SdkGlobalHolder getInstance() {
        if (sInstance == null) {
            synchronized (SdkGlobalHolder.class) {
                if (sInstance == null) {
                    sInstance = new SdkGlobalHolder();
                }
            }
        }
        return sInstance;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getAppKey() {
        return mAppKey;
    }

    public Application getApplication() {
        return mApplication;
    }

    public int getCertifyCode() {
        return certifyCode;
    }

    /**
     * Context comes from FbeCompat rather than from the stored Application, so it need not be the
     * same object getApplication returns.
     */
    public Context getContext() {
        return FbeCompat.getGlobalContext();
    }

    public String getImei() {
        return mImei;
    }

    public Handler getMainHandler() {
        return mMainHandler;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public int getPid() {
        return mPid;
    }

    public ISecurityCipher getSecurityCipher() {
        return mSecurityCipher;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getVaid() {
        return mVaid;
    }

    public boolean isApiStatEnable() {
        return apiStatEnable;
    }

    public boolean isCertified() {
        return isCertified;
    }

    public boolean isImeiEnable() {
        return imeiEnable;
    }

    public boolean isLocationEnable() {
        return locationEnable;
    }

    public boolean isNetEnable() {
        return netEnable;
    }

    public boolean isStat() {
        return stat;
    }

    public boolean isVaidEnable() {
        return vaidEnable;
    }

    public void setApiStatEnable(boolean apiStatEnable) {
        this.apiStatEnable = apiStatEnable;
    }

    public void setAppId(String appId) {
        mAppId = appId;
    }

    public void setAppKey(String appKey) {
        mAppKey = appKey;
    }

    public void setApplication(Application application) {
        this.mApplication = application;
    }

    public void setCertified(boolean certified) {
        isCertified = certified;
    }

    public void setCertifyCode(int code) {
        this.certifyCode = code;
    }

    public void setImei(String imei) {
        mImei = imei;
    }

    public void setImeiEnable(boolean enable) {
        imeiEnable = enable;
    }

    public void setLocationEnable(boolean locationEnable) {
        this.locationEnable = locationEnable;
    }

    public void setNetEnable(boolean netEnable) {
        this.netEnable = netEnable;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public void setPid(int pid) {
        this.mPid = pid;
    }

    public void setStat(boolean stat) {
        this.stat = stat;
    }

    public void setVaid(String vaid) {
        mVaid = vaid;
    }

    public void setVaidEnable(boolean enable) {
        vaidEnable = enable;
    }

    public void setupSecurityCipher(ISecurityCipher cipher) {
        mSecurityCipher = cipher;
    }

    public void setupUserId(String userId) {
        mUserId = userId;
    }

    public boolean verify(Context context) {
        // Overwrites both certification fields on every call; for example a code of 2 leaves
        // certifyCode at 2 and isCertified false.
        certifyCode = AuthUtils.verifySdk(context);
        // a result code of 1 means the SDK was verified
        isCertified = certifyCode == 1;
        return isCertified;
    }

}
