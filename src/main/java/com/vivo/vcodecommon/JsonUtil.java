/*
 * Converts between the SDK's beans and compact JSON text with org.json, covering single events,
 * duration and exception records, compatible module ids, module lists, version info, trace
 * entries, config requests, event uploads, discard details and quality statistics. Every parser
 * that takes text returns null for empty text and catches every exception, logging it under TAG
 * and returning null, so a thrown conversion error discards the whole result rather than one
 * field. Most writers use putOpt, which leaves out null values, and pass arrays and objects
 * through checkJsonArray, checkJsonObject and checkJsonString, which turn empty containers into
 * null so that empty parts are dropped instead of written as {} or []. Quality data is handled by
 * pairs of private overloads, one reading a JSONObject into a bean and one writing the bean back,
 * and each pair must keep the same short keys. The class holds no state beyond the log tag, so its
 * static methods need no call order.
 */
package com.vivo.vcodecommon;

import android.text.TextUtils;

import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.bean.CompatModulesId;
import com.vivo.vcodeimpl.db.interf.VersionInfo;
import com.vivo.vcodeimpl.db.trace.TraceDbEntity;
import com.vivo.vcodeimpl.event.quality.bean.ConfigFailureInfo;
import com.vivo.vcodeimpl.event.quality.bean.CryptFailureInfo;
import com.vivo.vcodeimpl.event.quality.bean.DiscardDetailInfo;
import com.vivo.vcodeimpl.event.quality.bean.DiscardInfo;
import com.vivo.vcodeimpl.event.quality.bean.ModuleFailureInfo;
import com.vivo.vcodeimpl.event.quality.bean.NetworkUsedInfo;
import com.vivo.vcodeimpl.event.quality.bean.ParamFailureDetailInfo;
import com.vivo.vcodeimpl.event.quality.bean.ParamFailureInfo;
import com.vivo.vcodeimpl.event.quality.bean.QualityInfo;
import com.vivo.vcodeimpl.event.quality.bean.UpgradeFailureInfo;
import com.vivo.vcodeimpl.event.quality.bean.UploadFailureInfo;
import com.vivo.vcodeimpl.event.session.TimeRecorder;
import com.vivo.vcodeimpl.event.session.duration.DurationInfo;
import com.vivo.vcodeimpl.event.session.duration.DurationInfos;
import com.vivo.vcodeimpl.event.exception.ExceptionEventInfo;
import com.vivo.vcodeimpl.event.exception.ExceptionEventInfos;
import com.vivo.vcodeimpl.net.PostEventDataDto;
import com.vivo.vcodeimpl.net.RequestConfigDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import debug.DebugLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.cache.util.ParamUtil;

/**
 * 封装了json与bean对象之间的转换
 *
 */
public class JsonUtil {

    /**
     * Log tag used by every LogUtil and DebugLogger call in this class.
     */
    private static final String TAG = RuleUtil.genTag(JsonUtil.class);

