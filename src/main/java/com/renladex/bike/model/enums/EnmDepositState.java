package com.renladex.bike.model.enums;

/**
 * Deposit state: paid or unpaid, whether rides are free of the deposit (FREE) or not (UNFREE), and
 * whether it is normal, being returned, frozen or waived by a prize.
 */
public enum EnmDepositState {
    NONE,
    PAID_UNFREE_NORMAL, PAID_UNFREE_RETURNING, PAID_UNFREE_FREEZE,
    UNPAID_UNFREE_PRIZE, UNPAID_UNFREE_NORMAL,
    PAID_FREE_NORMAL, PAID_FREE_RETURNING, PAID_FREE_FREEZE,
    UNPAID_FREE_NORMAL
}
