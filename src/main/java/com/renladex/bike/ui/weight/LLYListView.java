/*
 * Wraps a pull-to-refresh list with a load-more footer and a two-child switcher that swaps the
 * list for another view when the adapter has no rows. Pull-down, row taps, error-tip taps and the
 * footer's loading callback are forwarded to one OnLLYListViewListener. The caller sets an adapter
 * and starts a load with refresh or a pull. It then reports the result through loadCompleted, or
 * loadCompletedWhenModeDisabled when pulling was turned off. That call ends the refresh animation,
 * decides which pull directions stay active and picks the displayed child from the adapter's row
 * count.
 */
package com.renladex.bike.ui.weight;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.R;
import com.renladex.bike.ui.adapter.LLYListViewBaseAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bratarel.loginlib.util.DebugLog;

public class LLYListView extends FrameLayout {
  @BindView(R.id.ptrContent) PullToRefreshListView mPTRContent;
  @BindView(R.id.tvErrorTip) TextView mTVErrorTip;
  @BindView(R.id.vsContent) ViewSwitcher mVSContent;

  private OnLLYListViewListener mListener;
  private LoadMoreFooter mLoadMoreFooter;
  private LLYListViewBaseAdapter mAdapter;
  private Context mContext;
  private String mLatestRefreshTime;

