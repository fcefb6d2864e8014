/*
 * Settings menu that routes to personal info, feedback, appeal, restricted-road reporting, cache
 * clearing and the about screen, and handles sign-out. Personal info, appeal and restricted-road
 * reporting first check LoginLibrary's signed-in state and send the user to sign-in otherwise. The
 * activity is registered on the default EventBus from onCreate to onDestroy so that it hears when
 * cache cleaning finishes. The logout button shows only when the user is signed in, and is
 * disabled while the current order is confirmed. Confirming the logout dialog signs out, returns
 * to MainActivity and clears the stored user info.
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
import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.api.volleyresponse.GetOrderResponse;
import com.renladex.bike.event.CleanCache;
import com.renladex.bike.event.UserInfoUpdatedEvent;
import com.renladex.bike.model.request.Order;
import com.renladex.bike.service.CleanCacheService;
import com.renladex.bike.ui.FeedbackRestrictionActivity;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.util.BikeIconManager;
import com.renladex.bike.util.SnappyDBUtil;
import com.renladex.bike.util.StringUtil;
import com.renladex.bike.util.WelcomeAdsUtil;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.api.ResponseErrorHandler;
import com.bratarel.loginlib.api.callback.SignOutCallback;
import com.bratarel.loginlib.model.response.SignOutResponse;
import com.bratarel.loginlib.util.DialogUtil;
import com.bratarel.loginlib.util.ListUtil;
import com.bratarel.loginlib.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.Map;

import rx.functions.Action1;

public class SettingsActivity extends BaseUiActivity {

    public static void launchFrom(Context context) {
        Intent intent = new Intent(context, SettingsActivity.class);
        context.startActivity(intent);
    }

    @BindView(R.id.btn_logout) TextView btnLogout;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with the unregister in onDestroy; without it, CleanCache
        // events would not reach onEventMainThread.
        EventBus.getDefault().register(this);
        getNavigationBar().setTitleText(R.string.P2_8_S1_1);
        setContentView(R.layout.activity_settings);

        ButterKnife.bind(this);

        // The click only opens an OK and cancel dialog; the listener passed in, which calls
        // requestSignedOut, is the only path to sign-out.
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                DialogUtil.showDialogOkCancel(getContext(), getString(R.string.dialog_title_logout),
                        getResources().getString(R.string.P1_0_D2_2),
                        getResources().getString(R.string.P2_8_S2_1), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                requestSignedOut();
                            }
                        });
            }
        });

        // The button state is computed here, once the layout is bound.
        refreshSignOutButtonStatus();
    }

    @Override protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The button is visible only when signed in. It is disabled with the P2_8_S3_1 text when
     * BikeManager's current order has status Confirmed; for example, a signed-in user with a
     * confirmed order sees a visible but disabled button. Otherwise it is enabled with the logout
     * text.
     */
    private void refreshSignOutButtonStatus() {
        btnLogout.setVisibility(LoginLibrary.getInstance().isUserSignedIn() ? View.VISIBLE : View.GONE);
        if(BikeManager.getInstance().getCurOrder()!=null && OrderStatus.Confirmed.equals(BikeManager.getInstance().getCurOrder().status)){
            btnLogout.setEnabled(false);
            btnLogout.setText(R.string.P2_8_S3_1);
        }else{
            btnLogout.setEnabled(true);
            btnLogout.setText(R.string.P2_8_S2_1);
        }
    }

    @OnClick(R.id.personal_info) public void onClickPersonalInfo(View v) {
        if(LoginLibrary.getInstance().isUserSignedIn()){
            PersonalInfoActivity.launchFrom(getContext());
        }else{
            LoginLibrary.getInstance().goSignIn();
        }
    }

    @OnClick(R.id.feedback) public void onClickFeedback(View v) {
        SettingsFeedbackActivity.launchFrom(getContext());
    }

    @OnClick(R.id.appeal) public void onClickAppeal(View v) {
        if(LoginLibrary.getInstance().isUserSignedIn()){
            SettingsAppealActivity.launchFrom(getContext());
        }else{
            LoginLibrary.getInstance().goSignIn();
        }
    }

    @OnClick(R.id.feedback_limited_road_link) public void onClickReportLimitedRoad(View v) {
        // This also requires cached user info, so a signed-in user whose info has not loaded is
        // sent to sign-in instead.
        if (LoginLibrary.getInstance().isUserSignedIn() && MainApplication.getApplication().getUserInfo() != null) {
            startActivity(new Intent(this, FeedbackRestrictionActivity.class));
        } else {
            LoginLibrary.getInstance().goSignIn();
        }
    }

    @OnClick(R.id.clear_cache) public void onClickClearCache(View v) {
        // Starts the cleaning service; its result comes back asynchronously as a CleanCache event.
        CleanCacheService.startActionCache(this);
    }

    @OnClick(R.id.about) public void onClickAbout(View v) {
        AboutActivity.launchFrom(getContext());
    }

    /**
     * EventBus calls onEventMainThread methods on the main thread, so the toast is shown safely
     * from here. Download records and the welcome-ads state are reset after the toast is shown.
     */
    public void onEventMainThread(CleanCache cc) {
        ToastUtil.showToast(StringUtil.formatString(this, R.string.setting_clean_cache_msg, cc.getMsg()));

        BikeIconManager.getIns().clearDownloadRecords();
        WelcomeAdsUtil.getIns().reset();
    }


    /**
     * 查询最近一次的订单，确认是否还在使用中
     */
    @Deprecated
    private void requestOngoingOrder(long orderId) {
        showLoadingDialog(getContext());
        Order req = new Order();
        req.orderId = String.valueOf(orderId);
        ApiClient.requestGetOrder(getContext().toString(), req)
                .subscribe(new Action1<GetOrderResponse>() {
                        @Override public void call(GetOrderResponse response) {
                            dismisLoading();
                            com.renladex.bike.model.response.Order.Item item = ListUtil.getFirst(response.data.items);
                            if(item!=null && OrderStatus.Confirmed.equals(item.status)){
                                //进行中的订单
                                btnLogout.setEnabled(false);
                                btnLogout.setText(R.string.P2_8_S3_1);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override public void call(Throwable throwable) {
                            dismisLoading();
                            ToastUtil.showToast(throwable.getMessage());
                        }
                    });
    }

    /**
     * Shows a loading dialog that each of the three callbacks dismisses before doing anything
     * else.
     */
    private void requestSignedOut() {
        showLoadingDialog(getContext());
        LoginLibrary.getInstance().requestSignedOut(new SignOutCallback() {
            @Override
            public void onSignOutSuccess(Map<String, String> headers, SignOutResponse response) {
                dismisLoading();
                // On success it hides the button and navigates first. It then clears the in-memory
                // and cached user info, and posts a UserInfoUpdatedEvent so that registered
                // screens refresh.
                btnLogout.setVisibility(View.GONE);
                goMainActivity();
                MainApplication.getApplication().setUserInfo(null);
                SnappyDBUtil.clearCachedUserInfo();
                UserInfoUpdatedEvent event = new UserInfoUpdatedEvent();
                EventBus.getDefault().post(event);
            }

            @Override
            public void onSignOutFailure(int status, String responseString) {
                dismisLoading();
                // An API status error and a network failure are reported through different
                // handlers, which receive a status and response string or a status code and
                // throwable.
                ResponseErrorHandler.showApiStatusToast(status,responseString);
            }

            @Override
            public void onFailure(int statusCode, Map<String, String> headers, Throwable throwable, String responseString) {
                dismisLoading();
                ResponseErrorHandler.showNetworkFailureToast(statusCode,throwable);
            }

            private void goMainActivity(){
                Intent intent = new Intent(getContext(), MainActivity.class);
                // With CLEAR_TOP, if MainActivity is already in the task, the activities above it,
                // including this one, are finished.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }
}
