/*
 * Throwable with no message or fields, told apart only by its class.
 */
package com.renladex.bike.api.throwable;

public class CheckVersionThrowable extends Throwable {
}
