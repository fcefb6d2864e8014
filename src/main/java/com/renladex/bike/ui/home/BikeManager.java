/*
 * A lazily created singleton that holds the current order, bike, Bluetooth lock, billing rules and
 * rewarding data for the home screen. Its Rx request chains overwrite the current order and bike
 * as responses arrive. hasOrderOrBikeStatusChanged posts an OrderStateEvent with them and clears
 * both once the order is completed or cancelled. Its pricing methods work out a ride price from
 * tiered bill rule items. They take those items from the order's first bill when one exists, and
 * otherwise from MainActivity's rule for the billing code. A separate map records per bike id
 * whether the bike is temporarily parked.
 */
package com.renladex.bike.ui.home;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Pair;

import com.renladex.bike.BluetoothLock;
import com.renladex.bike.MainApplication;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderInclude;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.api.volleyresponse.GetBikesResponse;
import com.renladex.bike.api.volleyresponse.GetOrderResponse;
import com.renladex.bike.api.volleyresponse.PutAndPostOrderResponse;
import com.renladex.bike.api.volleyresponse.RewardingBikeResponse;
import com.renladex.bike.event.OrderStateEvent;
import com.renladex.bike.event.RefreshRewardingEvent;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.Order;
import com.renladex.bike.model.response.RentalBillingRules;
import com.renladex.bike.model.response.UserInfo;
import com.renladex.bike.ui.MainActivity;
import com.bratarel.lib.hybrid.util.Logger;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.util.ListUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.joda.time.DateTime;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;

public class BikeManager {

    /**
     * Set by refresh and by the request chains. Reset to null by refresh(null, null), by
     * hasCurOrderComplete and by a completed or cancelled order.
     */
    private Order.Item curOrder;

    private Bike curBike;

    private BluetoothLock curBluetoothLock;

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static BikeManager mBikeManager;

    private final String ONCETIMECODE = "Time30";
    private final String ONCETIMECODEB = "Time30B";

    private RentalBillingRules.Item curRentalBillingRules;

    //当前一次性订单的奖励
    private RewardingBikeResponse.Data curRewarding;

    /**
     * Full rule list read by billingCodeIsSingleBike and by getCurRentalBillingRules(Bike). While
     * it is unset or empty, every code counts as single-bike.
     */
    private List<RentalBillingRules.Item> rentalBillingRules;

    public interface BikeListener {
    }

    public interface BikeStatusChanagedListener extends BikeListener {
        void orderChanaged(Order.Item item);

        void bikeChanged(Bike bike);

        void complete();
    }

    private List<BikeStatusChanagedListener> listeners = new ArrayList<>();

    private BikeManager() {
        listeners.clear();
    }

    public static BikeManager getInstance() {
        if (mBikeManager == null) {
            mBikeManager = new BikeManager();
        }

        return mBikeManager;
    }

    /**
     * Passing a non-null order and bike may also mark that bike as temporarily parked. Passing
     * nulls clears the current order and bike, but leaves the lock, rules and rewarding data in
     * place.
     */
    public void refresh(Order.Item item, Bike bike) {
        curOrder = item;
        curBike = bike;
        updateBikeTempParking(curOrder,curBike);
    }

    public void setCurRentalBillingRule(RentalBillingRules.Item item) {
        this.curRentalBillingRules = item;
    }

    public void setRentalBillingRules(List<RentalBillingRules.Item> rentalBillingRules) {
        this.rentalBillingRules = rentalBillingRules;
    }


    public RentalBillingRules.Item getCurRentalBillingRules() {
        return curRentalBillingRules;
    }

    /**
     * In single-bike mode with a given bike, the rule is looked up from the full list by the
     * bike's franchisee id and kind. Otherwise the stored current rule is returned.
     */
    public RentalBillingRules.Item getCurRentalBillingRules(Bike bike) {
        if (isSingleBike() && bike != null) {
            return RentalBillingRules.getRentalBillingRule(rentalBillingRules, bike.franchiseeId, bike.kind, false);
        }
        return curRentalBillingRules;
    }


