/*
 * Pages through cash account transactions in a list built in code rather than from a layout. The
 * kind from the Intent picks income (0) or outgo (anything else) for every request. Results are
 * gathered in mItems, the list the adapter was given. The list view's callbacks call request to
 * reload from offset zero or to append from the current size.
 */
package com.renladex.bike.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bratarel.loginlib.util.ToastUtil;
import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.model.request.AccountKind;
import com.renladex.bike.model.request.AccountTransactionRequest;
import com.renladex.bike.model.request.IncomeAndExpensesKind;
import com.renladex.bike.model.response.AccountTransaction;
import com.renladex.bike.ui.adapter.MyRedPacketDetailAdapter;
import com.renladex.bike.ui.weight.LLYListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Red-packet (cash) transactions of one kind, paged: 0 is income, any other kind is outgo.
 */
public class MyRedPacketDetailActivity extends BaseUiActivity implements LLYListView.OnLLYListViewListener {
    private static final String INTENT_KEY_KIND = "kind";
    /**
     * Passed to the adapter in onCreate; request clears and appends to this list and then tells
     * the list view how loading ended.
     */
    private final List<AccountTransaction> mItems = new ArrayList<>();
    private LLYListView mListView;
    /**
     * Read once in onCreate and used both by the adapter and in each request's income/outgo
     * choice.
     */
    private int mKind;

    public static void launchFrom(Context context, int kind) {
        Intent intent = new Intent(context, MyRedPacketDetailActivity.class);
        intent.putExtra(INTENT_KEY_KIND, kind);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navigationBar.setTitleText(R.string.title_details);
        // A missing extra defaults to 0, so the screen then shows income.
        mKind = getIntent().getIntExtra(INTENT_KEY_KIND, 0);
        mListView = new LLYListView(this);
        setContentView(mListView);
        mListView.setAdapter(new MyRedPacketDetailAdapter(this, mItems, mKind));
        mListView.setOnLLYListViewListener(this);
        request(0);
    }

    /**
     * skip is the number of transactions already held: 0 reloads from the start, while
     * mItems.size() continues after the last loaded item.
     */
    private void request(int skip) {
        AccountTransactionRequest request = new AccountTransactionRequest(AccountKind.Cash,
                mKind == 0 ? IncomeAndExpensesKind.Income : IncomeAndExpensesKind.Outgo, skip);
        ApiClient.requestGetAccountTransaction(this, request).subscribe(response -> {
            // A reload replaces the list rather than appending, so the old items are dropped only
            // when fresh data arrives.
            if (skip == 0) {
                mItems.clear();
            }
            if (response.data.items != null) {
                mItems.addAll(response.data.items);
            }
            // More data is reported while fewer items are held than the server's count. For
            // example, with 20 held and count 45, loading more asks for skip 20; after 20 more
            // arrive, 40 < 45 is still true, and only at 45 does it become false.
            mListView.loadCompleted(mItems.size() < response.data.count);
        }, throwable -> {
            ToastUtil.showToast(throwable.getMessage());
            // On failure the toast shows the error and the list is told there is nothing more to
            // load.
            mListView.loadCompleted(false);
        });
    }

    @Override
    public void onLoadMore() {
        request(mItems.size());
    }

    @Override
    public void onReload() {
        request(0);
    }

    @Override
    public void onClickErrorTip() {
        // Tapping the error tip restarts loading through the list view, which in turn calls back
        // onReload or onLoadMore.
        mListView.refresh();
    }

    @Override
    public void onClickItem(int position) {
    }
}
