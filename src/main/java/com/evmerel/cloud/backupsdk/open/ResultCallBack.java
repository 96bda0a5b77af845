package com.evmerel.cloud.backupsdk.open;

/**
 * Reports an error code for each backup or restore step.
 */
public interface ResultCallBack {

    /**
     * 备份、恢复各步骤返回的执行结果
     *
     * @param errorCode 返回errorcode
     */
    void onFinish(int errorCode);

}
