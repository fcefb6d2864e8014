/*
 * Bluetooth unlock screen. It nests the unlock content inside a shared base layout with a
 * navigation bar, shows progress on a progress bar, and plays frame animations while unlocking and
 * on success. On success it fills the bar, switches the state view, vibrates, and shows the
 * success text, adding the bike code when the bike is not a rewarding one. It opens the main
 * screen 1.2 seconds later.
 */
package com.renladex.bike.ui.unlock.layout;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.R;
import com.renladex.bike.api.volleyresponse.BikeCommandResponse;
import com.renladex.bike.model.response.Ads;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.util.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bratarel.loginlib.ui.widget.NavigationBar;

public class UnlockBtBikeLayout extends AbsUnlockBikeLayout {
	@BindView(R.id.navigationBar)
	NavigationBar navigationBar;
	@BindView(R.id.unlock_progress)
	ProgressBar progressBar;
	@BindView(R.id.anim)
	ImageView ivAnim;
	@BindView(R.id.vs_state)
	ViewSwitcher vsState;
	@BindView(R.id.tv_state)
	TextView tvState;
	@BindView(R.id.iv_success)
	ImageView ivSuccess;
	@BindView(R.id.tv_bikecode)
	TextView tvBikeCode;
	@BindView(R.id.tvBikeCode)
	TextView mTVBikeCode;
	@BindView(R.id.llBikeCode)
	LinearLayout mLLBikeCode;
	@BindView(R.id.sdvAd)
	SimpleDraweeView mSDVAd;

	/**
	 * Only this constructor is declared, so initView always receives null attrs here.
	 */
	public UnlockBtBikeLayout(@NonNull Context context) {
		super(context);
	}

	@Override
	protected View initView(Context context, AttributeSet attrs) {
		// Inflating with a non-null root attaches the base layout to this view and returns the
		// root, so v, and later getContentView, is this layout itself.
		View v = LayoutInflater.from(getContext()).inflate(R.layout.llloginsdk_ui_base, this);
		// The unlock content goes into the base layout's content container rather than directly
		// into this view.
		LayoutInflater.from(context).inflate(R.layout.activity_bluetooth_unlock, (ViewGroup) v.findViewById(R.id.llloginsdk_content));
		// Binding must follow both inflations so that views from the base layout and from the
		// nested content can all be found.
		ButterKnife.bind(this, this);
		navigationBar.setTitleText(R.string.bluetooth_unlock_title);
		navigationBar.hideBackView();
		return v;
	}

	@Override
	public void setProgress(int progress) {
		progressBar.setProgress(progress);
	}

	@Override
	public void startBikeAnimation() {
		Drawable src = ivAnim.getDrawable();
		// The image's drawable may not be a frame animation, in which case only the title changes.
		if (AnimationDrawable.class.isInstance(src)) {
			((AnimationDrawable) src).start();
		}
		navigationBar.setTitleText(R.string.P1_2_2_S1_1);
	}

	@Override
	public void stopBikeAnimation() {
		Drawable src = ivAnim.getDrawable();
		if (AnimationDrawable.class.isInstance(src)) {
			((AnimationDrawable) src).stop();
		}
	}

	@Override
	public void displayUnlockSuccess(@NonNull BikeCommandResponse response, boolean isRewardingBike) {
		// The vibration pattern alternates off and on durations in milliseconds: three 200 ms
		// pulses, each after a 100 ms pause, about 900 ms in all. The -1 plays it once without
		// repeating.
		startUnlockSuccessAnim();
		((Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(new long[] { 100, 200, 100, 200, 100, 200 }, -1);
		tvState.setText(R.string.unlock_success);
		navigationBar.setTitleText(R.string.title_unlock_success);
		SpannableStringBuilder ssb = new SpannableStringBuilder(getResources().getString(R.string.has_unlock_success));

		// Rewarding bikes get only the success sentence. Other bikes get two spaces and then the
		// code at the big title size.
		if (isRewardingBike == false) {
			SpannableString bikeCodeSpan = new SpannableString(response.data.bikeCode);
			// Passing false makes the span size raw pixels, which matches the pixel size read from
			// the dimension.
			bikeCodeSpan.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.big_title_1), false), 0, bikeCodeSpan
					.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			ssb.append("  ");
			ssb.append(bikeCodeSpan);
		}
		tvBikeCode.setText(ssb);
		// The main screen is launched 1200 ms after success, through ivAnim's message queue.
		ivAnim.postDelayed(() -> MainActivity.launchFrom(getContext()), 1200L);
	}

	private void startUnlockSuccessAnim() {
		// Forces the bar to its maximum whatever progress was last reported.
		progressBar.setProgress(progressBar.getMax());
		// Child 1 of the switcher is the success state.
		vsState.setDisplayedChild(1);
		Drawable src = ivSuccess.getDrawable();
		if (src != null && AnimationDrawable.class.isInstance(src)) {
			((AnimationDrawable) src).start();
		}
	}

	@Override
	public void displayBottomAd(Ads ads) {
		// 额外广告
		if (ads != null && ads.data != null && !TextUtils.isEmpty(ads.data.imageUrl)) {
			// The ad image is shown only when there is a non-empty URL; otherwise its visibility
			// is left as it was.
			mSDVAd.setVisibility(View.VISIBLE);
			ImageLoader.displayImage(mSDVAd, ads.data.imageUrl, true);
		}
	}

	@Override
	public void displayBikeCode(String bikeCode, boolean isRewardingBike) {
		// The bike code row is hidden both for an empty code and for rewarding bikes; only the
		// remaining case shows it.
		if (TextUtils.isEmpty(bikeCode)) {
			mLLBikeCode.setVisibility(View.GONE);
		} else if (isRewardingBike) {
			mLLBikeCode.setVisibility(View.GONE);
		} else {
			mLLBikeCode.setVisibility(View.VISIBLE);
			mTVBikeCode.setText(bikeCode);
		}
	}
}
