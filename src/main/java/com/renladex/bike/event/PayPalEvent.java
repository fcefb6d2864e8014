package com.renladex.bike.event;

/**
 * Posted by the PayPal page when the payment ends; message says why when it did not succeed.
 */
public class PayPalEvent {
    public final boolean success;
    public final String message;

    public PayPalEvent(boolean success, String message) {
        this.success = success;
        this.message = message;
    }
}
