// Stand-in for the pull-to-refresh library (com.handmark.pulltorefresh): a vertical layout holding a
// start label row, the refreshable view and an end label row. A drag past the list's top or bottom,
// or setRefreshing(), starts a refresh and calls the listener; onRefreshComplete() ends it.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    public enum Mode { DISABLED, PULL_FROM_START, BOTH }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final LoadingLayout start;
    private final LoadingLayout end;
    private final T refreshableView;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> listener;
    private LoadingLayout refreshing;
    private float downY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        start = new LoadingLayout(context);
        end = new LoadingLayout(context);
        refreshableView = createRefreshableView(context, attrs);
        addView(start, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(end, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    /** Only one of the two rows is addressed at a time here: the start row when includeStart. */
    public LoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        return includeStart ? start : end;
    }

    public boolean isRefreshing() {
        return refreshing != null;
    }

    public void setRefreshing() {
        if (!isRefreshing() && mode != Mode.DISABLED) startRefresh(start);
    }

    public void onRefreshComplete() {
        if (refreshing != null) refreshing.show(false);
        refreshing = null;
    }

    @Override public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !isRefreshing()) {
            float dy = ev.getY() - downY;
            int slop = getHeight() / 8;
            if (dy > slop && mode != Mode.DISABLED && !refreshableView.canScrollVertically(-1)) {
                startRefresh(start);
            } else if (-dy > slop && mode == Mode.BOTH && !refreshableView.canScrollVertically(1)) {
                startRefresh(end);
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    private void startRefresh(LoadingLayout layout) {
        refreshing = layout;
        layout.show(true);
        if (listener == null) return;
        if (layout == start) listener.onPullDownToRefresh(this);
        else listener.onPullUpToRefresh(this);
    }

    /** A label row, shown with the refreshing label while its side refreshes. */
    public static class LoadingLayout extends TextView {
        private CharSequence refreshingLabel;
        private CharSequence lastUpdatedLabel;

        LoadingLayout(Context context) {
            super(context);
            setVisibility(GONE);
        }

        void show(boolean visible) {
            setText(android.text.TextUtils.isEmpty(lastUpdatedLabel) ? refreshingLabel
                    : refreshingLabel + "\n" + lastUpdatedLabel);
            setVisibility(visible ? VISIBLE : GONE);
        }

        public void setLastUpdatedLabel(CharSequence label) {
            lastUpdatedLabel = label;
        }

        public void setLoadingDrawable(Drawable drawable) {
            setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }

        /** The pull and release labels belong to drag feedback, which this stand-in does not draw. */
        public void setPullLabel(CharSequence label) {
        }

        public void setReleaseLabel(CharSequence label) {
        }

        public void setRefreshingLabel(CharSequence label) {
            refreshingLabel = label;
        }

        /** Header image and pointer line are decorations this stand-in does not draw. */
        public void setHeaderViewVisible(boolean visible) {
        }

        public void setPointToLineVisible(boolean visible) {
        }
    }
}
