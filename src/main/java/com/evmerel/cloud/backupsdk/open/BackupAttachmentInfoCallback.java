package com.evmerel.cloud.backupsdk.open;

import com.evmerel.cloud.backupsdk.commondatabean.data.AttachmentInfo;

import java.util.List;

/**
 * 备份传输附件信息回调
 */
public interface BackupAttachmentInfoCallback {
    /**
     * 返回附件信息
     *
     * @param attachList 附件信息
     */
    void onAttachmentFinish(List<AttachmentInfo> attachList);
}
