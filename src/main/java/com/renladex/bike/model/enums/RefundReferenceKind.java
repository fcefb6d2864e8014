package com.renladex.bike.model.enums;

/**
 * What a refund refers to.
 */
public enum RefundReferenceKind {
    Bill
}
