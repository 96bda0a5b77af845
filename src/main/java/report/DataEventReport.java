/*
 * Serialises one DataEvent into the UTF-8 JSON body of a report: common module params, then a
 * single event entry with network subtype, main SIM, event type, params as JSON, start time and
 * rid. The status and reason held by BaseReport are added to that entry.
 */
package report;

import android.text.TextUtils;

import com.vivo.vcode.bean.DataEvent;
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

public class DataEventReport extends BaseReport {
    public final DataEvent event;

    public DataEventReport(DataEvent event) {
        this.event = event;
    }

    @Override
    public byte[] getPostData() throws UnsupportedEncodingException {
        LogUtil.i("VCode/VisualizationReport", "upload data " + event.getModuleId());
        final PostEventDataDto dataEventDto = new PostEventDataDto();
        // Common params and version info are both keyed by the event's module id.
        EventInfoHelper.setCommonParams(dataEventDto, event.getModuleId(), EventInfoHelper.getVersionInfo(event.getModuleId()));

        // This list always holds exactly one event.
        final List<PostEventDataDto.PostEvent> dataEventList = new ArrayList<>();
        final Map<String, String> params = event.getParams();
        final PostEventDataDto.PostEvent dataEvent = new PostEventDataDto.PostEvent();

        dataEvent.setNo(String.valueOf(NetworkUtils.getNetWorkSubType()));
        dataEvent.setEventId(event.getEventId());
        dataEvent.setMs(DeviceUtil.getMainSim(TrackerConfigImpl.getInstance().getContext()));
        dataEvent.setType(EventInfoHelper.getEventType(event.getEventId()));
        dataEvent.setParams(MapJsonUtil.mapToJsonString(params));
        // Start time is sent as a decimal string, so 1700 becomes "1700".
        dataEvent.setTo(String.valueOf(event.getStartTime()));
        dataEvent.setRid(event.getRid());
        // Status and reason default to 0 and null unless they are set before getPostData runs.
        applyStatusAndReason(dataEvent);

        dataEventList.add(dataEvent);

        dataEventDto.setEvents(dataEventList);
        String json = JsonUtil.postEventDataDto2json(dataEventDto);

        LogUtil.d("VCode/VisualizationReport", "upload data list: " + json);

        // A null or empty serialisation yields null instead of an empty body.
        if (!TextUtils.isEmpty(json)) {
            return json.getBytes("UTF-8");
        }
        return null;
    }
}
