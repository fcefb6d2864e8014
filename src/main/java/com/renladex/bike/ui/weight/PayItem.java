/*
 * Lays out one horizontal row in code: a 24dp icon, the name, a description that takes the
 * remaining width, and a check box. The check box is public so the owning screen can read or
 * change it. Content arrives later through setIconAndText.
 */
package com.renladex.bike.ui.weight;

import android.content.Context;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renladex.bike.util.ImageLoader;

/**
 * One payment row: icon, name, description and the check box that selects it.
 */
public class PayItem extends LinearLayout {
    public CheckBox cbMethod;
    private SimpleDraweeView sdvIcon;
    private TextView tvName;
    private TextView tvDes;

    public PayItem(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        sdvIcon = new SimpleDraweeView(context);
        tvName = new TextView(context);
        tvDes = new TextView(context);
        cbMethod = new CheckBox(context);
        addView(sdvIcon, new LayoutParams(size, size));
        addView(tvName, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(tvDes, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(cbMethod);
        // Tapping anywhere on the row only ever sets the box checked and never clears it, so
        // unchecking the other rows is left to the owner.
        setOnClickListener(v -> cbMethod.setChecked(true));
    }

    public void setIconAndText(String iconUrl, String name, String des) {
        // The icon is fetched by URL through ImageLoader into the drawee view.
        ImageLoader.displayImage(sdvIcon, iconUrl);
        tvName.setText(name);
        tvDes.setText(des);
    }
}
