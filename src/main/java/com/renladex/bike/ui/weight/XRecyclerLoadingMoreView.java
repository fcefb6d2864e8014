/*
 * A fixed, centred TextView with 12dp padding that always shows the loading text. It keeps no
 * state, so the list decides when it appears.
 */
package com.renladex.bike.ui.weight;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.renladex.bike.R;

/**
 * Load-more footer row of an XRecyclerView list.
 */
public class XRecyclerLoadingMoreView extends TextView {
    public XRecyclerLoadingMoreView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setText(R.string.load_more_loading);
    }
}
