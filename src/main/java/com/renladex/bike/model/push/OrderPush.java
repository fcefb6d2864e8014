package com.renladex.bike.model.push;

import com.renladex.bike.api.renum.OrderStatus;

/**
 * The JSON of a push message's extra: kind "Order" carries an order change, kind "Event" an event
 * such as RidingSpeedZero.
 */
public class OrderPush {
    public String kind;
    public Data data;

    public static class Data {
        public String id;
        public String orderId;
        public OrderStatus status;
        public String bikeId;
        public boolean bikeLocked;
        public String eventCode;
    }
}
