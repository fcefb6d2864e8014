/*
 * A pop-up card that shows a bike's details and reward info, plays its own in and out animations,
 * and opens further detail on taps. Construction inflates the layout and wires throttled click
 * streams. Callers then fill the card through setUIInfo, setDriveMessage and setBikeLocation, and
 * call show or hide. The isShown flag keeps the two animations from clashing and decides whether
 * the view ends up GONE. Closing is left to the listener given to setOnClickClose, which both the
 * close icon and the outer root trigger.
 */
package com.renladex.bike.ui.home;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.lujun.androidtagview.TagContainerLayout;

import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.RewardingBikeResponse;
import com.renladex.bike.html.GoBikeHtml;
import com.renladex.bike.map.LatLngAddress;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.util.ImageLoader;
import com.renladex.bike.webplugin.WebViewActivity;
import com.renladex.bike.webplugin.WebViewIntentExtras;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding.view.RxView;
import com.bratarel.loginlib.util.ListUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class HomeTopActivityBikePopWindow extends RelativeLayout {

  @BindView(R.id.rlRoot) RelativeLayout mRLRoot;
  @BindView(R.id.tvFindBike) TextView mTVFindBike;
  @BindView(R.id.tvBikeCode) TextView mTVBikeCode;
  @BindView(R.id.tclActivityTags) TagContainerLayout mTCLActTags;
  @BindView(R.id.sdvRedPackage) SimpleDraweeView mSDVRedPackage;
  @BindView(R.id.tvDistance) TextView mTVDistance;
  @BindView(R.id.tvTime) TextView mTVTime;
  @BindView(R.id.tvBattery) TextView mTVBattery;
  @BindView(R.id.tvActivityTip) TextView mTVActTip;
  @BindView(R.id.tvAddress) TextView mTVAddress;
  @BindView(R.id.tvBtnCheckDetail) TextView mTVCheckDetail;
  @BindView(R.id.ivRewardClose) ImageView mIVClose;
  @BindView(R.id.rlContent) RelativeLayout mRLContent;

  /**
   * Optional; taps on the close icon or the root do nothing while it is null.
   */
  private OnClickListener mCloseListener;
  /**
   * Holds the requested state and is flipped when an animation starts, not when it ends, so
   * back-to-back show and hide calls see the latest request.
   */
  private boolean isShown = false;

  private HomeTopTipsPopWindow mAddressTipWnd;

  private HomeTopActivityBikePopWindow(Context context) {
    super(context);
    initView();
  }

  public HomeTopActivityBikePopWindow(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  private void initView() {
    LayoutInflater.from(getContext()).inflate(R.layout.layout_home_top_activity_bike_popwindow, this);
    ButterKnife.bind(this, this);
    // throttleFirst lets through only the first tap in each 500 ms window, so a double tap opens
    // one page; every click stream below uses the same guard.
    RxView.clicks(mTVCheckDetail)
        .throttleFirst(500L, TimeUnit.MILLISECONDS)
        .subscribe(aVoid -> onClickTip());
    mTCLActTags.setMaxLines(1);
    RxView.clicks(mTVAddress)
        .throttleFirst(500L, TimeUnit.MILLISECONDS)
        .subscribe(aVoid -> {
          if (mAddressTipWnd == null) {
            mAddressTipWnd = new HomeTopTipsPopWindow(MainActivity.getInstance());
          }
          mAddressTipWnd.setAddress(mTVAddress.getText().toString());
          // Centres the tip against this view's width: a width of 1080 and a tip 600 wide give
          // left = (1080 - 600) / 2 = 240, and -10 lifts it 10 pixels.
          int left = (getWidth() - mAddressTipWnd.getWidth()) / 2;
          mAddressTipWnd.showAsDropDown(mTVAddress, left, -10);
        });
    RxView.clicks(mIVClose)
        .throttleFirst(500L, TimeUnit.MILLISECONDS)
        .subscribe(aVoid -> {
          if (mCloseListener != null) {
            mCloseListener.onClick(mIVClose);
          }
        });
    // A tap on the outer root, outside the content area, closes the card through the same listener
    // as the close icon.
    RxView.clicks(mRLRoot)
        .throttleFirst(500L, TimeUnit.MILLISECONDS)
        .subscribe(aVoid -> {
          if (mCloseListener != null) {
            mCloseListener.onClick(mRLRoot);
          }
        });
    // Setting even a null listener makes the content clickable, so taps inside it are consumed
    // here and never reach the root, which would close the card.
    mRLContent.setOnClickListener(null);
  }

  private void onClickTip() {
    WebViewActivity.launchFrom(getContext(),
        WebViewIntentExtras.newInstance(ApiClient.ACTIVITY_DETAIL_URL, true, false,
            getResources().getString(R.string.act_detail_title)));
  }

  /**
   * Does nothing when already shown; otherwise it cancels any running animation and plays the in
   * animation, whose last frame setFillAfter keeps.
   */
  public void show() {
    if (!isShown()) {
      Animation popWindowIn = AnimationUtils.loadAnimation(getContext(), R.anim.home_top_act_bike_in);
      popWindowIn.setFillAfter(true);
      clearAnimation();
      startAnimation(popWindowIn);
      // The end callback of a cancelled hide checks isShown, so it cannot leave the view GONE.
      setVisibility(View.VISIBLE);
      isShown = true;
    }
  }

  /**
   * The flag is cleared right after the out animation starts, and the view turns GONE only if no
   * show call has set the flag again before the animation ends.
   */
  public void hide() {
    if (isShown()) {
      Animation popWindowOut = AnimationUtils.loadAnimation(getContext(), R.anim.home_top_act_bike_out);
      popWindowOut.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
          if (!isShown) {
            setVisibility(View.GONE);
          }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
      });
      popWindowOut.setFillAfter(true);
      clearAnimation();
      startAnimation(popWindowOut);
      isShown = false;
    }
  }

  /**
   * Overrides View.isShown, so it reports this flag rather than whether the view and its ancestors
   * are visible.
   */
  public boolean isShown() {
    return isShown;
  }

  /**
   * Either argument may be null; whatever it would have filled keeps the blank values from
   * resetUI, so nothing from a previous bike lingers.
   */
  public void setUIInfo(Bike bike, RewardingBikeResponse rewardResponse) {
    resetUI();
    if (bike != null) {
      mTVFindBike.setText(getResources().getString(R.string.reward_bike_info_title, bike.name));
      mTVBikeCode.setText(getResources().getString(R.string.reward_bike_code, bike.code));
    }

    if (rewardResponse != null && rewardResponse.data != null) {
      if (!ListUtil.isEmpty(rewardResponse.data.tags)) {
        List<String> actTags = new ArrayList<>();
        // Copies at most the first two tags: five tags give two, one tag gives one.
        for (int i = 0; i < 2 && i < rewardResponse.data.tags.size(); i++) {
          actTags.add(rewardResponse.data.tags.get(i));
        }
        mTCLActTags.setTags(actTags);
      }
      ImageLoader.displayImage(mSDVRedPackage, rewardResponse.data.showImg);
      if (TextUtils.isEmpty(rewardResponse.data.description)) {
        mTVActTip.setVisibility(GONE);
      } else {
        mTVActTip.setVisibility(VISIBLE);
        mTVActTip.setText(rewardResponse.data.description);
      }
    }
  }

  /**
   * Clears every field that setUIInfo may fill, formatting the titles with empty strings so the
   * resource text still shows.
   */
  private void resetUI() {
    mTVFindBike.setText(getResources().getString(R.string.reward_bike_info_title, ""));
    mTVBikeCode.setText(getResources().getString(R.string.reward_bike_code, ""));
    mTCLActTags.removeAllTags();
    ImageLoader.displayImage(mSDVRedPackage, null);
    mTVActTip.setText("");
    mTVActTip.setVisibility(View.GONE);
  }

  public void setDriveMessage(int distance, int duration, int batteryLevel) {
    // 大于10公里以上显示XXkm
    if (distance > 10000) {
      mTVDistance.setText(
          GoBikeHtml.fromHtml(getContext(), R.string.P1_0_4_S2_10, distance / 1000));
    } else {
      mTVDistance.setText(
          GoBikeHtml.fromHtml(getContext(), R.string.P1_0_4_S2_3, distance));
    }
    mTVTime.setText(GoBikeHtml.fromHtml(getContext(), R.string.P1_0_4_S2_4, duration));
    mTVBattery.setText(GoBikeHtml.fromHtml(getContext(), R.string.reward_bike_battery_new, batteryLevel, "%"));
  }

  /**
   * The address line is shown only for a location with a non-empty address; a null location or an
   * empty address hides it.
   */
  public void setBikeLocation(LatLngAddress bikeLocationInfo) {
    if (bikeLocationInfo == null) {
      mTVAddress.setVisibility(View.GONE);
    } else if (!TextUtils.isEmpty(bikeLocationInfo.getAddress())) {
      mTVAddress.setVisibility(View.VISIBLE);
      mTVAddress.setText(bikeLocationInfo.getAddress());
    } else {
      mTVAddress.setVisibility(View.GONE);
    }
  }

  /**
   * Replaces any earlier listener; passing null makes both close taps do nothing.
   */
  public void setOnClickClose(OnClickListener listener) {
    this.mCloseListener = listener;
  }
}
