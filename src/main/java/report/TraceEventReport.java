/*
 * Builds the UTF-8 JSON body for one TraceEvent in the same shape as SingleEventReport, but
 * without duration and with the event's pierce params sent as JSON pre-params. Common params are
 * keyed by module id, identifiers are attached when present, and null is returned when the output
 * is empty.
 */
package report;

import android.text.TextUtils;

import com.vivo.vcode.bean.TraceEvent;
import com.vivo.vcodecommon.DeviceUtil;
import com.vivo.vcodecommon.JsonUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.net.NetworkUtils;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.net.PostEventDataDto;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.cache.util.EventInfoHelper;
import app.cache.util.MapJsonUtil;

public class TraceEventReport extends BaseReport {
    public final TraceEvent event;

    public TraceEventReport(TraceEvent event) {
        this.event = event;
    }

    @Override
    public byte[] getPostData() throws UnsupportedEncodingException {
        LogUtil.i("VCode/VisualizationReport", "upload data " + event.getModuleId());
        final PostEventDataDto traceEventDto = new PostEventDataDto();
        EventInfoHelper.setCommonParams(traceEventDto, event.getModuleId(), EventInfoHelper.getVersionInfo(event.getModuleId()));

        // This list holds this one event only.
        final List<PostEventDataDto.PostEvent> traceEventList = new ArrayList<>();
        final Map<String, String> params = event.getParams();
        final PostEventDataDto.PostEvent traceEvent = new PostEventDataDto.PostEvent();

        traceEvent.setEventId(event.getEventId());
        traceEvent.setType(EventInfoHelper.getEventType(event.getEventId()));
        traceEvent.setNo(String.valueOf(NetworkUtils.getNetWorkSubType()));
        traceEvent.setMs(DeviceUtil.getMainSim(TrackerConfigImpl.getInstance().getContext()));
        traceEvent.setParams(MapJsonUtil.mapToJsonString(params));
        // Pierce params go through the same map-to-JSON conversion as the regular params.
        traceEvent.setPreParams(MapJsonUtil.mapToJsonString(event.getPierceParams()));
        traceEvent.setTo(String.valueOf(event.getStartTime()));
        traceEvent.setRid(event.getRid());
        // Status and reason are applied before EventInfoHelper.setEventParams, the reverse of
        // SingleEventReport, so whatever that helper sets is written last.
        applyStatusAndReason(traceEvent);

        EventInfoHelper.setEventParams(traceEvent, event.getModuleId(), event.getEventId());

        traceEventList.add(traceEvent);

        String identifierJson = EventInfoHelper.buildIdentifierJson();
        // Missing identifiers only leave ids unset; the event is still posted.
        if (!TextUtils.isEmpty(identifierJson)) {
            traceEventDto.setIds(identifierJson);
        }


        traceEventDto.setEvents(traceEventList);
        String json = JsonUtil.postEventDataDto2json(traceEventDto);
        LogUtil.d("VCode/VisualizationReport", "upload single list: " + json);
        // A null or empty JSON string gives null, not an empty array.
        if (!TextUtils.isEmpty(json)) {
            return json.getBytes("UTF-8");
        }
        return null;
    }
}
