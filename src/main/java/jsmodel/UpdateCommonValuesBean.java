/*
 * Carries one update record of id, type, value and valueId strings, built with create or read from
 * and written to a JSON object under the same key names. Its toString leaves the value out unless
 * the debug log flag is set.
 */
package jsmodel;

import org.json.JSONException;
import org.json.JSONObject;

import util2.VipcLog;

public final class UpdateCommonValuesBean {
    public String id;
    public String type;
    public String value;
    public String valueId;

    public static UpdateCommonValuesBean create(String id, String type, String value,
                                                String valueId) {
        UpdateCommonValuesBean res = new UpdateCommonValuesBean();
        res.id = id;
        res.type = type;
        res.value = value;
        res.valueId = valueId;
        return res;
    }

    public static UpdateCommonValuesBean fromJson(JSONObject json)  {
        UpdateCommonValuesBean res = new UpdateCommonValuesBean();
        res.parseJson(json);
        return res;
    }

    public void parseJson(JSONObject json) {
        if (json == null) {
            return;
        }
        // Missing keys become empty strings through optString; a null json leaves every field
        // null.
        id = json.optString("id");
        type = json.optString("type");
        value = json.optString("value");
        valueId = json.optString("valueId");
    }

    public JSONObject toJson() throws JSONException {
        JSONObject res = new JSONObject();
        res.putOpt("id", id);
        res.putOpt("type",type);
        res.putOpt("value",value);
        // putOpt skips null values, so a record made by create with a null valueId has no
        // "valueId" key.
        res.putOpt("valueId",valueId);
        return res;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("UpdateCommonValuesBean{");
        sb.append("id='").append(id).append('\'');
        sb.append(", type='").append(type).append('\'');
        sb.append(", valueId='").append(valueId).append('\'');
        // value appears only when VipcLog.sDebugLog is true, keeping it out of ordinary log
        // output.
        if (VipcLog.sDebugLog) {
            sb.append(", value='").append(value).append('\'');
        }
        sb.append('}');
        return sb.toString();
    }
}
