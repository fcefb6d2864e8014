/*
 * ClearEditText that paints a fixed label string at the left edge on the text baseline and widens
 * the left padding so typed text starts after it. The label, its color, its size and a right gap
 * are read from styled attributes. Without a label no paint is built and the padding is unchanged,
 * and onDraw draws nothing while the label is empty.
 */
package com.bratarel.loginlib.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.renladex.bike.R;

public class LabelEditTextView extends ClearEditText {

    private Paint lableTextPaint;
    private String lableText;
    private int padding;
    private int paddingLeft;
    private int paddingRifht;
    private int paddingTop;
    private int paddingBottom;
    private int lableTextColor;

    /**
     * A stored size of -1 means the attribute was absent, so the field's own text size is used.
     */
    public float getLableTextSize() {
        return lableTextSize == -1 ? getTextSize() : lableTextSize;
    }

    private int lableTextSize;

    public LabelEditTextView(Context context) {
        super(context);
    }

    public LabelEditTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public LabelEditTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public LabelEditTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    private void init(@Nullable AttributeSet attrs) {
        if (attrs != null) {
            TypedArray aa = getContext().obtainStyledAttributes(attrs, R.styleable.LLLoginSDK_LableEditTextView);
            // Index 5 holds the label; the other attributes are read only when it is non-empty.
            lableText = aa.getString(5);
            if (!TextUtils.isEmpty(lableText)) {

                padding = aa.getDimensionPixelOffset(0, -1);
                paddingLeft = aa.getDimensionPixelOffset(2, -1);
                paddingRifht = aa.getDimensionPixelOffset(3, -1);
                paddingTop = aa.getDimensionPixelOffset(4, -1);
                paddingBottom = aa.getDimensionPixelOffset(1, -1);
                // -1 marks an unset color or size; an unset color falls back to
                // R.color.text_black.
                lableTextColor = aa.getColor(6, -1);
                lableTextSize = aa.getDimensionPixelOffset(7, -1);
                aa.recycle();
                lableTextPaint = new Paint();
                lableTextPaint.setTextSize(getLableTextSize());
                lableTextPaint.setColor(lableTextColor == -1 ? getResources().getColor(R.color.text_black) : lableTextColor);
                lableTextPaint.setAntiAlias(true);
                // shift the text to the right of the label
                int left = ((int) lableTextPaint.measureText(lableText)) + paddingRifht;
                setPadding(left, getPaddingTop(), getPaddingRight(), getPaddingBottom());

            }
        }
    }

    /**
     * Builds a default paint from the text size and R.color.text_black when init built none, e.g.
     * after setLableText on a view created without a label.
     */
    private Paint getLableTextPaint() {
        if (lableTextPaint == null) {
            lableTextPaint = new Paint();
            lableTextPaint.setTextSize(getTextSize());
            lableTextPaint.setColor(getResources().getColor(R.color.text_black));
            lableTextPaint.setAntiAlias(true);
        }
        return lableTextPaint;
    }

    /**
     * Only stores the text; the left padding set in init is not recomputed and no redraw is
     * requested.
     */
    public void setLableText(String lable) {
        lableText = lable;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!TextUtils.isEmpty(lableText)) {
            // Drawn at x = 0 after the normal text, on the same baseline as the input.
            canvas.drawText(lableText, 0, getBaseline(), getLableTextPaint());
        }
    }

    private int getLableTextHeight() {
        Paint.FontMetrics fm = lableTextPaint.getFontMetrics();
        return (int) (Math.ceil(fm.descent - fm.ascent) + 2);
    }

}
