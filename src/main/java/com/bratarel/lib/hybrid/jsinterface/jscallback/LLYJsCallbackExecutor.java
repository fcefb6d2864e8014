/*
 * Runs a named JavaScript function inside a WebView. Subclasses turn their typed arguments into
 * the varargs of executeCallback, which builds a "name(args);" statement through JavascriptUtils
 * and queues it on the WebView. Set both the callback name and the WebView before calling
 * executeCallback.
 */
package com.bratarel.lib.hybrid.jsinterface.jscallback;

import android.text.TextUtils;
import android.webkit.WebView;

import com.bratarel.lib.hybrid.util.JavascriptUtils;
import com.bratarel.lib.hybrid.util.Logger;

public abstract class LLYJsCallbackExecutor {

    private String mCallbackName;

    private WebView mWebView;

    public String getCallbackName() {
        return mCallbackName;
    }

    public void setCallbackName(String callbackName) {
        mCallbackName = callbackName;
    }

    public WebView getWebView() {
        return mWebView;
    }

    public void setWebView(WebView webView) {
        mWebView = webView;
    }

    protected void executeCallback(Object... callbackParams) {
        // An empty or null name only logs a warning, and no JavaScript runs.
        if (TextUtils.isEmpty(mCallbackName)) {
            Logger.w("Callback name null, skip load Javascript.");
        } else {
            String javascript = JavascriptUtils.assembleJavascriptStatement(mCallbackName, callbackParams);
            Logger.d("Run js callback: " + javascript);
            JavascriptUtils.loadJavascript(mWebView, javascript);
        }
    }
}
