/*
 * Prepares event parameter maps before they are stored. It injects common fields (package, version
 * code, common status JSON, user tag) into single and trace events. It trims parameters that are
 * not on an event's configured whitelist and reports each removed key to QualityManager. It also
 * strips the "_time_exc" marker into a flag on the database entity. checkParams, the two add
 * methods and handleTimeExc all change the caller's map in place.
 */
package app.cache.util;

import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.bean.TraceEvent;
import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.PackageUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.core.ModuleIdManager;
import com.vivo.vcodeimpl.db.interf.BaseDbEntity;

import app.quality.QualityManager;
import debug.DebugLogger;
import status.AieStatusBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class EventParamUtil {
    public static final String TAG = RuleUtil.genTag(EventParamUtil.class);

    /**
     * These keys are appended to an event's whitelist in checkParams, so the common fields
     * injected by the add methods survive the check.
     */
    public static final String[] COMMON_PARAM_KEYS = new String[]{"_app_package", "_app_version_code", "__vcode_fid"
            , "uriId", "uuid", "_vcode_common_status", "_vcode_regular_report", "_user_tag"};

    /**
     * The version code is read from the tracker context on every call and is not cached.
     */
    public static String getAppVersionCodeString() {
        long versionCode = PackageUtil.getAppVersionCode(TrackerConfigImpl.getInstance().getContext());
        return String.valueOf(versionCode);
    }

    /**
     * Builds the key "eventId&moduleVersion&versionCode&key", which is used to report each
     * parameter that was removed; the module version is that of the module's config (empty when
     * the module has none), read back as the version of a ParamFailureDetailInfo.
     */
    public static String buildEventKey(String moduleId, String eventId, String key) {
        ModuleConfig config = ConfigManager.getInstance().getModuleConfig(moduleId);
        String moduleVersion = config != null && config.getModuleVersion() != null ? config.getModuleVersion() : "";
        StringBuilder eventPath = new StringBuilder();
        // Example: event "E1", module version "2", app version code 105 and key "foo" give
        // "E1&2&105&foo".
        eventPath.append(eventId)
                .append("&").append(moduleVersion)
                .append("&").append(getAppVersionCodeString())
                .append("&").append(key);
        return eventPath.toString();
    }

    /**
     * perform validation on data params according to eventId.
     *
     * @return null for legal data.
     * or else return data with illegal params removed.
     */
    public static Map<String, String> checkParams(String appKey, String traceEventId, Map<String, String> params) {
        if (params == null) {
            return null;
        }
        ModuleConfig.EventConfig eventConfig = ConfigManager.getInstance().getEventConfig(appKey, traceEventId);
        if (eventConfig == null) {
            LogUtil.d(TAG, "checkParams eventConfig == null");
            return null;
        }
        List<String> fields = eventConfig.getParamsName();
        // Trimming only happens when the event config lists parameter names and its check flag is
        // set. Otherwise null is returned, just as for legal data or a missing config.
        if (fields != null && eventConfig.isCheckFlag()) {
            // The common keys are added so that fields injected by addCommonParams are never
            // treated as unknown.
            for (String newKey : COMMON_PARAM_KEYS) {
                fields.add(newKey);
            }
            List<String> deleteItems = new ArrayList<>();
            // The iterator's remove is used so that keys can be dropped while iterating. This
            // trims the caller's map itself, not a copy.
            Iterator<String> it = params.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                if (!fields.contains(key)) {
                    deleteItems.add(EventParamUtil.buildEventKey(appKey, traceEventId, key));
                    it.remove();
                }
            }
            // A non-null return is the same map instance that was passed in, now without the
            // unknown keys.
            if (deleteItems.size() > 0) {
                if (TestUtil.isLogSensitiveTestMode()) {
                    LogUtil.d(TAG, traceEventId + " params check delete: " + deleteItems.size());
                }
                // All removed keys are reported in one call with code 0, each in the buildEventKey
                // form.
                QualityManager.getInstance().onParamFailed(appKey, 0, deleteItems);
                return params;
            }
        }
        return null;
    }

    /**
     * Events with an illegal module id are left untouched. Module type 5 also gets the package
     * name and version code. The common status map is stored as a JSON string, and a null or empty
     * status map adds nothing.
     */
    public static void addCommonParams(SingleEvent event) {
        if (!RuleUtil.isLegalModuleId(event.getModuleId())) {
            return;
        }
        Map<String, String> eventMap = event.getParams();
        if (eventMap == null) {
            eventMap = new HashMap<>();
        }

        if (ModuleIdManager.getModuleType(event.getModuleId()) == 5) {
            eventMap.put("_app_package", TrackerConfigImpl.getInstance().getContext().getPackageName());
            eventMap.put("_app_version_code", String.valueOf(PackageUtil.getAppVersionCode(TrackerConfigImpl.getInstance().getContext())));
        }

        Map<String, String> commonStatusMap = AieStatusBinder.getInstance().getEventParams(event.getModuleId(), event.getEventId());
        if (commonStatusMap != null) {
            JSONObject commonStatusObj = MapJsonUtil.mapToJson(commonStatusMap);
            if (commonStatusObj != null) {
                eventMap.put("_vcode_common_status", commonStatusObj.toString());
            }
        }

        if (userTag != null) {
            eventMap.put("_user_tag", userTag);
        }

        // setParams is needed because a fresh map is created when the event had none.
        event.setParams(eventMap);
    }

    /**
     * Applies the same steps as addCommonParams, but to a TraceEvent, so the two must be kept in
     * step.
     */
    public static void addCommonTraceParams(TraceEvent event) {
        if (!RuleUtil.isLegalModuleId(event.getModuleId())) {
            return;
        }
        Map<String, String> eventMap = event.getParams();
        if (eventMap == null) {
            eventMap = new HashMap<>();
        }

        if (ModuleIdManager.getModuleType(event.getModuleId()) == 5) {
            eventMap.put("_app_package", TrackerConfigImpl.getInstance().getContext().getPackageName());
            eventMap.put("_app_version_code", String.valueOf(PackageUtil.getAppVersionCode(TrackerConfigImpl.getInstance().getContext())));
        }

        Map<String, String> commonStatusMap = AieStatusBinder.getInstance().getEventParams(event.getModuleId(), event.getEventId());
        if (commonStatusMap != null) {
            JSONObject commonStatusObj = MapJsonUtil.mapToJson(commonStatusMap);
            if (commonStatusObj != null) {
                eventMap.put("_vcode_common_status", commonStatusObj.toString());
            }
        }

        if (userTag != null) {
            eventMap.put("_user_tag", userTag);
        }

        event.setParams(eventMap);
    }

    /**
     * The tag is shared by all later events built by the two add methods, and a null tag leaves
     * "_user_tag" out.
     */
    public static String userTag = null;

    public static void setUserTag(String userTag2) {
        userTag = userTag2;
    }

    /**
     * Only the string "1" sets the entity's time-exception flag. Any other non-null value is still
     * removed from the map, so the marker is never stored as a parameter. A null value returns
     * early and leaves the map unchanged.
     */
    public static void handleTimeExc(Map<String, String> paramsMap, BaseDbEntity entity) {
        if (ParamUtil.isMapEmpty(paramsMap)) {
            return;
        }
        Object timeExc = paramsMap.get("_time_exc");
        if (timeExc == null || !(timeExc instanceof String)) {
            return;
        }
        String timeExcStr = (String) timeExc;
        if ("1".equals(timeExcStr)) {
            entity.setTimeExc(1);
            DebugLogger.log(TAG, entity.getEventId() + " time exc");
        }
        paramsMap.remove("_time_exc");
    }
}
