/*
 * Binds BikeParkingPhotoActivity's views. The constructor finds three required views in source,
 * assigns them to the target's fields and attaches a click listener to the like button that calls
 * onClickLikeParkingPhoto. unbind clears those fields and the listener, and can run only once.
 */
package com.renladex.bike.ui.bike;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;

import me.relex.photodraweeview.PhotoDraweeView;

public class BikeParkingPhotoActivity_ViewBinding<T extends BikeParkingPhotoActivity> implements Unbinder {
  protected T target;

  /**
   * Keeps the like button so unbind can detach its listener after the target's field has been
   * cleared.
   */
  private View view2131230839;

  @UiThread
  public BikeParkingPhotoActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.tvComment = Utils.findRequiredViewAsType(source, R.id.tv_comment, "field 'tvComment'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_like_parking_photo, "field 'tvLikeParkingPhoto' and method 'onClickLikeParkingPhoto'");
    target.tvLikeParkingPhoto = Utils.castView(view, R.id.btn_like_parking_photo, "field 'tvLikeParkingPhoto'", TextView.class);
    view2131230839 = view;
    // DebouncingOnClickListener drops clicks that come in quick succession, so a double tap
    // triggers at most one like request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickLikeParkingPhoto(p0);
      }
    });
    target.photoDraweeView = Utils.findRequiredViewAsType(source, R.id.parking_photo, "field 'photoDraweeView'", PhotoDraweeView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is set to null at the end of the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvComment = null;
    target.tvLikeParkingPhoto = null;
    target.photoDraweeView = null;

    view2131230839.setOnClickListener(null);
    view2131230839 = null;

    this.target = null;
  }
}
