/*
 * Holds requests that could not be sent yet, each with an expiry after its own timeout, until
 * flushPending hands them to SceneServiceClient.asyncRequest. Expiry and flush are both messages
 * on the handler of the thread passed in by the client, so they run one after another; an expired
 * request is removed without any callback from this class.
 */
package com.vivo.aisdk.scenesys.service;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.vivo.aisdk.scenesys.utils.SceneHelper;
import com.vivo.aisdk.scenesys.request.ApiRequestBase;
import com.vivo.aisdk.support.LogUtils;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class PendingRequestQueue implements Handler.Callback {
    private final static String TAG = "PendingQueue";

    private static final int MSG_EXPIRE = 1;

    private static final int MSG_FLUSH = 2;

    private Queue<ApiRequestBase> pending;

    private Handler handler;

    private SceneServiceClient manager;

    public PendingRequestQueue(SceneServiceClient manager, HandlerThread thread) {
        handler = new Handler(thread.getLooper(), this);
        pending = new ConcurrentLinkedQueue<>();
        this.manager = manager;
    }

    /**
     * Adding a request that is already queued keeps one copy but restarts its expiry: a request
     * with timeout 10000 re-added after 4000 ms now expires 10000 ms after the re-add.
     */
    public void addPending(ApiRequestBase req) {
        LogUtils.d("PendingQueue", "addPending");
        if (!pending.contains(req)) {
            pending.add(req);
        } else {
            handler.removeMessages(MSG_EXPIRE, req);
        }

        scheduleExpiry(req);
    }

    private void scheduleExpiry(ApiRequestBase req) {
        Message msg = handler.obtainMessage(MSG_EXPIRE, req);

        // A timeout of 0 makes the request expire as soon as the handler reaches the message.
        handler.sendMessageDelayed(msg, req.getTimeout());
    }

    @Override
    public boolean handleMessage(Message msg) {

        switch (msg.what) {
            case MSG_EXPIRE: {
                Object obj = msg.obj;
                pending.remove((ApiRequestBase) obj);
            }
            break;

            // Clearing all messages first removes the expiry of each request being sent now and
            // any further queued flush.
            case MSG_FLUSH: {
                handler.removeCallbacksAndMessages(null);
                LogUtils.d(TAG, "handle pending size " + pending.size());
                for (final ApiRequestBase request : pending) {
                    manager.asyncRequest(request);
                }
                pending.clear();
            }
            break;
            default:
                break;
        }

        return false;
    }

    public void clear() {
        handler.removeCallbacksAndMessages(null);
        pending.clear();
    }

    public void flushPending() {
        LogUtils.d(TAG, "postPendingRequests " + pending.size());

        // An empty queue schedules nothing; otherwise the flush runs after a random delay from
        // SceneHelper.randomInt(50).
        if (pending.size() > 0) {
            long randomDelay = SceneHelper.randomInt(50);
            handler.sendEmptyMessageDelayed(MSG_FLUSH, randomDelay);
        }
    }
}
