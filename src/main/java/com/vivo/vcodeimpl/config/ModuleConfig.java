/*
 * Holds one module's tracking configuration: a Module of module-wide settings with built-in
 * defaults, a map from event id to EventConfig, and per-module times and flags. Each EventConfig
 * carries its own switches, pages (PageConfig) and params (Param). Many getters and setters are
 * second names for the same field, so a value set through one name is read back through all of
 * them. One static LOCK guards the param and mobile-status lists of every EventConfig, whose
 * getters hand out copies, while the event map is a ConcurrentHashMap whose getters return the
 * live EventConfig objects.
 */
package com.vivo.vcodeimpl.config;

import androidx.annotation.NonNull;

import app.tracker.util.TrackerConstants;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.SystemUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;

/**
 * SDK模块配置信息
 *
 */
public class ModuleConfig {
    /**
     * Log Tag
     */
    public static final String TAG = RuleUtil.genTag("ModuleConfig");

    /**
     * Static, so one lock is shared by every EventConfig of every module, and param lists of
     * different events are never read or written in parallel.
     */
    protected static final Object LOCK = new Object();

    /**
     * Module-wide settings: the field initialisers are the defaults kept until a setter replaces
     * them, and the constructor fills the four report urls from ConfigManager.
     */
    public static class Module implements Serializable {
        private String mSign;
        private String mTraceDelayUrl;
        private String mTraceImdUrl;
        private String mSingleDelayUrl;
        private String mSingleImdUrl;
        private int mReportDelayTime = 3;
        private int mTriggerUpSize = 100;
        /**
         * Defaults worked out: 3 * 1000 = 3000 here, 4 * 100 = 400 for mWifiMax and 4 * 5 = 20 for
         * mMobileMax.
         */
        private int mMaxSize = 3 * 1000;
        private long mWifiMax = 4 * 100;
        private long mMobileMax = 4 * 5;
        private int mFrq = 60;
        private int mFileRetry = 5;
        private long mFileWifiMax = 100;
        private long mFileMobileMax = 5;
        private String mUploadImei = "1";
        /**
         * Read from TrackerConstants.randomOffset when each Module is built.
         */
        private int mSyncConfigInterval = TrackerConstants.randomOffset;
        private String mSecurity = "4";
        private int mEncryptType = 1;
        private int mMinBatteryReport = 20;
        private int mScreenOnStart = 6;
        private int mScreenOnEnd = 9;
        private int mScreenOnSampleReport = 80;
        /**
         * The charging defaults run from 20 to 0, so the end value is below the start, while
         * screen-on runs from 6 to 9.
         */
        private int mChargingStart = 20;
        private int mChargingEnd = 0;
        private int mChargingSampleReport = 80;
        private String mPowerSavingOff = "0";
        private int mPeriod = 60;

        /**
         * Null until setArgs; getArgs returns the stored list itself, so callers share it and can
         * change it.
         */
        private ArrayList<String> mArgs;

        private String mPkgName;

        private String mQualityUpload = "1";

        /**
         * The urls are filled here, so a new Module never has null urls unless ConfigManager
         * returns null.
         */
        public Module() {
            resetDefaultUrls();
        }

        public int getChargingEnd() {
            return mChargingEnd;
        }

        public String getPowerSavingOff() {
            return mPowerSavingOff;
        }

        public void setPowerSavingOff(String powerSavingOff) {
            mPowerSavingOff = powerSavingOff;
        }

        public void setChargingEnd(int chargingEnd) {
            mChargingEnd = chargingEnd;
        }

        public int getChargingSampleReport() {
            return mChargingSampleReport;
        }

        public void setChargingSampleReport(int chargingSampleReport) {
            mChargingSampleReport = chargingSampleReport;
        }

        public int getChargingStart() {
            return mChargingStart;
        }

        public void setChargingStart(int chargingStart) {
            mChargingStart = chargingStart;
        }

