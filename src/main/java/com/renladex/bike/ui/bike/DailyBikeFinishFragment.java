/*
 * Declares a fragment whose base class receives the daily-billing layout from layoutId, with five
 * @BindView fields for order number, title, price, start and end time.
 */
package com.renladex.bike.ui.bike;

import android.widget.TextView;

import butterknife.BindView;

import com.renladex.bike.R;
import com.renladex.bike.ui.ButterKnifeBaseFragment;

/**
 * 使用日租车完成 布局
 */

public class DailyBikeFinishFragment extends ButterKnifeBaseFragment {
    @BindView(R.id.tv_orderno)
    TextView tvOrderNo;
    @BindView(R.id.tv_finish)
    TextView tv_bike_finish;
    @BindView(R.id.tv_daily_billing_price)
    TextView tvLianDou;
    @BindView(R.id.tv_start_time)
    TextView tvStartTime;
    @BindView(R.id.tv_finish_time)
    TextView tvEndTime;

    @Override
    protected int layoutId() {
        return R.layout.layout_daily_billing;
    }

}
