/*
 * Holds a parsed reward reply: the prize name, an amount, a count and a lucky-draw page URL.
 */
package com.renladex.bike.api.volleyresponse;

import com.bratarel.loginlib.model.response.ResponseModel;

public class RewardInfoResponse extends ResponseModel {
    public Data data;

    public static class Data {
        /** a RewardPrize name */
        public String prize;
        public double amount;
        public double count;
        public String luckydrawUrl;
    }
}
