/*
 * Shows the credit authorization page in a WebView and reports the outcome to the caller. The page
 * URL comes from ApiClient. Every navigation goes through the WebViewClient, which keeps it inside
 * this view and watches for a URL ending in AuthSuccess or AuthFailure. Success sets RESULT_OK and
 * finishes; failure finishes without setting a result. Callers start the screen with launchFrom
 * and check requestCode in onActivityResult.
 */
package com.renladex.bike.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.renladex.bike.BaseUiActivity
import com.renladex.bike.R
import com.renladex.bike.api.ApiClient
import com.renladex.bike.webplugin.WebViewUtils

/**
 * 京东信用授权
 *
 * AuthSuccess 成功
 * AuthFailure 失败
 */
class JDCreditAuthorizeWebView : BaseUiActivity() {
    lateinit var webView: WebView
    val CREDITAUTH_SUCCESS = "AuthSuccess"
    val CREDITAUTH_FAILED = "AuthFailure"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        navigationBar.useWhiteBgTheme()
        navigationBar.setTitleText(R.string.title_jd_creditauthorize)
        setContentView(R.layout.layout_webview)
        webView = findViewById(R.id.webview) as WebView

        webView.settings.setSupportZoom(true) //支持缩放
        webView.settings.setBuiltInZoomControls(true) //显示放大缩小按钮
        webView.settings.setUseWideViewPort(true)
// below lines make the web page proportional "缩放页面使其全部显示"
        webView.settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN)
        webView.settings.setLoadWithOverviewMode(true)

        // Runs after the zoom and layout calls above, so any of those settings it also sets end up
        // with its value.
        WebViewUtils.setDefaultWebSettings(this, webView.settings)
        //        加载需要显示的网页
        webView.loadUrl(ApiClient.getJDCREDITURL())

        webView.setWebViewClient(object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                //        设置在webView点击打开的新网页在当前界面显示，而不跳转到新的浏览器中
                view.loadUrl(url)
                // Matched by suffix only, so a marker followed by a query string is not caught;
                // the URL is still loaded before the screen finishes.
                if (url.endsWith(CREDITAUTH_SUCCESS)) {
                    setResult(Activity.RESULT_OK)
                    finish()
                } else if (url.endsWith(CREDITAUTH_FAILED)) {
                    finish()
                }
                return true
            }
        })


    }

    companion object {
        val requestCode = 999
        fun launchFrom(context: Activity) {
            val data = Intent(context, JDCreditAuthorizeWebView::class.java)
            context.startActivityForResult(data, requestCode)
        }
    }

}
