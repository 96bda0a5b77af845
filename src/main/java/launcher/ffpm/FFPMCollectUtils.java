/*
 * Turns launcher item data into text for report slots. formatMoreApps builds a JSON array of
 * per-item objects, formatMissApps a " | "-separated list of labels, and toJson a single item's
 * JSON object. Entries whose value is null, or whose title or label is empty, are skipped, and a
 * JSON error is logged rather than thrown.
 */
package launcher.ffpm;

import android.content.pm.LauncherActivityInfo;
import android.text.TextUtils;

import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;

import java.util.HashMap;
import java.util.Map;

import log2.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FFPMCollectUtils {
    /**
     * Map keys are ignored and entries follow HashMap iteration order, which is unspecified. The
     * result is "" rather than "[]" when nothing is added, whether the map is empty or every entry
     * was skipped.
     */
    public static String formatMoreApps(final HashMap<String, AppInfo> map) {
        final JSONArray jsonArray = new JSONArray();
        if (map.size() != 0) {
            for (final Map.Entry<String, AppInfo> entry : map.entrySet()) {
                final AppInfo launcherActivityInfoCompat = entry.getValue();
                if (launcherActivityInfoCompat != null) {
                    if (!TextUtils.isEmpty(launcherActivityInfoCompat.getTitle())) {
                        // Each entry gets its own object so earlier entries are not overwritten.
                        final JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("title", launcherActivityInfoCompat.getTitle());
                            // A null component is written as a single space.
                            jsonObject.put("componentName", launcherActivityInfoCompat.getComponent2() == null ? " " : launcherActivityInfoCompat.getComponent2().toString());
                            jsonObject.put("shortcutId", launcherActivityInfoCompat.getItemId());
                            jsonObject.put("container", launcherActivityInfoCompat.getOrderIndex());
                            jsonObject.put("screenId", launcherActivityInfoCompat.getScreenId());
                            jsonObject.put("type", launcherActivityInfoCompat.getType());
                            jsonObject.put("cellX", launcherActivityInfoCompat.getAttributeType());
                            jsonObject.put("cellY", launcherActivityInfoCompat.getPriority());
                            jsonObject.put("spanX", launcherActivityInfoCompat.getSpanX());
                            jsonObject.put("spanY", launcherActivityInfoCompat.getSpanY());
                            jsonArray.put(jsonObject);
                        } catch (JSONException e) {
                            Logger.error("FFPMCollectUtils", "extractTitleFromShortcutInfo : " + e);
                        }
                    }
                }
            }
        }
        return jsonArray.length() == 0 ? "" : jsonArray.toString();
    }

    /**
     * Each label after the first is preceded by the separator, so labels A and B give "A | B". An
     * empty map, or no usable labels, gives "".
     */
    public static String formatMissApps(HashMap<String, LauncherActivityInfo> hashMap) {
        StringBuilder sb = new StringBuilder();
        if (hashMap.size() > 0) {
            for (Map.Entry<String, LauncherActivityInfo> entry : hashMap.entrySet()) {
                LauncherActivityInfo activityInfoCompat = entry.getValue();
                if (activityInfoCompat != null) {
                    if (!TextUtils.isEmpty(activityInfoCompat.getLabel())) {
                        if (sb.length() != 0) {
                            sb.append(" | ");
                        }
                        sb.append(activityInfoCompat.getLabel());
                    }
                }
            }
        }
        return sb.toString();
    }

    /**
     * A null itemInfo yields "{}". On a JSONException the object is still returned, keeping the
     * fields put before the failure.
     */
    public static String toJson(ItemInfo2 itemInfo) {
        JSONObject jsonObject = new JSONObject();
        if (itemInfo != null) {
            try {
                jsonObject.put("title", itemInfo.getTitle());

                jsonObject.put("_id", itemInfo.getItemId());
                jsonObject.put("container", itemInfo.getOrderIndex());
                jsonObject.put("screen", itemInfo.getScreenId());
                jsonObject.put("itemType", itemInfo.getType());
                jsonObject.put("cellX", itemInfo.getAttributeType());
                jsonObject.put("cellY", itemInfo.getPriority());
                jsonObject.put("spanX", itemInfo.getSpanX());
                jsonObject.put("spanY", itemInfo.getSpanY());
                jsonObject.put("componentName", itemInfo.getComponent2() == null ? " " : itemInfo.getComponent2().toString());
            } catch (JSONException e) {
                Logger.error("FFPMCollectUtils", "extractTitleFromShortcutInfo : " + e);
            }
        }
        return jsonObject.toString();
    }
}
