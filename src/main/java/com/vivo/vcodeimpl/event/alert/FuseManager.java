/*
 * Tracks two daily flags per module: general fusing and file fusing. Each flag is true only when
 * the date stored in AccountData.fuseStore equals today's formatted date. init must run first,
 * because it creates the two maps, registers for day changes and loads the flags of each legal
 * loaded module from the store. startFusing and startFileFusing persist the state with today's
 * date, the isFusing queries answer from the maps, and onAnotherDay switches every loaded module
 * back off. General fusing implies file fusing, both in init and in isFileFusing.
 */
package com.vivo.vcodeimpl.event.alert;

import android.text.TextUtils;

import androidx.annotation.Keep;

import app.cache.util.MapJsonUtil;
import app.date.AnotherDayManager;
import hc.AccountData;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.core.ModuleIdManager;
import com.vivo.vcodeimpl.date.AnotherDayListener;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Keep
public class FuseManager implements AnotherDayListener {
    private static final String TAG = RuleUtil.genTag(FuseManager.class);
    /**
     * Per-module flags read by the queries. They are null until init runs, and a module missing
     * from a map counts as not fusing.
     */
    private Map<String, Boolean> mIsFusingMap = null;
    private Map<String, Boolean> mIsFileFusingMap = null;

    private FuseManager() {
    }

    public void init() {
        AnotherDayManager.getSharedInstance().registerListener(this);
        mIsFusingMap = new ConcurrentHashMap<>();
        mIsFileFusingMap = new ConcurrentHashMap<>();
        List<String> moduleIds = ModuleIdManager.getLoadedModuleIds();
        if (moduleIds == null || moduleIds.isEmpty()) {
            return;
        }

        for (String moduleId : moduleIds) {
            if (!RuleUtil.isLegalModuleId(moduleId)) {
                continue;
            }
            // A module fused today is also marked as file-fused, without reading its file fuse
            // date.
            boolean isFusing = isFusingInternal(moduleId);
            mIsFusingMap.put(moduleId, isFusing);
            if (isFusing) {
                mIsFileFusingMap.put(moduleId, true);
            } else {
                mIsFileFusingMap.put(moduleId, isFileFusingInternal(moduleId));
            }
        }
        LogUtil.d(TAG, "FuseManager init end");
    }

    /**
     * A stored date from an earlier day does not equal formatToday, so a fuse expires on the next
     * day even if onAnotherDay never ran, for example after a restart.
     */
    private boolean isFusingInternal(String moduleId) {
        boolean isFusing = false;
        String date = AccountData.fuseStore.getFuseDate(moduleId);
        if (!TextUtils.isEmpty(date)) {
            isFusing = date.equals(AnotherDayManager.getSharedInstance().formatToday());
        }
        return isFusing;
    }

    public boolean isFusing(String moduleId) {
        // 自身模块熔断时其它模块也视为熔断，否则只看各自模块
        String selfModuleId = ModuleIdManager.getSelfModuleId();
        if (null != selfModuleId && !selfModuleId.equals(moduleId)) {
            return MapJsonUtil.getOrDefault(mIsFusingMap, selfModuleId, false)
                    || MapJsonUtil.getOrDefault(mIsFusingMap, moduleId, false);
        }
        return MapJsonUtil.getOrDefault(mIsFusingMap, moduleId, false);
    }

    /**
     * Counts as fusing whenever the first loaded module id is not legal.
     */
    public boolean isFusing() {
        String moduleId = ModuleIdManager.getFirstLoadedModuleId();
        if (RuleUtil.isLegalModuleId(moduleId)) {
            return isFusing(moduleId);
        }
        return true;
    }

    public boolean isFileFusing(String moduleId) {
        if (isFusing(moduleId)) {
            return true;
        }
        return MapJsonUtil.getOrDefault(mIsFileFusingMap, moduleId, false);
    }

    private boolean isFileFusingInternal(String moduleId) {
        boolean isFileFusing = false;
        String date = AccountData.fuseStore.getFileFuseDate(moduleId);
        if (!TextUtils.isEmpty(date)) {
            isFileFusing = date.equals(AnotherDayManager.getSharedInstance().formatToday());
        }
        return isFileFusing;
    }

    @Override
    public void onAnotherDay(String day) {
        LogUtil.i(TAG, "stop fusing on " + day);
        List<String> moduleIds = ModuleIdManager.getLoadedModuleIds();
        if (moduleIds == null || moduleIds.isEmpty()) {
            return;
        }
        for (String moduleId : moduleIds) {
            // The setters write only when the in-memory flag differs, so modules that were not
            // fusing cause no store write.
            setFusingInternal(moduleId, false);
            setFileFusingInternal(moduleId, false);
        }
    }

    /**
     * Checks the persisted date rather than the map. A module already file-fused today only logs;
     * otherwise the flag is set and saved with today's date.
     */
    public void startFileFusing(String moduleId) {
        if (!isFileFusingInternal(moduleId)) {
            setFileFusingInternal(moduleId, true);
            LogUtil.w(TAG, "start file fusing " + moduleId);
        } else {
            LogUtil.w(TAG, moduleId + " file fusing has triggered");
        }
    }

    private void setFileFusingInternal(String moduleId, boolean isFusing) {
        boolean currentState = MapJsonUtil.getOrDefault(mIsFileFusingMap, moduleId, false);
        if (currentState != isFusing) {
            LogUtil.i(TAG, "set file fuse state: " + isFusing);
            mIsFileFusingMap.put(moduleId, isFusing);
            AccountData.fuseStore.saveFileFuseState(moduleId, AnotherDayManager.getSharedInstance().formatToday(), isFusing);
        }
    }

    public void startFusing(String moduleId) {
        if (!isFusingInternal(moduleId)) {
            setFusingInternal(moduleId, true);
            LogUtil.w(TAG, "start fusing " + moduleId);
        } else {
            LogUtil.w(TAG, moduleId + " fusing has triggered");
        }
    }

    /**
     * Updates the map and the store together, and only on an actual change. For example, with the
     * map holding false, setFusingInternal(id, true) puts true and saves today's date with true.
     */
    private void setFusingInternal(String moduleId, boolean isFusing) {
        boolean currentState = MapJsonUtil.getOrDefault(mIsFusingMap, moduleId, false);
        if (currentState != isFusing) {
            LogUtil.i(TAG, "set fuse state: " + isFusing);
            mIsFusingMap.put(moduleId, isFusing);
            AccountData.fuseStore.saveFuseState(moduleId, AnotherDayManager.getSharedInstance().formatToday(), isFusing);
        }
    }

    public static FuseManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The JVM initializes this holder on the first getInstance call, creating the single instance
     * then. init must still be called on that instance separately.
     */
    public static class SingletonHolder {
        private static final FuseManager instance = new FuseManager();
    }
}
