/*
 * Wraps a single ProfileBean built by ProfileBean.parseData from the response's data object;
 * getProfileBean returns it, or null until parseData has run.
 */
package com.vivo.aisdk.scenesys.model.response;

import com.vivo.aisdk.scenesys.model.ApiResponse;
import com.vivo.aisdk.scenesys.model.base.ISceneResult;
import com.vivo.aisdk.scenesys.model.base.ProfileBean;

import org.json.JSONObject;

/*
 * 用户情景画像返回
 */
public class ProfileBeanInfo extends ISceneResult {
    private ProfileBean mProfileBean;

    public ProfileBeanInfo(ApiResponse response) {
        super(response);
    }

    public ProfileBean getProfileBean() {
        return mProfileBean;
    }

    @Override
    public void parseData(JSONObject dataJson) {
        mProfileBean = ProfileBean.parseData(dataJson);
    }
}
