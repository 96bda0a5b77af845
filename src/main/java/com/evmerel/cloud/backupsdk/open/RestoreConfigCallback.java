/*
 * Callback through which the host returns the restore configuration of one submodule.
 */
package com.evmerel.cloud.backupsdk.open;

import com.evmerel.cloud.backupsdk.commondatabean.config.SubModuleRestoreConfig;

/**
 * 恢复配置回调
 */
public interface RestoreConfigCallback {
    void onConfigFinish(SubModuleRestoreConfig subModuleRestoreConfig);
}
