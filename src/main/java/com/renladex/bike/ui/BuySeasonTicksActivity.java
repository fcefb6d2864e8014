/*
 * Runs the season-ticket purchase screen: it loads the ticket options into a grid, lets the user
 * pick one, asks for confirmation, posts the purchase and then opens a result screen. onCreate
 * wires the views and a throttled buy button, then calls refresh, which reloads the list, resets
 * the selection and starts the two ad requests. onResume and user-info update events redraw the
 * balance and remaining-time panel from the application's cached UserInfo. curTick carries the
 * chosen ticket from onItemClick to onClickBuySeasonTicks, and seasonTicksDetailAd carries an ad
 * URL from refreshSeasonDetailAd to onItemClick.
 */
package com.renladex.bike.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.throwable.ServiceThrowable;
import com.renladex.bike.api.volleyresponse.AdGroupsResponse;
import com.renladex.bike.event.UserInfoUpdatedEvent;
import com.renladex.bike.html.GoBikeHtml;
import com.renladex.bike.map.LocationInfo;
import com.renladex.bike.model.request.AdGroup;
import com.renladex.bike.model.request.SeasonTick;
import com.renladex.bike.model.response.Ads;
import com.renladex.bike.model.response.PostSeasonTicksReponse;
import com.renladex.bike.model.response.QuerySeasonTicketReponse;
import com.renladex.bike.model.response.UserInfo;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.adapter.BuySeasonTickAdapter;
import com.renladex.bike.ui.dialog.BuySeasonticksBottomDialogFragment;
import com.renladex.bike.ui.dialog.NetWorkErrorDialog;
import com.renladex.bike.ui.weight.ExpandableHeightGridView;
import com.renladex.bike.ui.weight.NoUnderlineClickableSpan;
import com.renladex.bike.util.ImageLoader;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.SpanableUtil;
import com.renladex.bike.util.TimeUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding.view.RxView;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.ui.article.SDKArticleActivity;
import com.bratarel.loginlib.ui.article.SDKArticleFragment;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.util.DialogUtil;
import com.bratarel.loginlib.util.ListUtil;
import com.bratarel.loginlib.util.ToastUtil;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

public class BuySeasonTicksActivity extends UserInfoBaseActivity implements AdapterView.OnItemClickListener {
  /**
   * Starts this screen with no extras, so all of its data comes from its own server requests and
   * cached settings.
   */
  public static void launchFrom(Context context) {
    Intent intent = new Intent(context, BuySeasonTicksActivity.class);

    context.startActivity(intent);
  }

  @BindView(R.id.tv_balance) TextView tvBalance;
  @BindView(R.id.buy_season_ticks_explain) TextView buySeasonTicksExplain;

  @BindView(R.id.gv_seasontick) ExpandableHeightGridView seasonGridView;
  @BindView(R.id.btn_buy_seasontick) TextView btnBuySeasonTicket;

  @BindView(R.id.llTicket) LinearLayout llTicket;
  @BindView(R.id.tvLeftTime) TextView tvLeftTime;
  @BindView(R.id.tvExpire) TextView tvExpire;
  @BindView(R.id.ivBanner) ImageView ivBanner;
  @BindView(R.id.ivAd) SimpleDraweeView ivAd;

