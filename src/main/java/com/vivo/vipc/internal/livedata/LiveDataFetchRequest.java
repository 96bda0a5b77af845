/*
 * Holds one fetch request's command, caller package, fetchId, schema and parameters. create fills
 * these fields, onBegin records the start time in uptime milliseconds, and onEnd2 marks the
 * request ended, clears its references and adds the elapsed time to
 * LiveDataManager.lastElapsedTime.
 */
package com.vivo.vipc.internal.livedata;

import android.content.ContentValues;
import android.os.SystemClock;

import util2.VipcLog;

/**
 * 注意！一个请求同时只能接受一次回复！
 */
public class LiveDataFetchRequest {
    public int cmd;//命令码
    public String fromPkgName;//客户端包名
    public long fetchId;
    public String schema;
    public ContentValues param;
    public long beginTime = 0;//onBegin的时间
    /**
     * Volatile so that a read outside the lock sees the value set in onEnd2.
     */
    public volatile boolean isEnd = false;

    /**
     * @param paramsContentValues 请求参数
     */
    public static LiveDataFetchRequest create(long id, String schema, int cmd, String fromPkgName, ContentValues paramsContentValues) {
        LiveDataFetchRequest request = new LiveDataFetchRequest();
        request.schema = schema;
        request.fetchId = id;
        request.cmd = cmd;
        request.fromPkgName = fromPkgName;
        // Null parameters become an empty ContentValues, so param stays non-null until onEnd2.
        request.param = (paramsContentValues == null ? new ContentValues() : paramsContentValues);
        return request;
    }

    public void onBegin() {
        VipcLog.debug("LiveDataFectchRequest"," onBegin: " + toString());
        beginTime = SystemClock.uptimeMillis();
    }

    //参数清空
    public void onEnd2() {
        synchronized (this) {
            // A repeated call only logs an error; it still clears the fields and adds its cost
            // again.
            if (isEnd) {
                VipcLog.error("LiveDataFectchRequest"," onEnd() must call only once!!");
            }
            isEnd = true;
        }
        VipcLog.debug("LiveDataFectchRequest"," onEnd: " + toString());
        fromPkgName = null;
        param = null;
        schema = null;
        // Measured from beginTime, which stays 0 unless onBegin ran; for example, a begin at 1000
        // and an end at 1250 adds 250.
        long cost = SystemClock.uptimeMillis() - beginTime;
        //累加耗时
        LiveDataManager.lastElapsedTime += cost;
    }

    @Override
    public String toString() {
        return "LiveDataFectchRequset{" +
                "cmd=" + cmd +
                ", fromPkgName='" + fromPkgName + '\'' +
                ", fetchId=" + fetchId +
                ", schema='" + schema + '\'' +
                ", param=" + param +
                '}';
    }
}
