/*
 * Builds one selectable PayItem per payment method in the app settings, stacked in an inflated
 * LinearLayoutCompat, and keeps at most one of them checked. Checking an item unchecks the rest,
 * and the first item starts checked. getMethod reads the checked item's tag back as the chosen
 * payment method.
 */
package com.renladex.bike.ui.weight;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.renladex.bike.R;
import com.renladex.bike.model.request.Deposit;
import com.renladex.bike.model.response.AppSettings;

import java.util.ArrayList;
import java.util.List;

public class PayView extends FrameLayout {

    private List<PayItem> payItems = new ArrayList<>();
    LinearLayoutCompat rootView;
    private OnPayItemSelectChanged onPayItemSelectChanged;

    /**
     * Calls the new listener once right away, so it sees the first item's default selection, which
     * was made in the constructor before any listener could be set.
     */
    public void setOnPayItemSelectChanged(OnPayItemSelectChanged onPayItemSelectChanged) {
        this.onPayItemSelectChanged = onPayItemSelectChanged;
        onPayItemSelectChanged.onSelectChanged();
    }

    public PayView(@NonNull Context context) {
        super(context);
        initView();
    }

    public PayView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PayView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PayView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        payItems.clear();
        // Inflated with a null parent, so the layout root's own layout parameters are dropped and
        // addView supplies default ones.
        rootView = (LinearLayoutCompat) LayoutInflater.from(getContext()).inflate(R.layout.layout_payview, null);
        this.addView(rootView);
        setPayItem();
    }

    /**
     * Returns the tag of the first checked item, or null when there are no items or none is
     * checked; the tag must be a Deposit.PaymentMehod or the cast throws.
     */
    public Deposit.PaymentMehod getMethod() {
        for (PayItem item : payItems) {
            if (item.cbMethod.isChecked()) {
                return (Deposit.PaymentMehod) item.getTag();
            }
        }
        return null;
    }

    /**
     * Unchecking each other item fires that item's own change listener, so one selection can
     * notify onPayItemSelectChanged several times.
     */
    private void setOtherUnChecked(@NonNull CompoundButton buttonView) {
        for (PayItem item : payItems) {
            if (item.cbMethod == buttonView) {
                continue;
            }
            item.cbMethod.setChecked(false);
        }
    }

    private void setPayItem() {
        // Nothing is added when the settings hold no payment list, and getMethod then returns
        // null.
        final List<AppSettings.Payment> payments = com.renladex.bike.settings.AppSettings.getInstance().getAppSettings().payments;
        if (payments != null) {

            for (AppSettings.Payment payment : payments) {
                PayItem item = new PayItem(getContext());
                item.setIconAndText(payment.pictureUrl, payment.name, "");
                // The payment code becomes the tag that getMethod later casts to
                // Deposit.PaymentMehod.
                item.setTag(payment.code);
                payItems.add(item);

                this.rootView.addView(item);
                item.cbMethod.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            setOtherUnChecked(buttonView);
                        }

                        if (onPayItemSelectChanged != null) {
                            onPayItemSelectChanged.onSelectChanged();
                        }

                    }
                });
            }
            if (!payItems.isEmpty()) {
                payItems.get(0).cbMethod.setChecked(true);// 默认选中第一个
            }
        }
    }


}
