/*
 * Lists the member's ride tickets in an LLYListView built in code, loading them from the API when
 * the screen opens and on each reload. mItems is shared with the adapter: onReload() refills that
 * same list in place, then calls loadCompleted(false) to end the load state. A tap on the error
 * tip asks the list view to refresh; load-more and item taps do nothing.
 */
package com.renladex.bike.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bratarel.loginlib.util.ToastUtil;
import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.model.request.RideTicketRequest;
import com.renladex.bike.model.response.RideTicketItem;
import com.renladex.bike.ui.adapter.MyRideTicketAdapter;
import com.renladex.bike.ui.weight.LLYListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The member's ride tickets (coupons): unused, used and expired.
 */
public class MyRideTicketActivity extends BaseUiActivity implements LLYListView.OnLLYListViewListener {
    /**
     * Final and shared by reference with MyRideTicketAdapter, so it must be cleared and refilled,
     * never replaced.
     */
    private final List<RideTicketItem> mItems = new ArrayList<>();
    private LLYListView mListView;

    public static void launchFrom(Context context) {
        context.startActivity(new Intent(context, MyRideTicketActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navigationBar.setTitleText(R.string.my_ride_ticket_title);
        mListView = new LLYListView(this);
        setContentView(mListView);
        mListView.setAdapter(new MyRideTicketAdapter(this, mItems));
        mListView.setOnLLYListViewListener(this);
        onReload();
    }

    @Override
    public void onReload() {
        ApiClient.requestGetRideTicket(this, new RideTicketRequest()).subscribe(response -> {
            // The list is cleared before the null checks, so a response without data or items
            // leaves it empty instead of showing old tickets.
            mItems.clear();
            if (response.data != null && response.data.items != null) {
                mItems.addAll(response.data.items);
            }
            mListView.loadCompleted(false);
        }, throwable -> {
            // On failure the previous items stay in the list; only a toast with the error message
            // is added.
            ToastUtil.showToast(throwable.getMessage());
            mListView.loadCompleted(false);
        });
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onClickErrorTip() {
        mListView.refresh();
    }

    @Override
    public void onClickItem(int position) {
    }
}