        public int getScreenOnSampleReport() {
            return mScreenOnSampleReport;
        }

        public void setScreenOnSampleReport(int screenOnSampleReport) {
            mScreenOnSampleReport = screenOnSampleReport;
        }

        public int getScreenOnEnd() {
            return mScreenOnEnd;
        }

        public void setScreenOnEnd(int screenOnEnd) {
            mScreenOnEnd = screenOnEnd;
        }

        public int getScreenOnStart() {
            return mScreenOnStart;
        }

        public void setScreenOnStart(int screenOnStart) {
            mScreenOnStart = screenOnStart;
        }

        public String getUploadImei() {
            return mUploadImei;
        }

        public void setUploadImei(String uploadImei) {
            mUploadImei = uploadImei;
        }

        public int getFrq() {
            return mFrq;
        }

        public int getEncryptType() {
            return mEncryptType;
        }

        public void setEncryptType(int encryptType) {
            mEncryptType = encryptType;
        }

        public void setFrq(int frq) {
            mFrq = frq;
        }

        public long getFileWifiMax() {
            return mFileWifiMax;
        }

        public void setFileWifiMax(long fileWifiMax) {
            mFileWifiMax = fileWifiMax;
        }

        public long getFileMobileMax() {
            return mFileMobileMax;
        }

        public void setFileMobileMax(long fileMobileMax) {
            mFileMobileMax = fileMobileMax;
        }

        public int getFileRetry() {
            return mFileRetry;
        }

        public void setFileRetry(int fileRetry) {
            mFileRetry = fileRetry;
        }

        public int getSyncConfigInterval() {
            return mSyncConfigInterval;
        }

        public void setSyncConfigInterval(int syncConfigInterval) {
            mSyncConfigInterval = syncConfigInterval;
        }

        public void setMobileMax(long mobileMax) {
            mMobileMax = mobileMax;
        }

        public void setMaxSize(int maxSize) {
            mMaxSize = maxSize;
        }

        public String getSecurity() {
            return mSecurity;
        }

        public void setSecurity(String security) {
            mSecurity = security;
        }

        public int getTriggerUpSize() {
            return mTriggerUpSize;
        }

        public void setTriggerUpSize(int triggerUpSize) {
            mTriggerUpSize = triggerUpSize;
        }

        public int getMaxSize() {
            return mMaxSize;
        }

        public long getWifiMax() {
            return mWifiMax;
        }

        public void setWifiMax(long wifiMax) {
            mWifiMax = wifiMax;
        }

        public long getMobileMax() {
            return mMobileMax;
        }

        public void setReportDelayTime(int reportDelayTime) {
            mReportDelayTime = reportDelayTime;
        }

        public int getReportDelayTime() {
            return mReportDelayTime;
        }

        public int getMinBatteryReport() {
            return mMinBatteryReport;
        }

        public void setMinBatteryReport(int minBatteryReport) {
            mMinBatteryReport = minBatteryReport;
        }

        public String getSign() {
            return mSign;
        }

        public void setSign(String sign) {
            mSign = sign;
        }


        public String getQualityUpload() {
            return mQualityUpload;
        }

        public void setQualityUpload(String qualityUpload) {
            mQualityUpload = qualityUpload;
        }

        public void setTraceDelayUrl(@NonNull String url) {
            mTraceDelayUrl = url;
        }

        public String getTraceDelayUrl() {
            return mTraceDelayUrl;
        }

        public void setTraceImdUrl(@NonNull String url) {
            mTraceImdUrl = url;
        }

        public String getTraceImdUrl() {
            return mTraceImdUrl;
        }

        public void setSingleDelayUrl(@NonNull String url) {
            mSingleDelayUrl = url;
        }

        public String getSingleDelayUrl() {
            return mSingleDelayUrl;
        }

        public void setSingleImdUrl(@NonNull String url) {
            mSingleImdUrl = url;
        }

