/*
 * Shows a confirmation dialog with a title row, a message, and cancel and OK buttons as a support
 * DialogFragment. The factories store the texts in the arguments bundle, onCreate copies them into
 * fields, and onCreateView binds them to the shared OK/cancel layout. onCreateView also routes
 * close, cancel and OK presses to one listener. Every press dismisses the fragment; cancel and OK
 * then call their optional listeners, while close calls none. getObservable offers the cancel and
 * OK presses as a stream of RxDialogButton values, but it needs views that exist only after
 * onCreateView.
 */
package com.bratarel.loginlib.ui.dialog;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renladex.bike.R;
import com.jakewharton.rxbinding.view.RxView;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.rx.RxDialogButton;
import com.bratarel.loginlib.util.StringUtils;

import rx.Observable;
import rx.Subscriber;

public class DialogFragmentOkCancel extends DialogFragment {
    /**
     * This key's text differs from DialogFragmentOk's title key, so a bundle built for one
     * fragment does not carry its title to the other.
     */
    private static final String INTENTKEY_TITLE = "title_content";
    private static final String INTENT_KEY_CONTENT = "content_text";
    private static final String INTENT_KEY_CANCEL = "cancel_text";
    private static final String INTENT_KEY_OK = "ok_text";
    private String titleText;
    private String contentText;
    private String cancelText;
    private String okText;
    private View.OnClickListener onClickListenerOk;
    private View.OnClickListener onClickListenerCancel;
    private TextView ok;
    private TextView cancel;
    private TextView title;
    private TextView content;
    private ViewGroup titleContainer;
    private View close;

    /**
     * The first resource becomes the message, because the three-string overload stores its first
     * argument under the content key; no title is set, so the title row is hidden.
     */
    public static DialogFragmentOkCancel newInstance(@StringRes int titleText, @StringRes int cancelText, @StringRes int okText) {
        Resources resources = LoginLibrary.getInstance().getApplicationContext().getResources();
        return newInstance(resources.getString(titleText), resources.getString(cancelText), resources.getString(okText));
    }

    public static DialogFragmentOkCancel newInstance(String contentText, String cancelText, String okText) {
        DialogFragmentOkCancel f = new DialogFragmentOkCancel();
        Bundle args = new Bundle();
        args.putString(INTENT_KEY_CONTENT, contentText);
        args.putString(INTENT_KEY_CANCEL, cancelText);
        args.putString(INTENT_KEY_OK, okText);
        f.setArguments(args);
        return f;
    }

    /**
     * The only factory that sets a title, and therefore the only one that shows the title row with
     * its close button.
     */
    public static DialogFragmentOkCancel newInstance(String title, String content, String cancelText, String okText) {
        DialogFragmentOkCancel f = new DialogFragmentOkCancel();
        Bundle args = new Bundle();
        args.putString(INTENTKEY_TITLE, title);
        args.putString(INTENT_KEY_CONTENT, content);
        args.putString(INTENT_KEY_CANCEL, cancelText);
        args.putString(INTENT_KEY_OK, okText);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.LLLoginSDK_dialog);
        // With no arguments every text stays null, leaving the message empty and both buttons
        // without text.
        if (getArguments() != null) {
            titleText = getArguments() != null ? getArguments().getString(INTENTKEY_TITLE) : getString(R.string.llloginsdk_dialog_default_title);
            contentText = getArguments() != null ? getArguments().getString(INTENT_KEY_CONTENT) : getString(R.string.llloginsdk_dialog_default_title);
            cancelText = getArguments() != null ? getArguments().getString(INTENT_KEY_CANCEL) : getString(R.string.P1_0_D2_2);
            okText = getArguments() != null ? getArguments().getString(INTENT_KEY_OK) : getString(R.string.P1_1_D1_3);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.llloginsdk_dialog_ok_cancel, null);
        titleContainer = (ViewGroup) v.findViewById(R.id.title_container);
        title = ((TextView) titleContainer.findViewById(android.support.v4.R.id.title));
        close = titleContainer.findViewById(R.id.close);
        // Hiding the container also hides the close button inside it, so a dialog without a title
        // can only be closed with the buttons or by cancelling.
        if (!StringUtils.isEmpty(titleText)) {
            titleContainer.setVisibility(View.VISIBLE);
            title.setText(titleText);
        } else {
            titleContainer.setVisibility(View.GONE);
        }

        content = ((TextView) v.findViewById(R.id.content));
        // The content is set even when it is null, which leaves the message view empty but still
        // visible.
        content.setText(contentText);
        // Close, cancel and OK all share listener l, which tells them apart by view id.
        close.setOnClickListener(l);
        cancel = ((TextView) v.findViewById(R.id.llloginsdk_cancel));
        cancel.setText(cancelText);
        cancel.setOnClickListener(l);

        ok = ((TextView) v.findViewById(R.id.llloginsdk_ok));
        ok.setText(okText);
        ok.setOnClickListener(l);
        return v;
    }

    public View.OnClickListener getOnClickListenerOk() {
        return onClickListenerOk;
    }

    public void setOnClickListenerOk(View.OnClickListener onClickListenerOk) {
        this.onClickListenerOk = onClickListenerOk;
    }

    public View.OnClickListener getOnClickListenerCancel() {
        return onClickListenerCancel;
    }

    public void setOnClickListenerCancel(View.OnClickListener onClickListenerCancel) {
        this.onClickListenerCancel = onClickListenerCancel;
    }

    /**
     * Close only dismisses; cancel and OK dismiss first and then run their listener if one is set.
     */
    private final View.OnClickListener l = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.close) {
                DialogFragmentOkCancel.this.dismiss();
            } else if (id == R.id.llloginsdk_cancel) {
                DialogFragmentOkCancel.this.dismiss();
                if (onClickListenerCancel != null) {
                    onClickListenerCancel.onClick(v);
                }
            } else if (id == R.id.llloginsdk_ok) {
                DialogFragmentOkCancel.this.dismiss();
                if (onClickListenerOk != null) {
                    onClickListenerOk.onClick(v);
                }
            }
        }
    };

    /**
     * Once subscribed, RxView.clicks replaces l on ok and cancel, so those presses go through
     * these lambdas. Each one dismisses, calls the same listener that l would, emits one
     * RxDialogButton and completes. Close keeps using l and emits nothing.
     */
    private Observable.OnSubscribe<RxDialogButton> onSubscribe = subscriber -> {
        RxView.clicks(ok).subscribe(aVoid -> {
            dismiss();
            if (onClickListenerOk != null) {
                onClickListenerOk.onClick(ok);
            }
            RxDialogButton rdb = new RxDialogButton();
            rdb.state = RxDialogButton.ButtonState.OK;
            subscriber.onNext(rdb);
            subscriber.onCompleted();
        });

        RxView.clicks(cancel).subscribe(aVoid -> {
            dismiss();
            if (onClickListenerCancel != null) {
                onClickListenerCancel.onClick(cancel);
            }
            RxDialogButton rdb = new RxDialogButton();
            rdb.state = RxDialogButton.ButtonState.CANCEL;
            subscriber.onNext(rdb);
            subscriber.onCompleted();
        });
    };

    /**
     * ok and cancel are assigned in onCreateView, so subscribe only after the view exists; each
     * subscription installs the click listeners again.
     */
    public Observable<RxDialogButton> getObservable() {
        return Observable.create(onSubscribe);
    }
}
