package com.renladex.bike.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * App-wide unique numbers, e.g. request codes. They stay below 0xFFFF, as fragment request codes
 * must.
 */
public class GlobalStuff {
    private static final AtomicInteger sNext = new AtomicInteger(0x1000);

    public static int getFreshInt() {
        return sNext.getAndIncrement();
    }
}
