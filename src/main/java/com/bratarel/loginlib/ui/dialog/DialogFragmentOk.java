/*
 * Shows a single-button message dialog as a support DialogFragment, reusing the OK/cancel layout
 * with the cancel button and its separator hidden. The static factories put the title, message and
 * button texts into the arguments bundle. onCreate copies them into fields, and onCreateView
 * applies them, hiding an empty title or message. Pressing OK dismisses the fragment and then
 * calls the listener from setOnClickListenerOk. That listener, unlike the texts, lives only in a
 * field and is not restored when the framework re-creates the fragment.
 */
package com.bratarel.loginlib.ui.dialog;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renladex.bike.R;
import com.bratarel.loginlib.LoginLibrary;

public class DialogFragmentOk extends DialogFragment {
    private static final String INTENT_KEY_TITLE = "title_text";
    private static final String INTENT_KEY_OK = "ok_text";
    private static final String INTENT_KEY_CONTENT = "content_text";
    private String titleText;
    private String okText;
    private String contextText;
    private TextView ok;
    private TextView title;
    private View.OnClickListener onClickListenerOk;
    private TextView content;

    /**
     * The resource becomes the message body, because it is passed on as the first argument of the
     * two-string overload; the button gets the R.string.P1_1_D1_3 text.
     */
    public static DialogFragmentOk newInstance(@StringRes int titleText) {
        return newInstance(titleText, R.string.P1_1_D1_3);
    }

    public static DialogFragmentOk newInstance(@StringRes int titleText, @StringRes int okText) {
        // Strings are resolved through LoginLibrary's application context, so this works before
        // the fragment is attached to an activity.
        Resources resources = LoginLibrary.getInstance().getApplicationContext().getResources();
        return newInstance(resources.getString(titleText), resources.getString(okText));
    }

    /**
     * The string is stored under the content key, not the title key, so the dialog shows it as the
     * message and hides the title.
     */
    public static DialogFragmentOk newInstance(String titleText) {
        return newInstance(titleText, LoginLibrary.getInstance().getApplicationContext().getResources().getString(R.string.P1_1_D1_3));
    }

    /**
     * No title key is stored, so the title view ends up hidden.
     */
    public static DialogFragmentOk newInstance(String content, String okText) {
        DialogFragmentOk f = new DialogFragmentOk();
        Bundle args = new Bundle();
        args.putString(INTENT_KEY_CONTENT, content);
        args.putString(INTENT_KEY_OK, okText);
        f.setArguments(args);
        return f;
    }

    public static DialogFragmentOk newInstance(String titleText, String content, String okText) {
        DialogFragmentOk f = new DialogFragmentOk();
        Bundle args = new Bundle();
        args.putString(INTENT_KEY_TITLE, titleText);
        args.putString(INTENT_KEY_CONTENT, content);
        args.putString(INTENT_KEY_OK, okText);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run here, before the dialog is built; STYLE_NO_FRAME leaves the framing
        // to the inflated layout and the given theme.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.LLLoginSDK_dialog);
        // With no arguments every text stays null, so the title and message are hidden and the
        // button shows no text.
        if (getArguments() != null) {
            titleText = getArguments() != null ? getArguments().getString(INTENT_KEY_TITLE) : getString(R.string.llloginsdk_dialog_default_title);
            okText = getArguments() != null ? getArguments().getString(INTENT_KEY_OK) : getString(R.string.P1_1_D1_3);
            contextText = getArguments() != null ? getArguments().getString(INTENT_KEY_CONTENT) : getString(R.string.llloginsdk_dialog_default_title);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.llloginsdk_dialog_ok_cancel, null);

        // The layout is shared with the two-button dialogs, so cancel and its separator line are
        // removed here.
        v.findViewById(R.id.llloginsdk_cancel).setVisibility(View.GONE);
        v.findViewById(R.id.line2).setVisibility(View.GONE);
        content = ((TextView) v.findViewById(R.id.content));
        if (TextUtils.isEmpty(contextText)) {
            content.setVisibility(View.GONE);
        } else {
            content.setVisibility(View.VISIBLE);
            content.setText(contextText);
        }
        title = ((TextView) v.findViewById(android.support.v4.R.id.title));
        if (TextUtils.isEmpty(titleText)) {
            title.setVisibility(View.GONE);
        } else {
            title.setVisibility(View.VISIBLE);
            title.setText(titleText);
        }
        ok = ((TextView) v.findViewById(R.id.llloginsdk_ok));
        ok.setText(okText);
        ok.setOnClickListener(l);
        return v;
    }

    /**
     * Reacts only to the OK id; it dismisses first, then calls the optional listener.
     */
    private final View.OnClickListener l = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.llloginsdk_ok) {
                dismiss();
                if (onClickListenerOk != null) {
                    onClickListenerOk.onClick(v);
                }
            }
        }
    };

    public View.OnClickListener getOnClickListenerOk() {
        return onClickListenerOk;
    }

    public void setOnClickListenerOk(View.OnClickListener onClickListenerOk) {
        this.onClickListenerOk = onClickListenerOk;
    }
}
