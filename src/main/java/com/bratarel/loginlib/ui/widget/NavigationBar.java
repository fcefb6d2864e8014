/*
 * A title bar that inflates its own layout, then lets callers set the title, show or hide a back
 * button, and swap in left, right and center views. init looks up every child view that the other
 * methods use, so it must run before any of them. Left views go into a dedicated container, right
 * views are added straight onto this frame, and center content is inflated into a lazily created
 * stub layout. Colors applied through the theme methods or setBackgroundColor paint the inner base
 * view rather than the frame itself.
 */
package com.bratarel.loginlib.ui.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renladex.bike.R;
import com.bratarel.loginlib.util.DimenUtil;
import com.bratarel.loginlib.util.InputMethodUtil;

public class NavigationBar extends FrameLayout {

  /**
   * Inner view that receives every background color, because setBackgroundColor is redirected
   * here.
   */
  private View baseView;

  /**
   * Title view from the layout; removeCenterView sets it to null, after which the title and theme
   * methods skip the title.
   */
  private View centerView;

  /**
   * Stays null until the first addCenterView inflates the stub; later calls reuse it.
   */
  private LinearLayout centerLayout;


  private TextView backView;

  /**
   * The one left view added through addLeftView, tracked so the next call or removeLeftView can
   * detach it.
   */
  private View leftView;

  /**
   * Holds only the right view created by addRightView; views from addRightView2 are not recorded
   * here.
   */
  private TextView rightView;

  private LinearLayout leftButtonContainer;

  private ViewStub viewStub;

  public NavigationBar(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  public NavigationBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public NavigationBar(Context context) {
    super(context);
    init(context);
  }

  public View getLeftView() {
    return leftView;
  }

  public View getRightView() {
    return rightView;
  }

  public void hideBackView() {
    backView.setVisibility(GONE);
  }

  public void showBackView() {
    backView.setVisibility(VISIBLE);
  }

  public View getBackView() {
    return backView;
  }

  public void setTitleText(CharSequence text) {
    if (centerView instanceof TextView) {
      ((TextView) centerView).setText(text);
    }
  }

  public void setTitleText(@StringRes int resid) {
    if (centerView instanceof TextView) {
      ((TextView) centerView).setText(resid);
    }
  }

  public void setTitleImage(@DrawableRes int resid) {
    if (centerView instanceof TextView) {
      ((TextView) centerView).setBackground(getResources().getDrawable(resid));
    }
  }

  /**
   * Also swaps the back icon to a dark drawable, which usePurple3BgTheme does not do, so switching
   * back from white keeps that icon.
   */
  public void useWhiteBgTheme() {

    setBackgroundColor(getResources().getColor(R.color.bg_content_white));

    if (centerView instanceof TextView) {
      ((TextView) centerView).setTextColor(getResources().getColor(R.color.text_black));
      ((TextView) centerView).setTextSize(TypedValue.COMPLEX_UNIT_PX,
          getResources().getDimensionPixelSize(R.dimen.big_title_2));
    }
    backView.setCompoundDrawablesWithIntrinsicBounds(
        ContextCompat.getDrawable(getContext(), R.drawable.titlebar_back), null, null, null);
  }

  public void usePurple3BgTheme() {

    setBackgroundColor(getResources().getColor(R.color.purple_3));

    if (centerView instanceof TextView) {
      ((TextView) centerView).setTextColor(getResources().getColor(R.color.text_white));
      ((TextView) centerView).setTextSize(TypedValue.COMPLEX_UNIT_PX,
          getResources().getDimensionPixelSize(R.dimen.big_title_2));
    }
  }

  public void setOnBackClickListener(View.OnClickListener l) {
    backView.setOnClickListener(l);
  }

  /**
   * Inflates with this bar as the parent, so the layout's views become children and the
   * findViewById calls below can resolve them.
   */
  private void init(Context context) {
    LayoutInflater.from(context).inflate(R.layout.llloginsdk_navigation_bar, this);
    this.centerView = findViewById(R.id.llloginsdk_nav_title);
    this.baseView = findViewById(R.id.baseview);
    this.leftButtonContainer =
        (LinearLayout) findViewById(R.id.llloginsdk_nav_left_button_container);
    this.backView = (TextView) findViewById(R.id.llloginsdk_nav_back);
    this.viewStub = (ViewStub) findViewById(R.id.layout_center);

    // Default back action, which setOnBackClickListener replaces; nothing happens unless the
    // view's context is an Activity.
    backView.setOnClickListener(new OnClickListener() {
      @Override @SuppressLint("NewApi") public void onClick(View v) {
        Context context = v.getContext();
        if (context instanceof Activity) {
          ((Activity) context).onBackPressed();
          InputMethodUtil.hideSoftKeyboard(NavigationBar.this);
        }
      }
    });
  }

  /**
   * 添加左边的view
   */
  public void addLeftView(View view, OnClickListener listener) {
    // A null view is ignored and leaves any current left view in place.
    if (view != null) {
      // Keeps at most one tracked left view in the container by removing the previous one first.
      removeLeftView();
      LinearLayout.LayoutParams params =
          new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
              FrameLayout.LayoutParams.WRAP_CONTENT);
      params.gravity = Gravity.CENTER_VERTICAL;
      leftButtonContainer.addView(view, params);
      view.setOnClickListener(listener);
      this.leftView = view;
    }
  }

