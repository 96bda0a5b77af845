/*
 * Registers itself as the "report" JavaScript object on an android.webkit.WebView, enabling
 * JavaScript and DOM storage. packPostString reads the page URL on the WebView's looper and hands
 * it, with the post data and common parameters, to JsPostHelper.handleJsRequest. A null URL is
 * passed when no view is attached or the lookup fails.
 */
package webbridge;

import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class ReportWebBridge {
    public WebView webView = null;
    /**
     * Precondition: vv must be non-null, because getSettings() is called on it without a check.
     */
    public void attachWebView(WebView vv) {
        WebSettings webSettings = vv.getSettings();
        webSettings.setJavaScriptEnabled(true);  // Request for Javascript
        webSettings.setDomStorageEnabled(true);// Open Javascript's localstorage
        vv.addJavascriptInterface(this, "report");
        webView = vv;
    }

    @JavascriptInterface
    public String packPostString(String postData, String commonPara) {
        if (this.webView == null) {
            return JsPostHelper.handleJsRequest(null, postData, commonPara);
        }
        // The bridge runs on its own thread; the WebView's URL is read on the WebView's thread.
        FutureTask<String> url = new FutureTask<>(this.webView::getUrl);
        new Handler(this.webView.getWebViewLooper()).post(url);
        try {
            // get() blocks this call until the posted getUrl task has run; an interrupt or a
            // failure inside getUrl falls back to a null URL.
            return JsPostHelper.handleJsRequest(url.get(), postData, commonPara);
        } catch (InterruptedException | ExecutionException e) {
            return JsPostHelper.handleJsRequest(null, postData, commonPara);
        }
    }
}
