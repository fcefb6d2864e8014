/*
 * Wraps a PayPal approval flow in an RxJava Observable that emits a single payment result. The
 * order JSON is parsed for an approval URL, and subscribing opens a web activity on that URL. The
 * outcome comes back on the shared event bus as a PayPalEvent. It is converted to the result type
 * also used for Alipay, emitted, and followed by completion.
 */
package com.renladex.bike.pay;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.renladex.bike.R;
import com.renladex.bike.event.PayPalEvent;
import com.renladex.bike.ui.pay.PayPalActivity;
import com.renladex.bike.webplugin.WebViewIntentExtras;
import com.google.gson.Gson;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.util.DebugLog;

import rx.Observable;
import rx.Subscriber;

public class PayPalPay {
    public static final class PayPal {
        public String ApprovalUrl;
    }

    public static Observable<Alipay.PayResult> createObservable(@NonNull Activity activity, String orderInfo) {
        if (TextUtils.isEmpty(orderInfo)) {
            DebugLog.w("Alipay orderInfo cannot be null.");
            // An empty order gives a stream that completes without emitting, so the caller sees
            // neither a result nor an error.
            return Observable.empty();
        }

        // Parsed when the Observable is built, not on subscription, so malformed JSON throws
        // straight out of this method.
        final PayPal payPal = new Gson().fromJson(orderInfo, PayPal.class);
        return Observable.create(new Observable.OnSubscribe<Alipay.PayResult>() {
            private Subscriber<? super Alipay.PayResult> subscriber;
            @Override
            public void call(Subscriber<? super Alipay.PayResult> subscriber) {
                this.subscriber = subscriber;
                // Registering before the activity is launched puts the handler on the bus before
                // any result event can be posted.
                SDKEventBus.getDefault().register(this);
                PayPalActivity.launchFrom(activity, WebViewIntentExtras.newInstance(payPal.ApprovalUrl, true, false,
                        activity.getString(R.string.P0_2_2_S1_1, false)));
            }

            public void onEvent(PayPalEvent event) {
                Alipay.PayResult payResult = new Alipay.PayResult(event);
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(payResult);
                    subscriber.onCompleted();
                }
                // The handler leaves the bus after its first event, so later PayPal events do not
                // reach this finished subscriber.
                if (SDKEventBus.getDefault().isRegistered(this)) {
                    SDKEventBus.getDefault().unregister(this);
                }
            }
        });
    }
}
