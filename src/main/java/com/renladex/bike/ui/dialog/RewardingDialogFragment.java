/*
 * Shows a reward dialog for an order in one of two states, chosen in initView from
 * mRewardData.autoInvolved. The static factories store the response data and either an order id or
 * already-known reward info before the fragment is shown, and onCreateView binds the views and
 * then builds the UI. In the claim state, a button click runs doReward, which fetches reward info
 * for mOrderId on an IO thread, stores it, and redraws the dialog in the rewarded state on the
 * main thread. In the rewarded state, a button opens the screen that matches the prize type
 * through onClickCheckReward and then dismisses the dialog.
 */
package com.renladex.bike.ui.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.RewardPrize;
import com.renladex.bike.api.volleyrequest.RewardRequest;
import com.renladex.bike.api.volleyresponse.RewardInfoResponse;
import com.renladex.bike.api.volleyresponse.RewardingBikeResponse;
import com.renladex.bike.ui.MyRideTicketActivity;
import com.renladex.bike.ui.WebViewWithShareActivity;
import com.renladex.bike.ui.user.MyRedPacketActivity;
import com.renladex.bike.ui.user.wallet.MyWalletActivity;
import com.renladex.bike.util.ImageLoader;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.webplugin.WebViewIntentExtras;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding.view.RxView;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.util.ToastUtil;

