/*
 * Stores the AuthenticationStepView with id stepview into the activity's stepView field. Unbind
 * clears that field and then the binding's target, so a second unbind throws
 * IllegalStateException.
 */
package com.renladex.bike.ui.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import com.renladex.bike.R;
import com.renladex.bike.ui.weight.AuthenticationStepView;

public class AuthenticationActivity_ViewBinding<T extends AuthenticationActivity> implements Unbinder {
  protected T target;

  @UiThread
  public AuthenticationActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Throws if source lacks the stepview id or that view is not an AuthenticationStepView.
    target.stepView = Utils.findRequiredViewAsType(source, R.id.stepview, "field 'stepView'", AuthenticationStepView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.stepView = null;

    this.target = null;
  }
}
