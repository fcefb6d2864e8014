package com.renladex.bike.event;

/**
 * Posted by CleanCacheService when it is done; the message is the freed size, e.g. "1.20 MB".
 */
public class CleanCache {
    private final String msg;

    public CleanCache(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
