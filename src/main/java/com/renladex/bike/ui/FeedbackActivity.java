/*
 * Lets a rider report a bike fault or billing problem and sends the report to the server, allowed
 * only while BikeManager has a current order. launchForm passes a bike code, a category id and a
 * category code as extras. onCreate reads them, and initView and initSmallTime shape the screen
 * from the code. For the lock and unlock codes the reason list is hidden and the first matching
 * category item is chosen without asking; for other codes each matching item becomes a radio
 * button. The chosen item id is kept as the RadioGroup's tag, which feedBack reads after
 * checkOrderHasComplete lets the report go ahead.
 */
package com.renladex.bike.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.throwable.ServiceThrowable;
import com.renladex.bike.api.volleyresponse.FeedbackCategorieResponse;
import com.renladex.bike.model.enums.FeedbackCategoryKind;
import com.renladex.bike.model.request.FeedbackCategory;
import com.renladex.bike.model.request.FeedbakRequest;
import com.renladex.bike.model.response.FeedbackCategorie;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.ui.bike.BikeFinishActivity;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.util.SpanableUtil;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxCompoundButton;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.bratarel.loginlib.model.response.ResponseModel;
import com.bratarel.loginlib.ui.article.SDKArticleActivity;
import com.bratarel.loginlib.ui.article.SDKArticleFragment;
import com.bratarel.loginlib.util.DialogUtil;
import com.bratarel.loginlib.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class FeedbackActivity extends BaseUiActivity {
    public static final String CATEGORYID_FAILURE = "Failure";
    /**
     * Intent extra keys written by launchForm and read back in onCreate.
     */
    private static final String CATEGORYID = "CATEGORYID";
    private static final String BIKECODE = "BIKECODE";
    private static final String CATECODE = "CATECODE";
    /**
     * 计费错误/扣费异常
     */
    public static final String REPORTCODECHARGINGRERROR = "BillingError";
    /**
     * Category codes that categoryCode is compared with to pick the explanation text, layout and
     * dialog wording; the lock and unlock codes hide the reason list.
     */
    public static final String REPORTCODECANNOTUNLOCK = "CanNotUnLock";
    public static final String REPORTCODECANNOTLOCK = "CanNotLock";
    @BindView(R.id.btn_report)
    Button btnReport;
    @BindView(R.id.rg_report_reason)
    RadioGroup rg_report_reason;
    @BindView(R.id.et_lable)
    EditText etLable;
    @BindView(R.id.tv_character)
    TextView tvCharacter;
    @BindView(R.id.tv_custom_service_tel)
    TextView tvCustomServiceTel;
    @BindView(R.id.tv_bikecode)
    TextView tvBikeCode;
    @BindView(R.id.tv_break)
    TextView tvBreakTitle;
    @BindView(R.id.tv_explain)
    TextView tvexplain;
    /**
     * Limit used both by the input length filter and by the remaining-characters counter.
     */
    private final int maxText = 140;
    /**
     * Must be non-null, since getFeedbackCates calls equals on it directly.
     */
    private String categoryId;
    private String bikeCode;
    /**
     * Must be non-null: initView, initSmallTime, getFeedbackCates and feedBack all call equals on
     * it directly.
     */
    private String categoryCode;

    /**
     * Callers must pass a category code, because the activity uses it as soon as it is created.
     */
    public static void launchForm(Context context, String bikecode, String categoryItemId, String categoryCode) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        intent.putExtra(CATEGORYID, categoryItemId);
        intent.putExtra(BIKECODE, bikecode);
        intent.putExtra(CATECODE, categoryCode);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_break);
        ButterKnife.bind(this, this);
        // 增加导入内容长度的判断
        etLable.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxText)});
        // Extras are read before initView, which uses categoryCode and bikeCode.
        categoryId = getIntent().getStringExtra(CATEGORYID);
        bikeCode = getIntent().getStringExtra(BIKECODE);
        categoryCode = getIntent().getStringExtra(CATECODE);
        initView();
        // The loading dialog stays up until the category fetch reaches its subscriber.
        showLoadingDialog(this);
        getFeedbackCates();
        RxView.clicks(findViewById(R.id.refund_rules)).subscribe(aVoid -> {
            SDKArticleActivity.launchFrom(getContext(), getString(R.string.gongbai_refund_rules), SDKArticleFragment.ArticleCode.RefundRules);
        });
        RxTextView.textChanges(etLable).subscribe(charSequence -> {//文字变化
            // The counter shows characters left, e.g. 20 typed gives "120/140". The button is
            // enabled when a radio button is checked (addCates sets ids from 1000 up, so any
            // checked id is positive) or when the group has no children, as in the lock and unlock
            // flows.
            tvCharacter.setText(maxText - etLable.getText().length() + "/" + maxText);
            btnReport.setEnabled(rg_report_reason.getCheckedRadioButtonId() > 0 || rg_report_reason.getChildCount() <= 0);
        });
        RxView.clicks(btnReport).subscribe(aVoid -> {//上报
            // Every report tap first goes through the current-order check.
            checkOrderHasComplete();
        });
    }

    /**
     * Builds one radio button per category item. Inflating with the group as root attaches the new
     * button, which getChildAt(i) then fetches; its id becomes 1000+i and its tag the item id.
     * Example: three items give ids 1000, 1001 and 1002, and the first one is checked.
     */
    public void addCates(List<FeedbackCategorie.Item> items) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        int i = 0;
        for (FeedbackCategorie.Item item : items) {
            layoutInflater.inflate(R.layout.item_break_report, rg_report_reason);
            RadioButton radioButton = (RadioButton) rg_report_reason.getChildAt(i);
            radioButton.setId(1000 + i);
            radioButton.setTag(item.id);
            radioButton.setText(item.name);
            String id = item.id;
            // When a button becomes checked, its item id is copied to the group's tag, which
            // feedBack sends as categoryItemId, and reporting is enabled.
            RxCompoundButton.checkedChanges(radioButton).subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean aBoolean) {
                    if (aBoolean) {
                        rg_report_reason.setTag(id);
                        btnReport.setEnabled(true);
                    }
                }
            });
            // Only the first button added to an empty group passes this check, so one reason is
            // preselected.
            if (rg_report_reason.getChildCount() == 1) {
                radioButton.setChecked(true);
            }
            i++;
        }

    }

    /**
     * A null or empty item list leaves the screen untouched. For the unlock and lock codes the
     * reason list is hidden, so the first item's id goes straight into the group tag instead of
     * building buttons.
     */
    private void initSmallTime(List<FeedbackCategorie.Item> items) {
        if (items != null && items.size() > 0) {
            if (categoryCode.equals(REPORTCODECANNOTUNLOCK)) {
                rg_report_reason.setTag(items.get(0).id);
            } else if (categoryCode.equals(REPORTCODECANNOTLOCK)) {
                rg_report_reason.setTag(items.get(0).id);
            } else {
                addCates(items);
            }
        }
    }

    private void initView() {
        tvBikeCode.setText(bikeCode);
        tvCustomServiceTel.setText(Html.fromHtml(getString(R.string.P2_2_3_S1_1)));
        SpanableUtil.addHrefClickCustomTel(this, tvCustomServiceTel, getResources().getColor(R.color.purple_4));
        navigationBar.setTitleText(R.string.feedback_recharge);
        // Explanation text for each known code; any other code keeps the layout's own text.
        if (categoryCode.equals(REPORTCODECHARGINGRERROR)) {
            tvexplain.setText("提交申报后，系统将立即终止本车的计费，您的押金将被暂时冻结，请联系客服解冻押金并进行车费退款。");
        } else if (categoryCode.equals(REPORTCODECANNOTUNLOCK)) {
            tvexplain.setText("上报该故障后，系统将立即终止本车的计费，您的押金将被暂时冻结，请联系客服解冻押金并进行车费退款。");
        } else if (categoryCode.equals(REPORTCODECANNOTLOCK)) {
            tvexplain.setText("上报该故障后，系统将立即终止本车的计费，您的押金将被暂时冻结，请联系客服解冻押金并进行车费退款。");
        }
        // Lock and unlock reports show the fault title and hide the reason list; every other code
        // hides the title's parent and shows the list.
        if (categoryCode.equals(REPORTCODECANNOTUNLOCK)) {
            tvBreakTitle.setText(R.string.P1_11_S2_1);
            ((View) tvBreakTitle.getParent()).setVisibility(View.VISIBLE);
            rg_report_reason.setVisibility(View.GONE);
            navigationBar.setTitleText(R.string.P1_0_4_S1_7);
            btnReport.setText(R.string.P1_11_S1_3);
        } else if (categoryCode.equals(REPORTCODECANNOTLOCK)) {
            tvBreakTitle.setText(R.string.P1_11_S1_1);
            ((View) tvBreakTitle.getParent()).setVisibility(View.VISIBLE);
            rg_report_reason.setVisibility(View.GONE);
            btnReport.setText(R.string.P1_11_S1_3);
            navigationBar.setTitleText(R.string.P1_0_4_S1_7);
        } else {
            ((View) tvBreakTitle.getParent()).setVisibility(View.GONE);
            rg_report_reason.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Fetches Failure-kind feedback categories and narrows them in two steps: first the class
     * whose kind equals categoryId, then that class's items whose code equals categoryCode.
     * Example: with categoryId "Failure" and code BillingError, only the BillingError items of
     * that class remain.
     */
    private void getFeedbackCates() {
        ApiClient
                .getFeedbackCategories(toString(), FeedbackCategory.newInstance(FeedbackCategoryKind.Failure))
                .map(new Func1<FeedbackCategorieResponse, List<FeedbackCategorie.Item>>() {
                    @Override
                    public List<FeedbackCategorie.Item> call(FeedbackCategorieResponse feedbackCategorieResponse) {
                        for (FeedbackCategorie.FeedbackCategoryClass task : feedbackCategorieResponse.data.items) {
                            if (categoryId.equals(task.kind)) {
                                return task.items;
                            }
                        }
                        // No matching class yields null, which the subscriber treats as a reason
                        // to close the screen.
                        return null;
                    }
                }).map(new Func1<List<FeedbackCategorie.Item>, List<FeedbackCategorie.Item>>() {
            @Override
            public List<FeedbackCategorie.Item> call(List<FeedbackCategorie.Item> items) {
                // Null passes through unchanged; a class with no item of the wanted code gives an
                // empty list, which initSmallTime ignores.
                if (items == null) {
                    return null;
                } else {
                    List<FeedbackCategorie.Item> items_cate = new ArrayList<>();
                    for (FeedbackCategorie.Item categorie : items) {
                        if (categoryCode.equals(categorie.code)) {
                            items_cate.add(categorie);
                        }
                    }
                    return items_cate;
                }
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<FeedbackCategorie.Item>>() {
                    @Override
                    public void call(List<FeedbackCategorie.Item> item) {
                        // Null closes the activity; otherwise the items shape the form and the
                        // loading dialog is dismissed.
                        if (item == null) {
                            finish();
                        } else {
                            initSmallTime(item);
                            dismisLoading();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On error only the loading dialog is dismissed and no reasons are added.
                        throwable.printStackTrace();
                        dismisLoading();
                    }
                });
    }

    /**
     * Without a current order, an OK-only dialog is shown whose button closes the activity;
     * otherwise the report continues.
     */
    private void checkOrderHasComplete() {
        if (null == BikeManager.getInstance().getCurOrder()) {
            DialogUtil.showDialogOk(getContext(), getString(R.string.bike_finished_cannot_report_tipoff),
                    getResources().getString(R.string.P2_10_1_S1_4), false, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
        } else {
            feedBack();
        }
    }

    /**
     * Asks for confirmation in a dialog whose wording depends on whether the code is a lock or
     * unlock fault. On confirm it posts the bike code, the item id from the group's tag and the
     * description.
     */
    public void feedBack() {
        String title = "";
        String okText = "";
        if (categoryCode.equals(REPORTCODECANNOTLOCK) || categoryCode.equals(REPORTCODECANNOTUNLOCK)) {
            title = getString(R.string.P1_11_D1_1);
            okText = getString(R.string.P1_11_D1_3);
        } else {
            title = getString(R.string.feedback_tip1);
            okText = getString(R.string.confirm_report);
        }

        DialogUtil.showDialogOkCancel(getContext(), title, getResources().getString(R.string.P1_0_D2_2), okText, true, null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeedbakRequest.FeedBackRequestItem feedBackRequest = new FeedbakRequest.FeedBackRequestItem();
                feedBackRequest.bikeCode = bikeCode;
                // This tag is set by the checked listener in addCates or by initSmallTime, and
                // stays null if neither ran.
                feedBackRequest.categoryItemId = (String) rg_report_reason.getTag();
                feedBackRequest.description = etLable.getText().toString();
                showLoadingDialog(getContext());
                ApiClient
                        .feedback(this, FeedbakRequest.instance(feedBackRequest))
                        .subscribe(new Action1<ResponseModel>() {
                            @Override
                            public void call(ResponseModel responseModel) {
                                // On success the server's message is shown as a toast and the
                                // activity closes.
                                ToastUtil.showToast(responseModel.message);
                                dismisLoading();
                                finish();
                            }
                        }, new ErrorCodeAction(FeedbackActivity.this) {
                            // Replaces the default error handling: service codes 464 and 493 get
                            // their own handling, other service codes only dismiss the loading
                            // dialog, and non-service errors fall back to ErrorCodeAction.
                            @Override
                            public void call(Throwable throwable) {
                                FeedbackActivity.this.dismisLoading();
                                if (throwable instanceof ServiceThrowable) {
                                    ServiceThrowable serviceThrowable = (ServiceThrowable) throwable;
                                    if (serviceThrowable.getCode() == 464) {
                                        // Shows the server's message with a button that opens
                                        // MainActivity.
                                        DialogUtil.showDialogOk(FeedbackActivity.this, throwable.getMessage(),
                                                FeedbackActivity.this.getString(R.string.P1_10_D1_2), false, new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        MainActivity.launchFrom(FeedbackActivity.this.getContext());
                                                    }
                                                });
                                    } else if (serviceThrowable.getCode() == 493) {
                                        // Opens BikeFinishActivity with the current order's id and
                                        // rewardingRidingId; this reads getCurOrder again, so the
                                        // order must still be present.
                                        BikeFinishActivity.launchForm(FeedbackActivity.this.getContext(), BikeManager.getInstance().getCurOrder().id + "", BikeManager.getInstance().getCurOrder().rewardingRidingId);
                                    }
                                } else {
                                    super.call(throwable);
                                }
                            }
                        });

            }
        });

    }
}
