/*
 * Server-supplied app configuration, held under data. It covers feature switches, money amounts
 * and limits, credit and free-duration rules, distances, contact details, payment methods and
 * currency formatting. The nested classes only group related values and contain no logic.
 */
package com.renladex.bike.model.response;

import com.renladex.bike.model.request.Deposit;
import com.bratarel.loginlib.model.response.ResponseModel;

import java.util.List;

public class AppSettings extends ResponseModel {
    public Data data;

    public static class Data {

        public Currency currency;

        public boolean giftCardSwitch;        //礼品卡开关

        public boolean activitySwitch;        //活动入口开关

        public boolean seasonticketSwitch;    //季票开关

        public int hasCancelledOrder;

        public double creditExchangeRate;     //信用积分--积分获取

        public int firstForegiftCreditAmount; //押金免押额度

        public double foregiftAmount;         //押金金额

        public double depositAmount4NeedNotForegift; //在此金额以上，不需要押金

        public int dayMaxUnlockTimes;         //Credit->UnlockTimes

        //创建单车获取积分数
        public int userCreatedCreditPoint;

        //单车用户报告故障赠送信用积分
        public int faultReportUnitGiftCreditPoint;

        public double jdCreditThreshold;

        public ParkingFine parkingFine;

        public int dayCreditPointsUpperLimit;      //CreditPoint->DayCreditPointsUpperLimit  每日获取总上限

        public int distanceBetweenPeopleAndBike;

        public int beepDistance;                   //距离rider多远？

        public int parkingFilteringParameters;     //停车过滤参数

        public String ActivityTel;                 //ActivityTel

        public int foregiftAccountLockedCreditPoints; //需要注受的开锁扣除的信用积分临界值

        /**
         * Each entry pairs a Deposit.PaymentMehod code with a display name and picture, so a
         * chosen entry's code can be passed directly to the Deposit factories.
         */
        public List<Payment> payments;

        public boolean allowFinishOrderOutofScope;

        public FreeChargeLimit freeChargeLimit;      //免费时长全局限制

        //自行车分布接口距离具体是多少米的车
        public int bikeNearDistance;

        //上限
        public int feedbackRestrictionCreditPoint;

        public int dayFreeDurationUpperLimit;        //FreeDuration->DayFreeDurationUpperLimit  每日获取总上限

        public BluetoothReceptionRange bluetoothReceptionRange;

        public String qq;

        public String tel;

        public int chargingLowerLimit;  //充值下限

        public double parkingFineDiscount;

        public int orderAutoCancelTimes;

        /**
         * Marked deprecated, so the compiler warns on new uses.
         */
        @Deprecated
        public int unlockCountDown;           //Unlock--UnlockCountDown             每辆车的开锁倒计时

        public int realNameCount;           //实名制认证可重试次数

        // 季票赠送免费时长
        public double seasonTicketFreeDuration;

        //报告故障奖励的免费时长
        public int faultReportUnitGiftFreeDuration;

        //新加入季票充值说明相关的
        public String topupHints;

        /**
         * Kept as a String, so readers must parse the ratio themselves.
         */
        public String pointsToTicketRatio;

        public double parkingFineAmount;
    }

    public static class Payment {

        public Deposit.PaymentMehod code;

        public String name;

        public String pictureUrl;
    }

    public static class Currency {

        public String currencyCode;

        public String displayLocale;

        public String customFormatting;

        public String name;

    }

    /**
     * Four fine amounts: an original and a discounted value for parking inside the allowed scope,
     * and the same pair for parking outside it.
     */
    public static class ParkingFine {

        public double originalInScope;

        public double discountInScope;

        public double originalOutScope;

        public double discountOutScope;

    }

    /**
     * Three separate integer limits, one each for ticket, activity and cache.
     */
    public static class FreeChargeLimit {

        public int ticket;

        public int activity;

        public int cache;
    }

    /**
     * Two min/max pairs, one for searching and one for shaking, used as received.
     */
    public static class BluetoothReceptionRange {
        public int searchMax;
        public int searchMin;
        public int shakeMax;
        public int shakeMin;
    }
}
