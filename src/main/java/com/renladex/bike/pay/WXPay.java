/*
 * Runs a WeChat Pay request as an RxJava Observable and turns the reply into a single payment
 * result. On subscription, the order JSON is mapped field by field onto a WeChat SDK PayReq, which
 * is then sent. The reply is expected as a WechatEvent on the shared event bus. Its base response
 * is wrapped in the Alipay result type, emitted once and completed, and then the handler leaves
 * the bus.
 */
package com.renladex.bike.pay;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.renladex.bike.event.WechatEvent;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.util.DebugLog;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import rx.Observable;
import rx.Subscriber;

public class WXPay {

    public static class OrderParams {
        public String appid;
        public String sign;
        public String partnerid;
        public String prepayid;
        public String noncestr;
        public String timestamp;
        /**
         * The JSON key is a reserved word in Java, so it is bound to a differently named field.
         */
        @SerializedName("package")
        public String packagename;
    }

    public static Observable<Alipay.PayResult> createObservable(@NonNull Activity activity, String orderInfo) {
        if (TextUtils.isEmpty(orderInfo)) {
            DebugLog.w("Alipay orderInfo cannot be null.");
            // An empty order completes the stream at once, with no result and no error.
            return Observable.empty();
        }

        return Observable.create(new Observable.OnSubscribe<Alipay.PayResult>() {

            private Subscriber<? super Alipay.PayResult> subscriber;

            @Override
            public void call(Subscriber<? super Alipay.PayResult> subscriber) {
                // Registered before the request is sent so the reply event has a listener. It
                // stays registered until a WechatEvent arrives.
                SDKEventBus.getDefault().register(this);
                this.subscriber = subscriber;
                // Parsing runs on each subscription, so every subscriber parses the order and
                // sends its own request.
                OrderParams orderParams = new Gson().fromJson(orderInfo, OrderParams.class);
                IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", false);

                PayReq request = new PayReq();
                request.appId = orderParams.appid;
                request.partnerId = orderParams.partnerid;
                request.prepayId = orderParams.prepayid;
                request.packageValue = orderParams.packagename;
                request.nonceStr = orderParams.noncestr;
                request.timeStamp = orderParams.timestamp;
                request.sign = orderParams.sign;
                // Sending only hands the request to the SDK. The outcome arrives later through
                // onEvent, not as a return value.
                api.sendReq(request);
            }

            public void onEvent(WechatEvent event) {
                Alipay.PayResult payResult = new Alipay.PayResult(event.baseResp);
                // Once the subscriber has unsubscribed, nothing is emitted, but the handler still
                // leaves the bus below.
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(payResult);
                    subscriber.onCompleted();
                }
                if (SDKEventBus.getDefault().isRegistered(this)) {
                    SDKEventBus.getDefault().unregister(this);
                }
            }
        });
    }
}
