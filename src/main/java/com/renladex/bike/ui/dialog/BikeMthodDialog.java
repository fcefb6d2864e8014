/*
 * Dialog offering billing rules as radio buttons. showDialog stores the rules and listener on a
 * new instance and shows it. onCreateView adds one button per rule with id 1000 plus its index,
 * and confirm turns the checked id back into an index to find the rule. Both buttons dismiss
 * before calling the listener, and any dismissal is passed on to the optional dismiss listener.
 */
package com.renladex.bike.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.renladex.bike.R;
import com.renladex.bike.model.response.RentalBillingRules;

import java.util.ArrayList;

/**
 * Lets the user pick one of the package billing rules before scanning. Confirm hands over the
 * chosen rule (null when none is chosen); cancel hands over nothing.
 */
public class BikeMthodDialog extends DialogFragment {

    /**
     * Starts empty, so a null list from showDialog gives a dialog with no choices instead of a
     * crash.
     */
    private ArrayList<RentalBillingRules.Item> rules = new ArrayList<>();
    private ButtonOnClickListener listener;
    private DialogInterface.OnDismissListener dismissListener;
    private RadioGroup rgRules;

    public static BikeMthodDialog showDialog(FragmentManager fragmentManager, ArrayList<RentalBillingRules.Item> rules, ButtonOnClickListener listener) {
        BikeMthodDialog f = new BikeMthodDialog();
        if (rules != null) {
            f.rules = rules;
        }
        f.listener = listener;
        f.show(fragmentManager, null);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame, with the dimmed background of DialogDim80Percent.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogDim80Percent);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_bike_method, container, false);
        rgRules = (RadioGroup) v.findViewById(R.id.rgBikeMethod);
        for (int i = 0; i < rules.size(); i++) {
            RadioButton rb = (RadioButton) inflater.inflate(R.layout.item_bike_method, rgRules, false);
            // Example: the third rule gets id 1002, and confirm subtracts 1000 to get index 2.
            rb.setId(1000 + i);
            rb.setText(rules.get(i).name);
            rgRules.addView(rb);
        }
        v.findViewById(R.id.tvCancel).setOnClickListener(view -> {
            dismiss();
            if (listener != null) listener.onClickCancel();
        });
        v.findViewById(R.id.tvConfirm).setOnClickListener(view -> {
            // With nothing checked, RadioGroup returns -1, giving -1001, which the range check
            // below turns into null.
            int index = rgRules.getCheckedRadioButtonId() - 1000;
            dismiss();
            if (listener != null) listener.onClickConfirm(index >= 0 && index < rules.size() ? rules.get(index) : null);
        });
        return v;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs after the base dismissal, for either button and for any other dismissal the base
        // class reports.
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    public interface ButtonOnClickListener {
        void onClickConfirm(RentalBillingRules.Item rule);

        void onClickCancel();
    }
}
