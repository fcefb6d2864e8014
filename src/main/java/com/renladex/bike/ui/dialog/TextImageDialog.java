/*
 * Shows a modal dialog with an optional title, a message, an image and two buttons, configured
 * from a Params object built by the nested Builder. Callers build Params and pass them through
 * newInstance or show. onCreate reads the Params once to fill the views, so Params must be set
 * before the dialog is first shown. Button taps reach either onClick, which dismisses the dialog
 * and forwards to the matching listener, or, once getObservable is subscribed, the Rx handlers,
 * which do the same and also emit which button was pressed. The image can come from a URL or a
 * drawable resource, and tapping it goes to its own listener without closing the dialog.
 */
package com.renladex.bike.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.renladex.bike.R;
import com.renladex.bike.util.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding.view.RxView;
import com.bratarel.loginlib.rx.RxDialogButton;
import com.bratarel.loginlib.util.ViewUtil;

import rx.Observable;
import rx.Subscriber;

public class TextImageDialog extends Dialog implements View.OnClickListener {

    private TextView title;//标题
    private View close;
    private TextView message;//消息
    private TextView left;//取消按钮
    private TextView right;//确认按钮
    /**
     * Filled in onCreate from imageUrl or drawableId; tapping it never dismisses the dialog.
     */
    private SimpleDraweeView mSDVAd;

    /**
     * When null, onCreate leaves the layout's default texts, visibility and cancelable setting
     * untouched.
     */
    private Params mParams;


    public static TextImageDialog newInstance(Context context, Params params) {
        TextImageDialog dialog = new TextImageDialog(context);
        dialog.setParams(params);
        return dialog;
    }

    /**
     * Creates the dialog, applies the params and shows it in one step, then returns it so callers
     * can dismiss it or call getObservable.
     */
    public static TextImageDialog show(Context context, Params params) {
        TextImageDialog dialog = TextImageDialog.newInstance(context, params);
        dialog.show();
        return dialog;
    }

    public static Params.Builder paramsBuilder(Context context) {
        return new Params.Builder(context);
    }

    /**
     * Defaults to the LLLoginSDK_dialog theme; the second constructor lets callers pass another
     * theme.
     */
    public TextImageDialog(Context context) {
        this(context, R.style.LLLoginSDK_dialog);
    }

