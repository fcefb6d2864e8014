package com.renladex.bike.model.response;

import org.joda.time.DateTime;

import java.math.BigDecimal;

/**
 * One account movement; a negative amount is an outgo.
 */
public class AccountTransaction {
    public BigDecimal amount;
    public DateTime createdAt;
    public String summary;
}
