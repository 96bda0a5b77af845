/*
 * Builds a list of StatusBean from the "data" array of a response, using StatusBean.parseData on
 * each element. The list stays null when no array is present, and a fresh list replaces the old
 * one each time an array is parsed.
 */
package com.vivo.aisdk.scenesys.model.response;

import com.vivo.aisdk.scenesys.model.ApiResponse;
import com.vivo.aisdk.scenesys.model.base.ISceneResult;
import com.vivo.aisdk.scenesys.model.base.StatusBean;
import com.vivo.aisdk.support.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 用户状态列表返回
 * */
public class StatusBeanListInfo extends ISceneResult {
    private static final String TAG = "StatusBeanList";

    private ArrayList<StatusBean> mList;

    public StatusBeanListInfo(ApiResponse response) {
        super(response);
    }

    public ArrayList<StatusBean> getStatusBeanList() {
        return mList;
    }

    @Override
    public void parseData(JSONObject dataJson) {
        JSONArray jsonArray = dataJson.optJSONArray("data");
        LogUtils.d(TAG, "jsonArray = " + jsonArray);
        if (jsonArray != null) {
            try {
                mList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    StatusBean statusBean = StatusBean.parseData(jsonArray.getJSONObject(i));
                    // Elements that parse to null are dropped, so the list can be shorter than the
                    // array.
                    if (statusBean != null) {
                        mList.add(statusBean);
                    }
                }
            } catch (Exception e) {
                // A non-object element stops parsing there; beans added before it are kept.
                LogUtils.e(TAG, "parseData error = " + e.getMessage());
            }
        }
    }
}
