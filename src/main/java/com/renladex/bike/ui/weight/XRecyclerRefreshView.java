/*
 * A fixed, centred TextView with 12dp padding that shows the refreshing text, set once in the
 * constructor. Nothing in it changes with the pull state.
 */
package com.renladex.bike.ui.weight;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.renladex.bike.R;

/**
 * Refresh header row of an XRecyclerView list.
 */
public class XRecyclerRefreshView extends TextView {
    public XRecyclerRefreshView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setText(R.string.ptr_refreshing);
    }
}