        public String getSingleImdUrl() {
            return mSingleImdUrl;
        }

        /**
         * Overwrites all four urls at once, discarding values set through the setters or from a
         * loaded config.
         */
        public void resetDefaultUrls(){
            mTraceDelayUrl = ConfigManager.getPdReportUrl();
            mTraceImdUrl = ConfigManager.getPrReportUrl();
            mSingleDelayUrl = ConfigManager.getOdReportUrl();
            mSingleImdUrl = ConfigManager.getOrReportUrl();
        }

        /**
         * Only on oversea devices are the current urls replaced by the defaults; elsewhere they
         * are kept.
         */
        public void resetUrlsIfOversea(){
            if (SystemUtil.isOversea()) {
                resetDefaultUrls();
            }
        }

        public String getPkgName() {
            return mPkgName;
        }

        public void setPkgName(String pkgName) {
            mPkgName = pkgName;
        }

        public ArrayList<String> getArgs() {
            return mArgs;
        }

        // The server config (ConfigUtils) names these settings by its own keys; each pair below
        // reads and writes the same setting as the field it names.

        /** postDelay: the delay before a delayed report, as reportDelayTime. */
        public int getPostDelay() {
            // setPostDelay(5) is read back as 5 by getReportDelayTime, getReportDelay and
            // getReportDelayMinutes too, as all use mReportDelayTime.
            return mReportDelayTime;
        }

        public void setPostDelay(int postDelay) {
            mReportDelayTime = postDelay;
        }

        /** pcq: stored events that trigger an upload, as triggerUpSize. */
        public int getPcq() {
            // Three names reach mTriggerUpSize: after setTriggerUpSize(200), getPcq and
            // getUploadCount also return 200.
            return mTriggerUpSize;
        }

        public void setPcq(int pcq) {
            mTriggerUpSize = pcq;
        }

        /** The stored-event count at which an upload starts, as pcq. */
        public int getUploadCount() {
            return mTriggerUpSize;
        }

        /** lcq: the most events kept, as maxSize. */
        public int getLcq() {
            return mMaxSize;
        }

        public void setLcq(int lcq) {
            mMaxSize = lcq;
        }

        /** wifiMaxF: the file-upload traffic limit on wifi in MiB, as fileWifiMax. */
        public long getWifiMaxF() {
            return mFileWifiMax;
        }

        public void setWifiMaxF(long wifiMaxF) {
            mFileWifiMax = wifiMaxF;
        }

        /** mobileMaxF: the file-upload traffic limit on mobile data in MiB, as fileMobileMax. */
        public long getMobileMaxF() {
            return mFileMobileMax;
        }

        public void setMobileMaxF(long mobileMaxF) {
            mFileMobileMax = mobileMaxF;
        }

        /** retry: the upload retries of a file event, as fileRetry. */
        public int getRetry() {
            return mFileRetry;
        }

        public void setRetry(int retry) {
            mFileRetry = retry;
        }

        /** The calls per second an app may make, as frq. */
        public int getFrequencyLimit() {
            return mFrq;
        }

        /** The hours between config refreshes, as syncConfigInterval. */
        public int getConfigIntervalHours() {
            return mSyncConfigInterval;
        }

        /** period: the report period in minutes (1 to 720). */
        public int getPeriod() {
            // Defaults to 60; setPeriod stores any int, so the range is not checked here.
            return mPeriod;
        }

        public void setPeriod(int period) {
            mPeriod = period;
        }

        /** packageName: the app the module belongs to, as pkgName. */
        public String getPackageName() {
            // mPkgName starts null, so this, getPkgName and getModuleName all return null until
            // setPkgName or setPackageName runs.
            return mPkgName;
        }

        public void setPackageName(String packageName) {
            mPkgName = packageName;
        }

        /** The module is named by its app's package, as pkgName. */
        public String getModuleName() {
            return mPkgName;
        }

