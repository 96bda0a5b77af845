/*
 * Handles a response event by passing it to the UI update controller. Anything that is not a
 * ResponseWrapper is turned into a load-error report instead. When a secondary widget view exists,
 * the response is reported afterwards.
 */
package callback;

import app.copilot.SuggestWidgetsModel;
import app.request.ResponseWrapper;
import app.suggest.util.RequestResultRecorder;
import app.suggest.widget.SugUiUpdateController;
import log2.Logger;
import cache.EventCallback;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import dispatch.SugWidgetReporter;

/**
 * 暂停状态下只更新内容数据，否则立即开始更新内容
 */
public class ListResponseCallback implements EventCallback {
    @Override
    public void onEvent(Object eventData) {
        // A null event also fails instanceof, so it is reported with error type 1 and then
        // ignored.
        if (!(eventData instanceof ResponseWrapper)) {
            SugWidgetReporter.getInstance().reportLoadError(1,
                    null, null);
            return;
        }
        ResponseWrapper response = (ResponseWrapper) eventData;
        String responseId = response.getCallerId();
        String lastResponseId = RequestResultRecorder.getInstance().getLastId();
        String responseIdPrint = (responseId == null) ? "null" : responseId;
        String lastResponseIdPrint = (lastResponseId == null) ? "null" : lastResponseId;
        Logger.debug("ListResponseCallback", "onResponse: responseId = " + responseIdPrint
                + " , lastResponseId = " + lastResponseIdPrint + " , isPause = "
                + SugUiUpdateController.getInstance().isPaused());
        if (SugUiUpdateController.getInstance().isPaused()) {
            SugUiUpdateController.getInstance().updateContentData(response);
        } else {
            SugUiUpdateController.getInstance().startUpdateContent(response);
        }
        // Reporting needs both a secondary widget view and a report level above zero. The caller
        // name is cut to its last path segment and paired with the response id.
        if (SuggestWidgetsModel.getInstance().getSecondaryWidgetView() != null &&
                LauncherEnvironmentManager.getInstance().getReportLevel() > 0) {
            SugWidgetReporter.getInstance().reportActionResponse(SugWidgetReporter
                    .getLastPathSegment(response.getCallerName()), responseId);
        }
    }
}
