/*
 * A page of rental orders: a count and a list of items. Each item holds its trips and bills, and
 * its helper methods total the bills' amounts and the trips' distances. Item, Trip and Bill
 * implement Serializable, so serializing an item also serializes its trips and bills.
 */
package com.renladex.bike.model.response;

import com.renladex.bike.api.renum.OrderStatus;
import com.bratarel.loginlib.model.response.ResponseModel;

import java.io.Serializable;
import java.util.List;

import org.joda.time.DateTime;

public class Order extends ResponseModel {

    /**
     * A separate number from items.size(); nothing here ties the two together.
     */
    public int count;

    public List<Item> items;

    public static class Item implements Serializable {

        public int id;

        public OrderStatus status;

        public String closedNotes;

        public long fineId;

        public int bikeId;

        public String bikeCode;

        public int bikeKind;            //车型 数字越大代表信号感应范围越大

        public long rewardingRidingId;

        public List<Trip> trips;

        public List<Bill> bills;

        public String billingCode;

        public DateTime createdAt;

        public DateTime startedAt;

        public DateTime completedAt;

        public DateTime cancelledAt;

        public DateTime willCompleteAt;

        public double countdown;

        public int parkedInStation;

        public boolean isValidParking;                  //是否合法停车

        /**
         * Sums amount over all bills; a null list gives 0, and so does an empty one. For bills of
         * 1.5 and 2.0 the result is 3.5.
         */
        public double getAmount() {
            if (bills == null) {
                return 0;
            }
            double countAmount = 0L;
            for (Bill bill : bills) {
                countAmount += bill.amount;
            }
            return countAmount;
        }

        /**
         * Same loop as getAmount but over actualAmount; a null bill list gives 0.
         */
        public double getActualAmount() {
            if (bills == null) {
                return 0;
            }
            double countActualAmoun = 0L;
            for (Bill bill : bills) {
                countActualAmoun += bill.actualAmount;
            }
            return countActualAmoun;
        }

        /**
         * Adds trip distances as ints. Trips of 1200 and 800 give 2000, and a null list gives 0.
         */
        public int getDistance() {
            if (trips == null) {
                return 0;
            }
            int countDistance = 0;
            for (Trip trip : trips) {
                countDistance += trip.distance;
            }
            return countDistance;
        }

        /**
         * Items match by id and status alone, so the same order in a different status is unequal.
         * A non-Item argument falls back to identity.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof Item) {
                Item item = (Item) o;
                return (item.id == this.id && item.status == this.status);
            }
            return super.equals(o);
        }

        /**
         * Shows only ids, codes and status, leaving out trips, bills and times.
         */
        @Override
        public String toString() {
            return "Item{id=" + id + ", bikeId=" + bikeId + ", bikeCode='" + bikeCode + "', billingCode='" + billingCode + "', status=" + status + '}';
        }
    }

    public static class Trip implements Serializable {
        public int id;
        public TipStatus status;

        public double startLatitude;

        public double startLongitude;

        public double stopLatitude;

        public double stopLongitude;

        public DateTime startedAt;

        public DateTime stoppedAt;

        public int distance;
    }

    public static class Bill implements Serializable {

        public int id;

        public String billingCode;            //订单的自定义Id

        public BillStatus status;

        public DateTime startedAt;

        public DateTime stoppedAt;

        public double amount;

        public double balance;
        //实际收费
        public double actualAmount;

        public double coupon;                 //抵用劵

        public double discount;               //折扣

        public double unitPrice;

        public boolean usedSeasonTicket;        //是否使用了季票

        public int unitLength;

        public int freeDurationUsed;

        public double actualBillDuration;      //按规则计费的分钟数---使用了多少分钟的钱

        /**
         * Per-rule breakdown of this bill, using RentalBillingRules.BillRuleItem.
         */
        public List<RentalBillingRules.BillRuleItem> billRuleItems;

    }

    public enum BillStatus implements Serializable {
        UnPaid,
        Paid,
        Refunding,
        Refunded,
        RefundFailed,
    }

    /**
     * Integer parking codes 0 to 3: system-charged return, legal, contrary and no-space parking.
     */
    public static class ParkingState {
        public final static int SYSTEM_PARKING = 0;     //还车的方式，系统收费
        public final static int LEGAL_PARKING = 1;      //合法停车
        public final static int CONTRARY_PARKING = 2;   //逆向停车
        public final static int NOSPACE_PARKING = 3;    //无车位停车
    }

    /**
     * State of a trip; Trip.status uses this enum.
     */
    public enum TipStatus implements Serializable {
        OnGoing,
        Completed,
    }

}
