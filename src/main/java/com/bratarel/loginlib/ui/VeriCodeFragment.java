/*
 * A screen where the user types an image captcha, requests an SMS or voice verification code for a
 * mobile number, and then submits the six-character code to the server before moving on to a
 * password step. onCreateView binds the views and Rx listeners, and the Next button is enabled
 * only while the captcha field is non-empty and the code field holds exactly six characters. A
 * countdown runs through TimeHandler and startCountBack, which pass the remaining seconds to each
 * other once per second. The countdown resumes from a timestamp stored in shared preferences for
 * each mobile and business kind. Network callbacks from SDKApiClient dismiss the loading dialog
 * and drive the voice-code panel through showVerifyState, and the captcha bitmap is fetched with
 * Volley, written to a cache file and shown in the drawee view.
 */
package com.bratarel.loginlib.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.util.DiskCacheUtil;
import com.renladex.bike.util.StringUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.api.ResponseErrorHandler;
import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.api.request.ApiRequest;
import com.bratarel.loginlib.api.request.ImageVeriCodesRequest;
import com.bratarel.loginlib.model.enums.MemberVeriCodeBusinessKind;
import com.bratarel.loginlib.model.enums.MemberVeriCodeKind;
import com.bratarel.loginlib.model.request.VeriCodes;
import com.bratarel.loginlib.model.response.ValidateVeriCodesResponse;
import com.bratarel.loginlib.model.response.VeriCodesResponse;
import com.bratarel.loginlib.ui.widget.ClearEditText;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.SDKSharedPreferencesUtil;
import com.bratarel.loginlib.util.StringUtils;
import com.bratarel.loginlib.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VeriCodeFragment extends BaseUiFragment implements View.OnClickListener {

  public static final String TAG = "VeriCodeFragment";
  /**
   * Also the length cap set on the captcha field through an InputFilter in onCreateView.
   */
  public static final int MAX_IMAGE_VERI_CODES_LENGTH = 6;
  /**
   * Exact length the code field must have for Next to be enabled; onClickNext separately rejects a
   * trimmed code shorter than 6.
   */
  private static final int VALID_VERI_CODE_LENGTH = 6;
  /**
   * Length of the resend lock in seconds, and the value count is reset to when it reaches zero.
   */
  private static final int COUNT_DOWN_SECONDS = 120;

  private String mobile;
  private MemberVeriCodeBusinessKind businessKind;

  /**
   * Both flags are written by the text-change subscriptions, and enableNextBtn requires both to be
   * true.
   */
  private boolean isValidVeriCode;
  private boolean isValidImageVeriCode;

  private View nextStepBtn;
  private TextView btn_vfcode;

  private EditText veriCodeField;
  private TextView introductionView;

  private Handler handler = new TimeHandler();
  /**
   * The next number startCountBack will post; it is decremented after every post, so it always
   * runs one ahead of what the button shows.
   */
  private int count = COUNT_DOWN_SECONDS;

  private RelativeLayout mRLImageVerify;
  private SimpleDraweeView mSDVVerifyImage;
  private ImageView mIVRefreshImageVerify;
  private EditText mETImgVerifyField;

  /**
   * The states drive only the visibility and text of the voice-code panel; NONE and SENDING both
   * hide it.
   */
  private enum VerifySendState {
    NONE, NO_RECEIVE_SMS, SENDING, SENT_VOICE
  }

  /**
   * Becomes true once a code was sent or a countdown was resumed; only then do request failures
   * reveal the voice option.
   */
  private boolean shouldShowVoiceVerify;
  private LinearLayout mLLVoiceVerify;
  private TextView mTVSendVerifyTip;
  private TextView mTVSendVoiceVerify;
  /**
   * The flag lives on the fragment instance, so a later onCreateView on the same instance skips
   * the captcha fetch and the keyboard pop-up.
   */
  private boolean firstLoadImageVerify = true;

  /**
   * The argument keys used here must match the ones read back in onCreate.
   */
  public static VeriCodeFragment newInstance(String mobile, MemberVeriCodeBusinessKind businessKind) {
    VeriCodeFragment f = new VeriCodeFragment();
    Bundle b = new Bundle();
    b.putString("mobile", mobile);
    b.putSerializable("businessKind", businessKind);
    f.setArguments(b);
    return f;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle args = getArguments();
    // The fragment cannot work without its arguments, so creating it without newInstance fails
    // right away.
    if (args == null) throw new IllegalArgumentException("need mobilenumber");

    mobile = args.getString("mobile");
    businessKind = (MemberVeriCodeBusinessKind) args.getSerializable("businessKind");
  }

  @Override public void onStart() {
    super.onStart();
    // Focus starts on the captcha field, because a captcha must be entered before any code can be
    // requested.
    if (mETImgVerifyField != null) {
      mETImgVerifyField.requestFocus();
    }
    if (veriCodeField != null) {
      veriCodeField.clearFocus();
    }
    // The cast assumes the layout's code field is a ClearEditText; a null field is simply skipped.
    ClearEditText cet = (ClearEditText) veriCodeField;
    if (cet != null) {
      cet.setClearVisiable(false);
    }
  }

  @Override public void onDestroy() {
    // Drops pending countdown ticks and the delayed keyboard post, so the handler stops touching
    // the views of this fragment.
    handler.removeCallbacksAndMessages(null);
    super.onDestroy();
  }

  private void startCountBack() {
    // 循环倒数
    Message msg = Message.obtain();
    msg.arg1 = count;
    handler.sendMessageDelayed(msg, 1000);
    if (count == 0) {
      count = COUNT_DOWN_SECONDS;
    }
    count--;
  }

  private long secondsSinceLastVeriCode() {
    // Seconds elapsed since the stored send time for this mobile and business kind, found by
    // subtracting the stored millisecond timestamp from the current wall-clock time.
    long lastVeriCodeTimestamp = SDKSharedPreferencesUtil.getVeriCodeTimestamp(getActivity(), mobile, businessKind);
    return TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - lastVeriCodeTimestamp);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = super.onCreateView(inflater, container, savedInstanceState);
    // The layout is inflated into the base class's containerView, and the base view v is what gets
    // returned.
    View contentView = inflater.inflate(R.layout.llloginsdk_fragment_register_second, containerView);
    veriCodeField = (EditText) contentView.findViewById(R.id.veriCodeField);
    introductionView = (TextView) contentView.findViewById(R.id.introductionView);
    btn_vfcode = (TextView) contentView.findViewById(R.id.tv_countdown);
    nextStepBtn = contentView.findViewById(R.id.nextClick);
    nextStepBtn.setOnClickListener(this);

    // 标题初始化
    int titleResId = businessKind == MemberVeriCodeBusinessKind.SignUp ? R.string.llloginsdk_register : R.string.P0_5_S1_1;
    navigationBar.setTitleText(titleResId);

    // Each edit recomputes validity: for example, 5 characters gives false and 6 gives true, and
    // the Next button is re-evaluated every time.
    RxTextView.textChanges(veriCodeField)
        .map(charSequence -> charSequence.length() == VALID_VERI_CODE_LENGTH)
        .subscribe(validLength -> {
          isValidVeriCode = validLength;
          enableNextBtn();
        });

    // 获取验证码按钮事件监听
    RxView.clicks(btn_vfcode)
        .throttleFirst(500, TimeUnit.MILLISECONDS)
        .subscribe(l -> {
          requestPostVeriCodes(mobile, businessKind, MemberVeriCodeKind.SMS);
        });

    // 语音验证码
    mLLVoiceVerify = (LinearLayout) contentView.findViewById(R.id.llVoiceVerify);
    mTVSendVerifyTip = (TextView) contentView.findViewById(R.id.tvSendVerifyTip);
    mTVSendVoiceVerify = (TextView) contentView.findViewById(R.id.tvSendVoiceVerify);
    // The voice link is visible only in the NO_RECEIVE_SMS state, so this path opens up after a
    // countdown ends or after a failed request.
    mTVSendVoiceVerify.setOnClickListener(l -> {
      requestPostVeriCodes(mobile, businessKind, MemberVeriCodeKind.Voice);
    });
    mTVSendVoiceVerify.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
    mTVSendVoiceVerify.getPaint().setAntiAlias(true);// 抗锯齿

    // 图形验证码
    mRLImageVerify = (RelativeLayout) contentView.findViewById(R.id.rlImageVerify);
    mETImgVerifyField = (EditText) contentView.findViewById(R.id.imgVerifyField);
    mSDVVerifyImage = (SimpleDraweeView) contentView.findViewById(R.id.sdvVerifyImage);
    mIVRefreshImageVerify = (ImageView) contentView.findViewById(R.id.ivRefreshImageVerify);
    // Tapping either the refresh icon or the image loads a new captcha, and both taps are
    // throttled the same way.
    RxView.clicks(mIVRefreshImageVerify).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(l -> requestImageVeriCodes());
    RxView.clicks(mSDVVerifyImage).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(l -> requestImageVeriCodes());

    InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(MAX_IMAGE_VERI_CODES_LENGTH);
    mETImgVerifyField.setFilters(new InputFilter[] { lengthFilter });
    RxTextView.textChanges(mETImgVerifyField)
        .map(charSequence -> charSequence.length() > 0)
        .subscribe(validLength -> {
          isValidImageVeriCode = validLength;
          enableNextBtn();
        });

    // 启动倒计时
    long secondsSinceLastVeriCode = secondsSinceLastVeriCode();
    // Example: a code sent 30 seconds ago gives count 90, so after one second the button shows 90
    // and stays disabled until the count runs out.
    if (secondsSinceLastVeriCode < COUNT_DOWN_SECONDS) {
      count = (int) (COUNT_DOWN_SECONDS - secondsSinceLastVeriCode);
      startCountBack();
      shouldShowVoiceVerify = true;
    }

    // 请求图形验证码
    if (firstLoadImageVerify) {
      firstLoadImageVerify = false;
      requestImageVeriCodes();
      // The keyboard is toggled after a 100 ms delay, once the view has had time to take focus.
      handler.postDelayed(() -> showKeyboard(), 100);
    }

    return v;
  }

  private void enableNextBtn() {
    nextStepBtn.setEnabled(isValidImageVeriCode && isValidVeriCode);
  }

  private void showKeyboard() {
    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    if (imm != null) {
      imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
  }

  @Override public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.nextClick) {
      onClickNext();
    }
  }

  private void onClickNext() {
    String veriCode = veriCodeField.getText().toString().trim();
    // This check repeats the button's enable rule, because the trimmed text can be shorter than
    // the raw six characters.
    if (TextUtils.isEmpty(mobile)
        || TextUtils.isEmpty(veriCode)
        || veriCode.length() < 6) {
      return;
    }

    // 符合规则，检验验证码
    requestGetVeriCodes(veriCode);
  }

  // 获取验证码 post请求
  private void requestPostVeriCodes(String mobile, MemberVeriCodeBusinessKind businessKind,
      final MemberVeriCodeKind veriCodeKind) {

    // A captcha is required by every send request, since it goes into the VeriCodes body.
    if (mETImgVerifyField.getText() == null) {
      ToastUtil.showToast(getString(R.string.please_input_image_verify_code));
      return;
    }
    String ImageVeriCode = mETImgVerifyField.getText().toString().trim();
    if (TextUtils.isEmpty(ImageVeriCode)) {
      ToastUtil.showToast(getString(R.string.please_input_image_verify_code));
      return;
    }

    showLoadingDialog(getActivity());
    // The voice panel is hidden while the request is in flight.
    showVerifyState(VerifySendState.SENDING);

    VeriCodes body;
    // The request kind picks the VeriCodes factory, and any kind other than Voice or Email is sent
    // as a mobile SMS request.
    if (veriCodeKind == MemberVeriCodeKind.Voice) {
      body = VeriCodes.newVoiceInstance(mobile, ImageVeriCode, businessKind);
    } else if (veriCodeKind == MemberVeriCodeKind.Email) {
      body = VeriCodes.newEmailInstance(mobile, ImageVeriCode, businessKind);
    } else {
      body = VeriCodes.newMobileInstance(mobile, ImageVeriCode, businessKind);
    }
    SDKApiClient.getInstance().requestPostVeriCodes(mobile, body, new ApiCallback<VeriCodesResponse>() {

      @Override public void onSuccess(Map<String, String> headers, VeriCodesResponse response) {
        dismisLoading();

        if (veriCodeKind == MemberVeriCodeKind.SMS) {
          ToastUtil.showToast(R.string.llloginsdk_vercode_tip0);
        } else if (veriCodeKind == MemberVeriCodeKind.Voice) {
          showVerifyState(VerifySendState.SENT_VOICE);
        }
        // Storing the send time lets a recreated screen resume the countdown through
        // secondsSinceLastVeriCode.
        SDKSharedPreferencesUtil.saveVeriCodeTimestamp(getActivity(), mobile, businessKind, System.currentTimeMillis());
        startCountBack();
        shouldShowVoiceVerify = true;
      }

      @Override public void onApiStatusCode(int statusCode, Map<String, String> headers, String apiStatusMessage) {
        dismisLoading();

        ResponseErrorHandler.showApiStatusToast(statusCode, apiStatusMessage);
        // Failures show the voice option only after an earlier successful send or a resumed
        // countdown.
        if (shouldShowVoiceVerify) showVerifyState(VerifySendState.NO_RECEIVE_SMS);
      }

      @Override public void onFailure(int statusCode, Map<String, String> headers, Throwable throwable, String responseString) {
        dismisLoading();

        ResponseErrorHandler.showNetworkFailureToast(statusCode, throwable);
        if (shouldShowVoiceVerify) showVerifyState(VerifySendState.NO_RECEIVE_SMS);
      }
    });
  }

  // 获取模拟验证码
  @SuppressWarnings("unused")
  private void requestMockVeriCode() {
    SDKApiClient.getInstance().getMockVeriCode(mobile, businessKind, new Response.Listener<JSONObject>() {
      @Override public void onResponse(JSONObject response) {
        //auto input
        try {
          String veriCode = response.getJSONObject("data").getString("veriCode");
          ToastUtil.showToast(VeriCodeFragment.this.getString(R.string.recived_vericode) + veriCode);
          veriCodeField.setText(veriCode);
          veriCodeField.setSelection(veriCode.length());
        } catch (JSONException e) {
          DebugLog.w(Log.getStackTraceString(e));
        }
      }
    });
  }

  private void requestGetVeriCodes(final String veriCode) {
    showLoadingDialog(getActivity());
    // The validation request says whether the logged-in credential is an email, alongside the
    // mobile, business kind and code.
    boolean isEmailUser = LoginLibrary.getInstance().isMemberCredentialKindEmail();
    SDKApiClient.getInstance().requestGetVeriCodes(mobile, isEmailUser, businessKind, veriCode,
        new ApiCallback<ValidateVeriCodesResponse>() {
          @Override
          public void onSuccess(Map<String, String> headers, ValidateVeriCodesResponse response) {
            dismisLoading();
            // Only a successful validation moves on, passing the validated code to the password
            // screen.
            goNextStep(mobile, veriCode);
          }

          @Override public void onFailure(int statusCode, Map<String, String> headers, Throwable throwable, String responseString) {
            dismisLoading();
            ResponseErrorHandler.showNetworkFailureToast(statusCode, throwable);
          }

          @Override public void onApiStatusCode(int statusCode, Map<String, String> headers, String message) {
            dismisLoading();
            ResponseErrorHandler.showApiStatusToast(statusCode, message);
          }
        });
  }

  private void requestImageVeriCodes() {
    if (TextUtils.isEmpty(mobile)) {
      // The captcha URL is built from the mobile number, so without one no request is made.
      ToastUtil.showToast("电话号码不能为空，请返回重新操作");
      return;
    }

    // Clearing the field also clears isValidImageVeriCode through its text-change subscription,
    // which disables Next until a new captcha is typed.
    mETImgVerifyField.setText("");
    showLoadingDialog(getContext());
    ApiRequest request = new ImageVeriCodesRequest(VeriCodeFragment.this, null, getImageVerifyParams(mobile));
    // A maxWidth and maxHeight of 0 ask Volley not to scale the image, and RGB_565 decodes it at
    // two bytes per pixel.
    ImageRequest imageRequest = new ImageRequest(request.getUrl(), new Response.Listener<Bitmap>() {
      @Override public void onResponse(Bitmap response) {
        dismisLoading();

        // For a null bitmap only the loading dialog is dismissed, and the old image stays on
        // screen.
        if (response != null) {
          saveBitmapToLocal(response)
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(path -> {
                // An empty path means no cache directory was found, so the bitmap is shown
                // directly instead of through a file URI.
                if (TextUtils.isEmpty(path)) {
                  mSDVVerifyImage.setImageBitmap(response);
                } else {
                  mSDVVerifyImage.setImageURI(Uri.fromFile(new File(path)));
                }
              }, throwable -> DebugLog.e("save verify code failed : " + throwable.getMessage()));
        }
      }
    }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
      @Override public void onErrorResponse(VolleyError error) {
        dismisLoading();

        ToastUtil.showToast(VeriCodeFragment.this.getString(R.string.llloginsdk_toast_unknown_host_exception));
      }
    });

    SDKApiClient.getInstance().performImageRequest(imageRequest);
  }

  // 保存验证码图片
  private Observable<String> saveBitmapToLocal(Bitmap bitmap) {
    // The file is written while this method runs, and the Observable only emits the resulting
    // path.
    String dir = DiskCacheUtil.getFrescoImageCache(MainApplication.getApplication());
    if (TextUtils.isEmpty(dir)) {
      mSDVVerifyImage.setImageBitmap(bitmap);
      // The bitmap is set here, and the subscriber sets it again when it receives the empty path.
      return Observable.just("");
    } else {
      // The file name is the current thread time in milliseconds followed by a fixed suffix,
      // placed in the image cache directory.
      String path = dir + File.separator + SystemClock.currentThreadTimeMillis() + "_imageVerifyCode.jpg";
      File file = new File(path);
      FileOutputStream out = null;
      try {
        out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.flush();
      } catch (Exception e) {
        // A failed write is only printed, and the path is still emitted, so the view is pointed at
        // that file anyway.
        e.printStackTrace();
      } finally {
        try {
          if (out != null) {
            out.close();
          }
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      return Observable.just(path);
    }
  }

  private String getImageVerifyParams(String mobile) {
    Map<String, Object> map = new HashMap<>();
    map.put("application", LoginLibrary.getInstance().sApplication);
    map.put("usage", businessKind);
    map.put("target", mobile);
    // The kind is always SMS here, whatever kind of code is later requested.
    map.put("kind", MemberVeriCodeKind.SMS);
    // HashMap does not keep insertion order, so the serialized parameter order is not fixed.
    return StringUtil.mapToString(map);
  }

  private String getFormattedInstruction() {

    String formattedTitle = "";
    if (TextUtils.isEmpty(mobile)) return formattedTitle;

    String formattedMobile = mobile;
    if (mobile.length() == 11) formattedMobile = StringUtils.getSafeMobileNumber(mobile);

    formattedTitle = getString(R.string.P0_4_1_S1_1, formattedMobile);
    return formattedTitle;
  }

  private void showVerifyState(VerifySendState state) {
    switch (state) {
      case NONE:
      case SENDING:
        mLLVoiceVerify.setVisibility(View.GONE);
        break;

      case NO_RECEIVE_SMS:
        mLLVoiceVerify.setVisibility(View.VISIBLE);
        mTVSendVerifyTip.setVisibility(View.VISIBLE);
        mTVSendVoiceVerify.setVisibility(View.VISIBLE);
        mTVSendVerifyTip.setText(getString(R.string.register_no_receive_sms));
        mTVSendVoiceVerify.setText(getString(R.string.register_send_voice_verify));
        break;

      case SENT_VOICE:
        mLLVoiceVerify.setVisibility(View.VISIBLE);
        mTVSendVerifyTip.setVisibility(View.VISIBLE);
        // After a voice send, only the tip stays visible and the link is hidden, so the user
        // cannot request voice again from it.
        mTVSendVoiceVerify.setVisibility(View.GONE);
        mTVSendVerifyTip.setText(getString(R.string.register_has_sent_voice));
        break;
    }
  }

  private void goNextStep(String mobile, String veriCode) {
    InputPasswordFragment fragment = InputPasswordFragment.newInstance(mobile, businessKind, veriCode);
    // Pushes the password step on the stack under a fixed tag.
    pushFragmentToStack(fragment, "InputPasswordFragment", null);
  }

  /**
   * As an inner class the handler can reach the fragment's views, and onDestroy clears its queue
   * so no tick runs after the fragment is destroyed.
   */
  @SuppressLint("HandlerLeak") private class TimeHandler extends Handler {
    @Override public void handleMessage(Message msg) {
      int num = msg.arg1;
      if (num > 0) {
        // The remaining seconds are formatted into the button text, and the button stays disabled
        // while num is positive.
        btn_vfcode.setText(String.format(getString(R.string.P0_4_1_S1_4), num));
        btn_vfcode.setEnabled(false);
        // 循环倒数
        startCountBack();
      } else {
        btn_vfcode.setText(R.string.P0_4_1_S2_1);
        btn_vfcode.setEnabled(true);
        // Clears any leftover messages, so a finished countdown cannot tick again until
        // startCountBack is called after a new send.
        removeCallbacksAndMessages(null);
        showVerifyState(VerifySendState.NO_RECEIVE_SMS);
      }
    }
  }
}
