package app.copilot;

import android.util.SparseArray;

import com.evmerel.launcher2.data.info.ItemInfo2;

/**
 * A copy of one widget's suggestion response, taken from its AieResponseState for reporting:
 * the widget's id (kept as the response count), the response id and the suggested items.
 */
public class ResponseData2 {
    public int responseCount = 0;

    /**
     * Marks a response whose id was never set.
     */
    public String responseId = "aie_response_invalid_id";

    public SparseArray<ItemInfo2> widgets = new SparseArray<>();

    public int getResponseCount() {
        return responseCount;
    }

    public void setResponseCount(int responseCount) {
        this.responseCount = responseCount;
    }

    public String getResponseId() {
        return responseId;
    }

    public void setResponseId(String responseId) {
        this.responseId = responseId;
    }

    public SparseArray<ItemInfo2> getWidgets() {
        return widgets;
    }

    /**
     * Keeps the given array itself, not a copy. Null replaces the empty default.
     */
    public void setWidgets(SparseArray<ItemInfo2> widgets) {
        this.widgets = widgets;
    }
}
