/*
 * Shows the top panel of the home screen while a single bike is in use: a fault-bike notice with
 * an appeal link, a free-period countdown, or a tip with a clickable trouble link. refresh() reads
 * the current bike and order from BikeManager and the free limit from AppSettings, then picks one
 * of these states. showCountDownUI and showBtBikeTipInfo switch the visible views, while
 * FreeLimitCountDownTimer updates the label, the progress bar and any open FreeLimitDialog once
 * per second. The host supplies listeners through the setters, and setDriveMessage fills the ride
 * details separately from the countdown.
 */
package com.renladex.bike.ui.home;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.annotation.RequiresApi;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.R;
import com.renladex.bike.html.GoBikeHtml;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.Order;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.FeedbackActivity;
import com.renladex.bike.ui.dialog.FreeLimitDialog;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.SpanableUtil;
import com.jakewharton.rxbinding.view.RxView;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.DimenUtil;

import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public class HomeTopSingleUsing extends LinearLayout {

  @BindView(R.id.bike_info) TopViewDriveMessageView drivemessageView;
  @BindView(R.id.tv_appeal) TextView tvAppeal;
  @BindView(R.id.tv) TextView tvTip;
  @BindView(R.id.vsContent) RelativeLayout mVSContent;

  @BindView(R.id.tvCheckCountDown) TextView mTVCheckCountDown;
  @BindView(R.id.tvLockRightNow) TextView mTVLockRightNow;
  @BindView(R.id.rlNoLimit) RelativeLayout mRLNoLimit;
  @BindView(R.id.rlLimit) RelativeLayout mRLLimit;

  @BindView(R.id.spSmall) View mSPSmall;
  @BindView(R.id.spBig) View mSPBig;
  @BindView(R.id.pbCountDown) ProgressBar mPBCountDown;

  private Bike bike;
  private HomeTopPopWindow homeTopPopWindow;

  /**
   * Dialog opened from the lock-now button; kept so each tick can forward the remaining seconds to
   * it and so ending the countdown can dismiss it.
   */
  private FreeLimitDialog mLimitDialog;
  /**
   * Set by startLimitCountDown and cleared only by endLimitCountDown; it stays set after the timer
   * finishes, so refresh checks its ticking flag rather than null alone.
   */
  private FreeLimitCountDownTimer mFreeLimitCountDown;
  private OnShowCountDownListener mShowCountDownListener;

  public HomeTopSingleUsing(Context context) {
    super(context);
    initView();
  }

  public HomeTopSingleUsing(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  public HomeTopSingleUsing(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView();
  }

  @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
  public HomeTopSingleUsing(Context context, AttributeSet attrs, int defStyleAttr,
      int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    initView();
  }

  private void initView() {
    setOrientation(VERTICAL);
    // Inflates the layout into this view itself, so ButterKnife can bind the child views by id
    // right after; every constructor goes through here.
    LayoutInflater.from(getContext()).inflate(R.layout.layout_home_top_single_using, this);
    ButterKnife.bind(this, this);
  }

  public void setHomeTopPopWindow(HomeTopPopWindow homeTopPopWindow) {
    this.homeTopPopWindow = homeTopPopWindow;
  }

  public void refresh() {
    // Fault-bike branch: shows the notice text and underlines the appeal link, which the other
    // branches hide again through showBtBikeTipInfo.
    if (BikeManager.getInstance().getCurBike() != null
        && BikeManager.getInstance().getCurBike().kind == 1) {//如果是故障车,显示故障车界面
      // Called before showCountDownUI(false). If a timer was running, this also cancels it and
      // dismisses its dialog.
      endLimitCountDown();
      showCountDownUI(false);
      tvTip.setText(R.string.P1_0_1_S5_2);
      tvAppeal.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
      tvAppeal.getPaint().setAntiAlias(true);
      tvAppeal.setVisibility(VISIBLE);
      return;
    }

    Bike bike = BikeManager.getInstance().getCurBike();
    // During temporary parking the whole content area is hidden and no countdown runs.
    if (bike != null && BikeManager.getInstance().isBikeTempParking(bike.id)) {
      endLimitCountDown();
      showBtBikeTipInfo(false);
      return;
    }

    //根据倒计时配置开启倒计时
    int timeLimit = 0;
    if (AppSettings.getInstance().getAppSettings() != null
        && AppSettings.getInstance().getAppSettings().freeChargeLimit != null) {
      // Limit in seconds; stays 0 when the settings or the free limit are missing, which falls
      // into the tip branch below.
      timeLimit = AppSettings.getInstance().getAppSettings().freeChargeLimit.cache;
    }

    //配置错误
    if (timeLimit <= 0) {
      showBtBikeTipInfo(true);
      return;
    }

    //获取行程起始时间
    Order.Item currentOrderItem = BikeManager.getInstance().getCurOrder();
    if (currentOrderItem == null) {
      DebugLog.i("should not be here");
      showBtBikeTipInfo(true);
      return;
    }
    DateTime orderStart = currentOrderItem.startedAt;
    DateTime curTime = DateTime.now();

    //如果还没有记录订单起始时间，不显示倒计时
    if (orderStart == null) {
      showBtBikeTipInfo(true);
      return;
    }

    //计算已经骑行时间
    Duration duration = new Duration(orderStart, curTime);
    long curPastSeconds = duration.getMillis() / 1000;

    // Elapsed time equal to the limit still counts down from zero seconds.
    if (curPastSeconds > timeLimit) {//已经超出倒计时,没有倒计时小元素
      showBtBikeTipInfo(true);
    } else {
      // Prevents restarting on repeated refresh calls; ticking turns true on the first onTick and
      // false in onFinish.
      if (mFreeLimitCountDown != null && mFreeLimitCountDown.ticking) {
        DebugLog.i("now is ticking, should not tick again");
      } else {
        long orderLeftTime;
        // A start time later than now gives a negative elapsed time, so the full limit is used.
        // Otherwise, for example, a limit of 300 s with 120 s ridden gives 180 s left, a 180000 ms
        // timer with 1000 ms steps and a progress of 60.
        if (curPastSeconds < 0) {//预留最大不超过预设值
          orderLeftTime = timeLimit;
        } else {
          orderLeftTime = Math.abs(timeLimit - curPastSeconds);
        }
        DebugLog.i("order left time : " + orderLeftTime);

        // Clears any previous timer and dialog; the fallback views it may set are replaced by
        // showCountDownUI(true) right after.
        endLimitCountDown();
        showCountDownUI(true);
        startLimitCountDown(orderLeftTime * 1000, 1000);//按照剩余时间倒计时
        int percent = (int) ((1.0 * orderLeftTime / timeLimit) * 100);
        startCountDownProgress(percent);
      }
    }
  }

  /**
   * 切换倒计时界面与默认界面的显示
   */
  private void showCountDownUI(boolean isCountDown) {
    // Both modes need the content area visible; showBtBikeTipInfo(false) hides it again
    // afterwards.
    if (mVSContent.getVisibility()!= View.VISIBLE){
      mVSContent.setVisibility(View.VISIBLE);
    }
    if (isCountDown) {
      mRLLimit.setVisibility(View.VISIBLE);
      mRLNoLimit.setVisibility(View.GONE);
      mSPBig.setVisibility(View.VISIBLE);
      mSPSmall.setVisibility(View.GONE);
      // Each tap on lock-now, at most one per 600 ms, opens a new FreeLimitDialog and hands it the
      // listener stored by setOnReportFailureListener.
      RxView.clicks(mTVLockRightNow)
          .throttleFirst(600, TimeUnit.MILLISECONDS)
          .subscribe((Void aVoid) -> {
            mLimitDialog = FreeLimitDialog.show(getContext());
            mLimitDialog.setReportListener(mReportListener);
          });
    } else {
      mRLLimit.setVisibility(View.GONE);
      mRLNoLimit.setVisibility(View.VISIBLE);
      mSPBig.setVisibility(View.GONE);
      mSPSmall.setVisibility(View.VISIBLE);
      // Only the reference is dropped here; dismissing the dialog is done by endLimitCountDown and
      // onFinish.
      mLimitDialog = null;
    }
    // The host is notified on every switch, including repeated calls with the same value.
    if (mShowCountDownListener != null) {
      mShowCountDownListener.onShowCountDown(isCountDown);
    }
  }

  private void startLimitCountDown(long totalTime, long delay) {
    // Shows the full number of seconds immediately, before the first tick arrives.
    mTVCheckCountDown.setText(
        getResources().getString(R.string.home_top_single_using_countdown_unit, totalTime / 1000));
    mFreeLimitCountDown = new FreeLimitCountDownTimer(totalTime, delay);
    mFreeLimitCountDown.start();
  }

  private void startCountDownProgress(int progress) {
    mPBCountDown.setProgress(progress);
    mPBCountDown.setIndeterminate(false);
  }

  /**
   * Does nothing when no timer exists; otherwise stops it, closes the dialog and returns to the
   * tip view. Also callable from outside this view.
   */
  public void endLimitCountDown() {
    if (mFreeLimitCountDown != null) {
      mFreeLimitCountDown.cancel();
      mFreeLimitCountDown = null;
      if (mLimitDialog != null) {
        mLimitDialog.dismiss();
        mLimitDialog = null;
      }
      showCountDownUI(false);
      showBtBikeTipInfo(true);
    }
  }

  private void showBtBikeTipInfo(boolean show) {
    // Always resets to the non-countdown layout first, which also makes the content area visible.
    showCountDownUI(false);
    if (show) {
      mVSContent.setVisibility(View.VISIBLE);
      tvTip.setText(
          com.renladex.bike.html.GoBikeHtml.fromHtml(getContext(), R.string.home_top_single_using_tip));
      // The link in the tip text is colored and forwards its click to the listener from
      // setOnClickTroubleTip, if one is set.
      SpanableUtil.addHrefClick(tvTip, getResources().getColor(R.color.yellow_1),
          new ClickableSpan() {
            @Override
            public void onClick(View widget) {
              if (mTroubleListener != null) {
                mTroubleListener.onClick(tvTip);
              }
            }
          });
    } else {
      mVSContent.setVisibility(View.GONE);
    }
    // The appeal link is shown only in the fault-bike branch of refresh.
    tvAppeal.setVisibility(GONE);
  }

  /**
   * Drives the free-period countdown on the UI: each tick updates the seconds label, the dialog
   * and the progress bar, and finishing returns to the tip view.
   */
  private final class FreeLimitCountDownTimer extends CountDownTimer {

    private boolean ticking = false;

    /**
     * @param millisInFuture The number of millis in the future from the call to {@link #start()}
     * until the countdown is done and {@link #onFinish()} is called.
     * @param countDownInterval The interval along the way to receive {@link #onTick(long)} callbacks.
     */
    public FreeLimitCountDownTimer(long millisInFuture, long countDownInterval) {
      super(millisInFuture, countDownInterval);
    }

    @Override public void onTick(long millisUntilFinished) {
      // Whole seconds left, rounded down.
      int lockTime = (int) (millisUntilFinished / 1000);
      DebugLog.i("onTick " + lockTime);
      ticking = true;
      mTVCheckCountDown.setText(
          getResources().getString(R.string.home_top_single_using_countdown_unit, (int) lockTime));
      if (mLimitDialog != null) {
        mLimitDialog.onTick(lockTime);
      }

      // The limit is read again on each tick, so progress follows the current setting; for
      // example, 179 s left of 300 gives 59. A missing or zero limit leaves the bar unchanged and
      // avoids division by zero.
      int timeLimit = 0;
      if (AppSettings.getInstance().getAppSettings() != null
          && AppSettings.getInstance().getAppSettings().freeChargeLimit != null) {
        timeLimit = AppSettings.getInstance().getAppSettings().freeChargeLimit.cache;
      }
      if (timeLimit > 0) {
        mPBCountDown.setProgress((int) (lockTime * 1.0 / timeLimit * 100));
      }
    }

    @Override public void onFinish() {
      DebugLog.i("tick finish");
      // The timer reference stays set with ticking false, so the next refresh can start a new
      // countdown.
      ticking = false;
      if (mLimitDialog != null) {
        mLimitDialog.dismiss();
        mLimitDialog = null;
      }
      showBtBikeTipInfo(true);
    }
  }

  public void setOnClickTroubleTip(OnClickListener l) {
    mTroubleListener = l;
  }

  View.OnClickListener mTroubleListener;

  FreeLimitDialog.OnReportFailureListener mReportListener;

  public void setOnReportFailureListener(FreeLimitDialog.OnReportFailureListener l) {
    mReportListener = l;
  }

  public interface OnShowCountDownListener {
    void onShowCountDown(boolean isCountDown);
  }

  public void setOnShowCountDownListener(OnShowCountDownListener l) {
    mShowCountDownListener = l;
  }

  /**
   * Builds three spans: ride info from liandou and rentalFound divided by 60, the ride time, and
   * the fee, where ticket is passed to GoBikeHtml together with the season-ticket icon.
   */
  public void setDriveMessage(String liandou, String rentalTime,String rentalFee,double rentalFound,boolean ticket) {
    String rentalKind = BikeManager.getInstance().getCurRentalBillingRules().code;
    SpannableStringBuilder ssb;
    Drawable drawable;
    ImageSpan imageSpan;
    Spanned info;
    Spanned time;
    Spanned fee;
    //骑行信息
    info = GoBikeHtml.fromHtml(getContext(), R.string.P1_0_4_S2_5, NumericUtil.doubleRemovedTrailZero(liandou),  NumericUtil.doubleRemovedTrailZero( rentalFound/60));
    //骑行时间
    time = GoBikeHtml.fromHtml(getContext(), R.string.P1_0_1_S5_9, rentalTime);
    //费用
    if (ticket){
      fee = GoBikeHtml.fromHtml(getContext(), R.string.P1_0_1_S5_7, rentalFee, R.drawable.home_top_season_tick_icon, true);
    }else{
      fee = GoBikeHtml.fromHtml(getContext(), R.string.P1_0_1_S5_7, rentalFee, R.drawable.home_top_season_tick_icon, false);
    }

    // Two spaces are appended and the last one is replaced by a 15 dp icon through an ImageSpan,
    // leaving one space of gap after the text.
    ssb = new SpannableStringBuilder(info).append("  ");
    drawable = getContext().getResources().getDrawable(R.drawable.jietijijia_wenicon);
    drawable.setBounds(0, 0, DimenUtil.dpToPx(getContext(), 15), DimenUtil.dpToPx(getContext(), 15));
    imageSpan = new ImageSpan(drawable);
    ssb.setSpan(imageSpan, ssb.length() - 1, ssb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    drivemessageView.setText(ssb, time, fee);
  }

  @OnClick(R.id.tv_appeal)
  public void tvAppealClick() { //如果是故障车的故障车申诉
    // Only fault bikes (kind 1) open the feedback form, prefilled with the bike code and the fixed
    // failure and billing-error categories.
    if (BikeManager.getInstance().getCurBike().kind == 1) {
      FeedbackActivity.launchForm(getContext(), BikeManager.getInstance().getCurBike().code,
          "Failure", "BillingError");
    }
  }
}
