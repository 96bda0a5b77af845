/*
 * Validates the parameters of one trace upload and starts a TraceUploadRequest for it; every
 * outcome, including bad input, reaches the caller through the callback.
 */
package trace;

import android.text.TextUtils;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.db.interf.VersionInfo;
import com.vivo.vcodeimpl.db.trace.TraceDbEntity;

import http.Callback2;

import java.util.List;

import org.json.JSONObject;

public class ListReporter {
    public static final String tag = RuleUtil.genTag(ListReporter.class);

    public static void reportEntityList(String url,
        final String moduleId,
        List<TraceDbEntity> traceList,
        VersionInfo versionInfo,
        final Callback2<JSONObject> callback, boolean isCompress, boolean isEncrypt) {
        // Without a callback neither outcome could be reported, so the call does nothing.
        if (callback == null) {
            return;
        }

        if (!RuleUtil.isLegalModuleId(moduleId)
            || traceList == null || traceList.isEmpty() || TextUtils.isEmpty(url)) {
            // Rejected input is answered at once with code 6, and no request is built.
            callback.onError(6,
                "report params illegal!");
            return;
        }

        LogUtil.d(tag, "reportSingleDataList");
        TraceUploadRequest request = new TraceUploadRequest(moduleId,
            callback,
            traceList,
            url,
            versionInfo,
            isCompress, isEncrypt);
        // Results arrive later through the callback handed to the request.
        request.send();
    }
}
