/*
 * EditText that uses the right compound drawable as a clear button: the icon is shown while the
 * field has text and hidden on blur or empty text. An ACTION_UP touch over the icon empties the
 * field. The icon resource comes from the styled attribute at index 0 or from setClearResourceId,
 * and while it is unset (zero or less) the visibility methods do nothing.
 */
package com.bratarel.loginlib.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.renladex.bike.R;
import com.jakewharton.rxbinding.widget.RxTextView;

public class ClearEditText extends EditText {

    private int clearResourceId;

    private boolean isClearVisable;
    private Rect clearDrawableBounds;


    /**
     * This constructor skips init, so there is no text-change subscription and isClearVisable
     * stays false until setClearVisiable is called.
     */
    public ClearEditText(Context context) {
        super(context);
    }

    public ClearEditText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ClearEditText(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ClearEditText(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    /**
     * Values of zero or less are ignored. Only slot 2, the right drawable, is replaced; the left,
     * top and bottom drawables are kept.
     */
    public void setClearResourceId(int clearResourceId) {
        if (clearResourceId > 0) {
            this.clearResourceId = clearResourceId;
            Drawable[] cDrawable = getCompoundDrawables();
            cDrawable[2] = ContextCompat.getDrawable(getContext(), clearResourceId);
            setCompoundDrawablesWithIntrinsicBounds(cDrawable[0], cDrawable[1], cDrawable[2], cDrawable[3]);
        }
    }

    private void init(@Nullable AttributeSet attrs) {

        // Attributes are read only when no id is set yet, and the TypedArray is recycled right
        // after reading.
        if (attrs != null && clearResourceId <= 0) {
            TypedArray attrsArray = getContext().obtainStyledAttributes(attrs, R.styleable.LLLoginSDK_ClearEditText);
            clearResourceId = attrsArray.getResourceId(0, 0);
            attrsArray.recycle();

        }

        if (clearResourceId > 0) {

            Drawable[] cDrawable = getCompoundDrawables();
            cDrawable[2] = ContextCompat.getDrawable(getContext(), clearResourceId);
            setCompoundDrawablesWithIntrinsicBounds(cDrawable[0], cDrawable[1], cDrawable[2], cDrawable[3]);

            // Skips the Rx subscription in the layout editor. In normal use each text change shows
            // the icon for non-empty text and hides it for empty text.
            if (!isInEditMode()) {
                RxTextView.textChanges(ClearEditText.this)
                        .map(charSequence -> charSequence.length() > 0)
                        .subscribe(this::setClearVisiable);
            }
            // The icon starts hidden until the text or focus changes.
            setClearVisiable(false);
        }

    }

    public void setClearVisiable(boolean visiable) {
        if (clearResourceId > 0) {
            this.isClearVisable = visiable;
            // Hiding sets slot 2 to null. The first time the icon is shown, its bounds are kept in
            // clearDrawableBounds, which the touch test later uses for the icon width.
            Drawable drawable = visiable ? ContextCompat.getDrawable(getContext(), clearResourceId) : null;
            if (drawable != null && clearDrawableBounds == null) {
                clearDrawableBounds = drawable.getBounds();
            }
            Drawable[] cDrawable = getCompoundDrawables();
            cDrawable[2] = drawable;
            setCompoundDrawablesWithIntrinsicBounds(cDrawable[0], cDrawable[1], cDrawable[2], cDrawable[3]);
        }
    }

    /**
     * The selection read before the type change is restored afterwards; with keepState false the
     * change is made without saving it.
     */
    public void setInputType(int type, boolean keepState) {
        int selectionStart = -1;
        int selectionEnd = -1;
        if (keepState) {
            selectionStart = getSelectionStart();
            selectionEnd = getSelectionEnd();
        }
        setInputType(type);
        if (keepState) {
            setSelection(selectionStart, selectionEnd);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // Only ACTION_UP is inspected, so clearing happens on finger release. The hit area is
            // the icon width plus 15 pixels, measured from the right edge.
            case MotionEvent.ACTION_UP:
                if (isClearVisable) {
                    int x = (int) event.getX();
                    // Example: view width 1000 and icon width 48 clear on x >= 937, in view
                    // coordinates.
                    if (x >= (getWidth() - clearDrawableBounds.width() - 15)) {
                        setText("");
                        requestFocus();
                        // Rewriting the action to ACTION_CANCEL before passing the event on makes
                        // the superclass treat the gesture as cancelled instead of as a tap on the
                        // text.
                        event.setAction(MotionEvent.ACTION_CANCEL);
                    }

                }
                break;
        }

        return super
                .onTouchEvent(event);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Losing focus hides the icon; gaining focus shows it only if there is text.
        setClearVisiable(focused && getText().length() > 0);
    }

}
