/*
 * Shows the home screen's top address bar, with start and end address fields, an edit icon that
 * trades places with a battery gauge, a bike color image and an around-bikes panel. Every
 * constructor inflates and binds the layout, and callers then fill it through the setters and
 * refresh(), which reads the current order and bike from BikeManager. Taps on the address fields
 * open drop-down windows holding the field text, and the edit icon opens location search. Panel
 * taps pass an 800 ms throttle before reaching a listener set from outside, and the view stays
 * registered on the SDK event bus while it is attached.
 */
package com.renladex.bike.ui.home;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.renladex.bike.R;
import com.renladex.bike.event.OrderStateEvent;
import com.renladex.bike.map.LatLngAddress;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.Order;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.SearchLocationActivity;
import com.renladex.bike.ui.weight.BatteryView;
import com.renladex.bike.util.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding.view.RxView;
import com.bratarel.loginlib.event.SDKEventBus;

import java.util.concurrent.TimeUnit;

public class TopViewAddressView extends RelativeLayout {
    @BindView(R.id.et_start)
    EditText etStart;
    @BindView(R.id.et_end)
    EditText etEnd;
    @BindView(R.id.iv_edit)
    ImageView editAddress;
    @BindView(R.id.vs_battery_edit)
    ViewSwitcher batteryViewSwitcher;
    @BindView(R.id.batteryView)
    public BatteryView batteryView;
    @BindView(R.id.rlAroundBikes)
    RelativeLayout mRLAroundBikes;
    @BindView(R.id.sdvBikeColor)
    SimpleDraweeView mSDVBikeColor;

    /**
     * Created on the first end-field tap and reused after that, while the start field builds a new
     * window on each tap.
     */
    private HomeTopTipsPopWindow mEndDetailAddressWnd;
    private Order.Item order;
    private Bike bike;
    private LatLngAddress startLatLngAddress;
    private LatLngAddress endLatLngAddress;
    /**
     * Null until setAroundBikesClickListener is called, and panel taps do nothing while it is
     * null.
     */
    private OnClickListener mAroundBikesClickListener;

    public TopViewAddressView(Context context) {
        super(context);
        initView();
    }

