/*
 * Drives the home screen's top reservation bar: one button reserves the current bike, cancels a
 * pending reservation, or sends the user to sign-in, identity verification or deposit top-up
 * first. Clicks run through an Rx chain of checks that ends either in a confirm screen or in
 * subscribe(), which sends the order change through BikeManager and switches the bar between its
 * normal and reserved looks. While a reservation is pending, a per-second countdown updates this
 * view and the other top bar, and it submits a cancellation when it reaches zero. The bar reads
 * shared state (the current order, bike and billing rules) from BikeManager, and refresh() must
 * run after that state changes so that mItem and mBike match it.
 */
package com.renladex.bike.ui.home;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.api.throwable.ClientThrowable;
import com.renladex.bike.api.throwable.ServiceThrowable;
import com.renladex.bike.api.volleyresponse.PutAndPostOrderResponse;
import com.renladex.bike.event.DailtRentConfirmEvent;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.Order;
import com.renladex.bike.model.response.UserInfo;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.rx.TimerObservable;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.BikeConfirmActivity;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.user.AuthenticationActivity;
import com.renladex.bike.ui.user.wallet.CashDepositRechargeActivity;
import com.renladex.bike.ui.user.wallet.LiandouRechargeActivity;
import com.renladex.bike.ui.weight.BatteryView;
import com.renladex.bike.ui.weight.HomeTopTimeView;
import com.renladex.bike.util.NumericUtil;
import com.jakewharton.rxbinding.view.RxView;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.event.SignedInEvent;
import com.bratarel.loginlib.util.DialogUtil;
import com.bratarel.loginlib.util.ToastUtil;

import java.util.Timer;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

import static com.renladex.bike.api.renum.OrderStatus.Cancelled;
import static com.renladex.bike.api.renum.OrderStatus.Pending;

public class HomeTopSubscribeView extends RelativeLayout {
  @BindView(R.id.btn_subscribe) TextView cbSubscribe;
  @BindView(R.id.timeView) HomeTopTimeView timeView;
  @BindView(R.id.batteryview) BatteryView batteryView;
  @BindView(R.id.tvBikeOrStation) TextView tvBikeOrStation;
  @BindView(R.id.tv_keep_time) TextView tvKeepTime;
  @BindView(R.id.vs_battery) ViewFlipper viewSwitcher;

  /**
   * Handle for the running countdown; startCountTime replaces it and cancelCoutTime stops it, so
   * at most one countdown updates the views at a time.
   */
  private Subscription timeSubscription;
  private Timer timer = new Timer();
  private BikeWay bikeWay = BikeWay.ONCETIME;
  /**
   * Bike last read from BikeManager by refresh(); subscribe() and preBike() dereference it, so
   * refresh() must have seen a current bike before a reservation is sent.
   */
  private Bike mBike;
  /**
   * Order last known to this view, either from refresh() or from a modifyOrder response; its id is
   * sent with the next status change and the countdown decrements its countdown field.
   */
  private Order.Item mItem;
  private final int MAXSEC = 15 * 60;
  private OnClickBikeOrStationListener clickBikeOrStationListener;
  /**
   * Captured once in initView, so it is the MainActivity instance that existed when this view was
   * built.
   */
  private MainActivity activity;

  /**
   * Every constructor goes through initView, so inflation, binding and event-bus registration
   * happen whichever constructor the layout inflater uses.
   */
  public HomeTopSubscribeView(Context context) {
    super(context);
    initView();
  }

