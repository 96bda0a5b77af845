/*
 * Receives broadcasts, checks that their action equals the receiving app's package name followed
 * by the action suffix, and turns the intent extras into a call to the subclass hook. The integer
 * extra "event" and the optional JSON string extra "data" are read; a missing or zero event, or
 * data that is not valid JSON, ends handling without calling onNotifyEvent.
 */
package com.vivo.aisdk.scenesys.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.vivo.aisdk.support.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 静态广播接收器，接受 AIE 通知的 SceneSystem 事件
 * <p>
 * 注册广播时，action 需要填 "packageName" + BROADCAST_ACTION_SUFFIX
 */
public abstract class StaticSceneReceiver extends BroadcastReceiver {

    private static final String TAG = "StaticSceneReceiver";

    public static final String BROADCAST_ACTION_SUFFIX = ".action.AIE_NOTIFY_SCENE";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        String action = intent.getAction();
        // For package p the only accepted action is p followed by BROADCAST_ACTION_SUFFIX; any
        // other action is ignored without logging.
        String expectAction = context.getPackageName() + BROADCAST_ACTION_SUFFIX;

        if (expectAction.equals(action)) {
            LogUtils.i(TAG, "receive broadcast! " + action);

            // Zero is the default when the extra is absent, so an event value of 0 can never reach
            // onNotifyEvent.
            int event = intent.getIntExtra("event", 0);
            if (event == 0) {
                return;
            }
            JSONObject data = null;
            String dataStr = intent.getStringExtra("data");
            // A missing or empty data extra is not an error: the subclass then receives a null
            // JSONObject.
            if (!TextUtils.isEmpty(dataStr)) {
                try {
                    data = new JSONObject(dataStr);
                } catch (JSONException e) {
                    LogUtils.e(TAG, "parse json error, do not notify! ", e);

                    return;
                }
            }

            onNotifyEvent(context, event, data);
        }
    }

    /**
     * Runs within onReceive; data is null when no data extra was sent, and event is never 0.
     */
    public abstract void onNotifyEvent(Context context, int event, JSONObject data);
}
