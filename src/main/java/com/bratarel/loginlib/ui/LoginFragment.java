/*
 * Sign-in screen that accepts a mobile number or an email plus a password. The account field is
 * prefilled from the newInstance argument or, failing that, the last saved account. Two Rx text
 * streams keep validMobile and validPassword current, and setButtonStatus enables login only when
 * both hold. Login picks the Mobile or Email credential kind and calls the sign-in API under a
 * loading dialog. It then sends the password to the user-info endpoint before finishing the
 * activity and posting a sticky SignedInEvent. Register and forgot-password both push
 * RegisterFirstStepFragment onto the back stack.
 */
package com.bratarel.loginlib.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.throwable.ServiceThrowable;
import com.renladex.bike.model.request.PutUserInfo;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.api.ResponseErrorHandler;
import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.event.SignedInEvent;
import com.bratarel.loginlib.model.enums.MemberCredentialKind;
import com.bratarel.loginlib.model.response.SignInResponse;
import com.bratarel.loginlib.ui.register.RegisterFirstStepFragment;
import com.bratarel.loginlib.ui.widget.PasswordEditText;
import com.bratarel.loginlib.util.DialogUtil;
import com.bratarel.loginlib.util.InputMethodUtil;
import com.bratarel.loginlib.util.SDKSharedPreferencesUtil;
import com.bratarel.loginlib.util.SoftKeyboardStateHelper;
import com.bratarel.loginlib.util.StringUtils;
import com.bratarel.loginlib.util.ToastUtil;

import java.util.Map;

import productflavor.FacebookLoginController;

public class LoginFragment extends BaseUiFragment implements View.OnClickListener {
    public static final String TAG = "LoginFragment";
    /**
     * Back-stack name used for both the register and reset pushes, so the stack can be popped back
     * to this screen by that name.
     */
    public static final String BACK_STATE_NAME = "STATE_LoginFragment";
    private String mobileByIntent; //登录活动传入的手机号

    private TextView loginBtn;

    private TextView registerSnBtn;

    private CheckBox cbViewPwd;

    private PasswordEditText passwordLayout;
    private EditText mobileField;

    /**
     * Written only by the text-change subscriptions. textChanges emits the current text on
     * subscribe, and the fields are prefilled before setupInputRestrictions runs, so a saved
     * account counts straight away.
     */
    private boolean validMobile;
    private boolean validPassword;

    public static LoginFragment newInstance() {
        return newInstance(null);
    }