  public HomeTopSubscribeView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  public HomeTopSubscribeView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView();
  }

  @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
  public HomeTopSubscribeView(Context context, AttributeSet attrs, int defStyleAttr,
      int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    initView();
  }

  private void initView() {
    activity = MainActivity.getInstance();
    LayoutInflater.from(getContext()).inflate(R.layout.layout_home_top_subscribe, this);
    ButterKnife.bind(this, this);
    // Registration lets onEvent(DailtRentConfirmEvent) receive the result of the confirm screen;
    // onEvent unregisters after one event and the click chain registers again before launching
    // that screen.
    SDKEventBus.getDefault().register(this);

    timeView.setDesText(getContext().getString(R.string.P1_0_1_S3_3));
    // Click chain, throttled to one click per 800 ms: each doOnNext starts a side route (sign-in,
    // verification or deposit top-up, confirm screen) and the filter after it drops the click, so
    // only clicks that pass every check reach subscribe().
    RxView.clicks(cbSubscribe).throttleFirst(800, TimeUnit.MILLISECONDS).map(new Func1<Void, Boolean>() {
      @Override public Boolean call(Void aVoid) {
        return LoginLibrary.getInstance().isUserSignedIn();
      }
    }).doOnNext(new Action1<Boolean>() {
      @Override public void call(Boolean aBoolean) {
        if (!aBoolean) {
          LoginLibrary.getInstance().goSignIn();
        }
      }
    }).filter(new Func1<Boolean, Boolean>() {
      @Override public Boolean call(Boolean aBoolean) {
        return aBoolean;
      }
    }).map(new Func1<Boolean, Boolean>() {
      @Override public Boolean call(Boolean aBoolean) {
        // The deposit check passes when the deposit parses above zero or no deposit is required; a
        // failing user goes to real-name verification first if not verified, otherwise to deposit
        // top-up.
        return Double.parseDouble(MainApplication.getApplication().getUserInfo().foregift) > 0
            || !MainApplication.getApplication().getUserInfo().needForegift;
      }
    }).doOnNext(new Action1<Boolean>() {
      @Override public void call(Boolean aBoolean) {
        if (!aBoolean) {
          BikeManager.getInstance().refresh(null, null);
          MainActivity.getInstance().mTopUseBikeView.reset();
          if (!MainApplication.getApplication().getUserInfo().isRealNameVerified) {
            AuthenticationActivity.launchForm(getContext(), AuthenticationActivity.AuthType.AUTH);
          } else {
            CashDepositRechargeActivity.launchFrom(getContext());
          }
        }
      }
    }).filter(new Func1<Boolean, Boolean>() {
      @Override public Boolean call(Boolean aBoolean) {
        return aBoolean;
      }
    }).map(new Func1<Boolean, String>() {
      @Override public String call(Boolean aBoolean) {
        return BikeManager.getInstance().getCurRentalBillingRules().code;
      }
    }).map(new Func1<String, Boolean>() {
      // True means a non-single-bike billing rule with no pending order; that case opens the
      // confirm screen and stops here, and the reservation is sent later from onEvent.
      @Override public Boolean call(String s) {
        return !BikeManager.getInstance().isSingleBike(s) && (
            BikeManager.getInstance().getCurOrder() == null
                || BikeManager.getInstance().getCurOrder().status != OrderStatus.Pending);
      }
    }).doOnNext(new Action1<Boolean>() {
      @Override public void call(Boolean b) {
        if (b) {
          if (!SDKEventBus.getDefault().isRegistered(HomeTopSubscribeView.this)) {
            SDKEventBus.getDefault().register(HomeTopSubscribeView.this);
          }
          // Request code 123 goes with the confirm launch; the confirm result comes back through
          // DailtRentConfirmEvent.
          BikeConfirmActivity.launchFormForResult(MainActivity.getInstance(), mBike.code,
              BikeManager.getInstance().getCurRentalBillingRules().code, 123);
        }
      }
    }).filter(new Func1<Boolean, Boolean>() {
      @Override public Boolean call(Boolean b) {
        return !b;
      }
    }).map(new Func1<Boolean, Boolean>() {
      @Override public Boolean call(Boolean s) {
        boolean isAccount = true;
        return isAccount;
      }
    }).doOnNext(new Action1<Boolean>() {
      @Override public void call(Boolean aBoolean) {
        if (!aBoolean) {
          DialogUtil.showDialogOkCancel(activity, getContext().getString(R.string.wallet_is_empty_should_recharge),
              getResources().getString(R.string.P1_0_D2_2),
              getContext().getString(R.string.go_recharge), new OnClickListener() {
                @Override public void onClick(View v) {
                  LiandouRechargeActivity.launchFrom(getContext());
                }
              });
        }
      }
    }).filter(new Func1<Boolean, Boolean>() {
      @Override public Boolean call(Boolean aBoolean) {
        return aBoolean;
      }
    }).map(new Func1<Boolean, OrderStatus>() {
      // Chooses the action the button performs: with no pending order it asks for Pending (a new
      // reservation), with a pending order it asks for Cancelled, so the same button toggles
      // between reserving and cancelling.
      @Override public OrderStatus call(Boolean aBoolean) {
        OrderStatus status = Pending;
        Order.Item order = BikeManager.getInstance().getCurOrder();
        if (order != null && Pending == order.status) {
          status = Cancelled;
        }
        return status;
      }
    }).filter(new Func1<OrderStatus, Boolean>() {
      // A cancellation is not passed on; it only shows a confirm dialog with the cancelled-order
      // count from app settings, and that dialog's button calls subscribe(Cancelled, true). Only
      // Pending reaches the subscriber below.
      @Override public Boolean call(OrderStatus status) {
        boolean isAccount = true;
        if (status == Cancelled) {
          String canCancelOrderCount =
              NumericUtil.doubleRemovedTrailZero(AppSettings.getInstance().getAppSettings().hasCancelledOrder);
          DialogUtil.showDialogOkCancel(activity,
              getContext().getString(R.string.P1_0_D7_1),
              getContext().getString(R.string.P1_0_D7_2, canCancelOrderCount),
              getContext().getString(R.string.P1_0_D7_3),
              getContext().getString(R.string.P1_0_D7_4), true, null, new OnClickListener() {
                @Override public void onClick(View v) {
                  subscribe(status, true);
                }
              });
        }
        return status == Cancelled ? false : isAccount;
      }
    }).retry().subscribe(new Action1<OrderStatus>() {
      @Override public void call(OrderStatus status) {
        subscribe(status, true);
      }
    }, new Action1<Throwable>() {
      @Override public void call(Throwable throwable) {
      }
    });

    setBikeOrStation(EnmBikeOrStation.STATION);

    // The tag of tvBikeOrStation holds the current mode; the listener gets the mode before the
    // toggle, then BIKE and STATION swap and NONE stays NONE.
    RxView.clicks(tvBikeOrStation).throttleFirst(800, TimeUnit.MILLISECONDS)
        .subscribe(aVoid -> {
          if (clickBikeOrStationListener != null)
            clickBikeOrStationListener.onClick(((EnmBikeOrStation)tvBikeOrStation.getTag()));
          EnmBikeOrStation curState = (EnmBikeOrStation)tvBikeOrStation.getTag();
          EnmBikeOrStation nextState = EnmBikeOrStation.NONE;
          if (curState == EnmBikeOrStation.BIKE) {
            nextState = EnmBikeOrStation.STATION;
          } else if (curState == EnmBikeOrStation.STATION){
            nextState = EnmBikeOrStation.BIKE;
          }
          setBikeOrStation(nextState);
        });
  }

  /**
   * Reached after the confirm screen; on confirm the button is disabled until the request finishes
   * (the error handler and preBike/noPreBike re-enable it) and a Pending reservation is sent.
   */
  public void onEvent(DailtRentConfirmEvent event) {
    if (event.confirm) {
      cbSubscribe.setClickable(false);
      subscribe(Pending, true);
    }
    SDKEventBus.getDefault().unregister(this);
  }

  /**
   * Idle look: the battery panel for bikes of kind 2, the reservation hold time otherwise, and a
   * button label chosen by sign-in state, deposit and billing type.
   */
  private void showNormal() {
    if (mBike != null) {
      if (mBike.kind == 2) {
        showBattery();
      } else {
        showKeepTime();
      }
    }
    cbSubscribe.setBackground(getResources().getDrawable(R.drawable.home_top_subscribe_button2));
    cbSubscribe.setSelected(false);
    setBikeOrStation(EnmBikeOrStation.STATION);
    UserInfo userInfo = MainApplication.getApplication().getUserInfo();
    if(!LoginLibrary.getInstance().isUserSignedIn()){
      cbSubscribe.setText(R.string.P1_0_1_S2_1);
    }else if(userInfo != null && Double.parseDouble(userInfo.foregift) <= 0){
      cbSubscribe.setText(R.string.P1_0_1_S2_1);
    }else{
      if(BikeManager.getInstance().isSingleBike()){
        cbSubscribe.setText(R.string.P1_0_1_S2_1);
      }else{
        cbSubscribe.setText(R.string.P1_0_2_S5_1);
      }
    }
  }

  /**
   * Minutes come from integer division of the auto-cancel seconds, e.g. 900 gives 15 and 959 also
   * gives 15.
   */
  private void showKeepTime() {
    viewSwitcher.setDisplayedChild(2);
    tvKeepTime.setText(String.format("预约保留%s分钟", AppSettings.getInstance().getAppSettings().orderAutoCancelTimes / 60));
  }

  private void showBattery() {
    viewSwitcher.setDisplayedChild(1);
    if (mBike != null) {
      batteryView.setBatteryQuantity(mBike.powerBattery, null,null,null);
    }
  }

  private void showTimeView() {
    viewSwitcher.setDisplayedChild(3);
  }

  public void onEvent(SignedInEvent signedInEvent) {

  }

  /**
   * Reserved look: the toggle hides, and bikes of kind 2 keep the battery panel with a two-line
   * button while others show the countdown view with a one-line button. Needs mBike to be
   * non-null.
   */
  private void preBike() {
    cbSubscribe.setBackground(getResources().getDrawable(R.drawable.home_top_subscribe_button));
    cbSubscribe.setSelected(true);
    setBikeOrStation(EnmBikeOrStation.NONE);
    if (mBike.kind == 2) {
      showBattery();
      cbSubscribe.setMaxLines(2);
    } else {
      showTimeView();
      cbSubscribe.setMaxLines(1);
    }
    cbSubscribe.setEllipsize(null);
    cbSubscribe.setClickable(true);
  }

  /**
   * Back to the idle look after a cancellation; it also stops the countdown and restores the label
   * that matches the billing rule.
   */
  private void noPreBike() {
    cbSubscribe.setBackground(getResources().getDrawable(R.drawable.home_top_subscribe_button2));
    cbSubscribe.setSelected(false);
    cbSubscribe.setText(BikeManager.getInstance().isSingleBike() ? R.string.P1_0_1_S2_1 : R.string.P1_0_2_S5_1);
    setBikeOrStation(EnmBikeOrStation.STATION);
    showBattery();
    cancelCoutTime();
    cbSubscribe.setClickable(true);
  }

  /**
   * BIKE and STATION show the same text and differ only in the stored tag, which the click handler
   * reads to pick the next mode.
   */
  private void setBikeOrStation(EnmBikeOrStation enmBikeOrStation) {
    switch (enmBikeOrStation) {
      case BIKE:
        tvBikeOrStation.setVisibility(VISIBLE);
        tvBikeOrStation.setText(getResources().getString(R.string.just_stations));
        tvBikeOrStation.setTag(enmBikeOrStation);
        break;
      case STATION:
        tvBikeOrStation.setVisibility(VISIBLE);
        tvBikeOrStation.setText(getResources().getString(R.string.just_stations));
        tvBikeOrStation.setTag(enmBikeOrStation);
        break;
      case NONE:
        tvBikeOrStation.setVisibility(GONE);
        tvBikeOrStation.setTag(enmBikeOrStation);
        break;
      default:
        tvBikeOrStation.setVisibility(GONE);
    }
  }

  public void setOnClickBikeOrStationListener(OnClickBikeOrStationListener listener) {
    clickBikeOrStationListener = listener;
  }

  @Override public void onWindowFocusChanged(boolean hasWindowFocus) {
    super.onWindowFocusChanged(hasWindowFocus);
  }

  /**
   * Syncs the view with BikeManager: no order or a completed order gives the idle look, any other
   * status resumes the countdown from the order's remaining seconds and shows the reserved look.
   */
  public void refresh() {
    mItem = BikeManager.getInstance().getCurOrder();
    mBike = BikeManager.getInstance().getCurBike();
    if (mItem == null || mItem.status == OrderStatus.Completed) {
      showNormal();
    } else {
      showPeddingView(mItem.countdown);
      preBike();
    }
  }

  public void reset() {
    cancelCoutTime();
    showNormal();
  }

  /**
   * Sends a status change for the current bike; fromUser is false only when the countdown expired,
   * which changes the message on cancellation and how a failed cancel is handled.
   */
  private void subscribe(OrderStatus status, boolean fromUser) {
    com.renladex.bike.model.request.Order order = new com.renladex.bike.model.request.Order();
    if (mItem != null) {
      // Without a known order no id is set, as for a new reservation.
      order.id = mItem.id + "";
    }
    order.bikeId = mBike.id;
    order.billingCode = BikeManager.getInstance().getCurRentalBillingRules().code;
    order.status = status;

    // The loading dialog shown here is dismissed both in the success callback and in the error
    // callback.
    activity.showLoadingDialog(activity);
    BikeManager.getInstance().modifyOrder(order).subscribe(new Action1<PutAndPostOrderResponse>() {
      @Override public void call(PutAndPostOrderResponse getOrderResponse) {
        MainActivity.getInstance().dismisLoading();
        mItem = getOrderResponse.data;
        // A Pending response stores the order in BikeManager, switches to the reserved look and
        // starts the countdown from the server's countdown value; a Cancelled response clears
        // BikeManager and returns to idle.
        if (getOrderResponse.data.status == OrderStatus.Pending) {
          BikeManager.getInstance().refresh(mItem, BikeManager.getInstance().getCurBike());
          preBike();
          startCountTime(getOrderResponse.data.countdown);
          ToastUtil.showToast(R.string.P1_0_D4_1);
        } else if (getOrderResponse.data.status == OrderStatus.Cancelled) {
          BikeManager.getInstance().refresh(null, null);
          noPreBike();
          cancelCoutTime();
          // An expiry-driven cancel explains itself in a dialog with the cancelled-order count; a
          // user cancel only gets a toast.
          if (!fromUser) {
            int userInfo = AppSettings.getInstance().getAppSettings().hasCancelledOrder;
            DialogUtil.showDialogOk(activity,
                getResources().getString(R.string.P1_0_D8_1),
                getContext().getString(R.string.P1_0_D7_2, userInfo),
                getResources().getString(R.string.P0_4_D2_3), true, null);
          } else {
            ToastUtil.showToast(R.string.cancel_subscribe_success);
          }
          activity.mTopUseBikeView.reset();
        }
      }
    }, new ErrorCodeAction(activity) {

      @Override public void call(Throwable throwable, boolean dispose) {
        super.call(throwable, dispose);
        if (!dispose && throwable instanceof ServiceThrowable || throwable instanceof ClientThrowable) {
          ToastUtil.showToast(throwable.getMessage());
        }
      }

      // Every failure re-enables the button and stops the countdown; if an expiry cancel failed,
      // local state is still cleared so the bar does not stay reserved with no countdown.
      @Override public void call(Throwable throwable) {
        MainActivity.getInstance().dismisLoading();
        cbSubscribe.setClickable(true);
        cancelCoutTime();
        if (order.status == Cancelled && !fromUser) {
          BikeManager.getInstance().refresh(null, null);
          noPreBike();
          activity.mTopUseBikeView.reset();
        }
        if (throwable instanceof ServiceThrowable) {
          ServiceThrowable bikeThrowable = (ServiceThrowable)throwable;
          // Server code 466 shows the message in a dialog and puts the reserved look back,
          // returning before the reset below; code 467 clears BikeManager and resets the other top
          // bar only when its dialog button is clicked.
          if (bikeThrowable.getCode() == 466) {
            DialogUtil.showDialogOk(activity,
                getResources().getString(R.string.P1_0_D8_1),
                throwable.getMessage(),
                getResources().getString(R.string.P0_4_D2_3), true, null);
            preBike();
            return;
          } else if (bikeThrowable.getCode() == 467) {
            DialogUtil.showDialogOk(activity,
                throwable.getMessage(),
                getResources().getString(R.string.P0_4_D2_3), true, new OnClickListener() {
                  @Override public void onClick(View view) {
                    BikeManager.getInstance().refresh(null, null);
                    activity.mTopUseBikeView.reset();
                  }
                });
            return;
          } else {
            super.call(throwable);
          }
        } else {
          super.call(throwable);
        }
        // A failed reservation attempt resets the other top bar.
        if (order.status == Pending) {
          activity.mTopUseBikeView.reset();
        }
      }
    });
  }

  private void showPeddingView(double startTime) {
    showTimeView();
    startCountTime(startTime);
  }

  /**
   * startTime is the remaining seconds; the previous countdown is stopped first so two timers
   * never update the same views.
   */
  private void startCountTime(double startTime) {
    if (timeSubscription != null && !timeSubscription.isUnsubscribed()) {
      timeSubscription.unsubscribe();
    }
    timeSubscription = TimerObservable.createReverseSecObservable(startTime)
        .map(new Func1<Integer, Integer>() {
          @Override public Integer call(Integer integer) {
            return integer;
          }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<Integer>() {
          @Override public void call(Integer sec) {
            // At zero or below, an expiry cancel is sent and the timer stopped; this tick still
            // updates the views, showing 00:00:00 when sec is exactly zero.
            if (sec <= 0) {
              subscribe(Cancelled, false);
              cancelCoutTime();
            }
            // Decrements the stored countdown each tick so that a later refresh() resumes from
            // about the remaining time.
            mItem.countdown--;
            String hour = String.format("%02d", getHour(sec));
            String min = String.format("%02d", getMin(sec));
            String s = String.format("%02d", getSec(sec));
            cbSubscribe.setBackground(getResources().getDrawable(R.drawable.home_top_subscribe_button));
            cbSubscribe.setText(BikeManager.getInstance().isSingleBike() ?
                R.string.P1_0_D7_4 : R.string.home_top_order_cancel_packet);
            setBikeOrStation(EnmBikeOrStation.NONE);
            timeView.setTime(hour, min, s);
            // The same hh:mm:ss also goes to the bike info view inside the other top bar.
            activity.mTopUseBikeView.getTopBikeInfoView().setLeftTime(hour, min, s);
          }
        });
  }

  public void cancelCoutTime() {
    if (timeSubscription != null && !timeSubscription.isUnsubscribed()) {
      timeSubscription.unsubscribe();
    }
  }

  /**
   * Together with getMin and getSec this splits seconds into clock parts, e.g. 3725 gives
   * 3725/3600=1 hour, 125/60=2 minutes and 125%60=5 seconds, shown as 01:02:05.
   */
  private int getHour(int sec) {
    return sec / 3600;
  }

  private int getMin(int sec) {
    return sec % 3600 / 60;
  }

  private int getSec(int sec) {
    return sec % 3600 % 60;
  }

  /**
   * Called with the mode shown before the toggle changes it.
   */
  public interface OnClickBikeOrStationListener {
    void onClick(EnmBikeOrStation enmBikeOrStation);
  }

  public enum EnmBikeOrStation {
    NONE, BIKE, STATION
  }

  public enum BikeWay {
    DAYILY, ONCETIME
  }
}
