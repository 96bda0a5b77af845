/*
 * Logs each request status result and sends a statistics event for any non-zero result code.
 */
package callback;

import app.request.StatusResult;
import cache.EventCallback;
import log2.Logger;
import ffpm.StatsReporter;

/**
 * 请求状态回调
 */

public class RequestResultCallback implements EventCallback {
    @Override
    public void onEvent(Object eventData) {
        if (eventData instanceof StatusResult) {
            StatusResult statusResult = (StatusResult) eventData;
            int code = statusResult.getCode();
            Logger.debug("RequestResultCallback", "RequestResultCallback run "
                    + "resCode:" + code + " ,requestId = " + statusResult.getMessage() + " ,message = "
                    + statusResult.getData());
            // Code 0 is only logged. Any other code, e.g. 5, is reported as event name
            // "SugWidgetRequest resCode:5" under id 10015_26.
            if (code != 0) {
                StatsReporter.reportEvent("SugWidgetRequest resCode:" + code, null, "10015_26");
            }
        }
    }
}
