/*
 * Connects CityChooseActivity's two view fields to views in the given layout when constructed, and
 * clears them again on unbind.
 */
package com.renladex.bike.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;
import com.renladex.bike.ui.weight.ExpandableHeightGridView;

public class CityChooseActivity_ViewBinding<T extends CityChooseActivity> implements Unbinder {
  protected T target;

  @UiThread
  public CityChooseActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the view id is missing or the view has another
    // type.
    target.mTVCurrentCity = Utils.findRequiredViewAsType(source, R.id.tvCurrentCity, "field 'mTVCurrentCity'", TextView.class);
    target.mGVCities = Utils.findRequiredViewAsType(source, R.id.gvCities, "field 'mGVCities'", ExpandableHeightGridView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one ends by nulling target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTVCurrentCity = null;
    target.mGVCities = null;

    this.target = null;
  }
}
