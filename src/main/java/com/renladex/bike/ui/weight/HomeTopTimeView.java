/*
 * Stacks two text views built in code, centred vertically: a description above a time label set to
 * 22sp. Callers push both texts in from outside, and the view keeps no state of its own.
 */
package com.renladex.bike.ui.weight;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A description line over an "hh:mm:ss" time line.
 */
public class HomeTopTimeView extends LinearLayout {
    private TextView tvDes;
    private TextView tvTime;

    public HomeTopTimeView(Context context) {
        this(context, null);
    }

    public HomeTopTimeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        tvDes = new TextView(context);
        tvTime = new TextView(context);
        tvTime.setTextSize(22);
        addView(tvDes);
        addView(tvTime);
    }

    public void setDesText(String text) {
        tvDes.setText(text);
    }

    /**
     * Joins the parts exactly as given, with no padding. For example, ("1", "5", "9") shows
     * "1:5:9", so callers must pass two-digit strings to get the hh:mm:ss look.
     */
    public void setTime(String hour, String min, String sec) {
        tvTime.setText(hour + ":" + min + ":" + sec);
    }
}
