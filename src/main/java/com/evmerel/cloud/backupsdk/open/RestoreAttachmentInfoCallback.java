package com.evmerel.cloud.backupsdk.open;

import com.evmerel.cloud.backupsdk.commondatabean.data.AttachmentInfo;

import java.util.List;

/**
 * 恢复阶段传输附件信息回调
 */
public interface RestoreAttachmentInfoCallback {

    /**
     * 返回待恢复的附件信息
     *
     * @param attachList 附件信息
     */
    void onAttachmentInfoFinish(List<AttachmentInfo> attachList);
}
