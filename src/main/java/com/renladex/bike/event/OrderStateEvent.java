/*
 * An event carrying an order item and a bike in two public, mutable fields.
 */
package com.renladex.bike.event;

import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.Order;

public class OrderStateEvent {
    public Order.Item order;
    public Bike bike;
}
