package com.renladex.bike.ui.weight;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.renladex.bike.R;

/**
 * Battery level of a bike: an icon by level and the percentage text.
 */
public class BatteryView extends TextView {

    public BatteryView(Context context) {
        super(context);
    }

    public BatteryView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * text, textColor and iconRes replace the defaults when not null: the default text is the
     * percentage ("45%") and the default icon follows the level.
     */
    public void setBatteryQuantity(int quantity, @Nullable String text, @Nullable Integer textColor,
                                   @Nullable Integer iconRes) {
        setText(text != null ? text : quantity + "%");
        if (textColor != null) {
            setTextColor(textColor);
        }
        int icon;
        if (iconRes != null) {
            icon = iconRes;
        } else if (quantity <= 0) {
            icon = R.drawable.ic_around_bike_battery_0;
        } else if (quantity <= 30) {
            icon = R.drawable.ic_around_bike_battery_1;
        } else if (quantity <= 50) {
            icon = R.drawable.ic_around_bike_battery_2;
        } else if (quantity <= 80) {
            icon = R.drawable.ic_around_bike_battery_3;
        } else if (quantity <= 99) {
            icon = R.drawable.ic_around_bike_battery_4;
        } else {
            icon = R.drawable.ic_around_bike_battery_5;
        }
        setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
    }
}
