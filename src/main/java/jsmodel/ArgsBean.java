/*
 * Holds one argument as a primitive type name and its value, both kept as strings, and converts it
 * to and from a JSON object with the keys "primitive" and "value".
 */
package jsmodel;

import org.json.JSONException;
import org.json.JSONObject;

public final class ArgsBean {
    public String primitive;
    public String value;//值作为字符串来存进去

    public static ArgsBean create(String primitive, String value) {
        //基本的值的类型,存的时候就是字符串来存
        ArgsBean res = new ArgsBean();
        res.primitive = primitive;
        res.value = value;
        return res;
    }


    public static ArgsBean fromJson(JSONObject json) {
        ArgsBean res = new ArgsBean();
        res.parseJson(json);
        return res;
    }

    public void parseJson(JSONObject json) {
        if (json == null) {
            return;
        }
        // optString gives an empty string for a missing key, so parsed fields are never null; a
        // null json leaves both fields null.
        primitive = json.optString("primitive");
        value = json.optString("value");
    }

    public JSONObject toJson() throws JSONException {
        JSONObject res = new JSONObject();
        res.putOpt("primitive", primitive);
        res.putOpt("value", value);
        return res;
    }

    @Override
    public String toString() {
        return "ArgsBean{" +
                "primitive='" + primitive + '\'' +
                ", value='" + value + '\'' +
                '}';
    }
}
