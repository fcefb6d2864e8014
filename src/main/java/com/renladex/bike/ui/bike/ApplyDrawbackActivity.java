/*
 * Lets the user request a refund of a fine. The bike number, order number, fine id and amount come
 * from the launching Intent. Each photo is taken with the camera, compressed and uploaded, and the
 * commit posts a Refund carrying the uploaded URLs and an optional remark. mPhotoList holds the
 * uploaded URLs, and mMapPathUrl maps each local photo path to its URL so the picker's remove
 * action can find the URL to drop. Each add or remove sets the commit button enabled exactly when
 * the URL list is non-empty. After a successful post, a non-cancelable dialog's OK button closes
 * the screen.
 */
package com.renladex.bike.ui.bike;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyrequest.UploadImageRequest;
import com.renladex.bike.api.volleyresponse.UploadFileResponse;
import com.renladex.bike.bundle.MapBundler;
import com.renladex.bike.bundle.StringArrayBundler;
import com.renladex.bike.model.enums.RefundReferenceKind;
import com.renladex.bike.model.request.Refund;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.weight.CharacterEditext;
import com.renladex.bike.ui.weight.PickPictureLayout;
import com.renladex.bike.util.BitmapUtil;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.Util;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jakewharton.rxbinding.view.RxView;
import com.bratarel.loginlib.model.response.ResponseModel;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.DialogUtil;
import com.bratarel.loginlib.util.ToastUtil;

import icepick.State;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 申请退款
 */
public class ApplyDrawbackActivity extends BaseUiActivity {

  @BindView(R.id.pplPhoto) PickPictureLayout mPPLPhoto;
  @BindView(R.id.etRemark) CharacterEditext mETRemark;
  @BindView(R.id.btn_commit) TextView mTVCommit;
  @BindView(R.id.tvPhoneNumber) TextView mTVPhoneNumber;
  @BindView(R.id.tvOrderNO) TextView mTVOrderNO;
  @BindView(R.id.tvBikeNO) TextView mTVBikeNO;
  @BindView(R.id.llCallService) LinearLayout mLLCallService;

  /**
   * Matched in onActivityResult to recognise the camera result started by the picker's add action.
   */
  private final int REQUESTCODE_TAKEPHOTO = 3;
  /**
   * These three fields are annotated for Icepick state saving, with custom bundlers for the map
   * and list types.
   */
  @State File mPhotoPath;
  @State(MapBundler.class) Map<String, String> mMapPathUrl = new HashMap<>();
  @State(StringArrayBundler.class) List<String> mPhotoList = new ArrayList<>();

