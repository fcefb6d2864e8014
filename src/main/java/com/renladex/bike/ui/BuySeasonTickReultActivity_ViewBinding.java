/*
 * Binds the views of BuySeasonTickReultActivity by id and sends clicks on the return-home button
 * to onClickReturnHomePage. unbind clears every field and the listener, and calling it a second
 * time throws.
 */
package com.renladex.bike.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class BuySeasonTickReultActivity_ViewBinding<T extends BuySeasonTickReultActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can detach the click listener.
   */
  private View btnReturnHome;

  @UiThread
  public BuySeasonTickReultActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or has the wrong type; the quoted field
    // name is used in that error message.
    target.mRLContent = Utils.findRequiredViewAsType(source, R.id.rlContent, "field 'mRLContent'", RelativeLayout.class);
    target.mTVPeriod = Utils.findRequiredViewAsType(source, R.id.tvPeriod, "field 'mTVPeriod'", TextView.class);
    target.mTVLiandou = Utils.findRequiredViewAsType(source, R.id.tvLiandou, "field 'mTVLiandou'", TextView.class);
    target.mTVExpire = Utils.findRequiredViewAsType(source, R.id.tvExpire, "field 'mTVExpire'", TextView.class);
    target.tvDes = Utils.findRequiredViewAsType(source, R.id.tv_des, "field 'tvDes'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_return_home, "method 'onClickReturnHomePage'");
    btnReturnHome = view;
    // The debouncing listener drops rapid repeat clicks, so the home screen is not launched twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickReturnHomePage();
      }
    });
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRLContent = null;
    target.mTVPeriod = null;
    target.mTVLiandou = null;
    target.mTVExpire = null;
    target.tvDes = null;

    btnReturnHome.setOnClickListener(null);
    btnReturnHome = null;

    this.target = null;
  }
}
