/*
 * Message-only throwable whose class alone marks a failed franchisee lookup.
 */
package com.renladex.bike.api.throwable;

public class GetFranchiseesThrowable extends Throwable {
    public GetFranchiseesThrowable(String message) {
        super(message);
    }
}
