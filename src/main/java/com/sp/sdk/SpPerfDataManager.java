/*
 * Each public acquire method tags the request with the caller's uid and pid from
 * android.os.Process and the module package name from the SuperSdk singleton. It then hands it to
 * the matching abstract do method, which a subclass implements. The list of process names is
 * passed through unchanged.
 */
package com.sp.sdk;

import android.os.Process;

import java.util.List;

/**
 *
 * 性能数据查询与处理、性能数据反馈等模块
 *
 */
public abstract class SpPerfDataManager {
    /*
        doXX() 是供RMS的服务端实现
        acquireXX() 是供模块调用的接口
    */

    /**
     * 获取可用内存大小
     * @return 大小字节
     */
    public long acquireAvailableMemory(){
        return doAcquireAvailableMemory(Process.myUid(), Process.myPid(), SuperSdk.getInstance().getModulePackageName());
    }
    public abstract long doAcquireAvailableMemory(int uid, int pid, String packageName);

    /**
    * 获取相机内存总占用量
    * @param names 输入的进程名列表
    * @return 返回内存总大小，单位字节
    */
    public long acquireCameraMemoryUsage(List<String> names) {
        return doAcquireCameraMemoryUsage(Process.myUid(), Process.myPid(), SuperSdk.getInstance().getModulePackageName(), names);
    }
    public abstract long doAcquireCameraMemoryUsage(int uid, int pid, String packageName, List<String> names);
}
