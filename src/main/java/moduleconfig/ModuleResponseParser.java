/*
 * Turns a module configuration reply into id lists under "fids", "nids" and "kids", and records a
 * group for each id in ModuleIdManager. parse runs parseIdArray once per array with one shared
 * group map, then saves the groups. A reply without a usable data object is reported to
 * QualityManager instead.
 */
package moduleconfig;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.core.ModuleIdManager;

import app.quality.QualityManager;
import http.ResponseParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModuleResponseParser implements ResponseParser<Map<String, List<String>>> {
    public static final String TAG = RuleUtil.genTag(ModuleResponseParser.class);

    public final String moduleId;

    public ModuleResponseParser(String moduleId) {
        this.moduleId = moduleId;
    }

    /**
     * Adds each non-empty id to idList and maps it to the id at the latest index that is a
     * multiple of 20. For 45 ids, indices 0-19 map to id 0, 20-39 to id 20, and 40-44 to id 40.
     * The group map goes to ModuleIdManager whenever it holds 20 entries, and once more for any
     * remainder, so it starts empty for the next array. An empty or missing array adds no key to
     * ids.
     */
    public final void parseIdArray(JSONArray idArray, Map<String, List<String>> ids, List<String> idList, Map<String, String> groupMaps, String filed) {
        if (idArray != null && idArray.length() > 0) {
            String group = null;
            for (int i = 0; i < idArray.length(); i++) {
                String id = idArray.optString(i);
                // Empty entries are skipped but still advance the index. An empty id at a multiple
                // of 20 therefore leaves the previous group, or null at index 0, for the ids that
                // follow.
                if (!TextUtils.isEmpty(id)) {
                    idList.add(id);

                    // every 20 ids share the first id of their group
                    if (i % 20 == 0) {
                        group = id;
                    }
                    groupMaps.put(id, group);
                    if (groupMaps.size() == 20) {
                        ModuleIdManager.putGroupMap(groupMaps);
                        groupMaps.clear();
                    }
                }
            }
            if (idList.size() > 0) {
                ids.put(filed, idList);
                if (groupMaps.size() > 0) {
                    ModuleIdManager.putGroupMap(groupMaps);
                    groupMaps.clear();
                }
            }
        }
    }

    @Override
    public Map<String, List<String>> parse(@NonNull JSONObject jo) {
        if(TestUtil.isLogSensitiveTestMode()) {
            LogUtil.i(TAG, "module response = " + jo.toString());
        }
        JSONObject data = jo.optJSONObject("data");
        // A missing or empty data object counts as failure and returns null. Otherwise the map is
        // returned even when all three arrays were empty.
        if (data != null && data.length() != 0) {
            JSONArray fids = data.optJSONArray("fids");
            JSONArray nids = data.optJSONArray("nids");
            JSONArray kids = data.optJSONArray("kids");
            Map<String, List<String>> ids = new HashMap<>();
            List<String> fidList = new ArrayList<>();
            List<String> nidList = new ArrayList<>();
            List<String> kidList = new ArrayList<>();
            Map<String, String> groupMaps = new HashMap<>();
            parseIdArray(fids, ids, fidList, groupMaps, "fids");
            parseIdArray(nids, ids, nidList, groupMaps, "nids");
            parseIdArray(kids, ids, kidList, groupMaps, "kids");
            ModuleIdManager.saveGroupMap();
            return ids;
        } else {
            QualityManager.getInstance().onModuleFailure(moduleId, 3);
        }
        return null;
    }

}