    /**
     * Always true, so isSingleBike reports single-bike mode whenever there is no current order.
     */
    public boolean isSelectedSingleBike() {
        return true;
    }

    public boolean isCurRentalBillingRulesCodeLegal() {
        return getCurRentalBillingRules() != null && getCurRentalBillingRules().code != null;
    }

    public boolean orderIsSingleBike() {
        return orderIsSingleBike(curOrder);
    }

    /**
     * The order must be non-null, because its billingCode is read directly.
     */
    public static boolean orderIsSingleBike(@NonNull Order.Item order) {
        return billingCodeIsSingleBike(order.billingCode);
    }

    /**
     * A code counts as single-bike unless the first rule with that exact code has needPrepay set.
     * An empty code, an unset or empty rule list, or no match all give true. For example, a rule
     * with code "A" and needPrepay true makes "A" not single-bike.
     */
    public static boolean billingCodeIsSingleBike(@NonNull String billingCode) {
        boolean ret = true;
        if (!TextUtils.isEmpty(billingCode)) {
            List<RentalBillingRules.Item> list = BikeManager.getInstance().rentalBillingRules;
            if (!ListUtil.isEmpty(list)) {
                for (RentalBillingRules.Item i : list) {
                    if (i != null && billingCode.equals(i.code)) {
                        ret = !i.needPrepay;
                        break;
                    }
                }
            }
        }
        return ret;
    }

    public boolean isSingleBike() {
        return curOrder == null ? isSelectedSingleBike() : orderIsSingleBike();
    }

    public boolean isSingleBike(String billingCode) {
        return billingCodeIsSingleBike(billingCode);
    }

    public Order.Item getCurOrder() {
        return curOrder;
    }

    public Bike getCurBike() {
        return curBike;
    }

    public BluetoothLock getCurBluetoothLock() {
        return curBluetoothLock;
    }

    public void setCurBluetoothLock(BluetoothLock curBluetoothLock) {
        this.curBluetoothLock = curBluetoothLock;
    }

    /**
     * True only when the stored lock's device belongs to the current bike, compared by bike id.
     */
    public boolean hasBluetoothLock() {
        return curBluetoothLock != null && curBike != null && curBluetoothLock.device.bike.id.equals(curBike.id);
    }

    public RewardingBikeResponse.Data getCurRewarding() {
        return curRewarding;
    }

    /**
     * On a non-null response, stores the data and posts RefreshRewardingEvent so the UI can reread
     * it. The error handler is empty, so a failure leaves the previous value in place.
     */
    public void refreshCurRewarding(long rewardingRidingId) {
        Logger.i("refreshCurRewarding " + rewardingRidingId);
        ApiClient.requestRewardingRiding(rewardingRidingId)
                .subscribe(response -> {
                    if (response != null) {
                        this.curRewarding = response.data;
                        EventBus.getDefault().post(new RefreshRewardingEvent());
                    }
                }, throwable -> {
                });
    }

    /**
     * Returns the description only when the stored rewarding id equals the current bike's
     * rewardingRidingId. Otherwise it returns null, which also covers stale data left from another
     * bike.
     */
    public String getCurRewardingDescription() {
        return curRewarding != null && curBike != null && curRewarding.id == curBike.rewardingRidingId
                ? curRewarding.description : null;
    }


    /**
     * A Pending order goes to the post request and any other status goes to the modify request.
     * Each response's data, paired with the current bike, passes through
     * hasOrderOrBikeStatusChanged before the same response is re-emitted.
     */
    public Observable<PutAndPostOrderResponse> modifyOrder(com.renladex.bike.model.request.Order order) {
        Observable<PutAndPostOrderResponse> observable;
        if(order.status == OrderStatus.Pending){
            observable = ApiClient.requestPostOrder(BikeManager.this, order);
        }else{
            observable = ApiClient.requestModifyOrder(BikeManager.this, order);
        }

        return observable.flatMap(new Func1<PutAndPostOrderResponse, Observable<PutAndPostOrderResponse>>() {
            @Override
            public Observable<PutAndPostOrderResponse> call(PutAndPostOrderResponse putAndPostOrderResponse) {
                hasOrderOrBikeStatusChanged(putAndPostOrderResponse.data, curBike);
                return Observable.just(putAndPostOrderResponse);
            }
        });
    }

