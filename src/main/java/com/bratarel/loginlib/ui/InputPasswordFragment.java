/*
 * Final step of sign-up or password recovery, where the user enters a password for a mobile number
 * already verified with a code. newInstance stores the mobile, business kind and code as
 * arguments, and onCreate reads them back. onCreateView adapts the title and button text to the
 * kind and enables the button only once six characters are typed. On click the password is
 * checked, then either a member is created and a signed-in event posted, or the password is reset.
 * goFinalStep then opens sign-in after a reset, or finishes the activity after sign-up.
 */
package com.bratarel.loginlib.ui;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renladex.bike.R;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.api.ResponseErrorHandler;
import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.event.SignedInEvent;
import com.bratarel.loginlib.model.enums.MemberVeriCodeBusinessKind;
import com.bratarel.loginlib.model.response.PasswordRecoveriesResponse;
import com.bratarel.loginlib.model.response.SignInResponse;
import com.bratarel.loginlib.ui.widget.PasswordEditText;
import com.bratarel.loginlib.util.InputMethodUtil;
import com.bratarel.loginlib.util.StringUtils;
import com.bratarel.loginlib.util.ToastUtil;

import java.util.Map;

public class InputPasswordFragment extends BaseUiFragment implements View.OnClickListener {

    public static final String TAG = "InputPasswordFragment";

    /**
     * Chooses both the labels and the request that is sent. A kind other than SignUp or
     * PasswordRecovery keeps the layout's default labels, and the finish button then only hides
     * the keyboard.
     */
    private MemberVeriCodeBusinessKind businessKind;
    private String mobile;
    private String veriCode;

    private PasswordEditText passwordLayout;

    /**
     * Values go into the arguments bundle so they survive the system recreating the fragment.
     */
    public static InputPasswordFragment newInstance(String mobile, MemberVeriCodeBusinessKind businessKind, String veriCode) {
        InputPasswordFragment f = new InputPasswordFragment();
        Bundle b = new Bundle();
        b.putString("mobile", mobile);
        b.putSerializable("businessKind", businessKind);
        b.putString("veriCode", veriCode);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mobile = args.getString("mobile");
            // The enum was stored with putSerializable, hence the cast.
            businessKind = (MemberVeriCodeBusinessKind) args.getSerializable("businessKind");
            veriCode = args.getString("veriCode");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Inflating with a parent attaches the content to the frame from super and returns
        // containerView itself; findViewById still reaches the new children.
        View contentView = inflater.inflate(R.layout.llloginsdk_fragment_register_third, containerView);
        passwordLayout = (PasswordEditText) contentView.findViewById(R.id.passwordLayout);
        passwordLayout.getClearEditText().setHint(R.string.P0_4_2_S1_3);
        finishClickView = (TextView) contentView.findViewById(R.id.finishClick);
        finishClickView.setOnClickListener(this);

        if (businessKind == MemberVeriCodeBusinessKind.SignUp) {
            navigationBar.setTitleText(R.string.llloginsdk_register);
            finishClickView.setText(R.string.P0_4_2_S1_4);
        } else if (businessKind == MemberVeriCodeBusinessKind.PasswordRecovery) {
            navigationBar.setTitleText(R.string.P0_5_S1_1);
            finishClickView.setText(R.string.P0_3_2_S1_4);
        }

        ((TextView) contentView.findViewById(R.id.introductionView)).setText(Html.fromHtml(getString(R.string.P0_1_2_S1_1)));
        passwordLayout.getClearEditText().setHighlightColor(getResources().getColor(R.color.text_light_gray));
        passwordLayout.getClearEditText().setTextColor(getResources().getColor(R.color.text_black));
        // Each text change maps to whether the field holds at least six characters. Typing "abc12"
        // keeps the button disabled; the sixth character enables it. Spaces count here, although
        // the request trims them.
        RxTextView.textChanges(passwordLayout.getClearEditText()).map(charSequence -> passwordLayout.getClearEditText().length() >= 6).subscribe(validPassword -> {
            finishClickView.setEnabled(validPassword);
        });

        return v;
    }

    /**
     * Assigned in onCreateView before its click listener is set.
     */
    private TextView finishClickView;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.finishClick) {
            // A second check runs on click. If isValidPassword rejects the text, the on-screen
            // introduction text is shown as a toast and no request is sent.
            if (StringUtils.isValidPassword(passwordLayout.getClearEditText().getText().toString())) {
                onClickFinish();
            } else {
                ToastUtil.showToast(Html.fromHtml(getString(R.string.P0_1_2_S1_1)));
            }
        }
    }

    private void onClickFinish() {
        InputMethodUtil.hideSoftKeyboard(passwordLayout);
        // Trimmed before sending, so "  abc123 " is sent as "abc123".
        String password = passwordLayout.getClearEditText().getText().toString().trim();
        if (businessKind == MemberVeriCodeBusinessKind.SignUp) {
            requestPostMembers(password);
        } else if (businessKind == MemberVeriCodeBusinessKind.PasswordRecovery) {
            requestPostPasswordRecoveries(password);
        }
    }

    private void requestPostMembers(String password) {
        SDKApiClient.getInstance().requestPostMembers(mobile, password, veriCode, new ApiCallback<SignInResponse>() {
            @Override
            public void onSuccess(Map<String, String> headers, SignInResponse response) {
                // Posted before goFinalStep finishes the activity, so subscribers receive the new
                // sign-in while this screen is still attached.
                SDKEventBus.getDefault().post(new SignedInEvent(response, true));
                goFinalStep();
            }

            @Override
            public void onApiStatusCode(int statusCode, Map<String, String> headers, String message) {
                // An API-level error status shows a generic register-failure toast and ignores the
                // server message; transport failures are handled in onFailure below.
                ToastUtil.showToast(R.string.register_failure);
            }

            @Override
            public void onFailure(int statusCode, Map<String, String> headers, Throwable throwable, String message) {
                ResponseErrorHandler.showNetworkFailureToast(statusCode, throwable);
            }
        });
    }

    private void requestPostPasswordRecoveries(String newPassword) {
        SDKApiClient.getInstance().requestPostPasswordRecoveries(mobile, newPassword, veriCode, new ApiCallback<PasswordRecoveriesResponse>() {
            @Override
            public void onSuccess(Map<String, String> headers, PasswordRecoveriesResponse response) {
                goFinalStep();
            }

            @Override
            public void onApiStatusCode(int statusCode, Map<String, String> headers, String message) {
                // As with sign-up, the server message is dropped in favour of a fixed failure
                // string.
                ToastUtil.showToast(R.string.modify_password_failure);
            }

            @Override
            public void onFailure(int statusCode, Map<String, String> headers, Throwable throwable, String message) {
                ResponseErrorHandler.showNetworkFailureToast(statusCode, throwable);
            }
        });
    }

    private void goFinalStep() {
        // Sign-up already announced the session through the event, so that branch simply closes
        // the activity.
        if (businessKind == MemberVeriCodeBusinessKind.PasswordRecovery) { //重置密码成功才去登陆页面
            LoginLibrary.getInstance().goSignIn();
        } else {
            getActivity().finish();
        }
    }
}
