/*
 * Binds the ride-finished screen's texts, price marker, ad image and share button into the
 * target's fields, and clears them on unbind. Each lookup throws, naming the field, if its id is
 * missing or the view has another type. The share button is the only view with a click handler, so
 * it is also the only view remembered here. That lets unbind detach the handler after the target's
 * own field is already null.
 */
package com.renladex.bike.ui.bike;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.renladex.bike.R;

public class BikeFinishActivity_ViewBinding<T extends BikeFinishActivity> implements Unbinder {
  protected T target;

  /**
   * Separate from target.share so unbind can still reach the view to remove its listener after
   * that field is cleared.
   */
  private View viewShare;

  @UiThread
  public BikeFinishActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.tvOrderName = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvOrderName'", TextView.class);
    target.tvDisplayPrice = Utils.findRequiredViewAsType(source, R.id.tv_display_price, "field 'tvDisplayPrice'", TextView.class);
    target.tvRealPrice = Utils.findRequiredViewAsType(source, R.id.tv_real_price, "field 'tvRealPrice'", TextView.class);
    target.tvRealPrice0 = Utils.findRequiredViewAsType(source, R.id.tv_real_price0, "field 'tvRealPrice0'", TextView.class);
    target.tvBikeDistance = Utils.findRequiredViewAsType(source, R.id.tv_bike_distance, "field 'tvBikeDistance'", TextView.class);
    target.tvBikeTime = Utils.findRequiredViewAsType(source, R.id.tv_bike_time, "field 'tvBikeTime'", TextView.class);
    target.tvReason = Utils.findRequiredViewAsType(source, R.id.tv_reason, "field 'tvReason'", TextView.class);
    target.tvMistakePark = Utils.findRequiredViewAsType(source, R.id.mistake_park, "field 'tvMistakePark'", TextView.class);
    target.bottomView = Utils.findRequiredViewAsType(source, R.id.bottomview, "field 'bottomView'", View.class);
    // findRequiredView is used first because the same view serves both the field, cast on the next
    // line, and the click handler.
    view = Utils.findRequiredView(source, R.id.share, "field 'share' and method 'onClickShare'");
    target.share = Utils.castView(view, R.id.share, "field 'share'", View.class);
    viewShare = view;
    // DebouncingOnClickListener drops taps that follow too closely on a handled one, so a double
    // tap calls onClickShare once; target is final so this inner class can use it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickShare();
      }
    });
    target.priceMarker = Utils.findRequiredViewAsType(source, R.id.iv_season_ticks_icon, "field 'priceMarker'", ImageView.class);
    target.sdvAd = Utils.findRequiredViewAsType(source, R.id.sdvAd, "field 'sdvAd'", SimpleDraweeView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target null and throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvOrderName = null;
    target.tvDisplayPrice = null;
    target.tvRealPrice = null;
    target.tvRealPrice0 = null;
    target.tvBikeDistance = null;
    target.tvBikeTime = null;
    target.tvReason = null;
    target.tvMistakePark = null;
    target.bottomView = null;
    target.share = null;
    viewShare.setOnClickListener(null);
    viewShare = null;
    target.priceMarker = null;
    target.sdvAd = null;

    this.target = null;
  }
}
