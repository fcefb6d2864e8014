/*
 * Collects free-text feedback of up to 500 characters from a signed-in user and posts it to the
 * server. launchFrom sends a signed-out user to sign-in instead of opening the screen. onCreate
 * takes the EditText out of the CharacterEditext widget, sets its hint and limit, and enables the
 * submit button only while the text is non-empty. Submitting trims the text, adds the last known
 * city code when one exists, and handles three outcomes through an ApiCallback. Each outcome first
 * dismisses the loading dialog, and success closes the screen after one second.
 */
package com.renladex.bike.ui.user.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.map.LocationInfo;
import com.renladex.bike.model.request.MemberFeedback;
import com.renladex.bike.ui.weight.CharacterEditext;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.api.ResponseErrorHandler;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.response.ResponseModel;
import com.bratarel.loginlib.util.ToastUtil;

import java.util.Map;

import rx.functions.Action1;
import rx.functions.Func1;

public class SettingsFeedbackActivity extends BaseUiActivity {
    private static final int MAX_INPUT_LENGTH = 500;
    @BindView(R.id.btn_bottom)     TextView btnBottom;
    @BindView(R.id.ce_addlable)    CharacterEditext ceAddLable;
    /**
     * ButterKnife does not bind this field: it is the inner edit field of ceAddLable, assigned in
     * onCreate after binding, and it stays null until then.
     */
    EditText etLabel;

    public static void launchFrom(Context context) {
        // When the user is signed out, only the sign-in flow starts; this method does not open the
        // feedback screen afterwards.
        if (!LoginLibrary.getInstance().isUserSignedIn()) {
            LoginLibrary.getInstance().goSignIn();
        }else {
            Intent intent = new Intent(context, SettingsFeedbackActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getNavigationBar().setTitleText(R.string.P2_8_2_S1_1);
        setContentView(R.layout.activity_settings_feedback);
        ButterKnife.bind(this);
        // This has to come after ButterKnife.bind, because binding is what assigns ceAddLable.
        etLabel = ceAddLable.getEditext();
        etLabel.setHint(R.string.hint_settings_feedback);
        // The 500-character limit is handed to the widget here rather than set as an input filter
        // on the edit field.
        ceAddLable.setMax(MAX_INPUT_LENGTH);
        // textChanges emits the current text as soon as it is subscribed, so the button starts out
        // disabled while the field is empty.
        RxTextView.textChanges(etLabel)
                .map(new Func1<CharSequence, Integer>() {
                    @Override
                    public Integer call(CharSequence charSequence) {
                        return charSequence.length();
                    }
                })
                .doOnNext(new Action1<Integer>() {
                    @Override
                    public void call(Integer length) {
                        btnBottom.setEnabled(length > 0);
                    }
                })
                .map(new Func1<Integer, Integer>() {
                    @Override
                    public Integer call(Integer length) {
                        return MAX_INPUT_LENGTH - length;
                    }
                })
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer length) {
                    }
                });
    }

    @OnClick(R.id.btn_bottom)
    public void onClickBtnBottom(View v) {
        String content = etLabel.getText().toString().trim();
        // Trimming means text made only of spaces, which still enables the button, is rejected
        // with the hint toast instead of being posted.
        if (TextUtils.isEmpty(content)) {
            ToastUtil.showToast(R.string.hint_settings_feedback);
        } else {
            requestPostFeedback(content);
        }
    }

    private void requestPostFeedback(String content) {
        showLoadingDialog(getContext());
        MemberFeedback memberFeedback;
        LocationInfo locationInfo = MainApplication.getApplication().getLastCityInfo();
        // The city-coded request is used only when a location is cached and its city code is
        // non-empty; a null location or an empty code falls back to plain feedback.
        if (locationInfo != null && !TextUtils.isEmpty(locationInfo.getCityCode())) {
            memberFeedback = MemberFeedback.MemberFeedbackWithCityCode.newInstance(content, locationInfo.getCityCode());
        } else {
            memberFeedback = MemberFeedback.newInstance(content);
        }

        ApiClient.responsePostMemberFeedback(getContext().toString(), memberFeedback, new ApiCallback<ResponseModel>(){

            @Override
            public void onFailure(int statusCode, Map<String, String> headers, Throwable throwable, String errorResponse) {
                dismisLoading();
                ResponseErrorHandler.showNetworkFailureToast(statusCode,throwable);
            }

            @Override
            public void onApiStatusCode(int statusCode, Map<String, String> headers, String message) {
                dismisLoading();
                ResponseErrorHandler.showApiStatusToast(statusCode, message);
            }

            @Override
            public void onSuccess(Map<String, String> headers, ResponseModel responseModel) {
                dismisLoading();
                ToastUtil.showToast(R.string.toast_submit_success);
                // Success shows a fixed string rather than the server's message, then finishes the
                // screen after 1000 ms.
                btnBottom.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1000L);
            }
        });
    }


}
