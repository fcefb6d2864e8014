/*
 * A password field composed of a label, a clearable text field and a checkbox that shows or hides
 * the typed characters. init reads the optional XML attributes into fields, inflates the layout,
 * finds the three child views, wires the checkbox and then applies the stored colors, hint, label
 * and drawables. The public setters act on the label directly after construction.
 */
package com.bratarel.loginlib.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renladex.bike.R;
import com.jakewharton.rxbinding.widget.RxCompoundButton;

public class PasswordEditText extends FrameLayout {

    private TextView tvPwdFlag;

    private CheckBox cbViewPwd;

    private ClearEditText clearEditText;

    public PasswordEditText(Context context) {
        super(context);
        init(null);
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public PasswordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PasswordEditText(Context context, AttributeSet attrs, int defStyleAttr,
                            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    /**
     * Returning 0 selects the built-in layout in init; a subclass can return another layout, which
     * must contain the same three view ids.
     */
    public int layoutId() {
        return 0;
    }

    private String editextHint;

    private String lableText;

    private int lableTextColor;

    private int editextColor;

    private int editextHintColor;

    private int drawableLeftResource;

    private int clearDrawableResource;

    private View contentView;

    /**
     * Without attrs, every field keeps its Java default (null strings, zero colors and resources)
     * and those defaults are still applied below.
     */
    private void init(AttributeSet attrs) {

        if (attrs != null) {
            TypedArray attrsArray =
                    getContext().obtainStyledAttributes(attrs, R.styleable.LLLoginSDK_PassswordEditText);

            // Indices are positions in the styleable array: 0 clear icon, 1 left drawable, 2 text
            // color, 3 hint, 4 hint color, 5 label color, 6 label text; colors default to black.
            clearDrawableResource = attrsArray.getResourceId(0, 0);
            drawableLeftResource = attrsArray.getResourceId(1, 0);
            editextColor = attrsArray.getColor(2, Color.BLACK);
            lableTextColor = attrsArray.getColor(5, Color.BLACK);
            editextHintColor = attrsArray.getColor(4, Color.BLACK);
            editextHint = attrsArray.getString(3);
            lableText = attrsArray.getString(6);
            attrsArray.recycle();
        }

        if (layoutId() == 0) {
            contentView = LayoutInflater.from(getContext()).inflate(
                    R.layout.layout_password, this);
        } else {
            contentView = LayoutInflater.from(getContext()).inflate(
                    layoutId(), this);
        }

        clearEditText = (ClearEditText) findViewById(R.id.clearText);
        cbViewPwd = (CheckBox) findViewById(R.id.cb_view_pwd);
        tvPwdFlag = (TextView) findViewById(R.id.tv_pwd_flag);

        // The Rx subscription is skipped in the layout editor's preview mode.
        if (!isInEditMode()) {
            // Toggle password visibility with the checkbox
            RxCompoundButton.checkedChanges(cbViewPwd).subscribe(isChecdk -> {
                // Checked switches to the visible-password variation, and unchecked switches back
                // to masked input; both keep the text class.
                if (isChecdk) {
                    clearEditText.setInputType(
                            InputType.TYPE_CLASS_TEXT
                                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, true);
                } else {
                    clearEditText.setInputType(
                            InputType.TYPE_CLASS_TEXT
                                    | InputType.TYPE_TEXT_VARIATION_PASSWORD, true);
                }
            });
        }

        tvPwdFlag.setText(lableText);
        clearEditText.setHint(editextHint);
        clearEditText.setTextColor(editextColor);
        clearEditText.setHintTextColor(editextHintColor);
        tvPwdFlag.setTextColor(lableTextColor);
        clearEditText.setClearResourceId(clearDrawableResource);
        setDrawableLeftResourceId(drawableLeftResource);
        clearEditText.invalidate();
    }

    /**
     * 设置左边图片
     */
    public void setDrawableLeftResourceId(int drawableLeftResourceId) {
        // Ids of zero or below are ignored, so a missing attribute leaves the label's drawables as
        // they are.
        if (drawableLeftResourceId <= 0) {
            return;
        }
        // Only the left slot is replaced; the top, right and bottom drawables are passed back
        // unchanged.
        Drawable[] cDrawable = tvPwdFlag.getCompoundDrawables();
        cDrawable[0] = ContextCompat.getDrawable(getContext(), drawableLeftResourceId);
        tvPwdFlag.setCompoundDrawablesWithIntrinsicBounds(cDrawable[0], cDrawable[1],
                cDrawable[2], cDrawable[3]);
    }

    /**
     * VISIBLE restores the drawable from the XML attribute, while any other value clears all four
     * compound drawables of the label, not only the left one.
     */
    public void setDrawableLeftVisiable(int visiable) {
        if (visiable == View.VISIBLE) {
            setDrawableLeftResourceId(drawableLeftResource);
        } else {
            tvPwdFlag.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    public void setLableText(String lableText) {
        tvPwdFlag.setText(lableText);
    }

    public ClearEditText getClearEditText() {
        return clearEditText;
    }

}
