/*
 * An event wrapping one OrderPush.Data object. It is set in the constructor, read back through the
 * getter and cannot be replaced.
 */
package com.renladex.bike.event;

import com.renladex.bike.model.push.OrderPush;

public class OrderPushEvent {
    private final OrderPush.Data orderPushData;

    public OrderPushEvent(OrderPush.Data orderPushData) {
        this.orderPushData = orderPushData;
    }

    public OrderPush.Data getOrderPushData() {
        return orderPushData;
    }
}
