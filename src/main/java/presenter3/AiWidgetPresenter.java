/*
 * Presenter between a SuggestPageView and the latest AieResponseState: it stores the state,
 * adjusts the icons of its shown widgets, and pushes the response id and widgets to the view. The
 * icon methods and updateRecommendationIcons do nothing until a state is set. In that case
 * updateRecommendationIcons also logs a warning.
 */
package presenter3;

import android.util.SparseArray;

import app.copilot.AieResponseState;
import app.copilot.CopilotState;
import app.oblalin.SuggestPageView;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.exploredesktop.ui.icon.ShortcutServiceIcon;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import log2.Logger;

public class AiWidgetPresenter {
    private static final String TAG = "AIWidgetPresenter";

    public SuggestPageView listener;

    public AieResponseState widgetInfo = null;

    public AiWidgetPresenter(SuggestPageView view) {
        listener = view;
    }

    /**
     * 设置widgetInfo引用
     */
    public void setWidgetInfo(AieResponseState data) {
        // Null is ignored, so once set the stored state can be replaced but not cleared.
        if (data == null) {
            return;
        }
        widgetInfo = data;
    }

    public AieResponseState getWidgetInfo() {
        return widgetInfo;
    }

    /**
     * 设置图标纹理样式
     */
    public void setIconAlpha(int iconDynamicType) {
        if (widgetInfo != null) {
            SparseArray<ItemInfo2> items = widgetInfo.getShownWidgets();
            for (int i = 0; i < items.size(); i++) {
                if (items.valueAt(i) != null) {
                    ItemIcon icon = items.valueAt(i).getItemIcon();
                    // Skips null entries and ShortcutServiceIcon icons; every other non-null icon
                    // gets the dynamic type.
                    if (!(icon instanceof ShortcutServiceIcon) && icon != null) {
                        icon.setDynamicType(iconDynamicType);
                    }
                }
            }
        }
    }

    /**
     * 设置图标是否可点击
     */
    public void setIconEnabled(boolean iconEnabled) {
        if (widgetInfo != null) {
            SparseArray<ItemInfo2> items = widgetInfo.getShownWidgets();
            for (int i = 0; i < items.size(); i++) {
                ItemInfo2 info = items.valueAt(i);
                // Only AppInfo entries are touched; the instanceof test also rules out null
                // values.
                if (info instanceof AppInfo) {
                    ItemIcon icon = info.getItemIcon();
                    if (icon != null) {
                        icon.setEnabled(iconEnabled);
                    }
                }
            }
        }
    }

    /**
     * 响应数据相关，更新UI界面
     */
    public void updateRecommendationIcons() {
        if (widgetInfo == null) {
            Logger.warn(TAG, "updateRecommendationIcons return because info is null");
            return;
        }
        if (widgetInfo instanceof CopilotState) {
            CopilotState copilotState = (CopilotState) widgetInfo;
            // A CopilotState is shown only once isResponseSynced holds; otherwise the ids are
            // logged and the view is left unchanged.
            if (copilotState.isResponseSynced()) {
                if (listener != null) {
                    listener.showSuggestions(widgetInfo.getResponseId(), widgetInfo.getWidgets());
                }
            }else{
                Logger.debug("copilotUpdateIcon","step 3.5 CopilotWidgetInfo try updateRecommendationIcons but double check failed ,widgetId: "+widgetInfo.getWidgetId()+" ,responseId: "+widgetInfo.getResponseId()+" ,copilotResponseId: " + copilotState.getCopilotReadyId());
            }
        } else {
            // Any other state type is pushed to the view unconditionally, provided a view was
            // given.
            if (listener != null) {
                listener.showSuggestions(widgetInfo.getResponseId(), widgetInfo.getWidgets());
            }
        }
    }


}
