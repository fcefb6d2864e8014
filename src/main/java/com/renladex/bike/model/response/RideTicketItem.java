/*
 * Plain data holder for one ride ticket as delivered in a server response, with public fields and
 * no behaviour.
 */
package com.renladex.bike.model.response;

import java.util.List;

import org.joda.time.DateTime;

public class RideTicketItem {

    public String code;
    public String name;
    public String status;
    public double amount;
    public DateTime expiredAt;
    public DateTime usedAt;
    public DateTime createdAt;
    public List<String> area;
}
