/*
 * Uploads a batch of trace entities as one JSON request body. buildPayload fills a
 * PostEventDataDto with common fields for the module and version, then turns each entity into a
 * PostEvent carrying its checked params, pre-params, timing, session id and trace id. getPostData
 * encodes that JSON as UTF-8, while createConfig and createParser give the HttpRequest base class
 * its endpoint settings and response parser.
 */
package trace;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.JsonUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.config.ConfigUtils;
import com.vivo.vcodeimpl.db.interf.VersionInfo;
import com.vivo.vcodeimpl.db.trace.TraceDbEntity;
import com.vivo.vcodeimpl.net.PostEventDataDto;

import http.Callback2;
import http.HttpRequest;
import http.JsonIdentity;
import http.ResponseParser;
import http.ServerUrl;

import app.cache.util.EventInfoHelper;
import app.cache.util.EventParamUtil;
import app.cache.util.MapJsonUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 轨迹事件上传网络请求接口
 */

public class TraceUploadRequest extends HttpRequest<JSONObject> {

    public static final String TAG4 = RuleUtil.genTag(TraceUploadRequest.class);
    /**
     * Each entity becomes one event in the payload, in list order.
     */
    public final List<TraceDbEntity> entities;

    /**
     * compress feeds setCacheEnabled and encrypt feeds setVerified when createConfig builds the
     * ServerUrl.
     */
    public boolean compress;
    public boolean encrypt;
    public final String endpoint;
    public final VersionInfo versionInfo;

    public TraceUploadRequest(String moduleId, @NonNull Callback2<JSONObject> listener, @NonNull List<TraceDbEntity> entities,
                              String endpoint, VersionInfo versionInfo, boolean compress, boolean encrypt) {
        super(moduleId, null, listener);
        this.entities = entities;
        this.endpoint = endpoint;
        this.versionInfo = versionInfo;
        this.compress = compress;
        this.encrypt = encrypt;
    }

    @NonNull
    @Override
    public ResponseParser<JSONObject> createParser() {
        return new JsonIdentity();
    }

    @NonNull
    @Override
    public ServerUrl createConfig() {
        // The content type stays "application/octet-stream" even though the body is UTF-8 JSON,
        // and debug is always on.
        return new ServerUrl.ServerUrlBuilder()
                .setName("application/octet-stream")
                .setUrl(endpoint)
                .setCacheEnabled(compress)
                .setDebug(true)
                .setVerified(encrypt)
                .build();
    }


    @Override
    public byte[] getPostData() throws UnsupportedEncodingException {

        // A null or empty payload yields a null body instead of zero bytes.
        String json = buildPayload();
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return json.getBytes("UTF-8");
    }

    @Override
    public int getRequestType() {
        return 2;
    }

    public final String buildPayload() {
        LogUtil.i(TAG4, "upload trace " + moduleId);

        PostEventDataDto postEventDataDto = new PostEventDataDto();
        EventInfoHelper.setCommonParams(postEventDataDto, moduleId, versionInfo);

        List<PostEventDataDto.PostEvent> events = new ArrayList<>();

        for (TraceDbEntity entity : entities) {
            Map<String, String> params = entity.getParams();
            // The entity's own module id is used for checking, and the raw params are kept when
            // checkParams returns null.
            Map<String, String> checked = EventParamUtil.checkParams(entity.getModuleId(), entity.getEventId(), params);
            if (checked != null) {
                params = checked;
            }

            PostEventDataDto.PostEvent postEvent = new PostEventDataDto.PostEvent();
            // Event params and security level are looked up with the request's moduleId, whereas
            // param checking above uses each entity's module id.
            EventInfoHelper.setEventParams(postEvent, moduleId, entity.getEventId());
            postEvent.setEventId(entity.getEventId());
            postEvent.setRid(entity.getRid());
            postEvent.setType(EventInfoHelper.getEventType(entity.getEventId()));
            postEvent.setNo(String.valueOf(entity.getNo()));
            postEvent.setMs(String.valueOf(entity.getMs()));
            postEvent.setParams(MapJsonUtil.mapToJsonString(params));
            // These are the "@"-prefixed keys of earlier events that TraceEntityHelper.setup
            // stored.
            postEvent.setPreParams(MapJsonUtil.mapToJsonString(entity.getPreParams()));
            postEvent.setSct(ConfigUtils.getEventSecurity(moduleId, entity.getEventId()));
            postEvent.setTo(String.valueOf(entity.getEventTime()));
            postEvent.setSt(String.valueOf(entity.getStartTime()));
            postEvent.setSid(entity.getSid());
            // The trace id is the dash-joined ids of earlier events in the module, which is null
            // for a module's first event.
            postEvent.setTid(entity.getTraceId());

            events.add(postEvent);
        }

        postEventDataDto.setEvents(events);

        String json = JsonUtil.postEventDataDto2json(postEventDataDto);
        // The full JSON, which may hold event params, is logged only in sensitive-log test mode.
        if (TestUtil.isLogSensitiveTestMode()) {
            LogUtil.i(TAG4, "upload trace event: " + json);
        }

        return json;
    }
}
