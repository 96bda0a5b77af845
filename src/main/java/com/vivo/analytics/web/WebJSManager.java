/*
 * Connects JavaScript in an android.webkit.WebView to the analytics code. attach enables
 * JavaScript and exposes this object to the page as "reportCommand"; scripts then call
 * invokeLocal, which routes a named command through CommandDispatcher, or processEvent, which
 * returns EventProcessor's result. As the command callback it reports errors either by running a
 * named page function or, with debug logging on, by a short toast. Every callback reads the view
 * saved by attach.
 */
package com.vivo.analytics.web;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.vivo.analytics.core.log.DebugLog;

import vivo.util.VLog;

public class WebJSManager implements BaseReportCommand.OnCommandExcuteCallback, JSInterface {
    private static final String INTERFACE_NAME = "reportCommand";
    private static final String TAG = "WebJSManager";
    private WebView webView;

    /**
     * Keeps the view even when null; the interface is added only to a non-null view.
     */
    public void attach(WebView webView) {
        this.webView = webView;
        if (webView != null) {
            webView.getSettings().setJavaScriptEnabled(true);
            this.webView.addJavascriptInterface(this, INTERFACE_NAME);
        }
    }

    /**
     * Takes off only the bridge and keeps the saved view; any exception is logged and dropped.
     */
    public void detach(WebView webView) {
        if (webView != null) {
            try {
                webView.removeJavascriptInterface(INTERFACE_NAME);
            } catch (Exception e) {
                if (DebugLog.enabled) {
                    DebugLog.error(TAG, "remove()", e);
                }
            }
        }
    }

    public void catchErrorByLocal() {
        VLog.d(TAG, "catchErrorByLocal()");
        if (DebugLog.enabled) {
            Toast.makeText(this.webView.getContext(), "catch error by local !!!", 0).show();
        }
    }

    public void catchErrorByWeb(String jsMethodName) {
        VLog.d(TAG, "catchErrorByWeb");
        if (!TextUtils.isEmpty(jsMethodName) && this.webView != null) {
            // Runs the named page function with no arguments, e.g. "onErr" gives
            // javascript:onErr(); an empty name or missing view does nothing.
            this.webView.loadUrl("javascript:" + jsMethodName + "()");
        }
    }

    /**
     * The platform calls annotated bridge methods on a WebView background thread, not the main
     * thread.
     */
    @JavascriptInterface
    public void invokeLocal(String function, String params) {
        if (DebugLog.enabled) {
            DebugLog.info(TAG, "invokeLocal() enter,---funName: " + function);
        }
        // This object is the command's callback, so its errors come back to this page.
        CommandDispatcher.getInstance().dispatch(this.webView.getContext(), function, params, this);
    }

    @JavascriptInterface
    public String processEvent(String eventId, int apiLevel, boolean debug, boolean silent, String params) {
        return EventProcessor.process(this.webView.getContext(), eventId, apiLevel, debug, silent, params);
    }

    public void showWebErrorMsg(String msg) {
        VLog.d(TAG, "showWebErrorMsg");
        if (DebugLog.enabled) {
            Toast.makeText(this.webView.getContext(), "catch error by web!!" + msg, 0).show();
        }
    }
}