        /** minRptChg: the lowest battery level for reporting, as minBatteryReport. */
        public int getMinRptChg() {
            return mMinBatteryReport;
        }

        public void setMinRptChg(int minRptChg) {
            mMinBatteryReport = minRptChg;
        }

        /** sPkPdOnSc: start hour of the screen-on report window, as screenOnStart. */
        public int getSPkPdOnSc() {
            return mScreenOnStart;
        }

        public void setSPkPdOnSc(int sPkPdOnSc) {
            mScreenOnStart = sPkPdOnSc;
        }

        /** ePkPdOnSc: end hour of the screen-on report window, as screenOnEnd. */
        public int getEPkPdOnSc() {
            return mScreenOnEnd;
        }

        public void setEPkPdOnSc(int ePkPdOnSc) {
            mScreenOnEnd = ePkPdOnSc;
        }

        /** pkOnScSplRt: sample rate of screen-on reports, as screenOnSampleReport. */
        public int getPkOnScSplRt() {
            return mScreenOnSampleReport;
        }

        public void setPkOnScSplRt(int pkOnScSplRt) {
            mScreenOnSampleReport = pkOnScSplRt;
        }

        /** sChgPk: charging report start, as chargingStart. */
        public int getSChgPk() {
            return mChargingStart;
        }

        public void setSChgPk(int sChgPk) {
            mChargingStart = sChgPk;
        }

        /** eChgPk: charging report end, as chargingEnd. */
        public int getEChgPk() {
            return mChargingEnd;
        }

        public void setEChgPk(int eChgPk) {
            mChargingEnd = eChgPk;
        }

        /** chgPkSplRt: sample rate of charging reports, as chargingSampleReport. */
        public int getChgPkSplRt() {
            return mChargingSampleReport;
        }

        public void setChgPkSplRt(int chgPkSplRt) {
            mChargingSampleReport = chgPkSplRt;
        }

        /** fSavePlcyOff: "0" while the power-saving policy applies, as powerSavingOff. */
        public String getFSavePlcyOff() {
            return mPowerSavingOff;
        }

        public void setFSavePlcyOff(String fSavePlcyOff) {
            mPowerSavingOff = fSavePlcyOff;
        }

        /** The power-saving switch, as fSavePlcyOff. */
        public String getPowerSwitch() {
            return mPowerSavingOff;
        }

        /** qs: "0" turns quality reports off, as qualityUpload. */
        public String getQs() {
            return mQualityUpload;
        }

        public void setQs(String qs) {
            mQualityUpload = qs;
        }

        /** The quality report switch, as qs. */
        public String getQualitySwitch() {
            return mQualityUpload;
        }

        /** singleRealUrl: the immediate single-event url, as singleImdUrl. */
        public String getSingleRealUrl() {
            return mSingleImdUrl;
        }

        public void setSingleRealUrl(String url) {
            mSingleImdUrl = url;
        }

        /** pathDelayUrl: the delayed trace-event url, as traceDelayUrl. */
        public String getPathDelayUrl() {
            return mTraceDelayUrl;
        }

        public void setPathDelayUrl(String url) {
            mTraceDelayUrl = url;
        }

        /** pathRealUrl: the immediate trace-event url, as traceImdUrl. */
        public String getPathRealUrl() {
            return mTraceImdUrl;
        }

        public void setPathRealUrl(String url) {
            mTraceImdUrl = url;
        }

        /** The minutes a delayed report waits, as reportDelayTime. */
        public int getReportDelay() {
            return mReportDelayTime;
        }

        /** The minutes a delayed report waits, as reportDelayTime. */
        public int getReportDelayMinutes() {
            return mReportDelayTime;
        }

        /** The battery level below which reports wait, as minBatteryReport. */
        public int getLowBatteryLevel() {
            return mMinBatteryReport;
        }

        /** Percentage of screen-on report jobs that run, as screenOnSampleReport. */
        public int getScreenOnReportRate() {
            return mScreenOnSampleReport;
        }

