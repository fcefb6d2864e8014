/*
 * Hosts one WebView set up from WebViewIntentExtras, which decide the header, title, footer
 * navigation bar and URL; the page's own title fills the header when none was passed. onCreate
 * registers for sign-in events and attaches the JavaScript bridge with all its handlers before
 * loading the URL, so the page can call them from its first script. Handlers answer through the
 * callback executors the bridge passes in. Sign-in answers later through pendingLogin and onEvent,
 * and payment answers from an Rx subscription. onDestroy unregisters from the event bus and
 * destroys the WebView.
 */
package com.renladex.bike.webplugin;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bratarel.lib.hybrid.jsinterface.LLYJavascriptInterface;
import com.bratarel.lib.hybrid.jsinterface.handler.LLYJsFunctionAddToClipBoardHandler;
import com.bratarel.lib.hybrid.jsinterface.handler.LLYJsFunctionBackHandler;
import com.bratarel.lib.hybrid.jsinterface.handler.LLYJsFunctionDoShareHandler;
import com.bratarel.lib.hybrid.jsinterface.handler.LLYJsFunctionGetCoordsHandler;
import com.bratarel.lib.hybrid.jsinterface.handler.LLYJsFunctionGetUserTokenHandler;
import com.bratarel.lib.hybrid.jsinterface.handler.LLYJsFunctionOpenPageHandler;
import com.bratarel.lib.hybrid.jsinterface.handler.LLYJsFunctionPayHandler;
import com.bratarel.lib.hybrid.jsinterface.handler.LLYJsFunctionUserLoginHandler;
import com.bratarel.lib.hybrid.jsinterface.jscallback.LLYJsCallbackGetCoordsExecutor;
import com.bratarel.lib.hybrid.jsinterface.jscallback.LLYJsCallbackGetUserTokenExecutor;
import com.bratarel.lib.hybrid.jsinterface.jscallback.LLYJsCallbackPayExecutor;
import com.bratarel.lib.hybrid.jsinterface.jscallback.LLYJsCallbackResultIntegerExecutor;
import com.bratarel.lib.hybrid.jsinterface.jscallback.LLYJsCallbackUserLoginExecutor;
import com.bratarel.lib.hybrid.jsinterface.model.DoShareData;
import com.bratarel.lib.hybrid.jsinterface.model.OpenPageData;
import com.bratarel.lib.hybrid.jsinterface.model.PayData;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.event.SignedInEvent;
import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.BuildConfig;
import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.map.LocationInfo;
import com.renladex.bike.model.request.Deposit;
import com.renladex.bike.pay.Alipay;
import com.renladex.bike.pay.PayPalPay;
import com.renladex.bike.pay.WXPay;
import com.renladex.bike.ui.dialog.ShareDialog;
import com.renladex.bike.util.BitmapUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * In-app web page. The page reaches the app through the JavaScript bridge "proxyBridge": back,
 * openPage, pay, userLogin, getUserToken, addToClipBoard, getCoords and doShare.
 */
public class WebViewActivity extends BaseUiActivity {
    /**
     * Key under which the Parcelable extras travel in the launch intent; onCreate reads the same
     * key.
     */
    public static final String INTENT_KEY_EXTRAS = "web_view_intent_extras";

    protected WebView webView;
    protected WebViewIntentExtras extras;
    /**
     * Callback of a userLogin call made while signed out; answered once the user signs in.
     */
    private LLYJsCallbackUserLoginExecutor pendingLogin;

    /**
     * Shortcut over launchFromIntent for callers that do not need the Intent itself.
     */
    public static void launchFrom(Context context, WebViewIntentExtras extras) {
        context.startActivity(launchFromIntent(context, extras));
    }

