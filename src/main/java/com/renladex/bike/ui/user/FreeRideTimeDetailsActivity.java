/*
 * Pages through free-duration account transactions in an XRecyclerView. Pull-to-refresh clears the
 * list and reloads from offset 0, and load-more uses the current item count as the number to skip.
 * Both gestures go through requestAccountDetails. It shows a loading dialog only for the first
 * page, replaces the list when the response is for offset 0 and appends otherwise. It toggles the
 * empty view, and on success or failure it ends both the refresh and the load-more indicators.
 * MyAdapter renders each transaction as a summary, a signed minute amount colored by its sign, a
 * formatted time and a fixed label.
 */
package com.renladex.bike.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.AccountTransactionResponse;
import com.renladex.bike.model.request.AccountKind;
import com.renladex.bike.model.request.AccountTransactionRequest;
import com.renladex.bike.model.response.AccountTransaction;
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
import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

public class FreeRideTimeDetailsActivity extends BaseUiActivity {
    @BindView(R.id.x_recycler_view) XRecyclerView recyclerView;

    @BindView(R.id.empty) View tvEmpty;

    private MyAdapter mAdapter;

    /**
     * Offset passed with the most recent request.
     */
    private int mSkip;

    public static void launchFrom(Context context) {
        Intent intent = new Intent(context, FreeRideTimeDetailsActivity.class);
        context.startActivity(intent);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getNavigationBar().setTitleText(R.string.title_details);
        setContentView(R.layout.common_recycler_view_with_empty);
        ButterKnife.bind(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).
                showLastDivider().visibilityProvider(new FlexibleDividerDecoration.VisibilityProvider() {
            @Override public boolean shouldHideDivider(int position, RecyclerView parent) {
                // adapter items plus two extra positions; the first and the last divider are hidden
                int itemCounts=parent.getAdapter().getItemCount()+2;
                // With 5 adapter items, itemCounts is 7, so the dividers at positions 0 and 6 are
                // hidden.
                return position == itemCounts - 1 || position == 0;
            }
        }).color(getResources().getColor(R.color.line_2)).size(
                getResources().getDimensionPixelSize(R.dimen.llloginsdk_common_stroke_width)).build());
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setRefreshHeader(new XRecyclerRefreshView(this));
        recyclerView.setFootView(new XRecyclerLoadingMoreView(this));
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override public void onRefresh() {
                // The list is cleared as soon as the user pulls, before the response arrives; the
                // success handler clears again for offset 0.
                mAdapter.clear();
                mSkip = 0;

                requestAccountDetails(mSkip);
            }

            @Override public void onLoadMore() {
                // With 20 items loaded, the next page starts at offset 20.
                mSkip = mAdapter.getItemCount();

                requestAccountDetails(mSkip);
            }
        });
        mAdapter = new MyAdapter(getContext());
        recyclerView.setAdapter(mAdapter);

        requestAccountDetails(0);
    }

    private void requestAccountDetails(final int skip) {
        // Only the first page, whether from onCreate or a refresh, shows the blocking dialog;
        // load-more relies on the footer view.
        requestAccountDetails(skip, skip == 0);
    }

    //skip== 要跳过多少条
    private void requestAccountDetails(final int skip, final boolean showLoading) {
        if (showLoading) {
            showLoadingDialog(getContext());
        }
        AccountTransactionRequest requestModel =
                new AccountTransactionRequest(AccountKind.FreeDuration, null, skip);
        ApiClient.requestGetAccountTransaction(this.toString(), requestModel)
                 .subscribe(new Action1<AccountTransactionResponse>() {
                     @Override public void call(AccountTransactionResponse response) {
                         // A response for offset 0 replaces the list instead of appending to it.
                         if (skip == 0) {
                             mAdapter.clear();
                         }

                         mAdapter.addItems(response.data.items);
                         // The empty view shows only when the adapter holds no items at all after
                         // the merge; INVISIBLE keeps its layout space.
                         tvEmpty.setVisibility(mAdapter.getItemCount()==0?View.VISIBLE:View.INVISIBLE);

                         if (showLoading) {
                             dismisLoading();
                         }

                         // Both indicators are ended whichever gesture started the request.
                         recyclerView.loadMoreComplete();
                         recyclerView.refreshComplete();
                     }
                 }, new Action1<Throwable>() {
                     @Override public void call(Throwable throwable) {
                         // On failure the message is shown, and items already loaded stay in the
                         // list.
                         ToastUtil.showToast(throwable.getMessage());

                         if (showLoading) {
                             dismisLoading();
                         }

                         recyclerView.loadMoreComplete();
                         recyclerView.refreshComplete();
                     }
                 });
    }

    private static class MyAdapter extends AccountDetailsAdapter {

        MyAdapter(Context context) {
            super(context);
        }

        @Override protected void onBindViewHolderImp(VH holder, int position,
                                                     AccountTransaction accountTransaction) {
            holder.tvSummary.setText(accountTransaction.summary);

            holder.tvAmount.setText(getAmountText(accountTransaction));

            holder.tvTime.setText(TimeUtil.getFormattedTime(accountTransaction.createdAt,
                    "yyyy-MM-dd HH:mm:ss"));

            // Every row gets the same label, the string used for the free ride time title.
            holder.tvExtraInfo.setText(R.string.P2_9_S1_1);
        }

        private CharSequence getAmountText(AccountTransaction accountTransaction) {
            // BigDecimal.compareTo returns -1, 0 or 1, so only an amount strictly above zero
            // counts as positive. Zero gets no plus sign and is colored red.
            boolean isPositiveAmount =
                    (BigDecimal.ZERO.compareTo(accountTransaction.amount) == -1);

            SpannableStringBuilder sb = new SpannableStringBuilder();

            sb.append(isPositiveAmount ? "+" : "");
            // intValue drops the fraction, and toMinutes then truncates toward zero. For example,
            // 90 gives +1 and -150 gives -2, with the minus sign coming from the number itself.
            sb.append(NumericUtil.doubleRemovedTrailZero(TimeUnit.SECONDS
                .toMinutes(accountTransaction.amount.intValue())));
            sb.append(context.getString(R.string.minute));
            // The color span covers the whole text, including the sign and the minute unit.
            sb.setSpan(new ForegroundColorSpan(
                            isPositiveAmount ? context.getResources().getColor(R.color.text_black) :
                                    context.getResources().getColor(R.color.text_red)), 0,
                    sb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            return sb;
        }
    }
}
