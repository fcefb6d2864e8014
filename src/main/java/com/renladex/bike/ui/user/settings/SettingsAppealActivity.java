/*
 * Lets the user write and submit an appeal of up to 140 characters. onCreate binds the views, caps
 * the input with a length filter and watches text changes. While the text is non-empty the submit
 * button is enabled, and a counter shows the characters left. A click trims the text and either
 * prompts for input or posts it through ApiClient behind a loading dialog. The result is then
 * toasted, and on success the screen closes one second later.
 */
package com.renladex.bike.ui.user.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.model.request.Appeal;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.bratarel.loginlib.model.response.ResponseModel;
import com.bratarel.loginlib.util.ToastUtil;

import rx.functions.Action1;
import rx.functions.Func1;

public class SettingsAppealActivity extends BaseUiActivity {

    /**
     * The length filter and the counter share this limit, so the remaining count never drops below
     * zero: typing 12 characters shows "128/140".
     */
    private static final int MAX_INPUT_LENGTH = 140;

    @BindView(R.id.et_label)
    EditText etLabel;

    @BindView(R.id.btn_bottom)
    TextView btnBottom;

    @BindView(R.id.tv_character)
    TextView tvCharacter;

    public static void launchFrom(Context context) {
        Intent intent = new Intent(context, SettingsAppealActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getNavigationBar().setTitleText(R.string.P2_8_3_S1_1);
        setContentView(R.layout.activity_appeal);
        // This must follow setContentView, because the annotated fields stay null until binding
        // finds the views in the inflated layout.
        ButterKnife.bind(this);

        etLabel.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_INPUT_LENGTH)});

        // RxTextView.textChanges emits the current text as soon as it is subscribed, so the button
        // state and counter are set at once: empty text gives a disabled button and "140/140".
        RxTextView.textChanges(etLabel)
                .map(new Func1<CharSequence, Integer>() {
                    @Override
                    public Integer call(CharSequence charSequence) {
                        return charSequence.length();
                    }
                })
                .doOnNext(new Action1<Integer>() {
                    @Override
                    public void call(Integer length) {
                        btnBottom.setEnabled(length > 0);
                    }
                })
                .map(new Func1<Integer, Integer>() {
                    @Override
                    public Integer call(Integer length) {
                        return MAX_INPUT_LENGTH - length;
                    }
                })
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer num) {
                        tvCharacter.setText(num + "/" + MAX_INPUT_LENGTH);
                    }
                });
    }

    @OnClick(R.id.btn_bottom)
    public void onClickBtnBottom(View v) {
        // The button is enabled by raw length, so text made only of spaces can still be clicked;
        // trimming catches that case and shows the hint toast instead of posting.
        String content = etLabel.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtil.showToast(R.string.hint_appeal);
        } else {
            requestPostAppeal(content);
        }
    }

    private void requestPostAppeal(String content) {
        showLoadingDialog(getContext());
        ApiClient.requestPostAppeal(getContext().toString(), Appeal.newInstance(content))
                .subscribe(new Action1<ResponseModel>() {
                    @Override
                    public void call(ResponseModel responseModel) {
                        dismisLoading();
                        ToastUtil.showToast(responseModel.message);
                        // Closes the screen 1000 ms after a successful reply, posted through the
                        // button's message queue; meanwhile the server's message toast is already
                        // showing.
                        btnBottom.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 1000L);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On failure the screen stays open with the text intact so the user can
                        // submit again; the throwable's message is shown as it is.
                        dismisLoading();
                        ToastUtil.showToast(throwable.getMessage());
                    }
                });
    }

}
