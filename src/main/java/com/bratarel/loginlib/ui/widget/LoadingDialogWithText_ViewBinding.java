/*
 * ButterKnife binding for LoadingDialogWithText: the constructor looks up the iv_circle image and
 * the text view in source and assigns them to the target's fields. It fails if either view is
 * missing or of the wrong type, and unbind clears both fields.
 */
package com.bratarel.loginlib.ui.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class LoadingDialogWithText_ViewBinding<T extends LoadingDialogWithText> implements Unbinder {
    protected T target;

    @UiThread
    public LoadingDialogWithText_ViewBinding(T target, View source) {
        this.target = target;

        target.ivCircle = Utils.findRequiredViewAsType(source, R.id.iv_circle, "field 'ivCircle'", ImageView.class);
        target.textView = Utils.findRequiredViewAsType(source, android.support.v4.R.id.text, "field 'textView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind throws, since target is nulled at the end of the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.ivCircle = null;
        target.textView = null;

        this.target = null;
    }
}
