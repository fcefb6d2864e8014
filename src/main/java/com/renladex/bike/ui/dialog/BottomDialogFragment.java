/*
 * Shows a bottom sheet with a usage guide for two bike types, entries for service pages and a
 * fault report, and several tap areas that close it. A radio group switches the guide between the
 * two children of a ViewSwitcher. A scroll listener tracks whether the sheet is at its top, so a
 * tap on the guide title can jump to a fixed offset once. instance(true) makes the sheet do that
 * jump by itself shortly after its view is built. Each service entry starts another screen or web
 * page and leaves the dialog open.
 */
package com.renladex.bike.ui.dialog;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.ui.FAQActivity;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.ui.report.ReportFailureActivity;
import com.renladex.bike.ui.user.settings.SettingsFeedbackActivity;
import com.renladex.bike.ui.weight.PartScrollView;
import com.renladex.bike.util.Util;
import com.renladex.bike.webplugin.WebViewActivity;
import com.renladex.bike.webplugin.WebViewIntentExtras;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.DimenUtil;

public class BottomDialogFragment extends DialogFragment {
    private static final String TAG = BottomDialogFragment.class.getSimpleName();
    @BindView(R.id.rgBikeType)
    RadioGroup mRGBikeType;
    @BindView(R.id.ivGuideTitle)
    ImageView mIVGuideTitle;

    @BindView(R.id.vsGuide)
    ViewSwitcher mVSGuide;
    @BindView(R.id.sdvBTBikeImage1)
    SimpleDraweeView mSDVBTBikeImage1;
    @BindView(R.id.sdvBTBikeImage2)
    SimpleDraweeView mSDVBTBikeImage2;
    @BindView(R.id.sdvBTBikeImage3)
    SimpleDraweeView mSDVBTBikeImage3;
    @BindView(R.id.sdvQRBikeImage1)
    SimpleDraweeView mSDVQRBikeImage1;

    @BindView(R.id.svRoot)
    PartScrollView mScrollView;

    @BindView(R.id.llBtBikeBottomContent)
    LinearLayout mLLBtBikeBottomContent;
    /**
     * Set once setBtBikePictures has attached the three GIF controllers, so later calls on the
     * same instance skip that work.
     */
    private boolean hasSetBtBikePictures = false;

    /**
     * True while the scroll view is at its top. It turns false after a jump, or once the user
     * scrolls to the middle or bottom, so the guide title scrolls the sheet only when it starts
     * from the top.
     */
    private boolean clickToScroll = true;
    /**
     * 标记用户点击车辆使用指南是否直接跳到主页指南的指定位置
     */
    private boolean scrollToSpecialPosition = false;

    public static BottomDialogFragment instance() {
        BottomDialogFragment bdf = new BottomDialogFragment();
        return bdf;
    }

