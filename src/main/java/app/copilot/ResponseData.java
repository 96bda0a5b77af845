/*
 * Plain holder for a response id, its widgets keyed by int, and a response count; every setter
 * stores the value as given.
 */
package app.copilot;

import android.util.SparseArray;

import com.evmerel.launcher2.data.info.ItemInfo;

public class ResponseData {
    public String responseId = "aie_response_invalid_id";
    public SparseArray<ItemInfo> widgets = new SparseArray<>();
    public int responseCount = 0;

    public SparseArray<ItemInfo> getWidgets() {
        return widgets;
    }

    public String getResponseId() {
        return responseId;
    }

    public int getResponseCount() {
        return responseCount;
    }

    public void setWidgets(SparseArray<ItemInfo> widgets) {
        // Unlike AieResponseState.setWidgets, this keeps the caller's array itself, so later
        // changes to it show here, and null can be stored.
        this.widgets = widgets;
    }

    public void setResponseId(String responseId) {
        this.responseId = responseId;
    }

    public void setResponseCount(int responseCount) {
        this.responseCount = responseCount;
    }
}
