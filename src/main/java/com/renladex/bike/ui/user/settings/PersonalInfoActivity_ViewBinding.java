/*
 * Connects PersonalInfoActivity's bound fields and click handlers to the views under a given root.
 * The constructor looks up each required view, casts it into the target's field, and installs a
 * debouncing click listener that forwards to the matching handler method. The clickable views are
 * kept in fields so that unbind can later detach their listeners and null every reference. unbind
 * may run only once.
 */
package com.renladex.bike.ui.user.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class PersonalInfoActivity_ViewBinding<T extends PersonalInfoActivity> implements Unbinder {
  protected T target;

  private View avatarView;
  private View nickNameView;
  private View realNameNotAuthenticatedView;
  private View changePasswordView;

  /**
   * Each findRequiredView call throws if its id is absent from source, so the layout must contain
   * avatar, nick_name, mobile, both real-name views and change_password.
   */
  @UiThread
  public PersonalInfoActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.avatar, "field 'avatar' and method 'onClickAvatar'");
    target.avatar = Utils.castView(view, R.id.avatar, "field 'avatar'", SimpleDraweeView.class);
    avatarView = view;
    // DebouncingOnClickListener drops rapid repeat taps, so a double tap on the avatar opens the
    // gallery once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAvatar(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.nick_name, "field 'tvNickName' and method 'onClickNickname'");
    target.tvNickName = Utils.castView(view, R.id.nick_name, "field 'tvNickName'", TextView.class);
    nickNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickNickname(p0);
      }
    });
    // Views without a click handler are only assigned to fields; no listener needs clearing, so
    // they are not kept here.
    target.tvMobile = Utils.findRequiredViewAsType(source, R.id.mobile, "field 'tvMobile'", TextView.class);
    target.tvRealNameAuthenticated = Utils.findRequiredViewAsType(source, R.id.real_name_authenticated, "field 'tvRealNameAuthenticated'", TextView.class);
    view = Utils.findRequiredView(source, R.id.real_name_not_authenticated, "field 'tvRealNameNotAuthenticated' and method 'onClickRealNameNotAuthenticated'");
    target.tvRealNameNotAuthenticated = Utils.castView(view, R.id.real_name_not_authenticated, "field 'tvRealNameNotAuthenticated'", TextView.class);
    realNameNotAuthenticatedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRealNameNotAuthenticated(p0);
      }
    });
    // change_password has no field on the target; the view is kept only so unbind can remove its
    // listener.
    view = Utils.findRequiredView(source, R.id.change_password, "method 'onClickChangePassword'");
    changePasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickChangePassword(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind fails with a clear message instead of a NullPointerException on the
    // already-cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.avatar = null;
    target.tvNickName = null;
    target.tvMobile = null;
    target.tvRealNameAuthenticated = null;
    target.tvRealNameNotAuthenticated = null;

    avatarView.setOnClickListener(null);
    avatarView = null;
    nickNameView.setOnClickListener(null);
    nickNameView = null;
    realNameNotAuthenticatedView.setOnClickListener(null);
    realNameNotAuthenticatedView = null;
    changePasswordView.setOnClickListener(null);
    changePasswordView = null;

    // The target is cleared last, so the null check at the top of unbind detects repeated calls.
    this.target = null;
  }
}
