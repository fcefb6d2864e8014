/*
 * Scans QR codes with the camera, turns each scan into a bike code, looks the bike up through
 * ApiClient and passes the first match to the host activity through FragmentCommunicateListener.
 * onAttach binds the listener, onCreate restores camera settings and reads the purpose argument,
 * afterViews builds the scanner view and wires the controls, and onResume and onPause start and
 * stop the camera. Each dialog opened from this screen stops the camera first and restarts it
 * through setupScanner when dismissed. The purpose value picks titles, labels and help behaviour,
 * and decides whether the billing-method selector appears; choosing a method stores the rule in
 * BikeManager and on any current order.
 */
package com.renladex.bike.ui.unlock;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.api.volleyresponse.GetBikesResponse;
import com.renladex.bike.model.request.Bike;
import com.renladex.bike.model.response.RentalBillingRules;
import com.renladex.bike.settings.FranchiseeManager;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.dialog.BikeMthodDialog;
import com.renladex.bike.ui.dialog.HelpDialogFragment;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.util.BikeCodeUtil;
import com.renladex.bike.util.GlobalStuff;
import com.bratarel.loginlib.ui.BaseFragment;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.DialogUtil;
import com.bratarel.loginlib.util.ListUtil;

import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.core.ViewFinderView;
import me.dm7.barcodescanner.zbar.BarcodeFormat;
import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

import rx.functions.Action1;

public class FullScannerFragment extends BaseFragment implements ZBarScannerView.ResultHandler {
  private final static int REQUEST_CODE_INPUT_BIKE_CODE = GlobalStuff.getFreshInt();

  static final String TAG = FullScannerFragment.class.getSimpleName();

  @Deprecated private static final String INTENT_KEY_SCAN_RESULT = "scan_result";

  /**
   * Bundle keys that onCreate reads to restore flash, auto-focus, selected barcode formats and
   * camera id.
   */
  private static final String FLASH_STATE = "FLASH_STATE";
  private static final String AUTO_FOCUS_STATE = "AUTO_FOCUS_STATE";
  private static final String SELECTED_FORMATS = "SELECTED_FORMATS";
  private static final String CAMERA_ID = "CAMERA_ID";

  /**
   * if need preview scanner camera after handle a result
   */
  private static final boolean RESUME_PREVIEW_AFTER_HANDLE_RESULT = true;

  private ZBarScannerView mScannerView;

  /**
   * Stays -1 unless a saved state holds another id; handed unchanged to every startCamera call.
   */
  private int mCameraId = -1;
  /**
   * Mirrors the torch checkbox; stopScanner unchecks the box, which drives this back to false
   * before the camera restarts.
   */
  private boolean mFlash;
  private boolean mAutoFocus;
  private ArrayList<Integer> mSelectedIndices;

  private TextView tvTitle;
  private TextView tvInputCode;
  private CheckBox cbTorch;
  private View helpView;
  private View cropViewGrid;
  private View previewMask;

  private View bikeMethod;

  /**
   * The host activity, cast in onAttach; receives a found bike and the request to switch to manual
   * code entry.
   */
  private FragmentCommunicateListener mFragmentListener;

  /**
   * 单车编号输入目的
   */
  private int mPurpose;

  /**
   * The purpose is stored under "bike_code_purpose" and read back in onCreate, defaulting to 0;
   * setupViews treats 1 to 4 differently, and only 1 can show the billing selector.
   */
  public static FullScannerFragment newInstance(int purpose) {
    FullScannerFragment fragment = new FullScannerFragment();
    Bundle args = new Bundle();
    args.putInt("bike_code_purpose", purpose);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    // Failing at attach time means later calls on mFragmentListener run without a null check.
    try {
      mFragmentListener = (FragmentCommunicateListener) context;
    } catch (ClassCastException e) {
      throw new ClassCastException(context + " must implement FragmentCommunicateListener");
    }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without saved state the camera starts with flash off, auto-focus on and id -1.
    if (savedInstanceState != null) {
      // recover camera state
      mFlash = savedInstanceState.getBoolean(FLASH_STATE, false);
      mAutoFocus = savedInstanceState.getBoolean(AUTO_FOCUS_STATE, true);
      mSelectedIndices = savedInstanceState.getIntegerArrayList(SELECTED_FORMATS);
      mCameraId = savedInstanceState.getInt(CAMERA_ID, -1);
    } else {
      mFlash = false;
      mAutoFocus = true;
      mSelectedIndices = null;
      mCameraId = -1;
    }

    // init arguments
    mPurpose = (getArguments() != null) ? getArguments().getInt("bike_code_purpose", 0) : 0;
  }