    public TextImageDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_text_image);

        this.title = (TextView) this.findViewById(R.id.title);
        this.close = this.findViewById(R.id.close);
        this.message = (TextView) this.findViewById(R.id.content);
        mSDVAd = (SimpleDraweeView) this.findViewById(R.id.sdvAd);
        this.left = (TextView) this.findViewById(R.id.tvLeft);
        this.right = (TextView) this.findViewById(R.id.tvRight);

        // All four clickable views route to this dialog's onClick, which tells them apart by view
        // id.
        close.setOnClickListener(this);
        left.setOnClickListener(this);
        right.setOnClickListener(this);
        mSDVAd.setOnClickListener(this);

        if (mParams != null) {
            setCancelable(mParams.cancelable);

            // INVISIBLE keeps the close button's space in the layout, whereas the title and left
            // button collapse with GONE when their text is empty, so a null leftText leaves only
            // the right button.
            close.setVisibility(mParams.showClose ? View.VISIBLE : View.INVISIBLE);
            ViewUtil.setVisibility(TextUtils.isEmpty(mParams.title) ? View.GONE : View.VISIBLE, title);
            ViewUtil.setVisibility(TextUtils.isEmpty(mParams.leftText) ? View.GONE : View.VISIBLE, left);

            title.setText(mParams.title);
            message.setText(mParams.message);
            left.setText(mParams.leftText);
            // The right button is never hidden here, so it stays visible even when rightText is
            // null.
            right.setText(mParams.rightText);
            // A URL and a drawable id can both be set; in that case the drawable's setImageURI
            // runs second.
            if (!TextUtils.isEmpty(mParams.imageUrl)) {
                ImageLoader.displayImage(mSDVAd, mParams.imageUrl);
            }
            if (mParams.drawableId != 0) {
                Uri uri = Uri.parse( "res://" + getContext().getPackageName() + "/" + mParams.drawableId);
                mSDVAd.setImageURI(uri);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Close only dismisses the dialog and calls no listener, unlike the two text buttons.
        if (id == R.id.close) {
            dismiss();
        } else if (id == R.id.tvLeft) {
            // The dialog is dismissed before the listener runs, so the listener never has to close
            // it.
            dismiss();
            if (mParams.onLeftClickListener != null) {
                mParams.onLeftClickListener.onClick(v);
            }
        } else if (id == R.id.tvRight) {
            dismiss();
            if (mParams.onRightClickListener != null) {
                mParams.onRightClickListener.onClick(v);
            }
        } else if (id == R.id.sdvAd) {
            if (mParams.onImageClickListener != null) {
                mParams.onImageClickListener.onClick(v);
            }
        }
    }

    /**
     * Takes effect only if called before onCreate, because the views are filled there once.
     */
    public void setParams(Params params) {
        this.mParams = params;
    }

    public static class Params {
        private boolean cancelable;
        private boolean showClose;
        private CharSequence title;
        private CharSequence message;

        private CharSequence leftText;
        private CharSequence rightText;

        private String imageUrl;
        private int drawableId;

        private View.OnClickListener onLeftClickListener;
        private View.OnClickListener onRightClickListener;
        private View.OnClickListener onImageClickListener;

        /**
         * Each setter writes straight into one Params instance, and build returns that same
         * instance, so calling setters after build still changes the built Params.
         */
        public static class Builder {
            private Context mContext;
            private Params mParams;

            public Builder(Context context) {
                this.mContext = context;
                this.mParams = new Params();
            }

            public Builder setCancelable(boolean cancelable) {
                mParams.cancelable = cancelable;
                return this;
            }

            public Builder setShowClose(boolean showClose) {
                mParams.showClose = showClose;
                return this;
            }

            public Builder setTitle(@StringRes int titleId) {
                mParams.title = mContext.getText(titleId);
                return this;
            }

            public Builder setTitle(CharSequence title) {
                mParams.title = title;
                return this;
            }

            public Builder setMessage(@StringRes int messageId) {
                mParams.message = mContext.getText(messageId);
                return this;
            }

            public Builder setMessage(CharSequence message) {
                mParams.message = message;
                return this;
            }

            /**
             * setImageUrl and setImageId share onImageClickListener, so whichever is called last
             * decides the listener.
             */
            public Builder setImageUrl(String imageUrl, View.OnClickListener listener) {
                mParams.imageUrl = imageUrl;
                mParams.onImageClickListener = listener;
                return this;
            }

            public Builder setImageId(@DrawableRes int drawableId, View.OnClickListener listener) {
                mParams.drawableId = drawableId;
                mParams.onImageClickListener = listener;
                return this;
            }

            public Builder setLeftButton(@StringRes int textId, View.OnClickListener listener) {
                mParams.leftText = mContext.getText(textId);
                mParams.onLeftClickListener = listener;
                return this;
            }

            public Builder setLeftButton(CharSequence text, View.OnClickListener listener) {
                mParams.leftText = text;
                mParams.onLeftClickListener = listener;
                return this;
            }

            public Builder setRightButton(@StringRes int textId, View.OnClickListener listener) {
                mParams.rightText = mContext.getText(textId);
                mParams.onRightClickListener = listener;
                return this;
            }

            public Builder setRightButton(CharSequence text, View.OnClickListener listener) {
                mParams.rightText = text;
                mParams.onRightClickListener = listener;
                return this;
            }

            public Params build() {
                return this.mParams;
            }
        }
    }

    /**
     * Runs for each subscriber of getObservable and subscribes to clicks on the right button, the
     * left button and the image. RxView.clicks installs its own click listener, so these views
     * stop reaching onClick. The views are assigned only in onCreate, so the dialog must be
     * created before subscribing.
     */
    private Observable.OnSubscribe<RxDialogButton> onSubscribe = new Observable.OnSubscribe<RxDialogButton>() {
        @Override
        public void call(final Subscriber<? super RxDialogButton> subscriber) {
            //右边按钮
            RxView.clicks(right).subscribe(aVoid -> {
                dismiss();
                if (mParams.onRightClickListener != null) {
                    mParams.onRightClickListener.onClick(right);
                }

                // The right button emits OK and then completes, so a subscriber receives one
                // result per dialog.
                RxDialogButton rdb = new RxDialogButton();
                rdb.state = RxDialogButton.ButtonState.OK;
                subscriber.onNext(rdb);
                subscriber.onCompleted();
            });
            //左边按钮
            RxView.clicks(left).subscribe(aVoid -> {
                dismiss();
                if (mParams.onLeftClickListener != null) {
                    mParams.onLeftClickListener.onClick(left);
                }

                RxDialogButton rdb = new RxDialogButton();
                // The left button is reported as CANCEL after its listener runs.
                rdb.state = RxDialogButton.ButtonState.CANCEL;
                subscriber.onNext(rdb);
                subscriber.onCompleted();
            });

            RxView.clicks(mSDVAd).subscribe(aVoid -> {
                if (mParams.onImageClickListener != null) {
                    mParams.onImageClickListener.onClick(mSDVAd);
                }
                // The image tap completes the stream without emitting anything, so subscribers see
                // neither OK nor CANCEL while the dialog stays open.
                subscriber.onCompleted();
            });
        }
    };

    /**
     * Each call wraps the same onSubscribe, so every new subscription registers the click
     * listeners on the three views again.
     */
    public Observable<RxDialogButton> getObservable() {
        return Observable.create(onSubscribe);
    }
}
