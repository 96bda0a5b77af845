/*
 * Handles a switch change event by storing the normalized status for the AI engine, assistant
 * authority or assistant switch in the launcher environment, chosen by label. It then forces a
 * widget refresh when getAuthorityStatus returns 0. Next it updates every OblaLin UI state. Last,
 * it reports the change if a secondary widget view exists and the report level is above zero.
 */
package callback;

import app.copilot.SuggestWidgetsModel;
import app.request.SwitchRecord;
import app.suggest.util.OblaLinUtils;
import app.suggest.widget.SugWidgetRefreshControl;
import cache.EventCallback;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.vivo.assistant.vcorewdsdk.entity.VCoreSwitch;
import dispatch.SugWidgetReporter;
import log2.Logger;

/**
 * 监听开关变化
 */

public class SwitchChangeCallback implements EventCallback {
    private static final String TAG = "SwitchChangeCallback";
    //开关标签定义
    private static final String ASSISTANT_AUTHORITY = "assistantAuth";
    private static final String ASSISTANT_SWITCH = "assistantSwitch";
    private static final String AIENGINE_SWITCH = "aiengine";

    @Override
    public void onEvent(Object eventData) {
        if (!(eventData instanceof SwitchRecord)) {
            return;
        }
        SwitchRecord switchData = (SwitchRecord) eventData;
        VCoreSwitch vCoreSwitch = switchData.getSwitchInfo();
        String label = vCoreSwitch.getLabel();
        int status = vCoreSwitch.getStatus();
        Logger.debug(TAG, "switch change label = " + label + " ,status = "
                + status + " ,type = " + vCoreSwitch.getType());
        // 非0/1的状态统一按-1处理
        if (status != 1 && status != 0) {
            status = -1;
        }
        // An unknown label sets no status, but the refresh check, UI update and report below still
        // run.
        switch (label) {
            case AIENGINE_SWITCH:
                LauncherEnvironmentManager.getInstance().setAiEngineStatus(status);
                break;
            case ASSISTANT_AUTHORITY:
                LauncherEnvironmentManager.getInstance().setAssistantAuthStatus(status);
                break;
            case ASSISTANT_SWITCH:
                LauncherEnvironmentManager.getInstance().setAssistantSwitchStatus(status);
                break;
            default:
                break;
        }
        // The force flag is set before the refresh is requested. This check runs on every switch
        // event, not only when a label matched.
        if (LauncherEnvironmentManager.getInstance().getAuthorityStatus() == 0) {
            SugWidgetRefreshControl.getInstance().setForceRefresh(true);
            SugWidgetRefreshControl.getInstance().requestRefresh();
        }
        OblaLinUtils.updateAllOblaLinUiState();
        if (SuggestWidgetsModel.getInstance().getSecondaryWidgetView() != null &&
                LauncherEnvironmentManager.getInstance().getReportLevel() > 0) {
            // The action is cut to its last path segment and paired with the package name.
            SugWidgetReporter.getInstance().reportActionResponse(SugWidgetReporter
                    .getLastPathSegment(switchData.getAction()), switchData.getPkgName());
        }
    }
}