  @Override protected int layoutId() {
    return R.layout.activity_full_scanner;
  }

  @Override protected void afterViews() {
    cropViewGrid = findViewById(R.id.capture_crop_view_grid);
    ViewGroup contentFrame = (ViewGroup) rootView.findViewById(R.id.content_frame);
    // The anonymous subclass supplies EmptyViewFinderView, so the library paints no frame of its
    // own and only the layout's overlay views show over the preview.
    mScannerView = new ZBarScannerView(getContext()) { // Programmatically initialize the scanner view
      @Override
      protected IViewFinder createViewFinderView(Context context) {
        return new EmptyViewFinderView(context);
      }
    };
    // Must run after mScannerView is assigned; earlier, its null check would skip setFormats and
    // leave the format list unset.
    setupFormats();
    contentFrame.addView(mScannerView);

    // setupViews has to come first because ifHasOrderOrFromBtHideBillingType uses bikeMethod and
    // fires btn_once_time's click listener, both set up there.
    setupViews();

    ifHasOrderOrFromBtHideBillingType();
  }

  @Override public void onResume() {
    super.onResume();

    // The handler is bound again on every resume, before the camera starts, so scans reach
    // handleResult.
    mScannerView.setResultHandler(this);//绑定handler
    mScannerView.startCamera(mCameraId);
    mScannerView.setFlash(mFlash);
    mScannerView.setAutoFocus(mAutoFocus);
    // previewMask is made visible in onPause and hidden 500 ms after the camera starts, covering
    // the flicker while the preview begins.
    previewMask.postDelayed(new Runnable() {
      @Override public void run() {//摄像头缩放时避免一段时间的闪屏
        previewMask.setVisibility(View.INVISIBLE);
      }
    }, 500);
    // Posting waits for layout so getHeight is real; with a height of 600 the grid slides from
    // y=-600 to 0 over 5000 ms and restarts from the top forever.
    cropViewGrid.post(new Runnable() {
      @Override public void run() {
        int height = cropViewGrid.getHeight();
        ObjectAnimator anim = ObjectAnimator.ofFloat(cropViewGrid, "y", -height, 0).setDuration(
            5000);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setRepeatCount(ObjectAnimator.INFINITE);
        anim.setRepeatMode(ObjectAnimator.RESTART);
        anim.start();
      }
    });
  }

  @Override public void onPause() {
    super.onPause();

    // Showing the mask before stopping means the next resume begins covered until its 500 ms delay
    // passes.
    previewMask.setVisibility(View.VISIBLE);
    stopScanner();
  }

  /**
   * Hides the billing selector when a current order exists with a status other than Pending, or
   * when the purpose is not 1. Example: purpose 1 with no order, or with a Pending order, shows
   * it; purpose 2 hides it. When shown, callOnClick runs btn_once_time's listener so a rule is set
   * at once.
   */
  private void ifHasOrderOrFromBtHideBillingType() {
    if ((BikeManager.getInstance().getCurOrder() != null
        && BikeManager.getInstance().getCurOrder().status != OrderStatus.Pending)
        || mPurpose != 1) {
      bikeMethod.setVisibility(View.GONE);
      rootView.findViewById(R.id.icon_bike_scan).setVisibility(View.VISIBLE);
    } else {
      rootView.findViewById(R.id.btn_once_time).setSelected(true);
      rootView.findViewById(R.id.btn_package).setSelected(false);
      bikeMethod.setVisibility(View.VISIBLE);
      rootView.findViewById(R.id.icon_bike_scan).setVisibility(View.GONE);
      rootView.findViewById(R.id.btn_once_time).callOnClick();
    }
  }

