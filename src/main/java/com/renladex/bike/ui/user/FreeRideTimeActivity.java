/*
 * Shows the user's total and today's free ride time in minutes. The cached user info is drawn
 * first, and a refresh is requested immediately; the refreshed info arrives through onEvent and is
 * drawn again by the same method. The explanation text embeds the daily free duration limit from
 * the app settings. The navigation bar's right item opens the transaction details screen.
 */
package com.renladex.bike.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.userinfo.UserInfoRequester;
import com.renladex.bike.event.UserInfoUpdatedEvent;
import com.renladex.bike.model.response.UserInfo;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.UserInfoBaseActivity;
import com.renladex.bike.util.NumericUtil;
import com.bratarel.loginlib.util.ToastUtil;

import java.util.concurrent.TimeUnit;

public class FreeRideTimeActivity extends UserInfoBaseActivity {
    @BindView(R.id.tv_free_time) TextView tvFreeTime;
    @BindView(R.id.tv_free_time_today) TextView tvFreeTimeToday;
    @BindView(R.id.free_ride_explain) TextView tvFreeRideExplain;

    public static void launchFrom(Context context) {
        Intent intent = new Intent(context, FreeRideTimeActivity.class);
        context.startActivity(intent);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getNavigationBar().setTitleText(R.string.P2_9_S1_1);
        getNavigationBar().addRightView(getString(R.string.P2_1_S1_2), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FreeRideTimeDetailsActivity.launchFrom(getContext());
            }
        });
        setContentView(R.layout.activity_free_ride_time);
        ButterKnife.bind(this);
        refreshUserInfoDisplay(MainApplication.getApplication().getUserInfo());
        UserInfoRequester.refreshUserInfo();
        // The limit is divided by 60 before formatting; for example, 1800 becomes 30.
        tvFreeRideExplain.setText(getResources().getString(R.string.P2_9_S1_4,
                NumericUtil.doubleRemovedTrailZero(AppSettings.getInstance()
                    .getAppSettings().dayFreeDurationUpperLimit/60)));
        // The bottom button is hidden, and its click handler only shows a toast.
        findViewById(R.id.btn_bottom).setVisibility(View.GONE);
    }

    @Override
    public void onEvent(UserInfoUpdatedEvent event) {
        refreshUserInfoDisplay(event.userInfo);
    }

    @OnClick(R.id.btn_bottom)
    public void onClickBtnBottom(View view) {
        ToastUtil.showToast(R.string.debug_toast_still_developing);
    }

    /**
     * Both counters show "0" until parsed values replace them.
     */
    private void reset() {
        tvFreeTime.setText("0");
        tvFreeTimeToday.setText("0");
    }

    /**
     * Calling reset first means a null user info shows zeros instead of stale numbers. Each
     * duration string is parsed as a double with a default of 0, truncated to long, and converted
     * from seconds to whole minutes. For example, "150.7" becomes 150 seconds, which shows as 2.
     */
    private void refreshUserInfoDisplay(UserInfo userInfo) {
        reset();
        if (userInfo != null) {
            long min = TimeUnit.SECONDS
                    .toMinutes((long) NumericUtil.parseDoubleFromString(userInfo.freeDuration, 0));
            tvFreeTime.setText(String.valueOf(min));
            long minToday = TimeUnit.SECONDS.toMinutes(
                    (long) NumericUtil.parseDoubleFromString(userInfo.freeDurationToday, 0));
            tvFreeTimeToday.setText(String.valueOf(minToday));
        }
    }
}
