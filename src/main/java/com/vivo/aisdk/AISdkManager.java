/*
 * Sets up a process-wide AI SDK from a Builder: the constructor copies every option into the
 * SdkGlobalHolder singleton, then initSDK checks the context, user id and app id, and InitThread
 * verifies access and initializes the package manager, the five router modules and, when
 * networking is on, the data tracker. Results reach the caller's AISdkApiCallback on the main
 * thread. The static isInit flag is set only after background init succeeds and is cleared by
 * destroy, so a later init runs fully again. Module frames are obtained through the static use*
 * methods, keyed by the same path strings that are initialized and released.
 */
package com.vivo.aisdk;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;

import com.vivo.aisdk.base.ISecurityCipher;
import com.vivo.aisdk.datatrack.DataTracker;
import com.vivo.aisdk.exception.IllegalUseException;
import com.vivo.aisdk.fbe.FbeCompat;
import com.vivo.aisdk.locate.LocationHolder;
import com.vivo.aisdk.router.IFrame;
import com.vivo.aisdk.router.RouterManager;
import com.vivo.aisdk.service.PackageManager;
import com.vivo.aisdk.support.LogUtils;
import com.vivo.aisdk.support.Utils;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class AISdkManager {
    /**
     * Callbacks are posted through this main-looper handler, so onAiResult runs on the main thread
     * whether initSDK or InitThread produced the result.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private static final String SDK_VERSION = "1.5.7.0";

    /**
     * Static, so it outlives any one manager: once a background init has succeeded, a later
     * Builder.init reports 200 without starting a new thread until destroy resets it.
     */
    private static final AtomicBoolean isInit = new AtomicBoolean(false);
    private ISecurityCipher mSecurityCipher;
    private Application mApplication;
    private boolean mApiStatEnable; // api是否打点
    private String mIMei;
    private String mVaid;
    private Context mContext;
    private String mUserId;
    private AISdkApiCallback mInitCallback;
    private int mLogValue;
    private String mAppId;
    private String mAppKey;
    private boolean mStat;
    private boolean mNetEnable;
    private boolean mLocationEnable;

    public static class Builder {
        private String imei;
        private String vaid;
        private Context context;
        private String userId;
        private AISdkApiCallback callback;
        private int logValue;
        private ISecurityCipher securityCipher;
        private Application application;
        private String appId;
        private String appKey;
        /**
         * Defaults apply when a setter is not called: API stats on, general stats off, network
         * off, location on, and logValue 0.
         */
        private boolean apiStatEnable = true;// api是否打点
        private boolean stat = false;           // 是否打点
        private boolean netEnable = false;      // 是否允许使用网络
        private boolean locationEnable = true;  // 是否需要位置信息

        public Builder() {
        }

        public Builder apiStatEnable(boolean val) {
            this.apiStatEnable = val;
            return this;
        }

        public Builder appId(String val) {
            this.appId = val;
            return this;
        }

        public Builder appKey(String val) {
            this.appKey = val;
            return this;
        }

        public Builder application(Application val) {
            this.application = val;
            return this;
        }

        public Builder callback(AISdkApiCallback val) {
            this.callback = val;
            return this;
        }

        public Builder context(Context val) {
            this.context = val;
            return this;
        }

        public Builder imei(String val) {
            this.imei = val;
            return this;
        }

        /**
         * Builds the manager, which stores its options and runs initSDK, and only then publishes
         * it as the singleton; the instance is published even when initSDK rejected the
         * parameters.
         */
        public void init() throws RuntimeException {
            AISdkManager.setSingleton(new AISdkManager(this));
        }

        public Builder locationEnable(boolean val) {
            this.locationEnable = val;
            return this;
        }

        public Builder logValue(int val) {
            this.logValue = val;
            return this;
        }

        public Builder netEnable(boolean val) {
            this.netEnable = val;
            return this;
        }

        public Builder securityCipher(ISecurityCipher val) {
            this.securityCipher = val;
            return this;
        }

        public Builder stat(boolean val) {
            this.stat = val;
            return this;
        }

        public Builder userId(String val) {
            this.userId = val;
            return this;
        }

        public Builder vaid(String val) {
            this.vaid = val;
            return this;
        }
    }

    /**
     * Does nothing unless a background init has completed; otherwise it releases the package
     * manager and each router key that initModule set up, then clears isInit so a new init can
     * run.
     */
    public static synchronized void destroy() {
        LogUtils.i("AISDKManager destroy, isInit == " + isInit.get());
        if (!isInit.get()) {
            return;
        }
        PackageManager.getInstance().release();
        String[] RouterModuls = new String[]{
                "nlp/",
                "cv/",
                "nmt/",
                "scenesys/",
                "awareness/"
        };
        for (String type : RouterModuls) {
            RouterManager.getInstance().releaseRouter(type);
        }
        isInit.set(false);
    }

    private static volatile AISdkManager sInstance;

    /**
     * Every option is pushed into SdkGlobalHolder before initSDK runs, so even a repeated or
     * rejected init replaces the global values.
     */
    private AISdkManager(Builder builder) {
        mIMei = builder.imei;
        mVaid = builder.vaid;
        mContext = builder.context;
        mUserId = builder.userId;
        mInitCallback = builder.callback;
        mLogValue = builder.logValue;
        mSecurityCipher = builder.securityCipher;
        mApplication = builder.application;
        mAppId = builder.appId;
        mAppKey = builder.appKey;
        mApiStatEnable = builder.apiStatEnable;
        mLocationEnable = builder.locationEnable;
        mStat = builder.stat;
        mNetEnable = builder.netEnable;

        SdkGlobalHolder.getInstance().setStat(mStat);
        SdkGlobalHolder.getInstance().setLocationEnable(mLocationEnable);
        SdkGlobalHolder.getInstance().setupSecurityCipher(mSecurityCipher);
        SdkGlobalHolder.getInstance().setupUserId(mUserId);
        SdkGlobalHolder.getInstance().setAppId(mAppId);
        SdkGlobalHolder.getInstance().setAppKey(mAppKey);
        SdkGlobalHolder.getInstance().setApplication(mApplication);
        SdkGlobalHolder.getInstance().setPid(Process.myPid());
        SdkGlobalHolder.getInstance().setApiStatEnable(mApiStatEnable);
        SdkGlobalHolder.getInstance().setImei(mIMei);
        SdkGlobalHolder.getInstance().setVaid(mVaid);
        SdkGlobalHolder.getInstance().setNetEnable(mNetEnable);
        // The package name is set only when a context exists; a null context is reported as an
        // error by initSDK just afterwards.
        if (mContext != null) {
            SdkGlobalHolder.getInstance().setPackageName(mContext.getPackageName());
        }
        initSDK();
    }

    /**
     * Throws IllegalUseException until Builder.init has returned, whether or not that init
     * succeeded.
     */
    public static AISdkManager getInstance() {
        if (sInstance == null) {
            throw new IllegalUseException("You should init AISdkManager first.");
        }
        return sInstance;
    }

    /**
     * Validates in a fixed order and stops at the first failure, posting its code: for example a
     * non-null context with userId "" passes the context check, fails TextUtils.isEmpty, sets
     * certify code 10002 and never starts InitThread.
     */
    private synchronized void initSDK() {

        if (isInit.get()) {
            setSDKInitResult(200, "aisdk had init");
            LogUtils.d("aisdk had init");
            return;
        }

        // Logging is configured from the context before any further step, so the later error logs
        // carry the app's package name as tag.
        if (mContext != null) {
            LogUtils.setLogValue(mContext, mLogValue);
            LogUtils.setTag(mContext.getPackageName());
        } else {
            SdkGlobalHolder.getInstance().setCertifyCode(10001);
            setSDKInitResult(10001,
                    "init params illegal, context is null");
            LogUtils.e("init sdk params illegal, context is null");
            return;
        }

        // A failure in FbeCompat.appInit is only logged; initialization continues with the user id
        // check.
        try {
            FbeCompat.appInit(mContext);
        } catch (Exception e) {
            LogUtils.e("FbeCompat appInit " + e.toString());
        }

        if (TextUtils.isEmpty(mUserId)) {
            SdkGlobalHolder.getInstance().setCertifyCode(10002);
            setSDKInitResult(10002, "init params illegal, userId is null");
            LogUtils.e("init sdk params illegal, userId is null");
            return;
        }

        if (TextUtils.isEmpty(mAppId)) {
            SdkGlobalHolder.getInstance().setCertifyCode(10003);
            setSDKInitResult(10003, "init params illegal, appId is null");
            LogUtils.e("init sdk params illegal, appId is null");
            return;
        }
        LogUtils.i("init SDK version = " + SDK_VERSION);
        new InitThread().start();
    }

    /**
     * Enabling only starts location updates when the global context holds location permission;
     * enabling without permission, like disabling, releases the LocationHolder.
     */
    public static void setLocationEnable(boolean isEnable) {
        LogUtils.i("setLocEnable, isEnable = " + isEnable);
        SdkGlobalHolder.getInstance().setLocationEnable(isEnable);
        if (isEnable && Utils.checkLocationPermission(FbeCompat.getGlobalContext())) {
            LocationHolder.getInstance().init();
        } else {
            LocationHolder.getInstance().release();
        }
    }

    /**
     * Without a callback the result is dropped; the trailing arguments are always 0 and null.
     */
    private void setSDKInitResult(final int resultCode, final String message) {
        if (mInitCallback != null) {
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    mInitCallback.onAiResult(resultCode, message, 0, null);
                }
            });
        }
    }

    private static void setSingleton(AISdkManager instance) {
        sInstance = instance;
    }


    /**
     * The path strings passed here must match the keys that initModule initializes and destroy
     * releases.
     */
    public static IFrame useAwareness() {
        return RouterManager.getInstance().createFrame("awareness/");
    }

    public static IFrame useCV() {
        return RouterManager.getInstance().createFrame("cv/");
    }

    public static IFrame useNLP() {
        return RouterManager.getInstance().createFrame("nlp/");
    }

    public static IFrame useNmt() {
        return RouterManager.getInstance().createFrame("nmt/");
    }

    public static IFrame useSceneSys() {
        return RouterManager.getInstance().createFrame("scenesys/");
    }

    public ISecurityCipher getSecurityCipher() {
        return mSecurityCipher;
    }

    /**
     * A null or empty map is ignored, and only the imei and vaid keys are read; any other key has
     * no effect.
     */
    public void setIdentifierParams(Map<String, Boolean> params) {
        if (params != null && !params.isEmpty()) {
            LogUtils.i("setIdentifierParams params: " + params.toString());
            if (params.containsKey("imei")) {
                SdkGlobalHolder.getInstance().setImeiEnable(params.get("imei"));
            }

            if (params.containsKey("vaid")) {
                SdkGlobalHolder.getInstance().setVaidEnable(params.get("vaid"));
            }

        }
    }

    /**
     * Turning the network on initializes the data tracker when an Application was supplied;
     * turning it off only updates the global flag and does not release the tracker.
     */
    public void setNetEnable(boolean netEnable) {
        LogUtils.i("setNetEnable netEnable: " + netEnable);
        SdkGlobalHolder.getInstance().setNetEnable(netEnable);
        if (SdkGlobalHolder.getInstance().getApplication() != null && netEnable) {
            DataTracker.getInstance().init(SdkGlobalHolder.getInstance().getApplication(),
                    String.valueOf(15700), SDK_VERSION);
        }
    }

    /**
     * Runs the slow part of initialization off the caller's thread; being an inner class, it reads
     * the enclosing manager's context, application and network flag.
     */
    public class InitThread extends Thread {
        /**
         * Called only after access is granted: the package manager first, then the routers, then
         * the data tracker when both an Application and network permission are present.
         */
        private void initBg() {
            PackageManager.getInstance().init();
            initModule();
            if (mApplication != null && mNetEnable) {
                DataTracker.getInstance().init(mApplication, String.valueOf(15700), SDK_VERSION);
            }
        }

        private void initModule() {
            String[] RouterModuls = new String[]{
                    "nlp/",
                    "cv/",
                    "nmt/",
                    "scenesys/",
                    "awareness/"
            };
            for (String type : RouterModuls) {
                RouterManager.getInstance().initRouter(type);
            }
        }

        @Override
        public void run() {
            super.run();
            // Data migration runs before the access check, so it happens even when verification
            // later fails.
            FbeCompat.migrateData();
            boolean hasAccess = false;
            // A non-null frame from any of cv, nlp, scenesys or nmt forces a full verify against
            // the context; the awareness-only shortcut is taken only when all four return null.
            if (AISdkManager.useCV() != null
                    || AISdkManager.useNLP() != null
                    || AISdkManager.useSceneSys() != null
                    || AISdkManager.useNmt() != null) {
                hasAccess = SdkGlobalHolder.getInstance().verify(mContext);
            } else if (AISdkManager.useAwareness() != null) {
                // only the awareness module is present: treated as certified without verification
                hasAccess = true;
                SdkGlobalHolder.getInstance().setCertified(true);
            } else {
                // With no frame available at all, verification still decides access.
                hasAccess = SdkGlobalHolder.getInstance().verify(mContext);
            }

            // isInit is set after initBg returns, so a concurrent destroy during background init
            // sees isInit false and does nothing.
            if (hasAccess) {
                initBg();
                isInit.set(true);
                setSDKInitResult(200, "success");
            } else {
                // On failure the certify code left by verify is used both as the result code and
                // to look up the message via Utils.getInitResultMsg.
                LogUtils.e("init sdk HAS NO ACCESS!! CertifyCode = " + SdkGlobalHolder.getInstance().getCertifyCode());
                setSDKInitResult(SdkGlobalHolder.getInstance().getCertifyCode(),
                        Utils.getInitResultMsg(SdkGlobalHolder.getInstance().getCertifyCode()));
            }
        }

        private InitThread() {
            super("AiSdk-InitThread");
            // Priority 10 is Thread.MAX_PRIORITY, the highest Java thread priority.
            setPriority(10);
        }
    }
}
