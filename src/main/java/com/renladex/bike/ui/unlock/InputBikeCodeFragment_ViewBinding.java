/*
 * Binds no views; it reads a string resource through the root view's context into the fragment's
 * please_input_bike_code field. unbind only drops the target and leaves that string in place, and
 * a second unbind throws.
 */
package com.renladex.bike.ui.unlock;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import com.renladex.bike.R;

public class InputBikeCodeFragment_ViewBinding<T extends InputBikeCodeFragment> implements Unbinder {
  protected T target;

  @UiThread
  public InputBikeCodeFragment_ViewBinding(T target, View source) {
    this.target = target;


    Context context = source.getContext();
    Resources res = context.getResources();
    target.please_input_bike_code = res.getString(R.string.please_input_bikecode_10);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");


    this.target = null;
  }
}
