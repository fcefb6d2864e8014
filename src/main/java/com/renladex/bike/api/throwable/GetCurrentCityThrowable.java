/*
 * Message-only throwable whose class alone marks a failed current-city lookup.
 */
package com.renladex.bike.api.throwable;

public class GetCurrentCityThrowable extends Throwable {
    public GetCurrentCityThrowable(String message) {
        super(message);
    }
}
