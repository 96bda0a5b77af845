package com.vivo.v5.webkit;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the device maker's V5 web engine view (com.vivo.v5.webkit.WebView), which ships
 * with the maker's system and is served by no registry. The callers use only the standard WebView
 * surface (settings, JavaScript interfaces, loadUrl, getUrl), so the stand-in is the platform's
 * own android.webkit.WebView under the V5 name.
 */
public class WebView extends android.webkit.WebView {

    public WebView(Context context) {
        super(context);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
