package com.renladex.bike.webplugin;

import android.content.Context;
import android.webkit.WebSettings;

import com.renladex.bike.BuildConfig;

/**
 * Settings every in-app web page uses.
 */
public class WebViewUtils {

    /**
     * JavaScript and DOM storage on, pages fit the screen, and the app's name and version are
     * added to the user agent so pages can tell they run inside the app.
     */
    public static void setDefaultWebSettings(Context context, WebSettings settings) {
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setUserAgentString(settings.getUserAgentString() + " " + context.getPackageName()
                + "/" + BuildConfig.VERSION_NAME);
    }
}
