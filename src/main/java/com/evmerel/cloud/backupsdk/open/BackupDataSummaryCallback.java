/*
 * Callback through which the host returns the data summary for a backup.
 */
package com.evmerel.cloud.backupsdk.open;

import com.evmerel.cloud.backupsdk.commondatabean.data.DataSummaryInfo;

/**
 * 返回备份数据汇总信息
 */
public interface BackupDataSummaryCallback {
    void onDataSummaryFinish(DataSummaryInfo dataSummaryInfo);
}