  /**
   * Only OnLoading does anything: it asks the listener for the next page, and the other three
   * footer callbacks are ignored.
   */
  private LoadMoreFooter.OnLoadMore mOnLoadMore = new LoadMoreFooter.OnLoadMore() {
    @Override public void OnStartLoad() {

    }

    @Override public void OnLoading() {
      if (mListener != null) {
        mListener.onLoadMore();
      }
    }

    @Override public void OnLoaded() {

    }

    @Override public void OnNoMore() {

    }
  };
  private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      DebugLog.i("onItemClick [position:" + position + ", id:" + id + "]");
      if (mListener != null) {
        // Passes the row id narrowed to int, not the position argument, so the value the listener
        // gets depends on what the adapter's getItemId returns.
        mListener.onClickItem(Long.valueOf(id).intValue());
      }
    }
  };
  private PullToRefreshBase.OnRefreshListener2<ListView> mRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
    @Override public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
      if (!TextUtils.isEmpty(mLatestRefreshTime)) {
        mPTRContent.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(mLatestRefreshTime);
      }
      // A pull-down starts a fresh load, so the footer is put back to state -1 before the listener
      // is asked to reload.
      mLoadMoreFooter.setState(-1);
      if (mListener != null) {
        mListener.onReload();
      }
    }

    @Override public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
      // A pull-up from the end only moves the footer to state 1; no listener call is made here.
      mLoadMoreFooter.setState(1);
    }
  };

  public LLYListView(@NonNull Context context) {
    super(context);
    init(context);
  }

  public LLYListView(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public LLYListView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  private void init(Context context) {
    this.mContext = context;
    // Inflating into this view must come before ButterKnife.bind, which looks the three bound
    // fields up among the inflated children.
    LayoutInflater.from(mContext).inflate(R.layout.layout_lly_listview, this);
    ButterKnife.bind(this, this);
    mLoadMoreFooter = new LoadMoreFooter(mContext, mOnLoadMore);
    // The footer is added here, before any setAdapter call, because ListView before API 19 refuses
    // footers added after an adapter has been set.
    mPTRContent.getRefreshableView().addFooterView(mLoadMoreFooter.getView());

    mPTRContent.setMode(PullToRefreshBase.Mode.BOTH);
    // The end (pull-up) loading layout is blanked and hidden so the footer shows load-more
    // progress, while the start layout below gets its labels from string resources.
    mPTRContent.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("");
    mPTRContent.getLoadingLayoutProxy(false, true).setLoadingDrawable(null);
    mPTRContent.getLoadingLayoutProxy(false, true).setPullLabel("");
    mPTRContent.getLoadingLayoutProxy(false, true).setRefreshingLabel("");
    mPTRContent.getLoadingLayoutProxy(false, true).setReleaseLabel("");
    mPTRContent.getLoadingLayoutProxy(false, true).setHeaderViewVisible(false);
    mPTRContent.getLoadingLayoutProxy(false, true).setPointToLineVisible(false);
    mPTRContent.getLoadingLayoutProxy(true, false).setHeaderViewVisible(false);
    mPTRContent.getLoadingLayoutProxy(true, false).setPointToLineVisible(true);
    mPTRContent.getLoadingLayoutProxy(true, false).setLoadingDrawable(null);
    mPTRContent.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("");
    mPTRContent.getLoadingLayoutProxy(true, false).setPullLabel(mContext.getString(R.string.ptr_pull));
    mPTRContent.getLoadingLayoutProxy(true, false).setRefreshingLabel(mContext.getString(R.string.ptr_refreshing));
    mPTRContent.getLoadingLayoutProxy(true, false).setReleaseLabel(mContext.getString(R.string.ptr_release));

    mPTRContent.setOnItemClickListener(mItemClickListener);
    mPTRContent.setOnRefreshListener(mRefreshListener);

    mTVErrorTip.setOnClickListener(l -> {
      if (mListener != null) {
        mListener.onClickErrorTip();
      }
    });

    mVSContent.setDisplayedChild(0);
  }

  public void setAdapter(LLYListViewBaseAdapter adapter) {
    this.mAdapter = adapter;
    mPTRContent.setAdapter(mAdapter);
  }

  /**
   * Only turns features off: passing true leaves the current mode and footer visibility unchanged.
   * loadCompleted sets the mode again, so a list with pulling disabled reports results through
   * loadCompletedWhenModeDisabled to keep it disabled.
   */
  public void enableFunctions(boolean pull, boolean loadMore) {
    if (!pull) {
      mPTRContent.setMode(PullToRefreshBase.Mode.DISABLED);
    }
    if (!loadMore) {
      mLoadMoreFooter.getView().setVisibility(GONE);
    }
  }

  public void setDividerHeight(int dividerHeight) {
    mPTRContent.getRefreshableView().setDividerHeight(dividerHeight);
  }

  public void setOnLLYListViewListener(OnLLYListViewListener listViewListener) {
    this.mListener = listViewListener;
  }

  /**
   * A call during an ongoing refresh is dropped with a log line; otherwise child 0 is shown, the
   * refresh header is started and the footer is reset to state -1.
   */
  public void refresh() {
    if (mPTRContent.isRefreshing()) {
      DebugLog.i("it's refreshing now~~~");
    } else {
      mVSContent.setDisplayedChild(0);
      mPTRContent.setRefreshing();
      mLoadMoreFooter.setState(-1);
    }
  }

  /**
   * With hasMore false the mode drops to PULL_FROM_START, so pull-up loading stays off until a
   * later result reports hasMore true again.
   */
  public void loadCompleted(boolean hasMore) {
    mPTRContent.onRefreshComplete();
    mLoadMoreFooter.setState(2, hasMore);
    if (hasMore) {
      mPTRContent.setMode(PullToRefreshBase.Mode.BOTH);
    } else {
      mPTRContent.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }
    notifyDataSetChanged();
  }

  public void loadCompletedWhenModeDisabled() {
    notifyDataSetChanged();
  }

  /**
   * Does nothing before setAdapter. After notifying, an adapter with zero rows switches to child 1
   * and any other count switches to child 0.
   */
  private void notifyDataSetChanged() {
    if (mAdapter != null) {
      mAdapter.notifyDataSetChanged();
      if (mAdapter.getCount() <= 0) {
        mVSContent.setDisplayedChild(1);
      } else {
        mVSContent.setDisplayedChild(0);
      }
    }
  }

  /**
   * Callbacks the host implements; while no listener is set, each of these events is dropped.
   */
  public interface OnLLYListViewListener {
    void onLoadMore();

    void onReload();

    void onClickErrorTip();

    void onClickItem(int position);
  }
}
