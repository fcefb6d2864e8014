/*
 * Assigns TipOffActivity's bound view fields from views found by id in a source view, and sets
 * them back to null on unbind. Each lookup is required and type-checked, so a missing or
 * mismatched view fails during construction with a message naming the field.
 */
package com.renladex.bike.ui.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;
import com.renladex.bike.ui.weight.CharacterEditext;

/**
 * T lets subclasses of TipOffActivity reuse the same binding.
 */
public class TipOffActivity_ViewBinding<T extends TipOffActivity> implements Unbinder {
  protected T target;

  /**
   * All nine fields are set in one pass; the activity reads them right after bind in onCreate.
   */
  @UiThread
  public TipOffActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.tvCharacter = Utils.findRequiredViewAsType(source, R.id.tv_character, "field 'tvCharacter'", TextView.class);
    target.scanViewSwitcher = Utils.findRequiredViewAsType(source, R.id.viewswitcher, "field 'scanViewSwitcher'", ViewSwitcher.class);
    target.tvScan = Utils.findRequiredViewAsType(source, R.id.tv_scan, "field 'tvScan'", TextView.class);
    target.tvCode = Utils.findRequiredViewAsType(source, R.id.tv_code, "field 'tvCode'", TextView.class);
    target.tvRescan = Utils.findRequiredViewAsType(source, R.id.tv_re_scancode, "field 'tvRescan'", TextView.class);
    target.characterEditext = Utils.findRequiredViewAsType(source, R.id.character_editext, "field 'characterEditext'", CharacterEditext.class);
    target.tvServiceTel = Utils.findRequiredViewAsType(source, R.id.tv_service_tel, "field 'tvServiceTel'", TextView.class);
    target.tvTipOffTip = Utils.findRequiredViewAsType(source, R.id.tv_tipoff_tip, "field 'tvTipOffTip'", TextView.class);
    target.tvTipoffExplain = Utils.findRequiredViewAsType(source, R.id.tv_report_explain, "field 'tvTipoffExplain'", TextView.class);
  }

  /**
   * Nulls every bound field and then the target, so a second call throws IllegalStateException.
   */
  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvCharacter = null;
    target.scanViewSwitcher = null;
    target.tvScan = null;
    target.tvCode = null;
    target.tvRescan = null;
    target.characterEditext = null;
    target.tvServiceTel = null;
    target.tvTipOffTip = null;
    target.tvTipoffExplain = null;

    this.target = null;
  }
}