    public static Intent launchFromIntent(Context context, WebViewIntentExtras extras) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(INTENT_KEY_EXTRAS, extras);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_webview);
        // Missing extras fall back to ones built from an empty URL, so the later reads of extras
        // never meet null.
        extras = getIntent().getParcelableExtra(INTENT_KEY_EXTRAS);
        if (extras == null) {
            extras = WebViewIntentExtras.newInstance("");
        }
        // Header visibility follows the extras flag. A title passed in the extras takes precedence
        // over the page's own title; see onReceivedTitle.
        navigationBar.setVisibility(extras.header ? View.VISIBLE : View.GONE);
        if (!TextUtils.isEmpty(extras.title)) {
            navigationBar.setTitleText(extras.title);
        }
        webView = (WebView) findViewById(R.id.webview);
        WebViewUtils.setDefaultWebSettings(this, webView.getSettings());
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The top progress bar shows while the page loads and hides once progress reaches
                // 100.
                topProgressBar.setProgress(newProgress);
                topProgressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The page title is used only when no title came with the intent.
                if (TextUtils.isEmpty(extras.title)) {
                    navigationBar.setTitleText(title);
                }
            }
        });
        // The footer buttons act on the WebView's own history. Back and forward do nothing at
        // either end, and refresh reloads the current page.
        findViewById(R.id.footer_bar).setVisibility(extras.footerBar ? View.VISIBLE : View.GONE);
        findViewById(R.id.footer_back).setOnClickListener(v -> {
            if (webView.canGoBack()) {
                webView.goBack();
            }
        });
        findViewById(R.id.footer_forward).setOnClickListener(v -> {
            if (webView.canGoForward()) {
                webView.goForward();
            }
        });
        findViewById(R.id.footer_refresh).setOnClickListener(v -> webView.reload());

        // Registered before the bridge exists, so a sign-in finishing after a userLogin call
        // reaches onEvent. onDestroy undoes this.
        SDKEventBus.getDefault().register(this);
        LLYJavascriptInterface jsInterface = new LLYJavascriptInterface(webView);
        addJsHandlers(jsInterface);
        // Only the app's own servers' pages get the bridge (user token, payment, sign-in).
        jsInterface.setTrustedHosts(Uri.parse(ApiClient.getAbsoluteUrl("")).getHost(), Uri.parse(SDKApiClient.BASE_SYSTEM_URL).getHost(),
                Uri.parse(ApiClient.SHARE_URL).getHost(), Uri.parse(ApiClient.H5_LIANDOU_URL).getHost());
        // Handlers and hosts are set before the bridge is added and before loadUrl, so the first
        // page load already sees the full interface.
        jsInterface.addToWebView();
        webView.loadUrl(extras.url);
    }

    private void addJsHandlers(LLYJavascriptInterface jsInterface) {
        jsInterface.addJsHandler(new LLYJsFunctionBackHandler() {
            @Override
            protected void handleJsFunctionBack() {
                // The page's back call closes this activity outright, unlike the system back key,
                // which first steps back through the web history.
                finish();
            }
        });
        jsInterface.addJsHandler(new LLYJsFunctionOpenPageHandler() {
            @Override
            protected void handleJsFunctionOpenPage(@NonNull OpenPageData data) {
                // Opens a new instance of this activity. When the page leaves the flags out, the
                // header is shown and the footer bar hidden; for example, data carrying only url
                // and title gives a header and no footer.
                launchFrom(getContext(), WebViewIntentExtras.newInstance(data.url,
                        data.header == null || data.header, data.footerBar != null && data.footerBar, data.title));
            }
        });
        jsInterface.addJsHandler(new LLYJsFunctionPayHandler() {
            @Override
            protected void handleJsFunctionPay(@NonNull PayData data, LLYJsCallbackPayExecutor callbackExecutor) {
                pay(data, callbackExecutor);
            }
        });
        jsInterface.addJsHandler(new LLYJsFunctionUserLoginHandler() {
            @Override
            protected void handleJsFunctionUserLogin(LLYJsCallbackUserLoginExecutor callbackExecutor) {
                // When signed in, the handler answers at once with the session id. When signed
                // out, it stores the callback and starts sign-in. Another userLogin call while
                // still signed out replaces the stored callback, so only the latest one is
                // answered.
                if (LoginLibrary.getInstance().isUserSignedIn()) {
                    callbackExecutor.executeCallback(LoginLibrary.getInstance().getSessionId());
                } else {
                    pendingLogin = callbackExecutor;
                    LoginLibrary.getInstance().goSignIn();
                }
            }
        });
        jsInterface.addJsHandler(new LLYJsFunctionGetUserTokenHandler() {
            @Override
            protected void handleJsFunctionGetUserToken(LLYJsCallbackGetUserTokenExecutor callbackExecutor, String webToken) {
                // Answers even when signed out; the signed-in flag tells the page whether the
                // session id can be used. The app version name and channel go with it.
                callbackExecutor.executeCallback(LoginLibrary.getInstance().getSessionId(),
                        LoginLibrary.getInstance().isUserSignedIn(), BuildConfig.VERSION_NAME,
                        MainApplication.getAppChannel());
            }
        });
        jsInterface.addJsHandler(new LLYJsFunctionAddToClipBoardHandler() {
            @Override
            protected void handleJsFunctionAddToClipBoard(String content, LLYJsCallbackResultIntegerExecutor callbackExecutor) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip has a null label, and the result reported to the page is true once the
                // clip is set.
                clipboard.setPrimaryClip(ClipData.newPlainText(null, content));
                callbackExecutor.executeCallback(true);
            }
        });
        jsInterface.addJsHandler(new LLYJsFunctionGetCoordsHandler() {
            @Override
            protected void handleJsFunctionGetCoords(LLYJsCallbackGetCoordsExecutor callbackExecutor) {
                LocationInfo location = MainApplication.getApplication().getAppLocation();
                // Without a known app location the callback is not called, so the page receives no
                // answer.
                if (location != null) {
                    // Longitude is passed first, then latitude.
                    callbackExecutor.executeCallback(LLYJsCallbackGetCoordsExecutor.LocationCallbackParam
                            .newInstance(location.getLongitude(), location.getLatitude()));
                }
            }
        });
        jsInterface.addJsHandler(new LLYJsFunctionDoShareHandler() {
            @Override
            protected void handleJsFunctionDoShare(LLYJsCallbackResultIntegerExecutor callbackExecutor, @NonNull DoShareData data) {
                // The share dialog offers two choices, chat session and timeline. Each reports to
                // the page whether the WeChat request was handed over.
                ShareDialog.show(getSupportFragmentManager(),
                        v -> callbackExecutor.executeCallback(share(data, SendMessageToWX.Req.WXSceneSession)),
                        v -> callbackExecutor.executeCallback(share(data, SendMessageToWX.Req.WXSceneTimeline)));
            }
        });
    }

    /**
     * Runs the payment the page asks for (service: Alipay, WeChatApp or PayPal) and answers with
     * its result; statusCode is "0" when paid, "1" otherwise.
     */
    private void pay(PayData data, LLYJsCallbackPayExecutor callbackExecutor) {
        // Each branch yields an Observable of Alipay.PayResult, the result type all three share.
        // An unknown service becomes an error observable, which the error branch below reports as
        // status "1".
        Observable<Alipay.PayResult> payObservable;
        if (Deposit.PaymentMehod.Alipay.name().equals(data.service)) {
            payObservable = Alipay.createObservable(this, data.orderString);
        } else if (Deposit.PaymentMehod.WeChatApp.name().equals(data.service)) {
            payObservable = WXPay.createObservable(this, data.orderString);
        } else if (Deposit.PaymentMehod.PayPal.name().equals(data.service)) {
            payObservable = PayPalPay.createObservable(this, data.orderString);
        } else {
            payObservable = Observable.error(new IllegalArgumentException("unsupported service " + data.service));
        }
        // Echoes payId and service from the request, so the page can match the answer to its call.
        LLYJsCallbackPayExecutor.PayResultCallbackParam param = new LLYJsCallbackPayExecutor.PayResultCallbackParam();
        param.payId = data.payId;
        param.service = data.service;
        // The payment SDK call blocks, so it runs on the io scheduler as the recharge path does.
        payObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(payResult -> {
            // Success gives status "0" with the SDK's result text. A failed payment gives "1", and
            // an error gives "1" with the exception message.
            param.statusCode = payResult.isPaySuccess ? "0" : "1";
            param.message = payResult.getResult();
            callbackExecutor.executeCallback(param);
        }, throwable -> {
            param.statusCode = "1";
            param.message = throwable.getMessage();
            callbackExecutor.executeCallback(param);
        });
    }

    /**
     * Sends the page to WeChat; true when the request was handed over.
     */
    private boolean share(DoShareData data, int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = data.url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = data.title;
        msg.description = data.desp;
        // The thumbnail is always the app's share icon, never an image from the page.
        msg.thumbData = BitmapUtil.Bitmap2Bytes(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_share));
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction id of the request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = scene;
        // A new API object is created for each share, with signature checking on (the third
        // argument).
        return WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true).sendReq(req);
    }

    /**
     * Called through the SDK event bus after sign-in. Answers the stored userLogin call once with
     * the new session id and clears it; when no call is waiting, the event is ignored.
     */
    public void onEvent(SignedInEvent event) {
        if (pendingLogin != null && LoginLibrary.getInstance().isUserSignedIn()) {
            pendingLogin.executeCallback(LoginLibrary.getInstance().getSessionId());
            pendingLogin = null;
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key steps back through the page history before it leaves the activity.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters first, so no sign-in event reaches this activity after its WebView is
        // destroyed.
        SDKEventBus.getDefault().unregister(this);
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
