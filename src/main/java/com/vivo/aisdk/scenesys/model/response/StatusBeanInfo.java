/*
 * Wraps a single StatusBean built by StatusBean.parseData from the response's data object;
 * getStatusBean returns it, or null until parseData has run. The ParcelCreator lint check is
 * silenced for the class.
 */
package com.vivo.aisdk.scenesys.model.response;

import android.annotation.SuppressLint;

import com.vivo.aisdk.scenesys.model.ApiResponse;
import com.vivo.aisdk.scenesys.model.base.ISceneResult;
import com.vivo.aisdk.scenesys.model.base.StatusBean;

import org.json.JSONObject;

/*
 * 用户状态返回
 */
@SuppressLint("ParcelCreator")
public class StatusBeanInfo extends ISceneResult {
    private StatusBean mStatusBean;

    public StatusBeanInfo(ApiResponse response) {
        super(response);
    }

    public StatusBean getStatusBean() {
        return mStatusBean;
    }

    @Override
    public void parseData(JSONObject dataJson) {
        mStatusBean = StatusBean.parseData(dataJson);
    }
}
