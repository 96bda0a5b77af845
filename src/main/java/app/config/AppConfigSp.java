/*
 * Config store for the app module type, kept in the preferences named AppConfigs and logging under
 * its class tag.
 */
package app.config;

import com.vivo.vcodecommon.RuleUtil;

public class AppConfigSp extends ConfigSpStore {
    public static final String TAG = RuleUtil.genTag(AppConfigSp.class);

    public AppConfigSp(String str) {
        super(str);
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    @Override
    public String getPrefsName() {
        return "AppConfigs";
    }
}
