/*
 * Binds SearchLocationActivity's search field, result list and labels, and wires two callbacks.
 * Each text change in the search field calls etLocationChanged(), and a tap on the cancel view
 * calls cancel(). The binding keeps its own references to the search field, its TextWatcher and
 * the cancel view. That lets unbind() detach exactly those listeners before it clears the fields
 * and the target.
 */
package com.renladex.bike.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import com.renladex.bike.R;

public class SearchLocationActivity_ViewBinding<T extends SearchLocationActivity> implements Unbinder {
  protected T target;

  private View viewCancel;

  private View viewEtSearch;

  private TextWatcher viewEtSearchTextWatcher;

  @UiThread
  public SearchLocationActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // This view is both a field and a listener source, so it is found once and then cast; the
    // message names both uses.
    view = Utils.findRequiredView(source, R.id.et_search, "field 'etLocation' and method 'etLocationChanged'");
    target.etLocation = Utils.castView(view, R.id.et_search, "field 'etLocation'", EditText.class);
    viewEtSearch = view;
    // Only onTextChanged is forwarded, and no text or range is passed, so the target must read the
    // field itself.
    viewEtSearchTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.etLocationChanged();
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((EditText) view).addTextChangedListener(viewEtSearchTextWatcher);
    target.mLocationView = Utils.findRequiredViewAsType(source, R.id.rv_location, "field 'mLocationView'", RecyclerView.class);
    target.tvLocation = Utils.findRequiredViewAsType(source, R.id.tv_location, "field 'tvLocation'", TextView.class);
    target.tvHint = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'tvHint'", TextView.class);
    // tvEmpty is typed as a plain View, so any kind of view under the empty id is accepted.
    target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.empty, "field 'tvEmpty'", View.class);
    view = Utils.findRequiredView(source, R.id.cancel, "method 'cancel'");
    viewCancel = view;
    // DebouncingOnClickListener ignores further clicks until the main thread posts again, so a
    // quick double tap calls cancel() once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancel();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.etLocation = null;
    target.mLocationView = null;
    target.tvLocation = null;
    target.tvHint = null;
    target.tvEmpty = null;
    ((EditText) viewEtSearch).removeTextChangedListener(viewEtSearchTextWatcher);
    // The watcher is removed just above, before it is dropped; without that, the field would keep
    // calling etLocationChanged() on a released target.
    viewEtSearchTextWatcher = null;
    viewEtSearch = null;
    // Clearing the click listener stops later taps from reaching cancel() on the old target.
    viewCancel.setOnClickListener(null);
    viewCancel = null;

    this.target = null;
  }
}
