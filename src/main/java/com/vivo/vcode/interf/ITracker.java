package com.vivo.vcode.interf;

import android.content.ComponentName;
import android.content.Context;

import androidx.annotation.Keep;

import com.vivo.vcode.bean.DataEvent;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.bean.TraceEvent;

/**
 * 埋点服务接口，Tracker 的静态入口在后台线程把调用交给它
 */
@Keep
public interface ITracker extends IKillProcess {

    /**
     * 手动上传埋点事件
     */
    void manualReport();

    /**
     * 账号登录
     *
     * @param accountId 账号标识
     * @param provide 登录方式
     * @param timeUs 系统时间
     * @param offsetTimeUs 开机后的运行时间
     * @param offsetWallUs 开机后的真实时间
     */
    void onAccountSignIn(String accountId, int provide, long timeUs, long offsetTimeUs,
            long offsetWallUs);

    /**
     * 账号退出
     */
    void onAccountSignOut(long timeUs, long offsetTimeUs, long offsetWallUs);

    /**
     * 文件事件上报
     */
    void onDataEvent(DataEvent event);

    /**
     * 应用退出
     */
    void onExit();

    /**
     * Pause and resume each come in two forms, keyed by a Context or by an activity ComponentName;
     * timeUs and offsetTimeUs mean the same as in onAccountSignIn.
     */
    void onPause(Context context, long timeUs, long offsetTimeUs);

    void onResume(Context context, long timeUs, long offsetTimeUs);

    void onPause(ComponentName activityName, long timeUs, long offsetTimeUs);

    void onResume(ComponentName activityName, long timeUs, long offsetTimeUs);

    /**
     * 单次事件上报
     */
    void onSingleEvent(SingleEvent event);

    /**
     * 流程事件上报
     */
    void onTraceEvent(TraceEvent event);

    /**
     * 设置用户标识
     */
    void setUserTag(String tag);
}