        /** Percentage of charging report jobs that run, as chargingSampleReport. */
        public int getChargingReportRate() {
            return mChargingSampleReport;
        }

        /** First hour of the busy screen-on window, as screenOnStart. */
        public int getScreenOnBusyStart() {
            return mScreenOnStart;
        }

        /** Hour the busy screen-on window ends, as screenOnEnd. */
        public int getScreenOnBusyEnd() {
            return mScreenOnEnd;
        }

        /** First hour of the busy charging window, as chargingStart. */
        public int getChargingBusyStart() {
            return mChargingStart;
        }

        /** Hour the busy charging window ends, as chargingEnd. */
        public int getChargingBusyEnd() {
            return mChargingEnd;
        }

        /** The hours between module list checks, the same interval as config refreshes. */
        public int getCheckIntervalHours() {
            // Same field as getConfigIntervalHours and getSyncConfigInterval, so the two intervals
            // always change together.
            return mSyncConfigInterval;
        }

        public void setArgs(ArrayList<String> args) {
            // Keeps the caller's list without copying it.
            mArgs = args;
        }


    }

    /**
     * Settings of one event; eventId is fixed by the only constructor and is the key ModuleConfig
     * stores the event under.
     */
    public static class EventConfig implements Serializable {
        private String auto = "0";
        private String eventId = "";
        /**
         * Defaults to "1", so isPostTypeOne is true until setPostType changes it, as
         * ImmeConfigReceiver does with "0".
         */
        private String postType = "1";
        private List<PageConfig> pageConfig;
        private String jump = "0";
        private String ground = "0";

        private String security = "-1";

        /**
         * Kept as text; getNetTypeInt turns it into 0 or 1.
         */
        private String netType = String.valueOf(1);

        /**
         * isSynSwitchOn and isPostSwitchOn treat every value except "0" as on, null included, so
         * setting null turns a switch on.
         */
        private String synSwitch = "0";
        private String postSwitch = "0";
        private List<Param> params;
        private List<String> paramsName;
        private List<String> mobileStatusList;
        private String desensitize = "";
        private int randomDelay = 0;
        private ArrayList<String> eventArgs;
        private boolean checkFlag = true;
        private String type;
        private boolean decryptSuccess = true;


        public String getAuto() {
            return auto;
        }

        public void setAuto(String auto) {
            this.auto = auto;
        }

        public void setPageConfig(List<PageConfig> pageConfig) {
            this.pageConfig = pageConfig;
        }

        public void setParams(List<Param> params) {
            // Under LOCK, keeps the given list itself and rebuilds paramsName from it in order:
            // params named "a" and "b" give ["a", "b"]. Later changes to the caller's list reach
            // params but not paramsName, which is built only here. A param with no name adds a
            // null entry, and a null list clears both.
            synchronized (LOCK) {
                this.params = params;

                if (params != null) {
                    paramsName = new ArrayList<>();

                    for (int i = 0; i < params.size(); i++) {
                        paramsName.add(Param.getParamName(params.get(i)));
                    }
                } else {
                    paramsName = null;
                }
            }
        }

        public void setEventArgs(ArrayList<String> args) {
            eventArgs = args;
        }

        public List<String> getMobileStatusList() {
            // Copies under LOCK, so callers can neither change the stored list nor see it half
            // replaced; null stays null.
            synchronized (LOCK) {
                if (mobileStatusList == null) {
                    return null;
                }

                return new ArrayList<String>(mobileStatusList);
            }
        }

        /**
         * Returns the stored list uncopied and outside LOCK, unlike the mobile-status and param
         * lists.
         */
        public ArrayList<String> getEventArgs() {
            return eventArgs;
        }

        public void setMobileStatusList(List<String> mobileStatusList) {
            // Keeps the caller's list without copying, so its later changes appear in later getter
            // copies.
            synchronized (LOCK) {
                this.mobileStatusList = mobileStatusList;
            }
        }

