/*
 * QR unlock screen. Its intro text includes the daily unlock limit from app settings, its progress
 * is shown by changing an image's drawable level, and it plays a bike frame animation during the
 * unlock. On success it switches to the result view, shows the server message if there is one, and
 * opens the main screen after one second. Bottom ads and bike codes are ignored in this variant.
 */
package com.renladex.bike.ui.unlock.layout;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.R;
import com.renladex.bike.api.volleyresponse.BikeCommandResponse;
import com.renladex.bike.html.GoBikeHtml;
import com.renladex.bike.model.response.Ads;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.MainActivity;

public class UnlockQrBikeLayout extends AbsUnlockBikeLayout {

	@BindView(R.id.llloginsdk_nav_title)
	TextView tvTitle;
	@BindView(R.id.unlock_intro_title)
	TextView unlockIntroTitle;
	@BindView(R.id.unlock_intro_body)
	TextView unlockIntroBody;
	@BindView(R.id.view_switcher)
	ViewSwitcher viewSwitcher;
	@BindView(R.id.unlock_success_count_today)
	TextView unlockSuccessCount;
	@BindView(R.id.unlock_status)
	TextView unlockStatus;
	@BindView(R.id.iv_progress)
	ImageView ivProgress;
	@BindView(R.id.iv_progress_bike)
	ImageView ivProgressBike;
	@BindString(R.string.shake_bike_to_re_unlock)
	String reunlock;
	public UnlockQrBikeLayout(@NonNull Context context) {
		super(context);
	}

	@Override
	protected View initView(Context context, AttributeSet attrs) {
		// With a non-null root the inflater attaches the layout and returns this view, so v is
		// this layout.
		View v = LayoutInflater.from(getContext()).inflate(R.layout.activity_unlock_bike, this);
		ButterKnife.bind(this, this);
		tvTitle.setText(R.string.P1_2_2_S1_1);
		// The limit is read once, at construction, and later changes to the settings do not update
		// the text.
		int dayMaxUnlockTimes = AppSettings.getInstance().getAppSettings().dayMaxUnlockTimes;
		unlockIntroTitle.setText(GoBikeHtml.fromHtml(getContext(), R.string.P1_2_2_S1_3, String.valueOf(dayMaxUnlockTimes)));

		return v;
	}

	@Override
	public void setProgress(int progress) {
		// Progress becomes the drawable's level, so what it shows depends on how that drawable
		// interprets levels.
		ivProgress.setImageLevel(progress);
	}

	@Override
	public void startBikeAnimation() {
		Drawable src = ivProgressBike.getDrawable();
		if (AnimationDrawable.class.isInstance(src)) {
			((AnimationDrawable) src).start();
		}
	}

	@Override
	public void stopBikeAnimation() {
		Drawable src = ivProgressBike.getDrawable();
		if (AnimationDrawable.class.isInstance(src)) {
			((AnimationDrawable) src).stop();
		}
	}

	@Override
	public void displayUnlockSuccess(@NonNull BikeCommandResponse response, boolean isRewardingBike) {
		// Child 1 of the switcher holds the success view.
		viewSwitcher.setDisplayedChild(1);
		tvTitle.setText(R.string.title_unlock_success);
		unlockStatus.setText(R.string.title_unlock_success);
		// An empty message keeps whatever count text the layout already shows.
		if (!TextUtils.isEmpty(response.message)) {
			unlockSuccessCount.setText(response.message);
		}
		// One second after success the main screen is launched, through the switcher's message
		// queue.
		viewSwitcher.postDelayed(new Runnable() {
			@Override
			public void run() {
				MainActivity.launchFrom(getContext());
			}
		}, 1000);
	}

	/**
	 * No ad area in this layout, so the call does nothing.
	 */
	@Override
	public void displayBottomAd(Ads ads) {

	}

	/**
	 * This layout has no bike code display, so both arguments are ignored.
	 */
	@Override
	public void displayBikeCode(String bikeCode, boolean isRewardingBike) {

	}
}
