/*
 * Holds a parsed recharge reply: a Pending or Paid status plus the amount, the bonus amount and
 * the actual amount.
 */
package com.renladex.bike.api.volleyresponse;

import com.bratarel.loginlib.model.response.ResponseModel;

public class RechargeResponse extends ResponseModel {
    public Data data;

    public static class Data {
        public Status status;
        public double amount;
        public double bonusAmount;
        public double actualAmount;
    }

    public enum Status {
        Pending,
        Paid,
    }
}
