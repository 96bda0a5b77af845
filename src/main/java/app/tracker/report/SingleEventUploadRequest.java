/*
 * Builds and sends the HTTP request for a batch of stored single-event records. buildPayload turns
 * each record's stored JSON back into an event, copies record and event fields into post objects
 * under shared common params, and serializes them; getPostData sends that text as UTF-8.
 * createConfig uses appId as the request URL and carries the two flags into the server-url
 * settings, and the response is passed on unchanged as a JSONObject.
 */
package app.tracker.report;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.JsonUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.config.ConfigUtils;
import com.vivo.vcodeimpl.db.interf.VersionInfo;
import com.vivo.vcodeimpl.net.PostEventDataDto;

import http.Callback2;
import http.HttpRequest;
import http.JsonIdentity;
import http.ResponseParser;
import http.ServerUrl;

import app.cache.util.EventInfoHelper;
import app.cache.util.EventParamUtil;
import app.cache.util.MapJsonUtil;
import app.quality.QualityManager;
import singledb.SingleRecord;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SingleEventUploadRequest extends HttpRequest<JSONObject> {
    public static final String tag = RuleUtil.genTag(SingleEventUploadRequest.class);
    public final List<SingleRecord> events;
    public final String appId;
    public final VersionInfo versionInfo;
    public boolean compress;
    public boolean encrypt;

    public SingleEventUploadRequest(String moduleId, @NonNull Callback2<JSONObject> callback,
                                    @NonNull List<SingleRecord> events, String appId, VersionInfo versionInfo, boolean compress, boolean encrypt) {
        super(moduleId, null, callback);
        this.events = events;
        this.appId = appId;
        this.versionInfo = versionInfo;
        this.compress = compress;
        this.encrypt = encrypt;
    }

    /**
     * Returns null when start is past the end and clamps end to the length; for a 10-char string,
     * (8, 12) gives the last 2 chars.
     */
    public static String substringSafe(String str, int start, int end) {
        if (start > str.length()) {
            return null;
        }
        if (end > str.length()) {
            return str.substring(start);
        }

        return str.substring(start, end);
    }

    /**
     * 分段打印长长Log
     */
    public static void logInChunks(String payload, int length) {
        int strLen = payload.length();
        if (strLen <= length) {
            LogUtil.d(tag, "upload single list: " + payload);
        } else {
            // The chunk count rounds up: 8000 chars at 3800 gives 2 plus 1 for the 400 left over,
            // printing 0-3800, 3800-7600 and 7600-8000.
            int count = strLen / length;
            if (strLen % length != 0) {
                ++count;
            }
            for (int i = 0; i < count; ++i) {
                String content = substringSafe(payload, i * length, (i + 1) * length);
                LogUtil.d(tag, "upload single list: " + content);
            }
        }
    }

    @NonNull
    @Override
    public ResponseParser<JSONObject> createParser() {
        return new JsonIdentity();
    }

    /**
     * compress feeds setCacheEnabled and encrypt feeds setVerified.
     */
    @NonNull
    @Override
    public ServerUrl createConfig() {
        return new ServerUrl.ServerUrlBuilder().setName("application/octet-stream").setUrl(appId)
                .setCacheEnabled(compress).setDebug(true).setUseHttps(true).setVerified(encrypt).build();
    }

    @Override
    public byte[] getPostData() throws UnsupportedEncodingException {
        String payload = buildPayload();
        if (!TextUtils.isEmpty(payload)) {
            return payload.getBytes("UTF-8");
        }
        return null;
    }

    @Override
    public int getRequestType() {
        return 2;
    }

    /**
     * Records whose stored JSON cannot be parsed are counted as discards with reason 100 and left
     * out, so the posted list can be shorter than events, or even empty.
     */
    public final String buildPayload() {
        LogUtil.i(tag, "upload single " + moduleId);
        PostEventDataDto postEventDataDto = new PostEventDataDto();
        EventInfoHelper.setCommonParams(postEventDataDto, moduleId, versionInfo);
        List<PostEventDataDto.PostEvent> postEventList = new ArrayList<>();
        for (int i = 0; i < events.size(); i++) {
            SingleRecord singleRecord = events.get(i);
            SingleEvent singleEvent = JsonUtil.json2singleEvent(singleRecord.getPackageName());
            if (singleEvent == null) {
                QualityManager.getInstance().onDiscardWithReason(moduleId, 100, singleRecord.getEventId());
            } else {
                Map<String,String> params = singleEvent.getParams();
                // Checked params replace the originals only when the check returns a map.
                Map<String,String> checkedParams = EventParamUtil.checkParams(singleEvent.getModuleId(), singleEvent.getEventId(), params);
                if (null != checkedParams) {
                    params = checkedParams;
                }
                PostEventDataDto.PostEvent postEvent = new PostEventDataDto.PostEvent();
                EventInfoHelper.setEventParams(postEvent, moduleId, singleEvent.getEventId());
                postEvent.setNo(singleRecord.getNo());
                postEvent.setEventId(singleEvent.getEventId());
                postEvent.setRid(singleRecord.getRid());
                postEvent.setDuration(singleEvent.getDuration());
                postEvent.setMs(singleRecord.getMs());
                postEvent.setType(EventInfoHelper.getEventType(singleEvent.getEventId()));
                postEvent.setParams(MapJsonUtil.mapToJsonString(params));
                postEvent.setSct(ConfigUtils.getEventSecurity(moduleId, singleEvent.getEventId()));
                postEvent.setSt(String.valueOf(singleEvent.getStartTime()));
                postEvent.setTo(String.valueOf(singleRecord.getEventTime()));
                postEventList.add(postEvent);
            }
        }

        postEventDataDto.setEvents(postEventList);
        String payload = JsonUtil.postEventDataDto2json(postEventDataDto);
        // The full payload is printed, in 3800-char chunks, only in the sensitive-log test mode.
        if (TestUtil.isLogSensitiveTestMode()) {
            logInChunks(payload, 3800);
        }
        return payload;
    }


}
