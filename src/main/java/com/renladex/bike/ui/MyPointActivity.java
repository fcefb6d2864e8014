/*
 * Shows the user's bonus points and checks a typed amount against them. onCreate binds the views,
 * registers on the event bus, fills the description from the settings' points-to-ticket ratio and
 * starts watching the input. Each onResume shows a loading dialog and requests fresh user info,
 * and onEvent closes the dialog and sets maxPoints, the bound the watcher checks against.
 */
package com.renladex.bike.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.userinfo.UserInfoRequester;
import com.renladex.bike.event.UserInfoUpdatedEvent;
import com.renladex.bike.model.response.AppSettings;
import com.renladex.bike.ui.user.wallet.BusCardActivity;
import com.renladex.bike.webplugin.WebViewActivity;
import com.renladex.bike.webplugin.WebViewIntentExtras;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.jakewharton.rxbinding.widget.TextViewAfterTextChangeEvent;
import com.bratarel.loginlib.ui.article.SDKArticleActivity;
import com.bratarel.loginlib.ui.article.SDKArticleFragment;

import de.greenrobot.event.EventBus;

import rx.functions.Action1;

public class MyPointActivity extends BaseUiActivity {

  @BindView(R.id.points_amount) TextView tvPoints_amount;
  @BindView(R.id.tv_des) TextView tvDes;
  @BindView(R.id.et_points) EditText etPoints;
  @BindView(R.id.tv_error) TextView tvError;
  @BindView(R.id.btn_enable) TextView btnEnable;

  /**
   * Upper bound for the entered amount, taken from the last UserInfoUpdatedEvent; it stays 0 until
   * one arrives, so before then any positive entry counts as too many.
   */
  private double maxPoints;

  @Override protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_mypoint);

    ButterKnife.bind(this);

    EventBus.getDefault().register(this);

    getNavigationBar().setTitleText(R.string.title_mypoints);
    getNavigationBar().setBackgroundColor(getResources().getColor(R.color.purple_3));
    getNavigationBar().addRightView(R.drawable.ic_my_points_questions,
        v -> SDKArticleActivity.launchFrom(MyPointActivity.this,
            getString(R.string.jifenshuoming),
            SDKArticleFragment.ArticleCode.RewardpointsDescription));

    com.renladex.bike.settings.AppSettings.getInstance().requestAppSettings(true).subscribe(new Action1<AppSettings>() {
      @Override public void call(final AppSettings appSettings) {
        // The ratio is split on the colon and its two parts become the format arguments, so
        // "100:1" gives 100 and 1.
        String[] strArr = appSettings.data.pointsToTicketRatio.split(":");
        tvDes.setText(getString(R.string.points_des, strArr[0], strArr[1]));
      }
    });

    RxTextView.afterTextChangeEvents(etPoints).subscribe(new Action1<TextViewAfterTextChangeEvent>() {
      @Override public void call(final TextViewAfterTextChangeEvent textViewAfterTextChangeEvent) {
        // Empty input is skipped. With maxPoints 50, entering 60 shows the error naming 50,
        // disables the button and uses the error background; 30 hides the error and enables the
        // button; 0 leaves the error hidden but the button disabled.
        if (!TextUtils.isEmpty(etPoints.getText())) {
          double point = Double.parseDouble(etPoints.getText().toString());

          tvError.setVisibility(point > maxPoints ? View.VISIBLE : View.INVISIBLE);
          btnEnable.setEnabled(point > 0 && point <= maxPoints);

          if (point > maxPoints) {
            tvError.setText(getString(R.string.max_points, String.valueOf((int) maxPoints)));
            etPoints.setBackgroundResource(R.drawable.bg_my_points_input_error);
          } else {
            etPoints.setBackgroundResource(R.drawable.bg_my_points_input);
          }
        }
      }
    });
  }

  @OnClick(R.id.tv_buy_seasonticks) public void onClickBuySeasonTicks() {
    BuySeasonTicksActivity.launchFrom(this);
  }

  @OnClick(R.id.tv_jihuo) public void onClickRechargeBusCard() {
    BusCardActivity.launchFrom(this);
  }

  @OnClick(R.id.btn_gomall) public void onClickGoMall() {
    WebViewActivity.launchFrom(this, WebViewIntentExtras.newInstance(ApiClient.getForeverUrl()));
  }

  /**
   * Closes the dialog from onResume even when the event has no user info. The balance is shown
   * truncated, so 120.7 displays as 120, while maxPoints keeps the fraction.
   */
  public void onEvent(UserInfoUpdatedEvent event) {
    dismisLoading();

    if (event.userInfo != null) {
      maxPoints = event.userInfo.bonusPoints;
      tvPoints_amount.setText(String.valueOf((int) event.userInfo.bonusPoints));
    }
  }

  @Override protected void onResume() {
    super.onResume();
    showLoadingDialog(this);
    UserInfoRequester.refreshUserInfo();
  }

  /**
   * Matches the register call in onCreate, so the bus stops delivering events to a destroyed
   * activity.
   */
  @Override protected void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }
}
