/*
 * Exposes this object to page scripts as "report", so a script's packPostString call passes its
 * post data, common parameters and the page's current URL to JsPostHelper.handleJsRequest.
 * attachWebView must run first; until then, or when the URL lookup fails, a null URL is passed.
 */
package webbridge;

import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.vivo.v5.webkit.WebView;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class ReportJsBridge {
    public WebView webView = null;
    public void attachWebView(WebView vv) {
        // A null view is ignored, which leaves webView null, so packPostString then sends a null
        // URL.
        if (vv != null) {
            vv.getSettings().setJavaScriptEnabled(true);
            vv.addJavascriptInterface(this, "report");
            webView = vv;
        }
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
            // get() blocks this call until the WebView's looper has run the posted getUrl task.
            return JsPostHelper.handleJsRequest(url.get(), postData, commonPara);
        } catch (InterruptedException | ExecutionException e) {
            return JsPostHelper.handleJsRequest(null, postData, commonPara);
        }
    }
}
