/*
 * Holds a parsed reply with the balance, the withdrawal limit amount and count, the withdrawals
 * made so far, and today's and total cash income.
 */
package com.renladex.bike.api.volleyresponse;

import com.bratarel.loginlib.model.response.ResponseModel;

/**
 * Red packet balance and the withdrawal limits.
 */
public class WithdrawResponse extends ResponseModel {
    public WithdrawData data;

    public static class WithdrawData {
        public double amount;
        public double limitAmount;
        public int limitCount;
        public int withdrawCount;
        public double todayIncomeCashAmount;
        public double totalIncomeCashAmount;
    }
}
