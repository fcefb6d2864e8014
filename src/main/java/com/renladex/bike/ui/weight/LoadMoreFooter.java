/*
 * Owns one centred, padded TextView used as a list footer, plus a single int state. Each setState
 * call rewrites the text and fires the matching OnLoadMore callback, so the owner hears of every
 * change. This includes the start state set inside the constructor, which means OnStartLoad runs
 * before the constructor returns.
 */
package com.renladex.bike.ui.weight;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.renladex.bike.R;

/**
 * List footer for paging. States: -1 start, 1 loading (asks the owner for the next page), 2
 * loaded, with or without more pages. Tapping it in the loaded state loads more.
 */
public class LoadMoreFooter {
    private final TextView view;
    private final OnLoadMore onLoadMore;
    /**
     * Holds -1, 1, 2 or 3. State 3 is produced inside setState from 2 when hasMore is false.
     */
    private int state = -1;

    public LoadMoreFooter(Context context, OnLoadMore onLoadMore) {
        this.onLoadMore = onLoadMore;
        view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        // Taps act only in state 2. In state 3 (no more pages), in state 1 (loading) and in the
        // start state they do nothing.
        view.setOnClickListener(v -> {
            if (state == 2) {
                loadMore();
            }
        });
        setState(-1);
    }

    public View getView() {
        return view;
    }

    public void loadMore() {
        // Skipped while already loading, so repeated calls fire OnLoading only once per page.
        if (state != 1) {
            setState(1);
        }
    }

    public void setState(int state) {
        setState(state, true);
    }

    public void setState(int state, boolean hasMore) {
        // For example, setState(2, false) stores 3 and shows the no-more text, while setState(2)
        // assumes more pages. Any value other than 1, 2 or 3 is stored as given and shows the
        // start text with OnStartLoad.
        this.state = state == 2 && !hasMore ? 3 : state;
        switch (this.state) {
            case 1:
                view.setText(R.string.load_more_loading);
                onLoadMore.OnLoading();
                break;
            case 2:
                view.setText(R.string.load_more_tap);
                onLoadMore.OnLoaded();
                break;
            case 3:
                view.setText(R.string.load_more_no_more);
                onLoadMore.OnNoMore();
                break;
            default:
                view.setText(R.string.load_more_tap);
                onLoadMore.OnStartLoad();
                break;
        }
    }

    public interface OnLoadMore {
        void OnStartLoad();

        void OnLoading();

        void OnLoaded();

        void OnNoMore();
    }
}
