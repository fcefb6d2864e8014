/*
 * Collects a bike by camera scan or typed code, then either opens the unlock screen or returns the
 * bike to the caller as the activity result. The purpose and skip-scan flag come from the
 * launching intent and are handed to every fragment this activity shows. The activity implements
 * FragmentCommunicateListener, whose callbacks switch between the scanner and code-entry fragments
 * and receive the chosen bike. Both bike callbacks route by purpose to the same two endings.
 * Before unlocking, the current order and billing rule in BikeManager can block the unlock with a
 * dialog that stops the scanner until it is dismissed.
 */
package com.renladex.bike.ui.unlock;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.renladex.bike.R;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.api.throwable.ServiceThrowable;
import com.renladex.bike.api.volleyresponse.PutAndPostOrderResponse;
import com.renladex.bike.model.request.Order;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.ui.home.BikeManager;
import com.bratarel.loginlib.ui.BaseActivity;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.util.ToastUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;

public class GetBikeCodeActivity extends BaseActivity implements FragmentCommunicateListener {

    /** 纯获取车辆信息 */
    public static final int BIKE_CODE_PURPOSE_NONE = 0;
    /** 适用于获取车辆信息二维码 */
    public static final int BIKE_CODE_PURPOSE_UNLOCK_QR = 1;
    /** 适用于获取车辆信息蓝牙锁码 */
    public static final int BIKE_CODE_PURPOSE_UNLOCK_BT = 2;
    /** 充电用途 */
    @Deprecated
    public static final int BIKE_CODE_PURPOSE_CHARGE = 3;
    /** 给bike设置标题 */
    public static final int BIKE_CODE_PURPOSE_BIKE_INFO = 4;

    /**
     * Source-retained IntDef, so lint can flag ints other than these five constants when they are
     * assigned to annotated fields such as mPurpose. It has no runtime effect.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({BIKE_CODE_PURPOSE_NONE,
            BIKE_CODE_PURPOSE_UNLOCK_QR,
            BIKE_CODE_PURPOSE_UNLOCK_BT,
            BIKE_CODE_PURPOSE_CHARGE,
            BIKE_CODE_PURPOSE_BIKE_INFO})
    public @interface BikeCodePurpose {}

    /**
     * Intent extra keys read in onCreate. InputBikeCodeFragment reuses the purpose key as its own
     * argument key.
     */
    public static final String INTENT_KEY_BIKE_CODE_PURPOSE = "bike_code_purpose";
    public static final String INTENT_KEY_SKIP_SCAN = "skip_scan";
    public static final String INTENT_KEY_SET_TITLE="set_title";
    @BikeCodePurpose private int mPurpose;
    private boolean mSkipScan;

    /**
     * Set only when the purpose is BIKE_CODE_PURPOSE_BIKE_INFO, otherwise null.
     * InputBikeCodeFragment reads this field directly from its host and applies it only when it is
     * non-empty.
     */
    public String newTitle;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing purpose extra falls back to NONE, which ends by returning the bike as the
        // result.
        mPurpose = getIntent().getIntExtra(INTENT_KEY_BIKE_CODE_PURPOSE, BIKE_CODE_PURPOSE_NONE);
        mSkipScan = getIntent().getBooleanExtra(INTENT_KEY_SKIP_SCAN, false);
        if(mPurpose == BIKE_CODE_PURPOSE_BIKE_INFO){
            newTitle = getIntent().getStringExtra(INTENT_KEY_SET_TITLE);
        }

