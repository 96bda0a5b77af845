/*
 * Adds a copilot-ready id, a flat list of copilot widgets and a concurrent map of widget arrays by
 * string key to the response state. isResponseSynced compares the ready id with the response id.
 * resetResponseIds sets both to their placeholders, which differ, so right after a reset
 * isResponseSynced returns false.
 */
package app.copilot;

import android.util.SparseArray;

import com.evmerel.launcher2.data.info.ItemInfo2;

import log2.Logger;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public class CopilotState extends AieResponseState {
    public String copilotReadyId = "copilot_ready_data_invalid_id";

    public final ArrayList<ItemInfo2> copilotWidgets = new ArrayList<>();

    public final ConcurrentHashMap<String, SparseArray<ItemInfo2>> widgetsByKey = new ConcurrentHashMap<>();

    public void resetResponseIds() {
        Logger.debug("copilotUpdateIcon", widgetId + " resetResponseId: "
                + " mResponseId = " + responseId
                + " ,mCopilotResponseId = " + copilotReadyId);
        responseId = "aie_response_invalid_id";
        copilotReadyId = "copilot_ready_data_invalid_id";
    }

    public ArrayList<ItemInfo2> getCopilotWidgets() {
        return copilotWidgets;
    }

    /**
     * With clear false, values are appended after those already held, and duplicates are not
     * filtered; the SparseArray keys are dropped.
     */
    public void addWidgets(SparseArray<ItemInfo2> widgets, boolean clear) {
        if (clear) {
            copilotWidgets.clear();
        }
        for (int i = 0; i < widgets.size(); i++) {
            ItemInfo2 itemInfo = widgets.valueAt(i);
            copilotWidgets.add(itemInfo);
        }
    }

    public boolean isResponseSynced() {
        // Objects.equals accepts null on either side; two null ids count as synced.
        return Objects.equals(copilotReadyId, responseId);
    }

    public String getCopilotReadyId() {
        return copilotReadyId;
    }

    public void setCopilotReadyId(String copilotReadyId) {
        this.copilotReadyId = copilotReadyId;
    }

    public ConcurrentHashMap<String, SparseArray<ItemInfo2>> getWidgetsByKey() {
        return widgetsByKey;
    }
}