    // SingleEvent
    public static SingleEvent json2singleEvent(String json) {
        // Null or empty text returns null before parsing; any parse or type failure further down
        // is caught at the end and also gives null, so callers see a single failure value.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            SingleEvent singleEvent = new SingleEvent();
            JSONObject jsonObject = new JSONObject(json);
            // Each field is copied only when its key is present, so absent keys keep whatever a
            // new SingleEvent starts with. A value getString or getLong cannot convert, such as a
            // non-numeric mStartTime, throws and makes the whole call return null.
            if (jsonObject.has("mModuleId")) {
                singleEvent.setModuleId(jsonObject.getString("mModuleId"));
            }
            if (jsonObject.has("mEventId")) {
                singleEvent.setEventId(jsonObject.getString("mEventId"));
            }
            if (jsonObject.has("mStartTime")) {
                singleEvent.setStartTime(jsonObject.getLong("mStartTime"));
            }
            if (jsonObject.has("mDuration")) {
                singleEvent.setDuration(jsonObject.getLong("mDuration"));
            }
            if (jsonObject.has("mRid")) {
                singleEvent.setRid(jsonObject.getString("mRid"));
            }
            if (jsonObject.has("mParams")) {
                // optJSONObject returns null when mParams is not a JSON object, so an mParams
                // string or array is ignored rather than failing the parse.
                JSONObject mParams = jsonObject.optJSONObject("mParams");
                if (mParams != null && mParams.length() != 0) {
                    Map<String, String> params = new HashMap<>();
                    Iterator iterator = mParams.keys();
                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        // Empty keys are skipped so they never reach the params map.
                        if (TextUtils.isEmpty(key)) {
                            continue;
                        }
                        Object valueObj = mParams.get(key);
                        // Only string values survive; numbers, booleans and nested objects are
                        // dropped with a warning. For example {"a":"1","b":2} yields a map holding
                        // only a=1.
                        if (valueObj instanceof String) {
                            params.put(key, String.valueOf(valueObj));
                        } else {
                            LogUtil.w(TAG, " param is no string , remove");
                            // In test mode the dropped key is also written to DebugLogger, while
                            // the LogUtil warning above leaves the key out.
                            if (TestUtil.isTestMode()) {
                                DebugLogger.log(TAG, key + " param is no string , remove");
                            }
                        }

                    }
                    // The map is set even if every value was dropped, so an mParams holding only
                    // non-string values gives an empty map, while an absent or empty mParams
                    // leaves params as the bean started.
                    singleEvent.setParams(params);
                }
            }
            return singleEvent;
        } catch (Exception e) {
            LogUtil.e(TAG, " json2singleEvent error ", e);
            return null;
        }
    }

    // Duration
    public static DurationInfos json2durationInfoS(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            DurationInfos infos = new DurationInfos();
            JSONObject jsonObject = new JSONObject(json);
            // json to DurationInfo list
            if (jsonObject.has("durs")) {
                // getJSONArray throws when durs is not an array, which sends the whole call to the
                // catch and returns null; an absent durs gives an empty DurationInfos rather than
                // null.
                JSONArray durs = jsonObject.getJSONArray("durs");
                if (durs.length() > 0) {
                    // Items are appended straight into the list owned by infos, so the returned
                    // object holds them without a separate setter call.
                    ArrayList<DurationInfo> infoList = infos.getInfoList();
                    for (int index = 0; index < durs.length(); index++) {
                        DurationInfo info = new DurationInfo();
                        JSONObject itemObj = durs.optJSONObject(index);
                        // Non-object and empty items are skipped and the DurationInfo created just
                        // above is discarded, so positions in the result can shift relative to the
                        // source array.
                        if (itemObj == null || itemObj.length() == 0) {
                            continue;
                        }
                        // optLong yields 0 for a missing or non-numeric dur, so such items are
                        // kept with duration 0 instead of failing.
                        info.setDuration(itemObj.optLong("dur"));
                        if (itemObj.has("b")) {
                            // The begin values are written into the recorder returned by getBegin;
                            // a missing or empty b leaves it as constructed. Inside b and e, t, u
                            // and e feed setSystemTime, setUpTime and setElapsedRealTime, each 0
                            // when absent.
                            JSONObject beginObj = itemObj.optJSONObject("b");
                            if (beginObj != null && beginObj.length() != 0) {
                                long systemTime = beginObj.optLong("t");
                                long upTime = beginObj.optLong("u");
                                long elapsedRealTime = beginObj.optLong("e");
                                info.getBegin().setSystemTime(systemTime);
                                info.getBegin().setUpTime(upTime);
                                info.getBegin().setElapsedRealTime(elapsedRealTime);
                            }
                        }
                        // At item level the key e names the end recorder, while inside b or e the
                        // same key names the elapsed-realtime value; keep the two levels apart
                        // when editing keys.
                        if (itemObj.has("e")) {
                            JSONObject endObj = itemObj.optJSONObject("e");
                            if (endObj != null && endObj.length() != 0) {
                                long systemTime = endObj.optLong("t");
                                long upTime = endObj.optLong("u");
                                long elapsedRealTime = endObj.optLong("e");
                                info.getEnd().setSystemTime(systemTime);
                                info.getEnd().setUpTime(upTime);
                                info.getEnd().setElapsedRealTime(elapsedRealTime);
                            }
                        }
                        infoList.add(info);
                    }
                }
            }
            return infos;
        } catch (Exception e) {
            LogUtil.e(TAG, " json2durationInfoS error ", e);
            return null;
        }
    }

    public static String durationInfoS2json(DurationInfos infos) {
        try {
            JSONObject durs_info = new JSONObject();
            // A null infos throws on getInfoList and is caught, returning null.
            ArrayList<DurationInfo> infoList = infos.getInfoList();
            // No items gives null text, not an empty document.
            if (ParamUtil.isCollectionEmpty(infoList)) {
                return null;
            }
            JSONArray durs = new JSONArray();
            for (DurationInfo info : infoList) {
                JSONObject durs_obj = new JSONObject();

                // putOpt omits only null values, so a zero duration is still written as "dur":0.
                durs_obj.putOpt("dur", info.getDuration());

                JSONObject begin = new JSONObject();
                TimeRecorder beginInfo = info.getBegin();
                begin.putOpt("t", beginInfo.getSystemTime());
                begin.putOpt("u", beginInfo.getUpTime());
                begin.putOpt("e", beginInfo.getElapsedRealTime());
                // checkJsonObject turns an empty recorder object into null and putOpt then omits b
                // entirely; json2durationInfoS treats the missing key as leaving the begin
                // recorder untouched.
                durs_obj.putOpt("b", checkJsonObject(begin));

                JSONObject end = new JSONObject();
                TimeRecorder endInfo = info.getEnd();
                end.putOpt("t", endInfo.getSystemTime());
                end.putOpt("u", endInfo.getUpTime());
                end.putOpt("e", endInfo.getElapsedRealTime());
                durs_obj.putOpt("e", checkJsonObject(end));
                // Items that ended up with no keys are not added, keeping the array free of {}
                // entries.
                if (durs_obj.length() > 0) {
                    durs.put(durs_obj);
                }
            }
            // An array with no items becomes null and durs is omitted. durs_info itself is not
            // passed through checkJsonString, so in that case the method returns "{}" rather than
            // null.
            durs_info.putOpt("durs", checkJsonArray(durs));
            return durs_info.toString();
        } catch (Exception e) {
            LogUtil.e(TAG, " durationInfoS2json error ", e);
            return null;
        }
    }

    // Exception records
    /**
     * Reads the exception records written by exceptionEventInfoS2json. Returns null for empty
     * input or unreadable JSON; items that are not objects are skipped.
     */
    public static ExceptionEventInfos json2exceptionEventInfoS(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            ExceptionEventInfos infos = new ExceptionEventInfos();
            JSONObject jsonObject = new JSONObject(json);
            // optJSONArray gives null when exs is absent or not an array, which yields an empty
            // ExceptionEventInfos instead of null.
            JSONArray records = jsonObject.optJSONArray("exs");
            if (records != null) {
                for (int index = 0; index < records.length(); index++) {
                    JSONObject itemObj = records.optJSONObject(index);
                    if (itemObj == null || itemObj.length() == 0) {
                        continue;
                    }
                    ExceptionEventInfo info = new ExceptionEventInfo();
                    // Missing fields fall back to fixed defaults: 0 for t, f and tm, null for th,
                    // n and st, an empty string for h and 1 for c. Because the writer omits a null
                    // hash, a record written with a null hash reads back with "".
                    info.setType(itemObj.optInt("t"));
                    info.setForeground(itemObj.optInt("f"));
                    info.setThreadName(itemObj.optString("th", null));
                    info.setExceptionName(itemObj.optString("n", null));
                    info.setStackTrace(itemObj.optString("st", null));
                    info.setFullHash(itemObj.optString("h", ""));
                    info.setNumber(itemObj.optInt("c", 1));
                    info.setTime(itemObj.optLong("tm"));
                    infos.getInfoList().add(info);
                }
            }
            return infos;
        } catch (Exception e) {
            LogUtil.e(TAG, " json2exceptionEventInfoS error ", e);
            return null;
        }
    }

    /**
     * Writes the exception records under the key "exs" in short-key form. Returns null when there
     * are none, or on failure.
     */
    public static String exceptionEventInfoS2json(ExceptionEventInfos infos) {
        try {
            // A null holder or no records gives null. Null entries are skipped in the loop, so a
            // list holding only nulls still produces {"exs":[]}.
            if (infos == null || ParamUtil.isCollectionEmpty(infos.getInfoList())) {
                return null;
            }
            JSONArray records = new JSONArray();
            for (ExceptionEventInfo info : infos.getInfoList()) {
                if (info == null) {
                    continue;
                }
                JSONObject itemObj = new JSONObject();
                itemObj.put("t", info.getType());
                itemObj.put("f", info.getForeground());
                // The string fields go through putOpt, which drops nulls and so lines up with the
                // null defaults the reader uses for th, n and st.
                itemObj.putOpt("th", info.getThreadName());
                itemObj.putOpt("n", info.getExceptionName());
                itemObj.putOpt("st", info.getStackTrace());
                itemObj.putOpt("h", info.getFullHash());
                itemObj.put("c", info.getNumber());
                itemObj.put("tm", info.getTime());
                records.put(itemObj);
            }
            JSONObject root = new JSONObject();
            root.put("exs", records);
            return root.toString();
        } catch (Exception e) {
            LogUtil.e(TAG, " exceptionEventInfoS2json error ", e);
            return null;
        }
    }

    /**
     * The event data of one exception record, as reported in its single event. Null values are
     * left out.
     */
    public static Map<String, String> toMap(ExceptionEventInfo info) {
        // A null info gives an empty, non-null map, unlike the text parsers in this class which
        // return null.
        Map<String, String> data = new HashMap<>();
        if (info == null) {
            return data;
        }
        // Numeric fields are always present as decimal text; for example type 2, foreground 1,
        // number 3 and time 1000 become "2", "1", "3" and "1000".
        data.put("type", String.valueOf(info.getType()));
        data.put("foreground", String.valueOf(info.getForeground()));
        // These keys are long names (thread, name, stack, hash), not the short keys of the exs
        // JSON, so the two forms are not interchangeable.
        putIfNotNull(data, "thread", info.getThreadName());
        putIfNotNull(data, "name", info.getExceptionName());
        putIfNotNull(data, "stack", info.getStackTrace());
        putIfNotNull(data, "hash", info.getFullHash());
        data.put("number", String.valueOf(info.getNumber()));
        data.put("time", String.valueOf(info.getTime()));
        return data;
    }

    /**
     * Skips only null; an empty string is stored, unlike checkPut, which also drops empty strings.
     */
    private static void putIfNotNull(Map<String, String> data, String key, String value) {
        if (value != null) {
            data.put(key, value);
        }
    }

    // CompatModuleID
    public static CompatModulesId json2compatModulesId(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            CompatModulesId modulesId = new CompatModulesId();
            JSONObject jsonObject = new JSONObject(json);
            // getJSONArray throws if F, N or K holds something other than an array, and the catch
            // then returns null for the whole object.
            if (jsonObject.has("F")) {
                JSONArray f = jsonObject.getJSONArray("F");
                if (f.length() > 0) {
                    // The array is turned back into text and reparsed by json2strArray, which
                    // drops empty strings and gives null when none remain; an empty array leaves
                    // the field unset.
                    modulesId.setfCompat(json2strArray(f.toString()));
                }
            }
            if (jsonObject.has("N")) {
                JSONArray n = jsonObject.getJSONArray("N");
                if (n.length() > 0) {
                    modulesId.setnCompat(json2strArray(n.toString()));
                }
            }
            if (jsonObject.has("K")) {
                JSONArray k = jsonObject.getJSONArray("K");
                if (k.length() > 0) {
                    modulesId.setkCompat(json2strArray(k.toString()));
                }
            }
            return modulesId;
        } catch (Exception e) {
            LogUtil.e(TAG, " json2compatModulesId error ", e);
            return null;
        }
    }

    public static String compatModulesId2json(CompatModulesId modulesId) {
        try {
            JSONObject modulesIdObj = new JSONObject();
            // A null modulesId throws on the first getter and is caught, returning null.
            List<String> fCompat = modulesId.getfCompat();
            List<String> nCompat = modulesId.getnCompat();
            List<String> kCompat = modulesId.getkCompat();
            // strList2jsonArray returns null for an empty list or one holding only empty strings,
            // and putOpt then omits that key; when all three are omitted checkJsonString returns
            // null.
            modulesIdObj.putOpt("F", strList2jsonArray(fCompat));
            modulesIdObj.putOpt("N", strList2jsonArray(nCompat));
            modulesIdObj.putOpt("K", strList2jsonArray(kCompat));
            return checkJsonString(modulesIdObj);
        } catch (Exception e) {
            LogUtil.e(TAG, " compatModulesId2json error ", e);
            return null;
        }
    }

    // ModuleInfo
    public static List<ModuleInfo> json2moduleArray(String json) {
        // Expects a top-level JSON array of module objects; null or empty text, an empty array, or
        // an array whose items are all skipped gives null, never an empty list.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            List<ModuleInfo> infoList = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(json);
            if (jsonArray.length() == 0) {
                return null;
            }
            for (int index = 0; index < jsonArray.length(); index++) {
                JSONObject obj = jsonArray.optJSONObject(index);
                // Non-object and empty entries are skipped without affecting the others.
                if (obj == null || obj.length() == 0) {
                    continue;
                }
                ModuleInfo info = new ModuleInfo();

                if (obj.has("moduleId")) {
                    info.setModuleId(obj.getString("moduleId"));
                }
                if (obj.has("versionCode")) {
                    info.setVersionCode(obj.getString("versionCode"));
                }
                if (obj.has("versionName")) {
                    info.setVersionName(obj.getString("versionName"));
                }
                if (obj.has("pkgName")) {
                    info.setPkgName(obj.getString("pkgName"));
                }
                if (obj.has("type")) {
                    // getInt throws when type cannot be read as a number, which fails the whole
                    // list through the catch, not just this entry.
                    info.setType(obj.getInt("type"));
                }
                infoList.add(info);
            }
            if (ParamUtil.isCollectionEmpty(infoList)) {
                return null;
            }
            return infoList;
        } catch (Exception e) {
            LogUtil.e(TAG, " json2moduleArray error ", e);
            return null;
        }
    }

    public static String moduleArray2json(List<ModuleInfo> infoList) {
        try {
            // An empty list gives null. A null element throws on its first getter and is caught,
            // so the whole result becomes null.
            if (ParamUtil.isCollectionEmpty(infoList)) {
                return null;
            }
            JSONArray array = new JSONArray();
            for (ModuleInfo info : infoList) {
                JSONObject obj = new JSONObject();
                obj.putOpt("moduleId", info.getModuleId());
                obj.putOpt("versionCode", info.getVersionCode());
                obj.putOpt("versionName", info.getVersionName());
                obj.putOpt("pkgName", info.getPkgName());
                obj.putOpt("type", info.getType());
                // An entry with no non-null fields is left out; checkJsonObject repeats the same
                // length check.
                if (obj.length() > 0) {
                    array.put(checkJsonObject(obj));
                }
            }
            // If every entry was left out, the empty array becomes null.
            return checkJsonString(array);
        } catch (Exception e) {
            LogUtil.e(TAG, " moduleArray2json error ", e);
        }
        return null;
    }

    // Map
    public static Map<String, Long> json2map(JSONObject jsonObject) throws Exception {
        // Returns null for a null or empty object, but an empty map when keys exist and none
        // qualify. Unlike the text parsers it does not catch, so callers handle its exceptions.
        if (jsonObject == null || jsonObject.length() == 0) {
            return null;
        }
        // TreeMap keeps the keys sorted, so the result's iteration order does not follow the JSON
        // input order.
        Map<String, Long> map = new TreeMap<>();
        Iterator iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            Object value = jsonObject.get(key);
            // Only integral numbers are kept, since org.json parses them as Integer or Long;
            // decimals, strings and nested values are skipped. Example:
            // {"b":2,"a":5,"c":"x","d":1.5} gives {a=5, b=2}.
            if (value instanceof Long || value instanceof Integer) {
                // Going through String.valueOf and parseLong widens an Integer to long; the text
                // always parses because the value is already an integer.
                map.put(key, Long.parseLong(String.valueOf(value)));
            }
        }
        return map;
    }

    // StrArray
    public static List<String> json2strArray(String json) {
        // Null or empty text gives null; text that is not a JSON array throws inside and is
        // caught, also giving null.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONArray jsonArray = new JSONArray(json);
            if (jsonArray.length() == 0) {
                return null;
            }
            List<String> strArray = new ArrayList<>();
            for (int index = 0; index < jsonArray.length(); index++) {
                // getString turns each element into text and empty strings are skipped. Example:
                // ["a","","b"] gives [a, b], while [""] gives null because nothing remains.
                String str = jsonArray.getString(index);
                if (TextUtils.isEmpty(str)) {
                    continue;
                }
                strArray.add(str);
            }
            if (ParamUtil.isCollectionEmpty(strArray)) {
                return null;
            }
            return strArray;
        } catch (Exception e) {
            LogUtil.e(TAG, " json2strArray error ", e);
            return null;
        }

    }

    /**
     * Null when the list is empty or every entry is empty, otherwise compact array text such as
     * ["a","b"].
     */
    public static String strList2json(List<String> strArray) {
        return checkJsonString(strList2jsonArray(strArray));
    }

    public static JSONArray strList2jsonArray(List<String> strArray) {
        // Empty strings are left out, and an array left with no items is returned as null, which
        // lets callers hand the result straight to putOpt and have the key omitted.
        if (ParamUtil.isCollectionEmpty(strArray)) {
            return null;
        }
        JSONArray array = new JSONArray();
        for (String str : strArray) {
            if (TextUtils.isEmpty(str)) {
                continue;
            }
            array.put(str);
        }
        return checkJsonArray(array);
    }

    // VersionInfo
    public static VersionInfo json2versionInfo(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            VersionInfo info = new VersionInfo();
            JSONObject jsonObject = new JSONObject(json);

            // Each of sys, sdk, implVer, mvc and mvn is copied only when present, so absent keys
            // keep VersionInfo's initial values.
            if (jsonObject.has("sys")) {
                info.setSys(jsonObject.getString("sys"));
            }
            if (jsonObject.has("sdk")) {
                info.setSdk(jsonObject.getString("sdk"));
            }
            if (jsonObject.has("implVer")) {
                info.setImplVer(jsonObject.getString("implVer"));
            }
            if (jsonObject.has("mvc")) {
                info.setMvc(jsonObject.getString("mvc"));
            }
            if (jsonObject.has("mvn")) {
                info.setMvn(jsonObject.getString("mvn"));
            }
            return info;
        } catch (Exception e) {
            LogUtil.e(TAG, " json2versionInfo error ", e);
            return null;
        }
    }

    public static String versionInfo2json(VersionInfo info) {
        try {
            JSONObject versionInfo = new JSONObject();
            // A null info throws here and is caught. Null fields are omitted by putOpt, and an
            // info whose fields are all null gives null rather than "{}".
            versionInfo.putOpt("sys", info.getSys());
            versionInfo.putOpt("sdk", info.getSdk());
            versionInfo.putOpt("implVer", info.getImplVer());
            versionInfo.putOpt("mvc", info.getMvc());
            versionInfo.putOpt("mvn", info.getMvn());
            return checkJsonString(versionInfo);
        } catch (Exception e) {
            LogUtil.e(TAG, " versionInfo2json error ", e);
            return null;
        }
    }

    // TraceDbEntity
    public static String traceDbEntity2json(TraceDbEntity entity) {
        try {
            JSONObject entityObj = new JSONObject();
            // A null entity throws on the first getter and is caught, returning null. The entity
            // is written as one flat object with its database id under _id.
            entityObj.putOpt("traceId", entity.getTraceId());
            entityObj.putOpt("netLimit", entity.getNetLimit());
            entityObj.putOpt("sid", entity.getSid());
            entityObj.putOpt("size", entity.getSize());
            entityObj.putOpt("no", entity.getNo());
            entityObj.putOpt("ms", entity.getMs());
            entityObj.putOpt("st", entity.getStartTime());
            entityObj.putOpt("versionInfo", entity.getVersionInfo());
            entityObj.putOpt("timeExc", entity.getTimeExc());
            entityObj.putOpt("_id", entity.getId());
            entityObj.putOpt("eventId", entity.getEventId());
            entityObj.putOpt("moduleId", entity.getModuleId());
            entityObj.putOpt("eventTime", entity.getEventTime());
            entityObj.putOpt("delayTime", entity.getDelayTime());
            entityObj.putOpt("rid", entity.getRid());
            // setup comes from isSetup and is written whenever it is non-null.
            entityObj.putOpt("setup", entity.isSetup());
            // The three parameter maps become nested objects under pierceParams, preParams and
            // params only when ParamUtil.isMapEmpty reports content, so empty maps leave their key
            // out.
            if (!ParamUtil.isMapEmpty(entity.getPierceParams())) {
                entityObj.putOpt("pierceParams", checkJsonObject(new JSONObject(entity.getPierceParams())));
            }
            if (!ParamUtil.isMapEmpty(entity.getPreParams())) {
                entityObj.putOpt("preParams", checkJsonObject(new JSONObject(entity.getPreParams())));
            }
            if (!ParamUtil.isMapEmpty(entity.getParams())) {
                entityObj.putOpt("params", checkJsonObject(new JSONObject(entity.getParams())));
            }
            return checkJsonString(entityObj);
        } catch (Exception e) {
            LogUtil.e(TAG, " traceDbEntity2json error ", e);
            return null;
        }
    }

    public static DiscardDetailInfo json2discardDetailInfo(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            DiscardDetailInfo info = new DiscardDetailInfo();
            JSONObject jsonObject = new JSONObject(json);
            // A missing t reads as 0.
            info.setTime(jsonObject.optLong("t"));
            // Each counter map is read by json2map, so an absent or empty key gives a null map and
            // only integral values survive; any exception it throws reaches the catch below and
            // nulls the whole result.
            info.setNoLeftSpace(json2map(jsonObject.optJSONObject("n")));
            info.setReachSaveNumThreshold(json2map(jsonObject.optJSONObject("r")));
            info.setEventSizeOverLimit(json2map(jsonObject.optJSONObject("e")));
            info.setDbError(json2map(jsonObject.optJSONObject("de")));
            info.setFileRetryMax(json2map(jsonObject.optJSONObject("frm")));
            info.setFileNoPermission(json2map(jsonObject.optJSONObject("fnp")));
            info.setTooFrequently(json2map(jsonObject.optJSONObject("toof")));
            info.setEventConfigIsNull(json2map(jsonObject.optJSONObject("ecn")));
            info.setEventIsClose(json2map(jsonObject.optJSONObject("eic")));
            info.setGetDbError(json2map(jsonObject.optJSONObject("dtn")));
            info.setReachStNumThreshold(json2map(jsonObject.optJSONObject("rs")));
            info.setOthers(json2map(jsonObject.optJSONObject("u")));
            info.setEventTriggerSum(json2map(jsonObject.optJSONObject("ts")));
            info.setUploadSuccessSum(json2map(jsonObject.optJSONObject("uss")));
            info.setParams(json2map(jsonObject.optJSONObject("lsp")));
            info.setTypeErrorParams(json2map(jsonObject.optJSONObject("tep")));
            return info;
        } catch (Exception e) {
            LogUtil.e(TAG, " json2discardDetailInfo error ", e);
            return null;
        }
    }

    public static String discardDetailInfo2json(DiscardDetailInfo info) {
        if (info == null) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            // checkPut writes t whenever it is a non-null, non-string value, so in that case the
            // object is never empty and checkJsonString does not reduce it to null.
            checkPut(jsonObject, "t", info.getTime());
            // Each map goes through map2jsonObject, which gives null for an empty map, and putOpt
            // omits it. The keys match those json2discardDetailInfo reads, and Long values written
            // here parse back as Integer or Long, so non-empty maps round-trip.
            jsonObject.putOpt("n", map2jsonObject(info.getNoLeftSpace()));
            jsonObject.putOpt("r", map2jsonObject(info.getReachSaveNumThreshold()));
            jsonObject.putOpt("e", map2jsonObject(info.getEventSizeOverLimit()));
            jsonObject.putOpt("de", map2jsonObject(info.getDbError()));
            jsonObject.putOpt("frm", map2jsonObject(info.getFileRetryMax()));
            jsonObject.putOpt("fnp", map2jsonObject(info.getFileNoPermission()));
            jsonObject.putOpt("toof", map2jsonObject(info.getTooFrequently()));
            jsonObject.putOpt("ecn", map2jsonObject(info.getEventConfigIsNull()));
            jsonObject.putOpt("eic", map2jsonObject(info.getEventIsClose()));
            jsonObject.putOpt("dtn", map2jsonObject(info.getGetDbError()));
            jsonObject.putOpt("rs", map2jsonObject(info.getReachStNumThreshold()));
            jsonObject.putOpt("u", map2jsonObject(info.getOthers()));
            jsonObject.putOpt("ts", map2jsonObject(info.getEventTriggerSum()));
            jsonObject.putOpt("uss", map2jsonObject(info.getUploadSuccessSum()));
            jsonObject.putOpt("lsp", map2jsonObject(info.getParams()));
            jsonObject.putOpt("tep", map2jsonObject(info.getTypeErrorParams()));
            return checkJsonString(jsonObject);
        } catch (Exception e) {
            LogUtil.e(TAG, " discardDetailInfo2json error ", e);
            return null;
        }
    }

    public static String requestConfigDto2json(RequestConfigDto dto) {
        try {
            JSONObject configObj = new JSONObject();
            // A null dto throws here and the catch returns null.
            configObj.putOpt("did", dto.getDid());
            configObj.putOpt("cm", dto.getCm());
            configObj.putOpt("prd", dto.getPrd());
            configObj.putOpt("svs", dto.getSvs());
            configObj.putOpt("rom", dto.getRom());
            configObj.putOpt("adro", dto.getAdro());
            configObj.putOpt("type", dto.getType());
            configObj.putOpt("vs", dto.getVs());
            configObj.putOpt("dType", dto.getdType());
            // The module list is raw; each element is cast to RequestModuleDto, and an element of
            // another type, or a null one, throws and makes the whole result null.
            List modules = dto.getMdls();
            if (!ParamUtil.isCollectionEmpty(modules)) {
                JSONArray moduleArray = new JSONArray();
                Iterator moduleIterator = modules.iterator();
                while (moduleIterator.hasNext()) {
                    Object item = moduleIterator.next();
                    RequestConfigDto.RequestModuleDto module = (RequestConfigDto.RequestModuleDto)item;
                    JSONObject moduleObj = new JSONObject();
                    moduleObj.putOpt("mid", module.getMid());
                    moduleObj.putOpt("mvs", module.getMvs());
                    moduleObj.putOpt("ctime", module.getCtime());
                    moduleObj.putOpt("ptime", module.getPtime());
                    // A module with no non-null fields is dropped; mdls is written only when at
                    // least one module remains.
                    if (moduleObj.length() > 0) {
                        moduleArray.put(moduleObj);
                    }
                }
                if (moduleArray.length() > 0) {
                    configObj.putOpt("mdls", checkJsonArray(moduleArray));
                }
            }
            return checkJsonString(configObj);
        } catch (Exception e) {
            LogUtil.e(TAG, " requestConfigDto2json error ", e);
        }
        return null;
    }


    public static String postEventDataDto2json(PostEventDataDto dto) {
        try {
            JSONObject dataObj = new JSONObject();
            // Top-level fields are written with putOpt, so nulls vanish and the set of keys varies
            // from call to call; getExtCom is written under the short key ec.
            dataObj.putOpt("gaid_limited", dto.getGaid_limited());
            dataObj.putOpt("dType", dto.getdType());
            dataObj.putOpt("nr", dto.getNr());
            dataObj.putOpt("tr", dto.getTr());
            dataObj.putOpt("adro", dto.getAdro());
            dataObj.putOpt("prd", dto.getPrd());
            dataObj.putOpt("model", dto.getModel());
            dataObj.putOpt("did", dto.getDid());
            dataObj.putOpt("vaid", dto.getVaid());
            dataObj.putOpt("oaid", dto.getOaid());
            dataObj.putOpt("aaid", dto.getAaid());
            dataObj.putOpt("gaid", dto.getGaid());
            dataObj.putOpt("guid", dto.getGuid());
            dataObj.putOpt("asid", dto.getAsid());
            dataObj.putOpt("cm", dto.getCm());
            dataObj.putOpt("et", dto.getEt());
            dataObj.putOpt("svs", dto.getSvs());
            dataObj.putOpt("p", dto.getP());
            dataObj.putOpt("rom", dto.getRom());
            dataObj.putOpt("custom", dto.getCustom());
            dataObj.putOpt("s1Time", dto.getS1Time());
            dataObj.putOpt("s1Type", dto.getS1Type());
            dataObj.putOpt("s2Time", dto.getS2Time());
            dataObj.putOpt("s2Type", dto.getS2Type());
            dataObj.putOpt("sdk", dto.getSdk());
            dataObj.putOpt("implVer", dto.getImplVer());
            dataObj.putOpt("mpkg", dto.getMpkg());
            dataObj.putOpt("mvc", dto.getMvc());
            dataObj.putOpt("mvn", dto.getMvn());
            dataObj.putOpt("ps", dto.getPs());
            dataObj.putOpt("tier", dto.getTier());
            dataObj.putOpt("osn", dto.getOsn());
            dataObj.putOpt("osv", dto.getOsv());
            dataObj.putOpt("e", dto.getE());
            dataObj.putOpt("mid", dto.getMid());
            dataObj.putOpt("sn", dto.getSn());
            dataObj.putOpt("ec", dto.getExtCom());
            // Events are cast the same way as modules in requestConfigDto2json; a wrong element
            // type or a null element fails the whole conversion to null.
            List events = dto.getEvents();
            if (!ParamUtil.isCollectionEmpty(events)) {
                JSONArray eventArray = new JSONArray();
                Iterator eventIterator = events.iterator();
                while (eventIterator.hasNext()) {
                    Object item = eventIterator.next();
                    PostEventDataDto.PostEvent event = (PostEventDataDto.PostEvent)item;
                    JSONObject eventObj = new JSONObject();
                    eventObj.putOpt("did", event.getDid());
                    eventObj.putOpt("sn", event.getSn());
                    eventObj.putOpt("vaid", event.getVaid());
                    eventObj.putOpt("aaid", event.getAaid());
                    eventObj.putOpt("oaid", event.getOaid());
                    eventObj.putOpt("gaid", event.getGaid());
                    eventObj.putOpt("guid", event.getGuid());
                    eventObj.putOpt("asid", event.getAsid());
                    eventObj.putOpt("e", event.getE());
                    eventObj.putOpt("status", event.getStatus());
                    eventObj.putOpt("reason", event.getReason());
                    eventObj.putOpt("eventId", event.getEventId());
                    eventObj.putOpt("sct", event.getSct());
                    // params and preParams are stored as whatever objects the event returns,
                    // without passing through map2json or checkJsonObject.
                    eventObj.putOpt("params", event.getParams());
                    eventObj.putOpt("sid", event.getSid());
                    eventObj.putOpt("tid", event.getTid());
                    eventObj.putOpt("st", event.getSt());
                    eventObj.putOpt("to", event.getTo());
                    eventObj.putOpt("no", event.getNo());
                    eventObj.putOpt("type", event.getType());
                    eventObj.putOpt("ms", event.getMs());
                    eventObj.putOpt("duration", event.getDuration());
                    eventObj.putOpt("preParams", event.getPreParams());
                    eventObj.putOpt("rid", event.getRid());
                    if (eventObj.length() > 0) {
                        eventArray.put(eventObj);
                    }
                }
                // If every event was empty the array becomes null and events is omitted.
                dataObj.putOpt("events", checkJsonArray(eventArray));
            }
            return checkJsonString(dataObj);
        } catch (Exception e) {
            LogUtil.e(TAG, " postEventDataDto2json error ", e);
            return null;
        }
    }

    /**
     * The raw map is handed to the Long-typed map2jsonObject; null for an empty map, otherwise
     * compact object text.
     */
    public static String map2Str(Map map) {
        return checkJsonString(map2jsonObject(map));
    }

    /**
     * Takes any raw map; null or empty gives null, and a construction failure is logged and also
     * gives null.
     */
    public static JSONObject map2json(Map map) {
        if (ParamUtil.isMapEmpty(map)) {
            return null;
        }
        try {
            return checkJsonObject(new JSONObject(map));
        } catch (Exception e) {
            LogUtil.e(TAG, " map2jsonObject error ", e);
        }
        return null;
    }

    /**
     * Copies the map into a new JSONObject; null when the map is empty, so callers can pass the
     * result to putOpt and have the key omitted. Example: {a=3} gives {"a":3}.
     */
    public static JSONObject map2jsonObject(Map<String, Long> map) {
        if (ParamUtil.isMapEmpty(map)) {
            return null;
        }
        try {
            return checkJsonObject(new JSONObject(map));
        } catch (Exception e) {
            LogUtil.e(TAG, " map2jsonObject error ", e);
        }
        return null;
    }

    /**
     * Text form of map2jsonObject, null for an empty map.
     */
    public static String map2jsonStr(Map<String, Long> map) {
        return checkJsonString(map2jsonObject(map));
    }


    // Quality info to map
    public static Map<String, String> quality2map(QualityInfo info) {
        // A null info gives null here, unlike toMap, which returns an empty map for null.
        if (info == null) {
            return null;
        }
        try {
            Map<String, String> map = new HashMap<>();
            // Flat fields are stored as text via String.valueOf, so a count of 0 is stored as "0";
            // mid and aid are added only when non-empty.
            map.put("fcm", String.valueOf(info.getFsCum()));
            map.put("ftd", String.valueOf(info.getFsTd()));
            map.put("uss", String.valueOf(info.getUploadSuccessSum()));
            map.put("frq", String.valueOf(info.getFrequent()));
            if (!TextUtils.isEmpty(info.getModuleId())) {
                map.put("mid", String.valueOf(info.getModuleId()));
            }
            if (!TextUtils.isEmpty(info.getAppModuleId())) {
                map.put("aid", String.valueOf(info.getAppModuleId()));
            }
            map.put("fd", String.valueOf(info.getFileDataThreshold()));
            map.put("fw", String.valueOf(info.getFileWifiThreshold()));
            map.put("t", String.valueOf(info.getTime()));
            map.put("ts", String.valueOf(info.getEventTriggerSum()));
            map.put("du", String.valueOf(info.getDelayUploadTime()));
            map.put("tu", String.valueOf(info.getTriggerUploadSize()));
            map.put("st", String.valueOf(info.getSaveNumThreshold()));
            map.put("cs", String.valueOf(info.getCurrentStorageSum()));
            map.put("mt", String.valueOf(info.getDataThreshold()));
            map.put("wt", String.valueOf(info.getWifiThreshold()));
            map.put("ar", String.valueOf(info.getAlertReason()));
            // This map carries no sv or rsv entry; those appear only in qualityInfo2json.
            map.put("tc", String.valueOf(info.getThreadCount()));
            // map put object
            CryptFailureInfo cryptFailureInfo = info.getCryptFailureInfo();
            // Nested records are stored as JSON text under cf, mi, pf, uf, ug, d, um, uw and ci.
            // The helpers already return null for an empty object, and since putOpt keeps zeros, a
            // non-null record whose counters are all zero still adds its key.
            if (cryptFailureInfo != null) {
                JSONObject cryptMap = getCryptFailureInfo(cryptFailureInfo);
                if (cryptMap != null && cryptMap.length() > 0) {
                    // The nested value is a string, not an object, and json2qualityInfo reads
                    // nested records with optJSONObject, so this map is a separate form that
                    // json2qualityInfo does not read back.
                    String json = cryptMap.toString();
                    if (!TextUtils.isEmpty(json)) {
                        map.put("cf", json);
                    }
                }
            }
            ModuleFailureInfo moduleFailureInfo = info.getModuleFailureInfo();
            if (moduleFailureInfo != null) {
                JSONObject moduleMap = getModuleFailureInfo(moduleFailureInfo);
                if (moduleMap != null && moduleMap.length() > 0) {
                    String json = moduleMap.toString();
                    if (!TextUtils.isEmpty(json)) {
                        map.put("mi", json);
                    }
                }
            }
            ParamFailureInfo paramFailureInfo = info.getParamFailureInfo();
            if (paramFailureInfo != null) {
                JSONObject paramMap = getParamFailureInfo(paramFailureInfo);
                if (paramMap != null && paramMap.length() > 0) {
                    String json = paramMap.toString();
                    if (!TextUtils.isEmpty(json)) {
                        map.put("pf", json);
                    }
                }
            }
            UploadFailureInfo uploadFailureInfo = info.getUploadFailureInfo();
            if (uploadFailureInfo != null) {
                JSONObject uploadMap = getUploadFailureInfo(uploadFailureInfo);
                if (uploadMap != null && uploadMap.length() > 0) {
                    String json = uploadMap.toString();
                    if (!TextUtils.isEmpty(json)) {
                        map.put("uf", json);
                    }
                }
            }
            UpgradeFailureInfo upgradeFailureInfo = info.getUpgradeFailureInfo();
            if (upgradeFailureInfo != null) {
                JSONObject upgradeMap = getUpgradeFailureInfo(upgradeFailureInfo);
                if (upgradeMap != null && upgradeMap.length() > 0) {
                    String json = upgradeMap.toString();
                    if (!TextUtils.isEmpty(json)) {
                        map.put("ug", json);
                    }
                }
            }
            DiscardInfo discardInfo = info.getDiscardInfo();
            if (discardInfo != null) {
                JSONObject discardMap = getDiscardInfo(discardInfo);
                if (discardMap != null && discardMap.length() > 0) {
                    String json = discardMap.toString();
                    if (!TextUtils.isEmpty(json)) {
                        map.put("d", json);
                    }
                }
            }
            // The same NetworkUsedInfo writer serves both data and wifi usage, stored under um and
            // uw.
            NetworkUsedInfo dataUsed = info.getDataUsed();
            if (dataUsed != null) {
                JSONObject dataUsedMap = getNetworkUsedInfo(dataUsed);
                if (dataUsedMap != null && dataUsedMap.length() > 0) {
                    String json = dataUsedMap.toString();
                    if (!TextUtils.isEmpty(json)) {
                        map.put("um", json);
                    }
                }
            }
            NetworkUsedInfo wifiUsed = info.getWifiUsed();
            if (wifiUsed != null) {
                JSONObject wifiUsedMap = getNetworkUsedInfo(wifiUsed);
                if (wifiUsedMap != null && wifiUsedMap.length() > 0) {
                    String json = wifiUsedMap.toString();
                    if (!TextUtils.isEmpty(json)) {
                        map.put("uw", json);
                    }
                }
            }
            ConfigFailureInfo configFailureInfo = info.getConfigFailureInfo();
            if (configFailureInfo != null) {
                JSONObject configMap = getConfigFailureInfo(configFailureInfo);
                if (configMap != null && configMap.length() > 0) {
                    String json = configMap.toString();
                    if (!TextUtils.isEmpty(json)) {
                        map.put("ci", json);
                    }
                }
            }
            return map;
        } catch (Exception e) {
            LogUtil.e(TAG, " quality2map error ", e);
            return null;
        }


    }

    /**
     * Null and empty both map to null, so callers never get "{}" from it.
     */
    private static String checkJsonString(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        if (jsonObject.length() == 0) {
            return null;
        }
        return jsonObject.toString();
    }

    /**
     * check json string
     */
    private static String checkJsonString(JSONArray jsonArray) {
        // Array counterpart of the method above; it never returns "[]".
        if (jsonArray == null) {
            return null;
        }
        if (jsonArray.length() == 0) {
            return null;
        }
        return jsonArray.toString();
    }

    /**
     * check jsonArray
     */
    private static JSONArray checkJsonArray(JSONArray jsonArray) {
        // Returns the same array, not a copy, or null when empty, letting putOpt omit the key.
        if (jsonArray == null) {
            return null;
        }
        if (jsonArray.length() == 0) {
            return null;
        }
        return jsonArray;
    }

    /**
     * check jsonObject
     */
    private static JSONObject checkJsonObject(JSONObject jsonObject) {
        // Returns the same object or null when it has no keys, letting putOpt omit the key.
        if (jsonObject == null) {
            return null;
        }
        if (jsonObject.length() == 0) {
            return null;
        }
        return jsonObject;
    }

    /**
     * Non-string values go straight to putOpt, which drops only null; strings are written only
     * when non-empty. Example: checkPut(o, "k", "") writes nothing, checkPut(o, "k", 0L) writes
     * "k":0.
     */
    public static void checkPut(JSONObject json, String key, Object value) throws Exception {
        if (!(value instanceof String)) {
            json.putOpt(key, value);
            return;
        }
        if (TextUtils.isEmpty((String) value)) {
            return;
        }
        json.putOpt(key, value);
    }

    // Quality
    public static QualityInfo json2qualityInfo(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            QualityInfo qualityInfo = new QualityInfo();
            JSONObject jsonObject = new JSONObject(json);
            // Counters use optLong and optInt, so missing or non-numeric values read as 0 instead
            // of failing the parse.
            qualityInfo.setFsCum(jsonObject.optLong("fcm"));
            qualityInfo.setFsTd(jsonObject.optLong("ftd"));
            qualityInfo.setUploadSuccessSum(jsonObject.optLong("uss"));
            qualityInfo.setFrequent(jsonObject.optLong("frq"));
            // mid and aid are set only when present, keeping QualityInfo's initial values
            // otherwise.
            if (jsonObject.has("mid")) {
                qualityInfo.setModuleId(jsonObject.getString("mid"));
            }
            if (jsonObject.has("aid")) {
                qualityInfo.setAppModuleId(jsonObject.getString("aid"));
            }
            qualityInfo.setFileDataThreshold(jsonObject.optLong("fd"));
            qualityInfo.setFileWifiThreshold(jsonObject.optLong("fw"));
            qualityInfo.setTime(jsonObject.optLong("t"));
            qualityInfo.setEventTriggerSum(jsonObject.optLong("ts"));
            qualityInfo.setDelayUploadTime(jsonObject.optLong("du"));
            qualityInfo.setTriggerUploadSize(jsonObject.optLong("tu"));
            qualityInfo.setSaveNumThreshold(jsonObject.optLong("st"));
            qualityInfo.setCurrentStorageSum(jsonObject.optLong("cs"));
            qualityInfo.setDataThreshold(jsonObject.optLong("mt"));
            qualityInfo.setWifiThreshold(jsonObject.optLong("wt"));
            qualityInfo.setAlertReason(jsonObject.optInt("ar"));
            qualityInfo.setThreadCount(jsonObject.optLong("tc"));
            qualityInfo.setStopVCode(jsonObject.optLong("sv"));
            qualityInfo.setReStartVCode(jsonObject.optLong("rsv"));
            // Nested records are read with optJSONObject; a missing key, a string value or an
            // empty object gives a null record.
            qualityInfo.setCryptFailureInfo(getCryptFailureInfo(jsonObject.optJSONObject("cf")));
            qualityInfo.setModuleFailureInfo(getModuleFailureInfo(jsonObject.optJSONObject("mi")));
            qualityInfo.setParamFailureInfo(getParamFailureInfo(jsonObject.optJSONObject("pf")));
            qualityInfo.setUploadFailureInfo(getUploadFailureInfo(jsonObject.optJSONObject("uf")));
            qualityInfo.setUpgradeFailureInfo(getUpgradeFailureInfo(jsonObject.optJSONObject("ug")));
            qualityInfo.setDiscardInfo(getDiscardInfo(jsonObject.optJSONObject("d")));
            qualityInfo.setDataUsed(getNetworkUsedInfo(jsonObject.optJSONObject("um")));
            qualityInfo.setWifiUsed(getNetworkUsedInfo(jsonObject.optJSONObject("uw")));
            qualityInfo.setConfigFailureInfo(getConfigFailureInfo(jsonObject.optJSONObject("ci")));
            return qualityInfo;
        } catch (Exception e) {
            LogUtil.e(TAG, " json2qualityInfo error ", e);
            return null;
        }
    }

    public static String qualityInfo2json(QualityInfo info) {
        try {
            JSONObject qualityInfo = new JSONObject();
            // A null info throws on the first getter and is caught. Nested records are put as
            // objects and a null or empty one is omitted, which is the shape json2qualityInfo
            // reads.
            qualityInfo.putOpt("fcm", info.getFsCum());
            qualityInfo.putOpt("ftd", info.getFsTd());
            qualityInfo.putOpt("uss", info.getUploadSuccessSum());
            qualityInfo.putOpt("frq", info.getFrequent());
            qualityInfo.putOpt("mid", info.getModuleId());
            qualityInfo.putOpt("aid", info.getAppModuleId());
            qualityInfo.putOpt("fd", info.getFileDataThreshold());
            qualityInfo.putOpt("fw", info.getFileWifiThreshold());
            qualityInfo.putOpt("t", info.getTime());
            qualityInfo.putOpt("ts", info.getEventTriggerSum());
            qualityInfo.putOpt("du", info.getDelayUploadTime());
            qualityInfo.putOpt("tu", info.getTriggerUploadSize());
            qualityInfo.putOpt("st", info.getSaveNumThreshold());
            qualityInfo.putOpt("cs", info.getCurrentStorageSum());
            qualityInfo.putOpt("mt", info.getDataThreshold());
            qualityInfo.putOpt("wt", info.getWifiThreshold());
            qualityInfo.putOpt("ar", info.getAlertReason());
            qualityInfo.putOpt("tc", info.getThreadCount());
            qualityInfo.putOpt("sv", info.getStopVCode());
            qualityInfo.putOpt("rsv", info.getReStartVCode());
            qualityInfo.putOpt("cf", getCryptFailureInfo(info.getCryptFailureInfo()));
            qualityInfo.putOpt("mi", getModuleFailureInfo(info.getModuleFailureInfo()));
            qualityInfo.putOpt("pf", getParamFailureInfo(info.getParamFailureInfo()));
            qualityInfo.putOpt("uf", getUploadFailureInfo(info.getUploadFailureInfo()));
            qualityInfo.putOpt("ug", getUpgradeFailureInfo(info.getUpgradeFailureInfo()));
            qualityInfo.putOpt("d", getDiscardInfo(info.getDiscardInfo()));
            qualityInfo.putOpt("um", getNetworkUsedInfo(info.getDataUsed()));
            qualityInfo.putOpt("uw", getNetworkUsedInfo(info.getWifiUsed()));
            qualityInfo.putOpt("ci", getConfigFailureInfo(info.getConfigFailureInfo()));
            // Null only when no field at all was written.
            return checkJsonString(qualityInfo);
        } catch (Exception e) {
            LogUtil.e(TAG, " json2qualityInfo error ", e);
            return null;
        }
    }

    // Config Failure Info
    private static ConfigFailureInfo getConfigFailureInfo(JSONObject jsonObject) throws JSONException {
        // Same counters and keys as getModuleFailureInfo plus the rcr map; null or empty input
        // gives null.
        if (jsonObject == null || jsonObject.length() == 0) {
            return null;
        }
        ConfigFailureInfo info = new ConfigFailureInfo();
        info.setSuccess(jsonObject.optLong("s"));
        info.setSrv500(jsonObject.optLong("s5"));
        info.setSrv400(jsonObject.optLong("s4"));
        info.setServerDataError(jsonObject.optLong("sd"));
        info.setDataParse(jsonObject.optLong("dp"));
        info.setConnectFail(jsonObject.optLong("cf"));
        info.setOthers(jsonObject.optLong("u"));
        info.setSrv501(jsonObject.optLong("sr"));
        // Without a non-empty rcr object the record is returned with requestConfReason left as
        // ConfigFailureInfo starts it.
        JSONObject jsonObject1 = jsonObject.optJSONObject("rcr");
        if (jsonObject1 == null || jsonObject1.length() == 0) {
            return info;
        }
        // The rcr map follows the same rule as json2map, keeping only integral values, but in a
        // HashMap, so key order is not sorted. Example: {"x":4,"y":"z"} gives {x=4}; if no key
        // qualifies an empty map is still set.
        Map<String, Long> requestConfReason = new HashMap<>();
        Iterator iterator = jsonObject1.keys();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            Object value = jsonObject1.get(key);
            if (value instanceof Long || value instanceof Integer) {
                requestConfReason.put(key, Long.parseLong(String.valueOf(value)));
            }
        }
        info.setRequestConfReason(requestConfReason);
        return info;
    }

    private static JSONObject getConfigFailureInfo(ConfigFailureInfo configFailureInfo) throws Exception {
        if (configFailureInfo == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.putOpt("s", configFailureInfo.getSuccess());
        jsonObject.putOpt("s5", configFailureInfo.getSrv500());
        jsonObject.putOpt("s4", configFailureInfo.getSrv400());
        jsonObject.putOpt("sd", configFailureInfo.getServerDataError());
        jsonObject.putOpt("dp", configFailureInfo.getDataParse());
        jsonObject.putOpt("cf", configFailureInfo.getConnectFail());
        jsonObject.putOpt("u", configFailureInfo.getOthers());
        jsonObject.putOpt("sr", configFailureInfo.getSrv501());
        // map2jsonObject returns null for an empty reason map, so rcr is omitted and the reader
        // then leaves requestConfReason unset.
        jsonObject.putOpt("rcr", map2jsonObject(configFailureInfo.getRequestConfReason()));
        return checkJsonObject(jsonObject);
    }

    // Discard Info
    private static DiscardInfo getDiscardInfo(JSONObject jsonObject) {
        if (jsonObject == null || jsonObject.length() == 0) {
            return null;
        }
        DiscardInfo info = new DiscardInfo();
        // All eighteen counters use optLong. The keys r, n, e, de, rs, u, frm, fnp, toof, ecn, eic
        // and dtn match the counter maps in json2discardDetailInfo, while ddn, fne, fnr, fioe,
        // fdiv and pdn exist only in this record.
        info.setReachSaveNumThreshold(jsonObject.optLong("r"));
        info.setNoLeftSpace(jsonObject.optLong("n"));
        info.setEventSizeOverLimit(jsonObject.optLong("e"));
        info.setDbError(jsonObject.optLong("de"));
        info.setReachStNumThreshold(jsonObject.optLong("rs"));
        info.setOthers(jsonObject.optLong("u"));
        info.setFileRetryMax(jsonObject.optLong("frm"));
        info.setFileNoPermission(jsonObject.optLong("fnp"));
        info.setTooFrequently(jsonObject.optLong("toof"));
        info.setEventConfigIsNull(jsonObject.optLong("ecn"));
        info.setEventIsClose(jsonObject.optLong("eic"));
        info.setGetDbError(jsonObject.optLong("dtn"));
        info.setDelDbError(jsonObject.optLong("ddn"));
        info.setFileNotExist(jsonObject.optLong("fne"));
        info.setFileCannotRead(jsonObject.optLong("fnr"));
        info.setFileIOExcetion(jsonObject.optLong("fioe"));
        info.setFileDeleteInvalid(jsonObject.optLong("fdiv"));
        info.setPatternDBError(jsonObject.optLong("pdn"));
        return info;
    }

    private static JSONObject getDiscardInfo(DiscardInfo discardInfo) throws Exception {
        if (discardInfo == null) {
            return null;
        }
        // Writes the same eighteen keys that getDiscardInfo(JSONObject) reads; a key added on one
        // side must be added on the other or it is lost on the round trip.
        JSONObject qualityInfo = new JSONObject();
        qualityInfo.putOpt("r", discardInfo.getReachSaveNumThreshold());
        qualityInfo.putOpt("n", discardInfo.getNoLeftSpace());
        qualityInfo.putOpt("e", discardInfo.getEventSizeOverLimit());
        qualityInfo.putOpt("de", discardInfo.getDbError());
        qualityInfo.putOpt("rs", discardInfo.getReachStNumThreshold());
        qualityInfo.putOpt("u", discardInfo.getOthers());
        qualityInfo.putOpt("frm", discardInfo.getFileRetryMax());
        qualityInfo.putOpt("fnp", discardInfo.getFileNoPermission());
        qualityInfo.putOpt("toof", discardInfo.getTooFrequently());
        qualityInfo.putOpt("ecn", discardInfo.getEventConfigIsNull());
        qualityInfo.putOpt("eic", discardInfo.getEventIsClose());
        qualityInfo.putOpt("dtn", discardInfo.getGetDbError());
        qualityInfo.putOpt("ddn", discardInfo.getDelDbError());
        qualityInfo.putOpt("fne", discardInfo.getFileNotExist());
        qualityInfo.putOpt("fnr", discardInfo.getFileCannotRead());
        qualityInfo.putOpt("fioe", discardInfo.getFileIOExcetion());
        qualityInfo.putOpt("fdiv", discardInfo.getFileDeleteInvalid());
        qualityInfo.putOpt("pdn", discardInfo.getPatternDBError());
        return checkJsonObject(qualityInfo);
    }

    // Upload Failure Info
    private static UploadFailureInfo getUploadFailureInfo(JSONObject jsonObject) {
        if (jsonObject == null || jsonObject.length() == 0) {
            return null;
        }
        UploadFailureInfo info = new UploadFailureInfo();
        // Ten counters, each 0 when absent; n here feeds setNotUploaded, unlike n in the discard
        // and upgrade records.
        info.setNotUploaded(jsonObject.optLong("n"));
        info.setNetErr(jsonObject.optLong("ne"));
        info.setNetNotMatch(jsonObject.optLong("nnm"));
        info.setAuthenticationFail(jsonObject.optLong("af"));
        info.setRateLimit(jsonObject.optLong("rl"));
        info.setOthers(jsonObject.optLong("u"));
        info.setCompress(jsonObject.optLong("cm"));
        info.setThreadPoolDiscarded(jsonObject.optLong("tpd"));
        info.setCrypto(jsonObject.optLong("ct"));
        info.setParamsIllegal(jsonObject.optLong("pi"));
        return info;
    }

    private static JSONObject getUploadFailureInfo(UploadFailureInfo uploadFailureInfo) throws Exception {
        if (uploadFailureInfo == null) {
            return null;
        }
        // Mirror of the reader's ten keys; zero counters are still written, so the result is null
        // only when every getter returns null.
        JSONObject qualityInfo = new JSONObject();
        qualityInfo.putOpt("n", uploadFailureInfo.getNotUploaded());
        qualityInfo.putOpt("ne", uploadFailureInfo.getNetErr());
        qualityInfo.putOpt("nnm", uploadFailureInfo.getNetNotMatch());
        qualityInfo.putOpt("af", uploadFailureInfo.getAuthenticationFail());
        qualityInfo.putOpt("rl", uploadFailureInfo.getRateLimit());
        qualityInfo.putOpt("u", uploadFailureInfo.getOthers());
        qualityInfo.putOpt("cm", uploadFailureInfo.getCompress());
        qualityInfo.putOpt("tpd", uploadFailureInfo.getThreadPoolDiscarded());
        qualityInfo.putOpt("ct", uploadFailureInfo.getCrypto());
        qualityInfo.putOpt("pi", uploadFailureInfo.getParamsIllegal());
        return checkJsonObject(qualityInfo);
    }

    // Upgrade Failure Info: the keys are the bean's serialized names
    private static UpgradeFailureInfo getUpgradeFailureInfo(JSONObject jsonObject) {
        if (jsonObject == null || jsonObject.length() == 0) {
            return null;
        }
        // Keys only mean something inside this record: cf here feeds setCheckUpgradeFail, whereas
        // cf in the config and module records feeds setConnectFail, and um here is a counter while
        // um at the top level holds data usage.
        UpgradeFailureInfo info = new UpgradeFailureInfo();
        info.setGetLockFail(jsonObject.optLong("g"));
        info.setUpgradeMsgErr(jsonObject.optLong("um"));
        info.setNoLeftSpace(jsonObject.optLong("n"));
        info.setCheckUpgradeFail(jsonObject.optLong("cf"));
        info.setDownloadCancel(jsonObject.optLong("dc"));
        info.setDownloadFail(jsonObject.optLong("df"));
        info.setVerifyFail(jsonObject.optLong("v"));
        info.setSuccess(jsonObject.optLong("s"));
        return info;
    }

    private static JSONObject getUpgradeFailureInfo(UpgradeFailureInfo upgradeFailureInfo) throws Exception {
        if (upgradeFailureInfo == null) {
            return null;
        }
        // Writes the eight keys that getUpgradeFailureInfo(JSONObject) reads.
        JSONObject qualityInfo = new JSONObject();
        qualityInfo.putOpt("g", upgradeFailureInfo.getGetLockFail());
        qualityInfo.putOpt("um", upgradeFailureInfo.getUpgradeMsgErr());
        qualityInfo.putOpt("n", upgradeFailureInfo.getNoLeftSpace());
        qualityInfo.putOpt("cf", upgradeFailureInfo.getCheckUpgradeFail());
        qualityInfo.putOpt("dc", upgradeFailureInfo.getDownloadCancel());
        qualityInfo.putOpt("df", upgradeFailureInfo.getDownloadFail());
        qualityInfo.putOpt("v", upgradeFailureInfo.getVerifyFail());
        qualityInfo.putOpt("s", upgradeFailureInfo.getSuccess());
        return checkJsonObject(qualityInfo);
    }

    // Param Failure Info
    private static ParamFailureInfo getParamFailureInfo(JSONObject jsonObject) {
        if (jsonObject == null || jsonObject.length() == 0) {
            return null;
        }
        // Two counters, tee and ex, each 0 when absent; an object with neither still yields a
        // record of zeros.
        ParamFailureInfo info = new ParamFailureInfo();
        info.setTypeErrorExtra(jsonObject.optLong("tee"));
        info.setExtra(jsonObject.optLong("ex"));
        return info;
    }

    private static JSONObject getParamFailureInfo(ParamFailureInfo paramFailureInfo) throws Exception {
        if (paramFailureInfo == null) {
            return null;
        }
        JSONObject qualityInfo = new JSONObject();
        qualityInfo.putOpt("tee", paramFailureInfo.getTypeErrorExtra());
        qualityInfo.putOpt("ex", paramFailureInfo.getExtra());
        return checkJsonObject(qualityInfo);
    }

    // Module Failure Info
    private static ModuleFailureInfo getModuleFailureInfo(JSONObject jsonObject) {
        if (jsonObject == null || jsonObject.length() == 0) {
            return null;
        }
        // Uses the same eight counter keys as getConfigFailureInfo but has no rcr map.
        ModuleFailureInfo info = new ModuleFailureInfo();
        info.setSuccess(jsonObject.optLong("s"));
        info.setSrv500(jsonObject.optLong("s5"));
        info.setSrv400(jsonObject.optLong("s4"));
        info.setServerDataError(jsonObject.optLong("sd"));
        info.setDataParse(jsonObject.optLong("dp"));
        info.setConnectFail(jsonObject.optLong("cf"));
        info.setOthers(jsonObject.optLong("u"));
        info.setSrv501(jsonObject.optLong("sr"));
        return info;
    }

    private static JSONObject getModuleFailureInfo(ModuleFailureInfo moduleFailureInfo) throws Exception {

        if (moduleFailureInfo == null) {
            return null;
        }
        // Writes the eight keys read above; putOpt keeps zero counters.
        JSONObject qualityInfo = new JSONObject();
        qualityInfo.putOpt("s", moduleFailureInfo.getSuccess());
        qualityInfo.putOpt("s5", moduleFailureInfo.getSrv500());
        qualityInfo.putOpt("s4", moduleFailureInfo.getSrv400());
        qualityInfo.putOpt("sd", moduleFailureInfo.getServerDataError());
        qualityInfo.putOpt("dp", moduleFailureInfo.getDataParse());
        qualityInfo.putOpt("cf", moduleFailureInfo.getConnectFail());
        qualityInfo.putOpt("u", moduleFailureInfo.getOthers());
        qualityInfo.putOpt("sr", moduleFailureInfo.getSrv501());
        return checkJsonObject(qualityInfo);
    }

    // Crypt Failure Info
    private static CryptFailureInfo getCryptFailureInfo(JSONObject jsonObject) {
        if (jsonObject == null || jsonObject.length() == 0) {
            return null;
        }
        // Single counter fe; an object lacking fe but holding other keys still yields a record
        // with failEnc 0.
        CryptFailureInfo info = new CryptFailureInfo();
        info.setFailEnc(jsonObject.optLong("fe"));
        return info;
    }

    private static JSONObject getCryptFailureInfo(CryptFailureInfo cryptFailureInfo) throws Exception {
        if (cryptFailureInfo == null) {
            return null;
        }
        JSONObject qualityInfo = new JSONObject();
        qualityInfo.putOpt("fe", cryptFailureInfo.getFailEnc());
        return checkJsonObject(qualityInfo);
    }

    // App Network Used
    private static NetworkUsedInfo getNetworkUsedInfo(JSONObject jsonObject) {
        if (jsonObject == null || jsonObject.length() == 0) {
            return null;
        }
        // Seven counters m, t, f, u, c, h and o, each 0 when absent; used for both the um and uw
        // records.
        NetworkUsedInfo info = new NetworkUsedInfo();
        info.setModule(jsonObject.optLong("m"));
        info.setTotal(jsonObject.optLong("t"));
        info.setFile(jsonObject.optLong("f"));
        info.setUpload(jsonObject.optLong("u"));
        info.setConfig(jsonObject.optLong("c"));
        info.setHotfix(jsonObject.optLong("h"));
        info.setOthers(jsonObject.optLong("o"));
        return info;
    }

    private static JSONObject getNetworkUsedInfo(NetworkUsedInfo networkUsedInfo) throws Exception {
        if (networkUsedInfo == null) {
            return null;
        }
        // Writes the seven keys read above, so data and wifi usage share one layout.
        JSONObject qualityInfo = new JSONObject();
        qualityInfo.putOpt("m", networkUsedInfo.getModule());
        qualityInfo.putOpt("t", networkUsedInfo.getTotal());
        qualityInfo.putOpt("f", networkUsedInfo.getFile());
        qualityInfo.putOpt("u", networkUsedInfo.getUpload());
        qualityInfo.putOpt("c", networkUsedInfo.getConfig());
        qualityInfo.putOpt("h", networkUsedInfo.getHotfix());
        qualityInfo.putOpt("o", networkUsedInfo.getOthers());
        return checkJsonObject(qualityInfo);
    }

    // Param failure detail info
    public static String paramFailureDetailInfo2json(List<ParamFailureDetailInfo> infos) {
        try {
            // An empty list gives null; a null element throws on its first getter and the whole
            // result becomes null.
            if (ParamUtil.isCollectionEmpty(infos)) {
                return null;
            }
            JSONArray array = new JSONArray();
            for (ParamFailureDetailInfo info : infos) {
                JSONObject obj = new JSONObject();
                // Short keys av, v, ei, p and c; nulls are omitted by putOpt.
                obj.putOpt("av", info.getAppVersion());
                obj.putOpt("v", info.getVersion());
                obj.putOpt("ei", info.getEventId());
                obj.putOpt("p", info.getParam());
                obj.putOpt("c", info.getCount());
                // An entry with no fields is skipped; the emptiness check after checkJsonObject
                // repeats the first one.
                if (obj.length() > 0) {
                    JSONObject jsonObject = checkJsonObject(obj);
                    if (jsonObject != null && jsonObject.length() > 0) {
                        array.put(jsonObject);
                    }
                }
            }
            // Null when no entry was kept, otherwise compact array text.
            return checkJsonString(array);
        } catch (Exception e) {
            LogUtil.e(TAG, " paramFailureDetailInfo2json error ", e);
        }
        return null;
    }
}
