/*
 * Posts only the device identifier JSON together with the mid given at construction, with no
 * events or common params. getPostData returns null when no identifier JSON is available.
 */
package report;

import android.text.TextUtils;

import com.vivo.vcodecommon.JsonUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.net.PostEventDataDto;

import java.io.UnsupportedEncodingException;

import app.cache.util.EventInfoHelper;

public class IdentifierReport extends BaseReport {
    public final String mid;

    public IdentifierReport(String mid) {
        this.mid = mid;
    }

    @Override
    public byte[] getPostData() throws UnsupportedEncodingException {
        final PostEventDataDto dataEventDto = new PostEventDataDto();
        final String identifierJson = EventInfoHelper.buildIdentifierJson();
        // Checked before the DTO is filled, so a null or empty identifier string means no body at
        // all.
        if(TextUtils.isEmpty(identifierJson)) {
            return null;
        }
        dataEventDto.setIds(identifierJson);
        dataEventDto.setMid(mid);

        String finishedIdentifierJson = JsonUtil.postEventDataDto2json(dataEventDto);

        LogUtil.d("VCode/VisualizationReport", "upload identifierJson list: " + finishedIdentifierJson);

        // UTF-8 is a standard charset, so the declared encoding exception does not occur here.
        if (!TextUtils.isEmpty(finishedIdentifierJson)) {
            return finishedIdentifierJson.getBytes("UTF-8");
        }
        return null;
    }
}
