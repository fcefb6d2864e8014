/*
 * Shows the user's season ticket status and lets them renew it using their balance from the shared
 * user info. onCreate fills in the expiry date and a days, hours and minutes countdown once. It
 * then calls refresh, which loads the purchasable tickets into the grid. onItemClick selects a
 * ticket, caches it in curTick and enables the confirm button, and onClickConfirm asks for
 * confirmation and then posts the renewal. The balance line is recomputed from MainApplication's
 * user info on every resume and on every UserInfoUpdatedEvent.
 */
package com.renladex.bike.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.throwable.ServiceThrowable;
import com.renladex.bike.event.UserInfoUpdatedEvent;
import com.renladex.bike.html.GoBikeHtml;
import com.renladex.bike.map.LocationInfo;
import com.renladex.bike.model.request.SeasonTick;
import com.renladex.bike.model.response.PostSeasonTicksReponse;
import com.renladex.bike.model.response.QuerySeasonTicketReponse;
import com.renladex.bike.model.response.UserInfo;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.ui.adapter.MySeasonTickAdapter;
import com.renladex.bike.ui.dialog.NetWorkErrorDialog;
import com.renladex.bike.ui.user.wallet.LiandouRechargeActivity;
import com.renladex.bike.ui.weight.ExpandableHeightGridView;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.TimeUtil;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.util.DialogUtil;
import com.bratarel.loginlib.util.ToastUtil;

import java.util.List;

import rx.functions.Action1;

public class SeasonTicketActivity extends UserInfoBaseActivity implements AdapterView.OnItemClickListener {

    @BindView(R.id.tv_time)
    TextView tvTime;

    @BindView(R.id.tv_seasonTicketexpiry)
    TextView tvSeasonTicketExpiry;

    @BindView(R.id.tv_balance)
    TextView tvBalance;

    @BindView(R.id.gv_seasontick)
    ExpandableHeightGridView gridView;

    private MySeasonTickAdapter adapter;

    @BindView(R.id.btn_confirm)
    TextView btnConfirm;
    /**
     * The ticket the user picked in the grid, whose id and period onClickConfirm reads.
     * onItemClick sets it before enabling the confirm button, and refresh resets it to null while
     * disabling the button.
     */
    QuerySeasonTicketReponse.Item curTick;

