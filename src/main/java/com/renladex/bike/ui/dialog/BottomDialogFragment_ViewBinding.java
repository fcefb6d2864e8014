/*
 * Connects a BottomDialogFragment to its inflated layout. The constructor looks up each required
 * view in the source hierarchy, assigns the typed ones to the target's fields, and attaches
 * debouncing click listeners that forward taps to the target's onClick methods. Each view that
 * gets a listener is also kept in a private field so unbind can later detach it. unbind clears the
 * target's view fields, removes every listener and drops the target reference, so it can run only
 * once per binding.
 */
package com.renladex.bike.ui.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ViewSwitcher;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;
import com.renladex.bike.ui.weight.PartScrollView;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The type parameter lets one binding serve subclasses of BottomDialogFragment, because all field
 * and method access goes through target.
 */
public class BottomDialogFragment_ViewBinding<T extends BottomDialogFragment> implements Unbinder {
  /**
   * Held until unbind and null afterwards; unbind checks this to detect a repeated call.
   */
  protected T target;

  /**
   * Each private view field here holds a view whose click listener the constructor set, so unbind
   * can clear it without searching the hierarchy again.
   */
  private View view2131231072;

  private View view2131231643;

  private View view2131231560;

  private View view2131231569;

  private View view2131231586;

  private View view2131231595;

  private View view2131231649;

  private View view2131231536;

  /**
   * Runs on the UI thread. Every lookup uses Butter Knife's required variants, which throw when an
   * id is missing or the view has the wrong type, instead of leaving a field null.
   */
  @UiThread
  public BottomDialogFragment_ViewBinding(final T target, View source) {
    this.target = target;

    // One variable is reused for each view that needs a listener, whether or not it also gets a
    // field.
    View view;
    target.mVSGuide = Utils.findRequiredViewAsType(source, R.id.vsGuide, "field 'mVSGuide'", ViewSwitcher.class);
    target.mSDVBTBikeImage1 = Utils.findRequiredViewAsType(source, R.id.sdvBTBikeImage1, "field 'mSDVBTBikeImage1'", SimpleDraweeView.class);
    target.mSDVBTBikeImage2 = Utils.findRequiredViewAsType(source, R.id.sdvBTBikeImage2, "field 'mSDVBTBikeImage2'", SimpleDraweeView.class);
    target.mSDVBTBikeImage3 = Utils.findRequiredViewAsType(source, R.id.sdvBTBikeImage3, "field 'mSDVBTBikeImage3'", SimpleDraweeView.class);
    target.mRGBikeType = Utils.findRequiredViewAsType(source, R.id.rgBikeType, "field 'mRGBikeType'", RadioGroup.class);
    target.mSDVQRBikeImage1 = Utils.findRequiredViewAsType(source, R.id.sdvQRBikeImage1, "field 'mSDVQRBikeImage1'", SimpleDraweeView.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.svRoot, "field 'mScrollView'", PartScrollView.class);
    // ivGuideTitle is both a field and clickable, so it is found once untyped and then cast. The
    // same instance receives the listener.
    view = Utils.findRequiredView(source, R.id.ivGuideTitle, "field 'mIVGuideTitle' and method 'onClickGuideTitle'");
    target.mIVGuideTitle = Utils.castView(view, R.id.ivGuideTitle, "field 'mIVGuideTitle'", ImageView.class);
    view2131231072 = view;
    // DebouncingOnClickListener drops repeated clicks that arrive before the main thread
    // re-enables it, so a rapid double tap calls onClickGuideTitle once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickGuideTitle();
      }
    });
    target.mLLBtBikeBottomContent = Utils.findRequiredViewAsType(source, R.id.llBtBikeBottomContent, "field 'mLLBtBikeBottomContent'", LinearLayout.class);
    // The text views from here on are not stored in target fields. They are looked up only to
    // attach listeners, and each listener forwards to its matching target method.
    view = Utils.findRequiredView(source, R.id.tvReportFault, "method 'onClickReportFault'");
    view2131231643 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickReportFault();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvCallService, "method 'onClickCallService'");
    view2131231560 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCallService();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvCommonQuestion, "method 'onClickCommonQuestion'");
    view2131231569 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCommonQuestion();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvFeedback, "method 'onClickFeedback'");
    view2131231586 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFeedback();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvHowToPark, "method 'onClickHowToPark'");
    view2131231595 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickHowToPark();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvRideAreaDescription, "method 'onClickRideAreaDescription'");
    view2131231649 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRideAreaDescription();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvAboutPortage, "method 'onClickAboutPortage'");
    view2131231536 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAboutPortage();
      }
    });
  }

  /**
   * CallSuper makes a subclass binding that overrides unbind still run this cleanup.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call finds target already cleared and fails at once rather than dereferencing null
    // views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the target's view fields lets the views be collected even if the fragment instance
    // outlives its layout.
    target.mVSGuide = null;
    target.mSDVBTBikeImage1 = null;
    target.mSDVBTBikeImage2 = null;
    target.mSDVBTBikeImage3 = null;
    target.mRGBikeType = null;
    target.mSDVQRBikeImage1 = null;
    target.mScrollView = null;
    target.mIVGuideTitle = null;
    target.mLLBtBikeBottomContent = null;

    // The anonymous listeners capture target, so removing them keeps the views from holding the
    // fragment reachable. Each view field is then nulled too.
    view2131231072.setOnClickListener(null);
    view2131231072 = null;
    view2131231643.setOnClickListener(null);
    view2131231643 = null;
    view2131231560.setOnClickListener(null);
    view2131231560 = null;
    view2131231569.setOnClickListener(null);
    view2131231569 = null;
    view2131231586.setOnClickListener(null);
    view2131231586 = null;
    view2131231595.setOnClickListener(null);
    view2131231595 = null;
    view2131231649.setOnClickListener(null);
    view2131231649 = null;
    view2131231536.setOnClickListener(null);
    view2131231536 = null;

    this.target = null;
  }
}
