/*
 * Looks up the views an UnlockBtBikeLayout uses by id under a root view, its navigation bar among
 * them, and stores them in the layout's fields. unbind nulls those fields and drops the target, so
 * unbinding twice throws.
 */
package com.renladex.bike.ui.unlock.layout;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import com.bratarel.loginlib.ui.widget.NavigationBar;
import com.facebook.drawee.view.SimpleDraweeView;
import com.renladex.bike.R;

public class UnlockBtBikeLayout_ViewBinding<T extends UnlockBtBikeLayout> implements Unbinder {
  protected T target;

  @UiThread
  public UnlockBtBikeLayout_ViewBinding(T target, View source) {
    this.target = target;

    // Every lookup throws with the field name when the id is missing or the view has another type,
    // so the root view's hierarchy must hold all ten ids.
    target.navigationBar = Utils.findRequiredViewAsType(source, R.id.navigationBar, "field 'navigationBar'", NavigationBar.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.unlock_progress, "field 'progressBar'", ProgressBar.class);
    target.ivAnim = Utils.findRequiredViewAsType(source, R.id.anim, "field 'ivAnim'", ImageView.class);
    target.vsState = Utils.findRequiredViewAsType(source, R.id.vs_state, "field 'vsState'", ViewSwitcher.class);
    target.tvState = Utils.findRequiredViewAsType(source, R.id.tv_state, "field 'tvState'", TextView.class);
    target.ivSuccess = Utils.findRequiredViewAsType(source, R.id.iv_success, "field 'ivSuccess'", ImageView.class);
    // tvBikeCode and mTVBikeCode come from two different ids, tv_bikecode and tvBikeCode, and are
    // easy to confuse when editing the layout.
    target.tvBikeCode = Utils.findRequiredViewAsType(source, R.id.tv_bikecode, "field 'tvBikeCode'", TextView.class);
    target.mTVBikeCode = Utils.findRequiredViewAsType(source, R.id.tvBikeCode, "field 'mTVBikeCode'", TextView.class);
    target.mLLBikeCode = Utils.findRequiredViewAsType(source, R.id.llBikeCode, "field 'mLLBikeCode'", LinearLayout.class);
    target.mSDVAd = Utils.findRequiredViewAsType(source, R.id.sdvAd, "field 'mSDVAd'", SimpleDraweeView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Every field set in the constructor is cleared below; a new binding above needs a matching
    // null here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.navigationBar = null;
    target.progressBar = null;
    target.ivAnim = null;
    target.vsState = null;
    target.tvState = null;
    target.ivSuccess = null;
    target.tvBikeCode = null;
    target.mTVBikeCode = null;
    target.mLLBikeCode = null;
    target.mSDVAd = null;

    this.target = null;
  }
}
