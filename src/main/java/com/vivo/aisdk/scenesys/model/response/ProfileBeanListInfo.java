/*
 * Builds a list of ProfileBean from the "data" array of a response, using ProfileBean.parseData on
 * each element. The list stays null when no array is present, and a fresh list replaces the old
 * one each time an array is parsed.
 */
package com.vivo.aisdk.scenesys.model.response;

import com.vivo.aisdk.scenesys.model.ApiResponse;
import com.vivo.aisdk.scenesys.model.base.ISceneResult;
import com.vivo.aisdk.scenesys.model.base.ProfileBean;
import com.vivo.aisdk.support.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 用户情景画像列表返回
 */
public class ProfileBeanListInfo extends ISceneResult {
    private static final String TAG = "ProfileBeanList";

    private ArrayList<ProfileBean> mList;

    public ProfileBeanListInfo(ApiResponse response) {
        super(response);
    }

    public ArrayList<ProfileBean> getProfileBeanList() {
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
                    ProfileBean profileBean = ProfileBean.parseData(jsonArray.getJSONObject(i));
                    // Elements that parse to null are dropped, so the list can be shorter than the
                    // array.
                    if (profileBean != null) {
                        mList.add(profileBean);
                    }
                }
            } catch (Exception e) {
                // A non-object element stops parsing there; beans added before it are kept.
                LogUtils.e(TAG, "parseData error = " + e.getMessage());
            }
        }
    }
}
