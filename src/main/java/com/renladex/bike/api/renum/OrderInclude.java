package com.renladex.bike.api.renum;

/**
 * Values of the order query's "includes" parameter.
 */
public enum OrderInclude {
    trips,
    bills,
}
