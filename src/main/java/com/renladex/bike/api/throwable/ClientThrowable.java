package com.renladex.bike.api.throwable;

/**
 * A transport failure: the request never got an API reply.
 */
public class ClientThrowable extends Throwable {
    public ClientThrowable(String message) {
        super(message);
    }
}
