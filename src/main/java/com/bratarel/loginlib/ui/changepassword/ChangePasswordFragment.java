/*
 * Lets the user change their password using three fields: the current password, the new one and a
 * repeat of it. RxTextView streams on each field set a flag once its text has six or more
 * characters, and setButtonStatus enables the confirm button only while all three flags hold.
 * Tapping the button checks that the repeat matches and that the new password passes
 * StringUtils.isValidPassword. requestChangePassword then sends the change, shows a toast for the
 * outcome, and closes the host activity on success.
 */
package com.bratarel.loginlib.ui.changepassword;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renladex.bike.R;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.api.ResponseErrorHandler;
import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.response.PasswordResponse;
import com.bratarel.loginlib.ui.BaseUiFragment;
import com.bratarel.loginlib.ui.widget.PasswordEditText;
import com.bratarel.loginlib.util.InputMethodUtil;
import com.bratarel.loginlib.util.SDKSharedPreferencesUtil;
import com.bratarel.loginlib.util.StringUtils;
import com.bratarel.loginlib.util.ToastUtil;

import java.util.Map;

public class ChangePasswordFragment extends BaseUiFragment implements View.OnClickListener {

    public static final String TAG = "ChangePasswordFragment";
    /**
     * Holds the new password, tracked by isNewPasswordValid.
     */
    private PasswordEditText passwordLayout;
    private PasswordEditText passwordoldLayout;
    /**
     * Holds the repeat of the new password, tracked by isConfirmNewPasswordValid and compared with
     * passwordLayout on submit.
     */
    private PasswordEditText newPasswordLayout;
    private boolean isPasswordOldValid;
    private boolean isNewPasswordValid;
    private boolean isConfirmNewPasswordValid;
    private View confirmButton;
    public static ChangePasswordFragment newInstance() {
        ChangePasswordFragment fragment = new ChangePasswordFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        View contentView = inflater.inflate(R.layout.llloginsdk_fragment_change_password, containerView);

        passwordoldLayout = (PasswordEditText) contentView.findViewById(R.id.passwordOldLayout);
        passwordLayout = (PasswordEditText) contentView.findViewById(R.id.passwordLayout);
        newPasswordLayout = (PasswordEditText) contentView.findViewById(R.id.newPasswordLayout);
        newPasswordLayout.setDrawableLeftVisiable(View.GONE);
        passwordoldLayout.setDrawableLeftVisiable(View.GONE);
        passwordLayout.setDrawableLeftVisiable(View.GONE);
        confirmButton = contentView.findViewById(R.id.changePasswordClick);
        confirmButton.setOnClickListener(this);

        // RxTextView emits the current text on subscribe, so with empty fields the button starts
        // disabled. Length is counted on the raw text, while onClickChangePassword trims before
        // use; for example, five letters plus a trailing space count as six here.
        RxTextView.textChanges(passwordoldLayout.getClearEditText())
                .map(s -> s.length())
                .map(integer -> integer >= 6)
                .subscribe(isValid -> {
                    isPasswordOldValid = isValid;
                    setButtonStatus();
                });

        RxTextView.textChanges(passwordLayout.getClearEditText())
                .map(s -> s.length())
                .map(integer -> integer >= 6)
                .subscribe(isValid -> {
                    isNewPasswordValid = isValid;
                    setButtonStatus();
                });

        RxTextView.textChanges(newPasswordLayout.getClearEditText())
                .map(s -> s.length())
                .map(integer -> integer >= 6)
                .subscribe(isValid -> {
                    isConfirmNewPasswordValid = isValid;
                    setButtonStatus();
                });

        navigationBar.setTitleText(R.string.llloginsdk_change_password);
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen leaves the foreground.
        InputMethodUtil.hideSoftKeyboard(containerView);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.changePasswordClick)
            onClickChangePassword();
    }

    private void setButtonStatus() {
        // The button is enabled only while all three fields meet the six-character minimum, and it
        // is re-evaluated on every keystroke in any field.
        confirmButton.setEnabled(isPasswordOldValid && isNewPasswordValid && isConfirmNewPasswordValid);
    }

    private void onClickChangePassword() {
        String mobile = SDKSharedPreferencesUtil.getLatestAccount(LoginLibrary.getInstance().getApplicationContext());
        String password = passwordLayout.getClearEditText().getText().toString().trim();
        String newPassword = newPasswordLayout.getClearEditText().getText().toString().trim();
        String passwordOld = passwordoldLayout.getClearEditText().getText().toString().trim();
        InputMethodUtil.hideSoftKeyboard(passwordoldLayout);
        // The new entry and its repeat must match exactly after trimming before the
        // isValidPassword rule is checked. Each failure shows its own toast and sends no request.
        if (newPassword.equals(password)) {
            if (StringUtils.isValidPassword(password)) {
                requestChangePassword(mobile, passwordOld, newPassword);
            } else {
                ToastUtil.showToast(R.string.llloginsdk_modify_pwd_tip);
            }

        } else {
            ToastUtil.showToast(R.string.llloginsdk_error_again_password);
        }
    }

    /**
     * Here password is the current password taken from passwordoldLayout, and the new password is
     * sent twice, as the new value and as its confirmation.
     */
    private void requestChangePassword(String mobile, String password, final String newPassword) {
        showLoadingDialog(getActivity());
        SDKApiClient.getInstance().requestChangePassword(password, newPassword, newPassword, new ApiCallback<PasswordResponse>() {

            @Override
            public void onSuccess(Map<String, String> headers, PasswordResponse response) {
                dismisLoading();
                // Compares the new password with the current one, so a change to the same value
                // gets its own success message.
                if (newPassword.equals(password)) {
                    ToastUtil.showToast(R.string.llloginsdk_success_change_password_same);
                } else {
                    ToastUtil.showToast(R.string.llloginsdk_success_change_password);
                }
                // The activity is finished after either success message, ending the screen.
                getActivity().finish();
            }

            @Override
            public void onApiStatusCode(int statusCode, Map<String, String> headers, String message) {
                dismisLoading();
                // Status 424 is reported as a wrong current password, and any other API status
                // gets the generic failure toast. In both cases the screen stays open for another
                // try.
                if (statusCode == 424) {
                    ToastUtil.showToast(R.string.llloginsdk_error_old_password);
                } else {
                    ToastUtil.showToast(R.string.llloginsdk_error_change_password);
                }
            }

            @Override
            public void onFailure(int statusCode, Map<String, String> headers, Throwable throwable, String errorMsg) {
                dismisLoading();
                // Network failures only dismiss the dialog and show the shared network toast,
                // leaving the entered fields in place.
                ResponseErrorHandler.showNetworkFailureToast(statusCode, throwable);
            }
        });
    }


}