        // Runs only on a fresh start, because after recreation the fragment manager restores the
        // fragment that was already shown.
        if (savedInstanceState == null) {
            // Skip-scan opens straight into code entry. Otherwise the scanner comes first, under
            // the tag "FullScannerFragment", so that goUnlockActivity can find it later.
            if (mSkipScan) {
                showFullscreenFragment(InputBikeCodeFragment.newInstance(mPurpose), InputBikeCodeFragment.TAG);
            } else {
                showFullscreenFragment(FullScannerFragment.newInstance(mPurpose), "FullScannerFragment");
            }
        }
    }

    @Override protected void onResume() {
        super.onResume();
        checkCameraPermission();
    }

    /**
     * Replaces whatever fills the content area and adds the change to the back stack, so Back
     * returns to the previous fragment. commitAllowingStateLoss still commits after state has been
     * saved, but then the switch is lost if the activity is recreated.
     */
    @Override public void showInputBikeCodeFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(android.R.id.content, InputBikeCodeFragment.newInstance(mPurpose), InputBikeCodeFragment.TAG);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    /**
     * Uses the same tag as onCreate, so the lookups in goUnlockActivity still find the scanner
     * after switching back to it.
     */
    @Override public void showScanBikeCodeFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(android.R.id.content, FullScannerFragment.newInstance(mPurpose), "FullScannerFragment");
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    /**
     * Only the two unlock purposes go on to the unlock flow. Every other purpose, including
     * unknown values through default, returns the bike to the caller and finishes.
     */
    @Override public void onScanBikeCodeSuccess(@NonNull Bike bike) {
        switch (mPurpose) {
            case BIKE_CODE_PURPOSE_UNLOCK_QR:
            case BIKE_CODE_PURPOSE_UNLOCK_BT:
                goUnlockActivity(bike);
                break;
            case BIKE_CODE_PURPOSE_CHARGE:
            setResultAndFinish(bike);
                break;
            case BIKE_CODE_PURPOSE_NONE:
            setResultAndFinish(bike);
            break;
            case BIKE_CODE_PURPOSE_BIKE_INFO:
            setResultAndFinish(bike);
            break;
            default:
            setResultAndFinish(bike);
                break;
        }
    }

    /**
     * Same routing as onScanBikeCodeSuccess, so a typed code and a scanned code end the same way.
     */
    @Override public void onInputBikeCodeConfirmed(@NonNull Bike bike) {

        switch (mPurpose) {
            case BIKE_CODE_PURPOSE_UNLOCK_QR:
            case BIKE_CODE_PURPOSE_UNLOCK_BT:
                goUnlockActivity(bike);
                break;
            case BIKE_CODE_PURPOSE_CHARGE:
                setResultAndFinish(bike);
                break;
            case BIKE_CODE_PURPOSE_NONE:
                setResultAndFinish(bike);
                break;
            case BIKE_CODE_PURPOSE_BIKE_INFO:
                setResultAndFinish(bike);
                break;
            default:
                setResultAndFinish(bike);
                break;
        }
    }

    /**
     * Opens the unlock screen only when the order observable completes, and the next callback
     * ignores the response. With no billing code extra the observable is empty and completes at
     * once, so the unlock starts without a request. The order uses the bike's code when a bike is
     * given, otherwise bikeCode.
     */
    private void orderBeforeUnlockIfNecessary(@Nullable final Bike bike, String bikeCode) {
        orderABikeObservable(bike != null ? bike.code : bikeCode
        ).subscribe(new Action1<PutAndPostOrderResponse>() {

            @Override public void call(PutAndPostOrderResponse response) {
                /** do nothing, just wait onCompleted. */
            }
        }, new ErrorCodeAction(getContext()) {

            // After the base handler runs, the loading dialog closes. A toast appears only when
            // dispose is false and the error is a ServiceThrowable. An error ends the stream
            // without completion, so the unlock screen does not open.
            @Override public void call(Throwable throwable, boolean dispose) {
                super.call(throwable, dispose);
                GetBikeCodeActivity.this.dismisLoading();
                if (!dispose) {
                    if (throwable instanceof ServiceThrowable) {
                        ToastUtil.showToast(throwable.getMessage());
                    }
                }
            }
        }, new Action0() {

            @Override public void call() {
                goUnlockActivity(bike);
            }
        });
    }

    private Observable<PutAndPostOrderResponse> orderABikeObservable(String bikeCode) {

        // With the "CREATEORDER" extra missing or empty, no request is sent and no loading dialog
        // is shown. Otherwise a Pending order carrying that billing code goes to
        // BikeManager.modifyOrder, with the dialog shown first.
        String createOrderBillingCode = getIntent().getStringExtra("CREATEORDER");
        if (TextUtils.isEmpty(createOrderBillingCode)) {

            return Observable.empty();
        } else {
            Order order = new Order();
            order.bikeCode = bikeCode;
            order.status = OrderStatus.Pending;
            order.billingCode = createOrderBillingCode;
            showLoadingDialog(getContext());
            return BikeManager.getInstance().modifyOrder(order);
        }
    }

    private void goUnlockActivity(@NonNull Bike bike) {
        /** 没有进行中的订单且当前套餐不是单车计费时, 不允许解锁蓝牙锁车辆 */
        boolean singleBikeRentalBillingRule = true;

        // With no billing rule loaded the flag stays true, so the check below cannot block.
        if(BikeManager.getInstance().getCurRentalBillingRules() != null) {
            singleBikeRentalBillingRule = BikeManager.billingCodeIsSingleBike(
                    BikeManager.getInstance().getCurRentalBillingRules().code);
        }

        // Example: no current order, a rule that is not single-bike and a bike of kind 2 lead to
        // the dialog. The same case with a kind 1 bike, or with any current order, opens
        // UnlockBikeActivity instead.
        if (BikeManager.getInstance().getCurOrder() == null
                && !singleBikeRentalBillingRule
                && bike.kind == 2) {

            // The scanner exists only if it was shown, which is why the null check is needed. It
            // is stopped while the dialog is up and set up again in the dismiss listener below.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("FullScannerFragment");
            if (fragment != null) {
                ((FullScannerFragment) fragment).stopScanner();
            }
            CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                    .setCancelable(false)
                    .setMessage(R.string.unlock_bt_not_support_packege)
                    .setOkButton(R.string.i_konw, new View.OnClickListener() {

                        @Override public void onClick(View v) {

                        }
                    })
                    .build();
            CommonDialog commonDialog = CommonDialog.show(getContext(), params);
            // Restarting the scanner on dismiss lets the user scan another bike without leaving
            // this screen.
            commonDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override public void onDismiss(DialogInterface dialog) {
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag("FullScannerFragment");
                    if (fragment != null) {
                        ((FullScannerFragment) fragment).setupScanner();
                    }
                }
            });
        } else {
            UnlockBikeActivity.launchFrom(GetBikeCodeActivity.this.getContext(), bike);
        }
    }

    @Deprecated private void setResultAndFinish(String bikeCode) {
        Intent data = new Intent();
        data.putExtra("bike_code", bikeCode);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Returns RESULT_OK with both the code string and the Bike under "parcelable_bike", then
     * finishes, so a caller using startActivityForResult can read either extra.
     */
    private void setResultAndFinish(@NonNull Bike bike) {
        Intent data = new Intent();
        data.putExtra("bike_code", bike.code);
        data.putExtra("parcelable_bike", bike);
        setResult(RESULT_OK, data);
        finish();
    }
}
