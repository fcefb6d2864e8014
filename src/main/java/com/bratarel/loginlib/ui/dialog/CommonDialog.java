/*
 * Builds a two-button confirmation dialog from a Params object filled in by the nested Builder,
 * and applies those settings once when the dialog is first created. Callers either use show, which
 * creates and shows the dialog and then starts the optional countdown, or use newInstance and call
 * show themselves. Each button press dismisses the dialog and then runs the matching listener from
 * Params. That happens through onClick, or, once getObservable is subscribed, through RxView click
 * streams that also emit an RxDialogButton holding the pressed state. Params is read in onCreate,
 * so it must be set before the dialog is first shown.
 */
package com.bratarel.loginlib.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renladex.bike.R;
import com.jakewharton.rxbinding.view.RxView;
import com.bratarel.loginlib.rx.RxDialogButton;
import com.bratarel.loginlib.util.ViewUtil;

import java.math.BigDecimal;

import rx.Observable;
import rx.Subscriber;

public class CommonDialog extends Dialog implements View.OnClickListener {
    private View mContentView;
    private ViewGroup titleContainer;

    private View close;
    /**
     * Set through setParams; onCreate reads texts and flags from it, and the click paths read its
     * listeners on every press.
     */
    private Params mParams;
    private TextView title;
    private TextView message;
    private TextView cancel;
    private View buttonSeparator;
    private TextView ok;
    /**
     * Countdown length in milliseconds, copied from Params in onCreate; 0 or less means no
     * countdown.
     */
    private long timing = 0;
    /**
     * Runs once per subscription to getObservable. RxView.clicks installs its own click listener
     * on ok and cancel, replacing the one set in onCreate, so from then on these lambdas handle
     * those presses: each dismisses, calls the Params listener, emits one RxDialogButton and
     * completes.
     */
    private Observable.OnSubscribe<RxDialogButton> onSubscribe = subscriber -> {
        RxView.clicks(ok).subscribe(aVoid -> {
            dismiss();
            if (mParams.onOkClickListener != null) {
                mParams.onOkClickListener.onClick(ok);
            }
            RxDialogButton rdb = new RxDialogButton();
            rdb.state = RxDialogButton.ButtonState.OK;
            subscriber.onNext(rdb);
            subscriber.onCompleted();
        });

        RxView.clicks(cancel).subscribe(aVoid -> {
            dismiss();
            if (mParams.onCancelClickListener != null) {
                mParams.onCancelClickListener.onClick(cancel);
            }
            RxDialogButton rdb = new RxDialogButton();
            rdb.state = RxDialogButton.ButtonState.CANCEL;
            subscriber.onNext(rdb);
            subscriber.onCompleted();
        });
    };

    /**
     * Creates the dialog with the default theme and attaches params without showing it; the
     * countdown is never started on this path, because only show calls timing().
     */
    public static CommonDialog newInstance(Context context, Params params) {
        CommonDialog dialog = new CommonDialog(context);
        dialog.setParams(params);
        return dialog;
    }

    /**
     * Returns null and shows nothing when context is null or is an Activity that is already
     * finishing, so callers must check the result. show() runs onCreate, which copies timing from
     * params, and only after that can timing() see a nonzero value; calling them in the other
     * order would skip the countdown.
     */
    public static CommonDialog show(Context context, Params params) {
        CommonDialog dialog = null;
        if (context != null && (!(context instanceof Activity) || !((Activity) context).isFinishing())) {
            dialog = newInstance(context, params);
            dialog.show();
            dialog.timing();
        }
        return dialog;
    }

