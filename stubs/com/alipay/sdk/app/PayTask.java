// Stand-in for the Alipay SDK payment task (com.alipay.sdk.app), a billing service that hands off
// to the Alipay app. There is none here, so every payment answers unpaid (resultStatus 6001, as
// when the user backs out). Only a test's own call to answerPaid(true) makes it answer paid (9000).
// The last order string is kept in lastOrderInfo for a test to read.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public static volatile String lastOrderInfo;
    private static volatile boolean sPaid;

    public PayTask(Activity activity) {
    }

    public static void answerPaid(boolean paid) {
        sPaid = paid;
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        lastOrderInfo = orderInfo;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", sPaid ? "9000" : "6001");
        result.put("memo", sPaid ? "" : "Payment not completed");
        return result;
    }
}
