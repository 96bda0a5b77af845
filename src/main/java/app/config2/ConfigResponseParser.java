/*
 * Turns the server's config reply, a "data" array, into a list of ModuleConfig objects. An entry
 * whose pstatus or cstatus is "1" is parsed; when only one of the two is "1", the other half is
 * taken from the config already stored locally. Entries with neither flag, or that fail to parse,
 * become a bare ModuleConfig holding just the "mid" and marked for forced update. A missing or
 * empty array is reported to QualityManager with code 3 and gives null; otherwise a list is
 * returned, possibly empty.
 */
package app.config2;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.quality.QualityManager;

import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ConfigUtils;
import com.vivo.vcodeimpl.config.ModuleConfig;

import http.ResponseParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigResponseParser implements ResponseParser<List<ModuleConfig>> {

    public static final String TAG = RuleUtil.genTag(ConfigResponseParser.class);

    public final String tag;

    public ConfigResponseParser(String tag) {
        this.tag = tag;
    }

    @Override
    public List<ModuleConfig> parse(@NonNull JSONObject result) {
        if (TestUtil.isLogSensitiveTestMode())
            LogUtil.i(TAG, "config response = " + result.toString());
        JSONArray data = result.optJSONArray("data");
        // Only this case returns null; a non-empty array whose entries are all dropped gives an
        // empty list.
        if (data == null || data.length() == 0) {
            QualityManager.getInstance().onConfigFailed(tag, 3);
            return null;
        }

        List<ModuleConfig> moduleConfigs = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject data_i = data.optJSONObject(i);
            // Array items that are not JSON objects are skipped.
            if (null == data_i) {
                continue;
            }
            String pstatus = data_i.optString("pstatus");
            String cstatus = data_i.optString("cstatus");

            boolean isPStatusActive = "1".equals(pstatus);
            boolean isCStatusActive = "1".equals(cstatus);
            if (isPStatusActive || isCStatusActive) {
                ModuleConfig moduleConfig = ConfigUtils.moduleConfigFromJson(data_i, false);
                // On a parse failure the entry falls back to a forced update placeholder; an entry
                // with no "mid" is dropped.
                if (null == moduleConfig) {
                    String moduleId = data_i.optString("mid");
                    if (!TextUtils.isEmpty(moduleId)) {
                        moduleConfig = new ModuleConfig(moduleId);
                        moduleConfig.setForceUpdate(true);
                        moduleConfigs.add(moduleConfig);
                    }
                    continue;
                }

                // Exactly one flag is "1" here. With only pstatus, event configs are copied from
                // the local config and enabled is set true only when the local one has none; with
                // only cstatus, the module part comes from the local config. With no local config
                // the parsed one is kept as is.
                if (!isPStatusActive || !isCStatusActive) {
                    ModuleConfig localModuleConfig = ConfigManager.getInstance().getModuleConfig(moduleConfig.getModuleId());
                    if (null != localModuleConfig) {
                        if (isPStatusActive) {
                            LogUtil.d(TAG, "update module config " + localModuleConfig.getModuleId());
                            moduleConfig.setEventConfigs(localModuleConfig.getEventConfigs());
                            moduleConfig.setEnabled(null == localModuleConfig.getEventConfigs());
                        } else {
                            LogUtil.d(TAG, "update events config " + localModuleConfig.getModuleId());
                            moduleConfig.setModule(localModuleConfig.getModule());
                        }
                    }
                }
                moduleConfigs.add(moduleConfig);
            } else {
                // Neither flag is "1", so only the id is kept, marked for forced update.
                String moduleId = data_i.optString("mid");
                if (!TextUtils.isEmpty(moduleId)) {
                    ModuleConfig moduleConfig = new ModuleConfig(moduleId);
                    moduleConfig.setForceUpdate(true);
                    moduleConfigs.add(moduleConfig);
                }
            }
        }
        return moduleConfigs;
    }
}
