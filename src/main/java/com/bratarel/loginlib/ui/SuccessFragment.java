/*
 * Brief confirmation shown after sign-up or password reset. The title and message depend on the
 * business kind. The activity finishes when the back button is tapped or after DISPLAY_TIME
 * milliseconds. The delayed finish is posted on the content view in onCreateView and removed in
 * onDestroyView, so a view destroyed early does not trigger it.
 */
package com.bratarel.loginlib.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renladex.bike.R;
import com.bratarel.loginlib.model.enums.MemberVeriCodeBusinessKind;

public class SuccessFragment extends BaseUiFragment implements View.OnClickListener {
    public static final String TAG = "SuccessFragment";

    private MemberVeriCodeBusinessKind businessKind;

    public static SuccessFragment newInstance(MemberVeriCodeBusinessKind businessKind) {
        SuccessFragment f = new SuccessFragment();
        Bundle b = new Bundle();
        b.putSerializable("businessKind", businessKind);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            businessKind = (MemberVeriCodeBusinessKind) args.getSerializable("businessKind");
        }
    }

    private View contentView;
    private TextView successView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // The fragment handles back taps itself through onClick, which finishes the activity.
        navigationBar.setOnBackClickListener(this);

        // With attachToRoot true the call returns containerView, so postDelayed and
        // removeCallbacks target the same view.
        contentView = inflater.inflate(R.layout.llloginsdk_fragment_success, containerView, true);
        successView = (TextView) contentView.findViewById(R.id.llloginsdk_success_text);

        // Any kind other than SignUp, including null when no arguments were given, shows the
        // reset-password texts.
        if (businessKind == MemberVeriCodeBusinessKind.SignUp) {
            navigationBar.setTitleText(R.string.llloginsdk_register);
            successView.setText(R.string.llloginsdk_success_register);
        } else  {
            navigationBar.setTitleText(R.string.P0_5_S1_1);
            successView.setText(R.string.llloginsdk_success_reset_password);
        }

        contentView.postDelayed(runnable, DISPLAY_TIME);
        return v;
    }

    /**
     * 1000 ms, so the confirmation stays on screen for one second.
     */
    private static long DISPLAY_TIME = 1000;
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            getActivity().finish();
        }
    };

    @Override
    public void onDestroyView() {
        // Cancels the pending finish so it cannot run after the view is gone.
        contentView.removeCallbacks(runnable);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        getActivity().finish();
    }
}
