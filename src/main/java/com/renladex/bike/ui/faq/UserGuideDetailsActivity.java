/*
 * Lists the articles of one user guide category in pages of 20 in a pull-to-refresh list, where
 * tapping a row opens or closes it through the adapter. The launching Intent supplies the category
 * id, the display name and an optional code; onCreate reads them, sets the title and requests the
 * first page. Each response is appended to the adapter, so the adapter's item count serves as the
 * next skip offset. maybeLastPage turns on pull-up loading only when a full page came back.
 * Pulling down clears the adapter and reloads from the start.
 */
package com.renladex.bike.ui.faq;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.util.StringUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.api.ResponseErrorHandler;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.response.Articles;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UserGuideDetailsActivity extends BaseUiActivity implements AdapterView.OnItemClickListener {
    private PullToRefreshListView refreshListView;

    private UserGuideDetailsAdapter adapter;

    private static final String INTENT_KEY_CATEGORYID = "category_id";
    private static final String INTENT_KEY_CATEGORY_NAME = "category_name";
    private static final String INTENT_KEY_CATEGORY_CODE = "category_code";

    /**
     * The code may be null, as UserGuideActivity passes it; in that case getParams_2 leaves
     * CategoryCode out.
     */
    public static void launchActivity(Context context, long id, String name, String code) {
        Intent intent = new Intent(context, UserGuideDetailsActivity.class);
        intent.putExtra(INTENT_KEY_CATEGORYID, id);
        intent.putExtra(INTENT_KEY_CATEGORY_NAME, name);
        intent.putExtra(INTENT_KEY_CATEGORY_CODE, code);
        context.startActivity(intent);
    }

    private long categoryId;
    private String categoryCode;
    /**
     * This page size is sent as take and compared against each response to decide whether more
     * pages may exist.
     */
    private final int DEFAULT_PAGE_COUNT = 20;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing id reads as 0, which getParams_2 treats as no category filter.
        categoryId = getIntent().getLongExtra(INTENT_KEY_CATEGORYID, 0);
        categoryCode = getIntent().getStringExtra(INTENT_KEY_CATEGORY_CODE);

        getNavigationBar().setTitleText(getIntent().getStringExtra(INTENT_KEY_CATEGORY_NAME));
        setContentView(R.layout.activity_pull_to_refresh_list_view);

        refreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        refreshListView.setOnRefreshListener(new PullToRefreshBase
                .OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clearing makes the next request send skip 0 and, because the list is then empty,
                // show the loading dialog.
                adapter.clean();
                requestFaq();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up keeps the existing items, so skip equals the current count and the new
                // page is appended.
                requestFaq();
            }

        });

        ListView listView = refreshListView.getRefreshableView();
        listView.setOnItemClickListener(this);
        adapter = new UserGuideDetailsAdapter(this);
        listView.setAdapter(adapter);

        requestFaq();
    }

    private void requestFaq() {
        // The loading dialog appears only for an empty list, which means the first load or a load
        // after pull-down; paging loads rely on the pull-to-refresh indicator.
        requestFaq(getCategoryListSize() == 0);
    }

    /**
     * The callbacks capture showLoading, so the loading dialog is dismissed only when this request
     * showed it.
     */
    private void requestFaq(boolean showLoading) {
        if (showLoading) {
            showLoadingDialog(getContext());
        }

        ApiClient.requestGetArticles(this.toString(), new ApiCallback<Articles>() {
            @Override
            public void onSuccess(Map<String, String> headers, Articles response) {

                setRefreshFinished();

                ArrayList<Articles.Data.Article> items = response.data.items;
                // Checked before the items are added; a null list counts as 0 and switches pull-up
                // off.
                maybeLastPage(items == null ? 0 : items.size());
                adapter.addArticle(items);
                adapter.notifyDataSetChanged();

                if (showLoading) {
                    dismisLoading();
                }
            }

            @Override
            public void onFailure(int statusCode, Map<String, String> headers, Throwable throwable, String s) {
                setRefreshFinished();
                if (showLoading) {
                    dismisLoading();
                }

                // Transport failures use the network failure toast, while API status codes below
                // use the status toast with the server's message.
                ResponseErrorHandler.showNetworkFailureToast(statusCode, throwable);
            }

            @Override
            public void onApiStatusCode(int apiStatusCode, Map<String, String> headers, String s) {
                setRefreshFinished();
                if (showLoading) {
                    dismisLoading();
                }
                ResponseErrorHandler.showApiStatusToast(apiStatusCode, s);
            }
        }, getParams_2());
    }

    private void maybeLastPage(long reponseCount) {
        // A full page may have more items behind it. With 20 items, pull-up is enabled and the
        // next request sends skip 20; with 13 items, only pull-down stays enabled.
        if (reponseCount >= DEFAULT_PAGE_COUNT) {
            refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        } else {
            refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

    private void setRefreshFinished() {
        refreshListView.onRefreshComplete();
    }

    private String getParams_2() {
        Map<String, Object> map = new HashMap<>();
        map.put("skip", getCategoryListSize());
        map.put("take", DEFAULT_PAGE_COUNT);

        // Id and code are each added only when present, so the request can filter by either one,
        // both or neither.
        if (categoryId > 0) {
            map.put("CategoryId", categoryId);
        }

        if (!StringUtil.isEmpty(categoryCode)) {
            map.put("CategoryCode", categoryCode);
        }
        // Always sends include=Bodys and the login library's application value along with the
        // paging fields.
        map.put("include", "Bodys");

        map.put("Application", LoginLibrary.getInstance().sApplication);

        return StringUtil.mapToString(map);
    }

    private int getCategoryListSize() {
        return adapter.getCount();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Passes the row id to the adapter, which decides how rows expand and collapse.
        adapter.openOrCloseItem(id);
    }
}
