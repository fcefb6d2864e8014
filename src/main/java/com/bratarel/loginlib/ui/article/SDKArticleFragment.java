/*
 * Shows one server-side article as HTML inside a WebView wrapped in a RequestStatusLayout.
 * Arguments set by newInstance are copied into fields in onCreate. onCreateView then builds the
 * views and, when both application and type are present, calls requestArticle, which the status
 * layout's refresh button also triggers. A successful response switches the layout to its normal
 * state and renders the first article's body. Failures and API status errors go to
 * ResponseErrorHandler with the same status layout, so it can show the error state.
 */
package com.bratarel.loginlib.ui.article;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renladex.bike.R;
import com.bratarel.loginlib.api.ResponseErrorHandler;
import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.response.Articles;
import com.bratarel.loginlib.ui.BaseUiFragment;
import com.bratarel.loginlib.ui.widget.RequestStatusLayout;
import com.bratarel.loginlib.util.InputMethodUtil;

import java.util.ArrayList;
import java.util.Map;

public class SDKArticleFragment extends BaseUiFragment {

    public static final String TAG = "SDKArticleFragment";
    protected static final String BUNDLE_KEY_TITLE = "title";
    protected static final String BUNDLE_KEY_APPLICATION = "application";
    protected static final String BUNDLE_KEY_TYPE = "type";
    protected static final String BUNDLE_KEY_WHITE_TITLE_BAR = "white_title_bar";

    private Handler mHandler = new Handler();

    private String title;
    private String application;
    private String type;
    private boolean useWhiteTitleBar;

    private RequestStatusLayout statusLayout;
    private WebView webView;

    /**
     * The names of these constants are sent as the Code query value. The one exception is
     * AuthRelamName, which requestArticle replaces with a fixed code.
     */
    public static enum ArticleCode {
        RewardpointsDescription, UserAgreement, TermsAndConditions, DayRentRules, LiandouRecharge, UserGuide,
        DepositRecharge, CreditRules, RefundRules, CardRules, RedPacketAgreement,
        FreeDepositDescription1, FreeDepositDescription2, AuthRelamName, Tieredpricing
    }

    /**
     * The values are stored in the arguments Bundle rather than set on fields, so they survive the
     * fragment being recreated by the framework; onCreate copies them back.
     */
    public static SDKArticleFragment newInstance(String title, String application, boolean useWhiteTitleBar, String type) {
        SDKArticleFragment fragment = new SDKArticleFragment();
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_TITLE, title);
        bundle.putString(BUNDLE_KEY_APPLICATION, application);
        bundle.putString(BUNDLE_KEY_TYPE, type);
        bundle.putBoolean(BUNDLE_KEY_WHITE_TITLE_BAR, useWhiteTitleBar);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments every field stays null or false, so the title is empty and no request
        // is made.
        if (args != null) {
            title = args.getString(BUNDLE_KEY_TITLE);
            application = args.getString(BUNDLE_KEY_APPLICATION);
            type = args.getString(BUNDLE_KEY_TYPE);
            useWhiteTitleBar = args.getBoolean(BUNDLE_KEY_WHITE_TITLE_BAR);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        statusLayout = new RequestStatusLayout(getContext());
        statusLayout.setNormalLayoutRes(R.layout.fragment_article);
        statusLayout.setOnRefreshClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestArticle();
            }
        });
        containerView.addView(statusLayout);

        webView = (WebView) statusLayout.findViewById(R.id.webView);

        WebSettings webSettings = webView.getSettings();
        //设置缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 设置默认字符编码
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setJavaScriptEnabled(true);
        // This client decides per link whether the WebView loads the page itself or hands the link
        // to the system.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean handled = false;
                // A link with any scheme other than http or https, for example mailto:, is sent to
                // the system as a VIEW intent and reported as handled, so the WebView does not try
                // to load it. Web links return false and load inside the WebView.
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No installed app handles this scheme; the link is ignored.
                    }
                    handled = true;
                }
                return handled;
            }
        });

        getNavigationBar().setTitleText(title);
        if (useWhiteTitleBar) getNavigationBar().useWhiteBgTheme();
        // requestArticle calls equals on type, so this guard keeps it from running when the
        // arguments are missing.
        if (application != null && type != null) {
            requestArticle();
        }

        InputMethodUtil.hideSoftKeyboard(webView);
        return v;
    }

    private void requestArticle() {
        String params;
        // AuthRelamName is sent with a fixed numeric code instead of its name, and every other
        // type is sent as it stands. For example, type UserGuide with application A gives
        // Application=A&Code=UserGuide&Include=Bodys.
        if (this.type.equals(ArticleCode.AuthRelamName.name())) {
            params = String.format("Application=%s&Code=%s&Include=Bodys", this.application, "32524533");
        } else {
            params = String.format("Application=%s&Code=%s&Include=Bodys", this.application, this.type);
        }

        // The value 2 passed here matches the one given to both error handlers below.
        statusLayout.setStateLoading(2);
        SDKApiClient.getInstance().requestGetArticles(toString(), new ApiCallback<Articles>() {
            @Override
            public void onSuccess(Map<String, String> headers, Articles response) {
                statusLayout.setStateNormal();
                ArrayList<Articles.Data.Article> list = response.data.items;
                // An empty item list still moves the layout to the normal state, which leaves the
                // WebView blank. When several items come back, only the first is rendered.
                if (list.size() > 0) {
                    Articles.Data.Article article = list.get(0);
                    // The body is passed as raw HTML with UTF-8 encoding and no base URL.
                    webView.loadDataWithBaseURL(null, article.body, "text/html", "UTF-8", null);
                }
            }

            @Override
            public void onFailure(int statusCode, Map<String, String> headers, Throwable throwable, String errorMsg) {
                ResponseErrorHandler.handleNetworkFailureError(statusCode, throwable, 2, statusLayout);
            }

            @Override
            public void onApiStatusCode(int statusCode, Map<String, String> headers, String message) {
                ResponseErrorHandler.handleApiStatusError(statusCode, message, 2, statusLayout);
            }
        }, params);
    }
}
