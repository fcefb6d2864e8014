/*
 * Shows the finished bill of a single bike ride as a LinearLayout that inflates
 * layout_single_billing into itself and binds its views in every constructor. bindData is the one
 * entry point for data: it writes order number, unit price, ride interval, paid amount, free
 * minutes, an amount message, ride minutes and billed minutes, each from the Order.Bill. The
 * timeCode and the order's billingCode pick which optional views and messages appear. A tap on the
 * free-time icon opens the free-ride-time screen.
 */
package com.renladex.bike.ui.bike;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.R;
import com.renladex.bike.html.GoBikeHtml;
import com.renladex.bike.model.response.Order;
import com.renladex.bike.ui.user.FreeRideTimeActivity;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.SpanableUtil;
import com.renladex.bike.util.TimeUtil;

/**
 *
 * 骑去车，单车
 *
 */

public class SingleBikeFinishView extends LinearLayout {
    @BindView(R.id.tv_orderno)
    TextView orderNo;
    @BindView(R.id.tv_unit_price)
    TextView bikeUnitPrice;
    @BindView(R.id.tv_bike_time)
    TextView bikeTime;
    @BindView(R.id.tv_bike_section)
    TextView bikeSection;
    @BindView(R.id.tv_free_time)
    TextView freeBikeTime;
    @BindView(R.id.tv_count_time)
    TextView priceBikeTime;
    @BindView(R.id.tv_daily_billing_price)
    TextView realPrice;
    @BindView(R.id.tv_amount)
    TextView tvamount;
    @BindView(R.id.tv_use_season_tick)
    TextView tvUseSeasonTick;

    private Activity activity;

    public SingleBikeFinishView(Context context) {
        super(context);
        initView();
    }

    public SingleBikeFinishView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SingleBikeFinishView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SingleBikeFinishView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_single_billing, this);
        ButterKnife.bind(this, this);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }


    /**
     * timeCode and orderBean.billingCode must be non-null because equals is called on them; the
     * first only toggles tv_timeout, the second picks the amount message.
     */
    public void bindData(Order.Bill bill,String timeCode,Order.Item orderBean) {
        if(timeCode.equals("Time30")){
            findViewById(R.id.tv_timeout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.tv_timeout).setVisibility(View.VISIBLE);
        }

        //1.订单号
        orderNo.setText(getContext().getString(R.string.P1_4_S1_4, bill.id+""));
        //2.单价
        bikeUnitPrice.setText(getContext().getString(R.string.bike_unit_price_min, NumericUtil.doubleRemovedTrailZero(bill.unitPrice),bill.unitLength/60 ));
        // 3.骑行区间
        String rideStartTime = TimeUtil.getFormattedTime(bill.startedAt, "MM-dd HH:mm:ss");
        String rideEndTime = TimeUtil.getFormattedTime(bill.stoppedAt, "MM-dd HH:mm:ss");
        bikeSection.setText(rideStartTime + "~" + rideEndTime);

        // 4.实际花费金额
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // The season-ticket icon in the price and the separate season-ticket label are shown or
        // hidden together.
        if (bill.usedSeasonTicket) {
            SpannableString ss = new SpannableString("icon ");
            ss.setSpan(SpanableUtil.createCenterImageSpan(getContext(), R.drawable.confirm_season_ticks_icon), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(ss);
            tvUseSeasonTick.setVisibility(View.VISIBLE);
        } else {
            tvUseSeasonTick.setVisibility(View.GONE);
        }
        double amount = bill.amount;
        ssb.append(SpanableUtil.creaetTextSizeSpanable(24, NumericUtil.doubleRemovedTrailZero(amount)));
        ssb.append(getContext().getString(R.string.liandou));
        realPrice.setText(ssb);
        //5.免骑行时间
        if (bill.freeDurationUsed == 0){
            freeBikeTime.setText(getResources().getString(R.string.min, "-0"));
        } else {
            int freeBikeTimeInt = -bill.freeDurationUsed / 60;
            freeBikeTime.setText(getResources().getString(R.string.min, freeBikeTimeInt));
        }


        // Only Time30 orders vary the message by amount; every other code gets the same HTML text
        // whether or not anything was charged.
        if (bill.amount <= 0) {
            if(orderBean.billingCode.equals("Time30")) {
                tvamount.setText(R.string.P1_4_S3_1);
            } else { //H5
                tvamount.setText(GoBikeHtml.fromHtml(getContext(), R.string.P1_4_S6_1));
            }

        } else {
            if(orderBean.billingCode.equals("Time30")) {
                tvamount.setText(getResources().getString(R.string.P1_4_S1_5, NumericUtil.doubleRemovedTrailZero(bill.amount)));
            } else { //H5
                tvamount.setText(GoBikeHtml.fromHtml(getContext(), R.string.P1_4_S6_1));
            }

        }

        //骑行时间
        long bilTime = TimeUtil.getMillis(bill.stoppedAt) - TimeUtil.getMillis(bill.startedAt);
        // Whole minutes plus one, so 125000 ms shows 3 and an exact 120000 ms also shows 3.
        long bikeRealTimeInt =bilTime/1000/60 +1;
        bikeTime.setText(getResources().getString(R.string.min, bikeRealTimeInt));

        //计费时间
        long bikePriceTimeInt = bill.actualBillDuration == 0 ? 0 : ((long) (bill.actualBillDuration / 60.0) + 1);
        priceBikeTime.setText(getResources().getString(R.string.min, bikePriceTimeInt));

    }

    /**
     * Connected to tv_free_icon by SingleBikeFinishView_ViewBinding.
     */
    @OnClick(R.id.tv_free_icon)
    public void onClickGoFreeTimeActivity() {
        FreeRideTimeActivity.launchFrom(getContext());
    }
}
