/*
 * Collects device, build and identifier values once into static maps and copies them into outgoing
 * report objects. init stores the two version numbers, then initCommonParams measures the screen,
 * fills paramMap and builds a VersionInfo, plus its JSON form, for every loaded module. fillParams
 * and setEventParams later copy chosen entries onto event DTOs, driven by each module's configured
 * argument names, while setRequestParams fills config requests. getVersionInfo and
 * getJsonVersionInfo load a module lazily when it is missing from the caches, so callers may ask
 * before the module was loaded. init must run before the maps are read, or lookups return null.
 */
package app.cache.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcodecommon.DeviceUtil;
import com.vivo.vcodecommon.JsonUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.net.NetworkUtils;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.core.ModuleIdManager;
import com.vivo.vcodeimpl.db.interf.VersionInfo;
import com.vivo.vcodeimpl.identifier.IdentifierManager;
import com.vivo.vcodeimpl.net.PostEventDataDto;
import com.vivo.vcodeimpl.net.RequestConfigDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class EventInfoHelper {
    public static final String TAG = RuleUtil.genTag(EventInfoHelper.class);
    /**
     * Common device values keyed by short names such as "adro" or "svs". initCommonParams writes
     * them, and requests and events read them when they are filled. A key missing here makes every
     * copy of it null.
     */
    public static final HashMap<String, String> paramMap = new HashMap<>();
    /**
     * Maps a module id to the JSON text of that module's VersionInfo. An entry is missing when
     * JSON conversion failed, even if versionInfos has one for the same id.
     */
    public static final HashMap<String, String> jsonCache = new HashMap<>();
    /**
     * Maps a module id to the version set built by onModuleAdded. A module whose info could not be
     * found never gets an entry.
     */
    public static final HashMap<String, VersionInfo> versionInfos = new HashMap<>();
    /**
     * Cached screen size in pixels. A width of 0 means the screen was not measured yet, which is
     * what lets initScreenSize try again.
     */
    public static int screenHeight;
    public static int screenWidth;
    /**
     * init sets both versions before initCommonParams turns them into the "sdk" and "implVer"
     * strings of paramMap.
     */
    public static long sdkVersion; //sdk
    public static long implVersion; //impl

    /**
     * Maps a value of the form "<part>|<code>" to a type digit. Codes 00002 and 00003 give "2" and
     * "3", 00004 and 00041 give "4", and any other shape gives "1". For example "X|00041" gives
     * "4", while "X" alone, "X|Y|00002" or an empty value give "1".
     */
    public static String getSysType(String svs) {
        if (TextUtils.isEmpty(svs)) {
            return "1";
        }
        // split takes a regular expression, so the pipe must be escaped. Exactly two parts are
        // needed to reach the code check.
        String[] conds = svs.split("\\|");
        if (conds.length == 2) {
            switch (conds[1]) {
                case "00002":
                    return "2";
                case "00003":
                    return "3";
                case "00004":
                case "00041":
                    return "4";
                default:
                    return "1";
            }
        }
        return "1";
    }

    /**
     * Must run before anything reads the caches, because the versions have to be stored before
     * initCommonParams copies them into paramMap.
     */
    public static void init(long sdkVersion, long implVersion) throws NullPointerException {
        EventInfoHelper.sdkVersion = sdkVersion;
        EventInfoHelper.implVersion = implVersion;
        initCommonParams();
        LogUtil.d(TAG, "CommonParamsUtils init");
    }

    /**
     * Measures the default display once, and later calls do nothing while screenWidth is non-zero.
     * When the window service or the display is unavailable, the empty DisplayMetrics leaves both
     * sizes at 0, so the next call tries again.
     */
    public static void initScreenSize(Context context) {
        if (screenWidth == 0) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            if (wm != null) {
                Display display = wm.getDefaultDisplay();
                if (display != null) {
                    display.getMetrics(dm);
                }
            }
            screenHeight = dm.heightPixels;
            screenWidth = dm.widthPixels;
        }
    }

    /**
     * Builds a module's VersionInfo from the system, SDK and impl values already in paramMap plus
     * the module's own version name and code, then caches it and its JSON under the module id. A
     * null moduleInfo stores nothing, so later lookups for that id stay missing and keep
     * triggering reloads. If the JSON conversion throws, only versionInfos gets the entry.
     */
    public static void onModuleAdded(ModuleInfo moduleInfo) {
        VersionInfo versionInfo = new VersionInfo();
        // Reads paramMap, so paramMap must be filled first, or these three fields are null.
        versionInfo.setSys(paramMap.get("svs"));
        versionInfo.setSdk(paramMap.get("sdk"));
        versionInfo.setImplVer(paramMap.get("implVer"));
        if (moduleInfo != null) {
            versionInfo.setMvn(moduleInfo.getVersionName());
            versionInfo.setMvc(moduleInfo.getVersionCode());
        }
        if (moduleInfo != null) {
            versionInfos.put(moduleInfo.getModuleId(), versionInfo);
            try {
                jsonCache.put(moduleInfo.getModuleId(), JsonUtil.versionInfo2json(versionInfo));
            } catch (Exception e) {
                LogUtil.e(TAG, "JsonJson parse error");
            }
        }
    }

    /**
     * Copies onto the event the device identifiers named in the event's configured argument list.
     * Nothing is set when the module or the event has no configuration or the list is empty.
     * Unknown names are skipped, and a repeated name just sets the same field again. Each value is
     * read from IdentifierManager at call time, not from paramMap.
     */
    public static void setEventParams(PostEventDataDto.PostEvent event, String moduleId, String eventId) {
        ModuleConfig config = ConfigManager.getInstance().getModuleConfig(moduleId);
        if (config == null) {
            LogUtil.e(TAG, "setEventParams config is null!!");
            return;
        }
        ModuleConfig.EventConfig eConfig = config.getEventConfig(eventId);
        if (eConfig == null) {
            LogUtil.e(TAG, "setEventParams eConfig is null!!");
            return;
        }

        ArrayList<String> eventArgs = eConfig.getEventArgs();
        if (eventArgs != null && !eventArgs.isEmpty()) {
            for (String key : eventArgs) {
                switch (key) {
                    case "e":
                        event.setE(IdentifierManager.getInstance().getEmmcid());
                        break;
                    case "did":
                        event.setDid(IdentifierManager.getInstance().getDid());
                        break;
                    case "vaid":
                        event.setVaid(IdentifierManager.getInstance().getVaid());
                        break;
                    case "oaid":
                        event.setOaid(IdentifierManager.getInstance().getOaid());
                        break;
                    case "aaid":
                        event.setAaid(IdentifierManager.getInstance().getAaid());
                        break;
                    case "gaid":
                        event.setGaid(IdentifierManager.getInstance().getGaid());
                        break;
                    case "guid":
                        event.setGuid(IdentifierManager.getInstance().getGuid());
                        break;
                    case "asid":
                        event.setAsid(IdentifierManager.getInstance().getAsid());
                        break;
                    case "sn":
                        event.setSn(IdentifierManager.getInstance().getSn());
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Builds a JSON object holding only the non-empty identifiers, under the same short keys
     * setEventParams uses. Returns null when none is present or building fails, never an empty
     * object.
     */
    public static String buildIdentifierJson() {
        try {
            JSONObject jo = new JSONObject();
            if (!TextUtils.isEmpty(IdentifierManager.getInstance().getDid())) {
                jo.put("did", IdentifierManager.getInstance().getDid());
            }
            if (!TextUtils.isEmpty(IdentifierManager.getInstance().getEmmcid())) {
                jo.put("e", IdentifierManager.getInstance().getEmmcid());
            }
            if (!TextUtils.isEmpty(IdentifierManager.getInstance().getVaid())) {
                jo.put("vaid", IdentifierManager.getInstance().getVaid());
            }
            if (!TextUtils.isEmpty(IdentifierManager.getInstance().getOaid())) {
                jo.put("oaid", IdentifierManager.getInstance().getOaid());
            }
            if (!TextUtils.isEmpty(IdentifierManager.getInstance().getAaid())) {
                jo.put("aaid", IdentifierManager.getInstance().getAaid());
            }
            if (!TextUtils.isEmpty(IdentifierManager.getInstance().getGaid())) {
                jo.put("gaid", IdentifierManager.getInstance().getGaid());
            }
            if (!TextUtils.isEmpty(IdentifierManager.getInstance().getGuid())) {
                jo.put("guid", IdentifierManager.getInstance().getGuid());
            }
            if (!TextUtils.isEmpty(IdentifierManager.getInstance().getAsid())) {
                jo.put("asid", IdentifierManager.getInstance().getAsid());
            }
            if (!TextUtils.isEmpty(IdentifierManager.getInstance().getSn())) {
                jo.put("sn", IdentifierManager.getInstance().getSn());
            }
            if (jo.length() > 0) {
                return jo.toString();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, " identifier 2 json error");
        }
        return null;
    }

    /**
     * Copies common values onto the event for each name in conCommon. Most come from paramMap and
     * so stay fixed from init, but et, nr, tr and the SIM values are read fresh on every call.
     * Version fields come from versionInfo and module fields from moduleInfo, and each is skipped
     * when its source is null. conCommon must not be null, and setCommonParams ensures that.
     */
    public static void fillParams(PostEventDataDto event, ModuleInfo moduleInfo, VersionInfo versionInfo, ArrayList<String> conCommon) {
        Context context = TrackerConfigImpl.getInstance().getContext();
        PostEventDataDto params;
        if (event == null) {
            params = new PostEventDataDto();
        } else {
            params = event;
        }
        // The "ec" value is set on every call, whatever conCommon holds.
        params.setExtCom(paramMap.get("ec"));
        // custom is copied only when it is non-empty and not "unknown", both in the catch-all case
        // and in the single-name case.
        String custom = paramMap.get("custom");
        for (String col : conCommon) {
            switch (col) {
                // The catch-all sets every field below and returns at once, so names after it in
                // the list are never visited. Names before it were already applied and are simply
                // set again.
                case "*ALL*":
                    params.setAdro(paramMap.get("adro"));
                    params.setPrd(paramMap.get("prd"));
                    params.setModel(paramMap.get("model"));
                    params.setCm(paramMap.get("cm"));
                    params.setEt(SystemUtil.getElapsedTime());
                    params.setP(paramMap.get("p"));
                    params.setRom(paramMap.get("rom"));
                    if (!TextUtils.isEmpty(custom) && !"unknown".equals(custom)) {
                        params.setCustom(custom);
                    }
                    params.setS1Time(DeviceUtil.getSimTime1(context));
                    params.setS1Type(DeviceUtil.getSimId1(context));
                    params.setS2Time(DeviceUtil.getSimTime2(context));
                    params.setS2Type(DeviceUtil.getSimId2(context));
                    if (versionInfo != null) {
                        params.setSvs(versionInfo.getSys());
                        params.setSdk(versionInfo.getSdk());
                        params.setImplVer(versionInfo.getImplVer());
                        params.setMvc(versionInfo.getMvc());
                        params.setMvn(versionInfo.getMvn());
                    }

                    params.setPs(paramMap.get("ps"));
                    params.setNr(String.valueOf(NetworkUtils.getNetWorkSubType()));
                    // tr is the current wall-clock time in milliseconds, written as a decimal
                    // string.
                    params.setTr(String.valueOf(System.currentTimeMillis()));
                    if (moduleInfo != null) {
                        params.setMid(moduleInfo.getModuleId());
                        params.setMpkg(moduleInfo.getPkgName());
                    }
                    params.setTier(paramMap.get("tier"));
                    params.setOsn(paramMap.get("osn"));
                    params.setOsv(paramMap.get("osv"));
                    params.setDType(paramMap.get("dType"));
                    return;
                case "adro":
                    params.setAdro(paramMap.get("adro"));
                    break;
                case "prd":
                    params.setPrd(paramMap.get("prd"));
                    break;
                case "model":
                    params.setModel(paramMap.get("model"));
                    break;
                case "cm":
                    params.setCm(paramMap.get("cm"));
                    break;
                case "et":
                    params.setEt(SystemUtil.getElapsedTime());
                    break;
                case "p":
                    params.setP(paramMap.get("p"));
                    break;
                case "rom":
                    params.setRom(paramMap.get("rom"));
                    break;
                case "custom":
                    if (!TextUtils.isEmpty(custom) && !"unknown".equals(custom)) {
                        params.setCustom(custom);
                    }
                    break;
                case "s1Time":
                    params.setS1Time(DeviceUtil.getSimTime1(context));
                    break;
                case "s1Type":
                    params.setS1Type(DeviceUtil.getSimId1(context));
                    break;
                case "s2Time":
                    params.setS2Time(DeviceUtil.getSimTime2(context));
                    break;
                case "s2Type":
                    params.setS2Type(DeviceUtil.getSimId2(context));
                    break;
                case "svs":
                    if (versionInfo != null) {
                        params.setSvs(versionInfo.getSys());
                    }
                    break;
                case "sdk":
                    if (versionInfo != null) {
                        params.setSdk(versionInfo.getSdk());
                    }
                    break;
                case "implVer":
                    if (versionInfo != null) {
                        params.setImplVer(versionInfo.getImplVer());
                    }
                    break;
                case "mvc":
                    if (versionInfo != null) {
                        params.setMvc(versionInfo.getMvc());
                    }
                    break;
                case "mvn":
                    if (versionInfo != null) {
                        params.setMvn(versionInfo.getMvn());
                    }
                    break;
                case "ps":
                    params.setPs(paramMap.get("ps"));
                    break;
                case "nr":
                    params.setNr(String.valueOf(NetworkUtils.getNetWorkSubType()));
                    break;
                case "tr":
                    params.setTr(String.valueOf(System.currentTimeMillis()));
                    break;
                case "mid":
                    if (moduleInfo != null) {
                        params.setMid(moduleInfo.getModuleId());
                    }
                    break;
                case "mpkg":
                    if (moduleInfo != null) {
                        params.setMpkg(moduleInfo.getPkgName());
                    }
                    break;
                case "tier":
                    params.setTier(paramMap.get("tier"));
                    break;
                case "osn":
                    params.setOsn(paramMap.get("osn"));
                    break;
                case "osv":
                    params.setOsv(paramMap.get("osv"));
                    break;
                case "dType":
                    params.setDType(paramMap.get("dType"));
                    break;
                // Names not listed here are ignored.
                default:
                    break;
            }
        }
    }

    /**
     * Looks up the module's configured common argument names and hands them to fillParams. With no
     * config it returns without touching the event. A missing ModuleInfo is only logged, so mid
     * and mpkg stay unset.
     */
    public static void setCommonParams(PostEventDataDto event, String moduleId, VersionInfo versionInfo) {
        LogUtil.d(TAG, "setCommonParams versionInfo:" + versionInfo);
        ModuleConfig config = ConfigManager.getInstance().getModuleConfig(moduleId);
        if (config == null) {
            LogUtil.e(TAG, "setCommonParams config is null!!");
            return;
        }
        ModuleInfo moduleInfo = ModuleIdManager.getModuleInfo(moduleId);
        if (moduleInfo == null) {
            LogUtil.e(TAG, "setCommonParams moduleInfo is null!!");
        }
        ArrayList<String> conCommon = config.getModule().getArgs();

        // A module with no argument list gets ["*ALL*"], written back into its config so later
        // calls reuse it and every common field is filled.
        if (conCommon == null) {
            conCommon = new ArrayList<>();
            conCommon.add("*ALL*");
            config.getModule().setArgs(conCommon);
        }

        // A versionInfo passed in by the caller takes priority. Otherwise the cache is read
        // directly, without the lazy load that getVersionInfo does, so a module that is not cached
        // leaves the version fields unset.
        fillParams(event, moduleInfo, versionInfo != null ? versionInfo : versionInfos.get(moduleId), conCommon);
    }

    /**
     * Fills a config request with device values from paramMap and the id chosen by getDeviceId.
     */
    public static void setRequestParams(RequestConfigDto requestParam) {
        if (requestParam == null) {
            requestParam = new RequestConfigDto();
        }
        requestParam.setAdro(paramMap.get("adro"));
        requestParam.setPrd(paramMap.get("prd"));
        requestParam.setDid(getDeviceId());
        requestParam.setCm(paramMap.get("cm"));
        requestParam.setSvs(paramMap.get("svs"));
        requestParam.setRom(paramMap.get("rom"));
        requestParam.setdType(paramMap.get("dType"));
    }

    /**
     * The configured type of an event. Event ids read "<moduleId>|<suffix>", so the module comes
     * from the id itself; null when the module or the event has no configuration.
     */
    public static String getEventType(String eventId) {
        if (TextUtils.isEmpty(eventId)) {
            return null;
        }
        // With no pipe, or a pipe at index 0, the whole id serves as the module id. "m1|e5" looks
        // up "m1", while "m1" and "|e5" are looked up as they stand.
        int separator = eventId.indexOf('|');
        String moduleId = separator > 0 ? eventId.substring(0, separator) : eventId;
        ModuleConfig moduleConfig = ConfigManager.getInstance().getModuleConfig(moduleId);
        if (moduleConfig == null) {
            return null;
        }
        // The full event id, not just its suffix, is the key inside the module config.
        ModuleConfig.EventConfig eventConfig = moduleConfig.getEventConfig(eventId);
        return eventConfig != null ? eventConfig.getType() : null;
    }

    /**
     * Returns the cached VersionInfo, loading the module first when no entry exists. If the module
     * is unknown, the result is null and the next call tries to load it again.
     */
    public static VersionInfo getVersionInfo(String moduleId) {
        //取versioninfo时发现还没缓存，在这里去做一次数据初始化
        if (!versionInfos.containsKey(moduleId)) {
            loadModuleInfo(moduleId);
        }
        return versionInfos.get(moduleId);
    }

    /**
     * 海外设备优先使用 guid>asid，国内设备使用 vaid，都没有则用uuid代替
     */
    public static String getDeviceId() {
        // Only the current region's branch is tried. A domestic device never falls back to guid or
        // asid, and an overseas one never falls back to vaid.
        if (SystemUtil.isOversea()) {
            String guid = IdentifierManager.getInstance().getGuid();
            if (!TextUtils.isEmpty(guid)) {
                LogUtil.d(TAG, "request did is guid");
                return guid;
            }
            String asid = IdentifierManager.getInstance().getAsid();
            if (!TextUtils.isEmpty(asid)) {
                LogUtil.d(TAG, "request did is NGuid");
                return asid;
            }
        } else {
            String vaid = IdentifierManager.getInstance().getVaid();
            if (!TextUtils.isEmpty(vaid)) {
                LogUtil.d(TAG, "request did is vaid");
                return vaid;
            }
        }
        LogUtil.d(TAG, "request did is uuid");
        return SystemUtil.getUUID(TrackerConfigImpl.getInstance().getContext());
    }

    /**
     * Joins width and height with "*", so 1080 and 2400 give "1080*2400". The result is "0*0" when
     * the screen was not measured.
     */
    public static String getScreenSize() {
        return screenWidth + "*" + screenHeight;
    }

    /**
     * The JSON counterpart of getVersionInfo, with the same lazy load. The result stays null, and
     * is reloaded on each call, when the conversion failed or the module is unknown.
     */
    public static String getJsonVersionInfo(String moduleId) {
        //取versioninfo时发现还没缓存，在这里去做一次数据初始化
        if (!jsonCache.containsKey(moduleId)) {
            loadModuleInfo(moduleId);
        }
        return jsonCache.get(moduleId);
    }

    /**
     * A random UUID in its 36-character hyphenated text form.
     */
    public static String createUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * A fresh record id for a stored or sent event row: a random UUID.
     */
    public static String generateRid() {
        return createUuid();
    }


    /**
     * Refreshes both caches for one module from the current info in ModuleIdManager, replacing any
     * earlier entries for that id.
     */
    public static void loadModuleInfo(String moduleId) {
        ModuleInfo moduleInfo = ModuleIdManager.getModuleInfo(moduleId);
        onModuleAdded(moduleInfo);
    }

    public static long getImplVersion() {
        return implVersion;
    }

    public static long getSdkVersion() {
        return sdkVersion;
    }

    /**
     * The values are taken once and do not change until this runs again. Screen size is measured
     * first so "p" is not "0*0". Modules are loaded last because onModuleAdded reads svs, sdk
     * and implVer from this map.
     */
    public static void initCommonParams() {
        Context context = TrackerConfigImpl.getInstance().getContext();
        initScreenSize(context);
        paramMap.put("adro", SystemUtil.getAndroidVer());
        paramMap.put("prd", SystemUtil.getPDName());
        paramMap.put("model", SystemUtil.getModelName());
        paramMap.put("cm", SystemUtil.getCountryCode(context));
        paramMap.put("svs", SystemUtil.getSoftwareVersion());
        paramMap.put("p", getScreenSize());
        paramMap.put("rom", SystemUtil.getRomVersion());
        paramMap.put("custom", SystemUtil.getCustomName());
        // These repeat the numbers given to init as strings, so a version of 3 becomes "3".
        paramMap.put("sdk", String.valueOf(getSdkVersion()));
        paramMap.put("implVer", String.valueOf(getImplVersion()));
        paramMap.put("ps", SystemUtil.getProcessName(context));
        paramMap.put("tier", String.valueOf(SystemUtil.getTier()));
        paramMap.put("osn", SystemUtil.getOsName());
        paramMap.put("osv", SystemUtil.getOsVersion());
        paramMap.put("dType", SystemUtil.getDeviceType());
        paramMap.put("ec", SystemUtil.getExtCom());
        loadAllModules();
    }

    /**
     * Builds version caches for every module id that ModuleIdManager currently reports as loaded.
     * A null list does nothing. Modules added later are covered by the lazy load in getVersionInfo
     * and getJsonVersionInfo.
     */
    public static void loadAllModules() {
        //初始化本地所有的moduleId的基础信息
        List<String> moduleIds = ModuleIdManager.getLoadedModuleIds();
        if (moduleIds != null) {
            for (String moduleId : moduleIds) {
                loadModuleInfo(moduleId);
            }
        }
    }
}
