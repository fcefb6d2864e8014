/*
 * Holds a parsed refund reply with the requested amount and the actual amount, both as strings.
 */
package com.renladex.bike.api.volleyresponse;

import com.bratarel.loginlib.model.response.ResponseModel;

public class PostRefundResponse extends ResponseModel {
    public Data data;

    public static class Data {
        public String amount;
        public String actualAmount;
    }
}
