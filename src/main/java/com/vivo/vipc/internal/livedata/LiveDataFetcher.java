/*
 * Wraps one outstanding fetch, both as the GetListener that forwards exactly one result to the
 * caller and as the Runnable used as its own timeout task. After the consumer's request is
 * accepted, startTimeout2 posts this on TaskExecutor's handler to run after timeoutMillis. run()
 * builds a -6 result and sends it through owner.postFetchResult, from where it reaches onGet via
 * dispatchResult. Whichever of the real reply or the timeout reaches onGet first is delivered, and
 * the other finds listener null.
 */
package com.vivo.vipc.internal.livedata;

import com.vivo.vipc.livedata.LiveData;

import java.util.concurrent.atomic.AtomicLong;

import util2.VipcLog;
import executor.TaskExecutor;

/**
 * 一次拉取请求封装类，由LiveDataConsumer创建
 * 内部做超时处理！
 */
public class LiveDataFetcher implements LiveData.GetListener, Runnable {
    public int cmd;
    public String bizId;
    public volatile LiveData.GetListener listener;
    public final long fetchId;
    /**
     * Shared by all fetchers; the first one gets 1, the next 2, and so on.
     */
    public static final AtomicLong sequence = new AtomicLong(1);
    public BaseLiveDataConsumer owner;
    public final long timeoutMillis;
    /**
     * Set to true only when the timeout task has been posted, so that onGet knows a callback may
     * need removing.
     */
    public boolean timedOut = false;

    public LiveDataFetcher(BaseLiveDataConsumer owner, String bizId, int cmd, long timeoutMillis, LiveData.GetListener getListener) {
        this.cmd = cmd;
        this.bizId = bizId;
        this.listener = getListener;
        this.fetchId = sequence.getAndIncrement();
        this.owner = owner;
        this.timeoutMillis = timeoutMillis;
    }

    public void cancelTimeout() {
        TaskExecutor.getInstance().getHandler().removeCallbacks(this);
    }

    public void onBegin2() {
        VipcLog.info("LiveDataFetcher", "onBegin():bizId=" + bizId + ",cmd=" + cmd);
    }

    //发送请求之后启动并创建超时任务
    public void startTimeout2() {
        VipcLog.debug("LiveDataFetcher", "startTimeout():bizId=" + bizId + ",cmd=" + cmd);
        synchronized (this) {
            // A null listener means a result was already delivered, so no timeout is scheduled.
            if (listener != null) {
                timedOut = true;
                TaskExecutor.getInstance().getHandler().postDelayed(this, timeoutMillis);
            }
        }
    }

    /**
     * 同步读取并清空listener，保证只回调一次
     */
    @Override
    public void onGet(boolean ok, LiveData value) {
        LiveData.GetListener tmp = null;
        synchronized (this) {
            // Taking and clearing the listener under this object's lock ensures that only one
            // caller of onGet gets a non-null listener.
            tmp = listener;
            listener = null;
        }
        if (tmp != null) {
            if (timedOut) {
                cancelTimeout();//结果已回调，取消超时任务
            }
            tmp.onGet(ok, value);//给客户端回调一下
        }
    }

    //超时了，cancel自己
    @Override
    public void run() {
        VipcLog.debug("LiveDataFetcher", "timeout happen:bizId=" + bizId + ",cmd=" + cmd);
        // Uses the same fetchId and cmd as the request, so dispatchResult removes this fetcher
        // from the owner's list.
        InternalLiveData timeout = new InternalLiveData(null, -6, "time out from producer!");
        timeout.fetchId = fetchId;
        timeout.cmd = cmd;
        owner.postFetchResult(timeout);
    }
}
