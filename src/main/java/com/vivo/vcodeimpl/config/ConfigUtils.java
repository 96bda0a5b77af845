/*
 * Converts per-module tracking configuration between ModuleConfig objects and JSON, and answers
 * per-module questions such as byte limits, delays and whether reporting or config requests may go
 * ahead. The answers come from ConfigManager, with fixed fallbacks when a module has no config.
 * Serialisation nests: moduleConfigToJson calls moduleToJson and eventToJson, which in turn calls
 * paramToJson and pageConfigToJson. moduleConfigFromJson mirrors this through jsonToModule,
 * jsonToEvent and jsonToParam. Parameter names are encrypted when written and decrypted when read
 * only if canDecrypt is true. A decryption failure moves upward as a decryptSuccess flag from
 * param to event to module.
 */
package com.vivo.vcodeimpl.config;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.net.NetworkUtils;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.event.alert.FuseManager;

import worker.ReportPayload;
import debug.DebugLogger;
import crypto.EncryptUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless helper with static methods only; the sole field is the log tag and the one size
 * constant.
 */
public class ConfigUtils {
    private static final String TAG = RuleUtil.genTag("ConfigUtils");
    /**
     * 20 * 1024 = 20480; isOverSizeLimit compares a caller-supplied size against this, and a size
     * of exactly 20480 is still within the limit.
     */
    private static final long MAX_PROP_BASE64_SIZE = 20 * 1024;

    public static boolean isOverSizeLimit(long size) {
        return size > MAX_PROP_BASE64_SIZE;
    }

    /**
     * Looks up the module's config and applies the same gate chain as canReportConfig, so an
     * unknown module id yields false.
     */
    public static boolean canReportModule(String moduleId) {
        return canReportConfig(ConfigManager.getInstance().getModuleConfig(moduleId));
    }

    /**
     * The config stores the limit in megabytes; multiplying by 1024 * 1024 gives bytes. Example:
     * with no config the fallback of 20 becomes 20971520 bytes.
     */
    public static long getMobileMaxBytes(String moduleId) {
        ModuleConfig config = ConfigManager.getInstance().getModuleConfig(moduleId);
        return ((config != null ? config.getModule().getMobileMax() : 20L) * (1024 * 1024));
    }

    /**
     * Falls back to 3 when the module has no config; otherwise returns the module's postDelay as
     * stored, without any unit conversion.
     */
    public static long getPostDelay(String moduleId) {
        ModuleConfig config = ConfigManager.getInstance().getModuleConfig(moduleId);
        if (config == null) {
            return 3L;
        }
        return config.getModule().getPostDelay();
    }

    /**
     * Same megabyte-to-byte scaling as getMobileMaxBytes; the no-config fallback of 5 becomes
     * 5242880 bytes.
     */
    public static long getMobileMaxFBytes(String moduleId) {
        ModuleConfig config = ConfigManager.getInstance().getModuleConfig(moduleId);
        return ((config != null ? config.getModule().getMobileMaxF() : 5L) * (1024 * 1024));
    }

    /**
     * No-config fallback of 100 scales to 104857600 bytes.
     */
    public static long getWifiMaxFBytes(String moduleId) {
        ModuleConfig config = ConfigManager.getInstance().getModuleConfig(moduleId);
        return ((config != null ? config.getModule().getWifiMaxF() : 100L) * (1024 * 1024));
    }

    /**
     * Returns the module's frq value, or 60 when no config is registered for the id.
     */
    public static long getReportFrequency(String moduleId) {
        ModuleConfig config = ConfigManager.getInstance().getModuleConfig(moduleId);
        if (config == null) {
            return 60L;
        }
        return config.getModule().getFrq();
    }

    /**
     * Returns the module's lcq value, or 3000 when no config is registered.
     */
    public static long getLcqTimeout(String moduleId) {
        ModuleConfig config = ConfigManager.getInstance().getModuleConfig(moduleId);
        if (config == null) {
            return 3000L;
        }
        return config.getModule().getLcq();
    }

