/*
 * Shows the user's completed orders as a paged list of trips, or only the trips of one order when
 * an order id is passed in. onCreate builds one shared Order request, and the refresh and
 * load-more callbacks rewrite its skip field before each call to requestData. requestData fetches
 * a page, turns each order item into one LocalTrip per trip, and appends each order's trips to the
 * RouteAdapter as it arrives. totalCount from the response and loadedOrderCount, bumped once per
 * order item, decide through setNoMore when paging stops; a tap opens the trip's detail screen.
 */
package com.renladex.bike.ui.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderInclude;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.api.volleyresponse.GetOrderResponse;
import com.renladex.bike.model.LocalTrip;
import com.renladex.bike.model.request.Order;
import com.renladex.bike.ui.adapter.BaseRecyclerViewAdapter;
import com.renladex.bike.ui.bike.RouteDetailActivity;
import com.renladex.bike.ui.bike.adapter.RouteAdapter;
import com.renladex.bike.ui.weight.XRecyclerLoadingMoreView;
import com.renladex.bike.ui.weight.XRecyclerRefreshView;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;

public class MyOrderActivity extends BaseUiActivity implements BaseRecyclerViewAdapter.RecyclerViewOnItemClickListener {

    /**
     * Intent extra key shared by launchForm and onCreate; a missing or empty value selects the
     * full list mode.
     */
    private static final String ORDERID = "ORDERID";
    @BindView(R.id.x_recycler_view)
    XRecyclerView mRecyclerView;
    @BindView(R.id.empty)
    View tvEmpty;
    @BindView(R.id.tv_hint)
    TextView tvHint;
    RouteAdapter adapter;
    private Order order;
    private String orderId;
    /**
     * Order count the server reports for the whole query, overwritten by every successful response
     * and left at its last value after a failure.
     */
    private int totalCount;
    /**
     * Number of order items received since the last refresh; onLoadMore uses it as the next skip
     * and onRefresh resets it to zero.
     */
    private int loadedOrderCount;


