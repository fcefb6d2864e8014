/*
 * Declares a fragment that hands layout_single_billing to BaseFragment and names eight of its
 * TextViews; SingleBikeFinishFragment_ViewBinding fills these fields, and nothing shown here
 * writes text into them.
 */
package com.renladex.bike.ui.bike;

import android.widget.TextView;

import butterknife.BindView;

import com.renladex.bike.R;
import com.bratarel.loginlib.ui.BaseFragment;

public class SingleBikeFinishFragment extends BaseFragment {
    @BindView(R.id.tv_orderno)
    TextView tvPriceNo;
    @BindView(R.id.tv_finish)
    TextView tvBikeFinish;
    @BindView(R.id.tv_unit_price)
    TextView bikePirce;
    @BindView(R.id.tv_bike_time)
    TextView bikeTime;
    @BindView(R.id.tv_bike_section)
    TextView bikeTimeSection;
    @BindView(R.id.tv_count_time)
    TextView countBikeTime;
    @BindView(R.id.tv_free_time)
    TextView bikeFreeTime;
    @BindView(R.id.tv_daily_billing_price)
    TextView realPrice;

    /**
     * SingleBikeFinishView inflates this same layout.
     */
    @Override
    protected int layoutId() {
        return R.layout.layout_single_billing;
    }
}
