/*
 * Describes one function call as an id, a function name and an ordered list of ArgsBean arguments,
 * mapped to the JSON keys "id", "function" and "args". The factories build it from Java values,
 * while fromJson and toJson convert it and hand each argument to ArgsBean for its own conversion.
 */
package jsmodel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FunctionsBean {
    public String functionId ;
    public String functionName ;
    /**
     * Starts empty so the factories and parseJson can append without a null check; parseJson
     * appends rather than replaces, so parsing twice into one bean accumulates arguments.
     */
    public List<ArgsBean> args = new ArrayList<>();

    public static FunctionsBean create(String baseModelId, String functionName,
                                       List<ArgsBean> funArgs) {
        FunctionsBean res = new FunctionsBean();
        res.functionId = baseModelId;
        res.functionName = functionName;
        res.args.addAll(funArgs);
        return res;
    }

    public static FunctionsBean createWithArg(String baseModelId, String functionName,
                                       ArgsBean argsBean) {
        FunctionsBean res = new FunctionsBean();
        res.functionId = baseModelId;
        res.functionName = functionName;
        res.args.add(argsBean);
        return res;
    }

    public static FunctionsBean fromJson(JSONObject json) {
        FunctionsBean res = new FunctionsBean();
        res.parseJson(json);
        return res;
    }

    public void parseJson(JSONObject json) {
        if (json == null) {
            return;
        }
        functionId = json.optString("id");
        functionName = json.optString("function");
        JSONArray array = json.optJSONArray("args");
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                // optJSONObject returns null for a non-object element, and ArgsBean.fromJson then
                // returns a bean with null fields, so such an entry still adds an argument.
                args.add(ArgsBean.fromJson(array.optJSONObject(i)));
            }
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject res = new JSONObject();
        res.putOpt("id", functionId);
        res.putOpt("function", functionName);
        JSONArray array = new JSONArray();
        for (ArgsBean arg : args) {
            array.put(arg.toJson());
        }
        // The array is never null, so an empty args list is still written as an empty "args"
        // array.
        res.putOpt("args",array);
        return res;
    }

    @Override
    public String toString() {
        return "FunctionsBean{" +
                "id='" + functionId + '\'' +
                ", function='" + functionName + '\'' +
                ", args=" + args +
                '}';
    }
}
