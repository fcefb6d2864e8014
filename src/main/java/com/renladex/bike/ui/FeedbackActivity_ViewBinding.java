/*
 * Connects the feedback screen's eight view fields to views found by id under the source view: the
 * report button, the reason radio group, the text input and the labels. unbind() sets all eight
 * back to null. Binding happens once, in the constructor. After unbind() the target is dropped, so
 * a repeated unbind() throws instead of touching a released screen.
 */
package com.renladex.bike.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import com.renladex.bike.R;

public class FeedbackActivity_ViewBinding<T extends FeedbackActivity> implements Unbinder {
  protected T target;

  @UiThread
  public FeedbackActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Every lookup is required: a missing id or a view of another class stops construction with an
    // exception that names the field in quotes.
    target.btnReport = Utils.findRequiredViewAsType(source, R.id.btn_report, "field 'btnReport'", Button.class);
    target.rg_report_reason = Utils.findRequiredViewAsType(source, R.id.rg_report_reason, "field 'rg_report_reason'", RadioGroup.class);
    target.etLable = Utils.findRequiredViewAsType(source, R.id.et_lable, "field 'etLable'", EditText.class);
    target.tvCharacter = Utils.findRequiredViewAsType(source, R.id.tv_character, "field 'tvCharacter'", TextView.class);
    target.tvCustomServiceTel = Utils.findRequiredViewAsType(source, R.id.tv_custom_service_tel, "field 'tvCustomServiceTel'", TextView.class);
    target.tvBikeCode = Utils.findRequiredViewAsType(source, R.id.tv_bikecode, "field 'tvBikeCode'", TextView.class);
    target.tvBreakTitle = Utils.findRequiredViewAsType(source, R.id.tv_break, "field 'tvBreakTitle'", TextView.class);
    target.tvexplain = Utils.findRequiredViewAsType(source, R.id.tv_explain, "field 'tvexplain'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // This null check on the stored target turns a second unbind() into an error instead of a
    // silent no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.btnReport = null;
    target.rg_report_reason = null;
    target.etLable = null;
    target.tvCharacter = null;
    target.tvCustomServiceTel = null;
    target.tvBikeCode = null;
    target.tvBreakTitle = null;
    target.tvexplain = null;

    this.target = null;
  }
}
