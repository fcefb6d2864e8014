/*
 * Handles errors from RxJava streams by showing a dialog for recognised server error codes and
 * then passing each error to overridable hooks. The single-argument call logs the error and builds
 * dialog parameters only for a ServiceThrowable whose code matches a branch. It shows that dialog,
 * then routes the error through call(Throwable, boolean) to callService, callClient or callUnKnow
 * by type. Dialog buttons invoke onClickOK and onClickCancel. Every hook here is empty, so
 * subclasses supply the behaviour.
 */
package com.renladex.bike.rx;

import android.app.Activity;
import android.content.Context;

import com.renladex.bike.R;
import com.renladex.bike.api.throwable.ClientThrowable;
import com.renladex.bike.api.throwable.ServiceThrowable;
import com.renladex.bike.event.BillRulesChanagedEvent;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.user.wallet.CashDepositRechargeActivity;
import com.renladex.bike.ui.user.wallet.LiandouRechargeActivity;
import com.renladex.bike.util.Util;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.util.ToastUtil;

import rx.functions.Action1;

public class ErrorCodeAction implements Action1<Throwable> {
    /**
     * Used to build and show each dialog and to start screens from its buttons. The button lambdas
     * keep using it after call has returned.
     */
    private Context context;

    public ErrorCodeAction(Context context) {
        this.context = context;
    }