import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RewardingDialogFragment extends DialogFragment {
    private static final String TAG = RewardingDialogFragment.class.getSimpleName();

    /**
     * Factory for the claim path: the order id is what doReward later sends, and mRewardInfo stays
     * null until that request succeeds.
     */
    public static RewardingDialogFragment instance(RewardingBikeResponse.Data rewardingData, String orderId) {
        RewardingDialogFragment bdf = new RewardingDialogFragment();
        bdf.setRewardingData(rewardingData);
        bdf.setOrderId(orderId);
        return bdf;
    }

    /**
     * Factory for a reward that is already known: mOrderId stays null, and setAutoInvolvedUI can
     * draw the prize straight away because mRewardInfo is set.
     */
    public static RewardingDialogFragment instance(RewardingBikeResponse.Data rewardingData, RewardInfoResponse.Data rewardInfoData) {
        RewardingDialogFragment bdf = new RewardingDialogFragment();
        bdf.setRewardingData(rewardingData);
        bdf.setRewardInfo(rewardInfoData);
        return bdf;
    }

    @BindView(R.id.ivClose)
    ImageView mIVClose;
    @BindView(R.id.sdvReward)
    SimpleDraweeView mSDVReward;
    @BindView(R.id.vsContentTip)
    ViewSwitcher mVSContentTip;
    @BindView(R.id.vsRewardBtn)
    ViewSwitcher mVSRewardBtn;
    @BindView(R.id.ivRewardingTip)
    ImageView mIVRewardingTip;

    @BindView(R.id.ivRewardedLeft)
    ImageView mIVRewardedLeft;
    @BindView(R.id.tvRewardedMiddle)
    TextView mTVRewardedMiddle;
    @BindView(R.id.ivRewardedRight)
    ImageView mIVRewardedRight;

    @BindView(R.id.ivRewardingBtn)
    ImageView mIVRewardingBtn;
    @BindView(R.id.tvRewardedBtn)
    TextView mTVRewardedBtn;

    /**
     * Decides the state and supplies both images; a null value makes initView dismiss the dialog.
     */
    private RewardingBikeResponse.Data mRewardData;
    private String mOrderId;
    /**
     * Prize type plus amount or count; null means the reward is not known yet, which
     * setAutoInvolvedUI and onClickCheckReward both check.
     */
    private RewardInfoResponse.Data mRewardInfo;


    private void setRewardingData(RewardingBikeResponse.Data data) {
        mRewardData = data;
    }

    private void setRewardInfo(RewardInfoResponse.Data data) {
        this.mRewardInfo = data;
    }

    private void setOrderId(String orderId) {
        mOrderId = orderId;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate because the style has to be in place before the dialog and its window
        // are created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.RewardDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs after the dialog window exists, so window attributes are changed here and
        // not in onCreateView.
        if (getDialog() != null) {
            Window win = getDialog().getWindow();
            if (win != null) {
                //Remove the default background
                win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                DisplayMetrics dm = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                WindowManager.LayoutParams params = win.getAttributes();
                // Full screen width with height wrapping the layout; with the transparent
                // background, only the layout's own shape is visible.
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                win.setAttributes(params);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rewarding_dialog_fragment, container, false);
        ButterKnife.bind(this, view);
        initView(view);
        return view;
    }


    private void initView(View view) {
        // Without reward data neither state can be chosen, so the method returns before any
        // listener is attached.
        if (mRewardData == null) {
            ToastUtil.showToast("活动数据异常");
            dismiss();
            return;
        }
        mIVClose.setOnClickListener(v -> dismiss());
        // autoInvolved true means the reward is already granted, so the claim step is skipped.
        if (mRewardData.autoInvolved) {
            setAutoInvolvedUI();
        } else {
            setManuallyUI();
        }
    }

    private void setAutoInvolvedUI() {
        // With no reward info the switchers keep their layout default child, and the rewarded
        // button gets no click handler.
        if (mRewardInfo == null) {
            return;
        }
        GenericDraweeHierarchy hierarchy = mSDVReward.getHierarchy();
        // The prize string is compared case-insensitively with the enum names; a prize that
        // matches none of the three, such as LuckyDraw, keeps the current placeholder.
        if (RewardPrize.Cash.toString().equalsIgnoreCase(mRewardInfo.prize)) {
            hierarchy.setPlaceholderImage(R.drawable.ic_reward_red_packet_default);
        } else if (RewardPrize.Coupon.toString().equalsIgnoreCase(mRewardInfo.prize)) {
            hierarchy.setPlaceholderImage(R.drawable.ic_reward_ride_ticket_default);
        } else if (RewardPrize.Credit.toString().equalsIgnoreCase(mRewardInfo.prize)) {
            hierarchy.setPlaceholderImage(R.drawable.ic_reward_liandou_default);
        }
        ImageLoader.displayImage(mSDVReward, mRewardData.rewardedImg);
        // In both switchers child 1 is the rewarded tip and check button, and child 0 is the claim
        // state used by setManuallyUI.
        mVSContentTip.setDisplayedChild(1);
        mVSRewardBtn.setDisplayedChild(1);

        if (RewardPrize.Cash.toString().equalsIgnoreCase(mRewardInfo.prize)) {
            mIVRewardedLeft.setImageResource(R.drawable.ic_red_packet_rewarded_left);
            // Cash and Credit show mRewardInfo.amount, while Coupon shows mRewardInfo.count, each
            // with its own left and right images and number colour.
            mTVRewardedMiddle.setText(NumericUtil.doubleRemovedTrailZero(mRewardInfo.amount));
            mTVRewardedMiddle.setTextColor(getResources().getColor(R.color.reward_red_package_number_text_color));
            mIVRewardedRight.setImageResource(R.drawable.ic_red_packet_rewarded_right);
        } else if (RewardPrize.Coupon.toString().equalsIgnoreCase(mRewardInfo.prize)) {
            mIVRewardedLeft.setImageResource(R.drawable.ic_ride_ticket_rewarded_left);
            mTVRewardedMiddle.setText(NumericUtil.doubleRemovedTrailZero(mRewardInfo.count));
            mTVRewardedMiddle.setTextColor(getResources().getColor(R.color.reward_ride_ticket_number_text_color));
            mIVRewardedRight.setImageResource(R.drawable.ic_ride_ticket_rewarded_right);
        } else if (RewardPrize.Credit.toString().equalsIgnoreCase(mRewardInfo.prize)) {
            mIVRewardedLeft.setImageResource(R.drawable.ic_liandou_rewarded_left);
            mTVRewardedMiddle.setText(NumericUtil.doubleRemovedTrailZero(mRewardInfo.amount));
            mTVRewardedMiddle.setTextColor(getResources().getColor(R.color.reward_liandou_number_text_color));
            mIVRewardedRight.setImageResource(R.drawable.ic_liandou_rewarded_right);
        }
        // throttleFirst passes the first tap and drops any further taps within the next 500 ms, so
        // a double tap opens the target screen once.
        RxView.clicks(mTVRewardedBtn).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(aVoid -> onClickCheckReward());
    }

    private void setManuallyUI() {
        // The claim state uses the closed-reward placeholder and rewardingImg instead of
        // rewardedImg.
        mSDVReward.getHierarchy().setPlaceholderImage(R.drawable.ic_reward_close_default);
        ImageLoader.displayImage(mSDVReward, mRewardData.rewardingImg);
        mVSContentTip.setDisplayedChild(0);
        mVSRewardBtn.setDisplayedChild(0);
        // Taps within 500 ms of one that got through are dropped, so a quick double tap sends one
        // reward request.
        RxView.clicks(mIVRewardingBtn).throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(aVoid -> doReward());
    }

    private void doReward() {
        // The request runs on the IO scheduler and its result arrives on the main thread, because
        // the success handler touches views; on error nothing happens and the dialog stays in the
        // claim state.
        ApiClient.requestRewardInfo(this, new RewardRequest(mOrderId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // The info is stored before the redraw, because setAutoInvolvedUI returns
                    // early while mRewardInfo is null.
                    setRewardInfo(response.data);
                    setAutoInvolvedUI();
                }, throwable -> {
                });
    }

    private void onClickCheckReward() {
        // With nothing to show, the button only closes the dialog.
        if (mRewardInfo == null) {
            dismiss();
        } else {
            if (RewardPrize.Cash.toString().equalsIgnoreCase(mRewardInfo.prize)) {
                MyRedPacketActivity.launchFrom(this.getContext());
            } else if (RewardPrize.Coupon.toString().equalsIgnoreCase(mRewardInfo.prize)) {
                MyRideTicketActivity.launchFrom(this.getContext());
            } else if (RewardPrize.Credit.toString().equalsIgnoreCase(mRewardInfo.prize)) {
                MyWalletActivity.launchFrom(this.getContext());
            } else if (RewardPrize.LuckyDraw.toString().equalsIgnoreCase(mRewardInfo.prize)) {
                // The lottery address is luckydrawUrl with the login mobile appended as a userId
                // query parameter, and it opens in the sharing web view.
                String targetUrl = mRewardInfo.luckydrawUrl + "?userId=" + LoginLibrary.getInstance().getUserLoginMobile();
                WebViewIntentExtras extras = WebViewIntentExtras.newInstance(targetUrl, true, false, getString(R.string.title_main));
                WebViewWithShareActivity.launchForm(
                        this.getContext(), ApiClient.LOTTERY_SHARE,
                        getString(R.string.lottery_share_title),
                        getString(R.string.lottery_share_description),
                        extras
                );
            }
            // Every prize value dismisses the dialog after its screen is launched, including
            // values that match no branch.
            dismiss();
        }
    }
}
