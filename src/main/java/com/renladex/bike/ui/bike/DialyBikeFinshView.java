/*
 * Shows the finished daily-rental bill as a LinearLayout that inflates layout_daily_billing into
 * itself and binds its views in every constructor. After construction, bindData fills the order
 * number, the start and stop times, the package name and the paid amount from an Order.Bill. The
 * package name is read from BikeManager's current rental rules, not from the bill, so it reflects
 * whatever rules BikeManager holds at the moment of the call.
 */
package com.renladex.bike.ui.bike;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.R;
import com.renladex.bike.model.response.Order;
import com.renladex.bike.model.response.RentalBillingRules;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.SpanableUtil;
import com.renladex.bike.util.TimeUtil;

/**
 * 骑去车，日租车
 */

public class DialyBikeFinshView extends LinearLayout {
    @BindView(R.id.tv_orderno)
    TextView orderNo;
    @BindView(R.id.tv_package_time_type)
    TextView tvPackageTimeType;
    @BindView(R.id.tv_finish)
    TextView tvBikeFinishTitle;
    @BindView(R.id.tv_daily_billing_price)
    TextView realPrice;
    @BindView(R.id.tv_start_time)
    TextView tvStartTime;
    @BindView(R.id.tv_finish_time)
    TextView tvEndTime;


    public DialyBikeFinshView(Context context) {
        super(context);
        initView();
    }

    public DialyBikeFinshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DialyBikeFinshView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public DialyBikeFinshView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Inflating with this as root attaches the layout's children here, which must happen before
     * ButterKnife.bind looks them up; every constructor runs it so the views exist whichever
     * constructor the framework picks.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_daily_billing, this);
        ButterKnife.bind(this, this);
    }

    /**
     * bill must be non-null, and MainActivity.getInstance() must return an instance or the call
     * fails with a NullPointerException.
     */
    public void bindData(Order.Bill bill) {
        //1.订单号
        orderNo.setText(getContext().getString(R.string.P1_4_S1_4, bill.id));
        //2.开始时间
        tvStartTime.setText(TimeUtil.getFormattedTime(bill.startedAt,"yyyy-MM-dd HH:mm:ss"));
        tvEndTime.setText(TimeUtil.getFormattedTime(bill.stoppedAt,"yyyy-MM-dd HH:mm:ss"));
        // 3.套餐类型
        RentalBillingRules.getRentalBillingRule(MainActivity.getInstance().getRentaBillingRules().items, bill.billingCode);
        tvBikeFinishTitle.setText(getContext().getString(R.string.P1_4_S5_1));
        tvPackageTimeType.setText(BikeManager.getInstance().getCurRentalBillingRules().name);
        // 4.实际花费金额
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        if (bill.usedSeasonTicket) {
            // The span covers indexes 0 to 4, the word "icon", so the image replaces it and the
            // fifth character, a space, separates the image from the amount.
            SpannableString ss = new SpannableString("icon ");
            ss.setSpan(SpanableUtil.createCenterImageSpan(getContext(), R.drawable.confirm_season_ticks_icon), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(ss);
        }
        double amount = bill.amount;
        // The amount is appended at text size 24 and followed by the unit string, so a
        // season-ticket bill reads as icon, space, amount, unit.
        ssb.append(SpanableUtil.creaetTextSizeSpanable(24, NumericUtil.doubleRemovedTrailZero(amount)));
        ssb.append(getContext().getString(R.string.liandou));
        realPrice.setText(ssb);


    }

}
