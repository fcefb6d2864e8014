/*
 * Shows the user's credit point balance, the daily earning limit and the most recent credit income
 * entry. onCreate fills the texts from cached user info and app settings, then requests
 * credit-point income transactions and shows the first item returned. The click handlers open the
 * credit rules article or the credit list, either unfiltered or limited to Outgo entries.
 */
package com.renladex.bike.ui.user;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.AccountTransactionResponse;
import com.renladex.bike.model.request.AccountKind;
import com.renladex.bike.model.request.AccountTransactionRequest;
import com.renladex.bike.model.request.IncomeAndExpensesKind;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.settings.AppSettings;
import com.bratarel.loginlib.ui.article.SDKArticleActivity;
import com.bratarel.loginlib.ui.article.SDKArticleFragment;

import rx.functions.Action1;

public class MyCreditActivity extends BaseUiActivity {

    @BindView(R.id.item_credit)
    ItemCredit itemCredit;

    @BindView(R.id.tv_credit_point)
    TextView myCreditPoint;

    @BindView(R.id.tv_credit_tip)
    TextView tvCreditTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activiy_my_credit);
        navigationBar.setTitleText(R.string.P2_2_S1_1);
        ButterKnife.bind(this,this);
        // creditPoint is parsed as a double and truncated toward zero, so "87.9" shows as 87; a
        // null or non-numeric value makes parseDouble throw.
        myCreditPoint.setText(""+(int)Double.parseDouble(MainApplication.getApplication().getUserInfo().creditPoint));
        // The daily upper limit from the app settings fills the placeholder of the tip string
        // resource.
        tvCreditTip.setText(getResources().getString(R.string.P2_2_S1_2,AppSettings.getInstance().getAppSettings().dayCreditPointsUpperLimit));
        AccountTransactionRequest requestModel=new AccountTransactionRequest(AccountKind.CreditPoint,IncomeAndExpensesKind.Income,0);
        ApiClient.requestGetAccountTransaction(this, requestModel)
                .subscribe(new Action1<AccountTransactionResponse>() {
                    @Override
                    public void call(AccountTransactionResponse accountTransactionResponse) {
                            // Only the first item of the response is shown; an empty list leaves
                            // itemCredit unchanged, and errors go to ErrorCodeAction.
                            if (!accountTransactionResponse.data.items.isEmpty()) {
                                itemCredit.setAccoutTranstation(accountTransactionResponse.data.items.get(0),getResources().getColor(R.color.text_red));
                            }
                    }
                },new ErrorCodeAction(this));
    }
    //点击信用规则
    @OnClick(R.id.tv_credit_rule)
    void onCreditRileClick(){
        SDKArticleActivity.launchFrom(this,getString(R.string.credit_rules),SDKArticleFragment.ArticleCode.CreditRules);
    }

    @OnClick(R.id.tv_more_detail)
    void onClickViewMore(){
        // null applies no kind filter, while the negative-credit row passes Outgo so the list
        // shows only Outgo entries.
        MyCreditListActivity.launchForm(this,null);
    }

    @OnClick(R.id.ll_credit_negative)
    void onCreditNegativeClick(){
        MyCreditListActivity.launchForm(this,IncomeAndExpensesKind.Outgo);
    }

}
