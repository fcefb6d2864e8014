/*
 * Screen where the user types an 8-character card code, checks it with the server and, after
 * confirming, activates it. Typing enables the button, which fetches the gift cards for the code.
 * isNeedShowConfirmDialog rejects used, expired or unknown cards with a toast. Otherwise a confirm
 * dialog is shown, whose button calls putGiftcards. putGiftcards re-reads the input field, maps
 * known status codes to error toasts, and on other codes opens the success screen and closes this
 * one. giftCardDialog is the state shared between showing the dialog and closing it after
 * activation.
 */
package com.renladex.bike.ui.user.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.GiftCardsResponse;
import com.renladex.bike.model.request.GiftCardRequest;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.dialog.GiftCardDialog;
import com.renladex.bike.ui.faq.UserGuideDetailsActivity;
import com.renladex.bike.util.SpanableUtil;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.bratarel.loginlib.model.response.ResponseModel;
import com.bratarel.loginlib.ui.widget.ClearEditText;
import com.bratarel.loginlib.util.ListUtil;
import com.bratarel.loginlib.util.ToastUtil;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class BusCardActivity extends BaseUiActivity {
    //@formatter:off
    @BindView(R.id.wallet_bus_card_des2)                    TextView         wallet_bus_card_des2;
    @BindView(R.id.tv_input_psd)                            ClearEditText    tv_input_psd;
    @BindView(R.id.layout_input_psd)                        View             layout_input_psd;
    @BindView(R.id.btn_enable)                              View             btn_enable;
    //@formatter:on

    private GiftCardDialog giftCardDialog;

    public static void launchFrom(Context context) {
        Intent intent = new Intent(context, BusCardActivity.class);
        // CLEAR_TOP makes Android close any activities above an existing instance in the task
        // instead of stacking another copy on top of them.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_card);
        ButterKnife.bind(this);

        navigationBar.setTitleText(R.string.wallet_bus_card_title);

        // 获取app配置
        String cusPhoneNum = AppSettings.getInstance().getAppSettings().tel;
        // The help text is a formatted string resource with the configured phone number inserted,
        // parsed as HTML; the following call then colors its link and makes it clickable.
        wallet_bus_card_des2.setText(Html.fromHtml(getString(R.string.wallet_bus_card_des2, cusPhoneNum)));
        SpanableUtil.addHrefClickCustomTel(this, wallet_bus_card_des2, getResources().getColor(R.color.purple_4));

        RxTextView.textChanges(tv_input_psd).subscribe(new Action1<CharSequence>() {
            @Override
            public void call(CharSequence charSequence) {
                // The activate button is enabled, and the input frame is drawn selected, only when
                // exactly 8 characters are entered; with 7 or 9 both are turned off.
                if (null != charSequence && charSequence.length() == 8) {
                    layout_input_psd.setSelected(true);
                    btn_enable.setEnabled(true);
                } else {
                    layout_input_psd.setSelected(false);
                    btn_enable.setEnabled(false);
                }
            }
        });
    }

    @OnClick(R.id.view_question)
    public void view_question(View view) {
        // Opens the user-guide page with id 0, a title from resources and the key "MicroBuscard".
        UserGuideDetailsActivity.launchActivity(this, 0L, getString(R.string.P2_0_S1_7), "MicroBuscard");
    }

    @OnClick(R.id.btn_enable)
    public void btn_enable(View view) {
        showLoadingDialog(this);
        // The request runs on the IO scheduler and its result is delivered on the main thread, so
        // the callbacks can touch views and dialogs.
        ApiClient.requestGetGiftcards(this, new GiftCardRequest(tv_input_psd.getText().toString()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<GiftCardsResponse>() {
                    @Override
                    public void call(GiftCardsResponse giftCardsResponse) {
                        dismisLoading();
                        // A confirm dialog appears only when the first returned card is usable;
                        // failed checks have already shown their toast.
                        if (isNeedShowConfirmDialog(giftCardsResponse)) {
                            showConfirmDialog(giftCardsResponse.data.items);
                        }
                    }
                },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        dismisLoading();
                        ToastUtil.showToast(throwable.getMessage());
                    }
                });
    }

    /**
     * Inspects only the first card in the list. A null response returns false with no toast;
     * missing data or a count of 0 shows the invalid-code toast.
     */
    private boolean isNeedShowConfirmDialog(GiftCardsResponse giftCardsResponse) {
        boolean isNeed = false;
        if (null != giftCardsResponse) {
            if (null != giftCardsResponse.data && 0 != giftCardsResponse.data.count) {
                GiftCardsResponse.GiftCard giftCards = giftCardsResponse.data.items.get(0);
                if (null != giftCards) {
                    if (giftCards.isUsed) {
                        ToastUtil.showToast(R.string.wallet_bus_card_used);
                    } else if (!giftCards.expiryTime.isAfterNow()) {
                        ToastUtil.showToast(R.string.wallet_bus_card_overdue);
                    } else {
                        isNeed = true;
                    }
                }
            } else {
                ToastUtil.showToast(R.string.wallet_bus_card_error_code);
            }
        }
        return isNeed;
    }

    private void showConfirmDialog(List<GiftCardsResponse.GiftCard> giftCard) {
        if (null != giftCardDialog) {
            giftCardDialog = null;
        }
        // No dialog is created for a null or empty card list, and giftCardDialog then stays null.
        if (!ListUtil.isEmpty(giftCard)) {
            giftCardDialog = GiftCardDialog.show(BusCardActivity.this, giftCard, new GiftCardDialog.GiftCardDialogBtnListener() {
                @Override
                public void clickConfirmBtn() {
                    putGiftcards();
                }
            });
        }
    }

    private void putGiftcards() {
        showLoadingDialog(this);
        // Sends the code currently in the input field, read again at confirm time, not the text
        // that was looked up.
        ApiClient.requestPutGiftcards(new GiftCardRequest(tv_input_psd.getText().toString()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseModel>() {
                    @Override
                    public void call(ResponseModel responseModel) {
                        dismisLoading();
                        // The dialog is closed on every server reply, including the error codes,
                        // but it is left open when the request itself fails.
                        if (null != giftCardDialog) {
                            giftCardDialog.dismiss();
                            giftCardDialog = null;
                        }
                        // Status 1001, 1002 and 1003 map to the invalid, used and overdue
                        // messages; any other status is treated as success.
                        int showError = -1;
                        switch (responseModel.statusCode) {
                            case 1001:
                                showError = R.string.wallet_bus_card_error_code;
                                break;
                            case 1002:
                                showError = R.string.wallet_bus_card_used;
                                break;
                            case 1003:
                                showError = R.string.wallet_bus_card_overdue;
                                break;
                        }
                        if (-1 != showError) {
                            ToastUtil.showToast(showError);
                        } else {
                            startActivity(new Intent(BusCardActivity.this, BusCardSuccessActivity.class));
                            // Finishing here means that back from the success screen does not
                            // return to the filled-in form.
                            finish();
                        }
                    }
                },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        dismisLoading();
                        ToastUtil.showToast(throwable.getMessage());
                    }
                });
    }
}
