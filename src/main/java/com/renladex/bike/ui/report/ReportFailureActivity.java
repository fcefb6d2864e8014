/*
 * Collects a fault report for one bike and sends it to the server. The bike code comes from the
 * launching Intent or from a scan screen started for result, and either way it is shown by
 * switching the scan view. Fault types are loaded once into failures, shown in a two-column grid,
 * and toggled into selected by tapping, which redraws the tags and the count prompt. The bottom
 * button checks for a code and at least one type, then sends one request item per selected type,
 * each carrying the same code and description.
 */
package com.renladex.bike.ui.report;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindColor;
import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.lujun.androidtagview.TagContainerLayout;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.model.enums.FeedbackCategoryKind;
import com.renladex.bike.model.request.FeedbackCategory;
import com.renladex.bike.model.request.FeedbakRequest;
import com.renladex.bike.model.response.FeedbackCategorie;
import com.renladex.bike.ui.FeedbackActivity;
import com.renladex.bike.ui.unlock.GetBikeCodeActivity;
import com.renladex.bike.ui.weight.ExpandableHeightGridView;
import com.renladex.bike.util.SpanableUtil;
import com.renladex.bike.util.Util;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.bratarel.loginlib.util.DialogUtil;
import com.bratarel.loginlib.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports faults of a bike: the bike code (passed in or scanned), one or more fault types from
 * the server's failure categories, and an optional description.
 */
public class ReportFailureActivity extends BaseUiActivity {
    /**
     * Matched in onActivityResult to tell a scan result apart from other results.
     */
    private static final int REQUEST_CODE_SCAN = 1;
    /**
     * Limit for the description: the input filter stops typing at this length and the counter
     * shows what is left, e.g. 30 typed characters show 110/140.
     */
    private static final int MAX_TEXT = 140;

    @BindView(R.id.viewswitcher) ViewSwitcher scanViewSwitcher;
    @BindView(R.id.tv_scan) TextView tvScan;
    @BindView(R.id.tv_code) TextView tvCode;
    @BindView(R.id.tv_re_scancode) TextView tvRescan;
    @BindView(R.id.scroll_content) RelativeLayout scrollContent;
    @BindView(R.id.et_label) EditText etLabel;
    @BindView(R.id.tv_character) TextView tvCharacter;
    @BindView(R.id.customer_service) TextView tvCustomerService;
    @BindView(R.id.btn_bottom) TextView btnBottom;
    @BindView(R.id.tv_extra_info) TextView tvExtraInfo;
    @BindView(R.id.gvFailure) ExpandableHeightGridView mGVFailure;
    @BindView(R.id.ivBike) ImageView mIVBike;
    @BindView(R.id.tclTags) TagContainerLayout mTCLTags;
    @BindView(R.id.tvSelectFailureType) TextView mTVSelectFailureType;
    @BindColor(R.color.yellow_1) int spanColor;
    @BindDimen(R.dimen.report_bike_failure_span_text_size) int spanSize;

