/*
 * Keeps one trip's values as public, mutable fields that the constructor sets. The times are Joda
 * DateTime values, while distance, codes and ids are kept as Strings.
 */
package com.renladex.bike.model;

import org.joda.time.DateTime;

/**
 * One trip row of the journey list, flattened from its order.
 */
public class LocalTrip {
    public String bikeCode;
    public DateTime stoppedAt;
    public DateTime startedAt;
    public String distance;
    public String billingCode;
    public String tripId;
    public String orderId;

    /**
     * Arguments follow the field order, so stoppedAt comes before startedAt. Both are DateTime, so
     * swapping them at a call site still compiles.
     */
    public LocalTrip(String bikeCode, DateTime stoppedAt, DateTime startedAt, String distance,
                     String billingCode, String tripId, String orderId) {
        this.bikeCode = bikeCode;
        this.stoppedAt = stoppedAt;
        this.startedAt = startedAt;
        this.distance = distance;
        this.billingCode = billingCode;
        this.tripId = tripId;
        this.orderId = orderId;
    }
}
