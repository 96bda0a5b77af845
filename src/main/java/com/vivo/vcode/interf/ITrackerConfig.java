package com.vivo.vcode.interf;

import android.content.Context;

import androidx.annotation.Keep;

import com.vivo.vcode.bean.ModuleInfo;

import java.util.ArrayList;

/**
 * 埋点配置接口，TrackerConfig 的静态入口把设置转交给它
 */
@Keep
public interface ITrackerConfig {

    ArrayList<String> getFirstLaunchEvent();

    long getSessionTimeoutMillis();

    /**
     * 初始化埋点核心
     */
    void init(long appKey, long appId, Context context);

    /**
     * 以组件方式接入的模块初始化
     */
    void initByComponent(ModuleInfo moduleInfo);

    boolean isActivityDurationAutoStatEnabled();

    /**
     * 是否处于熔断状态
     */
    boolean isFused();

    boolean isPowerSavingEnabled();

    boolean isScreenEnabled();

    boolean isTrackerEnabled();

    void setActivityDurationAutoStat(boolean enable);

    void setBatchParam(int batchNeedToReport, int maxLogLength);

    void setCustomIdentifier(String userId, String pn_openId, String openTag, String sn,
            String imei, String androidId, String oaId, String vaId, String offId);

    void setFirstLaunchEvent(ArrayList<String> eventIds);

    void setOverSea(boolean isOversea);

    void setPowerModule(int flag);

    void setSessionTimeoutMillis(long millis);

    void setTrackerEnable(boolean enable);

    void setUseEip(boolean isUseEip);
}