    // Disables the buttons and shows a countdown under the message until the timer runs out.
    private void timing() {
        // Close is disabled along with the buttons, so the title bar cannot end the countdown
        // early; the back key still follows the cancelable setting.
        if (timing > 0) {

            if (ok != null) {
                ok.setEnabled(false);
            }
            if (cancel != null) {
                cancel.setEnabled(false);
            }
            if (close != null) {
                close.setEnabled(false);
            }

            // The centering stays after the countdown ends, because onFinish only restores the
            // text and the enabled states.
            message.setGravity(Gravity.CENTER);
            CountDownTimer countDownTimer = new CountDownTimer(timing, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    BigDecimal divide = new BigDecimal((double) millisUntilFinished / 1000);
                    divide.setScale(0, BigDecimal.ROUND_HALF_UP).toString();
                    // The remaining seconds are shown one above the truncated value. For example,
                    // a tick with 2400 ms left gives 2400 / 1000 = 2, plus 1, so the message ends
                    // in "(3)" on its own line.
                    String text = new StringBuilder(mParams.message).append("\n")
                            .append("(")
                            .append((millisUntilFinished / 1000 + 1))
                            .append(")").toString();
                    message.setText(text);
                }

                @Override
                public void onFinish() {
                    // Puts back the plain message and re-enables the same views that were disabled
                    // before the timer started.
                    String text = new StringBuilder(mParams.message).toString();
                    message.setText(text);
                    if (ok != null) {
                        ok.setEnabled(true);
                    }
                    if (cancel != null) {
                        cancel.setEnabled(true);
                    }
                    if (close != null) {
                        close.setEnabled(true);
                    }

                }
            };
            countDownTimer.start();
        }
    }

    /**
     * Entry point to the Builder; the context is used only to resolve string resources in the
     * setters.
     */
    public static Params.Builder paramsBuilder(Context context) {
        return new Params.Builder(context);
    }

    public CommonDialog(Context context) {
        this(context, R.style.LLLoginSDK_dialog);
    }

    public CommonDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with a null parent, so the layout params on the layout's root view are not
        // applied.
        mContentView = LayoutInflater.from(getContext()).inflate(R.layout.llloginsdk_dialog_ok_cancel, null);
        setContentView(mContentView);
        titleContainer = (ViewGroup) findViewById(R.id.title_container);
        title = (TextView) titleContainer.findViewById(android.support.v4.R.id.title);
        close = titleContainer.findViewById(R.id.close);
        message = (TextView) findViewById(R.id.content);
        cancel = (TextView) findViewById(R.id.llloginsdk_cancel);
        ok = (TextView) findViewById(R.id.llloginsdk_ok);
        buttonSeparator = findViewById(R.id.line2);

        // These listeners send presses to onClick; subscribing to getObservable later replaces the
        // ones on ok and cancel.
        close.setOnClickListener(this);
        cancel.setOnClickListener(this);
        ok.setOnClickListener(this);

        if (mParams != null) {
            timing = mParams.timing;
            setCancelable(mParams.cancelable);
            // INVISIBLE rather than GONE keeps the close button's space in the title row.
            close.setVisibility(mParams.showClose ? View.VISIBLE : View.INVISIBLE);
            // A null or empty title hides the whole title container, including the close button
            // inside it, whatever showClose says.
            ViewUtil.setVisibility(TextUtils.isEmpty(mParams.title) ? View.GONE : View.VISIBLE, titleContainer);
            // A null or empty cancel text hides both the cancel button and its separator, leaving
            // only OK.
            ViewUtil.setVisibility(TextUtils.isEmpty(mParams.cancelText) ? View.GONE : View.VISIBLE, cancel, buttonSeparator);
            title.setText(mParams.title);
            message.setText(mParams.message);
            if (mParams.messageGravityCenter) {
                message.setGravity(Gravity.CENTER);
            }
            cancel.setText(mParams.cancelText);
            ok.setText(mParams.okText);
            // Zero, the default, leaves the line count unlimited; a positive value cuts the
            // message off with an ellipsis at the end.
            if (mParams.maxMessageLines > 0) {
                message.setMaxLines(mParams.maxMessageLines);
                message.setEllipsize(TextUtils.TruncateAt.END);
            }
        }

    }


    public View getContentView() {
        return mContentView;
    }

    public View getClose() {
        return close;
    }

    public View getOK() {
        return ok;
    }

    public View getCancel() {
        return cancel;
    }


    @Override
    public void onClick(View v) {
        // Every branch dismisses first and then runs the optional listener from Params; when no
        // listener is set, the press just closes the dialog.
        int id = v.getId();
        if (id == R.id.close) {
            dismiss();
            if (mParams.onCloseClickListener != null) {
                mParams.onCloseClickListener.onClick(v);
            }
        } else if (id == R.id.llloginsdk_cancel) {
            dismiss();
            if (mParams.onCancelClickListener != null) {
                mParams.onCancelClickListener.onClick(v);
            }
        } else if (id == R.id.llloginsdk_ok) {
            dismiss();
            if (mParams.onOkClickListener != null) {
                mParams.onOkClickListener.onClick(v);
            }
        }
    }

    /**
     * Texts and flags take effect only if this is called before onCreate runs, that is, before the
     * first show; later calls still change which listeners the clicks reach.
     */
    public void setParams(Params params) {
        mParams = params;
    }

    /**
     * Every call wraps the same onSubscribe, and each subscription installs fresh click listeners
     * on ok and cancel, so only the latest subscriber receives presses.
     */
    public Observable<RxDialogButton> getObservable() {
        return Observable.create(onSubscribe);
    }

    /**
     * Plain holder that Builder fills in; unset fields keep Java defaults, so the dialog is not
     * cancelable, hides close, has no countdown and no line limit unless told otherwise.
     */
    public static class Params {
        private long timing;
        private CharSequence title;
        private CharSequence message;
        private CharSequence cancelText;
        private CharSequence okText;
        private View.OnClickListener onCancelClickListener;
        private View.OnClickListener onOkClickListener;
        private View.OnClickListener onCloseClickListener;
        private boolean cancelable;
        private boolean showClose;
        private int maxMessageLines;
        private boolean messageGravityCenter;


        /**
         * Every setter writes straight into one Params instance and returns the builder for
         * chaining.
         */
        public static class Builder {
            private Context mContext;
            private Params mParams;

            public Builder(Context context) {
                mContext = context;
                mParams = new Params();
            }

            public Builder setCancelable(boolean cancelable) {
                mParams.cancelable = cancelable;
                return this;
            }

            public Builder setShowClose(boolean showClose) {
                mParams.showClose = showClose;
                return this;
            }

            /**
             * The resource overloads resolve text right away through the builder's context and
             * store the CharSequence from getText, which keeps any styling the resource has.
             */
            public Builder setTitle(@StringRes int titleId) {
                CharSequence title = mContext.getText(titleId);
                mParams.title = title;
                return this;
            }

            public Builder setTitle(CharSequence title) {
                mParams.title = title;
                return this;
            }

            public Builder setMessage(@StringRes int messageId) {
                CharSequence message = mContext.getText(messageId);
                mParams.message = message;
                return this;
            }

            /**
             * Milliseconds; 0 or less means show will not start a countdown.
             */
            public Builder setTiming(long timing) {
                mParams.timing = timing;
                return this;
            }

            public Builder setMessage(CharSequence message) {
                mParams.message = message;
                return this;
            }

            /**
             * Text and listener are stored together; an empty text hides the cancel button even
             * when a listener is given.
             */
            public Builder setCancelButton(@StringRes int textId, View.OnClickListener listener) {
                CharSequence text = mContext.getText(textId);
                mParams.cancelText = text;
                mParams.onCancelClickListener = listener;
                return this;
            }

            public Builder setCancelButton(CharSequence text, View.OnClickListener listener) {
                mParams.cancelText = text;
                mParams.onCancelClickListener = listener;
                return this;
            }

            public Builder setOkButton(@StringRes int textId, View.OnClickListener listener) {
                CharSequence text = mContext.getText(textId);
                mParams.okText = text;
                mParams.onOkClickListener = listener;
                return this;
            }

            public Builder setOkButton(CharSequence text, View.OnClickListener listener) {
                mParams.okText = text;
                mParams.onOkClickListener = listener;
                return this;
            }

            public Builder setMaxMessageLines(int maxMessageLines) {
                mParams.maxMessageLines = maxMessageLines;
                return this;
            }

            public Builder setCloseClickListener(View.OnClickListener listener) {
                mParams.onCloseClickListener = listener;
                return this;
            }

            public Builder setMessageGravityCenter(boolean center) {
                mParams.messageGravityCenter = center;
                return this;
            }

            /**
             * Returns the builder's own instance, not a copy, so setters called after build still
             * change the returned Params.
             */
            public Params build() {
                return mParams;
            }
        }


    }

}
