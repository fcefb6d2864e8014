/*
 * Shows a paged list of activity items to signed-in users, with pull-down to reload from the first
 * page and a load-more footer to append the next page. Both paths set isRefresh and call
 * loadActivities, which builds skip/take paging and city parameters from curPage and sends one
 * request. The callback advances curPage, then replaces or appends items depending on isRefresh,
 * and uses the page size to decide whether pull-up stays enabled. updateUI swaps between the list
 * and an error tip, while a loading overlay covers the first load until any callback arrives.
 */
package com.renladex.bike.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.ActivitiesResponse;
import com.renladex.bike.map.LocationInfo;
import com.renladex.bike.model.response.ActivityItem;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.adapter.ActCenterAdapter;
import com.renladex.bike.ui.weight.LoadMoreFooter;
import com.renladex.bike.util.OpenAdsIntent;
import com.renladex.bike.util.StringUtil;
import com.renladex.bike.util.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.api.ResponseErrorHandler;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.util.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ActCenterActivity extends BaseUiActivity {
    @BindView(R.id.ptrActCenter) PullToRefreshListView mLVActCenter;
    @BindView(R.id.tvErrorTip) TextView mTVErrorTip;
    private LoadMoreFooter mLoadMoreFooter;
    private ActCenterAdapter mActAdapter;
    private List<ActivityItem> mListAct;
    private String mLatestRefreshTime = null;
    /**
     * Read by buildParams and onLoadSucceed: true resets paging to page 0 and clears the list,
     * false appends the next page, so it must be set before each loadActivities call.
     */
    private boolean isRefresh = true;

    /**
     * Zero-based index of the next page to request; buildParams resets it on refresh and it is
     * incremented only on success.
     */
    private int curPage = 0;
    /**
     * Page size; a response with exactly this many items is taken to mean more pages may exist.
     */
    private int pageCount = 10;


    /**
     * Gates pull-up loading; it is set from each response and cleared after any failure.
     */
    private boolean mHasMore = true;

    private LoadMoreFooter.OnLoadMore mOnLoadMore = new LoadMoreFooter.OnLoadMore() {
        @Override
        public void OnStartLoad() {

        }

        @Override
        public void OnLoading() {
            // The footer's loading callback is where a next-page request actually starts, so it
            // switches to append mode first.
            isRefresh = false;
            loadActivities();
        }

        @Override
        public void OnLoaded() {


        }

        @Override
        public void OnNoMore() {

        }
    };

    private PullToRefreshBase.OnRefreshListener2<ListView> mRefreshListener =
            new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            isRefresh = true;
            // The footer stays hidden while the first page reloads.
            mLoadMoreFooter.getView().setVisibility(View.GONE);

            if (mLatestRefreshTime != null && !mLatestRefreshTime.isEmpty()) {
                mLVActCenter.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(mLatestRefreshTime);
            }

            mLatestRefreshTime = null;
            loadActivities();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            Log.i("refresh","onPullUpToRefresh: "+mHasMore);
            // With no more pages pull-up does nothing; in that state both load paths have already
            // set the mode to PULL_FROM_START.
            if (mHasMore) {
                isRefresh = false;
                mLoadMoreFooter.loadMore();
            }
        }
    };

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row id, not the position, selects the adapter item.
            ActivityItem item = (ActivityItem) mActAdapter.getItem(Long.valueOf(id).intValue());
            DebugLog.i("onItemClick [position:" + position + ", id:" + id + "]");

            // Items with no data do nothing when tapped.
            if (item != null && item.data != null) {
                OpenAdsIntent.openIntent(ActCenterActivity.this, item.kind, item.data);
            }
        }
    };

    public static void launchFrom(Context ctx) {
        // Without a signed-in user the sign-in flow opens and this screen is not started.
        if (!LoginLibrary.getInstance().isUserSignedIn()) {
            LoginLibrary.getInstance().goSignIn();
        } else {
            Intent intent = new Intent(ctx, ActCenterActivity.class);
            ctx.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_center);
        ButterKnife.bind(this);
        initView();

        // The overlay stays up until the first request answers; every callback hides it.
        showLoading();
        loadActivities();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the loading animation if the overlay is still shown.
        hideLoading();
    }

    @OnClick(R.id.ivPhone) public void onClickPhone() {
        String phone = "";
        // getAppSettings never returns null, so the fallback below is what covers an unset or
        // empty ActivityTel.
        if (AppSettings.getInstance().getAppSettings() != null) {
            phone = AppSettings.getInstance().getAppSettings().ActivityTel;
        }

        if (TextUtils.isEmpty(phone)) {
            phone = getString(R.string.act_center_phone_number);
        }

        Util.callServiceTel(getContext(), phone);
    }

    private void initView() {
        navigationBar.setTitleText(getString(R.string.act_center_title));

        mLoadMoreFooter = new LoadMoreFooter(this, mOnLoadMore);
        // The load-more footer sits at the end of the inner ListView, below the items.
        mLVActCenter.getRefreshableView().addFooterView(mLoadMoreFooter.getView());
        mListAct = new ArrayList<>();
        mActAdapter = new ActCenterAdapter(this, mListAct);
        mLVActCenter.setAdapter(mActAdapter);
        mLVActCenter.setOnItemClickListener(mItemClickListener);
        mLVActCenter.setOnRefreshListener(mRefreshListener);
        mLVActCenter.setMode(PullToRefreshBase.Mode.BOTH);

        // The end loading layout is stripped of labels, icon and header so pull-up shows nothing
        // of its own and the LoadMoreFooter is the only visible progress.
        mLVActCenter.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("");
        mLVActCenter.getLoadingLayoutProxy(false, true).setLoadingDrawable(null);
        mLVActCenter.getLoadingLayoutProxy(false, true).setPullLabel("");
        mLVActCenter.getLoadingLayoutProxy(false, true).setRefreshingLabel("");
        mLVActCenter.getLoadingLayoutProxy(false, true).setReleaseLabel("");
        mLVActCenter.getLoadingLayoutProxy(false, true).setHeaderViewVisible(false);
        mLVActCenter.getLoadingLayoutProxy(false, true).setPointToLineVisible(false);

        // The start loading layout keeps its pull, release and refreshing labels for pull-down.
        mLVActCenter.getLoadingLayoutProxy(true, false).setHeaderViewVisible(false);
        mLVActCenter.getLoadingLayoutProxy(true, false).setPointToLineVisible(true);
        mLVActCenter.getLoadingLayoutProxy(true, false).setLoadingDrawable(null);
        mLVActCenter.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("");
        mLVActCenter.getLoadingLayoutProxy(true, false).setPullLabel(getString(R.string.ptr_pull));
        mLVActCenter.getLoadingLayoutProxy(true, false).setRefreshingLabel(getString(R.string.ptr_refreshing));
        mLVActCenter.getLoadingLayoutProxy(true, false).setReleaseLabel(getString(R.string.ptr_release));

        mLVActCenter.setVisibility(View.VISIBLE);
        mTVErrorTip.setVisibility(View.GONE);
    }

    private void onLoadFailed(String error, boolean bHasMore) {
        DebugLog.i("onLoadFailed: " + error);
        // In the shown callbacks a failure always arrives with false, so only pull-down remains
        // available to retry.
        mHasMore = bHasMore;

        mLVActCenter.onRefreshComplete();
        mLoadMoreFooter.setState(2, bHasMore);

        if (bHasMore) {
            mLVActCenter.setMode(PullToRefreshBase.Mode.BOTH);
        } else {
            mLVActCenter.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }

        updateUI();
    }

    private void onLoadSucceed(List<ActivityItem> acts, boolean bHasMore) {
        DebugLog.i("onLoadSucceed");
        mHasMore = bHasMore;

        mLVActCenter.onRefreshComplete();
        mLoadMoreFooter.setState(2, bHasMore);

        // Example: on pull-down with 25 items shown and 10 returned, the list becomes those 10; on
        // load-more it grows to 35.
        if (isRefresh) {
            mListAct.clear();
        }

        mListAct.addAll(acts);

        // PULL_FROM_START turns off pull-up once the last page has been reached.
        if (bHasMore) {
            mLVActCenter.setMode(PullToRefreshBase.Mode.BOTH);
        } else {
            mLVActCenter.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }

        updateUI();
    }

    private void updateUI() {
        // With no items the list is hidden behind the error tip, so an empty or failed first load
        // shows the tip, while a failure after items exist keeps the list.
        if (mListAct.size() > 0) {
            mTVErrorTip.setVisibility(View.GONE);
            mLVActCenter.setVisibility(View.VISIBLE);
            mActAdapter.notifyDataSetChanged();
        } else {
            mTVErrorTip.setVisibility(View.VISIBLE);
            mLVActCenter.setVisibility(View.GONE);
        }
    }

    private void loadActivities() {
        ApiClient.requestActivities(this.toString(), new ApiCallback<ActivitiesResponse>() {
            @Override
            public void onFailure(int statusCode, Map<String, String> headers, Throwable throwable, String message) {
                hideLoading();
                ResponseErrorHandler.showApiStatusToast(statusCode, message);
                // Passing false stops further paging until a pull-down succeeds.
                onLoadFailed(message, false);
            }

            @Override
            public void onApiStatusCode(int statusCode, Map<String, String> headers, String message) {
                hideLoading();
                ResponseErrorHandler.showApiStatusToast(statusCode, message);
                onLoadFailed(message, false);
            }

            @Override
            public void onSuccess(Map<String, String> headers, ActivitiesResponse response) {
                hideLoading();
                // Advanced before onLoadSucceed; on a refresh buildParams had reset it to 0, so
                // after the first page it is 1.
                curPage++;
                // Example: 10 items gives hasMore true and the next request uses skip 10; 7 items
                // gives false.
                boolean hasMore = (response.data.items.size() == pageCount) ? true : false;
                onLoadSucceed(response.data.items, hasMore);
            }
        },buildParams());
    }

    private String buildParams() {
        // Must run before skip is computed, so a refresh always asks for skip 0.
        if (isRefresh) {
            curPage = 0;
        }

        Map<String, Object> map = MainApplication.getApplication().getActivitiesParamsMap();
        // Example: curPage 2 gives skip 20 and take 10.
        map.put("skip", curPage*pageCount);
        map.put("take", pageCount);

        LocationInfo cityInfo = MainApplication.getApplication().getServiceCityInfo();

        String cityCode = cityInfo == null ? "" : cityInfo.getCityCode();
        // The city filter is sent only when a service city with a non-empty code is known.
        if (!TextUtils.isEmpty(cityCode)) {
            map.put("cityCode", cityCode);
        }
        return StringUtil.mapToString(map);
    }

    @BindView(R.id.rlLoading) RelativeLayout mRLLoading;
    @BindView(R.id.ivLoading) ImageView mIVLoading;
    private Animation mLoadingAnim = null;

    private void showLoading() {
        // The animation is loaded once and reused on later calls.
        if (mLoadingAnim ==null) {
            mLoadingAnim = AnimationUtils.loadAnimation(getContext(), R.anim.loading);
            LinearInterpolator interpolator = new LinearInterpolator();
            mLoadingAnim.setInterpolator(interpolator);
        }

        mRLLoading.setVisibility(View.VISIBLE);
        mIVLoading.startAnimation(mLoadingAnim);
    }

    private void hideLoading() {
        // Acts only while the overlay is visible, so repeated calls from the callbacks and from
        // onDestroy do nothing.
        if (mRLLoading.getVisibility() == View.VISIBLE) {
            if (mLoadingAnim != null) mLoadingAnim.cancel();
            mRLLoading.setVisibility(View.GONE);
        }
    }
}
