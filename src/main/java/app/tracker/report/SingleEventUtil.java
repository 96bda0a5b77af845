/*
 * Turns a single event into a storable record and starts its upload. buildRecord stores the toJson
 * output in the record and adds the main-SIM value, network subtype, size, net limit, version JSON
 * and a random delay. startUpload checks its arguments and sends a SingleEventUploadRequest,
 * reporting bad input through the callback.
 */
package app.tracker.report;

import android.text.TextUtils;

import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcodecommon.DeviceUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.net.NetworkUtils;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.db.interf.VersionInfo;

import http.Callback2;

import app.quality.QualityManager;
import app.cache.util.EventInfoHelper;
import app.cache.util.MapJsonUtil;
import singledb.SingleRecord;

import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleEventUtil {

    public static final String tag = RuleUtil.genTag(SingleEventUtil.class);

    /**
     * Returns null when serialization fails, after counting a discard with reason 100.
     */
    public static SingleRecord buildRecord(SingleEvent singleEvent) {
        SingleRecord record;
        // An event without a rid gets a record from the no-argument constructor; otherwise the rid
        // is kept.
        if (TextUtils.isEmpty(singleEvent.getRid())) {
            record = new SingleRecord();
        } else {
            record = new SingleRecord(singleEvent.getRid());
        }
        record.setModuleId(singleEvent.getModuleId());
        record.setEventId(singleEvent.getEventId());
        // The event time is the moment the record is built, not the event's start time.
        long eventTime = System.currentTimeMillis();
        record.setEventTime(eventTime);

        String jsonStr = SingleEventUtil.toJson(singleEvent);
        if (jsonStr == null) {
            QualityManager.getInstance().onDiscardWithReason(singleEvent.getModuleId(), 100, record.getEventId());
            return null;
        }
        record.setPackageName(jsonStr);
        record.setMs(DeviceUtil.getMainSim(TrackerConfigImpl.getInstance().getContext()));
        record.setNo(String.valueOf(NetworkUtils.getNetWorkSubType()));
        // The size is the JSON length in bytes of the platform default charset, and reportFromDb
        // adds it up for its batch limit.
        int size = jsonStr.getBytes().length;
        record.setSize(size);

        int eipUpdateSwitch = 1;
        int random = 0;
        ModuleConfig.EventConfig eventConfig = ConfigManager.getInstance().getEventConfig(record.getModuleId(), record.getEventId());
        // Without an event config, the net limit is 1.
        if (eventConfig == null) {
            record.setNetLimit(eipUpdateSwitch);
        } else {
            record.setNetLimit(eventConfig.getNetTypeInt());
        }

        //插入版本信息
        String versionInfo = EventInfoHelper.getJsonVersionInfo(singleEvent.getModuleId());
        record.setVersionInfo(versionInfo);

        Map<String,String> params = singleEvent.getParams();
        //随机延时上报
        String regularReportTime = "_vcode_regular_report";
        int delayTime = 0;
        // The param is read as whole hours; a non-numeric value leaves 0, and a positive delay
        // from the event config overrides it.
        if (params != null && params.containsKey(regularReportTime)) {
            try {
                String delayStr = params.get(regularReportTime);
                delayTime = Integer.parseInt(delayStr);
            } catch (NumberFormatException e) {
                LogUtil.e(tag, "parse delay time error!");
            }
        }

        if (eventConfig != null && eventConfig.getRandomDelay() > 0) {
            delayTime = eventConfig.getRandomDelay();
        }

        // Clamped to 0..12 hours, then a uniform delay in milliseconds is drawn. For example, 2
        // hours gives nextInt(7200000), so anything from 0 to just under 2 h, while 0 gives no
        // delay.
        if (delayTime < 0) {
            delayTime = 0;
        } else if (delayTime > 12) {
            delayTime = 12;
        }
        if (delayTime > 0) {
            random = new Random().nextInt(delayTime * 3600 * 1000);
        }
        LogUtil.d(tag, "set " + singleEvent.getEventId() + " delay " + random);
        record.setDelayTime(random);
        return record;
    }

    public static void startUpload(String moduleId, List<SingleRecord> singleRecordList,
                                   String appId, VersionInfo versionInfo, Callback2<JSONObject> callback, boolean compress, boolean encrypt) {
        // A null callback returns silently because there is nothing to report the error to.
        if (callback == null) {
            return;
        }
        // Illegal input is reported as error 6, and no request is sent.
        if (!RuleUtil.isLegalModuleId(moduleId) || singleRecordList == null || singleRecordList.isEmpty() || TextUtils.isEmpty(appId)) {
            callback.onError(6, "report params illegal!");
            return;
        }
        LogUtil.d(tag, "reportSingleDataList " + appId);
        new SingleEventUploadRequest(moduleId, callback, singleRecordList, appId, versionInfo, compress, encrypt).send();
    }

    /**
     * Stores every param from getAllParams, not just those from getParams; a JSONException gives
     * null.
     */
    public static String toJson(SingleEvent singleEvent) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mModuleId", singleEvent.getModuleId());
            jsonObject.put("mEventId", singleEvent.getEventId());
            jsonObject.put("mStartTime", singleEvent.getStartTime());
            jsonObject.put("mDuration", singleEvent.getDuration());
            Object mapParam = MapJsonUtil.mapToJson(singleEvent.getAllParams());
            jsonObject.put("mParams", mapParam);
            jsonObject.put("mRid", singleEvent.getRid());

        } catch (JSONException e) {
            return null;
        }
        return jsonObject.toString();
    }

}