    /**
     * The number is stored even when null; onCreate then reads null, and the view falls back to
     * the saved account.
     */
    public static LoginFragment newInstance(String phoneNumber) {
        LoginFragment f = new LoginFragment();
        Bundle args = new Bundle();
        args.putString("mobile", phoneNumber);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mobileByIntent = getArguments().getString("mobile");
        }
    }


    private View contentView;
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Deferred to the view's message queue. contentView is assigned in onCreateView, which
        // runs before onActivityCreated. The cast requires the view's context to be an Activity.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                // Toggles the top icon with the keyboard: it is gone while the keyboard is open
                // and visible again once it closes.
                new SoftKeyboardStateHelper(((Activity)contentView.getContext()).getWindow().getDecorView()).addSoftKeyboardStateListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
                    @Override
                    public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                        contentView.findViewById(R.id.topIcon).setVisibility(View.GONE);
                    }

                    @Override
                    public void onSoftKeyboardClosed() {
                        contentView.findViewById(R.id.topIcon).setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Inflating with a parent returns that parent, so contentView is the same object as
        // containerView.
        contentView = inflater.inflate(R.layout.llloginsdk_fragment_login, containerView);
        mobileField = (EditText) contentView.findViewById(R.id.mobileField);
        passwordLayout = (PasswordEditText) contentView.findViewById(R.id.passwordLayout);
        loginBtn = (TextView) contentView.findViewById(R.id.loginClick);

        loginBtn.setOnClickListener(this);


        registerSnBtn = (TextView) contentView.findViewById(R.id.registerSn);
        registerSnBtn.setOnClickListener(this);

        contentView.findViewById(R.id.forgetPassword).setOnClickListener(this);

        cbViewPwd = (CheckBox) contentView.findViewById(R.id.cb_view_pwd);

        passwordLayout.getClearEditText().setHintTextColor(getResources().getColor(R.color.text_dark_purple));
        mobileField.setHintTextColor(getResources().getColor(R.color.text_dark_purple));
        // The argument wins over storage: a number passed to newInstance is shown even if another
        // account was used last.
        if (!TextUtils.isEmpty(mobileByIntent)) {
            mobileField.setText(mobileByIntent);
        } else {
            String latestLoginAccount = SDKSharedPreferencesUtil.getLatestAccount(LoginLibrary.getInstance().getApplicationContext());
            if (!TextUtils.isEmpty(latestLoginAccount)) {
                mobileField.setText(latestLoginAccount);
            }
        }


        navigationBar.setTitleText(R.string.P0_S1_1);

        {
            // Read from a boolean resource, so the intro block's visibility can vary by resource
            // configuration.
            boolean isLianlianAccountIntroVisible = getResources().getBoolean(R.bool.login_fragment_lianlian_account_intro_visible);
            v.findViewById(R.id.lianlian_account_intro_container).setVisibility(isLianlianAccountIntroVisible ? View.VISIBLE : View.GONE);
        }

        setupInputRestrictions();

        TextView fbLoginView = (TextView) v.findViewById(R.id.facebookLogin);
        new FacebookLoginController(fbLoginView);
        return v;
    }

    private void setupInputRestrictions() {
        // The password only needs to be non-empty here; one character is enough to mark it valid.
        RxTextView.textChanges(passwordLayout.getClearEditText())
                .map(charSequence -> charSequence.length())
                .map(length -> length >= 1)
                .subscribe(
                        validPassword -> {
                            this.validPassword = validPassword;
                            setButtonStatus();
                        }
                );
        // Email-address input type because the field accepts an email as well as a mobile number.
        mobileField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // && binds tighter than ||, so the rule is (11 characters and isMobileNO) or
        // checkEmailUserName. A 10-digit number fails, while any text passing the email check
        // passes whatever its length.
        RxTextView.textChanges(mobileField)
                .map(charSequence -> charSequence.length() == 11 && StringUtils.isMobileNO(charSequence.toString()) || StringUtils.checkEmailUserName(charSequence.toString()))
                .subscribe(
                        validMobile -> {
                            this.validMobile = validMobile;
                            setButtonStatus();
                        }
                );


    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.loginClick) {
            onClickLogin();
        } else if (id == R.id.registerSn) {
            onClickRegister();
        } else if (id == R.id.forgetPassword) {
            onClickResetPassword();

        }
    }

    private void onClickLogin() {
        String mobile = mobileField.getText().toString().trim();
        String password = passwordLayout.getClearEditText().getText().toString().trim();

        // Defaults to Mobile and switches to Email only when the email check accepts the text, so
        // anything else is sent as a mobile credential.
        MemberCredentialKind kind = MemberCredentialKind.Mobile;
        if (StringUtils.checkEmailUserName(mobile)) {
            kind = MemberCredentialKind.Email;
        }

        InputMethodUtil.hideSoftKeyboard(passwordLayout);
        requestSignIn(mobile, password, kind);
    }

    private void onClickRegister() {
        // Register and reset share the same first-step fragment and differ only in the boolean
        // flag. The trimmed account text is passed along so the user need not retype it.
        RegisterFirstStepFragment fragment = RegisterFirstStepFragment.newInstance(mobileField.getText().toString().trim(), true);
        pushFragmentToStack(fragment, "RegisterFirstStepFragment", BACK_STATE_NAME);
    }
    private void onClickResetPassword() {
        RegisterFirstStepFragment fragment = RegisterFirstStepFragment.newInstance(mobileField.getText().toString().trim(), false);
        pushFragmentToStack(fragment, "RegisterFirstStepFragment", BACK_STATE_NAME);
    }

    private void requestSignIn(final String mobile, String password, MemberCredentialKind kind) {
        // Shown here and dismissed at the start of each of the three callbacks.
        showLoadingDialog(getActivity());
        SDKApiClient.getInstance().requestSignIn(mobile, password, kind, new ApiCallback<SignInResponse>() {
            @Override
            public void onSuccess(Map<String, String> headers, SignInResponse response) {
                // Dismissed before the follow-up user-info call, so no dialog covers that second
                // request.
                dismisLoading();
                PutUserInfo info = new PutUserInfo();
                // After sign-in succeeds, the password is also sent through modifyUserInfo.
                info.password = password;

                ApiClient.modifyUserInfo(info).subscribe(userInfoResponse -> {
                    next(response);
                }, throwable -> {
                    // A ServiceThrowable shows its message and leaves the user on this screen. Any
                    // other error, like success, proceeds to next.
                    if (throwable instanceof ServiceThrowable) {
                        ToastUtil.showToast(throwable.getMessage());
                    } else {
                        next(response);
                    }
                });
            }

            private void next(SignInResponse response) {
                // Finishes the activity, records the credential kind, then posts a sticky event,
                // which subscribers that register later still receive.
                getActivity().finish();
                LoginLibrary.getInstance().setMemberCredentialKind(kind);
                SDKEventBus.getDefault().postSticky(new SignedInEvent(response));
            }

            @Override
            public void onApiStatusCode(int statusCode, Map<String, String> headers, String message) {
                dismisLoading();
                // Status 423 opens a confirm dialog whose positive action starts registration with
                // the typed account. Every other status goes to the shared toast handler.
                if (statusCode == 423) {
                    DialogUtil.showDialogOkCancel(getContext(), getString(R.string.P0_D1_1), getString(R.string.P0_D1_2), getString(R.string.P0_D1_3), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onClickRegister();
                        }
                    });
                } else {
                    ResponseErrorHandler.showApiStatusToast(statusCode, message);
                }
            }

            @Override
            public void onFailure(int statusCode, Map<String, String> headers, Throwable throwable, String message) {
                dismisLoading();
                ResponseErrorHandler.showNetworkFailureToast(statusCode, throwable);
            }
        });
    }

    private void showToastIfInvalidMobile(Pair<Boolean, Boolean> pair) {
        // The register hint appears only when first is true and second is false.
        if (pair.first && !pair.second) {
            ToastUtil.showToast(R.string.llloginsdk_register_tip0);
        }
    }

    private void setButtonStatus() {
        // Called from both subscriptions, so the button follows the latest value of each flag.
        loginBtn.setEnabled(validMobile && validPassword);
    }

}