    /**
     * Asks for the order with its trips and bills included, because getBill and the pricing
     * methods read bills from the current order. The first returned item becomes curOrder.
     */
    private Observable<GetOrderResponse> requestCurOrder(String orderId) {
        com.renladex.bike.model.request.Order order = new com.renladex.bike.model.request.Order();
        order.orderId = String.valueOf(orderId);
        order.includes = new OrderInclude[]{OrderInclude.trips,OrderInclude.bills};

        return ApiClient.requestGetOrder(this, order)
                .flatMap(new Func1<GetOrderResponse, Observable<GetOrderResponse>>() {
                    @Override
                    public Observable<GetOrderResponse> call(GetOrderResponse getOrderResponse) {
                        curOrder = ListUtil.getFirst(getOrderResponse.data.items);

                        return Observable.just(getOrderResponse);
                    }
                });
    }

    /**
     * A null response leaves curBike untouched. Otherwise the first returned bike replaces it.
     */
    private Observable<GetBikesResponse> requestCurBike(String id) {
        com.renladex.bike.model.request.Bike bike = new com.renladex.bike.model.request.Bike();
        bike.bikeId = id;

        return ApiClient.requestGetBikes(this, bike)
                .flatMap(new Func1<GetBikesResponse, Observable<GetBikesResponse>>() {
                    @Override
                    public Observable<GetBikesResponse> call(GetBikesResponse getBikeResponse) {
                        if (getBikeResponse != null) {
                            curBike = ListUtil.getFirst(getBikeResponse.data.items);
                        }

                        return Observable.just(getBikeResponse);
                    }
                });
    }

    /**
     * Fetches the order first, then fetches the bike named by that order, and zips the two into a
     * Pair of bike and order. If the order list has no first item, the stream completes without
     * emitting. Any error resubscribes the whole chain up to three more times, which sends both
     * requests again.
     */
    public Observable<Pair<Bike, Order.Item>> requestOrderAndBike(String orderId) {
        return BikeManager.this.requestCurOrder(orderId)
                .flatMap(new Func1<GetOrderResponse, Observable<Pair<Bike, Order.Item>>>() {
                    @Override
                    public Observable<Pair<Bike, Order.Item>> call(GetOrderResponse getOrderResponse) {
                        Order.Item orderItem = ListUtil.getFirst(getOrderResponse.data.items);
                        return orderItem == null ? Observable.empty() :
                                Observable.zip(Observable.just(orderItem), BikeManager.this.requestCurBike(String.valueOf(orderItem.bikeId)),
                                        new Func2<Order.Item, GetBikesResponse, Pair<Bike, Order.Item>>() {
                                            @Override
                                            public Pair<Bike, Order.Item> call(Order.Item orderInfo, GetBikesResponse getBikeResponse) {
                                                hasOrderOrBikeStatusChanged(orderInfo, ListUtil.getFirst(getBikeResponse.data.items));
                                                return new Pair<>(ListUtil.getFirst(getBikeResponse.data.items), orderInfo);
                                            }
                                        });
                    }
                })
                .retry(3);
    }

    /**
     * The flag is set true and never changed, so every call posts an event. The event is posted
     * before the clearing step below, so subscribers still receive a completed or cancelled order
     * and its bike.
     */
    private void hasOrderOrBikeStatusChanged(Order.Item order, Bike bike) {
        boolean hasChanaged = true;

        curOrder = order;
        curBike = bike;
        updateBikeTempParking(curOrder,curBike);
        if (hasChanaged) {

            OrderStateEvent event = new OrderStateEvent();
            event.bike = curBike;
            event.order = curOrder;

            SDKEventBus.getDefault().post(event);
        }

        // After a completed or cancelled order is reported, both order and bike are dropped, so
        // isSingleBike falls back to the selected mode.
        if(curOrder != null && (curOrder.status== OrderStatus.Completed || curOrder.status== OrderStatus.Cancelled)){
            curBike = null;
            curOrder = null;
        }

    }

