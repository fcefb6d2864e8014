/*
 * First screen of both sign-up and password recovery: it collects an 11-digit mobile number and
 * asks the server about credentials for that number. The next button is enabled only when the
 * number is valid and the agreement box is ticked. The server's boolean answer, combined with the
 * mode flag read from the arguments, decides the next step. That step is opening the
 * verification-code fragment, showing a dialog that leads to the login screen, or showing a toast.
 * Two Rx subscriptions write acceptAgreement and validMobile, and both call one method that
 * recomputes the button state.
 */
package com.bratarel.loginlib.ui.register;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.renladex.bike.R;
import com.jakewharton.rxbinding.widget.RxCompoundButton;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.bratarel.loginlib.LoginEntryActivity;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.api.ResponseErrorHandler;
import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.enums.MemberVeriCodeBusinessKind;
import com.bratarel.loginlib.model.response.MemberCredentialsResponse;
import com.bratarel.loginlib.ui.BaseUiFragment;
import com.bratarel.loginlib.ui.VeriCodeFragment;
import com.bratarel.loginlib.ui.article.SDKArticleActivity;
import com.bratarel.loginlib.ui.article.SDKArticleFragment;
import com.bratarel.loginlib.util.DialogUtil;
import com.bratarel.loginlib.util.StringUtils;
import com.bratarel.loginlib.util.ToastUtil;

import java.util.Map;

public class RegisterFirstStepFragment extends BaseUiFragment implements View.OnClickListener {

    public static final String TAG = "RegisterFirstStepFragment";
    private EditText mobileField;
    private TextView nextStepBtn;
    //true，注册。false 忘记密码
    private boolean bRegisterNoForgetPwd;
    /**
     * Set only by the checkbox subscription; together with validMobile it gates the next button.
     */
    private boolean acceptAgreement;
    /**
     * True only when the field holds exactly MAX_PHONE_LENGTH characters and passes
     * StringUtils.isMobileNO.
     */
    private boolean validMobile;
    private CheckBox checkBox;

    public static final int MAX_PHONE_LENGTH = 11;

    /**
     * Arguments are stored under the keys "mobile" and "registerorForgetPwd", which onCreateView
     * reads back; pass true for sign-up and false for password recovery.
     */
    public static RegisterFirstStepFragment newInstance(String phoneNumber, boolean bRegisterNoForgetPwd) {
        RegisterFirstStepFragment fragment = new RegisterFirstStepFragment();
        Bundle bundle = new Bundle();
        bundle.putString("mobile", phoneNumber);
        bundle.putBoolean("registerorForgetPwd", bRegisterNoForgetPwd);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        View contentView = inflater.inflate(R.layout.llloginsdk_fragment_register_first, containerView);
        mobileField = (EditText) contentView.findViewById(R.id.mobileField);
        String phoneNum = getArguments().getString("mobile");
        // A preset number is shown only if it passes the mobile check, otherwise the field starts
        // empty; the cursor is placed at the end of the prefilled text.
        if (StringUtils.isNotEmpty(phoneNum) && StringUtils.isMobileNO(phoneNum)) {
            mobileField.setText(phoneNum);
            mobileField.setSelection(phoneNum.length());
        }
        bRegisterNoForgetPwd = getArguments().getBoolean("registerorForgetPwd");
        checkBox = (CheckBox) contentView.findViewById(R.id.checkBox);
        nextStepBtn = (TextView) contentView.findViewById(R.id.nextClick);
        nextStepBtn.setOnClickListener(this);
        contentView.findViewById(R.id.licenseView).setOnClickListener(this);

        // Password recovery hides the whole agreement row, so the license link cannot be reached
        // in that mode.
        if (bRegisterNoForgetPwd) {
            navigationBar.setTitleText(R.string.llloginsdk_register);
        } else {
            navigationBar.setTitleText(R.string.P0_5_S1_1);
            containerView.findViewById(R.id.licenseLayout).setVisibility(View.GONE);
        }
        // Each checked-state change stores the new value and refreshes the button.
        RxCompoundButton.checkedChanges(checkBox).subscribe(acceptAgreement -> {
            this.acceptAgreement = acceptAgreement;
            setNextButtonStatus();
        });
        boolean isResetPasswordIntroVisible = getResources().getBoolean(R.bool.reset_password_first_step_intro_visible);
        // The intro is shown only in password-recovery mode and only when the boolean resource
        // enables it; sign-up always hides it.
        v.findViewById(R.id.reset_password_first_step_intro).setVisibility(bRegisterNoForgetPwd || !isResetPasswordIntroVisible ? View.GONE : View.VISIBLE);
        setupInputRestrictions();
        return v;
    }

