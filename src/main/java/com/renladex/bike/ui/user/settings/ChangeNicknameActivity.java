/*
 * Lets the user change their nickname. The confirm button is enabled only while the input field
 * holds text, and tapping it sends a profile update through the login library's API client. A
 * loading dialog covers the request, and each of the three callback paths dismisses it. On
 * success, user info is refreshed, the server message is shown and the screen closes. Failures
 * show a toast and keep the screen open with the typed text.
 */
package com.renladex.bike.ui.user.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.userinfo.UserInfoRequester;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.bratarel.loginlib.api.ResponseErrorHandler;
import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.Profile;
import com.bratarel.loginlib.model.response.PutProfileResponse;
import com.bratarel.loginlib.ui.widget.ClearEditText;
import com.bratarel.loginlib.util.ToastUtil;

import java.util.Map;

import rx.functions.Action1;

/**
 * 更改昵称界面 P2_8_1_1
 */

public class ChangeNicknameActivity extends BaseUiActivity {
    @BindView(R.id.cet_changenickname)
    ClearEditText cetChangenickname;
    @BindView(R.id.btn_bottom)
    TextView tvConfirm;

    public static void launchFrom(Context context) {
        Intent intent = new Intent(context, ChangeNicknameActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getNavigationBar().setTitleText(R.string.P2_8_1_1_S1_1);
        setContentView(R.layout.activity_change_nickname);
        ButterKnife.bind(this);

        cetChangenickname.setHint(R.string.P2_8_1_1_S1_2);
        // textChanges emits the current text as soon as it is subscribed, so the button starts
        // disabled when the field is empty.
        RxTextView.textChanges(cetChangenickname)
                .subscribe(new Action1<CharSequence>() {
                    public void call(CharSequence charSequence) {
                        tvConfirm.setEnabled(cetChangenickname.getText().length() > 0);
                    }
                });
    }

    @OnClick(R.id.btn_bottom)
    public void onClickBtnBottom(View view) {
        Profile requestBody = new Profile();
        // Spaces around the input are removed before sending, while the button state above looks
        // at the untrimmed length.
        requestBody.nickname = cetChangenickname.getEditableText().toString().trim();
        showLoadingDialog(getContext());
        SDKApiClient.getInstance().requestPutProfile(requestBody, new ApiCallback<PutProfileResponse>() {
            @Override
            public void onFailure(int statusCode, Map<String, String> headers, Throwable throwable, String rawResponse) {
                // Transport failures and API status codes each get their own toast, and the screen
                // stays open so the user can retry.
                ResponseErrorHandler.showNetworkFailureToast(statusCode, throwable);
                dismisLoading();
            }

            @Override
            public void onApiStatusCode(int statusCode, Map<String, String> headers, String apiMessage) {
                ResponseErrorHandler.showApiStatusToast(statusCode, apiMessage);
                dismisLoading();
            }

            @Override
            public void onSuccess(Map<String, String> headers, PutProfileResponse putProfileResponse) {
                UserInfoRequester.refreshUserInfo();
                ToastUtil.showToast(putProfileResponse.message);
                finish();
                dismisLoading();
            }
        });
    }
}
