// Stand-in for XRecyclerView (com.jcodecraeer.xrecyclerview): a RecyclerView that wraps the adapter
// with a refresh header row (position 0) and a load-more footer row (the last position).
// getAdapter() returns the caller's adapter. Scrolling to the end asks for more; refresh() refreshes.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Unlike XRecyclerView, a drag down never starts a refresh here, because no touch handling is
 * overridden; only a call to refresh() shows the header and calls onRefresh().
 */
public class XRecyclerView extends RecyclerView {
    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final int TYPE_HEADER = -10001;
    private static final int TYPE_FOOTER = -10002;

    private View header;
    private View footer;
    private Adapter inner;
    private LoadingListener listener;
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean noMore;

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = new View(context);
        footer = new View(context);
    }

    public void setRefreshHeader(View view) {
        header = view;
        header.setVisibility(GONE);
    }

    public void setFootView(View view) {
        footer = view;
        footer.setVisibility(GONE);
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
    }

    public void setLoadingListener(LoadingListener listener) {
        this.listener = listener;
    }

    /** What a pull on the header does: shows the header and asks the listener to refresh. */
    public void refresh() {
        if (pullRefreshEnabled && !refreshing && listener != null) {
            refreshing = true;
            header.setVisibility(VISIBLE);
            listener.onRefresh();
        }
    }

    public void refreshComplete() {
        refreshing = false;
        header.setVisibility(GONE);
        setNoMore(false);
    }

    public void loadMoreComplete() {
        loadingMore = false;
        footer.setVisibility(noMore ? VISIBLE : GONE);
    }

    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
        loadMoreComplete();
    }

    @Override public void setAdapter(Adapter adapter) {
        inner = adapter;
        Wrapper wrapper = new Wrapper();
        adapter.registerAdapterDataObserver(new AdapterDataObserver() {
            @Override public void onChanged() {
                wrapper.notifyDataSetChanged();
            }

            @Override public void onItemRangeChanged(int start, int count) {
                wrapper.notifyItemRangeChanged(start + 1, count);
            }

            @Override public void onItemRangeInserted(int start, int count) {
                wrapper.notifyItemRangeInserted(start + 1, count);
            }

            @Override public void onItemRangeRemoved(int start, int count) {
                wrapper.notifyItemRangeRemoved(start + 1, count);
            }

            @Override public void onItemRangeMoved(int from, int to, int count) {
                wrapper.notifyDataSetChanged();
            }
        });
        super.setAdapter(wrapper);
    }

    @Override public Adapter getAdapter() {
        return inner;
    }

    /**
     * Loading more is only detected under a LinearLayoutManager in this stub, unlike
     * XRecyclerView, which also handles grid and staggered-grid layouts; under any other layout
     * manager onLoadMore() is never called.
     */
    @Override public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || listener == null || !loadingMoreEnabled || loadingMore
                || refreshing || noMore || !(getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        int last = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        if (inner.getItemCount() > 0 && last >= inner.getItemCount()) {
            loadingMore = true;
            footer.setVisibility(VISIBLE);
            listener.onLoadMore();
        }
    }

    private class Wrapper extends Adapter<ViewHolder> {
        @Override public int getItemCount() {
            return inner.getItemCount() + 2;
        }

        @Override public int getItemViewType(int position) {
            if (position == 0) return TYPE_HEADER;
            if (position == getItemCount() - 1) return TYPE_FOOTER;
            return inner.getItemViewType(position - 1);
        }

        @NonNull @Override public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEADER || viewType == TYPE_FOOTER) {
                View view = viewType == TYPE_HEADER ? header : footer;
                if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
                view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                return new ViewHolder(view) {
                };
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            int type = getItemViewType(position);
            if (type != TYPE_HEADER && type != TYPE_FOOTER) inner.onBindViewHolder(holder, position - 1);
        }
    }
}
