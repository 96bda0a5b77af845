/*
 * Reports only a status update for one rid. The body holds a single event with rid, status and
 * reason, and no common params or identifiers.
 */
package report;

import android.text.TextUtils;

import com.vivo.vcodecommon.JsonUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.net.PostEventDataDto;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class StatusReport extends BaseReport {
    public final String rid;

    /**
     * Status and reason go through BaseReport's setters so applyStatusAndReason can read them
     * later; for example, status 1 is posted as "1".
     */
    public StatusReport(String rid, int status, String reason) {
        this.rid = rid;
        setStatus(status);
        setReason(reason);
    }

    @Override
    public byte[] getPostData() throws UnsupportedEncodingException {
        LogUtil.i("VCode/VisualizationReport", "upload status " + rid);
        final PostEventDataDto statusDto = new PostEventDataDto();

        final List<PostEventDataDto.PostEvent> statusEventList = new ArrayList<>();
        final PostEventDataDto.PostEvent statusEvent = new PostEventDataDto.PostEvent();

        // Only rid is set before status and reason; every other event field stays unset.
        statusEvent.setRid(rid);
        applyStatusAndReason(statusEvent);

        statusEventList.add(statusEvent);

        statusDto.setEvents(statusEventList);
        String json = JsonUtil.postEventDataDto2json(statusDto);

        LogUtil.d("VCode/VisualizationReport", "upload status list: " + json);

        // A null or empty JSON string yields null instead of a body.
        if (!TextUtils.isEmpty(json)) {
            return json.getBytes("UTF-8");
        }
        return null;
    }
}
