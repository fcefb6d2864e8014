/*
 * Launch screen that shows a default image at once, refreshes app settings and requests welcome
 * ads. After a 1500 ms delay it asks WelcomeAdsUtil what to show: a single flash ad with a 3 s
 * countdown, an auto-playing ad carousel, or the image guide; any other answer goes straight on.
 * Every branch ends in finishAndGoMain, which launches MainActivity and finishes this screen. One
 * Handler carries the delayed steps, and onDestroy cancels it and the countdown so that nothing
 * fires after the activity is gone.
 */
package com.renladex.bike.ui;

import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.DrawableRes;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.AppBaseActivity;
import com.renladex.bike.R;
import com.renladex.bike.common.AppConstants;
import com.renladex.bike.model.AdsForSnappy;
import com.renladex.bike.model.WelcomeFlashInfo;
import com.renladex.bike.model.response.AppSettings;
import com.renladex.bike.ui.ad.AdsHomePopDialogPageIndicator;
import com.renladex.bike.ui.ad.WelcomeAdsViewController;
import com.renladex.bike.ui.adapter.WelcomeAdImagePagerAdapter;
import com.renladex.bike.util.AdShowUtil;
import com.renladex.bike.util.OpenAdsIntent;
import com.renladex.bike.util.SharedPreferencesUtil;
import com.renladex.bike.util.WelcomeAdsUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding.view.RxView;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.ListUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

public class WelcomeActivity extends AppBaseActivity {

  /**
   * Created only in showFlash, so it stays null on the other paths; onDestroy checks for null for
   * that reason.
   */
  private AdCountDownTimer mAdCountDownTimer;

  @BindView(R.id.ivDefaultAd) SimpleDraweeView mIVDefaultAd;

  @BindView(R.id.flFlash) FrameLayout mFLFlash;

  @BindView(R.id.flAutoFlash) FrameLayout mFLAutoFlash;

  @BindView(R.id.sdvFlash) SimpleDraweeView mSDVFlash;

  @BindView(R.id.tvSkipFlash) TextView mTVSkipFlash;

  @BindView(R.id.cbAutoFlash) ViewGroup mCBAutoFlash;

  @BindView(R.id.flGuide) FrameLayout mFLGuide;

  @BindView(R.id.vpGuide) ViewPager mVPGuide;

  @BindView(R.id.llIndicator) LinearLayout mLLIndicator;

  @BindView(R.id.tvSkipAutoFlash) TextView mTVSkipAutoFlash;

  /**
   * Built lazily in showAutoFlash and appended to without clearing, so it holds only entries from
   * that call.
   */
  private List<WelcomeAdImagePagerAdapter.AdsInfo> mAdsInfo;

  /**
   * Used both as the carousel interval and as the wait in stopAutoAndGo before moving on.
   */
  private static final int AUTO_PLAY_INTERVAL = 1700;

  private WelcomeAdsViewController mAutoFlashController;
  /**
   * Shared by the startup delay and stopAutoAndGo; onDestroy removes every pending callback on it.
   */
  private final Handler mHandler = new Handler();

