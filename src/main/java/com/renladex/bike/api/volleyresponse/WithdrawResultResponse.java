/*
 * Holds a parsed withdrawal result: the amount and the payment method as a string.
 */
package com.renladex.bike.api.volleyresponse;

import com.bratarel.loginlib.model.response.ResponseModel;

public class WithdrawResultResponse extends ResponseModel {
    public Data data;

    public static class Data {
        public double amount;
        public String paymentMethod;
    }
}
