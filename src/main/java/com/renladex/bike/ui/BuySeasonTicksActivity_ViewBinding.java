/*
 * Connects the nine view fields of BuySeasonTicksActivity to views in a layout: the constructor
 * looks up each id in source and stores the result in the target's field, and unbind sets those
 * fields back to null. ButterKnife's findRequiredViewAsType throws when a view is absent or of the
 * wrong type, so the layout must be set before binding, which is why onCreate binds after
 * setContentView.
 */
package com.renladex.bike.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;
import com.renladex.bike.ui.weight.ExpandableHeightGridView;
import com.facebook.drawee.view.SimpleDraweeView;

public class BuySeasonTicksActivity_ViewBinding<T extends BuySeasonTicksActivity> implements Unbinder {
  /**
   * Holds the bound activity until unbind; null means the bindings were already cleared.
   */
  protected T target;

  @UiThread
  public BuySeasonTicksActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.tvBalance = Utils.findRequiredViewAsType(source, R.id.tv_balance, "field 'tvBalance'", TextView.class);
    target.buySeasonTicksExplain = Utils.findRequiredViewAsType(source, R.id.buy_season_ticks_explain, "field 'buySeasonTicksExplain'", TextView.class);
    target.seasonGridView = Utils.findRequiredViewAsType(source, R.id.gv_seasontick, "field 'seasonGridView'", ExpandableHeightGridView.class);
    target.btnBuySeasonTicket = Utils.findRequiredViewAsType(source, R.id.btn_buy_seasontick, "field 'btnBuySeasonTicket'", TextView.class);
    target.llTicket = Utils.findRequiredViewAsType(source, R.id.llTicket, "field 'llTicket'", LinearLayout.class);
    target.tvLeftTime = Utils.findRequiredViewAsType(source, R.id.tvLeftTime, "field 'tvLeftTime'", TextView.class);
    target.tvExpire = Utils.findRequiredViewAsType(source, R.id.tvExpire, "field 'tvExpire'", TextView.class);
    target.ivBanner = Utils.findRequiredViewAsType(source, R.id.ivBanner, "field 'ivBanner'", ImageView.class);
    target.ivAd = Utils.findRequiredViewAsType(source, R.id.ivAd, "field 'ivAd'", SimpleDraweeView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvBalance = null;
    target.buySeasonTicksExplain = null;
    target.seasonGridView = null;
    target.btnBuySeasonTicket = null;
    target.llTicket = null;
    target.tvLeftTime = null;
    target.tvExpire = null;
    target.ivBanner = null;
    target.ivAd = null;

    this.target = null;
  }
}
