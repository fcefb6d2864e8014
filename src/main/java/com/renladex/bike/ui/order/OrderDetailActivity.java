/*
 * Fills a detail screen from one Order.Item handed over in the launching Intent as a serializable
 * extra, and closes the screen at once if the item is missing. The bike kind picks the icon and
 * label, and amounts pass through the trailing-zero helper. Each bill becomes a new text row
 * appended to llContent, and the service number comes from the app settings. The trip link opens
 * the trips list by order id, and the phone row uses the shared call helper.
 */
package com.renladex.bike.ui.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.model.response.Order;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.TimeUtil;
import com.renladex.bike.util.Util;

import org.joda.time.DateTime;

/**
 * Shows one finished order: bike, price with its bills, time, distance and number, with links to
 * the order's trips and to customer service.
 */
public class OrderDetailActivity extends BaseUiActivity {
    /**
     * Extra key shared by launchForm and onCreate; the order only arrives when both use it.
     */
    private static final String ORDER = "ORDER";

    @BindView(R.id.iv_icon) ImageView ivIcon;
    @BindView(R.id.tv_bike_type) TextView tvBikeType;
    @BindView(R.id.tv_bikeno) TextView tvBikeNo;
    @BindView(R.id.tv_order_abnormal_finish) TextView orderAbnormalFinish;
    @BindView(R.id.tv_price) TextView tvOrderPrice;
    @BindView(R.id.tv_time) TextView tvBikeTime;
    @BindView(R.id.tv_distance) TextView tvBikeDistance;
    @BindView(R.id.tv_order_no) TextView tvOrderNo;
    @BindView(R.id.tv_order_start_end) TextView tvOrderStartEnd;
    @BindView(R.id.ll_content) LinearLayout llContent;
    @BindView(R.id.tv_tel) TextView tvTel;

    private Order.Item order;

    /**
     * Starts the detail screen with the order stored under ORDER, so Order.Item must be
     * Serializable.
     */
    public static void launchForm(Context context, Order.Item order) {
        Intent intent = new Intent(context, OrderDetailActivity.class);
        intent.putExtra(ORDER, order);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        ButterKnife.bind(this);
        navigationBar.setTitleText(R.string.order_detail_title);
        // Null when the screen is started without the extra; the early return keeps every later
        // line from dereferencing it.
        order = (Order.Item) getIntent().getSerializableExtra(ORDER);
        if (order == null) {
            finish();
            return;
        }
        // A bikeKind of 2 selects the bluetooth icon and label; every other value falls to the QR
        // variant.
        boolean bluetooth = 2 == order.bikeKind;
        ivIcon.setImageResource(bluetooth ? R.drawable.map_marker_bike_bluetooth : R.drawable.map_marker_bike_normal);
        tvBikeType.setText(bluetooth ? R.string.order_detail_bike_bt : R.string.order_detail_bike_qr);
        tvBikeNo.setText(order.bikeCode);
        // The server closes an order with "Admin" notes when billing went wrong.
        orderAbnormalFinish.setVisibility("Admin".equalsIgnoreCase(order.closedNotes) ? View.VISIBLE : View.GONE);
        tvOrderPrice.setText(getString(R.string.order_detail_price, NumericUtil.doubleRemovedTrailZero(order.getActualAmount())));
        tvBikeTime.setText(TimeUtil.formatDuration(this, order.startedAt, order.completedAt));
        tvBikeDistance.setText(getString(R.string.order_detail_distance, order.getDistance()));
        tvOrderNo.setText(String.valueOf(order.id));
        // A missing start or end time becomes an empty string through formatTime instead of
        // failing.
        tvOrderStartEnd.setText(getString(R.string.order_detail_start_end, formatTime(order.startedAt), formatTime(order.completedAt)));
        // Rows are appended each time onCreate runs and none are removed first; a null bill list
        // adds no rows.
        if (order.bills != null) {
            for (Order.Bill bill : order.bills) {
                TextView row = new TextView(this);
                row.setText(getString(R.string.order_detail_bill, NumericUtil.doubleRemovedTrailZero(bill.amount), NumericUtil.doubleRemovedTrailZero(bill.actualAmount)));
                llContent.addView(row);
            }
        }
        tvTel.setText(AppSettings.getInstance().getAppSettings().tel);
    }

    /**
     * Returns an empty string for null, leaving a gap in the start/end line rather than throwing.
     */
    private static String formatTime(DateTime time) {
        return time == null ? "" : TimeUtil.getFormattedTime(time, TimeUtil.FORMAT_PATTERN_2);
    }

    @OnClick(R.id.tv_tripdetail)
    void gotoTripDetail() {
        // order is non-null here because onCreate finishes early without it; the id is passed as a
        // string.
        MyOrderActivity.launchForm(this, String.valueOf(order.id));
    }

    @OnClick(R.id.rl_tel)
    void callService() {
        Util.callServiceTel(getContext());
    }
}
