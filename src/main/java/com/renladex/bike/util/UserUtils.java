/*
 * Maps a user's deposit fields to one EnmDepositState. needForegift picks the UNFREE or FREE
 * family; within each, a pending refund wins, then a locked deposit, then a deposit of zero or
 * less counted as unpaid, and otherwise paid.
 */
package com.renladex.bike.util;

import com.renladex.bike.model.enums.EnmDepositState;
import com.renladex.bike.model.response.UserInfo;
import com.renladex.bike.settings.AppSettings;

public class UserUtils {
    public static EnmDepositState parseDepositState(UserInfo userInfo) {
        // Parsed with 0 as the fallback value, and any result of 0 or below lands in the unpaid
        // branches.
        double deposit = NumericUtil.parseDoubleFromString(userInfo.foregift, 0d);
        if (userInfo.needForegift) {
            if (UserInfo.ForegiftRefundStatus.Pending.equals(userInfo.foregiftRefundStatus)) {
                return EnmDepositState.PAID_UNFREE_RETURNING;
            } else if (userInfo.isForegiftLocked) {
                return EnmDepositState.PAID_UNFREE_FREEZE;
            } else if (deposit <= 0) {
                // Needs app settings to be loaded; a positive depositAmount4NeedNotForegift
                // selects the prize variant of the unpaid state.
                return AppSettings.getInstance().getAppSettings().depositAmount4NeedNotForegift > 0 ? EnmDepositState.UNPAID_UNFREE_PRIZE : EnmDepositState.UNPAID_UNFREE_NORMAL;
            } else {
                return EnmDepositState.PAID_UNFREE_NORMAL;
            }
        } else {
            if (UserInfo.ForegiftRefundStatus.Pending.equals(userInfo.foregiftRefundStatus)) {
                return EnmDepositState.PAID_FREE_RETURNING;
            } else if (userInfo.isForegiftLocked) {
                return EnmDepositState.PAID_FREE_FREEZE;
            } else if (deposit <= 0) {
                return EnmDepositState.UNPAID_FREE_NORMAL;
            } else {
                return EnmDepositState.PAID_FREE_NORMAL;
            }
        }
    }
}
