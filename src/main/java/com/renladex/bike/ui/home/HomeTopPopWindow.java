/*
 * Drives the home screen's top panel from BikeManager's current order and bike. startBike
 * refreshes the address and bike rows, picks the riding panel for a Confirmed order or the
 * reservation panel otherwise, and shows the panel. dismiss hides the panel, stops the reservation
 * countdown and resets the child panels. reset reads BikeManager again after a change, and
 * onDestroy stops the timers and unregisters the child panels from the event bus. Each change in
 * the close button's visibility is reported to a listener, together with the button's height.
 */
package com.renladex.bike.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renladex.bike.R;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.Order;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.dialog.FreeLimitDialog;
import com.bratarel.loginlib.event.SDKEventBus;

/**
 * Top panel of the home screen for the selected, reserved or ridden bike. It holds the address
 * row, the price/time row, the reservation panel and the riding panel, and shows the one that
 * fits BikeManager's current order and bike.
 */
public class HomeTopPopWindow extends LinearLayout {

    private ImageView mIVClose;
    private TopViewAddressView mAddressView;
    private TopBikeInfoView mBikeInfoView;
    private HomeTopSubscribeView mSubscribeView;
    private HomeTopBikeUsing mUsingView;

    private MainActivity activity;
    private OnDismissListener mOnDismissListener;
    private OnCloseVisibleChangeListener mOnCloseVisibleChangeListener;

    public HomeTopPopWindow(Context context) {
        super(context);
        initView();
    }

    public HomeTopPopWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_home_top_pop_window, this);
        mIVClose = (ImageView) findViewById(R.id.iv_top_close);
        mAddressView = (TopViewAddressView) findViewById(R.id.top_address_view);
        mBikeInfoView = (TopBikeInfoView) findViewById(R.id.top_bike_info_view);
        mSubscribeView = (HomeTopSubscribeView) findViewById(R.id.top_subscribe_view);
        mUsingView = (HomeTopBikeUsing) findViewById(R.id.top_using_view);
        // Gives the riding panel a reference back to this window.
        mUsingView.setHomeTopPopWindow(this);
        mIVClose.setOnClickListener(v -> dismiss());
        // The panel starts hidden, so a dismiss before the first startBike does nothing and fires
        // no listener.
        setVisibility(GONE);
    }

    public void setActivity(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Shows the panel for BikeManager's current bike: the riding panel for a Confirmed order,
     * otherwise the reservation panel. The close button shows only while no order is bound.
     */
    public void startBike() {
        Order.Item order = BikeManager.getInstance().getCurOrder();
        Bike bike = BikeManager.getInstance().getCurBike();
        // With no bike the call changes nothing, and a hidden panel stays hidden.
        if (bike == null) {
            return;
        }
        refreshPanels(order != null && OrderStatus.Confirmed.equals(order.status));
        setVisibility(VISIBLE);
        // The close button shows only while no order exists, for example when a bike has just been
        // selected. Once a bike is reserved or ridden, this button cannot close the panel.
        setCloseVisible(order == null);
    }

    private void refreshPanels(boolean riding) {
        mAddressView.refresh();
        mBikeInfoView.refersh();
        // cancelCoutTime runs before the reservation panel is hidden, and reset runs before the
        // riding panel is hidden, so the hidden panel is cleared each time the mode switches.
        if (riding) {
            mSubscribeView.cancelCoutTime();
            mSubscribeView.setVisibility(GONE);
            mUsingView.setVisibility(VISIBLE);
            mUsingView.refresh();
        } else {
            mUsingView.reset();
            mUsingView.setVisibility(GONE);
            mSubscribeView.setVisibility(VISIBLE);
            mSubscribeView.refresh();
        }
    }

    /**
     * Hides the panel; the dismiss listener runs only when it was showing.
     */
    public void dismiss() {
        // The visibility check makes repeated dismiss calls harmless: the listener fires once per
        // showing.
        if (getVisibility() != VISIBLE) {
            return;
        }
        setVisibility(GONE);
        // Hiding the close button here also notifies the close-visibility listener if the button
        // was showing.
        setCloseVisible(false);
        mSubscribeView.cancelCoutTime();
        mUsingView.reset();
        mBikeInfoView.reset();
        mAddressView.reset();
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss();
        }
    }

    /**
     * Follows BikeManager again after its order or bike changed: with no bike the panel closes,
     * otherwise a showing panel is redrawn.
     */
    public void reset() {
        if (BikeManager.getInstance().getCurBike() == null) {
            dismiss();
        } else if (getVisibility() == VISIBLE) {
            startBike();
        }
    }

    public void onDestroy() {
        mSubscribeView.cancelCoutTime();
        mUsingView.reset();
        // isRegistered is checked first, so only the panels subscribed to SDKEventBus are
        // unregistered.
        for (Object view : new Object[]{mSubscribeView, mBikeInfoView, mAddressView}) {
            if (SDKEventBus.getDefault().isRegistered(view)) {
                SDKEventBus.getDefault().unregister(view);
            }
        }
    }

    private void setCloseVisible(boolean visible) {
        // The old state is read first so that the listener fires only on a real change; setting
        // VISIBLE twice sends one callback.
        boolean wasVisible = mIVClose.getVisibility() == VISIBLE;
        mIVClose.setVisibility(visible ? VISIBLE : GONE);
        if (wasVisible != visible && mOnCloseVisibleChangeListener != null) {
            // The height is read right after the visibility change, before the next layout pass.
            mOnCloseVisibleChangeListener.onCloseVisibleChange(visible, mIVClose.getHeight());
        }
    }

    public boolean bikeFinishDialogIsShowing() {
        // Reads the riding panel's bikeFinishDialog field directly; the result is false when that
        // dialog was never created.
        return mUsingView.bikeFinishDialog != null && mUsingView.bikeFinishDialog.isShowing();
    }

    public TopViewAddressView getTopViewAddressView() {
        return mAddressView;
    }

    public TopBikeInfoView getTopBikeInfoView() {
        return mBikeInfoView;
    }

    public void setBikeUsingMarquee(String marquee) {
        mUsingView.setMarquee(marquee);
    }

    public void endReportCountDown() {
        mUsingView.endReportCountDown();
    }

    public void setOnTroubleClickListener(View.OnClickListener l) {
        mUsingView.setOnTroubleClickListener(l);
    }

    public void setOnReportFailureListener(FreeLimitDialog.OnReportFailureListener l) {
        mUsingView.setOnReportFailureListener(l);
    }

    public void setOnShowCountDownListener(HomeTopSingleUsing.OnShowCountDownListener l) {
        mUsingView.setOnShowCountDownListener(l);
    }

    public void setOnClickBikeOrStationListener(HomeTopSubscribeView.OnClickBikeOrStationListener l) {
        mSubscribeView.setOnClickBikeOrStationListener(l);
    }

    public void setOnDismissListener(OnDismissListener l) {
        mOnDismissListener = l;
    }

    public void setOnCloseVisibleChangeListener(OnCloseVisibleChangeListener l) {
        mOnCloseVisibleChangeListener = l;
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    public interface OnCloseVisibleChangeListener {
        void onCloseVisibleChange(boolean visible, int height);
    }
}