    /**
     * With true, initView schedules scrollToSpecialPosition after it builds the view.
     */
    public static BottomDialogFragment instance(boolean showToSpecialPosition) {
        BottomDialogFragment bdf = new BottomDialogFragment();
        bdf.setScrollToSpecialPosition(showToSpecialPosition);
        return bdf;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.LLLoginSDK_dialog);
    }

    // 设置弹框属性
    @Override
    public void onStart() {
        // Window set-up happens here because the dialog's window exists by onStart; if there is no
        // dialog or window, the defaults stay. The transparent background removes the themed
        // frame. The width fills the screen and the height wraps the content, so the sheet keeps
        // its natural height.
        super.onStart();
        if (getDialog() != null) {
            Window win = getDialog().getWindow();
            if (win == null) {
                return;
            }

            win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            WindowManager.LayoutParams params = win.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            win.setAttributes(params);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom_sheet, container, false);
        ButterKnife.bind(this, view);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // The top spacer, the close icon and the empty bottom area all just dismiss the dialog.
        view.findViewById(R.id.topSpace).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.ivClose).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.rlBottomEmpty).setOnClickListener(v -> dismiss());

        // Reaching the top re-arms clickToScroll; scrolling to the bottom or middle disarms it.
        mScrollView.setOnScrollWhereListener(new PartScrollView.IScrollToTopBottomListener() {
            @Override
            public void onScrollToTop() {
                clickToScroll = true;
                DebugLog.i("onScrollToTop");
            }

            @Override
            public void onScrollToBottom() {
                clickToScroll = false;
                DebugLog.i("onScrollToBottom");
            }

            @Override
            public void onScrollToCenter() {
                clickToScroll = false;
                DebugLog.i("onScrollToCenter");
            }
        });
        // Child 0 holds the rbBTBike guide and child 1 the rbQRBike guide. Only the first choice
        // shows the extra bottom content, and any other id changes nothing.
        mRGBikeType.setOnCheckedChangeListener((radioGroup, checkId) -> {
            switch (checkId) {
                case R.id.rbBTBike:
                    mVSGuide.setDisplayedChild(0);
                    mIVGuideTitle.setImageResource(R.drawable.home_bottom_ic_guide_bt_bike);
                    mLLBtBikeBottomContent.setVisibility(View.VISIBLE);
                    break;
                case R.id.rbQRBike:
                    mVSGuide.setDisplayedChild(1);
                    mIVGuideTitle.setImageResource(R.drawable.home_bottom_ic_guide_qr_bike);
                    mLLBtBikeBottomContent.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        });
        // Starts on guide 0 by setting the switcher and title directly, without going through the
        // radio listener.
        mVSGuide.setDisplayedChild(0);
        mIVGuideTitle.setImageResource(R.drawable.home_bottom_ic_guide_bt_bike);
        setBtBikePictures();

        if (scrollToSpecialPosition) {
            // The scroll runs 300 ms later because, during initView, the view has not yet been
            // returned from onCreateView or attached. The Handler uses the current thread's
            // looper.
            new Handler().postDelayed(() -> scrollToSpecialPosition(), 300);
        }
    }

    private void setScrollToSpecialPosition(boolean scrollToSpecialPosition) {
        this.scrollToSpecialPosition = scrollToSpecialPosition;
    }

    /**
     * Each GIF is loaded from the app assets with autoplay on, using one controller per image
     * view.
     */
    private void setBtBikePictures() {
        if (!hasSetBtBikePictures) {
            hasSetBtBikePictures = true;
            Uri uri1 = Uri.parse("asset:///home_bottom_bt_bike_guide1.gif");
            DraweeController draweeController1 = Fresco.newDraweeControllerBuilder()
                    .setUri(uri1)
                    .setAutoPlayAnimations(true)
                    .build();
            mSDVBTBikeImage1.setController(draweeController1);

            Uri uri2 = Uri.parse("asset:///home_bottom_bt_bike_guide2.gif");
            DraweeController draweeController2 = Fresco.newDraweeControllerBuilder()
                    .setUri(uri2)
                    .setAutoPlayAnimations(true)
                    .build();
            mSDVBTBikeImage2.setController(draweeController2);

            Uri uri3 = Uri.parse("asset:///home_bottom_bt_bike_guide3.gif");
            DraweeController draweeController3 = Fresco.newDraweeControllerBuilder()
                    .setUri(uri3)
                    .setAutoPlayAnimations(true)
                    .build();
            mSDVBTBikeImage3.setController(draweeController3);
        }
    }

    @OnClick(R.id.tvReportFault)
    void onClickReportFault() {
        // Signed-out users are sent to sign-in instead. The bike code and show_can_billing are
        // filled only when the current order is Confirmed; otherwise the report screen gets a null
        // code and false. Calling equals on the constant keeps a null status from throwing.
        if (!LoginLibrary.getInstance().isUserSignedIn()) {
            LoginLibrary.getInstance().goSignIn();
        } else {
            String ongoingBikeCode = null;
            boolean showCanBilling = false;
            if (BikeManager.getInstance().getCurOrder() != null) {
                if (OrderStatus.Confirmed.equals(BikeManager.getInstance().getCurOrder().status)) {  // 使用中
                    ongoingBikeCode = BikeManager.getInstance().getCurBike().code;
                    showCanBilling = true;
                }
            }
            Intent intent = new Intent(getContext(), ReportFailureActivity.class);
            intent.putExtra("bike_code", ongoingBikeCode);
            intent.putExtra("show_can_billing", showCanBilling);
            startActivity(intent);
        }
    }

    @OnClick(R.id.tvCallService)
    void onClickCallService() {
        Util.callServiceTel(getContext());
    }

    @OnClick(R.id.tvCommonQuestion)
    void onClickCommonQuestion() {
        FAQActivity.launchFrom(getContext());
    }

    @OnClick(R.id.tvFeedback)
    void onClickFeedback() {
        SettingsFeedbackActivity.launchFrom(getContext());
    }

    @OnClick(R.id.tvHowToPark)
    void onClickHowToPark() {
        // Each web entry opens WebViewActivity with a URL constant from ApiClient and a title from
        // the string resources.
        String url = ApiClient.HOW_TO_PARK_URL;
        WebViewActivity.launchFrom(getContext(), WebViewIntentExtras.newInstance(url, true, false, getString(R.string.how_to_park_title)));
    }

    @OnClick(R.id.tvRideAreaDescription)
    void onClickRideAreaDescription() {
        String url = ApiClient.RIDE_AREA_DESCRIPTION_URL;
        WebViewActivity.launchFrom(getContext(), WebViewIntentExtras.newInstance(url, true, false,
                getString(R.string.home_bottom_service_ride_area_description)));
    }

    @OnClick(R.id.tvAboutPortage)
    void onClickAboutPortage() {
        String url = ApiClient.ABOUT_PORTAGE_URL;
        WebViewActivity.launchFrom(getContext(), WebViewIntentExtras.newInstance(url, true, false,
                getString(R.string.home_bottom_service_about_portage)));
    }

    @OnClick(R.id.ivGuideTitle)
    void onClickGuideTitle() {
        scrollToSpecialPosition();
    }

    /**
     * Jumps only when clickToScroll is set and the fragment has a context. It scrolls to 492 dp
     * converted to pixels by DimenUtil.dpToPx, then clears clickToScroll, so further taps do
     * nothing until the user scrolls back to the top.
     */
    private void scrollToSpecialPosition() {
        if (clickToScroll) {
            if (getContext() != null) {
                int h = DimenUtil.dpToPx(getContext(), 492.0F);
                mScrollView.scrollTo(0, h);
                clickToScroll = false;
            }
        }
    }

}
