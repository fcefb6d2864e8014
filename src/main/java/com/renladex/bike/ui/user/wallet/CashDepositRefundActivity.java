/*
 * Shows how much cash deposit can be refunded and leads to the refund reason screen. Everything it
 * shows comes from the user info the application already holds; nothing is fetched here. onCreate
 * disables the bottom button and wires a throttled tap to CashDepositRefundReasonActivity, then
 * displayCashAmount fills in the amount, the overdraft note and the button. The button is enabled
 * only for a non-zero deposit in a normal paid state. Any RESULT_OK that returns to this screen
 * closes it.
 */
package com.renladex.bike.ui.user.wallet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.model.enums.EnmDepositState;
import com.renladex.bike.model.response.UserInfo;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.UserUtils;
import com.jakewharton.rxbinding.view.RxView;
import com.bratarel.loginlib.ui.dialog.CommonDialog;

import java.util.concurrent.TimeUnit;

public class CashDepositRefundActivity extends BaseUiActivity {

    @BindView(R.id.tv_amount)
    TextView tvAmount;
    @BindView(R.id.tvCustomFormat)
    TextView tvCustomFormat;
    @BindView(R.id.tv_extra_info)
    TextView tvExtraInfo;
    @BindView(R.id.btn_bottom)
    TextView btnBottom;
    @BindView(R.id.tvDepositFree)
    TextView tvDepositFree;

    public static void launchFrom(Context context) {
        final Intent intent = new Intent(context, CashDepositRefundActivity.class);
        context.startActivity(intent);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getNavigationBar().setTitleText(R.string.wallet_deposit);
        getNavigationBar().usePurple3BgTheme();
        setContentView(R.layout.activity_cash_deposit_refund);
        ButterKnife.bind(this);

        // The button starts disabled and stays that way when no user info is held, because
        // displayCashAmount then changes nothing.
        btnBottom.setEnabled(false);
        btnBottom.setText(R.string.deposit_refund_reason_refund);
        RxView.clicks(btnBottom)
                .throttleFirst(800L, TimeUnit.MILLISECONDS)
                .subscribe(aVoid -> CashDepositRefundReasonActivity.launchFrom(CashDepositRefundActivity.this));

        displayCashAmount();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
    }

    @SuppressLint("SetTextI18n")
    private void displayCashAmount() {
        final UserInfo userInfo = MainApplication.getApplication().getUserInfo();
        if (userInfo != null) {
            final EnmDepositState enmDepositState = UserUtils.parseDepositState(userInfo);
            // PAID_UNFREE_NORMAL is not listed, so it keeps the text set in onCreate, which is the
            // same text PAID_FREE_NORMAL sets.
            switch (enmDepositState) {
                case PAID_FREE_NORMAL:
                    btnBottom.setText(R.string.deposit_refund_reason_refund);
                    break;
                case PAID_FREE_FREEZE:
                case PAID_UNFREE_FREEZE:
                    btnBottom.setText(R.string.wallet_deposit_freeze);
                    break;
                case PAID_FREE_RETURNING:
                case PAID_UNFREE_RETURNING:
                    btnBottom.setText(R.string.wallet_deposit_returning);
                    break;
            }
            // Both values are parsed with 0 as the fallback, and the refundable amount is the
            // deposit minus the overdraft; for example, a deposit of "99" and an overdraft of "10"
            // show 89.
            final double overdraft = NumericUtil.parseDoubleFromString(userInfo.overdraft, 0);
            final double foregift = NumericUtil.parseDoubleFromString(userInfo.foregift, 0);
            final String cashAmount = NumericUtil.doubleRemovedTrailZero(foregift - overdraft);
            tvCustomFormat.setText(AppSettings.getInstance().getCustomFormatting());
            tvAmount.setText(cashAmount);

            if (overdraft > 0) {
                // The overdraft is turned into text with String.valueOf on a double, so an
                // overdraft of 10 appears as "10.0".
                final String overdraftStr = getString(R.string.deposit_refund_sum_over, String.valueOf(overdraft));
                tvExtraInfo.setText(overdraftStr);
            } else {
                tvExtraInfo.setText(R.string.deposit_refund_sum);
            }

            // A frozen or returning deposit shows its state on the button but cannot be tapped; a
            // zero deposit cannot be refunded in any state.
            btnBottom.setEnabled(foregift != 0
                    && (enmDepositState == EnmDepositState.PAID_FREE_NORMAL || enmDepositState == EnmDepositState.PAID_UNFREE_NORMAL));

            // Users with needForegift false see a tappable note whose dialog explains the free
            // deposit. Otherwise the note is removed from the layout.
            if(!userInfo.needForegift) {
                tvDepositFree.setVisibility(View.VISIBLE);
                tvDepositFree.setOnClickListener(v -> {
                    final CommonDialog.Params params = new CommonDialog.Params.Builder(CashDepositRefundActivity.this)
                            .setMessage(getString(R.string.wallet_deposit_free_user))
                            .setOkButton(getString(R.string.i_konw), null)
                            .build();
                    CommonDialog.show(CashDepositRefundActivity.this, params);
                });
            } else {
                tvDepositFree.setVisibility(View.GONE);
            }
        }

    }
}
