/*
 * Binds the activity's view fields to views found in the given source by ID, and routes clicks on
 * the no-response link to shakeNoeResponse. Each lookup is required, so a missing or wrongly typed
 * view fails at bind time with a message naming the field. unbind reverses this: it nulls every
 * field, detaches the click listener and clears target.
 */
package com.renladex.bike.ui.bluetooth;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class BluetoothShakeActivity_ViewBinding<T extends BluetoothShakeActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can detach the click listener after the target's field has been nulled.
   */
  private View shakeNoneResponseView;

  @UiThread
  public BluetoothShakeActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.sdGif = Utils.findRequiredViewAsType(source, R.id.sd_gif, "field 'sdGif'", SimpleDraweeView.class);
    target.llShake = Utils.findRequiredViewAsType(source, R.id.ll_shake, "field 'llShake'", LinearLayout.class);
    target.shakeTop = Utils.findRequiredViewAsType(source, R.id.iv_top, "field 'shakeTop'", ImageView.class);
    target.shakeBottom = Utils.findRequiredViewAsType(source, R.id.iv_bottom, "field 'shakeBottom'", ImageView.class);
    target.ivShakeFull = Utils.findRequiredViewAsType(source, R.id.iv_bluetooth_shake_full, "field 'ivShakeFull'", ImageView.class);
    target.rlShakeAni = Utils.findRequiredView(source, R.id.rl_shake_ani, "field 'rlShakeAni'");
    View view;
    view = Utils.findRequiredView(source, R.id.tv_shake_none_response, "field 'shakeNoneResponse' and method 'shakeNoeResponse'");
    target.shakeNoneResponse = view;
    shakeNoneResponseView = view;
    // DebouncingOnClickListener collapses rapid repeated taps into a single shakeNoeResponse call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.shakeNoeResponse();
      }
    });
    target.tvInputBikeCode = Utils.findRequiredViewAsType(source, R.id.tv_input_bikecode, "field 'tvInputBikeCode'", TextView.class);
    target.tvFindBluetoothSelf = Utils.findRequiredViewAsType(source, R.id.tv_find_bluetooth_self, "field 'tvFindBluetoothSelf'", TextView.class);
    target.dialogCarGuide = Utils.findRequiredViewAsType(source, R.id.dialog_car_guide, "field 'dialogCarGuide'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is cleared at the end of unbind, so any second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.sdGif = null;
    target.llShake = null;
    target.shakeTop = null;
    target.shakeBottom = null;
    target.ivShakeFull = null;
    target.rlShakeAni = null;
    target.shakeNoneResponse = null;
    target.tvInputBikeCode = null;
    target.tvFindBluetoothSelf = null;
    target.dialogCarGuide = null;

    // Detaching the listener drops this binding's reference to the activity held by the view.
    shakeNoneResponseView.setOnClickListener(null);
    shakeNoneResponseView = null;

    this.target = null;
  }
}
