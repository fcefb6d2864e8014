/*
 * Lists user guide categories fetched from the API in a pull-to-refresh list, and opens the
 * article list for a tapped category. onCreate builds the list and adapter and makes the first
 * request. Pulling down clears the adapter and requests again. The request parameters use the
 * adapter's item count as the skip offset, so clearing before requesting restarts from the first
 * item.
 */
package com.renladex.bike.ui.faq;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.ArticlesCategory;
import com.renladex.bike.util.StringUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bratarel.loginlib.api.ResponseErrorHandler;
import com.bratarel.loginlib.api.callback.base.ApiCallback;

import java.util.ArrayList;
import java.util.Map;

public class UserGuideActivity extends BaseUiActivity implements AdapterView.OnItemClickListener
{
	private PullToRefreshListView refreshListView;

	private UserGuideAdapter adapter;

	public static void launchFrom(Context context) {
		Intent i = new Intent(context, UserGuideActivity.class);
		context.startActivity(i);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getNavigationBar().setTitleText(R.string.P2_0_S1_7);

		setContentView(R.layout.activity_pull_to_refresh_list_view);

		refreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
		// Only pull-down is enabled, so onPullUpToRefresh below is never triggered and no further
		// pages are loaded.
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		refreshListView.setOnRefreshListener(new PullToRefreshBase
				.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Clearing first makes getParams_2 send skip 0, so the reload replaces the list
				// instead of appending to it.
				adapter.clean();
				requestFaq();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

		});

		ListView listView = refreshListView.getRefreshableView();
		listView.setOnItemClickListener(this);
		adapter = new UserGuideAdapter(this);
		listView.setAdapter(adapter);

		requestFaq();
	}

	private void requestFaq() {
		showLoadingDialog(getContext());

		ApiClient.requestGetArticlesCategories(this.toString(), new ApiCallback<ArticlesCategory>() {
			@Override
			public void onSuccess(Map<String, String> headers, ArticlesCategory response) {
				ArrayList<ArticlesCategory.Data.Category> items = response.data.items;
				adapter.addCategory(items);
				adapter.notifyDataSetChanged();
				// Every outcome ends the pull-to-refresh spinner and dismisses the loading dialog,
				// so neither stays on screen after an error.
				setRefreshFinished();
				dismisLoading();
			}

			@Override
			public void onFailure(int statusCode, Map<String, String> headers, Throwable throwable, String s) {
				setRefreshFinished();
				dismisLoading();

				ResponseErrorHandler.showApiStatusToast(statusCode, s);

			}

			@Override
			public void onApiStatusCode(int apiStatusCode, Map<String, String> headers, String s) {
				setRefreshFinished();
				dismisLoading();

				ResponseErrorHandler.showApiStatusToast(apiStatusCode, s);
			}
		}, getParams_2());
	}

	private void setRefreshFinished() {
		refreshListView.onRefreshComplete();
	}

	private String getParams_2() {
		// Starts from the application's ads parameter map and adds paging fields and the UserGuide
		// parent code; with 0 items loaded, it asks for skip 0 and take 20.
		Map<String, Object> map = MainApplication.getApplication().getAdsParamsMap();
		map.put("skip", getCategoryListSize());
		map.put("take", "20");
		map.put("ParentCode", "UserGuide");
		return StringUtil.mapToString(map);
	}

	private int getCategoryListSize() {
		return adapter.getCount();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The row id is used as the index into the adapter, and a null category is ignored. No
		// category code is passed, so the details screen filters by id alone.
		ArticlesCategory.Data.Category category = (ArticlesCategory.Data.Category) adapter.getItem((int) id);
		if (category != null) {
			UserGuideDetailsActivity.launchActivity(this, category.id, category.name, null);
		}
	}
}