        public int getRandomDelay() {
            return randomDelay;
        }

        public void setRandomDelay(int randomDelay) {
            this.randomDelay = randomDelay;
        }

        public String getEventId() {
            return eventId;
        }

        public void setSecurity(String security) {
            this.security = security;
        }

        public void setSynSwitch(String synSwitch) {
            this.synSwitch = synSwitch;
        }

        public String getGround() {
            return ground;
        }

        /**
         * getPageConfig and getPageConfigs share this field and return it uncopied.
         */
        public List<PageConfig> getPageConfig() {
            return pageConfig;
        }

        public String getJump() {
            return jump;
        }

        public List<Param> getParams() {
            // Builds new Param objects copying dataSource and name, so edits to the result never
            // reach the stored params; null when no params were set.
            synchronized (LOCK) {
                List<Param> params = null;

                // EventConfig.this is needed because the local params hides the field.
                if (EventConfig.this.params != null) {
                    params = new ArrayList<Param>();

                    for (Param param : EventConfig.this.params) {
                        Param param1 = new Param();

                        param1.setDataSource(Param.getDataSource(param));
                        param1.setParamName(Param.getParamName(param));

                        params.add(param1);
                    }
                }

                return params;
            }
        }

        public List<String> getParamsName() {
            synchronized (LOCK) {
                if (paramsName == null) {
                    return null;
                }

                return new ArrayList<String>(paramsName);
            }
        }

        public String getPostSwitch() {
            return postSwitch;
        }

        public String getPostType() {
            return postType;
        }

        public String getSecurity() {
            return security;
        }

        public String getSynSwitch() {
            return synSwitch;
        }

        public boolean isPostTypeOne() {
            // Compares through getPostType; a null post type gives false.
            return "1".equals(getPostType());
        }

        public boolean isPostSwitchOn() {
            return !"0".equals(postSwitch);
        }

        public boolean isSynSwitchOn() {
            return !"0".equals(synSwitch);
        }

        public void setJump(String jump) {
            this.jump = jump;
        }

        public void setNetType(String netType) {
            this.netType = netType;
        }

        public void setPostSwitch(String postSwitch) {
            this.postSwitch = postSwitch;
        }

        public void setGround(String ground) {
            this.ground = ground;
        }

        public int getNetTypeInt() {
            // The result is only ever 0 or 1: "0" gives 0 and "2" gives 1, while text that isn't a
            // number, or null, throws inside the try and leaves the default 1.
            int netTypeInt = 1;
            try {
                netTypeInt = Integer.valueOf(getNetType());

                if (netTypeInt != 0) {
                    netTypeInt = 1;
                }
            } catch (Exception e) {
                //ignore
            }
            return netTypeInt;
        }

        public String getNetType() {
            return netType;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public boolean isCheckFlag() {
            return checkFlag;
        }

        public void setCheckFlag(boolean checkFlag) {
            this.checkFlag = checkFlag;
        }

        public String getDesensitize() {
            return desensitize;
        }

        public void setDesensitize(String desensitize) {
            this.desensitize = desensitize;
        }

        public void setPostType(String postType) {
            this.postType = postType;
        }

        /** The net type as a number, as getNetTypeInt. */
        public int getNetTypeCode() {
            return getNetTypeInt();
        }

        /** Whether every param name of the event could be decrypted. */
        public boolean isDecryptSuccess() {
            return decryptSuccess;
        }

        public void setDecryptSuccess(boolean decryptSuccess) {
            this.decryptSuccess = decryptSuccess;
        }

        /** The pages of an auto exposure event, as pageConfig. */
        public List<PageConfig> getPageConfigs() {
            return pageConfig;
        }

        public void setPageConfigs(List<PageConfig> pageConfigs) {
            this.pageConfig = pageConfigs;
        }

        /**
         * A null eventId is accepted here, but ConcurrentHashMap throws when setEventConfigs puts
         * a config under it.
         */
        public EventConfig(String eventId) {
            this.eventId = eventId;
        }
    }

