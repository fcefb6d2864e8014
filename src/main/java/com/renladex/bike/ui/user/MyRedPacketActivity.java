/*
 * Shows the signed-in user's red-packet balance, withdrawal limits and income, and leads to
 * withdrawal, details, a guide web page and the agreement. onCreate binds views, registers on the
 * EventBus, and initView wires throttled click streams before requesting withdraw data. setInfo
 * keeps the response data in mWithdrawData and fills the texts, and onClickWithdraw later reads
 * that stored data to choose between two warning dialogs and WithdrawActivity. A
 * RefreshMyRedPacketEvent repeats the request; the registration is removed in onDestroy.
 */
package com.renladex.bike.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.WithdrawResponse;
import com.renladex.bike.event.RefreshMyRedPacketEvent;
import com.renladex.bike.html.GoBikeHtml;
import com.renladex.bike.model.request.WithdrawRequest;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.webplugin.WebViewActivity;
import com.renladex.bike.webplugin.WebViewIntentExtras;
import com.jakewharton.rxbinding.view.RxView;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.ui.article.SDKArticleActivity;
import com.bratarel.loginlib.ui.article.SDKArticleFragment;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MyRedPacketActivity extends BaseUiActivity {

  @BindView(R.id.tvBalance)
  TextView mTVBalance;
  @BindView(R.id.tvBalanceTip)
  TextView mTVBalanceTip;
  @BindView(R.id.tvWithdraw)
  TextView mTVWithdraw;
  @BindView(R.id.tvIncomeToday)
  TextView mTVIncomeToday;
  @BindView(R.id.tvIncomeHistory)
  TextView mTVIncomeHistory;
  @BindView(R.id.tvRedPacketProtocol)
  TextView mTVRedPacketProtocol;
  @BindView(R.id.rlRedPacketGuide)
  RelativeLayout mRLRedPacketGuide;

  /**
   * Null until the first response with data arrives; until then, withdraw clicks do nothing.
   */
  private WithdrawResponse.WithdrawData mWithdrawData;

  /**
   * A signed-out user is sent to sign-in instead, and this activity is not started.
   */
  public static void launchFrom(Context ctx) {

    if (!LoginLibrary.getInstance().isUserSignedIn()) {
      LoginLibrary.getInstance().goSignIn();
    } else {
      Intent intent = new Intent(ctx, MyRedPacketActivity.class);
      ctx.startActivity(intent);
    }
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_my_red_packet);
    ButterKnife.bind(this);
    // Registering here pairs with the unregister in onDestroy; onEventMainThread receives refresh
    // events only while registered.
    EventBus.getDefault().register(this);
    initView();
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  private void initView() {
    // title
    navigationBar.setTitleText(R.string.my_red_packet_title);
    navigationBar.addRightView(getString(R.string.title_details), v -> {
      MyRedPacketDetailActivity.launchFrom(getContext(),0);
    });

    // 提现
    RxView.clicks(mTVWithdraw).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(v -> {
      // throttleFirst passes the first click in each 500 ms window and drops the rest, so a quick
      // double tap opens one screen.
      onClickWithdraw();
    });

    // 红包指南
    RxView.clicks(mRLRedPacketGuide).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(v -> {
      WebViewActivity.launchFrom(getContext(),
          WebViewIntentExtras.newInstance(ApiClient.RED_PACKET_GUIDE_URL, true, false,
              getString(R.string.red_packet_guide_title)));
    });

    // 协议
    RxView.clicks(mTVRedPacketProtocol).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(v -> {
      SDKArticleActivity.launchFrom(getContext(), getString(R.string.red_packet_protocol_title),
          SDKArticleFragment.ArticleCode.RedPacketAgreement);
    });

    // data
    requestMyRedPacket();
  }

  // 请求红包信息
  private void requestMyRedPacket() {
    // The dialog is shown on every call, including event-driven refreshes, and both the success
    // and error paths dismiss it.
    showLoadingDialog(getContext());
    // Work is subscribed on the io scheduler and observed on the main thread, so setInfo updates
    // views on the UI thread.
    ApiClient.requestGetWithdraw(this, new WithdrawRequest())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(withdrawResponse -> {
          dismisLoading();
          setInfo(withdrawResponse);
        }, throwable -> {
          dismisLoading();
          ToastUtil.showToast(throwable.getMessage());
        });
  }

  private void onClickWithdraw() {
    if (mWithdrawData == null) {
      return;
    }
    // The balance check comes first: with amount 5 and limitAmount 10 the balance dialog shows
    // even if withdrawals remain.
    if (mWithdrawData.amount < mWithdrawData.limitAmount) {
      CommonDialog.Params params =
          CommonDialog.paramsBuilder(getContext()).setCancelable(true).setMessage(getString(
              R.string.my_red_packet_dialog_balance_less, String.valueOf(mWithdrawData.limitAmount)))
              .setOkButton(R.string.i_konw, null)
              .build();
      CommonDialog.show(getContext(), params);
    } else if ((mWithdrawData.limitCount - mWithdrawData.withdrawCount) <= 0) {
      CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
          .setCancelable(true)
          .setMessage(getString(R.string.my_red_packet_dialog_count_less))
          .setOkButton(R.string.i_konw, null)
          .build();
      CommonDialog.show(getContext(), params);
    } else {
      // 余额>=提现阀值，提现次数>0
      WithdrawActivity.launchFrom(getContext(), mWithdrawData.amount);
    }
  }

  private void setInfo(WithdrawResponse withdrawResponse) {
    // A response without data leaves mWithdrawData and all texts unchanged.
    if (withdrawResponse == null || withdrawResponse.data == null) {
      return;
    }
    mWithdrawData = withdrawResponse.data;
    // The same custom formatting value is passed to every GoBikeHtml call below.
    String cFormatting = AppSettings.getInstance().getCustomFormatting();

    // 余额
    mTVBalance.setText(GoBikeHtml.fromHtml(getContext(), R.string.my_red_packet_balance,
        cFormatting, NumericUtil.doubleRemovedTrailZero(withdrawResponse.data.amount)));
    // Clamped at 0 so the tip never shows a negative count: limit 2 with 3 used gives 0.
    int leftWithdrawCount = withdrawResponse.data.limitCount-withdrawResponse.data.withdrawCount;
    if (leftWithdrawCount<0) {
      leftWithdrawCount = 0;
    }
    // The tip joins two strings, the withdrawal threshold and the remaining count.
    String balanceTip =
        getString(R.string.my_red_packet_withdraw_tip1,
            NumericUtil.doubleRemovedTrailZero(withdrawResponse.data.limitAmount))+
            getString(R.string.my_red_packet_withdraw_tip2, String.valueOf(leftWithdrawCount));
    mTVBalanceTip.setText(balanceTip);

    // 今日收益
    mTVIncomeToday.setText(GoBikeHtml.fromHtml(getContext(), R.string.my_red_packet_income_today,
        cFormatting, NumericUtil.doubleRemovedTrailZero(withdrawResponse.data.todayIncomeCashAmount)));

    // 历史收益
    mTVIncomeHistory.setText(GoBikeHtml.fromHtml(getContext(),
        R.string.my_red_packet_income_history, cFormatting,
        NumericUtil.doubleRemovedTrailZero(withdrawResponse.data.totalIncomeCashAmount)));
  }

  /**
   * EventBus delivers onEventMainThread on the main thread, so the reload and its dialog run on
   * the UI thread.
   */
  public void onEventMainThread(RefreshMyRedPacketEvent event) {
    requestMyRedPacket();
  }
}
