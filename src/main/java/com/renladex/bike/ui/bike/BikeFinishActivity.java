/*
 * Shows the summary screen after a ride ends. It loads one order with its bills and trips, then
 * fills in the price, discount, duration, distance, fine and title views from it. launchForm
 * blocks a second start through the static isStart flag, which only onDestroy clears. refresh is
 * the one place where the order field is set, and the order-detail, fine-appeal and share handlers
 * read that field, so they depend on the request having succeeded. Once the order arrives, the
 * screen may also show a riding-reward dialog and an ad image fetched separately; tapping the ad
 * opens a web page and closes this screen.
 */
package com.renladex.bike.ui.bike;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderInclude;
import com.renladex.bike.api.userinfo.UserInfoRequester;
import com.renladex.bike.api.volleyrequest.RewardRequest;
import com.renladex.bike.api.volleyresponse.RewardingBikeResponse;
import com.renladex.bike.event.WechatEvent;
import com.bratarel.loginlib.event.SDKEventBus;
import com.renladex.bike.html.GoBikeHtml;
import com.renladex.bike.map.LocationInfo;
import com.renladex.bike.model.response.Ads;
import com.renladex.bike.model.response.Order;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.WebViewWithShareActivity;
import com.renladex.bike.ui.dialog.RewardingDialogFragment;
import com.renladex.bike.ui.dialog.ShareDialog;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.ui.order.OrderDetailActivity;
import com.renladex.bike.ui.report.ReportFailureActivity;
import com.renladex.bike.util.BitmapUtil;
import com.renladex.bike.util.ImageLoader;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.webplugin.WebViewIntentExtras;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding.view.RxView;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.model.response.ResponseModel;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.ListUtil;
import com.bratarel.loginlib.util.ToastUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.joda.time.DateTime;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class BikeFinishActivity extends BaseUiActivity {
    /**
     * Starts the screen only while no instance is marked live. isStart is set before startActivity
     * and is reset only in onDestroy, so repeated calls in between are ignored.
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing instance in the task to the top and closes the
     * activities above it. The method also sets MainActivity's refresh-map flag.
     */
    public static void launchForm(Context context, String orderId, long rewardingId) {
        if (!isStart) {//防止重复启动
            isStart = true;
            Intent intent = new Intent(context, BikeFinishActivity.class);
            intent.putExtra(ORDERID, orderId);
            intent.putExtra(REWARDING_ID, rewardingId);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            MainActivity.setRefreshMapView(true);
        }
    }

    /**
     * Static, so it is shared across every instance and caller; volatile makes a write from one
     * thread visible to readers on other threads.
     */
    private static volatile boolean isStart = false;
    private static final String ORDERID = "ORDERID";
    private static final String MESSAGE = "MESSAGE";
    private static final String REWARDING_ID = "REWARDING_ID";

    @BindView(R.id.tv_title) TextView tvOrderName;
    @BindView(R.id.tv_display_price) TextView tvDisplayPrice;
    @BindView(R.id.tv_real_price) TextView tvRealPrice;
    @BindView(R.id.tv_real_price0) TextView tvRealPrice0;
    @BindView(R.id.tv_bike_distance) TextView tvBikeDistance;
    @BindView(R.id.tv_bike_time) TextView tvBikeTime;
    @BindView(R.id.tv_reason) TextView tvReason;
    @BindView(R.id.mistake_park) TextView tvMistakePark;
    @BindView(R.id.bottomview) View bottomView;
    @BindView(R.id.share) View share;
    @BindView(R.id.iv_season_ticks_icon) ImageView priceMarker;
    @BindView(R.id.sdvAd) SimpleDraweeView sdvAd;

    private String orderId;
    private Order.Item order;
    private double amount;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish_bike);
        ButterKnife.bind(this, this);
        // Registration is paired with unregister in onDestroy; while registered, WechatEvent posts
        // reach onEvent.
        SDKEventBus.getDefault().register(this);
        navigationBar.setTitleText(R.string.P1_4_S1_2);
        navigationBar.setOnBackClickListener(v -> onBackPressed());

        // The order stays null until refresh succeeds, so taps on this button before then do
        // nothing.
        TextView rightView = navigationBar.addRightView(getString(R.string.bike_finish_orderdetail), v -> {
            if (order != null) {
                OrderDetailActivity.launchForm(BikeFinishActivity.this, order);
            }
        });
        rightView.setTextColor(getResources().getColor(R.color.yellow_2));

        // Null if the extra is missing; refresh still sends it, and displayRewarding returns early
        // on an empty id.
        orderId = getIntent().getStringExtra(ORDERID);

        refresh();

        RxView.clicks(findViewById(R.id.report_failure)).subscribe(new Action1<Void>() {
            @Override public void call(Void aVoid) {
                Intent reportIntent = new Intent(getContext(), ReportFailureActivity.class);
                // Reads the bike code from the loaded order and passes it on with a flag telling
                // the report screen to leave out lock errors.
                reportIntent.putExtra("bike_code", order.bikeCode);
                reportIntent.putExtra("disable_lock_errors", true);
                BikeFinishActivity.this.startActivity(reportIntent);
            }
        });

        RxView.clicks(findViewById(R.id.take_photo)).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                UpLoadBikeActivity.launchForm(getContext(), orderId);
            }
        });

        // The appeal link stays hidden until displayMistakePark shows it for a fined order; the
        // null branch covers a tap before the order has loaded.
        RxView.clicks(tvMistakePark).subscribe(new Action1<Void>() {
            @Override public void call(Void aVoid) {
                if(order != null){
                    ApplyDrawbackActivity.launchFrom(getContext(), order.bikeCode, String.valueOf(order.id),
                            order.fineId, order.getAmount());
                }
                else {
                    ToastUtil.showToast("未知异常");
                }
            }
        });

        UserInfoRequester.refreshUserInfo();
    }

    /**
     * Asks for bills and trips together because displayPrice and displaySeasonTicks loop over
     * bills and the share logic reads trips. The loading dialog is posted to the view's message
     * queue rather than shown at once. On failure the error message is toasted and the screen
     * finishes.
     */
    private void refresh() {
        com.renladex.bike.model.request.Order request = new com.renladex.bike.model.request.Order();
        request.includes = new OrderInclude[] { OrderInclude.bills, OrderInclude.trips };
        request.orderId = orderId;
        navigationBar.post(() -> showLoadingDialog(getContext()));
        ApiClient.requestGetOrder(this, request).subscribe(orderResponse -> {
            dismisLoading();
            // Only the first item is used, since the request names a single order id.
            this.order = orderResponse.data.items.get(0);
            displayPrice();
            displayBikeTime();
            displaySeasonTicks();
            displayMistakePark();
            displayDistance();
            // A closing note equal to "Admin" in any letter case switches the title to a
            // charging-error text and shows a reason line with the support phone number from app
            // settings; any other note hides the reason and picks the title from the billing code.
            if (!"Admin".equalsIgnoreCase(this.order.closedNotes.toLowerCase())) {
                tvReason.setVisibility(View.GONE);
                switchTitle(this.order);
            } else {
                tvOrderName.setText(R.string.bike_finish_charging_error);
                tvReason.setVisibility(View.VISIBLE);
                tvReason.setText(getString(R.string.bike_finish_order_error, AppSettings.getInstance().getAppSettings().tel));
            }

            // Sharing is offered only when there is exactly one trip, because both share paths
            // read trips.get(0).id.
            if (order.trips == null || order.trips.size() > 1 || order.trips.size() == 0) {
                share.setVisibility(View.GONE);
            } else {
                share.setVisibility(View.VISIBLE);
            }

            // These run after the order is stored because displayRewarding reads
            // order.rewardingRidingId.
            displayRewarding();
            displayLottery();
        }, throwable -> {
            ToastUtil.showToast(throwable.getMessage());
            BikeFinishActivity.this.finish();
            dismisLoading();
        });
    }

    private ShareDialog shareDialog;

    /**
     * The first listener shares to a chat session and the second to the timeline. Each one first
     * reports the share to the server with the trip id, and only on success sends the message to
     * WeChat; on failure it shows a share-failure toast and sends nothing.
     */
    @OnClick(R.id.share) public void onClickShare() {
        shareDialog = ShareDialog.show(getSupportFragmentManager(), new View.OnClickListener() {
            @Override public void onClick(View v) {
                ApiClient.putTripShare(order.trips.get(0).id + "").subscribe(new Action1<ResponseModel>() {
                    @Override public void call(ResponseModel responseModel) {
                        share(SendMessageToWX.Req.WXSceneSession);
                    }
                }, new Action1<Throwable>() {
                    @Override public void call(Throwable throwable) {
                        ToastUtil.showToast(R.string.share_failure);
                    }
                });
            }
        }, new View.OnClickListener() {
            @Override public void onClick(View v) {
                ApiClient.putTripShare(order.trips.get(0).id + "").subscribe(new Action1<ResponseModel>() {
                    @Override public void call(ResponseModel responseModel) {
                        share(SendMessageToWX.Req.WXSceneTimeline);
                    }
                }, new Action1<Throwable>() {
                    @Override public void call(Throwable throwable) {
                        ToastUtil.showToast(R.string.share_failure);
                    }
                });
            }
        });
    }

    /**
     * Builds a WeChat webpage message and sends it to the chosen scene. The trip page URL is
     * filled in only when a user is signed in; otherwise the page object keeps no URL.
     */
    private void share(int type) {
        WXWebpageObject webPage = new WXWebpageObject();
        if (LoginLibrary.getInstance().isUserSignedIn()) {
            webPage.webpageUrl = ApiClient.getTripUrl(order.trips.get(0).id + "", "");
        }
        WXMediaMessage msg = new WXMediaMessage(webPage);
        msg.title = getString(R.string.share_title);
        msg.description = getString(R.string.share_discription);
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        // The launcher icon is converted to bytes before it is recycled; recycling it first would
        // leave an unusable bitmap to convert.
        msg.thumbData = BitmapUtil.Bitmap2Bytes(thumb);

        thumb.recycle();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "1";
        req.message = msg;
        req.scene = type;
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.sendReq(req);
    }

    /**
     * Orders whose billing code BikeManager treats as a single ride get the single-ride title;
     * every other code gets the package title.
     */
    private void switchTitle(Order.Item order) {
        if (BikeManager.billingCodeIsSingleBike(order.billingCode)) {
            tvOrderName.setText(R.string.single_bike_finish);
        } else {
            tvOrderName.setText(R.string.package_bike_finish);
        }
    }

    public void onEvent(WechatEvent wechatEvent) {
        if (wechatEvent.baseResp.errCode == 0) {
        }
    }

    /**
     * Clearing isStart here lets launchForm open the screen again after this instance is gone.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        SDKEventBus.getDefault().unregister(this);
        isStart = false;
    }

    /**
     * Does not call super, so Back and the navigation-bar back arrow both go to MainActivity
     * instead of just closing this screen.
     */
    @Override public void onBackPressed() {
        MainActivity.launchFrom(BikeFinishActivity.this);
    }

    /**
     * Adds up actualAmount over all bills as a float; for example, bills of 1.5 and 0.5 give 2.0,
     * which is passed through doubleRemovedTrailZero into the price template.
     */
    private void displayPrice() {
        float price = 0;
        for (Order.Bill bill : order.bills) {
            price += bill.actualAmount;
        }
        tvDisplayPrice.setText(GoBikeHtml.fromHtml(getContext(), R.string.bike_finish_bike_price, NumericUtil.doubleRemovedTrailZero(price)));
    }

    /**
     * Derives the ride length from start and completion times, rounded up to whole minutes. If
     * either time is missing, the length stays 0.
     */
    private void displayBikeTime() {
        DateTime startAt = order.startedAt;
        DateTime completeAt = order.completedAt;
        long mills = 0;
        if (startAt != null && completeAt != null) {
            mills = completeAt.getMillis() - startAt.getMillis();
        }
        // Rounding up means any partial minute counts as a full one: 61 min 1 s gives ceil(61.02)
        // = 62, so hour = 1 and min = 2 and the hour-and-minute text is used. Exactly 60 min gives
        // hour = 1 and min = 0, which uses the hour-only text. A length of 0 falls through to the
        // combined text with 0 and 0.
        int m = (int) (Math.ceil(mills / 1000d / 60));
        int hour = m / 60;
        int min = m % 60;

        if (hour == 0 && min > 0) {
            tvBikeTime.setText(GoBikeHtml.fromHtml(getContext(), R.string.bike_finsih_bike_time_only_min, min));
        } else if (min == 0 && hour > 0) {
            tvBikeTime.setText(GoBikeHtml.fromHtml(getContext(), R.string.bike_finsih_bike_time_only_hour, hour));
        } else {
            tvBikeTime.setText(GoBikeHtml.fromHtml(getContext(), R.string.bike_finsih_bike_time, hour, min));
        }
    }

    /**
     * Totals the undiscounted amount, discount and coupon across all bills and notes whether any
     * bill used a season ticket. If a ticket, discount or coupon applies, the original total is
     * shown struck through beside the extra label. The marker shows the discount image when there
     * is a discount or coupon; otherwise it is visible only for a season ticket, with whatever
     * image the layout gives it.
     */
    private void displaySeasonTicks() {
        boolean useSeasonTicks = false;
        double amount = 0d;
        double discount = 0d;
        double coupon = 0d;

        for (Order.Bill bill : order.bills) {
            if (bill.usedSeasonTicket) {
                useSeasonTicks = true;
            }
            amount += bill.amount;
            discount += bill.discount;
            coupon += bill.coupon;
        }

        boolean hasDiscount = false;
        // Either a positive discount or a positive coupon alone counts as a discount.
        if (discount > 0 || coupon > 0) {
            hasDiscount = true;
        }

        tvRealPrice0.setVisibility(useSeasonTicks || hasDiscount ? View.VISIBLE : View.GONE);
        tvRealPrice.setText(useSeasonTicks || hasDiscount ? getString(
                R.string.bike_finish_benciqixingxiaofei_liandou, NumericUtil.doubleRemovedTrailZero(amount))
                : getString(R.string.bike_finish_benciqixingxiaofei));

        if (!hasDiscount) {
            priceMarker.setVisibility(useSeasonTicks ? View.VISIBLE : View.GONE);
        } else {
            priceMarker.setImageResource(R.drawable.bike_finish_discount);
            priceMarker.setVisibility(View.VISIBLE);
        }

        if (useSeasonTicks || hasDiscount) {
            tvRealPrice.getPaint().setAntiAlias(true);
            tvRealPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }

    /**
     * Only ever makes the appeal link visible, when the order has a positive fine id; it never
     * hides it.
     */
    private void displayMistakePark() {
        if (order != null && order.fineId > 0) {
            tvMistakePark.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Distances under 1000 m are shown in meters as a whole number. Longer ones are converted to
     * kilometers, formatted with two decimals, parsed back (falling back to the raw value if
     * parsing fails) and trimmed, so 1500 m becomes 1.5, then "1.50", then 1.5 followed by the km
     * unit.
     */
    private void displayDistance() {
        int distance = 0;
        if (order != null) {
            distance = order.getDistance();
        }

        String toShow = "";

        if (distance < 1000) {
            toShow = distance + getString(R.string.meter);
        } else {
            double dis = distance / 1000.0d;
            String fmt1 = NumericUtil.doubleWithTwoTrailZero(dis);
            double fmtDis = NumericUtil.parseDoubleFromString(fmt1, dis);
            toShow = NumericUtil.doubleRemovedTrailZero(fmtDis) + getString(R.string.km);
        }
        tvBikeDistance.setText(toShow);
    }

    /**
     * 领骑奖励
     */
    private void displayRewarding() {
        // Does nothing unless there is an order id, a loaded order and a positive reward id, and
        // BikeManager also holds a current reward.
        if (TextUtils.isEmpty(orderId) || order == null || order.rewardingRidingId <= 0) return;
        DebugLog.i("rewarding id :" + order.rewardingRidingId);
        final RewardingBikeResponse.Data rewardData = BikeManager.getInstance().getCurRewarding();
        if (rewardData == null) return;

        // With autoInvolved, the reward details are fetched on the io scheduler and the dialog is
        // shown on the main thread with the response data; errors are swallowed, so no dialog
        // appears. Otherwise the dialog is built straight from the order id.
        if (rewardData.autoInvolved) {
            ApiClient.requestRewardInfo(BikeFinishActivity.this, new RewardRequest(orderId))
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        RewardingDialogFragment.instance(rewardData, response.data).show(BikeFinishActivity.this.getSupportFragmentManager(), "RewardingDialogFragment");
                    }, tr -> {
                    });


        } else {
            RewardingDialogFragment.instance(rewardData, orderId)
                    .show(BikeFinishActivity.this.getSupportFragmentManager(), "RewardingDialogFragment");
        }
    }

    /**
     * Requests ads for the "RideFinishButton" placement in the current service city, using an
     * empty code when no city is known. Errors become an empty stream, and each null check below
     * returns early, so in those cases the ad view is never made visible.
     */
    private void displayLottery() {
        LocationInfo cityInfo = MainApplication.getApplication().getServiceCityInfo();
        ApiClient.requestGetAdsObservable(com.renladex.bike.model.request.Ads.newInstance("RideFinishButton", cityInfo == null ? "" : cityInfo.getCityCode()))
                .onErrorResumeNext(throwable -> {
                    return Observable.empty();
                })
                .subscribe((adResponse) -> {
                    if (adResponse == null || adResponse.data == null) {
                        return;
                    }
                    Ads ad = ListUtil.getFirst(adResponse.data.items);
                    if (ad == null) {
                        return;
                    }
                    if (ad.data == null) {
                        return;
                    }
                    sdvAd.setVisibility(View.VISIBLE);
                    ImageLoader.displayImage(sdvAd, ad.data.imageUrl, false);
                    sdvAd.setOnClickListener(v -> {
                        // Appends the signed-in user's login mobile as the userId query parameter
                        // before opening the page in the sharing web view.
                        String targetUrl = ad.data.getRawUrl() + "?userId=" + LoginLibrary.getInstance().getUserLoginMobile();
                        WebViewIntentExtras extras = WebViewIntentExtras.newInstance(targetUrl, true, false, getString(R.string.title_main));
                        WebViewWithShareActivity.launchForm(
                                getContext(),
                                ApiClient.LOTTERY_SHARE,
                                getString(R.string.lottery_share_title),
                                getString(R.string.lottery_share_description),
                                extras
                        );
                        // Finishes this screen after opening the web page, so returning does not
                        // come back here.
                        finish();
                    });
                });
    }
}
