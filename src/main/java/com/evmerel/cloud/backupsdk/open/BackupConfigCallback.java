/*
 * Callback through which the host returns its per-submodule backup configuration list.
 */
package com.evmerel.cloud.backupsdk.open;

import com.evmerel.cloud.backupsdk.commondatabean.config.SubModuleBackupConfig;

import java.util.List;

/**
 * 返回备份配置信息回调
 */
public interface BackupConfigCallback {

    void onConfigFinish(List<SubModuleBackupConfig> subModuleConfigList);


}
