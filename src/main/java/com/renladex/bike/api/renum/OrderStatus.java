/*
 * Lifecycle states of an order, from pending through completion or cancellation.
 */
package com.renladex.bike.api.renum;

public enum OrderStatus {
    Pending,
    Confirmed,
    Completed,
    Cancelled,
}
