/*
 * Dialog inflated from a layout whose views are bound by ButterKnife; show starts the loading
 * animation on the circle image and dismiss clears it before the dialog closes.
 */
package com.bratarel.loginlib.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.renladex.bike.R;

import butterknife.BindView;
import butterknife.ButterKnife;

/** A loading dialog with a turning circle and a line of text. */
public class LoadingDialogWithText extends Dialog {
    @BindView(R.id.iv_circle) ImageView ivCircle;
    @BindView(R.id.text) TextView textView;

    public LoadingDialogWithText(Context context) {
        super(context, R.style.LLLoginSDK_dialog);
        setContentView(R.layout.llloginsdk_dialog_loading_with_text);
        // Binding has to follow setContentView, because ButterKnife looks the ids up in the
        // inflated layout.
        ButterKnife.bind(this);
        setCancelable(false);
    }

    public void setText(int resId) {
        textView.setText(resId);
    }

    @Override
    public void show() {
        super.show();
        ivCircle.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.loading));
    }

    @Override
    public void dismiss() {
        // The animation is cleared before super.dismiss(), so the circle is not left running after
        // the dialog closes.
        ivCircle.clearAnimation();
        super.dismiss();
    }
}
