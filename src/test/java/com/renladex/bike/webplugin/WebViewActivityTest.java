/*
 * Checks the web page screens and their JavaScript bridge against the test server. Each bridge
 * call takes a JSON string naming a callback, and the result is read as the last JavaScript the
 * app evaluated in the page, via answer. The first test calls token, login, clipboard, location,
 * Alipay payment, WeChat share, page opening and back in turn, then shows that a page from another
 * host gets no token. Other tests cover a login call made while signed out, the PayPal page across
 * a recreate, and sharing the prize page from the home screen with a fixed link.
 */
package com.renladex.bike.webplugin;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.bratarel.lib.hybrid.jsinterface.LLYJavascriptInterface;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.ui.widget.NavigationBar;
import com.renladex.bike.AppTestBase;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.event.PayPalEvent;
import com.renladex.bike.ui.pay.PayPalActivity;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.WebViewWithShareActivity;
import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.map.LocationInfo;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.renladex.bike.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import static com.renladex.bike.ui.user.VerificationTest.MOBILE;
import static com.renladex.bike.ui.user.VerificationTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Web pages and their JavaScript bridge. */
public class WebViewActivityTest extends AppTestBase {

    @After
    public void resetStandIns() {
        // Puts the Alipay answer back to not paid after each test.
        PayTask.answerPaid(false);
    }

    @Test
    public void pageCallsEachBridgeFunctionAndGetsItsCallback() throws Exception {
        signIn();
        // The session id is read once so the expected callbacks can be built from it.
        String sid = LoginLibrary.getInstance().getSessionId();
        // The location set here is what getCoords must report, longitude first.
        app().setAppLocation(new LocationInfo(31.2304, 121.4737, "Shanghai"));
        String page = server.putFile("promo.html", "text/html", "<h1>Promo</h1>".getBytes());
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class,
                WebViewActivity.launchFromIntent(app(), WebViewIntentExtras.newInstance(page, true, false, "Promo"))).setup().get();
        ShadowWebView view = shadowOf((WebView) web.findViewById(R.id.webview));
        assertEquals(page, view.getLastLoadedUrl());
        // The bridge object the page sees under the name "proxyBridge"; the test calls its methods
        // as page script would.
        LLYJavascriptInterface bridge = (LLYJavascriptInterface) view.getJavascriptInterface("proxyBridge");

        bridge.getUserToken("{\"callback\":\"onToken\"}");
        // The token callback carries the session id, 0, the app version and the app's channel.
        assertEquals("onToken(\"" + sid + "\", 0, \"2.25.0\", \"" + MainApplication.getAppChannel() + "\");", answer(view));
        bridge.userLogin("{\"callback\":\"onLogin\"}");
        assertEquals("onLogin(\"" + sid + "\");", answer(view));
        bridge.addToClipBoard("{\"content\":\"RIDE10\",\"callback\":\"onCopied\"}");
        // 1 tells the page the text was copied; the clipboard must then hold it.
        assertEquals("onCopied(1);", answer(view));
        assertEquals("RIDE10", ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
        bridge.getCoords("{\"callback\":\"onCoords\"}");
        assertEquals("onCoords({\"longitude\":121.4737,\"latitude\":31.2304});", answer(view));

        PayTask.answerPaid(true);
        bridge.pay("{\"callback\":\"onPaid\",\"data\":{\"payId\":\"P9\",\"service\":\"Alipay\",\"orderString\":\"order=P9\"}}");
        String paid = "onPaid({\"payId\":\"P9\",\"statusCode\":\"0\",\"message\":\"\",\"service\":\"Alipay\"});";
        // The payment answer comes later, so the test waits for it: status code "0" with an empty
        // message, and the order string handed on unchanged to Alipay.
        assertTrue(idleUntil(() -> paid.equals(view.getLastEvaluatedJavascript()), 5000));
        assertEquals("order=P9", PayTask.lastOrderInfo);

        bridge.doShare("{\"url\":\"" + page + "\",\"title\":\"Promo\",\"desp\":\"Ride for free\",\"callback\":\"onShared\"}");
        idle(200);
        // The share sheet is the first fragment of the screen; clicking its WeChat item answers
        // the page with 1 before WeChat's screen is opened.
        Fragment sheet = web.getSupportFragmentManager().getFragments().get(0);
        ((DialogFragment) sheet).getDialog().findViewById(R.id.wechat).performClick();
        assertEquals("onShared(1);", answer(view));
        startNext(web, WXEntryActivity.class);
        // WXAPIFactory.SENT records the requests sent to WeChat; the first must carry the page's
        // URL.
        SendMessageToWX.Req shared = (SendMessageToWX.Req) WXAPIFactory.SENT.get(0);
        assertEquals(page, ((WXWebpageObject) shared.message.mediaObject).webpageUrl);

        bridge.openPage("{\"url\":\"" + page + "#rules\",\"title\":\"Rules\"}");
        idle(100);
        // openPage starts a new page screen that loads the URL with its fragment kept; back then
        // finishes the calling screen.
        WebViewActivity opened = startNext(web, WebViewActivity.class);
        assertEquals(page + "#rules", shadowOf((WebView) opened.findViewById(R.id.webview)).getLastLoadedUrl());
        bridge.back();
        idle(100);
        assertTrue(web.isFinishing());

        ((WebView) web.findViewById(R.id.webview)).loadUrl("https://partner.example/promo.html");
        bridge.getUserToken("{\"callback\":\"onPartnerToken\"}");
        assertFalse(answer(view).contains("onPartnerToken")); // another host's page gets no token
    }

