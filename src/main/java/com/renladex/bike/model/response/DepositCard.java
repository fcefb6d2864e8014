/*
 * Top-up option; price, gift and amount are all strings.
 */
package com.renladex.bike.model.response;

public class DepositCard {
    public long id;

    public String price;

    public String gift;

    public String amount;
}
