/*
 * Config store for the SDK module type, kept in the preferences named SdkConfigs and logging under
 * its class tag.
 */
package app.config;

import com.vivo.vcodecommon.RuleUtil;

public class SdkConfigSp extends ConfigSpStore {
    public static final String TAG = RuleUtil.genTag(SdkConfigSp.class);

    public SdkConfigSp(String str) {
        super(str);
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    @Override
    public String getPrefsName() {
        return "SdkConfigs";
    }
}
