/*
 * Collects a real name and an ID card number, keeps the confirm button enabled only while the
 * input passes validation and the agreement box is checked, and then submits the verification. On
 * success it advances the host's step view to 2 and replaces itself with RechargeFragment in
 * fl_container; on failure it branches on the service error code. setTips runs once at start with
 * the cached verification count and may close the screen for manual verification instead. The
 * success path casts getActivity() to AuthenticationActivity, so this fragment must be hosted
 * there.
 */
package com.renladex.bike.ui.user;

import android.text.Html;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.throwable.ServiceThrowable;
import com.renladex.bike.api.volleyresponse.UserInfoResponse;
import com.renladex.bike.model.request.PutUserInfo;
import com.renladex.bike.settings.AppSettings;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxCompoundButton;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.ui.BaseFragment;
import com.bratarel.loginlib.ui.article.SDKArticleActivity;
import com.bratarel.loginlib.ui.article.SDKArticleFragment;
import com.bratarel.loginlib.util.StringUtils;
import com.bratarel.loginlib.util.ToastUtil;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func3;

public class AuthFragment extends BaseFragment {
    @BindView(R.id.et_name) EditText etRealName;
    @BindView(R.id.et_identity) EditText etIdentifyCard;
    @BindView(R.id.checkBox) CheckBox checkBox;
    @BindView(R.id.licenseView) TextView licenseView;
    @BindView(R.id.tv_tip) TextView tvTip;
    @BindView(R.id.tvPassportAuth) TextView mTVPassportAuth;

    @Override protected void afterViews() {
        super.afterViews();
        // Binding must happen before any bound field is touched, including tvTip in setTips below.
        ButterKnife.bind(this, getRootView());
        // A signed-out user gets the activity finished, and none of the listeners below are
        // attached.
        if (!LoginLibrary.getInstance().isUserSignedIn()) {
            getActivity().finish();
            return;
        }
        // The count comes from the cached user info held by MainApplication; it is not refreshed
        // here.
        int count=MainApplication.getApplication().getUserInfo().availableVerifiedCount;
        setTips(count);
        licenseView.setOnClickListener(v -> SDKArticleActivity.launchFrom(getActivity(),
            getString(R.string.real_name_agreement), SDKArticleFragment.ArticleCode.AuthRelamName));
        RxView.clicks(findViewById(R.id.btn_confirm)).subscribe(new Action1<Void>() {
            @Override public void call(Void aVoid) {
                // This is only a non-empty check; the stricter ID and name rules live in the
                // combineLatest below, which controls whether the button is enabled.
                if (etRealName.getText().length() > 0 &&
                    etIdentifyCard.getText().length() > 0) {
                    PutUserInfo userInfo = new PutUserInfo();
                    userInfo.realName = etRealName.getText().toString();
                    userInfo.idCardNo = etIdentifyCard.getText().toString();
                    // The verified flag and the "IDCard" kind are sent unchanged with every
                    // request from this screen.
                    userInfo.isRealNameVerified = true;
                    userInfo.IdKind = "IDCard";
                    // Both the success and the error callbacks dismiss this dialog before checking
                    // isAdded, so it is closed even if the fragment is gone.
                    showLoadingDialog(getActivity());
                    // Subscribing and observing on the main thread lets both callbacks update
                    // views directly.
                    ApiClient.realNameVerify(userInfo)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<UserInfoResponse>() {
                            @Override public void call(UserInfoResponse userInfoResponse) {
                                dismisLoading();
                                // The user may have left the screen before the answer came.
                                if (!isAdded()) return;
                                ToastUtil.showToast(getString(R.string.authenticate_succeed));
                                ((AuthenticationActivity) getActivity()).setStepViewSelected(2);
                                getFragmentManager().beginTransaction().replace(R.id.fl_container,new RechargeFragment()).commit();
                            }
                        }, new Action1<Throwable>() {
                            @Override public void call(Throwable throwable) {
                                dismisLoading();
                                if (!isAdded()) return;
                                // Every error is cast to ServiceThrowable. Code 473 gives a toast,
                                // opens manual verification and closes this screen; 4731 keeps the
                                // user here with the message shown in red in the tip; any other
                                // code only shows a toast.
                                if (((ServiceThrowable) throwable).getCode() == 473) {
                                    ToastUtil.showToast(getString(R.string.auth_id_failure));
                                    ArtificialAuthActivity.launchFrom(getContext());
                                    getActivity().finish();
                                } else if (((ServiceThrowable) throwable).getCode() == 4731) {
                                    tvTip.setText(throwable.getMessage());
                                    tvTip.setTextColor(getResources().getColor(R.color.text_red));
                                } else {
                                    ToastUtil.showToast(throwable.getMessage());
                                }
                            }
                        });
                }
            }
        });
        // combineLatest emits only after all sources have emitted. RxBinding emits the current
        // texts and checked state on subscribe, so the button state is set right away.
        Observable.combineLatest(RxTextView.textChanges(etIdentifyCard), RxTextView.textChanges(etRealName),
            RxCompoundButton.checkedChanges(checkBox),
            new Func3<CharSequence, CharSequence, Boolean, Boolean>() {
                // The emitted values are ignored except the checkbox state; the texts are read
                // straight from the fields. The ID is upper-cased first, so lowercase letters are
                // validated as uppercase. The name needs at least two characters, so "A" keeps the
                // button disabled even with a valid ID.
                @Override public Boolean call(CharSequence charSequence, CharSequence name, Boolean aBoolean) {
                    boolean isEnable = true;
                    if (!(StringUtils.isValiIdCardNo(
                        AuthFragment.this.etIdentifyCard.getText().toString().toUpperCase())
                        && AuthFragment.this.etRealName.getText().length() > 1)) {
                        isEnable = false;
                    }
                    // True only when both inputs pass and the box is checked.
                    if (!isEnable || !aBoolean) {
                        return false;
                    }
                    return true;
                }
            }).subscribe(new Action1<Boolean>() {
            @Override public void call(Boolean aBoolean) {
                findViewById(R.id.btn_confirm).setEnabled(aBoolean);
            }
        });
        RxView.clicks(mTVPassportAuth)
              .subscribe(new Action1<Void>() {
                  @Override
                  public void call(Void aVoid) {
                      PassportAuthActivity.launchFrom(getContext());
                  }
              });
    }

    /**
     * The limit is realNameCount from the loaded app settings. With a limit of 3: a count of 2
     * shows a red tip with 2; a count of 3 or more shows the gray HTML default text; a count of 0
     * or less toasts, opens manual verification and finishes. Because the second branch is tested
     * only after the first fails, a limit of 0 with a count of 0 also gives the gray text.
     * AuthenticationActivity performs the same count of 0 or less check before adding this
     * fragment.
     */
    private void setTips(int count){
        AppSettings appSettings=AppSettings.getInstance();
        int maxCount=appSettings.getAppSettings().realNameCount;
        if (count < maxCount && count>0) {
            tvTip.setText(getString(R.string.auth_times, count + ""));
            tvTip.setTextColor(getResources().getColor(R.color.text_red));
        }else if(count>=maxCount){
            tvTip.setText(Html.fromHtml(getString(R.string.auth_times_default, count + "")));
            tvTip.setTextColor(getResources().getColor(R.color.text_gray));
        }else {
            ToastUtil.showToast(getString(R.string.auth_id_failure));
            ArtificialAuthActivity.launchFrom(getContext());
            getActivity().finish();
        }
    }

    @Override protected int layoutId() {
        return R.layout.fragment_auth;
    }
}
