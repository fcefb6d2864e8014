/*
 * Shows a paged list of credit-point account transactions, optionally filtered by an
 * income/expense kind passed in the launching intent. init sets up the list, picks the title from
 * the kind, builds one AccountTransactionRequest and makes the first load with a loading dialog.
 * Pull-to-refresh clears the adapter and resets skip to 0, while load-more sets skip to the number
 * of items already shown. requetData appends each page to the adapter, switches between the list
 * and the empty view, and shows the service-phone link only for Outgo lists with items; any
 * request error closes the screen.
 */
package com.renladex.bike.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.AccountTransactionResponse;
import com.renladex.bike.model.request.AccountKind;
import com.renladex.bike.model.request.AccountTransactionRequest;
import com.renladex.bike.model.request.IncomeAndExpensesKind;
import com.renladex.bike.ui.user.adapter.CreditAdapter;
import com.renladex.bike.ui.weight.XRecyclerLoadingMoreView;
import com.renladex.bike.ui.weight.XRecyclerRefreshView;
import com.renladex.bike.util.SpanableUtil;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.bratarel.loginlib.util.ToastUtil;
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import rx.functions.Action1;

public class MyCreditListActivity extends BaseUiActivity {

  /**
   * Intent extra key under which launchForm stores the Serializable kind and init reads it back.
   */
  private static final String INCOMEANDEXPENSESKIND = "INCOMEANDEXPENSESKIND";
  @BindView(R.id.x_recycler_view)
  XRecyclerView rvCredit;
  @BindView(R.id.empty)
  View tvEmpty;
  @BindView(R.id.tv_service_tel)
  TextView tvServiceTel;
  CreditAdapter mCreditAdapter;
  AccountTransactionRequest request;
  /**
   * Stays null when no kind was passed, which selects the default title and sends a null kind in
   * the request.
   */
  IncomeAndExpensesKind kind = null;

  public static void launchForm(Context context, IncomeAndExpensesKind kind) {
    Intent intent = new Intent(context, MyCreditListActivity.class);
    // A null kind is simply not put in the intent, so init sees no extra and keeps kind null.
    if (kind != null) {
      intent.putExtra(INCOMEANDEXPENSESKIND, kind);
    }
    context.startActivity(intent);
  }


  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_my_credit_list);
    ButterKnife.bind(this, this);
    init();
  }

  private void init() {
    mCreditAdapter = new CreditAdapter(this);
    rvCredit.setAdapter(mCreditAdapter);
    rvCredit.setLayoutManager(new LinearLayoutManager(this));
    rvCredit.addItemDecoration(
        new HorizontalDividerItemDecoration.Builder(this).showLastDivider().visibilityProvider(
            new FlexibleDividerDecoration.VisibilityProvider() {
              @Override public boolean shouldHideDivider(int position, RecyclerView parent) {
                // With 5 items count is 7, so the divider is hidden at positions 0 and 6 and shown
                // between the rows in between.
                int count = parent.getAdapter().getItemCount() + 2;
                return (position == count - 1) || position == 0;
              }
            }).color(getResources().getColor(R.color.line_2)).size(1).build());
    rvCredit.setLoadingMoreEnabled(true);
    rvCredit.setRefreshHeader(new XRecyclerRefreshView(MyCreditListActivity.this));
    rvCredit.setFootView(new XRecyclerLoadingMoreView(MyCreditListActivity.this));
    // The extra exists only when launchForm received a non-null kind.
    if (getIntent().getSerializableExtra(INCOMEANDEXPENSESKIND) != null) {
      kind = (IncomeAndExpensesKind) getIntent().getSerializableExtra(INCOMEANDEXPENSESKIND);
    }
    if (kind != null) {
      // Only Outgo sets a title here; other non-null kinds leave the title as it already is.
      switch (kind) {
        case Outgo:
          navigationBar.setTitleText(R.string.P2_2_S1_4);
          break;
        default:
          break;
      }
    } else {
      navigationBar.setTitleText(R.string.P2_2_1_S1_1);
    }

    // This single request object is shared by the refresh and load-more callbacks, which change
    // only its skip field before each call.
    request = new AccountTransactionRequest(AccountKind.CreditPoint, kind, 0);
    requetData(true);
    rvCredit.setLoadingListener(new XRecyclerView.LoadingListener() {
      @Override public void onRefresh() {
        // The adapter is cleared before reloading from skip 0, because requetData appends and
        // would otherwise duplicate the first page.
        mCreditAdapter.clear();
        request.skip = 0;
        requetData(false);
      }

      @Override public void onLoadMore() {
        // Paging uses the current item count as the offset: with 20 rows shown, the next request
        // skips 20.
        request.skip = mCreditAdapter.getItemCount();
        requetData(false);
      }
    });
  }

  /**
   * showLoading is true only for the first load; refresh and load-more rely on the list's own
   * header and footer indicators.
   */
  private void requetData(boolean showLoading) {
    if (showLoading) {
      showLoadingDialog(this);
    }
    ApiClient.requestGetAccountTransaction(this, request)
        .subscribe(new Action1<AccountTransactionResponse>() {
          @Override public void call(AccountTransactionResponse accountTransactionResponse) {
            // Items are always appended; the empty-view check below therefore looks at the total
            // in the adapter, not just this page.
            mCreditAdapter.addItems(accountTransactionResponse.data.items);
            if (mCreditAdapter.getItemCount() > 0) {
              rvCredit.setVisibility(View.VISIBLE);
              tvEmpty.setVisibility(View.GONE);
              shouldShowServiceTel();
            } else {
              rvCredit.setVisibility(View.GONE);
              tvEmpty.setVisibility(View.VISIBLE);
            }
            dismisLoading();
            shouldShowServiceTel();
            // Both completion calls run on every response, so whichever of refresh or load-more
            // started the request is ended.
            rvCredit.loadMoreComplete();
            rvCredit.refreshComplete();
          }
        }, new Action1<Throwable>() {
          @Override public void call(Throwable throwable) {
            rvCredit.loadMoreComplete();
            rvCredit.refreshComplete();
            dismisLoading();
            ToastUtil.showToast(throwable.getMessage());
            // Any failure, including one during refresh or load-more, closes the activity after
            // showing the message.
            finish();
          }
        });
  }

  /**
   * Re-evaluated after each successful response so the link tracks the current kind and item
   * count.
   */
  private void shouldShowServiceTel() {
    if (kind == IncomeAndExpensesKind.Outgo && mCreditAdapter.getItemCount() > 0) {
      tvServiceTel.setText(Html.fromHtml(getResources().getString(R.string.P2_2_3_S1_1)));
      SpanableUtil.addHrefClickCustomTel(this, tvServiceTel, getResources().getColor(R.color.purple_4));
      tvServiceTel.setVisibility(View.VISIBLE);
    } else {
      tvServiceTel.setVisibility(View.GONE);
    }
  }

}
