package com.vivo.aisdk.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.vivo.aisdk.support.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds requests that arrived before the remote service was ready and replays them when
 * postRetryPending is called, discarding any held longer than 30 seconds. addPending stores a
 * request and schedules a MSG_CHECK_REQUEST carrying that request object. MSG_CONNECT_EVENT runs
 * every request still within the time limit and then empties the list. All messages run on the
 * looper passed in, which for AbsConnection is its shared connection thread.
 */
public class PendingList<T> implements Handler.Callback {

    /**
     * 30 * 1000 = 30000 ms, used both as the timeout delay and as the age limit on replay.
     */
    private static final long DURATION_TIMEOUT = 30 * 1000;
    private static final String TAG = "PendingList";
    private static final int MSG_CONNECT_EVENT = 1;
    private static final int MSG_CHECK_REQUEST = 2;

    private final List<PendingReq> mPendingRequests = new ArrayList<PendingReq>();
    private Handler mHandler;

    public PendingList(Looper looper) {
        mHandler = new Handler(looper, this);
    }

    public void addPending(T t, BaseCommand<T> cmd) {
        PendingReq req = new PendingReq(t, cmd);
        LogUtils.d(TAG, "addPending");
        synchronized (mPendingRequests) {
            // Equality compares the command's operation type and request, so a repeat of the same
            // command replaces the older one; the newer one gets a fresh timestamp and goes to the
            // end.
            if (mPendingRequests.contains(req)) {
                // removeMessages matches obj by reference, so the instance stored in the list must
                // be fetched; the new request object would not match the old timer.
                mHandler.removeMessages(MSG_CHECK_REQUEST, mPendingRequests.get(mPendingRequests.indexOf(req)));
                mPendingRequests.remove(req);
            }
            mPendingRequests.add(req);
        }
        Message msg = mHandler.obtainMessage(MSG_CHECK_REQUEST, req);
        mHandler.sendMessageDelayed(msg, DURATION_TIMEOUT);
    }

    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        synchronized (mPendingRequests) {
            mPendingRequests.clear();
        }
    }

    /*
     *  执行的逻辑：
     *    1、MSG_CONNECT_EVENT：连接成功后释放所有阻塞的请求
     *          1、未超过请求超时时间（30s）的请求重新执行
     *          2、超过30s的请求跳过，继续处理下一个请求
     *          处理完后清空阻塞队列
     *    2、MSG_CHECK_REQUEST：请求超过30s仍未处理时，从阻塞队列中移除
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_CONNECT_EVENT: {//连接事件消息，释放所有阻塞
                synchronized (mPendingRequests) {
                    LogUtils.d(TAG, "handle pending size " + mPendingRequests.size());
                    // Example: a request added at time 0 and replayed at 31000 ms is 31000 ms old,
                    // over 30000, so it is skipped; at exactly 30000 ms it still runs.
                    for (int i = 0; i < mPendingRequests.size(); i++) {
                        PendingReq req = mPendingRequests.get(i);
                        mHandler.removeMessages(MSG_CHECK_REQUEST, req);
                        if (System.currentTimeMillis() - req.mTime > DURATION_TIMEOUT) {
                            LogUtils.d(TAG, "request timeout, ignore");
                            continue;//阻塞太久了，跳过该请求
                        }
                        req.action();//执行请求
                        LogUtils.d(TAG, "retry connect " + req);
                    }
                    // Skipped requests are cleared together with those that ran, so each request
                    // gets at most one replay.
                    mPendingRequests.clear();
                }
                LogUtils.d(TAG, "handle pending end");
            }
            break;
            case MSG_CHECK_REQUEST: {//请求超时检查消息
                // A timeout whose request was already replayed or replaced finds nothing in the
                // list and does nothing.
                if (msg.obj == null) break;
                PendingReq req = (PendingReq) msg.obj;
                synchronized (mPendingRequests) {
                    if (!mPendingRequests.contains(req)) {
                        break;
                    }
                    LogUtils.d(TAG, "request timeout, remove");
                    mPendingRequests.remove(req);
                }
            }
            break;
        }
        // Returning true marks every message as handled, so the Handler's own handleMessage never
        // runs.
        return true;
    }

    public void postRetryPending() {
        mHandler.sendEmptyMessage(MSG_CONNECT_EVENT);
    }

    public static class PendingReq<T> {
        /**
         * Set when the request is created, and later used to measure its age against
         * DURATION_TIMEOUT.
         */
        long mTime = System.currentTimeMillis();
        private final BaseCommand<T> mCmd;
        private final T mRequest;

        public PendingReq(T request, BaseCommand<T> cmd) {
            if (request == null || cmd == null) {
                throw new NullPointerException("params should not be null!");
            }
            mRequest = request;
            mCmd = cmd;
        }

        public void action() {
            mCmd.invoke();
        }

        /**
         * Equality uses only the command's operation type and request; mRequest and mTime do not
         * count.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof PendingReq) {
                PendingReq req = (PendingReq) o;
                BaseCommand cmd = req.getCmd();
                if (mCmd.getOptType().equals(cmd.getOptType()) && mCmd.getRequest().equals(cmd.getRequest())) {
                    return true;
                }
            }
            return false;
        }

        public BaseCommand<T> getCmd() {
            return mCmd;
        }

        @Override
        public String toString() {
            return "class = " + mCmd.getClass().getSimpleName();
        }
    }
}
