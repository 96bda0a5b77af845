/*
 * Public protect-list methods tag each request with the caller's uid, pid and SuperSdk module
 * package name, then delegate to abstract do methods that a subclass implements; the record lists
 * are forwarded as given.
 */
package com.sp.sdk;

import android.os.Process;

import com.sp.sdk.protect.SpProtectRecord;

import java.util.List;

/**
 *
 * 重要资源保护模块
 *
 */
public abstract class SpProtectManager {
    /*
        doXX() 是供RMS的服务端实现
    */

    /**
     * 向保护名单新增保护项，每个保护项的进程名与保护等级等都是唯一的；不会覆盖已有的名单项。
     * @param list 要设置的项
     * @return 是否成功
     */
    public boolean addProtectList(List<SpProtectRecord> list) {
        // This entry point always passes false for withoutCheckUid; only a direct call to
        // doAddProtectList can pass true.
        return doAddProtectList(false, Process.myUid(), Process.myPid(), SuperSdk.getInstance().getModulePackageName(), list);
    }
    public abstract boolean doAddProtectList(boolean withoutCheckUid, int uid, int pid, String packageName, List<SpProtectRecord> list);

    /**
     * 删除保护项。
     * @param list 要删除的项，保护项的进程名与保护等级等都对应相等。
     * @return 是否成功
     */
    public boolean removeProtectList(List<SpProtectRecord> list) {
        return doRemoveProtectList(Process.myUid(), Process.myPid(), SuperSdk.getInstance().getModulePackageName(), list);
    }
    public abstract boolean doRemoveProtectList(int uid, int pid, String packageName, List<SpProtectRecord> list);

    /**
     * 删除所有保护项。
     * @return 是否成功
     */
    public boolean removeAllProtect() {
        // Takes no record list: the request carries only the caller's identity, and the
        // implementation decides which entries that identity clears.
        return doRemoveAllProtect(Process.myUid(), Process.myPid(), SuperSdk.getInstance().getModulePackageName());
    }
    public abstract boolean doRemoveAllProtect(int uid, int pid, String packageName);

}
