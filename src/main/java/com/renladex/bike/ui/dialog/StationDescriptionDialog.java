/*
 * Shows a plain dialog with a title, message, optional image and OK button, configured through a
 * Params object built with the nested Builder. Params must be set through newInstance, show or
 * setParams before onCreate, which reads them once to fill the views. After that, onClick routes
 * taps on close, OK and the image, and the Params listeners run on those taps. getObservable
 * offers a reactive alternative that emits an OK event and then completes.
 */
package com.renladex.bike.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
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

public class StationDescriptionDialog extends Dialog implements View.OnClickListener {

    private View close;
    private TextView title;
    private TextView message;
    private TextView ok;
    private SimpleDraweeView mSDVAd;
    /**
     * Read in onCreate and again on each OK or image tap, where it is dereferenced without a null
     * check.
     */
    private Params mParams;

    public static StationDescriptionDialog newInstance(Context context, Params params) {
        StationDescriptionDialog dialog = new StationDescriptionDialog(context);
        dialog.setParams(params);
        return dialog;
    }

    /**
     * onCreate runs on the first show, so the params are already set when the views are filled.
     */
    public static StationDescriptionDialog show(Context context, Params params) {
        StationDescriptionDialog dialog = newInstance(context, params);
        dialog.show();
        return dialog;
    }

    public static Params.Builder paramsBuilder(Context context) {
        return new Params.Builder(context);
    }

    public StationDescriptionDialog(Context context) {
        // Uses the login library's dialog theme unless another theme is passed.
        this(context, R.style.LLLoginSDK_dialog);
    }

    public StationDescriptionDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_station_description);

        title = (TextView) findViewById(R.id.title);
        close = findViewById(R.id.close);
        message = (TextView) findViewById(R.id.content);
        ok = (TextView) findViewById(R.id.tvOK);
        mSDVAd = (SimpleDraweeView) findViewById(R.id.sdvAd);

        // All three views share this dialog as their click handler; the switch in onClick tells
        // them apart.
        close.setOnClickListener(this);
        ok.setOnClickListener(this);
        mSDVAd.setOnClickListener(this);

        // Without params the layout defaults stay in place.
        if (mParams != null) {
            setCancelable(mParams.cancelable);
            // INVISIBLE keeps the close button's space, so the title row does not shift when it is
            // hidden.
            close.setVisibility(mParams.showClose ? View.VISIBLE : View.INVISIBLE);
            // The title view is hidden when the title is null or empty.
            ViewUtil.setVisibility(TextUtils.isEmpty(mParams.title) ? View.GONE : View.VISIBLE, title);
            title.setText(mParams.title);
            message.setText(mParams.message);
            ok.setText(mParams.okText);
            // A URL and a drawable id can both be given; the drawable is set second, so it is the
            // last image requested.
            if (!TextUtils.isEmpty(mParams.imageUrl)) {
                ImageLoader.displayImage(mSDVAd, mParams.imageUrl);
            }
            if (mParams.drawableId != 0) {
                Uri uri = Uri.parse("res://" +
                        getContext().getPackageName() + "/" + mParams.drawableId);
                mSDVAd.setImageURI(uri);
            }
            if (mParams.titleLeftDrawableId != 0) {
                Drawable drawable = getContext().getResources().getDrawable(mParams.titleLeftDrawableId);
                // setCompoundDrawables draws nothing without bounds, so the drawable's minimum
                // size is used.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                title.setCompoundDrawables(drawable, null, null, null);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                dismiss();
                break;
            case R.id.tvOK:
                // OK dismisses before calling its listener; close only dismisses, and the image
                // tap calls its listener without dismissing.
                dismiss();
                if (mParams.onOkClickListener != null) {
                    mParams.onOkClickListener.onClick(v);
                }
                break;
            case R.id.sdvAd:
                if (mParams.onImageClickListener != null) {
                    mParams.onImageClickListener.onClick(v);
                }
                break;
        }
    }

    public void setParams(Params params) {
        this.mParams = params;
    }

    /**
     * Subscribing attaches new click listeners through RxView, and these replace the ones set in
     * onCreate for ok and mSDVAd. It must therefore happen after onCreate, while those views
     * exist. An OK tap emits an OK button event and completes, and an image tap completes without
     * emitting.
     */
    private Observable.OnSubscribe<RxDialogButton> onSubscribe = new Observable.OnSubscribe<RxDialogButton>() {
        @Override
        public void call(Subscriber<? super RxDialogButton> subscriber) {
            RxView.clicks(StationDescriptionDialog.this.ok).subscribe(aVoid -> {
                dismiss();
                if (mParams.onOkClickListener != null) {
                    mParams.onOkClickListener.onClick(ok);
                }
                RxDialogButton rdb = new RxDialogButton();
                rdb.state = RxDialogButton.ButtonState.OK;
                subscriber.onNext(rdb);
                subscriber.onCompleted();
            });
            RxView.clicks(StationDescriptionDialog.this.mSDVAd).subscribe(aVoid -> {
                if (mParams.onImageClickListener != null) {
                    mParams.onImageClickListener.onClick(mSDVAd);
                }
                subscriber.onCompleted();
            });
        }
    };

    /**
     * Each call returns a new Observable, and each subscription attaches listeners again.
     */
    public Observable<RxDialogButton> getObservable() {
        return Observable.create(onSubscribe);
    }

    /**
     * Defaults apply when a setter is not called: not cancelable, close button hidden, no title,
     * no image and no listeners.
     */
    public static class Params {
        private boolean cancelable;
        private boolean showClose;
        private CharSequence title;
        private CharSequence message;
        private String imageUrl;
        private int drawableId;
        private int titleLeftDrawableId;
        private CharSequence okText;
        private View.OnClickListener onOkClickListener;
        private View.OnClickListener onCancelClickListener;
        private View.OnClickListener onImageClickListener;

        /**
         * Every setter changes the same Params instance, and build returns that instance, so calls
         * made after build still change it.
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

            /**
             * The resource is resolved right away through the builder's context.
             */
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
             * The image and its listener are set together; setImageId writes the same listener
             * field, so whichever is called last wins.
             */
            public Builder setImageUrl(String imageUrl, View.OnClickListener listener) {
                mParams.imageUrl = imageUrl;
                mParams.onImageClickListener = listener;
                return this;
            }

            public Builder setImageId(@DrawableRes int drawableId,
                                      View.OnClickListener listener) {
                mParams.drawableId = drawableId;
                mParams.onImageClickListener = listener;
                return this;
            }

            public Builder setTitleLeftDrawable(@DrawableRes int drawableId) {
                mParams.titleLeftDrawableId = drawableId;
                return this;
            }

            /**
             * The OK label and its listener are set together; the listener runs after the dialog
             * is dismissed.
             */
            public Builder setOkButton(@StringRes int textId, View.OnClickListener listener) {
                mParams.okText = mContext.getText(textId);
                mParams.onOkClickListener = listener;
                return this;
            }

            public Builder setOkButton(CharSequence text, View.OnClickListener listener) {
                mParams.okText = text;
                mParams.onOkClickListener = listener;
                return this;
            }

            public Params build() {
                return mParams;
            }

        }
    }
}
