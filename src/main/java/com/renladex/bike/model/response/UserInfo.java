/*
 * Holds the user's account, ride, billing and wallet figures as public fields filled from a server
 * response. It adds two helpers that read the season-ticket countdown.
 */
package com.renladex.bike.model.response;

import com.renladex.bike.model.enums.CreditAuthStatus;

import org.joda.time.DateTime;

public class UserInfo {
    public enum ForegiftRefundStatus {
        Pending
    }

    public String id;
    public String nickName;
    public String realName;
    public boolean isRealNameVerified;
    public String idCardNo;
    public String realNameVerifiedAt;
    public String portraitUrl;


    public String durationRode;
    public String distanceRode;

    public String foregift;
    public String freeDuration;
    public String freeForegiftTips;
    public String freeForegiftTipsColor;
    public boolean isForegiftLocked;
    public boolean hasForegiftRecord;
    public ForegiftRefundStatus foregiftRefundStatus;


    public String billingRate;
    public String seasonTicketExpiry;
    public double seasonTicketCountDown;
    public long difWithServerTime = 0;


    public int couponsCount;
    public int parkingFineCount;
    public String creditPoint;
    public String creditAmount;
    public String overdraft;
    public String credentialCode;
    public String freeDurationToday;
    public long ongoingOrderId;
    public long ongoingDepositForegift;

    public boolean needForegift;
    public CreditAuthStatus jdCreditAuthStatus;

    public int availableVerifiedCount;
    public int realNameVerifiedCount;
    public double bonusPoints;
    public double cashAmount;

    /**
     * A countdown of zero or below, including the default 0.0, counts as having no season ticket.
     */
    public boolean hasSeasonTicket() {
        return seasonTicketCountDown > 0;
    }

    /**
     * Returns the value instead of storing it in difWithServerTime. The countdown is treated as
     * seconds, so it is scaled by 1000 before being taken off the expiry instant.
     */
    public static int calculatedifWithServerTime(UserInfo userInfo) {
        DateTime expiredAt = new DateTime(userInfo.seasonTicketExpiry);
        DateTime now = DateTime.now();
        expiredAt = expiredAt.plus(-(long) (userInfo.seasonTicketCountDown * 1000));

        // Each instant is cut to whole seconds before subtracting. Example: an expiry of 12:00:00
        // with a countdown of 3600 gives 11:00:00, and a device clock of 10:59:50 then gives 10.
        return (int) (expiredAt.getMillis() / 1000 - now.getMillis() / 1000);
    }
}
