/*
 * Requests the remote configuration for one module and sends the result both to ConfigManager and
 * to quality reporting through QualityManager. On success, status 0 is reported. An empty result
 * then stores a null entry, and otherwise each non-null config is stamped with the module's
 * version code and stored. On error, the module's retry count is raised, then the error code is
 * mapped to a failure status.
 */
package com.vivo.vcodeimpl.config;

import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

import app.quality.QualityManager;
import http.Callback2;

import java.util.List;

class ConfigRequest {

  static private final String TAG = RuleUtil.genTag("ConfigRequest");

  static public String getTag() {
    return TAG;
  }

  public static void requestConfig(ModuleInfo moduleInfo) {
    LogUtil.d(getTag(), "request config:" + moduleInfo.getModuleId());

    final String moduleId = moduleInfo.getModuleId();
    // send() dispatches the request, and the outcome arrives through onResult or onError below,
    // both of which capture moduleId and moduleInfo.
    new app.config2.ConfigRequest(
            moduleId,
            new Callback2<List<ModuleConfig>>() {
              @Override
              public void onResult(List<ModuleConfig> configs) {
                LogUtil.i(getTag(), moduleId + " get config success.");
                // Success is reported through the same failure callback using status 0, before the
                // returned list is examined.
                QualityManager.getInstance().onConfigFailed(moduleId, 0);
                if (configs == null || configs.size() == 0) {
                  LogUtil.i(getTag(), "config not update!");
                  ConfigManager.getInstance().putConfigEntry(moduleId, (ModuleConfig) null);
                  return;
                }
                for (ModuleConfig config : configs) {
                  if (config != null) {
                    // Each config is stored under its own module id, which may differ from the
                    // requested moduleId, but always carries the requesting module's version code.
                    config.setModuleVersion(moduleInfo.getVersionCode());
                    ConfigManager.getInstance().putConfigEntry(config.getModuleId(), config);
                  }
                }
              }

              @Override
              public void onError(int code, String msg) {
                LogUtil.w(getTag(), moduleId + " get config fail " + code + ", " + msg);
                // The retry count is raised for every error code, before the code is translated.
                ConfigManager.getInstance().incrementRetryCount(moduleId);
                // Maps the error code to a quality status: for example, 400 reports 2, 500 reports
                // 1, and any unlisted code such as 404 falls to the default and reports 6.
                switch (code) {
                  case 1:
                    QualityManager.getInstance().onConfigFailed(moduleId, 5);
                    break;
                  case 400:
                    QualityManager.getInstance().onConfigFailed(moduleId, 2);
                    break;
                  case 500:
                    QualityManager.getInstance().onConfigFailed(moduleId, 1);
                    break;
                  case 501:
                    QualityManager.getInstance()
                        .onConfigFailed(moduleId, 7);
                    break;
                  default:
                    QualityManager.getInstance()
                        .onConfigFailed(moduleId, 6);
                    break;
                }
              }
            })
        .send();
  }
}
