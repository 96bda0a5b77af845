/*
 * Handles a config result event by passing its type and expiry time to the widget refresh control.
 * It then reports the event when a secondary widget view exists and the report level is above
 * zero.
 */
package callback;

import app.copilot.SuggestWidgetsModel;
import app.request.ConfigResult;
import app.request.TypeExpireInfo;
import app.suggest.widget.SugWidgetRefreshControl;
import cache.EventCallback;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import dispatch.SugWidgetReporter;

public class ModelCallback implements EventCallback {
    @Override
    public void onEvent(Object eventData) {
        // Other event types, including null, are ignored without any report.
        if (!(eventData instanceof ConfigResult)) {
            return;
        }
        ConfigResult config = (ConfigResult) eventData;
        TypeExpireInfo expInfo = config.getInfo();
        SugWidgetRefreshControl.getInstance().onAieRequestReceived(expInfo.getType(), expInfo.getExpTime());
        if (SuggestWidgetsModel.getInstance().getSecondaryWidgetView() != null &&
                LauncherEnvironmentManager.getInstance().getReportLevel() > 0) {
            // The value is cut to its last path segment and paired with the key.
            SugWidgetReporter.getInstance().reportActionResponse(SugWidgetReporter
                    .getLastPathSegment(config.getValue()), config.getKey());
        }
    }
}
