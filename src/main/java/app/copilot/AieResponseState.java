/*
 * Keeps one widget's AI response state: the id, widget set and presenter of the latest response,
 * the id and widget set currently shown, and the widget's id and type. Both widget sets are filled
 * by copying entries from the argument, so the caller's array itself is never kept.
 * updateFromWidgetInfo takes the id and type from a WidgetInfo.
 */
package app.copilot;

import android.util.SparseArray;

import com.evmerel.launcher2.data.info.ItemInfo2;
import com.vivo.assistant.vcorewdsdk.entity.WidgetInfo;

import presenter3.AiWidgetPresenter;

/**
 * 记录部件状态
 */
public class AieResponseState {

    /**
     * Placeholder id until setResponseId runs; CopilotState.resetResponseIds writes this same
     * value back.
     */
    public String responseId = "aie_response_invalid_id";

    public SparseArray<ItemInfo2> widgets = new SparseArray<>();

    public AiWidgetPresenter response = null;

    public String shownDataId = "shown_data_invalid_id";

    public final SparseArray<ItemInfo2> shownWidgets = new SparseArray<>();

    public SparseArray<ItemInfo2> getWidgets() {
        return widgets;
    }

    public String getResponseId() {
        return responseId;
    }

    public AiWidgetPresenter getResponse() {
        return response;
    }

    public SparseArray<ItemInfo2> getShownWidgets() {
        return shownWidgets;
    }

    public String getShownDataId() {
        return shownDataId;
    }

    public void setWidgets(SparseArray<ItemInfo2> widgets) {
        // The field is public and not final, so it may have been set to null from outside; it is
        // recreated before the copy.
        if (this.widgets == null) {
            this.widgets = new SparseArray<>();
        }
        // Clearing first leaves only the argument's entries; a null argument throws
        // NullPointerException at widgets.size().
        this.widgets.clear();
        for (int i = 0; i < widgets.size(); i++) {
            // keyAt walks keys in ascending order, so append always adds at the end and the copy
            // stays sorted with the same keys.
            this.widgets.append(widgets.keyAt(i), widgets.valueAt(i));
        }
    }

    public void setResponseId(String responseId) {
        this.responseId = responseId;
    }

    public void setResponse(AiWidgetPresenter response) {
        this.response = response;
    }

    public void setShownWidgets(SparseArray<ItemInfo2> widgets) {
        this.shownWidgets.clear();
        for (int i = 0; i < widgets.size(); i++) {
            this.shownWidgets.append(widgets.keyAt(i), widgets.valueAt(i));
        }
    }

    public void setShownDataId(String shownDataId) {
        this.shownDataId = shownDataId;
    }

    public int widgetId = 0;

    public int widgetType = 0;

    public int getWidgetId() {
        return widgetId;
    }

    public void setWidgetId(int widgetId) {
        this.widgetId = widgetId;
    }

    public void setWidgetType(int widgetType) {
        this.widgetType = widgetType;
    }

    /**
     * info must not be null; only the id and type are taken from it.
     */
    public void updateFromWidgetInfo(WidgetInfo info) {
        setWidgetId(info.getWidgetId());
        setWidgetType(info.getWidgetType());
    }

}