    public TopViewAddressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TopViewAddressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TopViewAddressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr,
                              int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        // Inflates with this view as parent, so binding has to come after this step, because the
        // bound ids exist only once the layout is inflated.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_home_top_address, this);
        ButterKnife.bind(this, this);
        // Registers at construction, and onAttachedToWindow checks isRegistered so that the first
        // attach does not register a second time.
        SDKEventBus.getDefault().register(this);
        // throttleFirst passes a tap and drops any that follow within 800 ms, so taps at 0, 300
        // and 900 ms reach onClickAroundBikes at 0 and 900 only.
        RxView.clicks(mRLAroundBikes).throttleFirst(800, TimeUnit.MILLISECONDS).subscribe(v -> {
            onClickAroundBikes();
        });
    }

    /**
     * Opens the end window on touch-down, before a click is recognized; returning false leaves the
     * event to the EditText and its click handling.
     */
    @OnTouch(R.id.et_end) boolean endEditTouch(View view, MotionEvent event) {
        if (view.getId() == R.id.et_end) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                endEditClick();
            }
        }
        return false;
    }

    @OnClick(R.id.iv_edit)
    void editAddress() {
        // Hands the current start address to the search screen and asks for a result under
        // MainActivity.REQUEST_CODE_EDITLOCATION.
        SearchLocationActivity.launchFromForResult(MainActivity.getInstance(), startLatLngAddress, false, MainActivity.REQUEST_CODE_EDITLOCATION, null);
    }

    @OnClick(R.id.et_start) void startEditClick() {
        HomeTopTipsPopWindow zrcStartDetailAddressWnd = new HomeTopTipsPopWindow(MainActivity.getInstance());
        zrcStartDetailAddressWnd.setAddress(etStart.getText().toString());
        // Anchors below the start field, shifted right by the field's left padding and 10 pixels
        // up.
        zrcStartDetailAddressWnd.showAsDropDown(etStart, etStart.getPaddingLeft(), -10);
    }

    @OnClick(R.id.et_end) void endEditClick() {
        if (null == mEndDetailAddressWnd) {
            mEndDetailAddressWnd = new HomeTopTipsPopWindow(MainActivity.getInstance());
        }
        mEndDetailAddressWnd.setAddress(etEnd.getText().toString());
        // Offset from the end field's left edge: with a 1080 px wide view and a 600 px window, the
        // offset is (1080 - 600) / 2 = 240.
        int left = (getWidth() - mEndDetailAddressWnd.getWidth()) / 2;
        mEndDetailAddressWnd.showAsDropDown(etEnd, left, -10);
    }

    void onClickAroundBikes() {
        if (mAroundBikesClickListener != null) {
            mAroundBikesClickListener.onClick(mRLAroundBikes);
        }
    }

    public void refresh() {
        order = BikeManager.getInstance().getCurOrder();
        bike = BikeManager.getInstance().getCurBike();
        if (bike != null) {
            // Only the gauge value changes here; the switcher is not flipped, so showBattery is
            // still needed to bring the gauge into view.
            batteryView.setBatteryQuantity(bike.powerBattery, null, null, null);
        } else {
            showEditAddress();
        }
    }

    public void onEvent(OrderStateEvent event) {

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A view attached again after a detach registers anew.
        if (!SDKEventBus.getDefault().isRegistered(this)) {
            SDKEventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters before the superclass detach, and onAttachedToWindow registers again if the
        // view comes back.
        SDKEventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    public void showBattery() {
        // A ViewSwitcher holds two children; it flips only while the edit icon is current, so
        // repeated calls leave the other child showing.
        if (editAddress == batteryViewSwitcher.getCurrentView()) {
            batteryViewSwitcher.showNext();
        }
    }

    public void reset() {
        showEditAddress();
    }

    public void showEditAddress() {
        // Flips only when the icon is not current, so calling this while the icon shows changes
        // nothing.
        if (editAddress != batteryViewSwitcher.getCurrentView()) {
            batteryViewSwitcher.showNext();
        }
    }

    public void setStartAddress(LatLngAddress addmassage) {
        startLatLngAddress = addmassage;
        // Prefers the address and falls back to the name when the address is null or empty; a null
        // argument throws.
        if (TextUtils.isEmpty(addmassage.getAddress())) {
            etStart.setText(addmassage.getName());
        } else if (!TextUtils.isEmpty(addmassage.getAddress())) {
            etStart.setText(addmassage.getAddress());
        } else {
            etEnd.setText("未知");
        }
    }

    public void setEndAddress(LatLngAddress addmassage) {
        endLatLngAddress = addmassage;
        if (TextUtils.isEmpty(endLatLngAddress.getAddress())) {
            etEnd.setText(endLatLngAddress.getName());
        } else if (!TextUtils.isEmpty(endLatLngAddress.getAddress())) {
            etEnd.setText(endLatLngAddress.getAddress());
        } else {
            etEnd.setText("未知");
        }
    }

    public void setBikeCode(String bikeColorImgUrl, String code) {
        // The bike code replaces whatever start address the field held, and an empty or null code
        // shows a fixed placeholder.
        if (!TextUtils.isEmpty(code)) {
            etStart.setText(code);
        } else {
            etStart.setText("未知");
        }

        ImageLoader.displayImage(mSDVBikeColor, bikeColorImgUrl, false);
    }

    public void setBikeLocation(LatLngAddress lla) {
        // Stores the location as endLatLngAddress and fills the end field with it.
        setEndAddress(lla);
    }

    public void setAroundBikesVisible(boolean visible) {
        if (visible) {
            // GONE rather than INVISIBLE, so the hidden panel takes no space in the layout.
            mRLAroundBikes.setVisibility(VISIBLE);
        } else {
            mRLAroundBikes.setVisibility(GONE);
        }
    }

    public void setAroundBikesClickListener(OnClickListener listener) {
        mAroundBikesClickListener = listener;
    }
}