    /**
     * Items of the latest query response; refresh replaces this reference and the adapter contents
     * together.
     */
    private List<QuerySeasonTicketReponse.Item> seasonTicks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_tongpiao);
        ButterKnife.bind(this);
        adapter = new MySeasonTickAdapter(this);
        gridView.setAdapter(adapter);
        gridView.setExpanded(true);
        gridView.setOnItemClickListener(this);

        navigationBar.setTitleText(R.string.P2_11_S1_1);
        // The right-hand navigation action opens the recharge screen directly.
        navigationBar.addRightView(getResources().getString(R.string.P2_1_S1_7), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LiandouRechargeActivity.launchFrom(getContext());
            }
        });
        UserInfo userInfo = MainApplication.getApplication().getUserInfo();
        tvTime.setText(TimeUtil.getFormattedTimeISO(userInfo.seasonTicketExpiry, "yyyy-MM-dd HH:mm:ss"));
        // seasonTicketCountDown is divided by 60 and rounded up, so leftover seconds count as a
        // whole minute: 90061 gives about 1501.02 and then 1502 minutes.
        int minutes = (int) Math.ceil(userInfo.seasonTicketCountDown / 60.0);

        // Hours are the whole hours in the minute total, and minutes keeps only the remainder once
        // at least one hour exists; 1502 minutes gives 25 hours and 2 minutes.
        int hous = minutes / 60;
        if(hous > 0) {
            minutes = minutes % 60;
        }
        // Once the countdown reaches a day, minutes are never shown. 25 hours is 1 day with 25 %
        // 24 = 1, so the days-and-hours string shows 1 and 1 and drops the 2 minutes. Exactly 1440
        // minutes (1 day, 24 hours, 0 minutes) takes the first branch and shows 24 hours. 2880
        // minutes shows 2 days.
        int days = hous / 24;
        if(days > 0) {
            if(days == 1 && minutes == 0 && hous % 24 == 0) {
                tvSeasonTicketExpiry.setText(GoBikeHtml.fromHtml(getContext(), R.string.seasonticks_time_only_hour, R.drawable.tongpiao_date, hous));
            }else if(hous % 24 > 0) {
                tvSeasonTicketExpiry.setText(GoBikeHtml.fromHtml(getContext(), R.string.P2_11_S1_2, R.drawable.tongpiao_date, days, hous % 24));
            }else {
                tvSeasonTicketExpiry.setText(GoBikeHtml.fromHtml(getContext(), R.string.seasonticks_time_only_day, R.drawable.tongpiao_date, days));
            }
        }else if(hous < 1) {// 只有分钟
            tvSeasonTicketExpiry.setText(GoBikeHtml.fromHtml(getContext(), R.string.seasonticks_time_only_min, R.drawable.tongpiao_date, minutes));
        }else {// 只有小时
            // From one to 23 hours, whole hours use the hour-only string and anything else adds
            // the minutes; 90 minutes shows 1 hour and 30 minutes.
            if(minutes == 0) {
                tvSeasonTicketExpiry.setText(GoBikeHtml.fromHtml(getContext(), R.string.seasonticks_time_only_hour, R.drawable.tongpiao_date, hous));
            }else {
                tvSeasonTicketExpiry.setText(GoBikeHtml.fromHtml(getContext(), R.string.seasonticks_time_max_hour,R.drawable.tongpiao_date, hous, minutes));
            }
        }

        // Nothing is selected yet, so renewal stays disabled until onItemClick picks a ticket.
        btnConfirm.setEnabled(false);
        refresh();
    }

    /**
     * Shows the loading dialog and then fetches the ticket list; both the success and the error
     * path dismiss it.
     */
    private void refresh() {
        showLoadingDialog(this);
        ApiClient.querySeasonTicket().subscribe(new Action1<QuerySeasonTicketReponse>() {
            @Override
            public void call(QuerySeasonTicketReponse reponse) {
                // A reload clears curTick and disables the button, so no item from the previous
                // list can be renewed.
                seasonTicks = reponse.data.items;
                adapter.clear();
                adapter.addAll(SeasonTicketActivity.this.seasonTicks);
                curTick = null;
                btnConfirm.setEnabled(false);
                dismisLoading();
            }
        }, new ErrorCodeAction(getContext()) {
            @Override
            public void call(Throwable throwable) {
                dismisLoading();
                // The network error dialog gets a close action that finishes the screen and a
                // retry action that calls refresh again; when the call returns null, the
                // ErrorCodeAction default handling runs instead.
                if(NetWorkErrorDialog.shouldShowNetWorkErrorDialog(throwable, SeasonTicketActivity.this.getContext(),
                        new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        refresh();
                    }
                }) == null) {
                    super.call(throwable);
                }
            }
        });
    }

    /**
     * Redraws only the balance line when the shared user info changes.
     */
    @Override
    public void onEvent(UserInfoUpdatedEvent event) {
        refreshLiandou();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshLiandou();
    }

    /**
     * The balance shown is creditAmount minus overdraft, each parsed with 0 as the default; "12.5"
     * and "2" give 10.5.
     */
    private void refreshLiandou() {
        UserInfo userInfo = MainApplication.getApplication().getUserInfo();
        double amountLd = NumericUtil.parseDoubleFromString(userInfo.creditAmount, 0d);
        double debtLd = NumericUtil.parseDoubleFromString(userInfo.overdraft, 0d);
        String ldValue = NumericUtil.doubleRemovedTrailZero(amountLd - debtLd);
        tvBalance.setText(GoBikeHtml.fromHtml(this, R.string.P2_1_1_S1_1, ldValue));
    }

    /**
     * Fires only while btnConfirm is enabled, which requires onItemClick to have set curTick; the
     * confirmation text shows that ticket's period.
     */
    @OnClick(R.id.btn_confirm)
    public void onClickConfirm() {
        DialogUtil.showDialogOkCancel(getContext(), getString(R.string.confirm_renew_season_ticks,
                NumericUtil.doubleRemovedTrailZero(curTick.period)),
                getResources().getString(R.string.P1_0_D2_2),
                getResources().getString(R.string.P1_1_D1_3), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LocationInfo lastLocationInfo = MainApplication.getApplication().getLastCityInfo();
                        // Without a last known city, the renewal is sent with an empty city code
                        // rather than being blocked.
                        String lastCityCode = lastLocationInfo == null ? "" : lastLocationInfo.getCityCode();
                        SeasonTick seasonTick = new SeasonTick();
                        seasonTick.id = curTick.id;
                        seasonTick.cityCode = lastCityCode;
                        showLoadingDialog(getContext());
                        ApiClient.postSeasonTick(seasonTick).subscribe(new Action1<PostSeasonTicksReponse>() {
                            @Override
                            public void call(PostSeasonTicksReponse response) {
                                dismisLoading();
                                // On success, the response data goes to the result screen in RENEW
                                // mode.
                                BuySeasonTickReultActivity.launchForm(SeasonTicketActivity.this, response.data,
                                        BuySeasonTickReultActivity.Result.RENEW);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                dismisLoading();
                                // Only ServiceThrowable errors reach the user; any other failure
                                // is just logged after the loading dialog closes.
                                throwable.printStackTrace();
                                if(throwable instanceof ServiceThrowable) {
                                    ServiceThrowable serviceThrowable = (ServiceThrowable) throwable;
                                    int code = serviceThrowable.getCode();
                                    // Code 461 shows the server's message with a button that opens
                                    // the recharge screen.
                                    if(code == 461) { // 没钱了
                                        DialogUtil.showDialogOkCancel(getContext(), serviceThrowable.getMessage(),
                                                getResources().getString(R.string.P0_4_D2_3),
                                                getResources().getString(R.string.go_recharge_liandou),
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        LiandouRechargeActivity.launchFrom(getContext());
                                                    }
                                                }
                                        );
                                    }else if(code == 483) {
                                        // Code 483 shows a dialog that cannot be cancelled and
                                        // whose only button reloads the ticket list, which also
                                        // clears the selection.
                                        CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                                                .setCancelable(false)
                                                .setMessage(serviceThrowable.getMessage())
                                                .setOkButton(R.string.P0_4_D2_3, v -> refresh())
                                                .build();
                                        CommonDialog.show(getContext(), params);
                                    }else {
                                        // Other service codes show their message as a toast.
                                        ToastUtil.showToast(throwable.getMessage());
                                    }
                                }
                            }
                        });
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the selected ticket again deselects it; curTick keeps the old item, but the
        // disabled button stops it from being renewed.
        if(position == adapter.getSelectPos()) {
            adapter.setSelectPos(-1);
            btnConfirm.setEnabled(false);
        }else {
            // Any other tap moves the selection and reads the chosen item back from the adapter.
            adapter.setSelectPos(position);
            curTick = adapter.getSelectSeasonTick();
            btnConfirm.setEnabled(true);
        }
    }
}
