package com.renladex.bike.ui.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bratarel.loginlib.event.SDKEventBus;
import com.renladex.bike.R;
import com.renladex.bike.event.PayPalEvent;
import com.renladex.bike.webplugin.WebViewActivity;
import com.renladex.bike.webplugin.WebViewIntentExtras;

/**
 * PayPal approval page. PayPal sends the payer back to a return URL carrying "PayerID" once the
 * payment is approved, or to a cancel URL; either one ends the page with a PayPalEvent on the
 * SDKEventBus. Leaving the page any other way counts as not paid.
 */
public class PayPalActivity extends WebViewActivity {
    private boolean resultPosted;

    public static void launchFrom(Activity activity, WebViewIntentExtras extras) {
        Intent intent = new Intent(activity, PayPalActivity.class);
        intent.putExtra(INTENT_KEY_EXTRAS, extras);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains("PayerID=")) {
                    postResult(true);
                    finish();
                    return true;
                }
                if (url.toLowerCase().contains("cancel")) {
                    postResult(false);
                    finish();
                    return true;
                }
                return false;
            }
        });
    }

    private void postResult(boolean paid) {
        if (!resultPosted) {
            resultPosted = true;
            SDKEventBus.getDefault().post(new PayPalEvent(paid, paid ? null : getString(R.string.recharge_failure)));
        }
    }

    @Override
    protected void onDestroy() {
        // A rotation recreates the page with the payment still open, so it posts nothing.
        if (!isChangingConfigurations()) postResult(false);
        super.onDestroy();
    }
}
