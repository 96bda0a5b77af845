/*
 * Builds the POST request that asks the server for configuration of one module and hands the reply
 * to ConfigResponseParser for the same module id. The module's type, read from ModuleIdManager,
 * drives three things: the URL in createConfig, the type letter in the body, and whether one
 * stored config or all stored configs for the module are described. buildRequestBody and
 * isFullSyncType each look up the ModuleInfo on their own, so both depend on the module still
 * being registered when the request is built and sent. getPostData turns the JSON body into UTF-8
 * bytes, or null when no body could be built.
 */
package app.config2;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.cache.util.EventInfoHelper;

import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.JsonUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.core.ModuleIdManager;
import com.vivo.vcodeimpl.net.RequestConfigDto;

import http.Callback2;
import http.HttpRequest;
import http.ResponseParser;
import http.ServerUrl;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class ConfigRequest extends HttpRequest<List<ModuleConfig>> {

    /**
     * Tag for every log line written by this request.
     */
    public static final String TAG6 = RuleUtil.genTag(ConfigRequest.class);

    /**
     * The module id is passed to the superclass and read back as the inherited moduleId field by
     * createParser, createConfig and buildRequestBody.
     */
    public ConfigRequest(final String moduleId, @NonNull final Callback2<List<ModuleConfig>> listener) {
        super(moduleId, null, listener);
    }

    @NonNull
    @Override
    public ResponseParser<List<ModuleConfig>> createParser() {
        // Passing the same module id lets the parser report an empty reply against this module.
        return new ConfigResponseParser(moduleId);
    }

    @NonNull
    @Override
    public ServerUrl createConfig() {
        // The URL is chosen on each call, so for a module of type 4 it is the full sync URL and
        // for type 1 the ordinary one; an unregistered module counts as not full sync and gets the
        // ordinary URL.
        return new ServerUrl.ServerUrlBuilder()
                .setName("application/json;charset=utf-8")
                .setUrl(isFullSyncType() ? ConfigManager.getFnkConfigUrl() : ConfigManager.getConfigUrl())
                .setCacheEnabled(false)
                .setDebug(false)
                .build();
    }

    @Override
    public byte[] getPostData() throws UnsupportedEncodingException {
        // A null or empty body gives null post data; otherwise the bytes are UTF-8, matching the
        // charset named in createConfig.
        String str = buildRequestBody();
        if (!TextUtils.isEmpty(str)) {
            return str.getBytes("UTF-8");
        }
        return null;
    }

    @Override
    public int getRequestType() {
        return 1;
    }

    public final String buildRequestBody() {
        // Null when the module id is not registered, and the method then returns null with no
        // request body.
        ModuleInfo moduleInfo = ModuleIdManager.getModuleInfo(moduleId);
        LogUtil.i(TAG6, "request config " + moduleInfo);
        if (null == moduleInfo) {
            LogUtil.e(TAG6, "get sendEmptyMessageDelayed string error");
            return null;
        }

        // This local shadows the inherited field, so from here on the id is the one ModuleInfo
        // reports.
        String moduleId = moduleInfo.getModuleId();
        int type = moduleInfo.getType();
        List<ModuleConfig> moduleConfigs = null;
        // "A" stays for types 1, 2 and any unlisted type; types 3, 5 and 4 overwrite it with "F",
        // "K" and "N" and load every stored config for the module instead of one.
        String configStatus = "A";
        switch (type) {
            case 1:
            case 2: {
                // For types 1 and 2 the list holds at most one config and stays null when none is
                // stored.
                ModuleConfig moduleConfig = ConfigManager.getInstance().getModuleConfig(moduleId);
                if (null != moduleConfig) {
                    moduleConfigs = new ArrayList<ModuleConfig>(1);
                    moduleConfigs.add(moduleConfig);
                }
                break;
            }
            case 3:
                moduleConfigs = ConfigManager.getInstance().getModuleConfigs(moduleId);
                configStatus = "F";
                break;
            case 5:
                moduleConfigs = ConfigManager.getInstance().getModuleConfigs(moduleId);
                configStatus = "K";
                break;
            case 4:
                moduleConfigs = ConfigManager.getInstance().getModuleConfigs(moduleId);
                configStatus = "N";
                break;
            default:
                break;
        }

        RequestConfigDto requestConfigDto = new RequestConfigDto();
        EventInfoHelper.setRequestParams(requestConfigDto);
        requestConfigDto.setType(configStatus);
        requestConfigDto.setVs(moduleInfo.getVersionCode());
        LogUtil.d(TAG6, " local moduleConfigs = " + moduleConfigs);
        // Each stored config becomes one entry; load time, report time and version are kept only
        // when the stored version equals the current module version and the config is active. For
        // example a stored version "2" against current "3" sends ctime 0, ptime 0 and mvs "3".
        if (null != moduleConfigs && moduleConfigs.size() != 0) {
            List<RequestConfigDto.RequestModuleDto> moduleDtos = new ArrayList<>();
            for (int i = 0; i < moduleConfigs.size(); i++) {
                ModuleConfig moduleConfig = moduleConfigs.get(i);
                RequestConfigDto.RequestModuleDto moduleDto = new RequestConfigDto.RequestModuleDto();
                if (TextUtils.equals(moduleInfo.getVersionCode(), moduleConfig.getModuleVersion()) && moduleConfig.isActive()) {
                    moduleDto.setCtime(moduleConfig.getLastLoadTime());
                    moduleDto.setPtime(moduleConfig.getLastReportTime());
                    moduleDto.setMvs(moduleConfig.getModuleVersion());
                } else {
                    moduleDto.setCtime(0);
                    moduleDto.setPtime(0);
                    moduleDto.setMvs(moduleInfo.getVersionCode());
                }
                moduleDto.setMid(moduleConfig.getModuleId());
                moduleDtos.add(moduleDto);
            }
            requestConfigDto.setMdls(moduleDtos);
        } else if (type == 1 || type == 2) {
            List<RequestConfigDto.RequestModuleDto> moduleDtos = new ArrayList<>(1);
            RequestConfigDto.RequestModuleDto moduleDto = new RequestConfigDto.RequestModuleDto();
            moduleDto.setCtime(0);
            moduleDto.setPtime(0);
            moduleDto.setMid(moduleInfo.getModuleId());
            moduleDto.setMvs(moduleInfo.getVersionCode());
            moduleDtos.add(moduleDto);
            requestConfigDto.setMdls(moduleDtos);
        }

        String requestParams = JsonUtil.requestConfigDto2json(requestConfigDto);
        // The full body is logged only in sensitive test mode.
        if (TestUtil.isLogSensitiveTestMode())
            LogUtil.i(TAG6, "moduleId = " + moduleId + " requestParams = " + requestParams);
        return requestParams;
    }

    public final boolean isFullSyncType() {
        ModuleInfo moduleInfo = ModuleIdManager.getModuleInfo(moduleId);
        if (moduleInfo == null) return false;
        int type = moduleInfo.getType();
        // These are the same types for which buildRequestBody loads all stored configs.
        return 3 == type || 4 == type || 5 == type;
    }
}
