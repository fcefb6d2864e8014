/*
 * Shows the result of a deposit refund. launchFrom passes the response message, requested amount
 * and actual amount as string extras, and onCreate fills the currency symbol, the arrears notice
 * and the amount text. It reads the cached user info, and when the overdraft parses above zero the
 * arrears line is shown with the raw overdraft string.
 */
package com.renladex.bike.ui.user.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.volleyresponse.PostRefundResponse;
import com.renladex.bike.model.response.UserInfo;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.util.NumericUtil;

public class CashDepositRefundResultActivity extends BaseUiActivity {
  private static final String INTENT_KEY_REFUND_EXTRA_INFO = "refund_extra_info";
  private static final String INTENT_KEY_REFUND_AMOUNT = "refund_amount";
  private static final String INTENT_KEY_REFUND_ACTUAL_AMOUNT = "refund_actual_amount";
  @BindView(R.id.tv_amount) TextView tvAmount;
  @BindView(R.id.tv_money_flag) TextView tvMoneyFlag;
  @BindView(R.id.tvArrears) TextView tvArrears;

  /**
   * Passes no extras, so every getStringExtra lookup in onCreate returns null.
   */
  public static void launchFrom(Context context) {
    Intent intent = new Intent(context, CashDepositRefundResultActivity.class);
    context.startActivity(intent);
  }

  /**
   * Expects response.data to be non-null, since both amounts are read from it.
   */
  public static void launchFrom(Context context, PostRefundResponse response) {
    Intent intent = new Intent(context, CashDepositRefundResultActivity.class);
    intent.putExtra(INTENT_KEY_REFUND_EXTRA_INFO, response.message);
    intent.putExtra(INTENT_KEY_REFUND_AMOUNT, response.data.amount);
    intent.putExtra(INTENT_KEY_REFUND_ACTUAL_AMOUNT, response.data.actualAmount);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getNavigationBar().setTitleText(R.string.P2_1_S3_1);
    getNavigationBar().useWhiteBgTheme();
    setContentView(R.layout.activity_cash_deposit_refund_result);
    ButterKnife.bind(this);
    tvMoneyFlag.setText(AppSettings.getInstance().getCustomFormatting());
    UserInfo info = MainApplication.getApplication().getUserInfo();
    if (info != null) {
      // An unparseable or missing overdraft or foregift counts as 0.0, so it is treated as no
      // arrears.
      final double overdraft = NumericUtil.parseDoubleFromString(info.overdraft, 0.0);
      final double foregift = NumericUtil.parseDoubleFromString(info.foregift, 0.0);
      if (overdraft > 0) {
        tvArrears.setVisibility(View.VISIBLE);
        tvArrears.setText(getString(R.string.deposit_refund_result_arrears, info.overdraft));
        tvAmount.setText(
            NumericUtil.doubleRemovedTrailZero(foregift - overdraft));
      } else {
        tvArrears.setVisibility(View.GONE);
        tvAmount.setText(NumericUtil.doubleRemovedTrailZero(
            getIntent().getStringExtra(INTENT_KEY_REFUND_ACTUAL_AMOUNT)));
      }
    }
    tvAmount.setText(NumericUtil.doubleRemovedTrailZero(
        getIntent().getStringExtra(INTENT_KEY_REFUND_ACTUAL_AMOUNT)));
  }

  @OnClick(R.id.btn_bottom)
  public void onClickConfirm(View view) {
    finish();
  }
}