  /**
   * The result handler runs once per decoded code; the preview is resumed later by the delayed
   * call at the end of this method.
   */
  @Override public void handleResult(Result rawResult) {
    // Sound failures are swallowed so a missing ringtone never stops the code from being handled.
    try {
      Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
      Ringtone ringtone =
          RingtoneManager.getRingtone(getContext().getApplicationContext(), notification);
      ringtone.play();
    } catch (Exception e) {
    }
    // Wait 2 seconds to resume the preview.
    DebugLog.d("Contents = " + rawResult.getContents() + ", Format = " + rawResult.getBarcodeFormat().getName());
    String result = rawResult.getContents();
    String bikeCode = BikeCodeUtil.parseBikeCodeFromScanResult(result);
    // A null or empty bike code shows an invalid-code dialog whose OK button finishes the
    // activity.
    if (!TextUtils.isEmpty(bikeCode)) {
      requestBike(bikeCode);
    } else {
      DialogUtil.showDialogOk(getContext(), getString(R.string.dialog_title_invalid_bike_code),
          getString(R.string.P0_4_D2_3), false, new View.OnClickListener() {
            @Override public void onClick(View v) {
              getActivity().finish();
            }
          });
    }
    // The constant is true, so the preview resumes 2000 ms later in every case, even while the
    // lookup or a dialog is still open.
    if (RESUME_PREVIEW_AFTER_HANDLE_RESULT) {
      mScannerView.postDelayed(new Runnable() {
        @Override public void run() {
          mScannerView.resumeCameraPreview(FullScannerFragment.this);
        }
      }, 2000);
    }
  }

  /**
   * Shows a loading dialog, then asks the API for bikes matching this code; both callbacks dismiss
   * the loading dialog first.
   */
  private void requestBike(String bikeCode) {
    showLoadingDialog(getContext());
    Bike params = new Bike();
    params.bikeCode = bikeCode;
    ApiClient.requestGetBikes(new Object(), params)
        .subscribe(new Action1<GetBikesResponse>() {
          @Override public void call(GetBikesResponse getBikesResponse) {
            dismisLoading();
            com.renladex.bike.model.response.Bike bike = ListUtil.getFirst(getBikesResponse.data.items);
            // A null first item is treated as an unknown bike code.
            if (bike != null) {
              mFragmentListener.onScanBikeCodeSuccess(bike);
            } else {
              // The camera is stopped while the message is up; dismissing the dialog restarts it
              // through setupScanner, so the user can scan another bike.
              stopScanner();
              CommonDialog.Params dialogParams = CommonDialog.paramsBuilder(getContext())
                  .setCancelable(false)
                  .setMessage("单车编号不存在，请尝试开锁其他单车")
                  .setOkButton("我知道了", new View.OnClickListener() {
                    @Override public void onClick(View v) {

                    }
                  }).build();
              CommonDialog.show(getContext(), dialogParams)
                  .setOnDismissListener(dialog -> setupScanner());
            }
          }
        }, new Action1<Throwable>() {
          // On a request error the OK button finishes the activity if it is still attached, and
          // the dismiss listener still calls setupScanner.
          @Override public void call(Throwable throwable) {
            dismisLoading();
            stopScanner();
            CommonDialog.Params dialogParams = CommonDialog.paramsBuilder(getContext())
                .setCancelable(false)
                .setMessage("发生错误，请稍后重试")
                .setOkButton("我知道了", new View.OnClickListener() {
                  @Override public void onClick(View v) {
                    if (getActivity() != null) {
                      getActivity().finish();
                    }
                  }
                }).build();
            CommonDialog.show(getContext(), dialogParams)
                .setOnDismissListener(dialog -> setupScanner());
          }
        });
  }

  private void setupFormats() {
    // Only QR codes are decoded; any other barcode type is ignored by the scanner.
    List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
    formats.add(BarcodeFormat.QRCODE);

    if (mScannerView != null) {
      mScannerView.setFormats(formats);
    }
  }

