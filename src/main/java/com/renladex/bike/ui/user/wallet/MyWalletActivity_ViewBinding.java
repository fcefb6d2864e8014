/*
 * Binds MyWalletActivity's view fields to the matching views found by id under a source view, and
 * clears them again on unbind. The constructor must run after the activity's layout exists, since
 * each lookup requires the view to be present with the stated type. unbind sets every field and
 * the stored target to null, which makes a second call fail.
 */
package com.renladex.bike.ui.user.wallet;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;

/**
 * Generic over T so the same binding works for MyWalletActivity subclasses; target is kept until
 * unbind.
 */
public class MyWalletActivity_ViewBinding<T extends MyWalletActivity> implements Unbinder {
  protected T target;

  @UiThread
  public MyWalletActivity_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is missing or the view has another type, and the
    // quoted field name labels that failure.
    target.tvLiandouAmount = Utils.findRequiredViewAsType(source, R.id.liandou_amount, "field "
        + "'tvLiandouAmount'", TextView.class);
    target.btnLiandouRecharge = Utils.findRequiredViewAsType(source, R.id.btn_liandou_recharge,
        "field 'btnLiandouRecharge'", TextView.class);
    target.rlSeasonTicket = Utils.findRequiredViewAsType(source, R.id.rlSeasonTicket, "field "
        + "'rlSeasonTicket'", RelativeLayout.class);
    target.tvSeasonTicket = Utils.findRequiredViewAsType(source, R.id.tvSeasonTicket, "field "
        + "'tvSeasonTicket'", TextView.class);
    target.rlRideTicket = Utils.findRequiredViewAsType(source, R.id.rlRideTicket, "field 'rlRideTicket'", RelativeLayout.class);
    target.tvRideTicket = Utils.findRequiredViewAsType(source, R.id.tvRideTicket, "field 'tvRideTicket'", TextView.class);
    target.rlRedPacket = Utils.findRequiredViewAsType(source, R.id.rlRedPacket, "field 'rlRedPacket'", RelativeLayout.class);
    target.tvRedPacket = Utils.findRequiredViewAsType(source, R.id.tvRedPacket, "field 'tvRedPacket'", TextView.class);
    target.rlDeposit = Utils.findRequiredViewAsType(source, R.id.rlDeposit, "field 'rlDeposit'", RelativeLayout.class);
    target.tvUnPaid = Utils.findRequiredViewAsType(source, R.id.tvUnPaid, "field 'tvUnPaid'", TextView.class);
    target.tvPaid = Utils.findRequiredViewAsType(source, R.id.tvPaid, "field 'tvPaid'", TextView.class);
    target.tvDepositFree = Utils.findRequiredViewAsType(source, R.id.tvDepositFree, "field 'tvDepositFree'", TextView.class);
    target.tvDepositState = Utils.findRequiredViewAsType(source, R.id.tvDepositState, "field 'tvDepositState'", TextView.class);
    target.tvGoDepositFree = Utils.findRequiredViewAsType(source, R.id.tvGoDepositFree, "field 'tvGoDepositFree'", TextView.class);
    target.flDepositState1 = Utils.findRequiredViewAsType(source, R.id.flDepositState1, "field 'flDepositState1'", FrameLayout.class);
    target.flDepositState2 = Utils.findRequiredViewAsType(source, R.id.flDepositState2, "field 'flDepositState2'", FrameLayout.class);
    // Binds the account detail link that onCreate subscribes to; it is the only field bound under
    // a snake_case name.
    target.wallet_see_detail = Utils.findRequiredViewAsType(source,R.id.wallet_see_detail,
        "field 'wallet_see_detail'",TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a repeat call throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Every field set in the constructor is set to null here, so the activity keeps no references
    // to the views after unbinding.
    target.tvLiandouAmount = null;
    target.btnLiandouRecharge = null;
    target.rlSeasonTicket = null;
    target.tvSeasonTicket = null;
    target.rlRideTicket = null;
    target.tvRideTicket = null;
    target.rlRedPacket = null;
    target.tvRedPacket = null;
    target.rlDeposit = null;
    target.tvUnPaid = null;
    target.tvPaid = null;
    target.tvDepositFree = null;
    target.tvDepositState = null;
    target.tvGoDepositFree = null;
    target.flDepositState1 = null;
    target.flDepositState2 = null;
    target.wallet_see_detail = null;

    // Clearing target last marks this binding as spent for the check above.
    this.target = null;
  }
}