  private BuySeasonTickAdapter adapter;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_buy_seasonticks);
    ButterKnife.bind(this, this);

    adapter = new BuySeasonTickAdapter(this);
    seasonGridView.setAdapter(adapter);
    seasonGridView.setOnItemClickListener(this);
    seasonGridView.setExpanded(true);

    navigationBar.setTitleText(R.string.P2_10_S1_11);

    navigationBar.useWhiteBgTheme();

    navigationBar.addRightView(getString(R.string.P2_10_S1_3), R.color.txt_666566, new View.OnClickListener() {
      @Override public void onClick(View v) {
        BuySeasonTicksListActivity.Companion.lunchBuySeasonTicksListActivity(BuySeasonTicksActivity.this.getContext());
      }
    });

    // Free hours for the explanation text: the configured ticket value is divided by 3600 with
    // integer division (5400 gives 1), a value of 0 is shown as 24, and missing settings leave 0.
    // Both placeholders of the string get the same number.
    int freeTime = 0;
    if (AppSettings.getInstance().getAppSettings() != null && AppSettings.getInstance().getAppSettings().freeChargeLimit != null) {
      if (AppSettings.getInstance().getAppSettings().freeChargeLimit.ticket == 0) {
        freeTime = 24;
      } else {
        freeTime = AppSettings.getInstance().getAppSettings().freeChargeLimit.ticket / 3600;
      }
    }

    buySeasonTicksExplain.setText(Html.fromHtml(getResources().getString(R.string.P2_10_S1_7, String.valueOf(freeTime), String.valueOf(freeTime))));

    // Makes the link in the explanation text open the card rules article instead of following an
    // href.
    SpanableUtil.addHrefClick(buySeasonTicksExplain, getResources().getColor(R.color.purple_4), new NoUnderlineClickableSpan() {
      @Override public void onClick(View view) {
        SDKArticleActivity.launchFrom(getContext(), getString(R.string.season_ticks_regulations), SDKArticleFragment.ArticleCode.CardRules);
      }
    });

    // The button stays disabled until onItemClick selects a ticket, which also guarantees curTick
    // is set before a purchase can start.
    btnBuySeasonTicket.setEnabled(false);
    // throttleFirst drops further taps for 800 ms after one is accepted, so a quick double tap
    // opens only one confirmation dialog.
    RxView.clicks(btnBuySeasonTicket)
        .throttleFirst(800, TimeUnit.MILLISECONDS)
        .subscribe((v) -> {
          this.onClickBuySeasonTicks();
        });

    refresh();
  }

  /**
   * Shows the loading dialog but does not close it on success; the callbacks in refreshAd, and the
   * success callback in refreshSeasonDetailAd, dismiss it. On failure it is dismissed here, and
   * the network dialog offers exit or retry; only when that dialog is not shown does the base
   * ErrorCodeAction handle the error.
   */
  private void refresh() {
    showLoadingDialog(this);
    ApiClient.querySeasonTicket().subscribe(querySeasonTicketReponse -> {
      seasonTicks = querySeasonTicketReponse.data.items;
      adapter.clear();
      adapter.addAll(seasonTicks);
      // Clearing curTick and disabling the button stops a choice made from the previous list from
      // being bought after a reload.
      curTick = null;
      btnBuySeasonTicket.setEnabled(false);
      refreshAd();
      refreshSeasonDetailAd();
    }, new ErrorCodeAction(this) {
      @Override public void call(Throwable t) {
        dismisLoading();

        if (NetWorkErrorDialog.shouldShowNetWorkErrorDialog(t,
            BuySeasonTicksActivity.this.getContext(),
            view -> finish(),
            view -> refresh()) == null) {
          super.call(t);
        }
      }
    });
  }

  @Override public void onEvent(UserInfoUpdatedEvent event) {
    refreshLiandou();
  }

  /**
   * Shows one of three states. Signed out, or signed in with no remaining ticket time: the ticket
   * panel is hidden, the banner is shown and the default balance text is used. Signed in with a
   * positive countdown: the panel shows the balance, the expiry and the remaining time.
   */
  private void refreshLiandou() {
    if (!isSignIn()) {
      llTicket.setVisibility(View.GONE);
      ivBanner.setVisibility(View.VISIBLE);
      tvBalance.setText(getString(R.string.P2_10_S1_1));
    } else {
      UserInfo userInfo = MainApplication.getApplication().getUserInfo();
      if (userInfo != null) {
        if (userInfo.seasonTicketCountDown > 0) {
          llTicket.setVisibility(View.VISIBLE);
          ivBanner.setVisibility(View.GONE);

          // Balance is creditAmount minus overdraft, each parsed with 0 as the fallback, so "12.5"
          // and "2" give 10.5 before NumericUtil formats it for display.
          String liandou = NumericUtil.doubleRemovedTrailZero(NumericUtil.parseDoubleFromString(userInfo.creditAmount, 0) - NumericUtil.parseDoubleFromString(userInfo.overdraft, 0));
          tvBalance.setText(getString(R.string.season_ticket_balance, liandou));

          String expire = getString(R.string.my_ride_ticket_expired_time) +
              TimeUtil.getFormattedTimeISO(userInfo.seasonTicketExpiry, "yyyy-MM-dd HH:mm:ss");
          tvExpire.setText(expire);

          tvLeftTime.setText(getTicketLeftTime(userInfo));
        } else {
          llTicket.setVisibility(View.GONE);
          ivBanner.setVisibility(View.VISIBLE);
          tvBalance.setText(getString(R.string.P2_10_S1_1));
        }
      }
    }
  }

  /**
   * Converts the countdown to minutes by dividing by 60 and rounding up, so 61 gives 2, then
   * splits that into hours and days. From one day up, minutes are dropped: 90061 gives 1502 min,
   * which is 25 h and 2 min, shown as 1 day 1 hour. An exact 24 h (86400) is shown as 24 hours,
   * and 86460 (24 h 1 min) as 1 day. Under one hour only minutes are shown, and whole hours omit
   * the minutes.
   */
  private Spanned getTicketLeftTime(UserInfo userInfo) {
    int min = (int) Math.ceil(userInfo.seasonTicketCountDown / 60.0);
    int hour = min / 60;
    if (hour > 0) {
      min = min % 60;
    }
    int day = hour / 24;

    return day > 0 ? (day == 1 && min == 0 && hour % 24 == 0) ?
        GoBikeHtml.fromHtml(getContext(), R.string.season_ticket_time_only_hour,
            String.valueOf(hour))
        : (hour % 24 > 0) ? GoBikeHtml.fromHtml(getContext(), R.string.season_ticket_time_max_day,
            String.valueOf(day), String.valueOf(hour % 24))
            : GoBikeHtml.fromHtml(getContext(), R.string.season_ticket_time_only_day,
                String.valueOf(day)) : hour < 1 ? GoBikeHtml.fromHtml(getContext(),
        R.string.season_ticket_time_only_min, String.valueOf(min))
        : min == 0 ? GoBikeHtml.fromHtml(getContext(), R.string.season_ticket_time_only_hour,
            String.valueOf(hour)) : GoBikeHtml.fromHtml(getContext(),
                R.string.season_ticket_time_max_hour, String.valueOf(hour), String.valueOf(min));
  }

  /**
   * Redraws the panel each time the screen returns, for example after the sign-in flow that
   * onClickBuySeasonTicks can open.
   */
  @Override protected void onResume() {
    super.onResume();
    refreshLiandou();
  }

  /**
   * Treats the user as signed in only when the login library reports a session and the application
   * also holds UserInfo.
   */
  private boolean isSignIn() {
    UserInfo userInfo = MainApplication.getApplication().getUserInfo();
    return LoginLibrary.getInstance().isUserSignedIn() && userInfo != null;
  }

  /**
   * Shows the first ad of the first "SeasonTicketsTop" group. ivAd becomes visible only when such
   * an ad exists, and the loading dialog from refresh is dismissed on both success and failure.
   */
  private void refreshAd() {
    ApiClient.requestGetAdGroupsObservable(AdGroup.newInstance("SeasonTicketsTop")).subscribe(adGroupsResponse -> {
      if (!ListUtil.isEmpty(adGroupsResponse.data.items)) {
        AdGroupsResponse.Data.AdGroup adGroup = ListUtil.getFirst(adGroupsResponse.data.items);
        if (!ListUtil.isEmpty(adGroup.ads)) {
          Ads ads = ListUtil.getFirst(adGroup.ads);
          ImageLoader.displayImage(ivAd, ads.data.imageUrl);
          ivAd.setVisibility(View.VISIBLE);
        }
      }
      dismisLoading();
    }, throwable -> dismisLoading());
  }

  /**
   * Image URL of the first "SeasonTicketsDetail" ad. It stays null until a load succeeds with an
   * ad, and an empty response or a failure leaves the previous value.
   */
  private String seasonTicksDetailAd;

  /**
   * Errors here are ignored, so a failure leaves the loading dialog to refreshAd and simply
   * suppresses the detail popup in onItemClick.
   */
  private void refreshSeasonDetailAd() {
    ApiClient.requestGetAdGroupsObservable(AdGroup.newInstance("SeasonTicketsDetail")).subscribe(adGroupsResponse -> {
      if (!ListUtil.isEmpty(adGroupsResponse.data.items)) {
        AdGroupsResponse.Data.AdGroup adGroup = ListUtil.getFirst(adGroupsResponse.data.items);
        if (!ListUtil.isEmpty(adGroup.ads)) {
          Ads ads = ListUtil.getFirst(adGroup.ads);
          seasonTicksDetailAd = ads.data.imageUrl;
        }
      }
      dismisLoading();
    }, throwable -> {
    });
  }

  /**
   * Most recent list from querySeasonTicket; it is replaced wholesale on each refresh.
   */
  private List<QuerySeasonTicketReponse.Item> seasonTicks;

  /**
   * Ticket chosen in the grid; refresh resets it to null, and deselecting a grid item leaves it
   * unchanged.
   */
  QuerySeasonTicketReponse.Item curTick;

  /**
   * A signed-out user is sent to sign in. Otherwise a confirmation dialog shows the ticket period.
   * Confirming posts the ticket id with the last known city code, and success opens the result
   * screen in BUY mode and closes this one.
   */
  public void onClickBuySeasonTicks() {
    if (isSignIn() == false) {
      LoginLibrary.getInstance().goSignIn();
    } else {
      DialogUtil.showDialogOkCancel(getContext(), getString(R.string.confirm_buy_season_ticks, NumericUtil.doubleRemovedTrailZero(curTick.period)),
              getResources().getString(R.string.P1_0_D2_2),
          getResources().getString(R.string.P1_1_D1_3),
          new View.OnClickListener() {
            @Override public void onClick(View v) {
              LocationInfo info = MainApplication.getApplication().getLastCityInfo();
              // With no known location the purchase is sent with an empty city code.
              String s = (info == null) ? "" : info.getCityCode();
              SeasonTick seasonTick = new SeasonTick();
              seasonTick.id = curTick.id;
              seasonTick.cityCode = s;
              showLoadingDialog(getContext());
              ApiClient.postSeasonTick(seasonTick).subscribe(new Action1<PostSeasonTicksReponse>() {
                @Override public void call(PostSeasonTicksReponse postSeasonTicksReponse) {
                  dismisLoading();
                  BuySeasonTickReultActivity.launchForm(BuySeasonTicksActivity.this, postSeasonTicksReponse.data, BuySeasonTickReultActivity.Result.BUY);
                  finish();
                }
              }, new ErrorCodeAction(getContext()) {
                @Override public void call(Throwable t) {
                  dismisLoading();

                  // The network dialog is tried first. Otherwise, service code 483 shows a
                  // non-cancelable dialog with the server message whose OK reloads the list, and
                  // code 400 shows a toast. Both return early. Any other service code shows a
                  // toast and then goes on to the base handler, and errors that are not
                  // ServiceThrowable go straight to it.
                  if (NetWorkErrorDialog.shouldShowNetWorkErrorDialog(t,
                      BuySeasonTicksActivity.this.getContext(),
                      new View.OnClickListener() {
                        @Override public void onClick(View view) {
                          finish();
                        }
                      },
                      new View.OnClickListener() {
                        @Override public void onClick(View view) {
                          refresh();
                        }
                      }) == null) {
                    if (t instanceof ServiceThrowable) {
                      ServiceThrowable error = (ServiceThrowable) t;
                      if (error.getCode() == 483) {
                        CommonDialog.Params params = CommonDialog.paramsBuilder(BuySeasonTicksActivity.this.getContext())
                            .setCancelable(false)
                            .setMessage(error.getMessage())
                            .setOkButton(R.string.P0_4_D2_3, v -> refresh())
                            .build();
                        CommonDialog.show(BuySeasonTicksActivity.this.getContext(), params);
                        return;
                      }
                      else if(error.getCode() == 400){
                        ToastUtil.showToast(error.getMessage());
                        return;
                      }
                      else {
                        ToastUtil.showToast(error.getMessage());
                      }
                    }
                    super.call(t);
                  }
                }
              });
            }
          });
    }
  }

  /**
   * Tapping the selected item again deselects it and disables the button. Tapping another item
   * selects it, stores it in curTick and enables the button.
   */
  @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    if (position == adapter.getSelectPos()) {
      adapter.setSelectPos(-1);
      btnBuySeasonTicket.setEnabled(false);
    } else {
      adapter.setSelectPos(position);
      curTick = adapter.getSelectSeasonTick();
      btnBuySeasonTicket.setEnabled(true);

      // The detail-ad popup opens only for tickets with bonus time or a marked price, and only
      // after refreshSeasonDetailAd has loaded an image URL.
      if ((curTick.extraPeriod > 0 || curTick.markedPrice > 0) && !TextUtils.isEmpty(seasonTicksDetailAd))
        BuySeasonticksBottomDialogFragment.instance(seasonTicksDetailAd).show(getSupportFragmentManager(), "");
    }
  }
}
