/*
 * Hooks the restricted-feedback screen's tip text, its CharacterEditext and its PickPictureLayout
 * to the views with those ids, and releases all three in unbind(). The two custom widgets are
 * checked by class, so the layout must use exactly those types or subclasses of them.
 */
package com.renladex.bike.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import com.renladex.bike.R;
import com.renladex.bike.ui.weight.CharacterEditext;
import com.renladex.bike.ui.weight.PickPictureLayout;

public class FeedbackRestrictionActivity_ViewBinding<T extends FeedbackRestrictionActivity> implements Unbinder {
  protected T target;

  @UiThread
  public FeedbackRestrictionActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.tvFeedbackRestriTips = Utils.findRequiredViewAsType(source, R.id.tv_feedback_restriction, "field 'tvFeedbackRestriTips'", TextView.class);
    target.characterEditext = Utils.findRequiredViewAsType(source, R.id.character_editext, "field 'characterEditext'", CharacterEditext.class);
    target.pickPictureLayout = Utils.findRequiredViewAsType(source, R.id.layout_pick_pic, "field 'pickPictureLayout'", PickPictureLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind() throws here, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvFeedbackRestriTips = null;
    target.characterEditext = null;
    target.pickPictureLayout = null;

    this.target = null;
  }
}
