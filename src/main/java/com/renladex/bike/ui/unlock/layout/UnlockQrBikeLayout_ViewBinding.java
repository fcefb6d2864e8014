/*
 * Looks up each of UnlockQrBikeLayout's views by id inside source and stores it in the matching
 * field of target, then fills one string field from resources. unbind later clears the view
 * fields. Construct once, then call unbind once.
 */
package com.renladex.bike.ui.unlock.layout;

import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;

/**
 * Binds UnlockQrBikeLayout's view fields and one string resource from source. Each instance covers
 * a single bind and unbind cycle.
 */
public class UnlockQrBikeLayout_ViewBinding<T extends UnlockQrBikeLayout> implements Unbinder {
  /**
   * Held from the constructor until unbind; null afterwards marks the binding as cleared.
   */
  protected T target;

  @UiThread
  public UnlockQrBikeLayout_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup passes the field's name, so a missing view or one of another type fails with a
    // message naming the field.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.llloginsdk_nav_title, "field 'tvTitle'", TextView.class);
    target.viewSwitcher = Utils.findRequiredViewAsType(source, R.id.view_switcher, "field 'viewSwitcher'", ViewSwitcher.class);
    target.ivProgress = Utils.findRequiredViewAsType(source, R.id.iv_progress, "field 'ivProgress'", ImageView.class);
    target.ivProgressBike = Utils.findRequiredViewAsType(source, R.id.iv_progress_bike, "field 'ivProgressBike'", ImageView.class);
    target.unlockStatus = Utils.findRequiredViewAsType(source, R.id.unlock_status, "field 'unlockStatus'", TextView.class);
    target.unlockSuccessCount = Utils.findRequiredViewAsType(source, R.id.unlock_success_count_today, "field 'unlockSuccessCount'", TextView.class);
    target.unlockIntroTitle = Utils.findRequiredViewAsType(source, R.id.unlock_intro_title, "field 'unlockIntroTitle'", TextView.class);
    target.unlockIntroBody = Utils.findRequiredViewAsType(source, R.id.unlock_intro_body, "field 'unlockIntroBody'", TextView.class);

    // Read from the source view's resources, so the text follows that view's configuration.
    Resources res = source.getResources();
    target.reunlock = res.getString(R.string.shake_bike_to_re_unlock);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind fails here, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Only view fields are cleared; reunlock keeps its string.
    target.tvTitle = null;
    target.viewSwitcher = null;
    target.ivProgress = null;
    target.ivProgressBike = null;
    target.unlockStatus = null;
    target.unlockSuccessCount = null;
    target.unlockIntroTitle = null;
    target.unlockIntroBody = null;

    this.target = null;
  }
}
