/*
 * Shows a paged, pull-to-refresh list of account transactions, where a radio group picks which
 * account kind is listed. A change of radio selection, a pull to refresh and a scroll to the end
 * all call requestAccountDetails with a kind and a skip offset. The response handler merges each
 * page into the adapter. The adapter remembers the kind its rows belong to, so pages of different
 * kinds are never mixed. mSkip and mAccountKind are the shared state that ties the listener
 * callbacks to the next request.
 */
package com.renladex.bike.ui.user.wallet;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.AccountTransactionResponse;
import com.renladex.bike.model.request.AccountKind;
import com.renladex.bike.model.request.AccountTransactionRequest;
import com.renladex.bike.model.response.AccountTransaction;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.user.adapter.AccountDetailsAdapter;
import com.renladex.bike.ui.weight.XRecyclerLoadingMoreView;
import com.renladex.bike.ui.weight.XRecyclerRefreshView;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.TimeUtil;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.bratarel.loginlib.util.ToastUtil;
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.math.BigDecimal;

import rx.functions.Action1;

/**
 * Registers itself as the radio group's listener, so each selection change triggers a fresh
 * first-page request for the chosen kind.
 */
public class AccountDetailsActivity extends BaseUiActivity implements RadioGroup.OnCheckedChangeListener {
    //@formatter:off
    @BindView(R.id.rg_account_details_type)     RadioGroup      accountDetailsType;
    /**
     * Pull-to-refresh list that holds the transactions; its header and footer show refresh and
     * load-more progress.
     */
    @BindView(R.id.x_recycler_view)             XRecyclerView   recyclerView;
    /**
     * Made visible only when a response leaves the adapter with zero rows.
     */
    @BindView(R.id.empty)                       View            tvEmpty;
    //@formatter:on

    private AccountKind mAccountKind;
    /**
     * Offset of the next page, taken as the number of rows already loaded; 0 means a first page,
     * which clears the list.
     */
    private int mSkip;
    /**
     * Created at the end of onCreate, after the first request has been started, and replaced by
     * nothing afterwards.
     */
    private MyAdapter mAdapter;

    public static void launchFrom(Context context) {
        Intent intent = new Intent(context, AccountDetailsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getNavigationBar().setTitleText(R.string.title_details);
        setContentView(R.layout.activity_account_details);
        LayoutInflater.from(getContext()).inflate(R.layout.common_recycler_view_with_empty, (ViewGroup) findViewById(R.id.recycler_view_container));
        ButterKnife.bind(this);

        accountDetailsType.setOnCheckedChangeListener(this);
        // Selects the second radio id's kind (Credit) as the starting account kind and issues the
        // first request.
        onCheckedChanged(accountDetailsType, R.id.rb_liandou_details);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setRefreshHeader(new XRecyclerRefreshView(this));
        XRecyclerLoadingMoreView footerView = new XRecyclerLoadingMoreView(this);
        footerView.setBackgroundColor(Color.parseColor("#00ffffff"));
        recyclerView.setFootView(footerView);
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .showLastDivider()
                .visibilityProvider(new FlexibleDividerDecoration.VisibilityProvider() {
                    @Override
                    public boolean shouldHideDivider(int position, RecyclerView parent) {
                        // Two extra positions are counted beyond the adapter's rows, so with 3
                        // rows count is 5, and positions 0 and 4 are drawn without a divider.
                        int count = parent.getAdapter().getItemCount() + 2;
                        return position == count - 1 || position == 0;
                    }
                })
                .color(getResources().getColor(R.color.line_2))
                .size(getResources().getDimensionPixelSize(R.dimen.llloginsdk_common_stroke_width)).build());
        // Repeats the earlier load-more enabling; it has no further effect.
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // A refresh starts over from offset 0, so the old rows are dropped before the
                // request goes out.
                mAdapter.clear();
                mSkip = 0;
                requestAccountDetails(mAccountKind, mSkip);
            }

