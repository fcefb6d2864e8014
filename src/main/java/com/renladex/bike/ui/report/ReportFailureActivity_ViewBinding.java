/*
 * Binds the failure-report screen's views to fields of a ReportFailureActivity, wires two click
 * handlers, and reads a color and a text size from resources into the activity. The constructor
 * resolves every view under source by id, then uses the context of source to reach its resources
 * and theme. unbind reverses the view and listener work and clears target, so it may be called
 * once; a second call throws.
 */
package com.renladex.bike.ui.report;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.lujun.androidtagview.TagContainerLayout;

import com.renladex.bike.R;
import com.renladex.bike.ui.weight.ExpandableHeightGridView;

public class ReportFailureActivity_ViewBinding<T extends ReportFailureActivity> implements Unbinder {

  protected T target;

  /**
   * Held so unbind can detach the listeners; btn_bottom_view is the same object that ends up in
   * target.btnBottom.
   */
  private View btn_bottom_view;
  private View call_phone_service;

  @UiThread
  public ReportFailureActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.scanViewSwitcher = Utils.findRequiredViewAsType(source, R.id.viewswitcher, "field 'scanViewSwitcher'",
        ViewSwitcher.class);
    target.tvScan = Utils.findRequiredViewAsType(source, R.id.tv_scan, "field 'tvScan'",
        TextView.class);
    target.tvCode = Utils.findRequiredViewAsType(source, R.id.tv_code, "field 'tvCode'",
        TextView.class);
    target.tvRescan = Utils.findRequiredViewAsType(source, R.id.tv_re_scancode, "field 'tvRescan'",
        TextView.class);
    target.scrollContent = Utils.findRequiredViewAsType(source, R.id.scroll_content, "field 'scrollContent'",
        RelativeLayout.class);
    target.etLabel = Utils.findRequiredViewAsType(source, R.id.et_label, "field 'etLabel'",
        EditText.class);
    target.tvCharacter = Utils.findRequiredViewAsType(source, R.id.tv_character, "field 'tvCharacter'",
        TextView.class);
    target.tvCustomerService = Utils.findRequiredViewAsType(source, R.id.customer_service, "field 'tvCustomerService'",
        TextView.class);

    // The bottom button is both a field and a click target, so it is looked up once untyped and
    // then cast to TextView for the field; the description names both uses, so a missing id
    // reports each of them.
    btn_bottom_view = Utils.findRequiredView(source, R.id.btn_bottom, "field 'btnBottom' and method 'onClickBtnBottom'");
    target.btnBottom = Utils.castView(btn_bottom_view, R.id.btn_bottom, "field 'btnBottom'",
        TextView.class);
    btn_bottom_view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Unlike the other handler in this class, this one receives the clicked view.
        target.onClickBtnBottom(p0);
      }
    });
    target.tvExtraInfo = Utils.findRequiredViewAsType(source, R.id.tv_extra_info, "field 'tvExtraInfo'",
        TextView.class);

    target.mGVFailure = Utils.findRequiredViewAsType(source, R.id.gvFailure, "field 'mGVFailure'",
        ExpandableHeightGridView.class);
    target.mIVBike = Utils.findRequiredViewAsType(source, R.id.ivBike, "field 'mIVBike'", ImageView.class);

    target.mTCLTags = Utils.findRequiredViewAsType(source, R.id.tclTags, "field 'mTCLTags'", TagContainerLayout.class);
    target.mTVSelectFailureType = Utils.findRequiredViewAsType(source, R.id.tvSelectFailureType, "field 'mTVSelectFailureType'", TextView.class);

    call_phone_service = Utils.findRequiredView(source, R.id.ivPhone, "method 'onClickPhone'");
    call_phone_service.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPhone();
      }
    });

    // Resources are read after the views are bound, through the context of source; the theme is
    // passed along for colors that depend on it.
    Context context = source.getContext();
    Resources res = context.getResources();
    Resources.Theme theme = context.getTheme();

    target.spanColor = Utils.getColor(res, theme, R.color.yellow_1);
    // getDimensionPixelSize converts the dimension to whole pixels, so spanSize holds an integer
    // pixel count rather than the raw dimension value.
    target.spanSize = res.getDimensionPixelSize(R.dimen.report_bike_failure_span_text_size);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.scanViewSwitcher = null;
    target.tvScan = null;
    target.tvCode = null;
    target.tvRescan = null;
    target.scrollContent = null;
    target.etLabel = null;
    target.tvCharacter = null;
    target.tvCustomerService = null;
    target.btnBottom = null;
    target.tvExtraInfo = null;
    target.mGVFailure = null;
    target.mIVBike = null;
    target.mTCLTags = null;
    // spanColor and spanSize are plain ints that reference no view, so unbind leaves them as they
    // are.
    target.mTVSelectFailureType = null;

    // Removing the listeners drops the anonymous classes that capture target, so these views no
    // longer reference the activity.
    btn_bottom_view.setOnClickListener(null);
    btn_bottom_view = null;

    call_phone_service.setOnClickListener(null);
    call_phone_service = null;

    this.target = null;
  }
}
