/*
 * Runs the recharge screen where the user picks a top-up package from a grid and a payment method,
 * then submits a credit recharge. onCreate shows the cached balance, wires the grid adapter to a
 * DataSetObserver that recomputes the bottom button, and loads the packages. Every selection
 * change flows through the adapter and observer, so the pay button is enabled only while both a
 * package and a payment method are chosen. A successful recharge opens the success screen and
 * finishes this one. The application-wide filter flag is read once in onCreate and then cleared,
 * so it affects a single launch.
 */
package com.renladex.bike.ui.user.wallet;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.throwable.ServiceThrowable;
import com.renladex.bike.api.userinfo.UserInfoRequester;
import com.renladex.bike.api.volleyresponse.GetDepositCardsResponse;
import com.renladex.bike.api.volleyresponse.RechargeResponse;
import com.renladex.bike.event.UserInfoUpdatedEvent;
import com.renladex.bike.html.GoBikeHtml;
import com.renladex.bike.map.LocationInfo;
import com.renladex.bike.model.request.Deposit;
import com.renladex.bike.model.response.AppSettings;
import com.renladex.bike.model.response.DepositCard;
import com.renladex.bike.model.response.UserInfo;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.ui.UserInfoBaseActivity;
import com.renladex.bike.ui.dialog.DepositFreeDialog;
import com.renladex.bike.ui.user.LiandouRechargeSuccessActivity;
import com.renladex.bike.ui.weight.NoUnderlineClickableSpan;
import com.renladex.bike.ui.weight.OnPayItemSelectChanged;
import com.renladex.bike.ui.weight.PayView;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.SharedPreferencesUtil;
import com.renladex.bike.util.SpanableUtil;
import com.jakewharton.rxbinding.view.RxView;
import com.bratarel.loginlib.ui.article.SDKArticleActivity;
import com.bratarel.loginlib.ui.article.SDKArticleFragment;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.ui.widget.RequestStatusLayout;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.ListUtil;
import com.bratarel.loginlib.util.ToastUtil;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class LiandouRechargeActivity extends UserInfoBaseActivity implements OnPayItemSelectChanged {

    /**
     * Clears the application-wide filter flag before starting, so a launch through here shows
     * every package unfiltered.
     */
    public static void launchFrom(Context context) {
        MainApplication.getApplication().setFilterCards(false);
        Intent intent = new Intent(context, LiandouRechargeActivity.class);
        context.startActivity(intent);
    }

    @BindView(R.id.view_switcher)
    ViewSwitcher mViewSwitcher;

    @BindView(R.id.liandou_amount)
    TextView tvLiandouAmount;
    @BindView(R.id.grid_view)
    GridView gridView;
    @BindView(R.id.payview)
    PayView payview;
    @BindView(R.id.btn_bottom)
    TextView btnBottom;
    @BindView(R.id.recharge_instruction)
    TextView rechargeInstruction;

    private DepositCardAdapter mAdapter;

    /**
     * Copy of the application filter flag taken in onCreate; when true, packages whose amount is
     * below the deposit-free threshold are removed from the loaded list.
     */
    private boolean filterDeposit;

    private RequestStatusLayout statusLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getNavigationBar().setTitleText(R.string.balance_recharge_title);
        getNavigationBar().usePurple3BgTheme();
        // Read first, then reset, so a flag set for this launch does not carry over to the next
        // one.
        filterDeposit = MainApplication.getApplication().isFilterCards();
        MainApplication.getApplication().setFilterCards(false);
        statusLayout = new RequestStatusLayout(this);
        setContentView(statusLayout);
        // The bound views live in this layout, so ButterKnife.bind must come after it; the
        // required-view lookups fail if the views are not in the hierarchy yet.
        statusLayout.setNormalLayoutRes(R.layout.activity_liandou_recharge);
        ButterKnife.bind(this);

        // Shows the cached balance at once; if a UserInfoUpdatedEvent is later delivered, onEvent
        // redraws it with the new values.
        refreshUserInfoDisplay(MainApplication.getApplication().getUserInfo());

        UserInfoRequester.refreshUserInfo();
        mAdapter = new DepositCardAdapter(getContext());
        // Registered before any data arrives, so each notifyDataSetChanged also re-runs
        // refreshBottomButtonStatus.
        mAdapter.registerDataSetObserver(mDataSetObserver);
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 选中套餐时，免押金功能开启则首次弹窗提示
                showDepositFreeDialog();
                // Tapping the already selected package clears the selection, because
                // setSelectedPosition toggles; the notify redraws the cells and updates the pay
                // button.
                mAdapter.setSelectedPosition(position);
                mAdapter.notifyDataSetChanged();
            }
        });

        // 设置TextView
        AppSettings.Data data = com.renladex.bike.settings.AppSettings.getInstance().getAppSettings();
        // Both parts default to empty, so with no settings loaded the usage text gets an empty
        // price; the currency prefix is placed directly before the rate string.
        String currency = "";
        String creditValue = "";
        if (data != null) {
            creditValue = NumericUtil.doubleRemovedTrailZero(data.creditExchangeRate);
            if (data.currency != null) {
                currency = data.currency.customFormatting;
            }
        }
        String usage = getString(R.string.my_wallet_usage_and_price,
                currency + creditValue);
        ((TextView) findViewById(R.id.liandou_usage)).setText(usage);
        Spannable explainCashBack = new SpannableString(Html.fromHtml(getResources().getString(R.string.P0_2_S1_8)));
        rechargeInstruction.setText(explainCashBack);
        // Makes the link inside the instruction text clickable in purple_4, opening the recharge
        // explanation article.
        SpanableUtil.addHrefClick(rechargeInstruction, getResources().getColor(R.color.purple_4), new NoUnderlineClickableSpan() {
            @Override
            public void onClick(View widget) {
                SDKArticleActivity.launchFrom(getContext(), getString(R.string.liandouchongzhishuoming), true, SDKArticleFragment.ArticleCode.LiandouRecharge);
            }
        });

        // Starts disabled because nothing is selected yet. throttleFirst ignores taps arriving
        // within 800 ms of an accepted tap, so a quick double tap sends only one recharge request.
        btnBottom.setEnabled(false);
        btnBottom.setText(R.string.deposit_recharge_pay_now);
        RxView.clicks(btnBottom).throttleFirst(800, TimeUnit.MILLISECONDS)
                .subscribe(a -> {
                    onClickBtnBottom();
                });

        initPayWay();
        requestDepositCards();
    }

    /**
     * Set after a successful recharge; onResume then reloads the balance and the packages once and
     * clears the flag.
     */
    private boolean refreshInfo = false;
    @Override
    protected void onResume() {
        super.onResume();
        if (refreshInfo) {
            refreshUserInfoDisplay(MainApplication.getApplication().getUserInfo());
            requestDepositCards();
            refreshInfo = false;
        }
    }

    private void initPayWay() {
        payview.setOnPayItemSelectChanged(this);
    }

    /**
     * The switcher shows child 0 while loading and child 1 after a successful load; on error it
     * stays on child 0 and only a toast with the error message is shown.
     */
    private void requestDepositCards() {
        statusLayout.setStateLoading(2);
        mViewSwitcher.setDisplayedChild(0);
        ApiClient.requestGetDepositCards(toString())
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<GetDepositCardsResponse>() {
                    @Override
                    public void call(GetDepositCardsResponse getDepositCardsResponse) {
                        statusLayout.setStateNormal();
                        mViewSwitcher.setDisplayedChild(1);
                        // Removal goes through the iterator to avoid
                        // ConcurrentModificationException. Example with threshold 100: amounts
                        // "50", "100", "200" keep 100 and 200; an unparseable amount parses as 0
                        // and is removed whenever the threshold is positive; null entries are
                        // kept.
                        if (filterDeposit && !ListUtil.isEmpty(getDepositCardsResponse.data.items)) {
                            for (Iterator<DepositCard> it = getDepositCardsResponse.data.items.iterator(); it.hasNext();) {
                                DepositCard card = it.next();
                                if (card != null) {
                                    double amount4DepositCard = NumericUtil.parseDoubleFromString(card.amount, 0);
                                    if (amount4DepositCard < com.renladex.bike.settings.AppSettings.getInstance().getAppSettings().depositAmount4NeedNotForegift) {
                                        it.remove();
                                    }
                                }
                            }
                        }
                        DebugLog.v("count = " + getDepositCardsResponse.data.count);
                        // selectedPosition is not reset here, so an earlier selection now indexes
                        // into the new list; getSelectedDepositCard returns null if it falls out
                        // of range.
                        mAdapter.setData(getDepositCardsResponse.data.items);
                        mAdapter.notifyDataSetChanged();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        statusLayout.setStateNormal();
                        ToastUtil.showToast(throwable.getMessage());
                    }
                });
    }

    @Override
    public void onEvent(UserInfoUpdatedEvent event) {
        refreshUserInfoDisplay(event.userInfo);
    }

    /**
     * A positive overdraft is shown as a negative balance, e.g. overdraft "5" gives "-5";
     * otherwise creditAmount is shown. A null userInfo leaves the current text as it is.
     */
    private void refreshUserInfoDisplay(UserInfo userInfo) {
        if (userInfo != null) {
            double creditAmountNow = NumericUtil.parseDoubleFromString(userInfo.overdraft, 0);
            String liandouText = "";
            if (creditAmountNow > 0) {
                liandouText = "-" + NumericUtil.doubleRemovedTrailZero(creditAmountNow);
            } else {
                liandouText = NumericUtil.doubleRemovedTrailZero(userInfo.creditAmount);
            }
            tvLiandouAmount.setText(liandouText);
        }
    }

    /**
     * Relies on a selected package, which the button's enabled state guarantees; with no known
     * city, an empty location code is sent.
     */
    public void onClickBtnBottom() {
        showLoadingDialog(getContext());
        final LocationInfo locationInfo = MainApplication.getApplication().getLastCityInfo();
        String location = locationInfo == null ? "" : locationInfo.getCityCode();
        ApiClient.requestRecharhe(this, Deposit.newInstance(Deposit.Kind.Credit,
                mAdapter.getSelectedDepositCard().amount, payview.getMethod(), mAdapter.getSelectedDepositCard().id, location))
        .subscribe(
                new Action1<RechargeResponse>() {
                    @Override
                    public void call(RechargeResponse response) {
                        dismisLoading();
                        if (response.success) {
                            double creditAmount = 0, realAmount = 0;
                            if (response.data != null) {
                                // The credited total includes the bonus, e.g. amount 100 plus
                                // bonusAmount 20 gives 120, while realAmount is what was paid;
                                // with no data both stay 0.
                                creditAmount = response.data.amount + response.data.bonusAmount;
                                realAmount = response.data.actualAmount;
                            }
                            DepositCard selectCard = mAdapter.getSelectedDepositCard();
                            // The deposit-free flag for the success screen is computed from the
                            // same threshold rule as the grid badge, before this activity
                            // finishes.
                            boolean isDepositFree = mAdapter.shouldShowDepositFree(selectCard);
                            LiandouRechargeSuccessActivity.launchFrom(getContext(), creditAmount, realAmount, isDepositFree);
                            UserInfoRequester.refreshUserInfo();
                            refreshInfo = true;
                            finish();
                        } else {
                            // A response with success false shows a non-cancelable failure dialog
                            // and keeps the screen open so the user can retry.
                            CommonDialog.Params params = new CommonDialog.Params.Builder(getContext())
                                    .setCancelable(false)
                                    .setMessage(R.string.recharge_failure)
                                    .setMessageGravityCenter(true)
                                    .setOkButton(R.string.P1_1_D1_3, null)
                                    .build();
                            CommonDialog.show(getContext(), params);
                        }
                    }
                },
                new ErrorCodeAction(getContext()) {
                    @Override
                    public void call(Throwable throwable) {
                        // The base ErrorCodeAction handling runs first; the server message is then
                        // toasted only for service errors with code 400.
                        super.call(throwable);
                        dismisLoading();
                        if (throwable instanceof ServiceThrowable) {
                            ServiceThrowable serviceThrowable = (ServiceThrowable) throwable;
                            if (serviceThrowable.getCode() == 400) {
                                ToastUtil.showToast(serviceThrowable.getMessage());
                            }
                        }
                    }
                }
        );
    }

    /**
     * The label shows the package price rather than its credited amount, as currency prefix,
     * price, two spaces, then the pay-now text; with no selection it shows the plain pay-now text.
     */
    private void refreshBottomButtonStatus() {
        btnBottom.setEnabled(!(payview.getMethod() == null || mAdapter.getSelectedDepositCard() == null));
        DepositCard depositCard = mAdapter.getSelectedDepositCard();
        if (depositCard == null) {
            btnBottom.setText(getString(R.string.deposit_recharge_pay_now));
        } else {
            String money = NumericUtil.doubleRemovedTrailZero(depositCard.price);
            String currency = com.renladex.bike.settings.AppSettings.getInstance().getCustomFormatting();
            String buttonText = currency + money + "  " + getString(R.string.deposit_recharge_pay_now);
            btnBottom.setText(buttonText);
        }
    }

    private DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            refreshBottomButtonStatus();
        }

        @Override
        public void onInvalidated() {
            refreshBottomButtonStatus();
        }
    };

    @Override
    public void onSelectChanged() {
        // Payment method changes affect only the enabled state, because the label depends on the
        // selected package alone.
        btnBottom.setEnabled(!(payview.getMethod() == null || mAdapter.getSelectedDepositCard() == null));
    }

    /**
     * Holds the package list and the selected index, where -1 means nothing is selected; getCount
     * is 0 while the list is null.
     */
    private static class DepositCardAdapter extends BaseAdapter {
        private List<DepositCard> data;
        private int selectedPosition = -1;
        private boolean selectedDepositFree = false;
        private Context context;

        public DepositCardAdapter(Context context) {
            this.context = context;
        }
        @Override
        public int getCount() {
            return data != null ? data.size() : 0;
        }

        @Override
        public DepositCard getItem(int position) {
            return data != null ? data.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells reuse their ViewHolder from the tag, so every visibility below is set
            // in both branches to overwrite what the previous item left.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_liandou_recharge_item, parent, false);
                viewHolder.rechargeCashBack = (TextView) convertView.findViewById(R.id.recharge_cash_back);
                viewHolder.liandouAmount = (TextView) convertView.findViewById(R.id.liandou_amount);
                viewHolder.ivDepositFree = (ImageView) convertView.findViewById(R.id.ivDepositFree);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Posted to the view's message queue, so the selected state is applied after getView
            // returns.
            setItemViewSelected(convertView, position == selectedPosition);
            DepositCard card = (DepositCard) getItem(position);
            // A positive gift shows the cash-back label; zero or unparseable gift hides it.
            double cashBack = NumericUtil.parseDoubleFromString(card.gift, 0);
            if (cashBack > 0) {
                viewHolder.rechargeCashBack.setVisibility(View.VISIBLE);
                viewHolder.rechargeCashBack.setText(GoBikeHtml.fromHtml(context, R.string.P2_1_1_S1_2, NumericUtil.doubleRemovedTrailZero(card.gift)));
            } else {
                viewHolder.rechargeCashBack.setVisibility(View.GONE);
            }
            if (shouldShowDepositFree(card)) {
                viewHolder.ivDepositFree.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ivDepositFree.setVisibility(View.GONE);
            }
            viewHolder.liandouAmount.setText(NumericUtil.doubleRemovedTrailZero(card.amount));
            return convertView;
        }

        private void setItemViewSelected(View convertView, final boolean selected) {
            convertView.post(new Runnable() {
                @Override
                public void run() {
                    convertView.setSelected(selected);
                }
            });
        }

        /**
         * True only when the threshold is positive and the package amount reaches it. With
         * threshold 100, amount "100" gives true and "99" false; with threshold 0 every package
         * gives false, as does a null package.
         */
        private boolean shouldShowDepositFree(DepositCard depositCard) {
            boolean shouldShow = false;
            if (depositCard != null) {
                double amount4DepositCard = NumericUtil.parseDoubleFromString(depositCard.amount, 0);
                UserInfo user = MainApplication.getApplication().getUserInfo();
                if (user != null) {
                    double needDeposit = NumericUtil.parseDoubleFromString(user.foregift, 0);
                }
                if (amount4DepositCard >= com.renladex.bike.settings.AppSettings.getInstance().getAppSettings().depositAmount4NeedNotForegift
                        && com.renladex.bike.settings.AppSettings.getInstance().getAppSettings().depositAmount4NeedNotForegift > 0) {
                    shouldShow = true;
                }
            }
            return shouldShow;
        }

        private static final class ViewHolder {
            TextView rechargeCashBack;
            TextView liandouAmount;
            ImageView ivDepositFree;
        }

        public List<DepositCard> getData() {
            return data;
        }

        public void setData(List<DepositCard> data) {
            this.data = data;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        /**
         * Toggles: with 2 selected, passing 2 clears to -1, while passing 3 selects 3.
         */
        public void setSelectedPosition(int selectedPosition) {
            if (selectedPosition == this.selectedPosition) {
                this.selectedPosition = - 1;
            } else {
                this.selectedPosition = selectedPosition;
            }
        }

        @Nullable
        public DepositCard getSelectedDepositCard() {
            // Bounds check against the current list, so a stale index or an empty list yields null
            // instead of an exception.
            if (selectedPosition >= 0 && selectedPosition < getCount()) {
                return getItem(selectedPosition);
            } else {
                return null;
            }
        }
    }

    /**
     * Called on every package tap; the dialog appears only when the deposit-free threshold is
     * positive and the preference is not yet set, and the preference is written before showing so
     * the dialog is shown once.
     */
    private void showDepositFreeDialog() {
        boolean open = com.renladex.bike.settings.AppSettings.getInstance().getAppSettings().depositAmount4NeedNotForegift > 0;
        if (!open) {
            return;
        }
        if (!SharedPreferencesUtil.hasShowedDepositFree(getContext())) {
            SharedPreferencesUtil.setHasShowedDepositFree(getContext());
            DepositFreeDialog.show(getContext());
        }
    }
}