    /**
     * Starts this screen; passing null or an empty orderId opens the full trip list instead of a
     * single order.
     */
    public static void launchForm(Context context, String orderId) {
        Intent intent = new Intent(context, MyOrderActivity.class);
        intent.putExtra(ORDERID, orderId);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_my_trip);
        ButterKnife.bind(this, this);
        navigationBar.setTitleText(R.string.P2_0_S1_5);
        orderId = getIntent().getStringExtra(ORDERID);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .showLastDivider()
                .visibilityProvider(new FlexibleDividerDecoration.VisibilityProvider() {
                    @Override
                    public boolean shouldHideDivider(int position, RecyclerView parent) {
                        // Adds two to the adapter count and hides the divider at position 0 and at
                        // the last of those positions; with 5 trips the total is 7, so positions 0
                        // and 6 get no divider.
                        int headerCount = 2;
                        int adapterItemCount = parent.getAdapter().getItemCount() + headerCount;
                        return position == adapterItemCount - 1 || position == 0;
                    }
                })
                .color(getResources().getColor(R.color.bg_gray))
                .size(40)
                .build());
        mRecyclerView.setRefreshHeader(new XRecyclerRefreshView(this));
        mRecyclerView.setFootView(new XRecyclerLoadingMoreView(this));
        adapter = new RouteAdapter(this);
        adapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(adapter);
        //如果没有OrderId,那么应该加载我的行程列表
        order = new Order();
        // With an order id the request is narrowed to that order, the hint line is shown and
        // pull-to-refresh is turned off; load more stays enabled in both modes.
        if (!TextUtils.isEmpty(orderId)) {
            order.orderId = orderId;
            navigationBar.setTitleText("骑行行程");
            tvHint.setVisibility(View.VISIBLE);
            mRecyclerView.setPullRefreshEnabled(false);
        } else {
            mRecyclerView.setPullRefreshEnabled(true);
            tvHint.setVisibility(View.GONE);
        }
        // Both modes start at the first order and ask for completed orders with their trips
        // included, which the map step below reads through item.trips.
        order.skip = 0;
        order.status = OrderStatus.Completed;
        order.includes = new OrderInclude[]{OrderInclude.trips};
        // The first page shows the loading dialog; a pull refresh passes false, so only the
        // refresh header shows progress then.
        requestData(true);
        mRecyclerView.setLoadingMoreEnabled(true);
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts paging: skip and the counter go back to zero and old trips are
                // cleared before the new first page arrives.
                order.skip = 0;
                loadedOrderCount = 0;
                adapter.clear();
                requestData(false);
            }

            @Override
            public void onLoadMore() {
                // The next page starts after the orders already loaded.
                order.skip = loadedOrderCount;
                requestData(true);
            }
        });
    }


    /**
     * Runs one page request with the current order fields. The flag only controls the dialog; each
     * of the three terminal callbacks ends the load-more and refresh states and recomputes
     * setNoMore.
     */
    private void requestData(boolean shouldshowLoging) {
        if (shouldshowLoging) {
            showLoadingDialog(getContext());
        }
        ApiClient.requestGetOrder(this, order)
                .flatMap(new Func1<GetOrderResponse, Observable<com.renladex.bike.model.response.Order.Item>>() {
                    @Override
                    public Observable<com.renladex.bike.model.response.Order.Item> call(GetOrderResponse order) {
                        // The server total is kept for the setNoMore checks below, which compare
                        // it with the loaded order count.
                        totalCount = order.data.count;
                        // The empty view shows only when the list already held nothing and this
                        // page has no items; a null item list counts as empty here and in the
                        // return below.
                        tvEmpty.setVisibility(adapter.getItemCount() == 0 && (order.data.items == null || order.data.items.size() == 0) ? View.VISIBLE : View.INVISIBLE);
                        return Observable.from(order.data.items == null ? new ArrayList<com.renladex.bike.model.response.Order.Item>() : order.data.items);
                    }
                })
                .map(new Func1<com.renladex.bike.model.response.Order.Item, List<LocalTrip>>() {
                    @Override
                    public List<LocalTrip> call(com.renladex.bike.model.response.Order.Item item) {
                        List<LocalTrip> localTrips = new ArrayList<>();
                        // Counted per order item, not per trip, so skip and the setNoMore test
                        // work in orders: with a count of 12 and 12 items received, no further
                        // page is requested.
                        loadedOrderCount++;
                        // Each order item must carry its trips, which the request asks for through
                        // includes; an order with an empty trips list adds an empty list.
                        for (com.renladex.bike.model.response.Order.Trip trip : item.trips) {
                            // Distance, trip id and order id become strings for LocalTrip; the
                            // trip and order ids are what onItemClick later passes to the detail
                            // screen.
                            LocalTrip localTrip = new LocalTrip(item.bikeCode, trip.stoppedAt, trip.startedAt, trip.distance + "", item.billingCode, trip.id + "", item.id + "");
                            localTrips.add(localTrip);
                        }
                        return localTrips;
                    }
                })
                .subscribe(new Action1<List<LocalTrip>>() {
                               @Override
                               public void call(List<LocalTrip> localTrips) {
                                   //获取行程
                                   tvHint.setText(getString(R.string.my_trip_hint, localTrips.size()));
                                   adapter.addItems(localTrips);
                                   // These completion calls repeat for every order item in the
                                   // page and again in the completion callback.
                                   mRecyclerView.loadMoreComplete();
                                   mRecyclerView.refreshComplete();
                                   // Loading more stops once at least totalCount orders are
                                   // loaded.
                                   mRecyclerView.setNoMore(totalCount <= loadedOrderCount);
                                   dismisLoading();
                               }
                           }

                        , new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // On failure nothing is appended; totalCount keeps its last value,
                                // so a failed first load with totalCount 0 and nothing loaded
                                // gives 0 <= 0 and sets no-more.
                                ThrowableExtension.printStackTrace(throwable);
                                tvEmpty.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.INVISIBLE);
                                dismisLoading();
                                mRecyclerView.loadMoreComplete();
                                mRecyclerView.refreshComplete();
                                mRecyclerView.setNoMore(totalCount <= loadedOrderCount);
                            }
                        }, new Action0() {
                            @Override
                            public void call() {
                                // Runs after the last order item, and is the only callback that
                                // fires when a page has no items, so in that case it alone closes
                                // the dialog and the loading states.
                                dismisLoading();
                                tvEmpty.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.INVISIBLE);
                                mRecyclerView.loadMoreComplete();
                                mRecyclerView.refreshComplete();
                                mRecyclerView.setNoMore(totalCount <= loadedOrderCount);
                            }
                        });
    }


    @Override
    public void onItemClick(int pos) {
        // pos is used as the adapter index to fetch the trip and order ids handed to the detail
        // screen.
        RouteDetailActivity.launchForm(this, adapter.getItem(pos).tripId, adapter.getItem(pos).orderId);
    }
}