  /**
   * 添加右边的view
   */
  public TextView addRightView(@DrawableRes int drawableId, OnClickListener listener) {
    // Replaces any existing tracked right view, so repeated calls do not stack icons.
    removeRightView();
    Context context = getContext();
    this.rightView = new TextView(context);
    rightView.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
    FrameLayout.LayoutParams params =
        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT);
    params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
    params.rightMargin =
        getResources().getDimensionPixelSize(R.dimen.llloginsdk_common_horizontal_space);
    rightView.setOnClickListener(listener);
    addView(rightView, params);
    return rightView;
  }

  /**
   * Unlike addRightView, this neither removes nor records rightView, so each call adds one more
   * view and removeRightView will not detach it.
   */
  public TextView addRightView2(@DrawableRes int drawableId, int drawablePadding, int rightMargin,
      OnClickListener listener) {
    Context context = getContext();
    TextView rt = new TextView(context);
    rt.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
    rt.setCompoundDrawablePadding(drawablePadding);
    FrameLayout.LayoutParams params =
        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT);
    params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
    params.rightMargin = rightMargin;
    // 12dp of vertical padding enlarges the touch area; for example, at density 2 that is 24px
    // above and below the icon.
    int padding = DimenUtil.dpToPx(context, 12.0F);
    rt.setPadding(0, padding, 0, padding);
    rt.setClickable(true);
    rt.setOnClickListener(listener);
    addView(rt, params);
    return rt;
  }

  /**
   * Adds onto this frame at the left edge rather than into the left container, and is not tracked
   * by leftView or removeLeftView.
   */
  public TextView addLeftView2(@DrawableRes int drawableId, int drawablePadding, int leftMargin, OnClickListener listener) {
    Context context = getContext();
    TextView tvLeft = new TextView(context);
    tvLeft.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
    FrameLayout.LayoutParams params =
        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT);
    tvLeft.setCompoundDrawablePadding(drawablePadding);
    params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
    params.leftMargin = leftMargin;
    tvLeft.setOnClickListener(listener);
    addView(tvLeft, params);
    return tvLeft;
  }

  public TextView addRightView(String text, OnClickListener listener) {
    return addRightView(text, R.color.text_light_purple, listener);
  }

  /**
   * 添加右边的文字view
   */
  public TextView addRightView(String text, @ColorRes int textColor,
      FrameLayout.LayoutParams layoutParams, OnClickListener listener) {
    // The caller's layoutParams object is modified in place, so its gravity and right margin are
    // overwritten.
    removeRightView();
    Context context = getContext();
    rightView = new TextView(context);
    int margin = DimenUtil.dpToPx(context, 4.0F);
    rightView.setPadding(margin, margin, margin, margin);
    rightView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
        getResources().getDimensionPixelSize(R.dimen.small_title_1));
    rightView.setTextColor(getResources().getColor(textColor));
    rightView.setText(text);
    FrameLayout.LayoutParams params = layoutParams;
    params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
    // Subtracting the padding keeps the visible text aligned with icon right views. For example,
    // with a 30px space and 4dp padding at density 2 (8px), the margin is 22px, so the text still
    // starts 30px from the edge.
    params.rightMargin =
        getResources().getDimensionPixelSize(R.dimen.llloginsdk_common_horizontal_space)
            - margin;
    rightView.setGravity(Gravity.CENTER);
    rightView.setOnClickListener(listener);
    addView(rightView, params);
    return rightView;
  }

  public TextView addRightView(String text, @ColorRes int textColor,
      OnClickListener listener) {
    // MATCH_PARENT height lets the centered text fill the bar's height as its touch area.
    FrameLayout.LayoutParams params =
        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.MATCH_PARENT);
    return addRightView(text, textColor, params, listener);
  }

  public void removeLeftView() {
    if (leftView != null) {
      leftButtonContainer.removeView(leftView);
      leftView = null;
    }
  }

  public void removeRightView() {
    if (rightView != null) {
      // Hiding the view before removing it keeps it invisible even if the caller still holds the
      // returned view.
      rightView.setVisibility(GONE);
      removeView(rightView);
      rightView = null;
    }
  }

  /**
   * Center content replaces the title view; because removeCenterView nulls centerView, later
   * setTitleText calls have no effect.
   */
  public void addCenterView(@LayoutRes int layoutId) {
    removeCenterView();
    if (centerLayout == null) {
      centerLayout = (LinearLayout) viewStub.inflate();
    }
    View.inflate(getContext(), layoutId, centerLayout);
  }

  public void removeCenterView() {
    if (centerView != null) {
      removeView(centerView);
    }
    centerView = null;
    if (centerLayout != null) {
      centerLayout.removeAllViews();
    }
  }

  /**
   * Routes colors to baseView, so the theme methods and external callers both color the inner
   * view.
   */
  @Override public void setBackgroundColor(int color) {
    baseView.setBackgroundColor(color);
  }
}
