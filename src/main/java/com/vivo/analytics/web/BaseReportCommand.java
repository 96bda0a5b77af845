/*
 * Base for commands sent from a web page: parse turns the JSON string into a JSONObject, lets the
 * subclass read it in doParser, then posts doExcute to the main thread. An empty string skips
 * parsing but still schedules execution, while malformed JSON throws JSONException before anything
 * is posted. Errors are reported back to the page host through the OnCommandExcuteCallback given
 * at construction.
 */
package com.vivo.analytics.web;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.vivo.analytics.core.log.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseReportCommand {
    private static final String TAG = "BaseReportCommand";
    final OnCommandExcuteCallback mOnCommandExcuteCallback;
    private final Handler handler;

    public interface OnCommandExcuteCallback {
        void catchErrorByLocal();

        void catchErrorByWeb(String str);

        void showWebErrorMsg(String str);
    }

    BaseReportCommand(Context context, OnCommandExcuteCallback callback) {
        this(context, callback, false);
    }

    BaseReportCommand(Context context, OnCommandExcuteCallback callback, boolean async) {
        // Bound to the main looper so doExcute runs on the UI thread whichever thread calls parse.
        this.handler = new Handler(context.getMainLooper());
        this.mOnCommandExcuteCallback = callback;
    }

    private void postExecute() {
        this.handler.post(new Runnable() {
            public void run() {
                BaseReportCommand.this.doExcute();
            }
        });
    }

    protected abstract void doExcute();

    protected abstract void doParser(JSONObject jSONObject);

    public void parse(String jsonParam) throws JSONException {
        if (TextUtils.isEmpty(jsonParam)) {
            postExecute();
            DebugLog.debug(TAG, "doParse, parameters is null");
            return;
        }
        // Posting after doParser lets doExcute see the fields the subclass just read.
        doParser(new JSONObject(jsonParam));
        postExecute();
    }
}