    /**
     * Filled by onEvent, which the event bus calls for each PayPalEvent once this test object is
     * registered.
     */
    private final List<PayPalEvent> payPalEvents = new ArrayList<>();

    public void onEvent(PayPalEvent event) {
        payPalEvents.add(event);
    }

    /** Turning the device keeps the PayPal payment open; leaving the page counts as not paid. */
    @Test
    public void payPalPageKeepsThePaymentOpenWhenTurned() {
        // Registered before the page is built so no event can be missed.
        SDKEventBus.getDefault().register(this);
        Intent intent = new Intent(app(), PayPalActivity.class)
                .putExtra(WebViewActivity.INTENT_KEY_EXTRAS, WebViewIntentExtras.newInstance(server.baseUrl() + "/paypal"));
        ActivityController<PayPalActivity> page = Robolectric.buildActivity(PayPalActivity.class, intent).setup();
        // A recreate keeps the payment open: no event is posted.
        page.recreate();
        assertTrue(payPalEvents.isEmpty());
        page.pause().stop().destroy();
        // Destroying the page posts an event with success false.
        assertFalse(payPalEvents.get(0).success);
    }

    /** The JavaScript the app ran in the page after the call. */
    static String answer(ShadowWebView view) {
        // Waits 100 ms so JavaScript posted by the call has run. The result can still be an
        // earlier call's answer when the call produced none, which is why the last check of the
        // first test uses contains.
        idle(100);
        return view.getLastEvaluatedJavascript();
    }

    /** Signed out, the page's login call opens sign-in and is answered once the member signs in. */
    @Test
    public void loginCallWaitsForTheSignIn() throws Exception {
        LoginLibrary.getInstance().saveSignInResponseData(null); // the library outlives an earlier test's app
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class,
                WebViewActivity.launchFromIntent(app(), WebViewIntentExtras.newInstance(server.baseUrl() + "/infra/Articles"))).setup().get();
        ShadowWebView view = shadowOf((WebView) web.findViewById(R.id.webview));
        LLYJavascriptInterface bridge = (LLYJavascriptInterface) view.getJavascriptInterface("proxyBridge");
        bridge.userLogin("{\"callback\":\"onLogin\"}");
        // Signed out, the login call gets no answer yet; null because nothing has been evaluated
        // in this page.
        assertEquals(null, answer(view));
        signIn();
        // After sign-in the waiting call is answered with the new session id.
        assertEquals("onLogin(\"" + LoginLibrary.getInstance().getSessionId() + "\");", answer(view));
    }

    /** The prize page of the drawer is shared with the campaign's link. */
    @Test
    public void prizePageIsSharedWithItsLink() throws Exception {
        String prize = server.putFile("prize.html", "text/html", "<h1>Prize</h1>".getBytes());
        // The ad is added before sign-in so the home screen finds it when it loads and shows the
        // prize entry.
        server.members().addAd("RideFinishButton", "RideFinishButton", "Link", null, prize);
        MainActivity home = signIn();
        assertTrue(idleUntil(() -> home.findViewById(R.id.flPrize).getVisibility() == View.VISIBLE, 5000));
        home.findViewById(R.id.flPrize).performClick();
        WebViewWithShareActivity web = startNext(home, WebViewWithShareActivity.class);
        // The prize page is loaded with the member's number appended as userId.
        assertEquals(prize + "?userId=" + MOBILE, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        ((NavigationBar) web.findViewById(R.id.navigationBar)).getRightView().performClick();
        idle(200);
        ((DialogFragment) web.getSupportFragmentManager().getFragments().get(0)).getDialog().findViewById(R.id.wechatmoments).performClick();
        idle(100); // lets ButterKnife take clicks again
        SendMessageToWX.Req shared = (SendMessageToWX.Req) WXAPIFactory.SENT.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, shared.scene);
        // The shared link is ApiClient.LOTTERY_SHARE, not the URL of the loaded page.
        assertEquals(ApiClient.LOTTERY_SHARE, ((WXWebpageObject) shared.message.mediaObject).webpageUrl);
    }
}