  private static final String EXTRA_BIKE_NO = "extra_bike_no";
  private static final String EXTRA_ORDER_NO = "extra_order_no";
  private static final String EXTRA_FINE_ID = "extra_fine_id";
  private static final String EXTRA_FINE_AMOUNT = "extra_fine_amount";
  private String mBikeNO;
  private String mOrderNO;
  private long mFineId;
  private double mFineAmount;
  /**
   * Starts the screen without extras, so the fine id and amount read as 0 and the bike and order
   * numbers as null.
   */
  public static void launchFrom(Context context) {
    Intent intent = new Intent(context, ApplyDrawbackActivity.class);
    context.startActivity(intent);
  }
  public static void launchFrom(Context context, String bikeNO, String orderNO, long fineId, double fineAmount) {
    Intent intent = new Intent(context, ApplyDrawbackActivity.class);
    intent.putExtra(EXTRA_BIKE_NO, bikeNO);
    intent.putExtra(EXTRA_ORDER_NO, orderNO);
    intent.putExtra(EXTRA_FINE_ID, fineId);
    intent.putExtra(EXTRA_FINE_AMOUNT, fineAmount);
    context.startActivity(intent);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_apply_drawback);
    ButterKnife.bind(this, this);
    if (getIntent() != null) {
      mBikeNO = getIntent().getStringExtra(EXTRA_BIKE_NO);
      mOrderNO = getIntent().getStringExtra(EXTRA_ORDER_NO);
      // Missing extras fall back to 0 and 0.0, which are then sent as the refund's id "0" and
      // amount.
      mFineId = getIntent().getLongExtra(EXTRA_FINE_ID, 0);
      mFineAmount = getIntent().getDoubleExtra(EXTRA_FINE_AMOUNT, 0d);
    }
    initView();
  }

  private void initView() {
    navigationBar.setTitleText(R.string.apply_drawback_title);
    mTVBikeNO.setText(mBikeNO);
    mTVOrderNO.setText(mOrderNO);
    mETRemark.setMax(140);
    // The file returned by takePhoto is kept so onActivityResult knows where the captured image
    // was written.
    mPPLPhoto.setAddclickListsner(v -> mPhotoPath = takePhoto(REQUESTCODE_TAKEPHOTO));
    mPPLPhoto.setRemoveClickListener(v -> {//移除数据
      // The URL is looked up through the map before the map entry is removed; reversing these two
      // lines would make the lookup return null and leave the URL in the list.
      mPhotoList.remove(mMapPathUrl.get(v.getTag()));
      mMapPathUrl.remove(v.getTag());
      mTVCommit.setEnabled(mPhotoList.size() > 0);
    });
    // throttleFirst ignores further taps within 400 ms of the first one, so a quick double tap
    // does not post twice.
    RxView.clicks(mTVCommit).throttleFirst(400L, TimeUnit.MILLISECONDS)
        .subscribe(aVoid -> onClickCommit());
    String tel = AppSettings.getInstance().getAppSettings().tel;
    if (!TextUtils.isEmpty(tel)) {
      mTVPhoneNumber.setText(tel);
    }else {
      // With no service number configured, the whole call-service row is hidden instead of showing
      // an empty number.
      mLLCallService.setVisibility(View.GONE);
    }
    RxView.clicks(mTVPhoneNumber).throttleFirst(400L, TimeUnit.MILLISECONDS)
        .subscribe(aVoid -> Util.callServiceTel(getContext()));
  }

  /**
   * Refuses to submit without at least one uploaded photo; otherwise builds the Refund and posts
   * it behind a loading dialog.
   */
  private void onClickCommit() {
    if (mPhotoList.size() <= 0) {
      DialogUtil.showDialogOk(getContext(), getString(R.string.apply_drawback_need_photo),
          getString(R.string.P0_4_D2_3), true, null);
    } else {
      String remark = null;
      if (mETRemark.getEditext() != null && mETRemark.getEditext().getText() != null) {
        remark = mETRemark.getEditext().getText().toString();
      }
      // The fine id is sent as a string with kind Bill, and the amount is formatted by
      // doubleWithTwoTrailZero.
      Refund refund =
          Refund.newInstance(String.valueOf(mFineId), RefundReferenceKind.Bill,
              NumericUtil.doubleWithTwoTrailZero(mFineAmount), remark, mPhotoList);
      showLoadingDialog(getContext());
      ApiClient.requestPostRefund(getContext().toString(), refund).subscribe(new Action1<ResponseModel>() {
        @Override public void call(ResponseModel responseModel) {
          // A null response only dismisses the loading dialog, with no message and no dialog
          // shown.
          if (responseModel == null) {
            dismisLoading();
          } else {
            dismisLoading();
            //提交成功后 弹出dialog
            final CommonDialog.Params params = new CommonDialog.Params.Builder(getContext())
                    .setCancelable(false).setTitle(R.string.toast_submit_success)
                    .setMessage(R.string.portage_pay_succeed_tips)
                    .setOkButton(R.string.confirm, view -> {
                      // The dialog cannot be cancelled, so this OK button is the only way it
                      // leaves, and it also finishes the screen.
                      finish();
            }).build();
            CommonDialog.show(ApplyDrawbackActivity.this.getContext(), params);

          }
        }
      }, new Action1<Throwable>() {
        @Override public void call(Throwable throwable) {
          // On failure, the loading dialog is dismissed and the throwable's message is shown as a
          // toast; the screen stays open so the user can retry.
          ThrowableExtension.printStackTrace(throwable);
          dismisLoading();
          ToastUtil.showToast(throwable.getMessage());
        }
      });
    }
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only a successful result for this request code triggers compression and upload; a cancelled
    // capture changes nothing.
    if (requestCode == REQUESTCODE_TAKEPHOTO && resultCode == RESULT_OK) {//压缩图片
      // Compression is subscribed on the io scheduler. The flatMap runs on the main thread,
      // because it touches views and shows the loading dialog.
      BitmapUtil.compressBitmapObservable(getContext(), mPhotoPath.getPath()).subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread()).flatMap(new Func1<String, Observable<UploadFileResponse>>() {
        @Override public Observable<UploadFileResponse> call(String compressFilePath) {//加载上传的照片
          DebugLog.v("压缩后的照片路径: " + compressFilePath);
          // mPhotoPath is replaced by the compressed file. The thumbnail, the map key and the
          // failure cleanup below all use this compressed path.
          mPhotoPath = new File(compressFilePath);
          mPPLPhoto.addFile(compressFilePath);
          UploadImageRequest request = new UploadImageRequest();
          List<File> files = new ArrayList<>();
          files.add(mPhotoPath);
          // The loading dialog shown here is dismissed by both the success and the error callback.
          showLoadingDialog(getContext());
          return ApiClient.requestUploadImage(request, files);
        }
      })

          .subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Action1<UploadFileResponse>() {
            @Override public void call(UploadFileResponse uploadFileResponse) {
              // The URL is appended to the list and mapped under the same compressed path that was
              // handed to addFile.
              mPhotoList.add(uploadFileResponse.data.url);
              mMapPathUrl.put(mPhotoPath.getPath(), uploadFileResponse.data.url);
              dismisLoading();
              mTVCommit.setEnabled(mPhotoList.size() > 0);
            }
          }, new Action1<Throwable>() {
            @Override public void call(Throwable throwable) {
              // A failed upload removes the thumbnail for this path, so the picker only keeps
              // photos that have a URL.
              mPPLPhoto.removeUrl(mPhotoPath.getPath());
              ToastUtil.showToast(throwable.getMessage());
              dismisLoading();
            }
          });
    }
  }
}
