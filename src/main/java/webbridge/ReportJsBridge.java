package webbridge;

import android.webkit.JavascriptInterface;

import com.vivo.v5.webkit.WebView;

public class ReportJsBridge {
    public WebView webView = null;
    /**
     * A null view is ignored. Otherwise JavaScript is enabled and this object is exposed to page
     * script as "report".
     */
    public void attachWebView(WebView vv) {
        if (vv != null) {
            vv.getSettings().setJavaScriptEnabled(true);
            vv.addJavascriptInterface(this, "report");
            webView = vv;
        }
    }

    @JavascriptInterface
    public String packPostString(String postData, String commonPara) {
        // Before a view is attached the url is null, so the request is treated as untrusted.
        if (this.webView == null) {
            return JsPostHelper.handleJsRequest(null, postData, commonPara);
        }
        return JsPostHelper.handleJsRequest(this.webView.getUrl(), postData, commonPara);
    }
}