            @Override
            public void onLoadMore() {
                // The next page starts right after the rows already shown; with 20 rows loaded the
                // request skips 20.
                mSkip = mAdapter.getItemCount();
                // Prefers the adapter's kind so that more pages are fetched for the rows on
                // screen, falling back to the selected kind before any response has arrived.
                requestAccountDetails(null != mAdapter.getKind() ? mAdapter.getKind() : mAccountKind, mSkip);
            }
        });

        mAdapter = new MyAdapter(getContext());
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Shows the blocking loading dialog only for first-page loads (skip 0), not for load-more
     * pages.
     */
    private void requestAccountDetails(@NonNull final AccountKind kind, final int skip) {
        requestAccountDetails(kind, skip, 0 == skip);
    }

    private void requestAccountDetails(@NonNull final AccountKind kind, final int skip, final boolean showLoading) {
        if (showLoading) {
            showLoadingDialog(getContext());
            // Re-arms the footer so that load-more works again after an earlier page reached the
            // end.
            recyclerView.setNoMore(false);
        }
        AccountTransactionRequest requestModel = new AccountTransactionRequest(kind, null, skip);
        ApiClient.requestGetAccountTransaction(toString(), requestModel)
                .subscribe(new Action1<AccountTransactionResponse>() {
                    @Override
                    public void call(AccountTransactionResponse accountTransactionResponse) {
                        // A response for a kind other than the adapter's wipes the rows, so
                        // switching between radio buttons never leaves rows of the old kind in
                        // place.
                        if (!kind.equals(mAdapter.getKind())) {
                            mAdapter.setKind(kind);
                            mAdapter.clear();
                        }
                        // The first page always replaces the list, even when the kind is
                        // unchanged, as on refresh.
                        if (0 == skip) {
                            mAdapter.clear();
                        }
                        mAdapter.addItems(accountTransactionResponse.data.items);
                        // Uses INVISIBLE rather than GONE, so the empty view keeps its space in
                        // the layout while hidden.
                        tvEmpty.setVisibility(0 == mAdapter.getItemCount() ? View.VISIBLE : View.INVISIBLE);
                        if (showLoading) {
                            dismisLoading();
                        }
                        recyclerView.loadMoreComplete();
                        recyclerView.refreshComplete();
                        // Stops further load-more once the rows match the server's total; with a
                        // total of 25, pages of 10, 10 and 5 reach 25 and set no-more.
                        if (mAdapter.getItemCount() == accountTransactionResponse.data.count) {
                            recyclerView.setNoMore(true);
                        }
                        if (0 == mAdapter.getItemCount()) {
                            recyclerView.setVisibility(View.GONE);
                        } else {
                            recyclerView.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On failure, the rows and mSkip are left as they were, and only the
                        // progress indicators are stopped, so the user can retry by pulling or
                        // scrolling.
                        ToastUtil.showToast(throwable.getMessage());
                        if (showLoading) {
                            dismisLoading();
                        }
                        recyclerView.loadMoreComplete();
                        recyclerView.refreshComplete();
                    }
                });
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // An unknown id keeps the previous mAccountKind, but a first-page request is still sent
        // for it.
        switch (checkedId) {
            case R.id.rb_cash_deposit_details: {
                mAccountKind = AccountKind.Foregift;
                break;
            }
            case R.id.rb_liandou_details: {
                mAccountKind = AccountKind.Credit;
                break;
            }
            default: {
                break;
            }
        }
        requestAccountDetails(mAccountKind, 0);
    }

    /**
     * Adapter that also records which account kind its rows belong to, which drives both paging
     * and how amounts are formatted.
     */
    private static class MyAdapter extends AccountDetailsAdapter {
        /**
         * Null until the first successful response sets it.
         */
        AccountKind kind;

        MyAdapter(Context context) {
            super(context);
        }

        @Override
        protected void onBindViewHolderImp(VH holder, int position, AccountTransaction itemData) {
            holder.tvSummary.setText(itemData.summary);
            holder.tvAmount.setText(getAmountText(itemData));
            // Shows the transaction creation time as year-month-day with a 24-hour clock and
            // seconds.
            holder.tvTime.setText(TimeUtil.getFormattedTime(itemData.createdAt, "yyyy-MM-dd HH:mm:ss"));
        }

        public void setKind(AccountKind kind) {
            this.kind = kind;
        }

        public AccountKind getKind() {
            return kind;
        }

        private CharSequence getAmountText(AccountTransaction itemData) {
            // True only for amounts strictly above zero, since BigDecimal.compareTo returns -1
            // when ZERO is smaller; zero gets no sign, and negatives get theirs from the number
            // itself.
            boolean isPositiveAmount = BigDecimal.ZERO.compareTo(itemData.amount) == -1;
            SpannableStringBuilder builder = new SpannableStringBuilder();
            String formatting = AppSettings.getInstance().getCustomFormatting();
            // Foregift amounts are prefixed with the configured custom formatting and a space;
            // other kinds get no prefix.
            builder.append(AccountKind.Foregift.equals(kind) ? formatting + " " : "");
            builder.append(isPositiveAmount ? "+" : "");
            builder.append(NumericUtil.doubleRemovedTrailZero(itemData.amount.doubleValue()));
            // Non-Foregift amounts get a unit suffix from a string resource instead of the prefix.
            builder.append(AccountKind.Foregift.equals(kind) ? "" : context.getString(R.string.liandou));
            return builder;
        }
    }
}
