/*
 * Config store for one FNK letter, named FNKConfigs-<type>, whose update-time key can be shared by
 * a module group.
 */
package app.config;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodeimpl.core.ModuleIdManager;

public class FnkConfigSp extends ConfigSpStore {
    public static final String TAG = RuleUtil.genTag("FNKConfigSP");

    public FnkConfigSp(String str) {
        super(str);
    }

    @Override
    public String getLogTag() {
        return TAG + "-" + this.type;
    }

    @Override
    public String getPrefsName() {
        return "FNKConfigs-" + this.type;
    }

    /**
     * Uses updateTime_<group>, or falls back to updateTime_<type> such as updateTime_F when the
     * group is unknown or no modules are pending.
     */
    @Override
    public String updateTimeKey(String str) {
        String groupTypeCode = ModuleIdManager.getGroupTypeCode(str, 0);
        if ("unknown".equals(groupTypeCode) || ModuleIdManager.hasNoPendingModules()) {
            return super.updateTimeKey(this.type);
        }
        return super.updateTimeKey(groupTypeCode);
    }
}
