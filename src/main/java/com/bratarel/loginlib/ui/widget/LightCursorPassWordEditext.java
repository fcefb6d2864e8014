/*
 * Password field that differs from PasswordEditText only by the layout resource it returns from
 * layoutId; each constructor passes its arguments straight to the superclass.
 */
package com.bratarel.loginlib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.renladex.bike.R;

public class LightCursorPassWordEditext extends PasswordEditText {

    public LightCursorPassWordEditext(Context context) {
        super(context);
    }

    public LightCursorPassWordEditext(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LightCursorPassWordEditext(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LightCursorPassWordEditext(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Supplies R.layout.layout_light_cursor_password wherever the superclass asks for its layout.
     */
    @Override
    public int layoutId() {
        return R.layout.layout_light_cursor_password;
    }

}
