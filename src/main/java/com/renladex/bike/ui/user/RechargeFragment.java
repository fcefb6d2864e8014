/*
 * Screen where the user pays the deposit. The amount and a first-time credit tip come from
 * AppSettings, and the recharge tip carries a link to the deposit article. The recharge button
 * stays disabled until the PayView reports a selected pay method through onSelectChanged. A tap
 * sends a Foregift deposit request with the amount, the chosen method and the service city code.
 * Success opens RechargeSuccessActivity, refreshes user info and finishes the host activity. A
 * failure shows a dialog or falls back to ErrorCodeAction.
 */
package com.renladex.bike.ui.user;

import android.content.Intent;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.throwable.ServiceThrowable;
import com.renladex.bike.api.userinfo.UserInfoRequester;
import com.renladex.bike.map.LocationInfo;
import com.renladex.bike.model.request.Deposit;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.weight.OnPayItemSelectChanged;
import com.renladex.bike.ui.weight.PayView;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.SpanableUtil;
import com.bratarel.loginlib.model.response.ResponseModel;
import com.bratarel.loginlib.ui.BaseFragment;
import com.bratarel.loginlib.ui.article.SDKArticleActivity;
import com.bratarel.loginlib.ui.article.SDKArticleFragment;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.util.ToastUtil;

import rx.functions.Action1;

public class RechargeFragment extends BaseFragment implements OnPayItemSelectChanged {
    private LayoutInflater inflater;

    private TextView tvMoney;
    private TextView tvRechargeTip;
    private PayView payView;

    private String orderId;
    TextView tvMoneyFlag;

    /**
     * Layout inflated by BaseFragment for this screen; afterViews looks up its views by id.
     */
    @Override protected int layoutId() {
        return R.layout.fragmen_auth_recharge;
    }

    @Override protected void afterViews() {
        super.afterViews();

        // 首次信用押金提示
        if (AppSettings.getInstance().getAppSettings().firstForegiftCreditAmount > 0) {
            findViewById(R.id.tv_tip).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_tip)).setText(Html.fromHtml(
                    getString(R.string.P0_2_S1_7,
                            AppSettings.getInstance().getAppSettings().firstForegiftCreditAmount)));
        } else {
            findViewById(R.id.tv_tip).setVisibility(View.GONE);
        }

        tvRechargeTip = (TextView) findViewById(R.id.tv_recharge_tip);
        payView = (PayView) findViewById(R.id.payview);
        tvMoney = (TextView) findViewById(R.id.tv_money);
        tvMoneyFlag = (TextView) findViewById(R.id.tv_money_flag);

        // Recharge starts disabled; onSelectChanged enables it once PayView has a method.
        findViewById(R.id.btn_recharge).setEnabled(false);

        // The text returned by getCustomFormatting is shown in its own view beside the amount.
        String mark = AppSettings.getInstance().getCustomFormatting();
        tvMoneyFlag.setText(mark);

        tvMoney.setText(NumericUtil.doubleRemovedTrailZero(
                AppSettings.getInstance().getAppSettings().foregiftAmount));
        initPayWay();

        // The tip text is parsed from HTML into a Spannable. addHrefClick then colours its link
        // and makes it open the deposit-recharge article.
        Spannable str = new SpannableString(Html.fromHtml(getResources().getString(R.string.P0_2_S1_8)));
        tvRechargeTip.setText(str);
        SpanableUtil.addHrefClick(tvRechargeTip, getResources().getColor(R.color.purple_4), new ClickableSpan() {
            @Override public void onClick(View view) {
                SDKArticleActivity.launchFrom(RechargeFragment.this.getActivity(),
                        getString(R.string.P0_2_1_S1), SDKArticleFragment.ArticleCode.DepositRecharge);
            }
        });

        findViewById(R.id.btn_recharge).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                showLoadingDialog(getActivity());
                //选择的城市信息
                final LocationInfo serviceCityInfo = MainApplication.getApplication().getServiceCityInfo();
                // With no service city selected, an empty city code is sent instead of failing on
                // null.
                String cityCode = serviceCityInfo == null ? "" : serviceCityInfo.getCityCode();

                // The amount is sent as foregiftAmount joined to an empty string, so the request
                // carries the same settings value that the screen displays.
                ApiClient.requestRecharhe(getActivity(),
                        Deposit.newInstance(Deposit.Kind.Foregift, AppSettings.getInstance().getAppSettings().foregiftAmount + "", payView.getMethod(), cityCode))
                        .subscribe(new Action1<ResponseModel>() {
                            @Override public void call(ResponseModel responseModel) {
                                dismisLoading();
                                if (responseModel.success) {
                                    // Each activity access is guarded because the response can
                                    // arrive after the fragment has been detached.
                                    if (getActivity() != null) {
                                        startActivity(new Intent(getContext(), RechargeSuccessActivity.class));
                                    }
                                    // User info is refreshed after the success screen is launched,
                                    // and the host is finished so the user does not return to the
                                    // payment page.
                                    UserInfoRequester.refreshUserInfo();
                                    if (getActivity() != null) {
                                        getActivity().finish();
                                    }
                                    ToastUtil.showToast(responseModel.message);
                                } else {
                                    // An unsuccessful response shows a dialog that cannot be
                                    // cancelled; its OK button has no listener and does not close
                                    // the screen.
                                    CommonDialog.Params params = new CommonDialog.Params.Builder(getContext())
                                            .setCancelable(false)
                                            .setMessage(R.string.recharge_failure)
                                            .setMessageGravityCenter(true)
                                            .setOkButton(R.string.P1_1_D1_3, null)
                                            .build();
                                    CommonDialog.show(getContext(), params);
                                }
                            }
                        }, new ErrorCodeAction(getContext()) {
                            @Override public void call(Throwable throwable) {
                                RechargeFragment.this.dismisLoading();
                                // A ServiceThrowable with code 4631 shows the server's message in
                                // a dialog whose OK button finishes the host activity.
                                if (throwable instanceof ServiceThrowable
                                        && 4631 == ((ServiceThrowable) throwable).getCode()) {
                                    CommonDialog.Params params = new CommonDialog.Params.Builder(RechargeFragment.this.getContext())
                                            .setCancelable(false)
                                            .setMessage(throwable.getMessage())
                                            .setOkButton(R.string.P1_1_D1_3, new View.OnClickListener() {
                                                @Override public void onClick(View v) {
                                                    if (RechargeFragment.this.getActivity() != null) {
                                                        RechargeFragment.this.getActivity().finish();
                                                    }
                                                }
                                            })
                                            .build();
                                    CommonDialog.show(RechargeFragment.this.getContext(), params);
                                } else {
                                    // Every other error is handed to ErrorCodeAction's own
                                    // handling.
                                    super.call(throwable);
                                }
                            }
                        });
            }
        });
    }

    private void initPayWay() {
        // Registers this fragment so PayView selection changes reach onSelectChanged.
        payView.setOnPayItemSelectChanged(this);
    }

    @Override
    public void onSelectChanged() {
        // Enables recharge only while PayView returns a non-null method.
        findViewById(R.id.btn_recharge).setEnabled(payView.getMethod() != null);
    }
}
