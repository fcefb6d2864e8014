/*
 * Kinds of prize a reward can hand out.
 */
package com.renladex.bike.api.renum;

public enum RewardPrize {
    Cash,
    Coupon,
    Credit,
    LuckyDraw,
}