    private void setupInputRestrictions() {
        // The length filter stops input at 11 characters, and the number input type brings up a
        // digit keyboard.
        InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(MAX_PHONE_LENGTH);
        mobileField.setFilters(new InputFilter[]{lengthFilter});
        mobileField.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Each text change becomes a pair (length is full, passes isMobileNO). A toast fires only
        // when the length is full but the check fails, and the stored flag is the AND of both.
        // Example: ten digits gives (false, ...), so no toast and a disabled button. Eleven digits
        // that fail the check give (true, false), a toast and a disabled button.
        RxTextView.textChanges(mobileField)
                .map(charSequence -> Pair.create(charSequence.length() == MAX_PHONE_LENGTH, StringUtils.isMobileNO(charSequence.toString())))
                .doOnNext(pair -> showToastIfInvalidMobile(pair))
                .map(pair -> pair.first && pair.second)
                .subscribe(validMobile -> {
                    this.validMobile = validMobile;
                    setNextButtonStatus();
                });
    }

    /**
     * Called from both subscriptions so that a change to either flag re-evaluates the combined
     * condition.
     */
    private void setNextButtonStatus() {
        nextStepBtn.setEnabled(acceptAgreement && validMobile);
    }

    private void showToastIfInvalidMobile(Pair<Boolean, Boolean> pair) {
        if (pair.first && !pair.second) {   // invalid mobile
            ToastUtil.showToast(R.string.llloginsdk_register_tip0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nextClick:
                onClickNext();
                break;
            case R.id.licenseView:
                // The license link opens the user agreement article, titled with the given string
                // resource.
                goArticleActivity(getString(R.string.P0_4_3_S1), SDKArticleFragment.ArticleCode.UserAgreement);
                break;
        }
    }

    /**
     * When LoginLibrary does not use mobile as the credential kind, any text is sent. Otherwise
     * the number must pass isMobileNO, or a toast is shown and no request is made.
     */
    private void onClickNext() {
        String mobile = (mobileField.getText().toString());
        if (!LoginLibrary.getInstance().isMemberCredentialKindMobile() || StringUtils.isMobileNO(mobile)) {
            hideKeyboard();
            requestMemberCredentials(mobile);
        } else {
            ToastUtil.showToast(R.string.P0_D2_1);
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mobileField.getWindowToken(), 0);
        }
    }

    private void requestMemberCredentials(String mobile) {
        // The loading dialog opened here is dismissed first in each of the three callbacks.
        showLoadingDialog(getActivity());
        SDKApiClient.getInstance().requestMemberCredentials(mobile, new ApiCallback<MemberCredentialsResponse>() {
            @Override
            public void onSuccess(Map<String, String> headers, MemberCredentialsResponse response) {
                // Dismissing before the isAdded check closes the dialog even when the fragment has
                // been detached.
                dismisLoading();
                // The user may have left the screen while the request was in flight.
                if (!isAdded()) return;
                // Outcomes: data true in sign-up mode shows a dialog whose button opens
                // LoginEntryActivity with the mobile. Data true in recovery mode goes to the
                // verification step, as does data false in sign-up mode. Data false in recovery
                // mode shows a toast.
                if (response.data) {
                    if (bRegisterNoForgetPwd) {
                        DialogUtil.showDialogOk(getContext(), getString(R.string.P0_4_D2_1), getString(R.string.P0_4_D2_2), true, new View.OnClickListener() {
                            @Override
                            public void onClick(View paramView) {
                                // The dialog can outlive the activity, so the click does nothing
                                // once the fragment has no activity.
                                if (getActivity() == null)
                                    return;
                                Bundle bundle = new Bundle();
                                bundle.putString("mobile", mobile);
                                LoginEntryActivity.launchFrom(getActivity(), bundle);
                            }
                        });
                    } else {
                        goNextStep(mobile);
                    }
                } else {
                    if (bRegisterNoForgetPwd) {
                        goNextStep(mobile);
                    } else {
                        ToastUtil.showToast(getString(R.string.llloginsdk_reset_password_tip3));
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Map<String, String> headers, Throwable throwable, String responseString) {
                // Transport failures and non-success API status codes each get their own toast
                // from ResponseErrorHandler.
                dismisLoading();
                ResponseErrorHandler.showNetworkFailureToast(statusCode, throwable);
            }

            @Override
            public void onApiStatusCode(int statusCode, Map<String, String> header, String responseString) {
                dismisLoading();
                ResponseErrorHandler.showApiStatusToast(statusCode, responseString);
            }
        });
    }

    private void goNextStep(String mobile) {
        // The mode flag selects SignUp or PasswordRecovery as the business kind, and the fragment
        // is pushed under the tag "VeriCodeFragment".
        VeriCodeFragment fragment = VeriCodeFragment.newInstance(mobile, bRegisterNoForgetPwd ? MemberVeriCodeBusinessKind.SignUp : MemberVeriCodeBusinessKind.PasswordRecovery);
        pushFragmentToStack(fragment, "VeriCodeFragment", null);
    }

    private void goArticleActivity(String title, SDKArticleFragment.ArticleCode type) {
        SDKArticleActivity.launchFrom(getActivity(), title, type);
    }

}