  /**
   * Counterpart of stopScanner used by every dialog dismiss listener; it restarts with the stored
   * id, flash and focus, and flash is false here after stopScanner.
   */
  public void setupScanner() {
    // start camera
    mScannerView.startCamera(mCameraId);
    mScannerView.setFlash(mFlash);
    mScannerView.setAutoFocus(mAutoFocus);
  }

  public void stopScanner() {
    // Unchecking the box fires the torch listener when it was on, turning mFlash and the camera
    // flash off before the camera stops.
    cbTorch.setChecked(false);
    mScannerView.stopCamera();
  }

  private void setupViews() {
    previewMask = rootView.findViewById(R.id.preview_mask);
    rootView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        getActivity().finish();
      }
    });
    bikeMethod = rootView.findViewById(R.id.bike_method);
    cbTorch = (CheckBox) rootView.findViewById(R.id.check_box_scan_torch);
    cbTorch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

      @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Comparing with mFlash skips redundant work when the box is set to the state already
        // held; otherwise the label flips and the flash follows.
        if (mFlash != isChecked) {
          mFlash = isChecked;
          buttonView.setText(isChecked ? R.string.P1_2_1_S2_1 : R.string.P1_2_S1_1);
          mScannerView.setFlash(mFlash);
        }
      }
    });

    tvTitle = (TextView) rootView.findViewById(R.id.llloginsdk_nav_title);
    helpView = rootView.findViewById(R.id.help);
    tvInputCode = (TextView) rootView.findViewById(R.id.btn_input_code);

    // help on packages
    rootView.findViewById(R.id.tv_how_to_package).setOnClickListener(v -> {
      stopScanner();
      HelpDialogFragment.showDialog(getFragmentManager(), R.drawable.help_package_bike, getString(R.string.i_konw), null)
          .setOnDismissListener(dialog -> setupScanner());
    });
    tvInputCode.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        mFragmentListener.showInputBikeCodeFragment();
      }
    });
    // Looks up the rule for the ongoing franchisee from MainActivity's billing rules, passing 2
    // and false as they stand; items stays null when no rules are loaded. The rule becomes
    // BikeManager's current rule, and its code is copied onto the current order if one exists.
    rootView.findViewById(R.id.btn_once_time).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        RentalBillingRules rbr = MainActivity.getInstance().getRentaBillingRules();
        List<RentalBillingRules.Item> items = null;
        if (rbr != null) {
          items = rbr.items;
        }
        long fid = FranchiseeManager.getInstance().getOnGoingFranchiseeId();
        BikeManager.getInstance().setCurRentalBillingRule(
            RentalBillingRules.getRentalBillingRule(items, fid, 2,
                false));
        if (BikeManager.getInstance().getCurOrder() != null) {
          BikeManager.getInstance().getCurOrder().billingCode =
              BikeManager.getInstance().getCurRentalBillingRules().code;
        }
        ((TextView) rootView.findViewById(R.id.btn_package)).setText(R.string.P1_0_4_S1_2);
        rootView.findViewById(R.id.btn_once_time).setSelected(true);
        rootView.findViewById(R.id.btn_package).setSelected(false);
        ((TextView) rootView.findViewById(R.id.btn_package)).setCompoundDrawablesWithIntrinsicBounds(
            null, null,
            ContextCompat.getDrawable(getContext(), R.drawable.scan_bike_method_arrow_normal),
            null);
      }
    });
    // Stops the camera, then offers the rules returned by getEnableAndExCludeRules; dismissing the
    // dialog restarts the camera.
    rootView.findViewById(R.id.btn_package).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        stopScanner();
        BikeMthodDialog.showDialog(getFragmentManager(),
            (ArrayList<RentalBillingRules.Item>) RentalBillingRules.getEnableAndExCludeRules(
                MainActivity.getInstance().getRentaBillingRules().items),
            new BikeMthodDialog.ButtonOnClickListener() {
              @Override public void onClickConfirm(RentalBillingRules.Item rule) {
                // A null rule or a single-bike billing code falls back to the once-time button,
                // which selects the single-ride rule again.
                if (rule != null && !BikeManager.billingCodeIsSingleBike(rule.code)) {
                  if (BikeManager.getInstance().getCurOrder() != null) {
                    BikeManager.getInstance().getCurOrder().billingCode = rule.code;
                  }
                  // A package choice updates the order's billing code and the current rule, then
                  // shows the rule name with the selected arrow.
                  BikeManager.getInstance().setCurRentalBillingRule(rule);
                  rootView.findViewById(R.id.btn_once_time).setSelected(false);
                  rootView.findViewById(R.id.btn_package).setSelected(true);
                  ((TextView) rootView.findViewById(R.id.btn_package)).setText(rule.name);
                  ((TextView) rootView.findViewById(R.id.btn_package)).setCompoundDrawablesWithIntrinsicBounds(
                      null, null, ContextCompat.getDrawable(getContext(),
                          R.drawable.scan_bike_method_arrow_select), null);
                } else {
                  rootView.findViewById(R.id.btn_once_time).callOnClick();
                }
              }

              @Override public void onClickCancel() {
                // Cancelling also falls back to the once-time rule, so a closed dialog never
                // leaves the package choice half applied.
                rootView.findViewById(R.id.btn_once_time).callOnClick();
              }
            }).setOnDismissListener(dialog -> setupScanner());
      }
    });

    // Purposes 1 and 2 share the unlock title and an unlock help dialog, and 2 also swaps in the
    // bt scan icon; 3 shows the charge title and a help view with no click action; 4 and every
    // other value hide the help view and show the bt icon.
    switch (mPurpose) {
      case 1:
      case 2:
        tvTitle.setText(R.string.P1_0_4_S1_4);
        tvInputCode.setText(R.string.P1_2_1_S1_1);
        helpView.setVisibility(View.VISIBLE);
        helpView.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View view) {
            stopScanner();
            HelpDialogFragment.showDialog(getFragmentManager(), R.drawable.dialog_help_unlock_qr_bike, getString(R.string.P0_4_D2_3), null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                  @Override public void onDismiss(DialogInterface dialog) {
                    setupScanner();
                  }
                });
          }
        });
        if(mPurpose == 2){
          ((ImageView) rootView.findViewById(R.id.icon_bike_scan)).setImageResource(
              R.drawable.icon_bike_scan_bt);
        }
        break;
      case 3:
        tvTitle.setText(R.string.title_scan_to_charge);
        tvInputCode.setText(R.string.P1_2_S1_2);
        helpView.setVisibility(View.VISIBLE);
        helpView.setOnClickListener(null);
        break;
      case 4:
        //修改页头
        Activity activity = getActivity();
        // Purpose 4 takes its title from the hosting GetBikeCodeActivity; an empty newTitle keeps
        // the layout's title.
        if (activity != null && activity instanceof GetBikeCodeActivity) {
          String newTitle = ((GetBikeCodeActivity) activity).newTitle;
          if (!TextUtils.isEmpty(newTitle)) {
            tvTitle.setText(newTitle);
          }
        }
        tvInputCode.setText(R.string.P1_2_S1_2);
        helpView.setVisibility(View.INVISIBLE);
        ((ImageView) rootView.findViewById(R.id.icon_bike_scan)).setImageResource(
            R.drawable.icon_bike_scan_bt);
        break;
      // Any purpose outside 1 to 4, including the default 0, gets the generic scan title.
      default:
        tvTitle.setText(R.string.title_scan_bike_code);
        tvInputCode.setText(R.string.P1_2_S1_2);
        helpView.setVisibility(View.INVISIBLE);
        ((ImageView) rootView.findViewById(R.id.icon_bike_scan)).setImageResource(
            R.drawable.icon_bike_scan_bt);
    }
  }

  /**
   * A view finder whose onDraw does nothing, so the scanner view draws no frame, mask or laser
   * over the camera preview; its two constructors only pass through to ViewFinderView.
   */
  private static class EmptyViewFinderView extends ViewFinderView {

    public EmptyViewFinderView(Context context) {
      super(context);
    }

    public EmptyViewFinderView(Context context, AttributeSet attrs) {
      super(context, attrs);
    }

    @Override public void onDraw(Canvas canvas) {

    }
  }
}
