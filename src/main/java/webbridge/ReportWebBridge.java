package webbridge;

import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class ReportWebBridge {
    public WebView webView = null;
    /**
     * vv must be non-null. Script and DOM storage are enabled, then this object is exposed to
     * pages as "report".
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
        // With no view attached the url is null, and only the plain wrapped data comes back.
        if (this.webView == null) {
            return JsPostHelper.handleJsRequest(null, postData, commonPara);
        }
        return JsPostHelper.handleJsRequest(this.webView.getUrl(), postData, commonPara);
    }
}