    /**
     * Returns true and resets the current state only when a different order is current. With no
     * current order, or with the same id, it returns false and changes nothing.
     */
    public boolean hasCurOrderComplete(long orderId) {
        if (curOrder != null && curOrder.id != orderId) {
            refresh(null, null);
            return true;
        }
        return false;
    }

    /**
     * When a bill exists, its usedSeasonTicket decides. Before a bill exists, the answer falls
     * back to whether the user's season ticket is still running.
     */
    public boolean hasUseSeasonTicks(String billcode){
        Order.Bill bill = getBill();
        return bill == null ? isSeasonTickUser() : bill.usedSeasonTicket;
    }

    public double getCurOrderUnitPrice(String billCode, int sec) {
        RentalBillingRules.BillRuleItem item = getCurBillRules(billCode, sec);
        return item.unitPrice;
    }

    /**
     * The first bill of the current order, or null when there is no order or the bill list is null
     * or empty.
     */
    public Order.Bill getBill() {
        return curOrder != null && curOrder.bills != null && curOrder.bills.size() != 0 && curOrder.bills != null && curOrder.bills.size() > 0 ? curOrder.bills.get(0) : null;
    }

    /**
     * Builds a base item with threshold 0 from the bill, or from the code's rule when there is no
     * bill. For sec 0 it returns that base. Otherwise it sorts the tier list in place and returns
     * the tier just below the first tier whose exceededDuration is greater than sec, using integer
     * division. For example, with tiers 1800 and 3600 in that order and sec 2000, 2000/1800 is 1
     * and 2000/3600 is 0, so the 1800 tier is returned. With sec 100 the base is returned, and
     * when every tier is passed the last tier is returned.
     */
    public RentalBillingRules.BillRuleItem getCurBillRules(String billCode, int sec) {
        Order.Bill bill = getBill();
        RentalBillingRules.BillRuleItem rule_length = new RentalBillingRules.BillRuleItem();
        List<RentalBillingRules.BillRuleItem> billRuleItems;
        if (bill == null) {//本地数据：（不要忘了季卡）
            //根据订单获取到季卡，然后缺少一个整段的价格区间的List，在订单生成Bill之前显示封顶，单价
            RentalBillingRules.Item rules = MainActivity.getInstance().getRentaBillingRuleByCode(billCode);
            billRuleItems = rules.billRuleItems;
            rule_length.exceededDuration = 0;
            rule_length.unitInterval = rules.unitLength;
            rule_length.unitPrice = rules.unitPrice;
        } else {
            /**
             * 封段，封顶，段价，封段出行时间
             */
            billRuleItems = bill.billRuleItems;
            rule_length.exceededDuration = 0;
            rule_length.unitInterval = bill.unitLength;
            rule_length.unitPrice = bill.unitPrice;
        }

        if (sec == 0) {
            return rule_length;
        }
        Collections.sort(billRuleItems);

        for (int i = 0; i < billRuleItems.size(); i++) {
            RentalBillingRules.BillRuleItem item = billRuleItems.get(i);
            if (sec / item.exceededDuration <= 0) {
                return i-1>=0?billRuleItems.get(i - 1):rule_length;
            }
        }
        return billRuleItems.size() != 0? billRuleItems.get(billRuleItems.size() - 1):rule_length;
    }

