/*
 * Turns the "data" array of a response into AppUsageBean entries of package name and count, read
 * through getAppUsageList. The list stays null until parseData meets an array, and a fresh list
 * replaces the old one on each such call.
 */
package com.vivo.aisdk.scenesys.model.response;

import com.vivo.aisdk.scenesys.model.ApiResponse;
import com.vivo.aisdk.scenesys.model.base.AppUsageBean;
import com.vivo.aisdk.scenesys.model.base.ISceneResult;
import com.vivo.aisdk.support.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * App使用情况次数统计返回
 */
public class AppUsageInfo extends ISceneResult {
    private static final String TAG = "AppUsageInfo";

    private ArrayList<AppUsageBean> mAppUsageList;

    public AppUsageInfo(ApiResponse response) {
        super(response);
    }

    public ArrayList<AppUsageBean> getAppUsageList() {
        return mAppUsageList;
    }

    @Override
    public void parseData(JSONObject dataJson) {
        // optJSONArray yields null when "data" is absent or not an array, which leaves the current
        // list untouched.
        JSONArray jsonArray = dataJson.optJSONArray("data");
        LogUtils.d(TAG, "jsonArray = " + jsonArray);
        if (jsonArray != null) {
            try {
                mAppUsageList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject appUsageJson = jsonArray.getJSONObject(i);
                    // Missing fields become "" and 0 through optString and optInt instead of
                    // failing the element.
                    String pkgName = appUsageJson.optString("pkgName");
                    int count = appUsageJson.optInt("count");
                    mAppUsageList.add(new AppUsageBean(pkgName, count));
                }
            } catch (Exception e) {
                // A non-object element ends the loop here; entries read before it stay in the
                // list.
                LogUtils.e(TAG, "parseData error = " + e.getMessage());
            }
        }
    }
}
