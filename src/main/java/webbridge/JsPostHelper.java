/*
 * Prepares report data sent by web-page script for posting. handleJsRequest is the entry point:
 * data from a host outside DOMAIN_WHITELIST is only wrapped with version "1". Data from a listed
 * host goes through buildJsPostData, which parses the args JSON array and calls addCommonParams to
 * add a "vcodesdk" object of environment fields and requested identifiers, then wraps the result
 * with version "4". Host matching uses the static whitelist, and environment values come from the
 * TrackerConfigImpl singleton's context.
 */
package webbridge;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.JsonUtil;
import com.vivo.vcodecommon.PackageUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.core.ModuleIdManager;
import com.vivo.vcodeimpl.db.interf.VersionInfo;
import com.vivo.vcodeimpl.identifier.IdentifierManager;
import com.vivo.vcodeimpl.net.PostEventDataDto;

import app.cache.util.EventInfoHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于js的上报接口
 */
public class JsPostHelper {

    public static final String LOG_TAG = RuleUtil.genTag(JsPostHelper.class);

    /**
     * Host suffixes checked by isTrustedHost; each begins with a dot, so only subdomains match,
     * never the bare domain.
     */
    public static final List<String> DOMAIN_WHITELIST = new ArrayList<>();

    static {
        DOMAIN_WHITELIST.add(".site-one.example");
        DOMAIN_WHITELIST.add(".site-two.example");
        DOMAIN_WHITELIST.add(".site-three.example");
        DOMAIN_WHITELIST.add(".site-four.example");
        DOMAIN_WHITELIST.add(".site-five.example");
        DOMAIN_WHITELIST.add(".site-six.example");
    }

    /**
     * Returns null for null data, and for a listed host when no TrackerConfigImpl instance exists;
     * the raw args are logged only in sensitive-log test mode.
     */
    public static String handleJsRequest(String url, String data, String args) {
        if (data == null) {
            return null;
        }

        if (TestUtil.isLogSensitiveTestMode()) {
            LogUtil.d(LOG_TAG, "js origin args:" + args);
        }

        if (!isTrustedHost(url)) {
            return wrapPostData(data);
        }
        TrackerConfigImpl config = TrackerConfigImpl.getInstance();
        if (config == null) {
            return null;
        }
        return buildJsPostData(config.getContext(), data, args);
    }

    /**
     * Builds {"data": data, "ver": "1"}, the form used when no common parameters are added;
     * returns null if a JSON put fails.
     */
    public static String wrapPostData(String data) {
        JSONObject jsonRet = new JSONObject();
        try {
            jsonRet.put("data", data);
            jsonRet.put("ver", "1");
            return jsonRet.toString();
        } catch (JSONException e) {
            LogUtil.e(LOG_TAG, "pack post string error." + e.getMessage());
        }
        return null;
    }

    /**
     * args must be a JSON array string: a parse failure or an empty array returns null, so a
     * listed host gets nothing without at least one arg. The context is only checked for null;
     * addCommonParams reads its own context from TrackerConfigImpl.
     */
    public static String buildJsPostData(Context context, String data, String args) {
        if (context == null || TextUtils.isEmpty(data)) {
            return null;
        }

        JSONArray array = null;
        ArrayList<String> argsList = null;
        try {
            array = new JSONArray(args);
            if (array.length() == 0) {
                LogUtil.d(LOG_TAG, "js args is null, return!");
                return null;
            }
            argsList = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                String tmp = array.optString(i);
                if (tmp != null) {
                    argsList.add(tmp);
                }
            }
        } catch (Exception e) {
            LogUtil.e(LOG_TAG, "add common params exception!", e);
            return null;
        }

        String commonData = null;
        JSONObject jsonRet = null;
        try {
            commonData = addCommonParams(data, argsList);
            // jsonRet contains only data and ver (equal to 4)
            jsonRet = new JSONObject();
            jsonRet.put("data", commonData);
            jsonRet.put("ver", "4");
            return jsonRet.toString();
        } catch (Exception e) {
            LogUtil.e(LOG_TAG, "js handle data error", e);
        }

        return null;
    }

    /**
     * Returns data unchanged when it is empty or not a JSON object, or when any later step throws;
     * it returns null only when the environment object serializes to an empty string. On success
     * the object gains a "vcodesdk" entry holding that serialized environment.
     */
    public static String addCommonParams(String data, ArrayList<String> args) {
        if (TextUtils.isEmpty(data)) {
            return data;
        }
        JSONObject jo = null;
        try {
            jo = new JSONObject(data);
        } catch (Exception e) {
        }
        if (jo == null) {
            return data;
        }

        try {
            PostEventDataDto envDto = new PostEventDataDto();
            String pkg = PackageUtil.getMyModuleId(TrackerConfigImpl.getInstance().getContext());
            VersionInfo versionInfo = EventInfoHelper.getVersionInfo(pkg);
            EventInfoHelper.fillParams(envDto, ModuleIdManager.getModuleInfo(pkg), versionInfo,
                    args);
            for (String arg : args) {
                // An arg marked with "#@#" requests one identifier: the marker is removed and the
                // rest picks the getter, so "oaid#@#" sets the oaid field; unknown names are
                // ignored.
                if (arg.contains("#@#")) {
                    switch (arg.replace("#@#", "")) {
                        case "oaid":  envDto.setOaid(IdentifierManager.getInstance().getOaid()); break;
                        case "vaid":  envDto.setVaid(IdentifierManager.getInstance().getVaid()); break;
                        case "aaid":  envDto.setAaid(IdentifierManager.getInstance().getAaid()); break;
                        case "gaid":  envDto.setGaid(IdentifierManager.getInstance().getGaid()); break;
                        case "did": envDto.setDid(IdentifierManager.getInstance().getDid()); break;
                        case "sn":  envDto.setSn(IdentifierManager.getInstance().getSn()); break;
                        case "e":  envDto.setE(IdentifierManager.getInstance().getEmmcid()); break;
                        case "guid":  envDto.setGuid(IdentifierManager.getInstance().getGuid()); break;
                        case "asid": envDto.setAsid(IdentifierManager.getInstance().getAsid()); break;
                        // not supported now
                        default: break;
                    }
                }
            }
            // These fields are set to null after fillParams, so the values it filled in are not
            // the ones serialized.
            envDto.setMvn(null);
            envDto.setMvc(null);
            envDto.setMid(null);
            envDto.setTr(null);
            envDto.setCm(null);
            String envDtoStr;
            envDto.setAdro(null);
            envDtoStr = JsonUtil.postEventDataDto2json(envDto);
            if (TextUtils.isEmpty(envDtoStr)) {
                LogUtil.e(LOG_TAG, " js postEvent error");
                return null;
            }
            jo.put("vcodesdk", new JSONObject(envDtoStr));
            return jo.toString();
        } catch (Exception e) {
            LogUtil.e(LOG_TAG, "add common params exception.", e);
            return data;
        }
    }

    public static boolean isTrustedHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (host == null) {
            return false;
        }

        for (String h : DOMAIN_WHITELIST) {
            if (host.endsWith(h)) {
                return true;
            }
        }

        return false;
    }

}