    /**
     * All three fields start null; getPageName and getPa read the same field.
     */
    public static class PageConfig implements Serializable {
        private String pageId;

        private String pageName;

        private String oc;

        public String getPageId() {
            return pageId;
        }

        public void setPageName(String pageName) {
            this.pageName = pageName;
        }

        public void setPageId(String pageId) {
            this.pageId = pageId;
        }

        public String getPageName() {
            return pageName;
        }

        /** pa: the page (activity) name, as pageName. */
        public String getPa() {
            return pageName;
        }

        public void setPa(String pa) {
            this.pageName = pa;
        }

        /** oc: "0" to report the exposure on resume, "1" on pause. */
        public String getOc() {
            return oc;
        }

        public void setOc(String oc) {
            this.oc = oc;
        }
    }

    /**
     * getParams copies only dataSource and name, so a field added here is lost from its copies
     * unless getParams copies it too.
     */
    public static class Param implements Serializable {
        private String dataSource;
        private String name;

        /**
         * The static forms take the Param as an argument and throw NullPointerException for a null
         * one; setParams and getParams use them.
         */
        public static String getDataSource(Param param) {
            return param.dataSource;
        }

        public static String getParamName(Param param) {
            return param.name;
        }

        public String getDataSource() {
            return dataSource;
        }

        public void setDataSource(String dataSource) {
            this.dataSource = dataSource;
        }

        public void setParamName(String paramName) {
            name = paramName;
        }

        public String getParamName() {
            return name;
        }

        /** The param name, as paramName. */
        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /** ds: where the value comes from, as dataSource. */
        public String getDs() {
            return dataSource;
        }

        public void setDs(String ds) {
            this.dataSource = ds;
        }
    }

    private final String moduleId;
    /**
     * ConcurrentHashMap holds neither null keys nor null values, and get(null) throws, so event
     * ids must be non-null.
     */
    private Map<String, EventConfig> eventConfigMap = new ConcurrentHashMap<>();
    /**
     * A new module starts disabled, but active and not forbidden.
     */
    private boolean enabled = false;
    private Module module;

    /**
     * Null until setModuleVersion or setMvs runs.
     */
    private String moduleVersion;

    //上次加载配置的时间
    private long lastLoadTime = 0;

    //上次报告数据的时间
    private long lastReportTime = 0;

    private boolean forceUpdate = false;

    private boolean active = true;
    /**
     * Also read and written as visualEvents; stored without copying.
     */
    private JSONArray extraJson;
    private boolean forbid = false;
    /**
     * Module-level flag set on its own; nothing here derives it from the events' flags.
     */
    private boolean decryptSuccess = true;

    /**
     * Starts with a default Module and no events.
     */
    public ModuleConfig(@NonNull String moduleId){
        this.moduleId = moduleId;
        this.module = new Module();
    }

    public void setModule(Module module) {
        this.module = module;
    }

    /**
     * Returns the held Module itself; setModule stores whatever it is given, so the non-null
     * promise rests on its callers.
     */
    @NonNull
    public Module getModule() {
        return this.module;
    }

    public void setForceUpdate(boolean forceUpdate){
        this.forceUpdate = forceUpdate;
    }

    public String getModuleVersion() {
        return moduleVersion;
    }

    public long getLastLoadTime() {
        return lastLoadTime;
    }

    public long getLastReportTime() {
        return lastReportTime;
    }

