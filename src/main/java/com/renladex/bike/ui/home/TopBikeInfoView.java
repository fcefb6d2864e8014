/*
 * Top bar of the home screen that flips between two children: a TopViewDriveMessageView added
 * first and a bike-info layout inflated second, with showNext moving between them. It listens for
 * OrderStateEvent on SDKEventBus. In refersh it reads the current order, bike and billing rules
 * from BikeManager to pick a child and fill in the price text. Tapping the bell sends a Beep
 * command for the current bike through ApiClient and, on success, replays the bell animation and
 * shows the server's message.
 */
package com.renladex.bike.ui.home;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.api.throwable.ServiceThrowable;
import com.renladex.bike.api.volleyresponse.BikeCommandResponse;
import com.renladex.bike.event.OrderStateEvent;
import com.renladex.bike.html.GoBikeHtml;
import com.renladex.bike.model.request.BikeCommand;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.Order;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.util.NumericUtil;
import com.jakewharton.rxbinding.view.RxView;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.util.DialogUtil;
import com.bratarel.loginlib.util.ToastUtil;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 顶部栏
 * 在行程信息 {showDriveMessage} 与车辆信息 {showBikeInfo} 之间切换
 */

public class TopBikeInfoView extends ViewSwitcher {

    @BindView(R.id.tvLeftTime)
    TextView mTVLeftTime;//剩余时间


    @BindView(R.id.ivBell)
    ImageView mIVBell;
    @BindView(R.id.tvPrice)
    TextView mTVPrice;

    private Bike bike;
    private Order.Item order;
    /**
     * Second child of the switcher; showBikeInfo compares the current view to it by identity.
     */
    View topBikeInfo;
    private MainActivity activity;
    private TopViewDriveMessageView mTopViewDriveMessageView;
    /**
     * Bell frame animation shown in mIVBell; it is stopped on reset and on each refersh, and
     * restarted after a successful beep.
     */
    private AnimationDrawable animationDrawable = null;

    private AnimationSet animation;

    public TopBikeInfoView(Context context) {
        super(context);
        initView();
    }

    public TopBikeInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TopViewDriveMessageView getTopViewDriveMessageView() {
        return mTopViewDriveMessageView;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A view attached again after a detach registers anew.
        if (!SDKEventBus.getDefault().isRegistered(this)) {
            SDKEventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        SDKEventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    private void initView() {
        activity = MainActivity.getInstance();
        mTopViewDriveMessageView = new TopViewDriveMessageView(getContext());
        addView(mTopViewDriveMessageView);

        // Inflated with no parent, so the root's layout_ attributes are not applied and addView
        // gives it default layout params.
        topBikeInfo = LayoutInflater.from(getContext()).inflate(R.layout.layout_home_top_bike_info, null);
        addView(topBikeInfo);

        // Binding has to come after both addView calls, since the bound ids live inside
        // topBikeInfo and are found by searching this view's children; mIVBell is used right after
        // this.
        ButterKnife.bind(this, this);
        animationDrawable = (AnimationDrawable) this.getResources().getDrawable(R.drawable.bell_active);
        mIVBell.setImageDrawable(animationDrawable);

        SDKEventBus.getDefault().register(this);
        // throttleFirst passes a tap and drops any further taps for 800 ms, so taps at 0, 300 and
        // 900 ms send two requests, at 0 and 900.
        RxView.clicks(mIVBell).throttleFirst(800, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                Observable.just((Void) null).map(new Func1<Void, Boolean>() {
                    @Override
                    public Boolean call(Void aVoid) {
                        return true;
                    }
                }).flatMap(new Func1<Boolean, Observable<BikeCommandResponse>>() {
                    @Override
                    public Observable<BikeCommandResponse> call(Boolean isHasCooled) {
                        Observable<BikeCommandResponse> observable;
                        if (isHasCooled) {
                            // Builds the Beep command for the bike stored by the latest refersh
                            // call.
                            BikeCommand command = new BikeCommand.Builder(BikeCommand.CommandCode.Beep).bikeCode(bike.code).build();
                            observable = ApiClient.requestPostBikeCommand(command);
                        } else {
                            DialogUtil.showDialogOk(MainActivity.getInstance(), getContext().getString(R.string.beep_tips
                                    , AppSettings.getInstance().getAppSettings().beepDistance), getResources().getString(R.string.P0_4_D2_3), true, null);
                            observable = Observable.empty();
                        }
                        return observable;
                    }
                }).subscribe(new Action1<BikeCommandResponse>() {
                    @Override
                    public void call(BikeCommandResponse responseModel) {
                        // AnimationDrawable.start does nothing while the animation is already
                        // running, so stopping first makes each success replay the bell from its
                        // first frame.
                        animationDrawable.stop();
                        animationDrawable.start();
                        ToastUtil.showToast(responseModel.message);
                    }
                }, new ErrorCodeAction(getContext()) {
                    @Override
                    public void callService(final ServiceThrowable throwable, boolean dispose) {
                        super.callService(throwable, dispose);
                        if (!dispose) {
                            ToastUtil.showToast(throwable.getMessage());
                        }
                    }
                });

            }
        });
    }

    /**
     * Overrides ViewSwitcher.reset without calling super, so it only moves to the drive-message
     * child and stops the bell instead of hiding all children.
     */
    @Override
    public void reset() {
        showDriveMessage();
        animationDrawable.stop();
    }

    /**
     * With exactly two children, showNext wraps around: from the bike-info child at index 1 it
     * lands on index 0. When that child is already shown, nothing changes.
     */
    public void showDriveMessage() {
        if (getCurrentView() != mTopViewDriveMessageView)
            showNext();
    }

    public void showBikeInfo() {
        if (getCurrentView() != topBikeInfo)
            showNext();
    }


    /**
     * A pending order moves to bike info and a missing bike moves to the drive message; a bike
     * whose order is absent or has any other status keeps the current child.
     */
    public void refersh() {
        animationDrawable.stop();
        order = BikeManager.getInstance().getCurOrder();
        bike = BikeManager.getInstance().getCurBike();
        if (bike == null) {
            showDriveMessage();
        } else {
            if (order != null && order.status == OrderStatus.Pending) {
                showBikeInfo();
            }
            // unitPrice and unitLength / 60 fill the two template arguments after formatting by
            // NumericUtil.doubleRemovedTrailZero; for example, a unitLength of 1800 gives 30.
            Spanned strPrice = GoBikeHtml.fromHtml(getContext(), R.string.P1_0_4_S2_5,
                    NumericUtil.doubleRemovedTrailZero(BikeManager.getInstance().getCurRentalBillingRules().unitPrice),
                    NumericUtil.doubleRemovedTrailZero(BikeManager.getInstance().getCurRentalBillingRules().unitLength / 60));

            mTVPrice.setText(strPrice);
            mIVBell.setSelected(false);
        }
    }


    public void setLeftTime(String hour, String min, String sec) {
        // Only min and sec are passed to the time template.
        Spanned strPrice = GoBikeHtml.fromHtml(getContext(), R.string.home_top_order_left_time, min, sec);
        mTVLeftTime.setText(strPrice);
    }

    /**
     * Receives OrderStateEvent from SDKEventBus while registered; only the Pending status shows
     * bike info, and every other status shows the drive message.
     */
    public void onEvent(OrderStateEvent event) {
        if (event.order.status == OrderStatus.Pending) {
            showBikeInfo();
        } else {
            showDriveMessage();
        }
    }

}
