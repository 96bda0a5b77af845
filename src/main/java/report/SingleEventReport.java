/*
 * Builds the UTF-8 JSON body for one SingleEvent: common params keyed by module id, then one event
 * entry with network subtype, event id, duration, main SIM, type, params, start time and rid.
 * Per-event params and BaseReport's status and reason are added to that entry. Device identifiers
 * are attached when available, and null is returned when serialisation yields nothing.
 */
package report;

import android.text.TextUtils;

import com.vivo.vcode.bean.SingleEvent;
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

public class SingleEventReport extends BaseReport {
    public final SingleEvent event;

    public SingleEventReport(SingleEvent event) {
        this.event = event;
    }

    @Override
    public byte[] getPostData() throws UnsupportedEncodingException {
        LogUtil.i("VCode/VisualizationReport", "upload single " + event.getModuleId());
        final PostEventDataDto singleEventDto = new PostEventDataDto();
        EventInfoHelper.setCommonParams(singleEventDto, event.getModuleId(), EventInfoHelper.getVersionInfo(event.getModuleId()));

        final List<PostEventDataDto.PostEvent> singleEventList = new ArrayList<>();
        final Map<String, String> params = event.getParams();
        final PostEventDataDto.PostEvent singleEvent = new PostEventDataDto.PostEvent();

        singleEvent.setNo(String.valueOf(NetworkUtils.getNetWorkSubType()));
        singleEvent.setEventId(event.getEventId());
        // Duration is sent for this event type only; DataEventReport and TraceEventReport set no
        // duration.
        singleEvent.setDuration(event.getDuration());
        singleEvent.setMs(DeviceUtil.getMainSim(TrackerConfigImpl.getInstance().getContext()));
        singleEvent.setType(EventInfoHelper.getEventType(event.getEventId()));
        singleEvent.setParams(MapJsonUtil.mapToJsonString(params));
        singleEvent.setTo(String.valueOf(event.getStartTime()));
        singleEvent.setRid(event.getRid());
        // Event params are set before applyStatusAndReason, so if the helper also sets status or
        // reason, the values written next take their place.
        EventInfoHelper.setEventParams(singleEvent, event.getModuleId(), event.getEventId());
        applyStatusAndReason(singleEvent);

        singleEventList.add(singleEvent);

        // Identifiers are optional here: a null or empty string just leaves ids unset instead of
        // dropping the report, unlike IdentifierReport.
        String identifierJson = EventInfoHelper.buildIdentifierJson();

        if (!TextUtils.isEmpty(identifierJson)) {
            singleEventDto.setIds(identifierJson);
        }

        singleEventDto.setEvents(singleEventList);
        String json = JsonUtil.postEventDataDto2json(singleEventDto);

        LogUtil.d("VCode/VisualizationReport", "upload single list: " + json);

        // A null or empty JSON string gives null instead of an empty byte array.
        if (!TextUtils.isEmpty(json)) {
            return json.getBytes("UTF-8");
        }
        return null;
    }
}
