/*
 * Shows the withdrawable amount passed in by the caller and sends a withdrawal request when the
 * apply button is tapped. When the result carries data, it hands the server's amount and payment
 * method to WithdrawSucceedActivity and closes itself. launchFrom is the entry point: it checks
 * sign-in first and only then starts the screen with the amount as an intent extra. initView reads
 * that extra into mWithdrawAmount and wires the button and the agreement link. A loading dialog
 * covers the request and is dismissed on both the result path and the error path.
 */
package com.renladex.bike.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.WithdrawResultResponse;
import com.renladex.bike.html.GoBikeHtml;
import com.renladex.bike.model.request.WithdrawRequest;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.weight.NoUnderlineClickableSpan;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.SpanableUtil;
import com.jakewharton.rxbinding.view.RxView;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.ui.article.SDKArticleActivity;
import com.bratarel.loginlib.ui.article.SDKArticleFragment;
import com.bratarel.loginlib.util.ToastUtil;

import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class WithdrawActivity extends BaseUiActivity {
    public static final String EXTRA_WITHDRAW_AMOUNT = "extra_withdraw_amount";

    /**
     * Signed-out users are sent to the sign-in flow and no screen is started.
     */
    public static void launchFrom(Context context, double amount) {
        if (!LoginLibrary.getInstance().isUserSignedIn()) {
            LoginLibrary.getInstance().goSignIn();
            return;
        }
        Intent intent = new Intent(context, WithdrawActivity.class);
        intent.putExtra(EXTRA_WITHDRAW_AMOUNT, amount);
        context.startActivity(intent);
    }

    @BindView(R.id.tvWithdrawAmount)
    TextView mTVwithdrawAmount;
    @BindView(R.id.tvApplyWithdraw)
    TextView mTVApplyWithdraw;
    @BindView(R.id.tvWithdrawTipProtocol)
    TextView mTVTipProtocol;

    private double mWithdrawAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);
        ButterKnife.bind(this);

        initView();
    }

    private void initView() {
        navigationBar.setTitleText(R.string.withdraw_title);
        // A missing extra gives 0, which is then shown as the amount.
        mWithdrawAmount = getIntent().getDoubleExtra(EXTRA_WITHDRAW_AMOUNT, 0);

        final String formatting = AppSettings.getInstance().getCustomFormatting();
        // The label is built from an HTML string resource, filled with the custom formatting
        // setting and the amount as formatted by NumericUtil.doubleRemovedTrailZero.
        mTVwithdrawAmount.setText(GoBikeHtml.fromHtml(getContext(),  R.string.withdraw_amount,
                formatting, NumericUtil.doubleRemovedTrailZero(mWithdrawAmount)));

        // throttleFirst passes the first tap and drops further taps for 500 ms, so a quick double
        // tap sends one request, not two.
        RxView.clicks(mTVApplyWithdraw)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        onClickApplyWithdraw();
                    }
                });

        Spanned htmlText = GoBikeHtml.fromHtml(getContext(), R.string.withdraw_tip_protocol);
        mTVTipProtocol.setText(htmlText);
        // Links in the HTML tip text get the protocol colour, and tapping one opens the red packet
        // agreement article.
        SpanableUtil.addHrefClick(mTVTipProtocol,
                getResources().getColor(R.color.red_packet_protocol_color),
                new NoUnderlineClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        SDKArticleActivity.launchFrom(getContext(), getString(R.string.red_packet_protocol_title),
                                SDKArticleFragment.ArticleCode.RedPacketAgreement);
                    }
                });
    }

    private void onClickApplyWithdraw() {
        showLoadingDialog(getContext());
        // The request body is a fresh WithdrawRequest, and the amount shown on the next screen
        // comes from the response. The call runs on the io scheduler, and its result is delivered
        // on the main thread, where the dialog and views may be touched.
        ApiClient.requestPostWithdraw(this, new WithdrawRequest())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<WithdrawResultResponse>() {
                    @Override
                    public void call(WithdrawResultResponse resultResponse) {
                        dismisLoading();
                        // A null response or null data only dismisses the dialog and leaves this
                        // screen open for another try.
                        if (resultResponse != null && resultResponse.data != null) {
                            WithdrawSucceedActivity.launchFrom(getContext(),
                                    resultResponse.data.amount, resultResponse.data.paymentMethod);
                            finish();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        dismisLoading();
                        // Errors show the throwable's message as a toast and keep the screen open.
                        ToastUtil.showToast(throwable.getMessage());
                    }
                });
    }
}
