package com.renladex.bike.pay;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.renladex.bike.event.PayPalEvent;
import com.bratarel.loginlib.util.DebugLog;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.util.Map;

import rx.Observable;

public class Alipay {

    /**
     * Hands the server's order string to the Alipay app and emits its one answer, then completes.
     * The SDK call blocks until the Alipay app returns, so subscribe off the main thread. An empty
     * orderInfo gives an empty Observable, as in the other payment flows.
     */
    public static Observable<PayResult> createObservable(@NonNull Activity activity, String orderInfo) {
        if (TextUtils.isEmpty(orderInfo)) {
            DebugLog.w("Alipay orderInfo cannot be null.");
            return Observable.empty();
        }
        return Observable.fromCallable(() -> new PayResult(new PayTask(activity).payV2(orderInfo, true)));
    }

    /**
     * The common result of every payment SDK: whether it was paid, and a text for the user.
     */
    public static class PayResult {
        private static final String ALIPAY_SUCCESS = "9000";

        public boolean isPaySuccess;
        private String result;

        /** Alipay's answer: resultStatus 9000 is paid, memo explains anything else. */
        PayResult(Map<String, String> raw) {
            isPaySuccess = ALIPAY_SUCCESS.equals(raw.get("resultStatus"));
            result = raw.get("memo");
        }

        /** WeChat's answer: errCode 0 is paid. */
        public PayResult(BaseResp resp) {
            isPaySuccess = resp.errCode == 0;
            result = resp.errStr;
        }

        public PayResult(PayPalEvent event) {
            isPaySuccess = event.success;
            result = event.message;
        }

        public String getResult() {
            return result;
        }
    }
}
