/*
 * Posts the device's request parameters as UTF-8 JSON to the configuration address, and
 * ModuleResponseParser turns the reply into id lists keyed by category. The module id given to the
 * constructor goes to the parser and decides whether a body is built at all.
 */
package moduleconfig;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.JsonUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.core.ModuleIdManager;
import com.vivo.vcodeimpl.net.RequestConfigDto;

import app.cache.util.EventInfoHelper;
import http.Callback2;
import http.HttpRequest;
import http.ResponseParser;
import http.ServerUrl;
import worker.ReportPayload;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

public class ModuleInfoRequest extends HttpRequest<Map<String, List<String>>> {
    public ModuleInfoRequest(String moduleId, @NonNull Callback2<Map<String, List<String>>> callback2) {
        super(moduleId, null, callback2);
    }

    public static final String TAG7 = RuleUtil.genTag(ModuleInfoRequest.class);

    @NonNull
    @Override
    public ResponseParser<Map<String, List<String>>> createParser() {
        // Each response is parsed with this request's module id, which the parser reports when the
        // reply has no usable data.
        return new ModuleResponseParser(moduleId);
    }

    @Override
    public String buildUrl(String s, ReportPayload reportPayload) {
        // The configured address is used unchanged, and the payload is ignored.
        return s;
    }

    @NonNull
    @Override
    public ServerUrl createConfig() {
        // Caching and debug are both turned off for this request.
        return new ServerUrl.ServerUrlBuilder()
                .setName("application/json;charset=utf-8")
                .setUrl(ConfigManager.getAllFnkConfigUrl())
                .setCacheEnabled(false)
                .setDebug(false)
                .build();
    }

    @Override
    public byte[] getPostData() throws UnsupportedEncodingException {

        String postStr = buildRequestParams();
        // No body is returned when buildRequestParams yields null or empty, which happens when the
        // module id is unknown.
        if (!TextUtils.isEmpty(postStr)) {
            byte[] data = postStr.getBytes("UTF-8");
            return data;
        }
        return null;
    }

    @Override
    public int getRequestType() {
        return 4;
    }

    public final String buildRequestParams() {
        ModuleInfo moduleInfo = ModuleIdManager.getModuleInfo(moduleId);
        LogUtil.i(TAG7, "request module " + moduleInfo);
        // Module info only decides whether a body is built. The body itself carries device values
        // from EventInfoHelper, not module fields.
        if (moduleInfo != null) {
            RequestConfigDto params = new RequestConfigDto();

            EventInfoHelper.setRequestParams(params);

            String requestParams = JsonUtil.requestConfigDto2json(params);
            // The full body is logged only in the sensitive-logging test mode.
            if(TestUtil.isLogSensitiveTestMode()) {
                LogUtil.i(TAG7, "moduleId = " + moduleInfo.getModuleId() + " requestParams = " + requestParams);
            }
            return requestParams;
        } else {
            LogUtil.e(TAG7, "get post string error");
        }
        return null;
    }
}
