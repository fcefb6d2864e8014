/*
 * Hosts the verification and recharge steps. The AuthType from restored state or from the
 * launching intent picks the title, the selected step and which fragment goes into fl_container.
 * No fragment is added until the app settings request succeeds, because AuthFragment reads
 * realNameCount from those settings. When loading fails, ErrorCodeAction handles the error first,
 * and then a network error dialog offers to close or to retry. setStepViewSelected is public so
 * that AuthFragment can move the step view forward after a successful verification.
 */
package com.renladex.bike.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.bundle.SerializableBundler;
import com.renladex.bike.model.response.AppSettings;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.ui.dialog.NetWorkErrorDialog;
import com.renladex.bike.ui.weight.AuthenticationStepView;

import icepick.State;

import rx.functions.Action1;

public class AuthenticationActivity extends BaseUiActivity {
    /**
     * Intent extra key shared by launchForm and onCreate.
     */
    private static final String AUTHTYPE = "AUTHTYPE";
    @BindView(R.id.stepview) AuthenticationStepView stepView;
    @State(SerializableBundler.class) AuthType authType;

    public enum AuthType {
        AUTH,RECHARGE
    }

    /**
     * The enum travels as a Serializable extra and is read back with getSerializableExtra in
     * onCreate.
     */
    public static void launchForm(Context context,AuthType _authType) {
        Intent intent = new Intent(context, AuthenticationActivity.class);
        intent.putExtra(AUTHTYPE,_authType);
        context.startActivity(intent);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication);
        ButterKnife.bind(this, this);
        // Restored state wins over the intent, so the chosen flow survives recreation.
        if(authType==null){
            authType= (AuthType) getIntent().getSerializableExtra(AUTHTYPE);
        }
        navigationBar.setBackgroundColor(getResources().getColor(R.color.purple_2));
        stepView.setImageViewBackgroudColor(getResources().getColor(R.color.purple_1));
        stepView.setSelectedDrawable(R.drawable.auth_drawable);
        // Title, step and fragment are set only inside the success callback of this request.
        requetAppSettings();
    }

    private void requetAppSettings(){
        showLoadingDialog(this);
        com.renladex.bike.settings.AppSettings.getInstance().requestAppSettings().subscribe(new Action1<AppSettings>() {
            @Override
            public void call(AppSettings appSettings) {
                dismisLoading();
                // Any value other than AUTH, including null, takes the recharge branch.
                if(authType==AuthType.AUTH){
                    navigationBar.setTitleText(R.string.P0_2_S1_13);
                    setStepViewSelected(1);
                    int count=MainApplication.getApplication().getUserInfo().availableVerifiedCount;
                    // With no verification attempts left, the user goes to manual verification and
                    // this activity closes without adding a fragment.
                    if (count<=0) {
                        ArtificialAuthActivity.launchFrom(AuthenticationActivity.this);
                        finish();
                        return;
                    }else{
                        // After recreation the FragmentManager restores the previous fragment, so
                        // this check prevents a second one from being stacked in the container.
                        if (getSupportFragmentManager().findFragmentById(R.id.fl_container) == null) {
                            getSupportFragmentManager().beginTransaction().add(R.id.fl_container,new AuthFragment()).commit();
                        }
                    }
                }else{
                    navigationBar.setTitleText(R.string.P2_0_S3_2);
                    setStepViewSelected(2);
                    if (getSupportFragmentManager().findFragmentById(R.id.fl_container) == null) {
                        getSupportFragmentManager().beginTransaction().add(R.id.fl_container,new RechargeFragment()).commit();
                    }
                }
            }
        }, new ErrorCodeAction(AuthenticationActivity.this){
            @Override
            public void call(Throwable throwable) {
                super.call(throwable);
            }

            @Override
            public void call(Throwable throwable, boolean disposed) {
                super.call(throwable, disposed);
                // The network dialog appears only when the base handler reports the error as not
                // disposed.
                if (!disposed) {
                    NetWorkErrorDialog.shouldShowNetWorkErrorDialog(throwable, AuthenticationActivity.this.getContext(),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AuthenticationActivity.this.finish();
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Retry re-runs the whole request, which shows the loading
                                    // dialog again.
                                    requetAppSettings();
                                }
                            }
                    );
                }
            }
        });
    }


    /**
     * Position 1 is the verification step and 2 is the recharge step, as used by this activity and
     * AuthFragment.
     */
    public void setStepViewSelected(int pos) {
        stepView.selected(pos);
    }
}
