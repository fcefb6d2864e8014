package com.renladex.bike.model.request;

/**
 * Kinds of account balance. Foregift and Credit share their names with Deposit.Kind.
 */
public enum AccountKind {
    Foregift,        // 押金
    Credit,          // 信用金
    CreditPoint,     // 信用积分
    FreeDuration,    // 免费时长
    Cash             // Cash 余额
}