    /**
     * Returns the module's pcq value, or 100 when no config is registered.
     */
    public static long getPcqLimit(String moduleId) {
        ModuleConfig config = ConfigManager.getInstance().getModuleConfig(moduleId);
        if (config == null) {
            return 100L;
        }
        return config.getModule().getPcq();
    }

    /**
     * No-config fallback of 400 scales to 419430400 bytes, the largest of the byte fallbacks in
     * this class.
     */
    public static long getWifiMaxBytes(String moduleId) {
        ModuleConfig config = ConfigManager.getInstance().getModuleConfig(moduleId);
        return ((config != null ? config.getModule().getWifiMax() : 400L) * (1024 * 1024));
    }

    /**
     * Wraps the tracker switch with an info log so that callers such as canReportConfig record why
     * reporting stopped.
     */
    public static boolean checkTrackerEnabled() {
        if (!TrackerConfigImpl.getInstance().isTrackerEnabled()) {
            LogUtil.i(TAG, "tracker not enabled");
            return false;
        }
        return true;
    }

    /**
     * Writes the module-level fields, then nests the Module block and one object per event. The
     * result is a JSONObject that moduleConfigFromJson can read back, except that the stored
     * "forbid" value is ignored there and recomputed.
     */
    public static JSONObject moduleConfigToJson(ModuleConfig config) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("mid", config.getModuleId());
            jo.put("mvs", config.getMvs());
            jo.put("forbid", config.isForbid());
            jo.put("ptime", config.getPTime());
            jo.put("ctime", config.getCTime());
            jo.put("module", moduleToJson(config.getModule()));
            jo.put("visualEvents", config.getVisualEvents());
            JSONArray events = new JSONArray();
            List<ModuleConfig.EventConfig> list = config.getEvents();
            // A null or empty event list still produces an empty "events" array, so the key is
            // present in the output.
            if (list != null && list.size() != 0) {
                for (ModuleConfig.EventConfig event : list) {
                    events.put(eventToJson(event));
                }
            }
            jo.put("events", events);
        } catch (JSONException e) {
            LogUtil.e(TAG, "config2Json put json error ", e);
        }
        return jo;
    }

    /**
     * The checks run in this order: null config, tracker switch, fusing, forbid, network. The
     * first failing check returns false, so only the first reason is logged. The network check
     * comes last and runs only for modules that would otherwise be allowed.
     */
    public static boolean canReportConfig(ModuleConfig config) {
        if (config == null) {
            return false;
        }

        if (!checkTrackerEnabled()) {
            return false;
        }

        String moduleId = config.getModuleId();
        if (FuseManager.getInstance().isFusing(moduleId)) {
            LogUtil.w(TAG, moduleId + " is fusing! not report!");
            return false;
        }

        // A null event list counts the same as an explicit forbid; an empty but non-null list
        // passes this check.
        if (config.isForbid() || config.getEvents() == null) {
            LogUtil.i(TAG, moduleId + " report data is forbid");
            return false;
        }

        if (!NetworkUtils.isAvailable()) {
            LogUtil.i(TAG, "network unavailable!");
            return false;
        }
        return true;
    }

    /**
     * Returns the event's own security value, or "1" when ConfigManager has no config for this
     * module and event pair.
     */
    public static String getEventSecurity(String moduleId, String eventId) {
        ModuleConfig.EventConfig config = ConfigManager.getInstance().getEventConfig(moduleId, eventId);
        if (config != null) {
            return config.getSecurity();
        } else {
            return "1";
        }
    }

    /**
     * Returns false for unconfigured events and when the network is down. The context argument is
     * not consulted.
     */
    public static boolean isNetworkAllowed(Context context, String moduleId, String eventId) {
        ModuleConfig.EventConfig config = ConfigManager.getInstance().getEventConfig(moduleId, eventId);
        if (config == null) {
            return false;
        }
        if (!NetworkUtils.isAvailable()) {
            return false;
        }
        // net type 1 restricts the event to network type 1
        return config.getNetTypeCode() != 1
                || NetworkUtils.getNetWorkType() == 1;
    }

    /**
     * Builds a ModuleConfig field by field, so absent keys leave the ModuleConfig defaults in
     * place. Returns null for a null object or a missing or empty "mid". canDecrypt is passed down
     * to every event and parameter.
     */
    public static ModuleConfig moduleConfigFromJson(JSONObject json, boolean canDecrypt) {
        if (json == null) {
            return null;
        } else {
            String moduleId = json.optString("mid");
            if (TextUtils.isEmpty(moduleId)) {
                return null;
            }

            ModuleConfig moduleConfig = new ModuleConfig(moduleId);
            // -1 is used as the "absent" marker, so a stored value of exactly -1 cannot be told
            // apart from a missing key and is not applied.
            long postTime = json.optLong("ptime", -1);
            if (postTime != -1) {
                moduleConfig.setPTime(postTime);
            }

            long cTime = json.optLong("ctime", -1);
            if (cTime != -1) {
                moduleConfig.setCTime(cTime);
            }
            String mvs = json.optString("mvs");
            if (!TextUtils.isEmpty(mvs)) {
                moduleConfig.setMvs(mvs);
            }

            JSONObject moduleObject = json.optJSONObject("module");
            if (moduleObject != null) {
                // Without a "module" object the ModuleConfig keeps whatever Module its constructor
                // set up.
                moduleConfig.setModule(jsonToModule(moduleObject));
            }

            // refs collects the ids of incoming events so that the local cache merge below can
            // skip ids the new config already defines.
            List<String> refs = new ArrayList<String>();
            JSONArray eventArray = json.optJSONArray("events");
            List<ModuleConfig.EventConfig> list = new ArrayList<ModuleConfig.EventConfig>();
            // The local cache is merged only inside this branch. A config with a missing or empty
            // "events" array therefore ends up with no events at all and is marked forbidden
            // below.
            if (eventArray != null && eventArray.length() != 0) {
                for (int i = 0; i < eventArray.length(); i++) {
                    JSONObject jsonEvent = eventArray.optJSONObject(i);
                    if (jsonEvent != null) {
                        // jsonToEvent returns null for an entry without an eventId; such entries
                        // are dropped and do not count toward the decrypt status.
                        ModuleConfig.EventConfig event = jsonToEvent(jsonEvent, canDecrypt);
                        if (event != null) {
                            refs.add(event.getEventId());
                            list.add(event);
                            // The module flag only ever goes from true to false here: one event
                            // whose parameter names failed to decrypt marks the whole module as
                            // not decrypted.
                            if (moduleConfig.isDecryptSuccess() && !event.isDecryptSuccess()) {
                                moduleConfig.setDecryptSuccess(false);
                            }
                        }
                    }
                }

                // keep locally cached events that the new config does not list
                List<ModuleConfig.EventConfig> localList = EventConfigCache.getLocalEvents(moduleConfig.getModuleId());
                // Cached events are appended after the incoming ones. Example: incoming [a, b] and
                // cache [b, c] give [a, b, c], with the incoming b kept over the cached one.
                if (localList != null) {
                    for (ModuleConfig.EventConfig localEc : localList) {
                        if (!refs.contains(localEc.getEventId())) {
                            list.add(localEc);
                        }
                    }
                }
            }

            JSONArray visualArray = json.optJSONArray("visualEvents");
            if (visualArray != null && visualArray.length() > 0) {
                moduleConfig.setVisualEvents(visualArray);
            }

            moduleConfig.setEvents(list);
            // Forbid is derived instead of read from JSON: an empty final event list forbids
            // reporting, and any event, incoming or cached, allows it.
            moduleConfig.setForbid(list.size() == 0);
            return moduleConfig;
        }
    }

    /**
     * Writes every Module field under the key that jsonToModule reads back.
     */
    public static JSONObject moduleToJson(ModuleConfig.Module module) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("singleDelayUrl", module.getSingleDelayUrl());
            jo.put("singleRealUrl", module.getSingleRealUrl());
            jo.put("pathDelayUrl", module.getPathDelayUrl());
            jo.put("pathRealUrl", module.getPathRealUrl());
            jo.put("postDelay", module.getPostDelay());
            jo.put("pcq", module.getPcq());
            jo.put("lcq", module.getLcq());
            jo.put("wifiMax", module.getWifiMax());
            jo.put("mobileMax", module.getMobileMax());
            jo.put("uploadImei", module.getUploadImei());
            jo.put("period", module.getPeriod());
            jo.put("frq", module.getFrq());
            jo.put("retry", module.getRetry());
            jo.put("wifiMaxF", module.getWifiMaxF());
            jo.put("mobileMaxF", module.getMobileMaxF());
            jo.put("packageName", module.getPackageName());
            jo.put("sign", module.getSign());
            jo.put("minRptChg", module.getMinRptChg());
            jo.put("sPkPdOnSc", module.getSPkPdOnSc());
            jo.put("ePkPdOnSc", module.getEPkPdOnSc());
            jo.put("pkOnScSplRt", module.getPkOnScSplRt());
            jo.put("sChgPk", module.getSChgPk());
            jo.put("eChgPk", module.getEChgPk());
            jo.put("chgPkSplRt", module.getChgPkSplRt());
            jo.put("fSavePlcyOff", module.getFSavePlcyOff());
            jo.put("security", module.getSecurity());
            jo.put("qs", module.getQs());
            jo.put("encryptType", module.getEncryptType());
            List<String> list = module.getArgs();
            // When the args list is null the array stays null, and org.json's put with a null
            // value removes the key, so "args" is omitted and jsonToModule then leaves args unset.
            JSONArray array = (list != null ? new JSONArray() : null);
            if (list != null) {
                for (String value : list) {
                    array.put(value);
                }
            }
            jo.put("args", array);
        } catch (JSONException e) {
            LogUtil.e(TAG, "config2Json put json error ", e);
        }
        return jo;
    }


    /**
     * Stores each parameter name in one of three forms that jsonToParam can read back. If
     * encryption returns no payload, the plain name gets a "::" suffix. If the payload has text,
     * that text is stored alone. Otherwise the Base64 data and IV are stored under "name" and
     * "iv". An empty name is written with no "name" key.
     */
    private static JSONObject paramToJson(ModuleConfig.Param param) {
        JSONObject config = new JSONObject();
        try {
            String name = param.getName();
            if (!TextUtils.isEmpty(name)) {
                ReportPayload payload = EncryptUtil.encrypt(name);
                if (payload == null) {
                    // names that could not be encrypted are stored in plain text with a "::" suffix
                    config.put("name", name + "::");
                } else {
                    try {
                        String propName = payload.getText();
                        // An empty payload text means the result is raw bytes, which need Base64
                        // so they fit in a JSON string. The IV is stored alongside so that decrypt
                        // can be given both.
                        if (TextUtils.isEmpty(propName)) {
                            config.put("name", Base64.encodeToString(payload.getData(), Base64.DEFAULT));
                            config.put("iv", Base64.encodeToString(payload.getIv(), Base64.DEFAULT));
                        } else {
                            config.put("name", propName);
                        }
                    } catch (Exception e) {
                        EncryptUtil.reportFailure("4", new String(payload.getData(), StandardCharsets.UTF_8), new String(payload.getIv(), StandardCharsets.UTF_8));
                        LogUtil.e(TAG, "encrypt error", e);
                    }
                }
            }
            String ds = param.getDs();
            if (!TextUtils.isEmpty(ds)) {
                config.put("ds", ds);
            }
        } catch (JSONException e) {
            LogUtil.e(TAG, "eventParam2Json error ", e);
        }
        return config;
    }

    /**
     * Serialises one event with its argument list, parameters, page configs and mobile status
     * list; jsonToEvent is the matching reader.
     */
    public static JSONObject eventToJson(ModuleConfig.EventConfig eventConfig) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("eventId", eventConfig.getEventId());
            jo.put("postType", eventConfig.getPostType());
            jo.put("jump", eventConfig.getJump());
            jo.put("ground", eventConfig.getGround());
            jo.put("security", eventConfig.getSecurity());
            jo.put("synSwitch", eventConfig.getSynSwitch());
            jo.put("postSwitch", eventConfig.getPostSwitch());
            jo.put("netType", eventConfig.getNetType());
            jo.put("desensitize", eventConfig.getDesensitize());
            jo.put("type", eventConfig.getType());
            jo.put("randomDelay", eventConfig.getRandomDelay());
            jo.put("auto", eventConfig.getAuto());
            List<String> list = eventConfig.getEventArgs();
            // As in moduleToJson, a null eventArgs list makes put remove the key, so "eventArgs"
            // is absent and jsonToEvent leaves the list unset.
            JSONArray array = (list != null ? new JSONArray() : null);
            if (list != null) {
                for (String value : list) {
                    array.put(value);
                }
            }
            jo.put("eventArgs", array);

            JSONArray paramArray = new JSONArray();
            List<ModuleConfig.Param> list1 = eventConfig.getParams();
            // Every parameter goes through paramToJson, so names are encrypted per parameter while
            // "ds" stays plain.
            if (list1 != null && list1.size() != 0) {
                for (ModuleConfig.Param param : list1) {
                    paramArray.put(paramToJson(param));
                }
            }
            jo.put("params", paramArray);

            JSONArray pageArray = new JSONArray();
            List<ModuleConfig.PageConfig> list2 = eventConfig.getPageConfigs();
            if (list2 != null && list2.size() != 0) {
                for (ModuleConfig.PageConfig pageConfig : list2) {
                    pageArray.put(pageConfigToJson(pageConfig));
                }
            }
            jo.put("pageConfig", pageArray);

            // Unlike eventArgs, this key is written even when the list is null, as an empty array;
            // jsonToEvent then reads it back as an empty list rather than null.
            JSONArray mobileStatusList = new JSONArray();
            List<String> list3 = eventConfig.getMobileStatusList();
            if (list3 != null) {
                mobileStatusList = new JSONArray();
                for (String value : list3) {
                    mobileStatusList.put(value);
                }
            }
            jo.put("mobileStatusList", mobileStatusList);
        } catch (JSONException e) {
            LogUtil.e(TAG, "config2Json put json error ", e);
        }
        return jo;
    }

    /**
     * Reads a Module, keeping the constructor defaults for any key that is missing, empty or equal
     * to the -1 marker. optInt and optLong fall back to -1 for non-numeric values too, so such
     * values are also ignored.
     */
    public static ModuleConfig.Module jsonToModule(JSONObject jsonObject) {
        ModuleConfig.Module module = new ModuleConfig.Module();
        String singleUrl = jsonObject.optString("singleDelayUrl");
        // The four URLs are applied only when SystemUtil.isOversea() is false; otherwise the
        // Module keeps its default URLs whatever the JSON holds.
        if (!SystemUtil.isOversea()) {
            if (!TextUtils.isEmpty(singleUrl)) {
                module.setSingleDelayUrl(singleUrl);
            }
            singleUrl = jsonObject.optString("singleRealUrl");
            if (!TextUtils.isEmpty(singleUrl)) {
                module.setSingleRealUrl(singleUrl);
            }
            singleUrl = jsonObject.optString("pathDelayUrl");
            if (!TextUtils.isEmpty(singleUrl)) {
                module.setPathDelayUrl(singleUrl);
            }
            singleUrl = jsonObject.optString("pathRealUrl");
            if (!TextUtils.isEmpty(singleUrl)) {
                module.setPathRealUrl(singleUrl);
            }
        }
        int postDelay = jsonObject.optInt("postDelay", -1);
        if (postDelay != -1) {
            module.setPostDelay(postDelay);
        }
        int pecqCount = jsonObject.optInt("pcq", -1);
        if (pecqCount != -1) {
            module.setPcq(pecqCount);
        }
        int lcq = jsonObject.optInt("lcq", -1);
        if (lcq != -1) {
            module.setLcq(lcq);
        }

        long wifiMax = jsonObject.optLong("wifiMax", -1);
        if (wifiMax != -1) {
            module.setWifiMax(wifiMax);
        }
        long mobileMax = jsonObject.optLong("mobileMax", -1);
        if (mobileMax != -1) {
            module.setMobileMax(mobileMax);
        }
        String uploadImei = jsonObject.optString("uploadImei");
        if (!TextUtils.isEmpty(uploadImei)) {
            module.setUploadImei(uploadImei);
        }

        int frc = jsonObject.optInt("frq", -1);
        if (frc != -1) {
            module.setFrq(frc);
        }
        int retry = jsonObject.optInt("retry", -1);
        if (retry != -1) {
            module.setRetry(retry);
        }

        // Read as an int and widened to long for the setter, so a stored value outside the int
        // range is not read as intended.
        int wifiMaxF = jsonObject.optInt("wifiMaxF", -1);
        if (wifiMaxF != -1) {
            module.setWifiMaxF((long) wifiMaxF);
        }

        int mobileMaxF = jsonObject.optInt("mobileMaxF", -1);
        if (mobileMaxF != -1) {
            module.setMobileMaxF((long) mobileMaxF);
        }

        int period = jsonObject.optInt("period", -1);
        // Only periods from 1 to 720 (60 * 12) inclusive are applied. Example: 30 is stored, while
        // 0, -1 and 721 leave the default in place.
        if (period > 0 && period <= 60 * 12) {
            module.setPeriod(period);
        }
        String packageName = jsonObject.optString("packageName");
        if (!TextUtils.isEmpty(packageName)) {
            module.setPackageName(packageName);
        }

        String sign = jsonObject.optString("sign");
        if (!TextUtils.isEmpty(sign)) {
            module.setSign(sign);
        }
        int minRptChg = jsonObject.optInt("minRptChg", -1);
        if (minRptChg != -1) {
            module.setMinRptChg(minRptChg);
        }
        int sPkPdOnSc = jsonObject.optInt("sPkPdOnSc", -1);
        if (sPkPdOnSc != -1) {
            module.setSPkPdOnSc(sPkPdOnSc);
        }
        int ePkPdOnSc = jsonObject.optInt("ePkPdOnSc", -1);
        if (ePkPdOnSc != -1) {
            module.setEPkPdOnSc(ePkPdOnSc);
        }
        int pkOnScSplRt = jsonObject.optInt("pkOnScSplRt", -1);
        if (pkOnScSplRt != -1) {
            module.setPkOnScSplRt(pkOnScSplRt);
        }
        int sChgPk = jsonObject.optInt("sChgPk", -1);
        if (sChgPk != -1) {
            module.setSChgPk(sChgPk);
        }
        int eChgPk = jsonObject.optInt("eChgPk", -1);
        if (eChgPk != -1) {
            module.setEChgPk(eChgPk);
        }
        int chgPkSplRt = jsonObject.optInt("chgPkSplRt", -1);
        if (chgPkSplRt != -1) {
            module.setChgPkSplRt(chgPkSplRt);
        }

        String fSavePlcyOff = jsonObject.optString("fSavePlcyOff");
        if (!TextUtils.isEmpty(fSavePlcyOff)) {
            module.setFSavePlcyOff(fSavePlcyOff);
        }
        String security = jsonObject.optString("security");
        if (!TextUtils.isEmpty(security)) {
            module.setSecurity(security);
        }
        int encryptType = jsonObject.optInt("encryptType", -1);
        if (encryptType != -1) {
            module.setEncryptType(encryptType);
        }
        String qualityUpload = jsonObject.optString("qs");
        if (!TextUtils.isEmpty(qualityUpload)) {
            module.setQs(qualityUpload);
        }
        // Elements are read with optString, so a non-string element becomes its string form and a
        // JSON null becomes an empty string.
        JSONArray array = jsonObject.optJSONArray("args");
        if (array != null) {
            ArrayList<String> list = new ArrayList<String>();
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
            module.setArgs(list);
        }
        return module;
    }

    /**
     * Returns null when "eventId" is missing or empty, and moduleConfigFromJson drops such
     * entries. Other fields are applied only when present and non-empty.
     */
    public static ModuleConfig.EventConfig jsonToEvent(JSONObject json, boolean canDecrypt) {
        String eventId = json.optString("eventId");
        if (TextUtils.isEmpty(eventId)) {
            return null;
        }
        ModuleConfig.EventConfig eventConfig = new ModuleConfig.EventConfig(eventId);

        String postType = json.optString("postType");
        if (!TextUtils.isEmpty(postType)) {
            eventConfig.setPostType(postType);
        }
        String jump = json.optString("jump");
        if (!TextUtils.isEmpty(jump)) {
            eventConfig.setJump(jump);
        }
        String ground = json.optString("ground");
        if (!TextUtils.isEmpty(ground)) {
            eventConfig.setGround(ground);
        }

        String security = json.optString("security");
        if (!TextUtils.isEmpty(security)) {
            eventConfig.setSecurity(security);
        }
        String synSwitch = json.optString("synSwitch");
        if (!TextUtils.isEmpty(synSwitch)) {
            eventConfig.setSynSwitch(synSwitch);
        }
        String postSwitch = json.optString("postSwitch");
        if (!TextUtils.isEmpty(postSwitch)) {
            eventConfig.setPostSwitch(postSwitch);
        }
        String netType = json.optString("netType");
        if (!TextUtils.isEmpty(netType)) {
            eventConfig.setNetType(netType);
        }
        String desensitize = json.optString("desensitize");
        // Unlike its neighbours, desensitize is set without an emptiness check, so a missing key
        // stores the empty string that optString returns.
        eventConfig.setDesensitize(desensitize);
        String type = json.optString("type");
        if (!TextUtils.isEmpty(type)) {
            eventConfig.setType(type);
        }
        String auto = json.optString("auto");
        if (!TextUtils.isEmpty(auto)) {
            eventConfig.setAuto(auto);
        }
        int randomDelay = json.optInt("randomDelay", -1);
        if (randomDelay != -1) {
            eventConfig.setRandomDelay(randomDelay);
        }

        JSONArray array = json.optJSONArray("eventArgs");
        if (array != null) {
            ArrayList<String> list = new ArrayList<String>();
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
            eventConfig.setEventArgs(list);
        }

        // Parameters are parsed only when the array is non-empty; otherwise the event keeps its
        // default params. Each object entry yields a Param even if it holds no usable name.
        JSONArray eventArray = json.optJSONArray("params");
        if (eventArray != null && eventArray.length() != 0) {
            List<ModuleConfig.Param> list1 = new ArrayList<ModuleConfig.Param>();
            for (int i = 0; i < eventArray.length(); i++) {
                JSONObject jo = eventArray.optJSONObject(i);
                if (jo != null) {
                    // The event is passed in so that jsonToParam can clear the event's
                    // decryptSuccess flag when a name fails to decrypt.
                    list1.add(jsonToParam(jo, canDecrypt, eventConfig));
                }
            }
            eventConfig.setParams(list1);
        }

        JSONArray pageArray = json.optJSONArray("pageConfig");
        if (pageArray != null && pageArray.length() != 0) {
            List<ModuleConfig.PageConfig> list1 = new ArrayList<ModuleConfig.PageConfig>();
            for (int i = 0; i < pageArray.length(); i++) {
                JSONObject jo = pageArray.optJSONObject(i);
                if (jo != null) {
                    // Page configs are read inline; a missing "pa" or "oc" becomes the empty
                    // string, mirroring pageConfigToJson, which leaves empty values out.
                    ModuleConfig.PageConfig pageConfig = new ModuleConfig.PageConfig();
                    pageConfig.setPa(jo.optString("pa"));
                    pageConfig.setOc(jo.optString("oc"));
                    list1.add(pageConfig);
                }
            }
            eventConfig.setPageConfigs(list1);
        }

        // An empty array still sets an empty list here, which matches the always-present array
        // that eventToJson writes.
        JSONArray array2 = json.optJSONArray("mobileStatusList");
        if (array2 != null) {
            List<String> list = new ArrayList<String>();
            for (int i = 0; i < array2.length(); i++) {
                list.add(array2.optString(i));
            }
            eventConfig.setMobileStatusList(list);
        }

        return eventConfig;
    }

    /**
     * Writes only the non-empty fields, so a page config with neither field serialises to an empty
     * object.
     */
    private static JSONObject pageConfigToJson(ModuleConfig.PageConfig pageConfig) {
        JSONObject config = new JSONObject();
        try {
            String oc = pageConfig.getOc();
            if (!TextUtils.isEmpty(oc)) {
                config.put("oc", oc);
            }
            String pa = pageConfig.getPa();
            if (!TextUtils.isEmpty(pa)) {
                config.put("pa", pa);
            }
        } catch (JSONException e) {
            LogUtil.e(TAG, "eventPageConfig2Json error ", e);
        }
        return config;
    }

    /**
     * Reverses paramToJson. With canDecrypt false the stored name is taken as is, encrypted or
     * not. With canDecrypt true, a name containing "::" is plain text: every "::" is removed, so
     * "city::" becomes "city". Any other name is decrypted with the stored "iv", and a missing iv
     * is passed as an empty string.
     */
    private static ModuleConfig.Param jsonToParam(JSONObject json, boolean canDecrypt, ModuleConfig.EventConfig eventConfig) {
        ModuleConfig.Param param = new ModuleConfig.Param();
        String name = json.optString("name");
        if (!TextUtils.isEmpty(name)) {
            String value;
            if (canDecrypt) {
                if (name.contains("::")) {
                    value = name.replace("::", "");
                } else {
                    String iv = json.optString("iv");
                    value = EncryptUtil.decrypt(name, iv);
                    // A null decrypt result marks the event as failed and leaves the parameter
                    // name unset. moduleConfigFromJson then carries that failure up to the module.
                    if (value == null) {
                        eventConfig.setDecryptSuccess(false);
                    }
                }
            } else {
                value = name;
            }
            // An empty result, for example a name that was only "::", also leaves the name unset.
            if (!TextUtils.isEmpty(value)) {
                param.setName(value);
            }
        }
        String ds = json.optString("ds");
        if (!TextUtils.isEmpty(ds)) {
            param.setDs(ds);
        }
        return param;
    }

    /**
     * Gates config fetching in the order fusing, tracker switch, network. Unlike canReportConfig
     * it needs no existing ModuleConfig, so a module with no config can still request one, and it
     * logs through DebugLogger instead of LogUtil.
     */
    public static boolean canRequestConfig(final String moduleId) {
        if (FuseManager.getInstance().isFusing(moduleId)) {
            DebugLogger.log(TAG, moduleId + " is fusing, can not request config");
            return false;
        }

        if (!TrackerConfigImpl.getInstance().isTrackerEnabled()) {
            DebugLogger.log(TAG, "tracker not enable, can not request config");
            return false;
        }

        if (!NetworkUtils.isAvailable()) {
            DebugLogger.log(TAG, "network unavailable, can not request config");
            return false;
        }
        return true;
    }
}
