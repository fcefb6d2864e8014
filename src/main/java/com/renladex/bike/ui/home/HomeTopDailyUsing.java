package com.renladex.bike.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renladex.bike.R;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.Order;
import com.renladex.bike.ui.weight.HomeTopTimeView;

/**
 * Riding panel of a package (daily) order: the package time left, counted down by
 * HomeTopBikeUsing, and the finish button that locks a Bluetooth bike.
 */
public class HomeTopDailyUsing extends LinearLayout {

    HomeTopTimeView timeView;
    private TextView mTVFinish;

    private HomeTopPopWindow homeTopPopWindow;

    public HomeTopDailyUsing(Context context) {
        super(context);
        initView();
    }

    public HomeTopDailyUsing(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_home_top_daily_using, this);
        timeView = (HomeTopTimeView) findViewById(R.id.timeView);
        mTVFinish = (TextView) findViewById(R.id.tv_daily_finish);
        timeView.setDesText(getContext().getString(R.string.home_top_daily_left_time));
    }

    public TextView getFinishBtn() {
        return mTVFinish;
    }

    public void setHomeTopPopWindow(HomeTopPopWindow homeTopPopWindow) {
        this.homeTopPopWindow = homeTopPopWindow;
    }

    /**
     * The finish button is offered only for a Confirmed order on a Bluetooth (kind 2) bike that is
     * not locked yet, the case HomeTopBikeUsing can lock.
     */
    public void refresh() {
        Order.Item order = BikeManager.getInstance().getCurOrder();
        Bike bike = BikeManager.getInstance().getCurBike();
        boolean canFinish = order != null && OrderStatus.Confirmed.equals(order.status)
                && bike != null && bike.kind == 2 && !bike.isLocked();
        mTVFinish.setVisibility(canFinish ? VISIBLE : INVISIBLE);
    }
}