    /**
     * Walks down from the chosen tier to the first tier. Each tier charges ceil((sec - threshold)
     * / unitInterval) * unitPrice, and then sec drops to that tier's threshold. The time left
     * below the first tier is charged at the base unit price. For example, take tiers 1800
     * (interval 600, price 1) and 3600 (interval 600, price 2), sec 4000, and a base of 0.5 per
     * 900. That gives ceil(400/600)*2 = 2, then ceil(1800/600)*1 = 3, then ceil(1800/900)*0.5 = 1,
     * for a total of 6.
     */
    public double calculateOrderPrice(int sec, String billCode) {
        Order.Bill bill = getBill();

        List<RentalBillingRules.BillRuleItem> billRuleItems;
        if (bill == null) {
            billRuleItems = MainActivity.getInstance().getRentaBillingRuleByCode(billCode).billRuleItems;
        } else {
            billRuleItems = bill.billRuleItems;
        }
        RentalBillingRules.BillRuleItem item = getCurBillRules(billCode, sec);
        // getCurBillRules has already sorted this same list, so the index follows the sorted
        // order. When the chosen item is not in the list, as with the base item, no tier is
        // charged and the whole of sec goes to the base step.
        int index = billRuleItems.indexOf(item);
        double price = 0;
        if (index != -1) {
            for (int i = 0; i <= index; i++) {
                RentalBillingRules.BillRuleItem br = billRuleItems.get(index - i);
                price += Math.ceil((sec - br.exceededDuration) / (double) br.unitInterval) * br.unitPrice;
                sec = br.exceededDuration;
            }
        }

        // With no bill and no rule for the code, the price is reset to 0, even if tiers were
        // charged above.
        if (bill == null) {
            if(MainActivity.getInstance().getRentaBillingRuleByCode(billCode)==null){
                price = 0;
            }else {
                RentalBillingRules.Item rules = MainActivity.getInstance().getRentaBillingRuleByCode(billCode);
                price += rules.unitPrice * Math.ceil(sec / (double) MainActivity.getInstance().getRentaBillingRuleByCode(billCode).unitLength);
            }
        } else {
            // With a bill, the unit price comes from the bill, but the divisor is the unitLength
            // of the current rental billing rule.
            price += bill.unitPrice * Math.ceil(sec / (double) getInstance().getCurRentalBillingRules().unitLength);
        }


        return price;
    }

    public boolean isSeasonTickUser() {
        UserInfo me = MainApplication.getApplication().getUserInfo();
        // The season ticket is still running while its countdown, corrected by the offset from
        // server time, stays above zero. It also counts as not running when there is no user info.
        return me != null
                && (me.seasonTicketCountDown - me.difWithServerTime) > 0;
    }

    public boolean isSeasonTickUser(DateTime dateTime) {
        UserInfo me = MainApplication.getApplication().getUserInfo();
        return me != null
                && (me.seasonTicketCountDown - me.difWithServerTime) > 0;
    }

    /**
     * Resets only the current order and bike, through refresh(null, null).
     */
    public void onDestory() {
        refresh(null, null);
    }

    @Deprecated
    public boolean bikeWithoutOrder() {
        return getCurBike() != null && getCurOrder() == null;
    }


    /**
     * Maps bike id to a temporary-parking flag. Null or empty ids are skipped in both the getter
     * and the setter, which also keeps null keys out of the ConcurrentHashMap, since it rejects
     * them.
     */
    private ConcurrentHashMap<String, Boolean> mapTempParking = new ConcurrentHashMap<>();

    /**
     * An id that was never recorded reads as false.
     */
    public boolean isBikeTempParking(String bikeId) {
        if (!TextUtils.isEmpty(bikeId)) {
            Boolean ret = mapTempParking.get(bikeId);
            return ret != null ? ret : false;
        }
        return false;
    }

    public void setBikeTempParking(String bikeId, boolean tempParking) {
        if (!TextUtils.isEmpty(bikeId)) {
            mapTempParking.put(bikeId, tempParking);
        }
    }

    public void clearTempParking() {
        mapTempParking.clear();
    }

    /**
     * Only sets the flag to true: the bike must be the order's bike, the order must be Confirmed
     * and the bike must be locked. It never clears the flag; only setBikeTempParking with false or
     * clearTempParking does that.
     */
    private void updateBikeTempParking(Order.Item order,Bike bike){
        if(order!=null && bike!=null && !TextUtils.isEmpty(bike.id)){
            String bikeIdOfOrder = String.valueOf(order.bikeId);
            if(bike.id.equals(bikeIdOfOrder)
                    && order.status == OrderStatus.Confirmed && bike.isLocked){
                setBikeTempParking(bikeIdOfOrder, true);
            }
        }
    }
}