    @Override
    public void call(Throwable throwable) {
        // The stack trace of every error is printed first, whatever its type.
        ThrowableExtension.printStackTrace(throwable);
        if (throwable instanceof ServiceThrowable) {
            ServiceThrowable bikeThrowable = (ServiceThrowable) throwable;
            // Stays null when no code matches, which decides below both whether a dialog appears
            // and which flag the hook gets.
            CommonDialog.Params params = null;
            // Known service error codes get a dialog; the rest are passed on undisposed
            int code = bikeThrowable.getCode();
            // The chain reads the same code both as the local and through getCode(). Only the
            // first matching branch builds parameters.
            if (code == 492) {
                params = new CommonDialog.Params.Builder(context)
                        .setMessage(throwable.getMessage())
                        .setOkButton(R.string.contact_service, view -> {
                            onClickOK(throwable);
                            Util.callServiceTel(context);
                        })
                        .setCancelButton(R.string.P0_4_D2_3, view -> {
                            onClickCancel(throwable);
                        })
                        .build();
            } else if (bikeThrowable.getCode() == 465) {
                // OK opens the main screen and then calls the hook. This dialog also carries its
                // own title.
                params = new CommonDialog.Params.Builder(context)
                        .setTitle(R.string.P1_0_D9_1)
                        .setMessage(throwable.getMessage())
                        .setOkButton(R.string.P0_4_D2_3, view -> {
                            MainActivity.launchFrom(context);
                            onClickOK(throwable);
                        })
                        .build();
            } else if (bikeThrowable.getCode() == 466) {
                params = new CommonDialog.Params.Builder(context)
                        .setTitle(R.string.P1_0_D8_1)
                        .setMessage(throwable.getMessage())
                        .setOkButton(R.string.P0_4_D2_3, view -> {
                            onClickOK(throwable);
                        })
                        .build();
            } else if (bikeThrowable.getCode() == 467) {
                params = new CommonDialog.Params.Builder(context)
                        .setMessage(throwable.getMessage())
                        .setOkButton(R.string.P0_4_D2_3, view -> onClickOK(throwable))
                        .build();
            } else if (bikeThrowable.getCode() == 482) {
                // This dialog cannot be dismissed without the button, and the button calls no
                // onClickOK hook. It closes the current screen only when the context is an
                // Activity other than MainActivity, so the main screen is never finished here.
                params = new CommonDialog.Params.Builder(context)
                        .setMessage(throwable.getMessage())
                        .setCancelable(false)
                        .setOkButton(R.string.i_konw, view -> {
                            if (context instanceof Activity) {
                                Activity act = (Activity) context;
                                if (!(act instanceof MainActivity)) {
                                    act.finish();
                                }
                            }
                        })
                        .build();
            } else if (bikeThrowable.getCode() == 483) {
                // The event is posted as soon as the error is handled, before the dialog appears
                // and whether or not any button is pressed.
                SDKEventBus.getDefault().post(new BillRulesChanagedEvent());//更新计费规则
                params = new CommonDialog.Params.Builder(context)
                        .setMessage(throwable.getMessage())
                        .setOkButton(R.string.P0_4_D2_3, view -> {
                            MainActivity.launchFrom(context);
                            onClickOK(throwable);
                        })
                        .build();
            } else if (code == 461) {
                // The one branch that reads the message through the cast reference. OK opens the
                // recharge screen, and Cancel only calls the cancel hook.
                params = new CommonDialog.Params.Builder(context)
                        .setMessage(bikeThrowable.getMessage())
                        .setCancelButton(R.string.P0_4_D2_3, view -> onClickCancel(throwable))
                        .setOkButton(R.string.P2_10_D1_3, view -> {
                            LiandouRechargeActivity.launchFrom(context);
                            onClickOK(throwable);
                        })
                        .build();
            } else if (code == 468) {
                params = new CommonDialog.Params.Builder(context)
                        .setCancelable(false)
                        .setMessage(throwable.getMessage())
                        .setOkButton(R.string.P0_4_D2_3, view -> {
                            onClickOK(throwable);
                        }).build();
            } else if (code == 462) {
                // A non-cancelable dialog with two outcomes: OK opens the cash recharge screen and
                // then calls the hook, while Cancel calls only the cancel hook.
                params = new CommonDialog.Params.Builder(context)
                        .setCancelable(false)
                        .setMessage(throwable.getMessage())
                        .setOkButton(R.string.P1_0_D12_3, (view) -> {
                            CashDepositRechargeActivity.launchFrom(context);
                            onClickOK(throwable);
                        })
                        .setCancelButton(R.string.P1_1_S1_2, view -> onClickCancel(throwable))
                        .build();
            } else if (code == 481) {
                params = new CommonDialog.Params.Builder(context)
                        .setCancelable(false)
                        .setMessage(throwable.getMessage())
                        .setOkButton(R.string.P0_4_D2_3, (view) -> {
                            MainActivity.launchFrom(context);
                            onClickOK(throwable);
                        })
                        .setCancelable(false)
                        .setTitle(R.string.P1_2_D7_1)
                        .build();
            } else if (code == 480) {
                // In this branch the cancel button, not OK, sends the user back to the main
                // screen.
                params = new CommonDialog.Params.Builder(context)
                        .setCancelable(false)
                        .setMessage(throwable.getMessage())
                        .setCancelButton(R.string.P0_4_D2_3, view -> {
                            MainActivity.launchFrom(context);
                            onClickCancel(throwable);
                        })
                        .setOkButton(R.string.P1_2_D3_3, view -> {
                            ToastUtil.showToast(R.string.debug_toast_still_developing);
                            onClickOK(throwable);
                        })
                        .build();
            } else if (code == 476) {
                // Codes 476, 479 and 4704 all build the same non-cancelable dialog, whose OK
                // returns to the main screen and then calls the hook.
                params = new CommonDialog.Params.Builder(context)
                        .setCancelable(false)
                        .setMessage(throwable.getMessage())
                        .setOkButton(R.string.P0_4_D2_3, view -> {
                            MainActivity.launchFrom(context);
                            onClickOK(throwable);
                        })
                        .build();
            } else if (code == 479) {
                params = new CommonDialog.Params.Builder(context)
                        .setCancelable(false)
                        .setMessage(throwable.getMessage())
                        .setOkButton(R.string.P0_4_D2_3, view -> {
                            MainActivity.launchFrom(context);
                            onClickOK(throwable);
                        })
                        .build();
            } else if (code == 4704) {
                params = new CommonDialog.Params.Builder(context)
                        .setCancelable(false)
                        .setMessage(throwable.getMessage())
                        .setOkButton(R.string.P0_4_D2_3, view -> {
                            MainActivity.launchFrom(context);
                            onClickOK(throwable);
                        })
                        .build();

            } else if (code == 900) {
                // The only dialog whose text comes from a resource instead of the error message.
                // Its cancel button has no listener, and its OK dials the service number without
                // calling onClickOK.
                params = new CommonDialog.Params.Builder(context)
                        .setCancelable(false)
                        .setMessage(R.string.payresult_unknown)
                        .setCancelButton(R.string.P0_4_D2_3, null)
                        .setOkButton(R.string.call_service_tel, view -> {
                            Util.callServiceTel(context);
                        })
                        .build();
            }

            // The flag passed on is true exactly when a dialog was built and shown here.
            if (params != null) {
                // The hook is called right after showing, without waiting for a button press.
                CommonDialog.show(this.context, params);
                call(throwable, true);
            } else {
                call(throwable, false);
            }
        } else if (throwable instanceof ClientThrowable) {
            // Client and other errors never get a dialog and always reach their hook with false.
            call(throwable, false);
        } else {
            call(throwable, false);
        }

    }

    /**
     * Dispatches by runtime type. Only service errors carry the caller's flag through, and the
     * other two hooks always receive false.
     */
    public void call(Throwable throwable, boolean isUse) {
        if (throwable instanceof ServiceThrowable) {
            callService((ServiceThrowable) throwable, isUse);
        } else if (throwable instanceof ClientThrowable) {
            callClient((ClientThrowable) throwable, false);
        } else {
            callUnKnow(throwable, false);
        }

    }


    /**
     * No-op by default. A subclass overrides the hook for the error type it needs to react to.
     */
    public void callClient(ClientThrowable throwable, boolean isUse) {
    }

    public void callService(ServiceThrowable throwable, boolean isUse) {
    }

    public void callUnKnow(Throwable throwable, boolean isUse) {
    }

    /**
     * Called from most OK buttons, either before or after their own action. The 482 and 900 OK
     * buttons skip it.
     */
    public void onClickOK(Throwable throwable) {
    }

    /**
     * Called by every cancel button except the 900 one, which has no listener.
     */
    public void onClickCancel(Throwable throwable) {
    }
}
