/*
 * Lets the user type a bike code, looks the bike up through ApiClient, and enables the confirm
 * button only when the bike passes the checks for the current purpose. On confirm, the bike goes
 * to the host through FragmentCommunicateListener. When the pin entry reports a complete code, the
 * keyboard hides and requestBike runs 800 ms later. The response then picks the ViewSwitcher child
 * and the error text. A ZBarScannerView with no result handler and no drawn frame runs behind the
 * entry. The right navigation button toggles its flash, except in bike-info mode, where it
 * switches back to the scanner.
 */
package com.renladex.bike.ui.unlock;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindString;

import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.api.volleyresponse.GetBikesResponse;
import com.renladex.bike.map.LocationInfo;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.Order;
import com.renladex.bike.model.response.RentalBillingRules;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.home.BikeManager;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.jakewharton.rxbinding.view.RxView;
import com.bratarel.loginlib.ui.BaseUiFragment;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.InputMethodUtil;
import com.bratarel.loginlib.util.ListUtil;
import com.bratarel.loginlib.util.ToastUtil;

import java.util.concurrent.TimeUnit;

import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.core.ViewFinderView;
import me.dm7.barcodescanner.zbar.ZBarScannerView;
import me.philio.pinentry.PinEntryView;

import rx.functions.Action1;

import static com.renladex.bike.ui.unlock.GetBikeCodeActivity.BIKE_CODE_PURPOSE_BIKE_INFO;
import static com.renladex.bike.ui.unlock.GetBikeCodeActivity.BIKE_CODE_PURPOSE_CHARGE;
import static com.renladex.bike.ui.unlock.GetBikeCodeActivity.BIKE_CODE_PURPOSE_NONE;
import static com.renladex.bike.ui.unlock.GetBikeCodeActivity.BIKE_CODE_PURPOSE_UNLOCK_BT;
import static com.renladex.bike.ui.unlock.GetBikeCodeActivity.BIKE_CODE_PURPOSE_UNLOCK_QR;

public class InputBikeCodeFragment extends BaseUiFragment {
    /**
     * Also used as this fragment's tag in GetBikeCodeActivity transactions.
     */
    static final String TAG = "InputBikeCodeFragment";

    /**
     * While false, the distance rule in requestBike applies whenever a location is known.
     */
    private static final boolean SKIP_DISTANCE_CHECK = false;

    /**
     * The purpose travels in the fragment arguments so it survives recreation. onCreate reads it
     * back.
     */
    public static InputBikeCodeFragment newInstance(int purpose) {

        InputBikeCodeFragment fragment = new InputBikeCodeFragment();
        Bundle args = new Bundle();
        args.putInt(INTENT_KEY_BIKE_CODE_PURPOSE, purpose);
        fragment.setArguments(args);
        return fragment;
    }

    private FragmentCommunicateListener mFragmentListener;
    private static final String INTENT_KEY_BIKE_CODE_PURPOSE = GetBikeCodeActivity.INTENT_KEY_BIKE_CODE_PURPOSE;
    @BindString(R.string.please_input_bikecode_10) String please_input_bike_code;
    @GetBikeCodeActivity.BikeCodePurpose private int mPurpose;

