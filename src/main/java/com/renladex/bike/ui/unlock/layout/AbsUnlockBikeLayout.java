/*
 * Base frame for the unlock screen. Each subclass builds its own view tree in initView, and
 * callers then drive it through the progress, animation, success, ad and bike-code methods. Both
 * constructors call initView before they return, so it runs while the subclass is still being
 * constructed.
 */
package com.renladex.bike.ui.unlock.layout;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.renladex.bike.api.volleyresponse.BikeCommandResponse;
import com.renladex.bike.model.response.Ads;

public abstract class AbsUnlockBikeLayout extends FrameLayout {

	private View contentView;

	public AbsUnlockBikeLayout(@NonNull Context context) {
		super(context);
		contentView = initView(context, null);
	}

	public AbsUnlockBikeLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		contentView = initView(context, attrs);
	}

	public View getContentView() {
		return contentView;
	}

	/**
	 * Runs inside the super constructor, before any subclass field initializers. Fields assigned
	 * here must not have declared initializers, or those would overwrite the assigned values
	 * afterwards.
	 */
	protected abstract View initView(Context context, AttributeSet attrs);

	public abstract void setProgress(int progress);

	public abstract void startBikeAnimation();

	public abstract void stopBikeAnimation();

	public abstract void displayUnlockSuccess(@NonNull BikeCommandResponse response, boolean isRewardingBike);

	public abstract void displayBottomAd(Ads ads);

	public abstract void displayBikeCode(String bikeCode, boolean isRewardingBike);
}