  /**
   * Together with the next two flags, these are state for the guide pager's swipe-past-the-end
   * exit; canJumpPage makes that exit fire once.
   */
  private boolean isLastPage = false;
  private boolean isDragPage = false;
  private boolean canJumpPage = true;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_welcome);
    ButterKnife.bind(this);

    refreshSettings();

    //第一时间展示默认图
    showDefault();
    // 请求最新欢迎页广告/启动引导页
    WelcomeAdsUtil.getIns().requestWelcomeAds();
    // 延迟一段时间开始显示欢迎页
    mHandler.postDelayed(() -> {
      // The choice is read only when the 1500 ms delay elapses, not while onCreate runs.
      final WelcomeAdsUtil.EnmFlashBanner what = WelcomeAdsUtil.getIns().whatToShow();
      DebugLog.i("show welcome:" + what.toString());
      if (what == WelcomeAdsUtil.EnmFlashBanner.FLASH) {
        showFlash();
      } else if (what == WelcomeAdsUtil.EnmFlashBanner.AUTO_FLASH) {
        showAutoFlash();
      } else if (what == WelcomeAdsUtil.EnmFlashBanner.GUIDE) {
        showGuide();
      } else {
        finishAndGoMain();
      }
      // These run after whichever branch was chosen, including the direct jump to main.
      AdShowUtil.detectToClearCache("Flashbanner");
      AdShowUtil.detectToClearCache("AutoFlashbanner");
    }, 1500);
  }

  private void showDefault() {
    DebugLog.i("show default");
    mIVDefaultAd.setVisibility(View.VISIBLE);
    mFLFlash.setVisibility(View.GONE);
    mFLAutoFlash.setVisibility(View.GONE);
    mFLGuide.setVisibility(View.GONE);
  }

  private void showFlash() {
    DebugLog.i("show flash");
    final WelcomeFlashInfo info = WelcomeAdsUtil.getIns().getFlashInfo();
    if (info == null || ListUtil.isEmpty(info.ads)) {
      finishAndGoMain();
      return;
    }
    // Only the first ad of the flash info is used; the rest are ignored.
    final AdsForSnappy splashAds = ListUtil.getFirst(info.ads);

    // A null first ad passes null to shouldShowAd, and its answer alone decides whether the flash
    // shows.
    if (!AdShowUtil.shouldShowAd(splashAds == null ? null : splashAds.toAds())) {
      finishAndGoMain();
      return;
    }
    mIVDefaultAd.setVisibility(View.GONE);
    mFLFlash.setVisibility(View.VISIBLE);
    mFLAutoFlash.setVisibility(View.GONE);
    mFLGuide.setVisibility(View.GONE);
    mTVSkipFlash.setOnClickListener(v -> {
      finishAndGoMain();
    });

    // The image comes from the first local path, loaded as a file URI.
    Uri uri = new Uri.Builder().scheme("file").path(ListUtil.getFirst(info.localPath)).build();

    DraweeController draweeController = Fresco.newDraweeControllerBuilder()
        .setUri(uri)
        .setAutoPlayAnimations(true).build();
    mSDVFlash.setController(draweeController);

    // Taps within 1000 ms of an accepted one are dropped. Only the kinds "Link" and "Internal"
    // react; main is started before the ad target, so the ad target is the last activity started.
    RxView.clicks(mSDVFlash)
        .throttleFirst(1000, TimeUnit.MILLISECONDS)
        .subscribe(v -> {
          // 内部链接 或 H5
          if ("Link".equals(splashAds.kind) || "Internal".equals(splashAds.kind)) {
            finishAndGoMain();
            OpenAdsIntent.openIntent(getContext(), splashAds.toAds());
          }
        });

    // From here the flash leaves on its own after 3 s unless skip is tapped first.
    mAdCountDownTimer = new AdCountDownTimer();
    mAdCountDownTimer.start();
  }

  private void showAutoFlash() {
    DebugLog.i("show auto flash");
    final WelcomeFlashInfo info = WelcomeAdsUtil.getIns().getAutoFlashInfo();
    if (info == null || ListUtil.isEmpty(info.ads) || ListUtil.isEmpty(info.localPath)) {
      finishAndGoMain();
      return;
    }
    if (mAdsInfo == null) mAdsInfo = new ArrayList<>();
    int size;
    // Pairs ads with local paths up to the shorter list; with 3 ads and 2 paths, 2 entries are
    // built and the third ad is dropped.
    if (info.ads.size() < info.localPath.size()) size = info.ads.size();
    else size = info.localPath.size();
    for (int i = 0; i < size; i++) {
      mAdsInfo.add(new WelcomeAdImagePagerAdapter.AdsInfo(info.ads.get(i).toAds(), info.localPath.get(i)));
    }

    // Removal goes through the iterator, so the list can be changed while it is walked. Entries
    // with no ads or no data skip the check and are kept.
    final Iterator<WelcomeAdImagePagerAdapter.AdsInfo> iter = mAdsInfo.iterator();
    while (iter.hasNext()) {
      final WelcomeAdImagePagerAdapter.AdsInfo splashAds = iter.next();
      if (splashAds != null && splashAds.ads != null && splashAds.ads.data != null) {
        if (!AdShowUtil.shouldShowAd(splashAds.ads)) {
          iter.remove();
        }
      }
    }

    if (ListUtil.isEmpty(mAdsInfo)) {
      finishAndGoMain();
      return;
    }
    // Sorts by sortIndex in descending order, so an entry with 5 comes before one with 2; entries
    // with null parts compare as equal.
    Collections.sort(mAdsInfo, new Comparator<WelcomeAdImagePagerAdapter.AdsInfo>() {
      @Override public int compare(WelcomeAdImagePagerAdapter.AdsInfo o1, WelcomeAdImagePagerAdapter.AdsInfo o2) {
        if (null == o1 || null == o2 || null == o1.ads || null == o2.ads) return 0;
        return o2.ads.sortIndex - o1.ads.sortIndex;
      }
    });
    mIVDefaultAd.setVisibility(View.GONE);
    mFLFlash.setVisibility(View.GONE);
    mFLGuide.setVisibility(View.GONE);
    mFLAutoFlash.setVisibility(View.VISIBLE);
    mTVSkipAutoFlash.setOnClickListener(l -> {
      finishAndGoMain();
    });

    // Created once and reused if this path runs again.
    if (mAutoFlashController == null) {
      mAutoFlashController = new WelcomeAdsViewController(mCBAutoFlash);
    }

    mAutoFlashController.setAutoScrollInterval(AUTO_PLAY_INTERVAL);
    mAutoFlashController.setAdsData(mAdsInfo);
    // When the carousel reports it has finished, it is stopped and main follows after one
    // interval.
    mAutoFlashController.setOnPlayFinishListener(() -> {
      stopAutoAndGo();
    });

    // With a single banner, wait one play interval and go on
    if (mAdsInfo.size() <= 1) {
      stopAutoAndGo();
    }
  }

  private void showGuide() {
    mIVDefaultAd.setVisibility(View.GONE);
    mFLFlash.setVisibility(View.GONE);
    mFLAutoFlash.setVisibility(View.GONE);
    mFLGuide.setVisibility(View.VISIBLE);
    final ViewPager pager = (ViewPager) findViewById(R.id.vpGuide);
    // The close listener fires only when the last guide image is tapped.
    GuideAdapter adapter = new GuideAdapter(AppConstants.WELCOME_GUIDE_IMAGE_RESOURCES, v -> {
      finishAndGoMainWithAnimation();
    });
    pager.setAdapter(adapter);
    mLLIndicator = (LinearLayout) findViewById(R.id.llIndicator);
    AdsHomePopDialogPageIndicator indicatorView = new AdsHomePopDialogPageIndicator(getContext(), mLLIndicator, pager, R.drawable.indicator_welcome_guide);
    indicatorView.setPageCount(adapter.getCount());
    indicatorView.show();
    // The guide is marked as seen as soon as it is shown, not when the user leaves it.
    SharedPreferencesUtil.setHasShowedWelcomeGuide(getContext());
    pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // On the last page a drag that leaves the offset at 0 px is an attempt to swipe past the
        // end; canJumpPage stops later scroll callbacks from finishing twice.
        if (isLastPage && isDragPage && positionOffsetPixels == 0 && canJumpPage) {
          canJumpPage = false;
          finishAndGoMainWithAnimation();
        }
      }

      @Override public void onPageSelected(int position) {
        // With 4 images, only position 3 sets this to true.
        isLastPage = position == adapter.getCount() - 1;
      }

      @Override public void onPageScrollStateChanged(int state) {
        // Any other state, idle or settling, clears the drag flag.
        isDragPage = state == ViewPager.SCROLL_STATE_DRAGGING;
      }
    });
  }

  private void stopAutoAndGo() {
    mAutoFlashController.stopAutoPlay();
    // Waits 1700 ms after stopping the carousel, so the last banner stays visible before main
    // opens.
    mHandler.postDelayed(() -> finishAndGoMain(), AUTO_PLAY_INTERVAL);
  }

  @Override protected void onDestroy() {
    if (mAdCountDownTimer != null) mAdCountDownTimer.cancel();
    // Passing null removes all callbacks and messages, so neither the startup check nor the
    // delayed exit can launch main after destruction.
    mHandler.removeCallbacksAndMessages(null);
    super.onDestroy();
  }

  private void finishAndGoMain() {
    DebugLog.i("finish and go main");
    MainActivity.launchFrom(getContext());
    finish();
  }

  private void finishAndGoMainWithAnimation() {
    DebugLog.i("finishAndGoMainWithAnimation");
    finishAndGoMain();
    // Called right after finish, which is where Android applies an override of the pending
    // transition.
    overridePendingTransition(R.anim.main_alpha_in, R.anim.welcome_alpha_out);
  }

  private void refreshSettings() {
    // Fully qualified because the imported AppSettings name refers to the response model. Errors
    // are swallowed, and startup never waits for this request.
    com.renladex.bike.settings.AppSettings.getInstance()
        .requestAppSettings(true)
        .subscribe(new Action1<AppSettings>() {
          @Override public void call(AppSettings appSettings) {
            SharedPreferencesUtil.saveActivitySwitch(WelcomeActivity.this, appSettings.data.activitySwitch);
          }
        }, new Action1<Throwable>() {
          @Override public void call(Throwable throwable) {

          }
        });
  }

  private final class AdCountDownTimer extends CountDownTimer {
    public AdCountDownTimer() {
      // Runs for 3000 ms with a tick every 500 ms.
      super(3000, 500);
    }

    @Override public void onTick(long millisUntilFinished) {
      // Rounds up to whole seconds: 2400 ms left gives 2 + 1 = 3, and 900 ms gives 1, so 0 appears
      // only in onFinish.
      final int sec = (int) ((millisUntilFinished / 1000) + 1);
      mTVSkipFlash.setText(getFormattedText(sec));
    }

    @Override public void onFinish() {
      mTVSkipFlash.setText(getFormattedText(0));
      finishAndGoMain();
    }

    private CharSequence getFormattedText(int sec) {
      final String secStr = String.valueOf(sec);
      SpannableString ss = new SpannableString(getString(R.string.skip_count_down_format, secStr));
      ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.yellow_1));
      // Colours secStr.length() characters of the formatted string starting at offset 3; a
      // one-digit count colours only index 3.
      ss.setSpan(fcs, 3, 3 + secStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
      return ss;
    }
  }

  private static final class GuideAdapter extends PagerAdapter {

    /**
     * A null array gives a page count of 0.
     */
    @DrawableRes int[] imageResources;

    private View.OnClickListener mClickCloseListener;

    public GuideAdapter(@DrawableRes int[] imageResources, View.OnClickListener l) {
      this.imageResources = imageResources;
      mClickCloseListener = l;
    }

    @Override public int getCount() {
      return imageResources != null ? imageResources.length : 0;
    }

    @Override public boolean isViewFromObject(View view, Object object) {
      return view == object;
    }

    /**
     * Each page gets a new ImageView, and taps are throttled to one per 800 ms. Only the last
     * position calls the close listener; with 3 images that is position 2.
     */
    @Override public Object instantiateItem(ViewGroup container, final int position) {
      final ImageView iv = new ImageView(container.getContext());
      iv.setAdjustViewBounds(true);
      iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
      iv.setImageResource(imageResources[position]);
      RxView.clicks(iv)
          .throttleFirst(800, TimeUnit.MILLISECONDS)
          .subscribe(v -> {
            if (position + 1 == getCount() && mClickCloseListener != null) {
              mClickCloseListener.onClick(iv);
            }
          });
      container.addView(iv);
      return iv;
    }

    /**
     * instantiateItem returns the view itself as the page key, so the key can be cast back and
     * removed directly.
     */
    @Override public void destroyItem(ViewGroup container, int position, Object object) {
      View v = (View) object;
      container.removeView(v);
    }
  }
}