    /**
     * Fails fast with a clearer message if the host lacks the listener, because the confirm button
     * calls it directly.
     */
    @Override public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mFragmentListener = (FragmentCommunicateListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement FragmentCommunicateListener");
        }
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments or a missing key both give NONE, which, like BIKE_INFO, skips the
        // order, billing and distance checks in requestBike.
        mPurpose = getArguments() != null ? getArguments().getInt(INTENT_KEY_BIKE_CODE_PURPOSE, BIKE_CODE_PURPOSE_NONE) : BIKE_CODE_PURPOSE_NONE;
    }

    private TextView tvCodeError;
    private PinEntryView pinEntryView;
    private ViewSwitcher viewSwitcher;
    private TextView btnBottom;
    private TextView mRightView;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Bike-info mode needs a GetBikeCodeActivity host, both for the title and for switching to
        // the scanner. Under any other host no right-side view is added here.
        if(mPurpose == BIKE_CODE_PURPOSE_BIKE_INFO){
            Activity activity = getActivity();
            if(activity != null && activity instanceof GetBikeCodeActivity){
                String title = ((GetBikeCodeActivity)activity).newTitle;
                if(!TextUtils.isEmpty(title)){
                    getNavigationBar().setTitleText(title);
                }
                /** 右上角切换到扫码 */
                mRightView = getNavigationBar().addRightView(getString(R.string.scan_qr_code), null);
                // throttleFirst drops taps within 800 ms of an accepted one, so a double tap does
                // not push two scanner fragments onto the back stack.
                RxView.clicks(mRightView)
                        .throttleFirst(800, TimeUnit.MILLISECONDS)
                        .subscribe(v1 -> {
                            ((GetBikeCodeActivity) activity).showScanBikeCodeFragment();
                        });
            }
        }else{
            /** 右上角闪光灯开关 */
            mRightView = getNavigationBar().addRightView(getString(R.string.P1_2_S1_1), new View.OnClickListener() {

                // Toggles mFlash, swaps the label and colour to match, and applies the new state
                // to the camera. onPause reuses this same handler to turn the flash off.
                @Override public void onClick(View v) {
                    if (mFlash) {
                        mFlash = false;
                        ((TextView) v).setText(R.string.P1_2_S1_1);
                        ((TextView) v).setTextColor(ContextCompat.getColor(v.getContext(), R.color.text_light_purple));
                    } else {
                        mFlash = true;
                        ((TextView) v).setText(R.string.P1_2_1_S2_1);
                        ((TextView) v).setTextColor(ContextCompat.getColor(v.getContext(), R.color.yellow_2));
                    }
                    mScannerView.setFlash(mFlash);
                }
            });
        }

        // Inflates into containerView from the base fragment and returns the base view v, so this
        // content sits inside the base layout.
        View contentView = inflater.inflate(R.layout.activity_input_to_unlock, containerView);
        setupViews(contentView);

        /** 不绘制取景框的扫描视图 */
        mScannerView = new ZBarScannerView(getContext()) {

            @Override protected IViewFinder createViewFinderView(Context context) {
                return new EmptyViewFinderView(context);
            }
        };
        ViewGroup contentFrame = (ViewGroup) contentView.findViewById(R.id.content_frame);
        contentFrame.addView(mScannerView);

        return v;
    }

    /**
     * Created in onCreateView. onResume and onPause both use it, so they rely on the view having
     * been created first.
     */
    private ZBarScannerView mScannerView;
    private boolean mFlash;

    @Override public void onResume() {
        super.onResume();
        // With a null handler, decoded frames are not acted on here. The camera is started, and
        // mFlash is reapplied to the newly opened camera.
        mScannerView.setResultHandler(null);
        mScannerView.startCamera(-1);
        mScannerView.setFlash(mFlash);

        // Posted so that focus and the keyboard request happen after the view has been laid out,
        // rather than during onResume.
        pinEntryView.post(new Runnable() {
            @Override
            public void run() {
                pinEntryView.editText.requestFocus();
                InputMethodUtil.showSoftKeyboard(pinEntryView.editText);
            }
        });
    }

    @Override public void onPause() {
        super.onPause();
        /** 离开页面时关闭闪光灯, 恢复默认 */
        if (mFlash) {
            /** 非标准模拟点击事件 */
            mRightView.performClick();
        }
        // Stopped only after the flash toggle above, so setFlash(false) still reaches an open
        // camera.
        mScannerView.stopCamera();
    }

    /**
     * The last bike a lookup returned. It is not cleared when a later lookup fails or the text
     * changes; the button's disabled state is what keeps a stale bike from being confirmed.
     */
    private Bike mBike;

    /**
     * Viewfinder whose onDraw does nothing, so the preview shows without the library's frame.
     */
    private static class EmptyViewFinderView extends ViewFinderView {
        public EmptyViewFinderView(Context context) {
            super(context);
        }

        public EmptyViewFinderView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void onDraw(Canvas canvas) {
        }
    };

    private void setupViews(View contentView) {

        // Hides the keyboard first and goes back 100 ms later. The null check covers the fragment
        // being detached during that wait.
        getNavigationBar().setOnBackClickListener(new View.OnClickListener() {

            @Override public void onClick(View v) {

                InputMethodUtil.hideSoftKeyboard(pinEntryView);

                v.postDelayed(new Runnable() {

                    @Override public void run() {
                        if (getActivity() != null)
                            getActivity().onBackPressed();
                    }
                }, 100);
            }
        });

        pinEntryView = (PinEntryView) contentView.findViewById(R.id.pin_entry_view);
        pinEntryView.setOnPinTextChangedListener(new PinEntryView.OnPinTextChangedListener() {

            @Override public void onPinTextChanged(String text, boolean completed) {

                // Any edit short of a full code disables confirm at once, so a bike found for an
                // earlier code cannot be confirmed after the text changes.
                if (!completed) {
                    btnBottom.setEnabled(false);
                }else{
                    InputMethodUtil.hideSoftKeyboard(pinEntryView);

                    // The lookup still runs if the text changes during the 800 ms wait. The code
                    // comparison in the response then drops its result.
                    pinEntryView.postDelayed(() -> requestBike(text), 800);

                }
            }
        });

        btnBottom = (TextView) contentView.findViewById(R.id.btn_bottom);

        // throttleFirst ignores taps within 800 ms of an accepted one, so a bike is not confirmed
        // twice. The null check covers a tap before any lookup has found a bike.
        RxView.clicks(btnBottom)
                .throttleFirst(800, TimeUnit.MILLISECONDS)
                .subscribe(v -> {
                    if (mBike != null) {
                        mFragmentListener.onInputBikeCodeConfirmed(mBike);
                    }
                });

        viewSwitcher = (ViewSwitcher)contentView.findViewById(R.id.view_switcher);

        TextView tvUnlockIntro = (TextView) contentView.findViewById(R.id.tv_unlock_intro);
        // Html.fromHtml renders markup in the string resource as styled text.
        tvUnlockIntro.setText(Html.fromHtml(getString(R.string.P1_2_1_S2_2)));

        tvCodeError = (TextView)contentView.findViewById(R.id.tv_code_error);

        /** 初始化不同的输入车编的类型UI界面 */
        switch (mPurpose) {

            case BIKE_CODE_PURPOSE_UNLOCK_QR:
            case BIKE_CODE_PURPOSE_UNLOCK_BT:
                getNavigationBar().setTitleText(R.string.P1_2_1_S1_1);
                tvUnlockIntro.setVisibility(View.VISIBLE);
                ((ImageView) contentView.findViewById(R.id.iv_input_intro)).setImageResource(mPurpose == BIKE_CODE_PURPOSE_UNLOCK_QR ? R.drawable.input_to_unlock_qr_intro : R.drawable.input_to_unlock_bt_intro);
                break;

            case BIKE_CODE_PURPOSE_CHARGE:
                getNavigationBar().setTitleText(R.string.title_input_to_charge);
                tvUnlockIntro.setVisibility(View.GONE);
                break;

            // NONE, BIKE_INFO and any unknown purpose share the same generic title and hide the
            // unlock intro.
            case BIKE_CODE_PURPOSE_NONE:
            case BIKE_CODE_PURPOSE_BIKE_INFO:

            default:
                getNavigationBar().setTitleText(R.string.P1_2_S1_2);
                tvUnlockIntro.setVisibility(View.GONE);
                break;
        }
    }


    /**
     * Shows the loading dialog and requests bikes matching the code. Child 1 of the ViewSwitcher
     * shows tvCodeError and child 0 is the normal panel. Each rejection disables the confirm
     * button, and each acceptance leaves it enabled.
     */
    private void requestBike(String bikeCode){

        showLoadingDialog(getContext());

        com.renladex.bike.model.request.Bike body = new com.renladex.bike.model.request.Bike();
        body.bikeCode = bikeCode;

        ApiClient.requestGetBikes(new Object(), body)
                .subscribe(new Action1<GetBikesResponse>() {

                    @Override public void call(GetBikesResponse response) {

                        dismisLoading();

                        // A response for a code that is no longer in the entry view is ignored.
                        if (!bikeCode.equals(pinEntryView.editText.getText().toString())) {
                            return ;
                        }

                        // Only the first item is used. A null result shows the not-found message
                        // and blocks confirm.
                        Bike inputBike = ListUtil.getFirst(response.data.items);

                        if(inputBike == null){

                            viewSwitcher.setDisplayedChild(1);

                            tvCodeError.setText(R.string.P1_2_1_S2_3);
                            btnBottom.setEnabled(false);
                            return ;
                        }

                        // Enabled before the purpose checks. Each failing check below disables it
                        // again, while NONE and default leave it enabled.
                        btnBottom.setEnabled(true);

                        mBike = inputBike;

                        switch (mPurpose) {

                            case BIKE_CODE_PURPOSE_UNLOCK_QR:
                            case BIKE_CODE_PURPOSE_UNLOCK_BT:
                            case BIKE_CODE_PURPOSE_CHARGE:

                                Order.Item curOrder = BikeManager.getInstance().getCurOrder();
                                Bike curBike =  BikeManager.getInstance().getCurBike();

                                // With a current order that is not single-bike and is Pending, the
                                // input bike must match the current bike's kind. Example: a
                                // pending order on a kind 1 bike and an input of kind 2 shows the
                                // error and blocks confirm.
                                if (curOrder != null && !BikeManager.orderIsSingleBike(curOrder)) {

                                    if(OrderStatus.Pending.equals(curOrder.status)){

                                        if(curBike != null && inputBike.kind != curBike.kind){

                                            viewSwitcher.setDisplayedChild(1);

                                            // The message is chosen by the input bike's kind: kind
                                            // 2 gets one string and any other kind gets the other.
                                            tvCodeError.setText(2 == inputBike.kind ? R.string.error_input_unlock_bt_while_selected_qr : R.string.error_input_unlock_qr_while_selected_bt);
                                            btnBottom.setEnabled(false);

                                            return ;
                                        }
                                    }
                                } else {

                                    // Reached with no order or with a single-bike order, but only
                                    // the no-order case is checked. There, a rule that is not
                                    // single-bike requires the bike's kind to equal the rule's
                                    // bikeKind, and a null rule skips the check.
                                    RentalBillingRules.Item item = BikeManager.getInstance().getCurRentalBillingRules();

                                    if(curOrder == null && item != null){

                                        if(!BikeManager.billingCodeIsSingleBike(item.code) && inputBike.kind != item.bikeKind){

                                            viewSwitcher.setDisplayedChild(1);

                                            tvCodeError.setText(2 == inputBike.kind ? R.string.error_input_unlock_bt_while_selected_qr : R.string.error_input_unlock_qr_while_selected_bt);
                                            btnBottom.setEnabled(false);
                                            return ;
                                        }
                                    }
                                }

                                LocationInfo loc = MainApplication.getApplication().getAppLocation();
                                // Without a location the distance rule is skipped and the bike is
                                // accepted, with confirm already enabled above.
                                if (loc == null) {
                                    DebugLog.d("没有获取到定位, 不判断距离.");
                                    viewSwitcher.setDisplayedChild(0);

                                } else {
                                    // Straight-line distance between the bike and the user's last
                                    // known location.
                                    float distance = AMapUtils.calculateLineDistance(new LatLng(inputBike.latitude, inputBike.longitude, false),
                                            new LatLng(loc.getLatitude(), loc.getLongitude(), false));

                                    // Only a distance strictly above the AppSettings limit blocks.
                                    // Example: with a limit of 50, a distance of 80 shows
                                    // P1_2_1_S2_4 and disables confirm, while 50 or 30 passes.
                                    if (distance > AppSettings.getInstance().getAppSettings().distanceBetweenPeopleAndBike && !SKIP_DISTANCE_CHECK) {

                                        viewSwitcher.setDisplayedChild(1);

                                        tvCodeError.setText(R.string.P1_2_1_S2_4);
                                        btnBottom.setEnabled(false);
                                    }else{
                                        viewSwitcher.setDisplayedChild(0);
                                        btnBottom.setEnabled(true);
                                    }
                                }

                                break;

                            case BIKE_CODE_PURPOSE_NONE:
                            // NONE, BIKE_INFO and unknown purposes accept any bike that was found.
                            default:
                                viewSwitcher.setDisplayedChild(0);
                                break;
                        }
                    }
                }, new Action1<Throwable>() {

                    // On failure the loading dialog closes, the error message is toasted and
                    // confirm is disabled. The ViewSwitcher keeps whichever child it was showing.
                    @Override public void call(Throwable throwable) {
                        dismisLoading();
                        ToastUtil.showToast(throwable.getMessage());
                        btnBottom.setEnabled(false);
                    }
                });
    }

}
