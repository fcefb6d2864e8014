/*
 * Sends a payment result to the JavaScript callback as one Gson-serialized object whose keys are
 * the public field names; by Gson's defaults, null fields are left out.
 */
package com.bratarel.lib.hybrid.jsinterface.jscallback;

public class LLYJsCallbackPayExecutor extends LLYJsCallbackExecutor {

    public void executeCallback(PayResultCallbackParam payResultCallbackParam) {
        super.executeCallback(payResultCallbackParam);
    }

    public static class PayResultCallbackParam {

        //订单号
        public String payId;
        //结果
        public String statusCode;
        //网络Api返回消息
        public String message;
        //type
        public String service;

    }

}
