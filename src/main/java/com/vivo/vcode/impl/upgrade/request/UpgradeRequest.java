package com.vivo.vcode.impl.upgrade.request;

import android.content.Context;

import com.vivo.vcode.bean.UpgradeInfo;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.net.BaseRequest;
import com.vivo.vcodecommon.net.NetListener;
import com.vivo.vcodecommon.net.UrlConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Asks the upgrade server whether a newer VCodeImpl apk exists. The answer is parsed into an
 * UpgradeInfo, null when the body is not JSON.
 */
public class UpgradeRequest extends BaseRequest<UpgradeInfo> {
    private static final String TAG = RuleUtil.genTag(UpgradeRequest.class);

    private final Context mContext;
    private final UpgradeRequestParams mParams;

    public UpgradeRequest(Context context, UpgradeRequestParams params,
            NetListener<UpgradeInfo> listener) {
        super(new UpgradeUrlConfig(), listener);
        mContext = context;
        mParams = params;
        // A body that is not JSON yields null rather than an exception, so the result can be a
        // null UpgradeInfo.
        mParser = response -> {
            try {
                return new UpgradeInfo(new JSONObject(response));
            } catch (JSONException e) {
                LogUtil.e(TAG, "parse upgrade info error", e);
                return null;
            }
        };
    }

    @Override
    protected Map<String, String> buildParam() {
        // Built anew from the context for every request.
        return mParams.build(mContext);
    }

    private static final class UpgradeUrlConfig extends UrlConfig {
        UpgradeUrlConfig() {
            setMethod(HttpMethod.POST);
            setContentType("application/x-www-form-urlencoded");
        }

        @Override
        protected String getHost() {
            return "vcode-upgrade.example";
        }

        @Override
        protected String getPath() {
            return "/vcode/checkUpgrade";
        }
    }
}
