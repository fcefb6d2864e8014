/*
 * Binds the six views of an AuthFragment's form to its fields: two EditTexts, a CheckBox and three
 * TextViews. The constructor must run once the fragment's view is inflated, because each lookup
 * throws if the id is missing or the view has another type. Unbind nulls those fields and then the
 * binding's own target, so it can run only once.
 */
package com.renladex.bike.ui.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import com.renladex.bike.R;

public class AuthFragment_ViewBinding<T extends AuthFragment> implements Unbinder {
  protected T target;

  @UiThread
  public AuthFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.etRealName = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'etRealName'", EditText.class);
    target.etIdentifyCard = Utils.findRequiredViewAsType(source, R.id.et_identity, "field 'etIdentifyCard'", EditText.class);
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.checkBox, "field 'checkBox'", CheckBox.class);
    target.licenseView = Utils.findRequiredViewAsType(source, R.id.licenseView, "field 'licenseView'", TextView.class);
    target.tvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tvTip'", TextView.class);
    target.mTVPassportAuth = Utils.findRequiredViewAsType(source, R.id.tvPassportAuth, "field 'mTVPassportAuth'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Target is cleared only at the end of unbind, so this check turns a second call into an
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.etRealName = null;
    target.etIdentifyCard = null;
    target.checkBox = null;
    target.licenseView = null;
    target.tvTip = null;
    target.mTVPassportAuth = null;

    this.target = null;
  }
}
