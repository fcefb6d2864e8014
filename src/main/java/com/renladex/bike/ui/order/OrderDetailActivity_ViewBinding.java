/*
 * Binds the order detail screen's views to fields of an OrderDetailActivity, wires two click
 * handlers, and undoes both in unbind. The constructor looks up each view by id under source and
 * casts it to the field's type. It keeps the two clickable views so unbind can detach their
 * listeners. unbind may run once per instance; a second call finds target null and throws.
 */
package com.renladex.bike.ui.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class OrderDetailActivity_ViewBinding<T extends OrderDetailActivity> implements Unbinder {

  protected T target;

  /**
   * These two views have no fields in the activity; they are held here only so unbind can remove
   * their listeners.
   */
  private View rl_trip_detail_view;
  private View rl_tel_view;
  @UiThread
  public OrderDetailActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws, naming the quoted field, if the id is absent under source or the view
    // has another type, so a layout missing any of these views stops the binding here.
    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'ivIcon'",
        ImageView.class);
    target.tvBikeType = Utils.findRequiredViewAsType(source, R.id.tv_bike_type, "field 'tvBikeType'",
        TextView.class);
    target.tvBikeNo = Utils.findRequiredViewAsType(source, R.id.tv_bikeno, "field 'tvBikeNo'",
        TextView.class);
    target.orderAbnormalFinish = Utils.findRequiredViewAsType(source, R.id.tv_order_abnormal_finish, "field 'orderAbnormalFinish'",
        TextView.class);
    target.tvOrderPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tvOrderPrice'",
        TextView.class);
    target.tvBikeTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvBikeTime'",
        TextView.class);
    target.tvBikeDistance = Utils.findRequiredViewAsType(source, R.id.tv_distance, "field 'tvBikeDistance'",
        TextView.class);
    target.tvOrderNo = Utils.findRequiredViewAsType(source, R.id.tv_order_no, "field 'tvOrderNo'",
        TextView.class);
    target.tvOrderStartEnd = Utils.findRequiredViewAsType(source, R.id.tv_order_start_end, "field 'tvOrderStartEnd'",
        TextView.class);
    target.llContent = Utils.findRequiredViewAsType(source, R.id.ll_content, "field 'llContent'",
        LinearLayout.class);
    target.tvTel = Utils.findRequiredViewAsType(source, R.id.tv_tel, "field 'tvTel'",
        TextView.class);

    rl_trip_detail_view = Utils.findRequiredView(source, R.id.tv_tripdetail, "method 'gotoTripDetail'");
    // The anonymous listener captures target, so the view references the activity until unbind
    // clears the listener; DebouncingOnClickListener suppresses rapid repeat clicks before calling
    // the handler.
    rl_trip_detail_view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoTripDetail();
      }
    });
    rl_tel_view = Utils.findRequiredView(source, R.id.rl_tel, "method 'callService'");
    rl_tel_view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.callService();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // Because this.target is cleared as the last step, a repeated unbind fails here instead of
    // nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivIcon = null;
    target.tvBikeType = null;
    target.tvBikeNo = null;
    target.orderAbnormalFinish = null;
    target.tvOrderPrice = null;
    target.tvBikeTime = null;
    target.tvBikeDistance = null;
    target.tvOrderNo = null;
    target.tvOrderStartEnd = null;
    target.llContent = null;
    target.tvTel = null;

    rl_trip_detail_view.setOnClickListener(null);
    rl_trip_detail_view = null;
    rl_tel_view.setOnClickListener(null);
    rl_tel_view = null;

    this.target = null;
  }
}
