/*
 * Shows a frameless help dialog with an image, a close control and one action button. The
 * factories put the image resource and button text into the fragment arguments, which onCreate
 * reads back. Click and global-layout listeners are held in plain fields set after construction.
 * Clicking the button dismisses the dialog before forwarding the click, and dismissal also
 * forwards to a separately stored dismiss listener.
 */
package com.renladex.bike.ui.dialog;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.renladex.bike.MainApplication;
import com.renladex.bike.R;

public class HelpDialogFragment extends OnDismissDialogFragment {

    protected static final String INTENT_KEY_IMAGE_RESOURCE = "image_resource";
    protected static final String INTENT_KEY_BUTTON_TEXT = "button_text";
    @DrawableRes int imageRes;
    private String buttonText;
    private TextView mButton;
    private DialogInterface.OnDismissListener dismissListener;
    private View.OnClickListener onButtonClickListener;
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;

    /**
     * Creates, configures and shows in one call with no fragment tag; the returned instance can be
     * used for enableButton once its view exists.
     */
    public static HelpDialogFragment showDialog(FragmentManager fragmentManager, @DrawableRes int imageRes,
                                                String buttonText, View.OnClickListener onButtonClickListener) {
        HelpDialogFragment f = HelpDialogFragment.newInstance(imageRes, buttonText);
        f.setOnButtonClickListener(onButtonClickListener);
        f.show(fragmentManager, null);
        return f;
    }

    public static HelpDialogFragment showDialog(FragmentManager fragmentManager, @DrawableRes int imageRes,
                                                String buttonText, View.OnClickListener onButtonClickListener, ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener) {
        HelpDialogFragment f = HelpDialogFragment.newInstance(imageRes, buttonText);
        f.setOnButtonClickListener(onButtonClickListener);
        f.setOnGlobalLayoutListener(onGlobalLayoutListener);
        f.show(fragmentManager, null);
        return f;
    }

    /**
     * Resolves the string at creation time through the application's resources, so the arguments
     * already hold the final text.
     */
    public static HelpDialogFragment newInstance(@DrawableRes int imageRes, @StringRes int buttonTextRes) {
        Resources res = MainApplication.getApplication().getResources();
        return newInstance(imageRes, res.getString(buttonTextRes));
    }

    public static HelpDialogFragment newInstance(@DrawableRes int imageRes, String buttonText) {
        HelpDialogFragment f = new HelpDialogFragment();

        Bundle args = new Bundle();
        args.putInt(INTENT_KEY_IMAGE_RESOURCE, imageRes);
        args.putString(INTENT_KEY_BUTTON_TEXT, buttonText);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogDim80Percent);
        // Without arguments the image resource falls back to 0 and the button text to a fixed
        // string resource.
        imageRes = getArguments() != null ? getArguments().getInt(INTENT_KEY_IMAGE_RESOURCE) : 0;
        buttonText = getArguments() != null ? getArguments().getString(INTENT_KEY_BUTTON_TEXT) : getString(R.string.P1_1_D1_3);
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_common_help, container, false);
        ((ImageView) v.findViewById(R.id.image)).setImageResource(imageRes);
        v.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dismiss();
            }
        });
        // The wrapper is registered each time the view is created and runs on every layout pass of
        // the view tree, not just the first. A listener set later through
        // setOnGlobalLayoutListener is still picked up, because the field is read at call time.
        v.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            if (onGlobalLayoutListener != null) {
                onGlobalLayoutListener.onGlobalLayout();
            }
        });
        mButton = (TextView) v.findViewById(R.id.button);
        mButton.setText(buttonText);
        // Uses the field listener below, which is created with the instance, so it is ready before
        // the view exists.
        mButton.setOnClickListener(l);
        return v;
    }

    /**
     * Overrides the parent setter to keep the listener locally; onDismiss calls it after the
     * parent's own dismissal handling.
     */
    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * Does nothing until onCreateView has assigned mButton.
     */
    public void enableButton(boolean isEnable) {
        if (mButton != null) {
            mButton.setEnabled(isEnable);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    /**
     * Dismisses first and forwards only for the action button's id, so the callback runs after the
     * dialog has started closing.
     */
    private final View.OnClickListener l = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
            if (v.getId() == R.id.button && onButtonClickListener != null) {
                onButtonClickListener.onClick(v);
            }
        }
    };

    public void setOnButtonClickListener(View.OnClickListener l) {
        onButtonClickListener = l;
    }

    public void setOnGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener l) {
        onGlobalLayoutListener = l;
    }
}
