package com.renladex.bike.api.throwable;

/**
 * An API reply with success=false: the server's message and status code.
 */
public class ServiceThrowable extends Throwable {
    public enum THROWABLERESON {
        SERVER,
    }

    private final int code;

    public ServiceThrowable(String message, int code, THROWABLERESON reason) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