    /**
     * Null or empty until a code arrives; the submit button refuses to send while it is so.
     */
    private String bikeCode;
    /**
     * Every category item the server returned, minus nulls and, on request, the two lock codes;
     * the grid adapter reads it by position.
     */
    private final List<FeedbackCategorie.Item> failures = new ArrayList<>();
    /**
     * Items the user picked, in tap order; contains and remove depend on the item's equals.
     */
    private final List<FeedbackCategorie.Item> selected = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_failure);
        ButterKnife.bind(this);
        navigationBar.setTitleText(R.string.report_failure_title);
        // All three extras read in onCreate are optional: bike_code, show_can_billing and
        // disable_lock_errors.
        bikeCode = getIntent().getStringExtra("bike_code");
        if (!TextUtils.isEmpty(bikeCode)) showBikeCode();
        // During a ride the report also stops the billing, which the user is told about.
        tvExtraInfo.setVisibility(getIntent().getBooleanExtra("show_can_billing", false) ? View.VISIBLE : View.GONE);
        tvCustomerService.setText(Html.fromHtml(getString(R.string.P2_2_3_S1_1)));
        SpanableUtil.addHrefClickCustomTel(this, tvCustomerService, getResources().getColor(R.color.purple_4));
        etLabel.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_TEXT)});
        // Recounts on every change, including the first emitted empty text, which shows 140/140.
        RxTextView.textChanges(etLabel).subscribe(text -> tvCharacter.setText(MAX_TEXT - text.length() + "/" + MAX_TEXT));
        tvScan.setOnClickListener(v -> scan());
        tvRescan.setOnClickListener(v -> scan());
        // Draws an empty tag list and a count of 0 before any category arrives.
        showSelected();
        requestFailureCategories(getIntent().getBooleanExtra("disable_lock_errors", false));
    }

    /**
     * After a ride the lock and unlock faults no longer apply and are left out.
     */
    private void requestFailureCategories(boolean disableLockErrors) {
        showLoadingDialog(getContext());
        // The adapter is only set in the success branch, so a failed load leaves the grid empty
        // and shows the error message as a toast.
        ApiClient.getFeedbackCategories(toString(), FeedbackCategory.newInstance(FeedbackCategoryKind.Failure)).subscribe(response -> {
            dismisLoading();
            if (response.data != null && response.data.items != null) {
                for (FeedbackCategorie.FeedbackCategoryClass clazz : response.data.items) {
                    if (clazz == null || clazz.items == null) continue;
                    for (FeedbackCategorie.Item item : clazz.items) {
                        // Skips null items and, with disableLockErrors set, items whose code
                        // equals either lock code from FeedbackActivity; the rest keep the
                        // server's order.
                        if (item == null || (disableLockErrors && (FeedbackActivity.REPORTCODECANNOTLOCK.equals(item.code)
                                || FeedbackActivity.REPORTCODECANNOTUNLOCK.equals(item.code)))) continue;
                        failures.add(item);
                    }
                }
            }
            // The grid expands to its full height inside the scrolling content, two types per row.
            mGVFailure.setNumColumns(2);
            mGVFailure.setExpanded(true);
            mGVFailure.setAdapter(new FailureAdapter());
        }, throwable -> {
            dismisLoading();
            ToastUtil.showToast(throwable.getMessage());
        });
    }

    private void scan() {
        Intent intent = new Intent(this, GetBikeCodeActivity.class);
        intent.putExtra(GetBikeCodeActivity.INTENT_KEY_BIKE_CODE_PURPOSE, 0);
        startActivityForResult(intent, REQUEST_CODE_SCAN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan or one without data keeps the previous code; the new code is read under
        // the same bike_code key as the launch extra.
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK && data != null) {
            bikeCode = data.getStringExtra("bike_code");
            showBikeCode();
        }
    }

    private void showBikeCode() {
        // Flips only away from the scan button, so a rescan just replaces the text instead of
        // flipping back.
        if (scanViewSwitcher.getCurrentView() == tvScan) {
            scanViewSwitcher.showNext();
        }
        tvCode.setText(bikeCode);
    }

    /**
     * The chosen types appear as tags; the count in the prompt is drawn larger and coloured.
     */
    private void showSelected() {
        // The formatted prompt must contain the count text; its first occurrence receives both
        // spans, e.g. for three types the single character "3".
        List<String> names = new ArrayList<>();
        for (FeedbackCategorie.Item item : selected) names.add(item.name);
        mTCLTags.setTags(names);
        String count = String.valueOf(selected.size());
        String text = getString(R.string.report_failure_select_type, count);
        SpannableString span = new SpannableString(text);
        int start = text.indexOf(count);
        span.setSpan(new ForegroundColorSpan(spanColor), start, start + count.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new AbsoluteSizeSpan(spanSize), start, start + count.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTVSelectFailureType.setText(span);
    }

    @OnClick(R.id.btn_bottom)
    void onClickBtnBottom(View view) {
        // A missing code is checked first and shown in a dialog, then an empty selection in a
        // toast; neither case sends anything.
        if (TextUtils.isEmpty(bikeCode)) {
            DialogUtil.showDialogOk(getContext(), getString(R.string.please_input_bikecode), getString(R.string.P0_4_D2_3), false, null);
            return;
        }
        if (selected.isEmpty()) {
            ToastUtil.showToast(R.string.report_failure_choose_type);
            return;
        }
        // One item per selected type, in tap order; e.g. two types give two items sharing the bike
        // code and the same description text.
        FeedbakRequest.FeedBackRequestItem[] items = new FeedbakRequest.FeedBackRequestItem[selected.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = new FeedbakRequest.FeedBackRequestItem();
            items[i].categoryItemId = selected.get(i).id;
            items[i].bikeCode = bikeCode;
            items[i].description = etLabel.getText().toString();
        }
        showLoadingDialog(getContext());
        // On success the screen closes; on failure it stays open with the selection kept, so the
        // user can send again.
        ApiClient.feedback(toString(), FeedbakRequest.instance(items)).subscribe(responseModel -> {
            dismisLoading();
            ToastUtil.showToast(getString(R.string.report_failure_succeed));
            finish();
        }, throwable -> {
            dismisLoading();
            ToastUtil.showToast(throwable.getMessage());
        });
    }

    @OnClick(R.id.ivPhone)
    void onClickPhone() {
        Util.callServiceTel(getContext());
    }

    /**
     * Reads failures and selected live, so it is only set after the success callback has filled
     * failures.
     */
    private class FailureAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return failures.size();
        }

        @Override
        public Object getItem(int position) {
            return failures.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every call resets the text, the selected state and the click
            // listener; a reused row keeps nothing from its previous item.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_free_failure_type, parent, false);
            }
            TextView tvType = (TextView) convertView.findViewById(R.id.tvFreeFailureType);
            FeedbackCategorie.Item item = failures.get(position);
            tvType.setText(item.name);
            tvType.setSelected(selected.contains(item));
            tvType.setOnClickListener(v -> {
                // remove returns false when the item was not picked, so one tap adds it and the
                // next removes it; the row, tags and count are then redrawn.
                if (!selected.remove(item)) selected.add(item);
                v.setSelected(selected.contains(item));
                showSelected();
            });
            return convertView;
        }
    }
}