    public JSONArray getExtraJson() {
        return extraJson;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isForceUpdate(){
        return forceUpdate;
    }

    /**
     * Example: "[moduleId :m1, moduleVer = 2 events size = 3]"; the version prints as null until
     * it is set.
     */
    public String toString() {
        return "[moduleId :" + getModuleId() +", moduleVer = " + getModuleVersion() + " events size = " + eventConfigMap.size() +  "]";
    }
    public void setLastLoadTime(long lastLoadTime) {
        this.lastLoadTime = lastLoadTime;
    }

    public void setLastReportTime(long lastReportTime) {
        this.lastReportTime = lastReportTime;
    }

    @NonNull
    public String getModuleId() {
        return moduleId;
    }

    /**
     * Returns the stored object, not a copy, so changes to it change this config.
     */
    public EventConfig getEventConfig(String eventId) {
        return eventConfigMap.get(eventId);
    }

    public void setModuleVersion(String version) {
        this.moduleVersion = version;
    }

    public List<EventConfig> getEventConfigs() {
        // Returns null rather than an empty list when no events are stored. Otherwise it returns a
        // new list of the live EventConfig objects in the map's iteration order, which need not
        // match the order they were set in.
        if (eventConfigMap.size() == 0) {
            return null;
        } else {
            List<EventConfig> eventConfigs = new ArrayList<>(eventConfigMap.size());
            for (String eventId : eventConfigMap.keySet()) {
                if (eventId == null) {
                    continue;
                }
                EventConfig config = eventConfigMap.get(eventId);
                if (config != null) {
                    eventConfigs.add(config);
                }
            }
            return eventConfigs;
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setEventConfigs(List<EventConfig> eventConfigs) {
        // A null or empty list just empties the map.
        if (eventConfigs == null || eventConfigs.size() == 0) {
            eventConfigMap.clear();
            return;
        }

        // Replaces all events: null entries are skipped, and entries sharing an event id collapse
        // to the last one, so two configs for "e1" leave only the second. The map is cleared
        // before it is refilled, so a reader running at the same time may see it empty or partly
        // filled.
        eventConfigMap.clear();
        for (EventConfig config : eventConfigs) {
            if (config == null) {
                continue;
            }
            // Keyed by getEventId, so getEventConfig finds a config by the id it was built with.
            eventConfigMap.put(config.getEventId(), config);
        }

    }

    public void setActive(boolean active) {
        this.active = active;    }


    public void setExtraJson(JSONArray json) {
        this.extraJson=json;
    }

    /** mvs: the module version the config is for, as moduleVersion. */
    public String getMvs() {
        return moduleVersion;
    }

    public void setMvs(String mvs) {
        this.moduleVersion = mvs;
    }

    /** ptime: when the module last reported, as lastReportTime. */
    public long getPTime() {
        return lastReportTime;
    }

    public void setPTime(long pTime) {
        this.lastReportTime = pTime;
    }

    /** ctime: when the config was last loaded, as lastLoadTime. */
    public long getCTime() {
        return lastLoadTime;
    }

    public void setCTime(long cTime) {
        this.lastLoadTime = cTime;
    }

    /** visualEvents: the events of the visual configuration, kept as extraJson. */
    public JSONArray getVisualEvents() {
        return extraJson;
    }

    public void setVisualEvents(JSONArray visualEvents) {
        this.extraJson = visualEvents;
    }

    /** The event configs, as getEventConfigs. */
    public List<EventConfig> getEvents() {
        return getEventConfigs();
    }

    public void setEvents(List<EventConfig> events) {
        setEventConfigs(events);
    }

    /** A module whose config lists no events may not report. */
    public boolean isForbid() {
        return forbid;
    }

    public void setForbid(boolean forbid) {
        this.forbid = forbid;
    }

    /** Whether every event's param names could be decrypted. */
    public boolean isDecryptSuccess() {
        return decryptSuccess;
    }

    public void setDecryptSuccess(boolean decryptSuccess) {
        this.decryptSuccess = decryptSuccess;
    }

    /** The module settings that the event cache reads, as getModule. */
    @NonNull
    public Module getCacheConfig() {
        // The same object as getModule, so changes through either name are shared.
        return getModule();
    }
}
