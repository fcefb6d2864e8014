/*
 * Switches a single frame between three child screens in a MultiViewSwitcher: loading, a failure
 * message and the caller's normal content. initialize inflates the switcher, optionally fills the
 * normal container from an XML layout attribute and starts in the normal state. Each state method
 * selects a child by its fixed index and stops the loading animation, except the loading state,
 * which starts it. The failure states share one child and differ only in the text they set.
 */
package com.bratarel.loginlib.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renladex.bike.R;

/**
 * 使用ViewSwitcher管理请求状态View
 */
public class RequestStatusLayout extends FrameLayout {

    private static final String TAG = "RequestStatusLayout";

    /**
     * Child indices inside the inflated switcher; the normal child at 2 must be a FrameLayout,
     * since the normal-content setters cast it.
     */
    private static final int VIEW_SWITCHER_CHILD_LOADING = 0;
    private static final int VIEW_SWITCHER_CHILD_FAILURE_NETWORK = 1;

    private static final int VIEW_SWITCHER_CHILD_NORMAL = 2;

    private MultiViewSwitcher multiViewSwitcher;

    private View loadingImg;

    private Animation animation;

    public RequestStatusLayout(Context context) {
        super(context);
        initialize(context, null);
    }

    public RequestStatusLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {

        LayoutInflater.from(context).inflate(R.layout.fragment_loading_status, this);
        multiViewSwitcher = (MultiViewSwitcher) findViewById(R.id.multi_view_switcher);
        loadingImg = findViewById(R.id.loadingImg);

        if (attrs != null) {
            TypedArray a = context.getTheme()
                .obtainStyledAttributes(attrs, R.styleable.LLLoginSDK_RequestStatusLayout, 0, 0);
            try {
                int normalLayoutRes = a.getResourceId(0, 0);
                setNormalLayoutRes(normalLayoutRes);
            } finally {
                a.recycle();
            }
        }
        setStateNormal();
    }

    /**
     * Searches every child, so any screen that contains a refresh button gets it shown and bound
     * to the listener.
     */
    public void setOnRefreshClickListener(View.OnClickListener listener) {

        for (int i = 0; i < multiViewSwitcher.getChildCount(); i++) {
            View refreshButton = multiViewSwitcher.getChildAt(i).findViewById(R.id.llloginsdk_status_refresh);
            if (refreshButton != null) {
                refreshButton.setVisibility(VISIBLE);
                refreshButton.setOnClickListener(listener);
            }
        }
    }

    /**
     * Clears the normal container first, so 0 empties it and any other id replaces the previous
     * content.
     */
    public void setNormalLayoutRes(@LayoutRes int layoutRes) {

        FrameLayout containerNormal = (FrameLayout) multiViewSwitcher.getChildAt(VIEW_SWITCHER_CHILD_NORMAL);
        containerNormal.removeAllViews();
        if (layoutRes != 0) {
            LayoutInflater.from(getContext()).inflate(layoutRes, containerNormal);
        }
    }

    public void setNormalLayoutView(View vuew) {
        FrameLayout containerNormal = (FrameLayout) multiViewSwitcher.getChildAt(VIEW_SWITCHER_CHILD_NORMAL);
        containerNormal.removeAllViews();
        if (vuew != null) {
            // A view that already has a parent is not added, yet the container has still been
            // cleared.
            if (vuew.getParent() == null) {
                containerNormal.addView(vuew);
            }
        }
    }

    public void setStateNormal() {
        multiViewSwitcher.setDisplayedChild(VIEW_SWITCHER_CHILD_NORMAL);
        stopLoading();
    }

    public void setStateNetworkFailure() {
        multiViewSwitcher.setDisplayedChild(VIEW_SWITCHER_CHILD_FAILURE_NETWORK);
        stopLoading();
        setStatusText(R.drawable.llloginsdk_request_status_no_network, R.string.llloginsdk_status_network_failure);
    }

    public void setState404() {
        multiViewSwitcher.setDisplayedChild(VIEW_SWITCHER_CHILD_FAILURE_NETWORK);
        stopLoading();
        setStatusText(R.drawable.llloginsdk_request_status_no_network, R.string.llloginsdk_status_404);

    }

    public void setState5xx() {
        multiViewSwitcher.setDisplayedChild(VIEW_SWITCHER_CHILD_FAILURE_NETWORK);
        stopLoading();
        setStatusText(R.drawable.llloginsdk_request_status_no_network, R.string.llloginsdk_status_5xx);

    }

    /**
     * Acts only when bit value 2 is set: modes 2 and 3 show the loading screen, while 0 and 1
     * change nothing.
     */
    public void setStateLoading(int mode) {
        if ((mode & 2) == 2) {
            multiViewSwitcher.setDisplayedChild(VIEW_SWITCHER_CHILD_LOADING);
            startLoading();
        }
    }

    /**
     * Updates every child that has the status text id, placing the icon above the message.
     */
    private void setStatusText(@DrawableRes int drawableTop, @StringRes int textResId) {
        for (int i = 0; i < multiViewSwitcher.getChildCount(); i++) {
            TextView textView =
                ((TextView) multiViewSwitcher.getChildAt(i).findViewById(R.id.llloginsdk_status_text_view));
            if (textView != null) {
                textView.setText(textResId);
                textView.setCompoundDrawablesWithIntrinsicBounds(0, drawableTop, 0, 0);
            }
        }
    }

    private void startLoading() {
        if (loadingImg != null) {
            // The animation is loaded once and reused across later loading states.
            if (animation == null) {
                animation = AnimationUtils.loadAnimation(getContext(), R.anim.loading);
            }
            loadingImg.startAnimation(animation);
        }
    }

    private void stopLoading() {
        // Before the first loading state the animation is null, so there is nothing to cancel.
        if (loadingImg != null && animation != null) {
            animation.cancel();
        }
    }
}
