package com.renladex.bike.ui.home;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renladex.bike.R;

/**
 * Small popup under an address field showing the whole address text.
 */
public class HomeTopTipsPopWindow extends PopupWindow {

    private final TextView mTVAddress;

    public HomeTopTipsPopWindow(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.layout_home_top_tips, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mTVAddress = (TextView) getContentView().findViewById(R.id.tv_tips);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    /**
     * Sets the text and measures it, so getWidth() gives the real width for centring.
     */
    public void setAddress(String address) {
        mTVAddress.setText(address);
        getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        setWidth(getContentView().getMeasuredWidth());
    }
}
