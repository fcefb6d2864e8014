/*
 * Confirmation screen shown after a deposit is paid. Its bottom button closes it. On create it
 * requests the articles with the deposit-success code and shows the matching article's HTML body
 * as a tip. If the request fails or no article matches, the tip view keeps its layout text.
 */
package com.renladex.bike.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.util.StringUtil;
import com.jakewharton.rxbinding.view.RxView;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.response.Articles;
import com.bratarel.loginlib.util.ListUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class RechargeSuccessActivity extends BaseUiActivity {

    /**
     * This code is both sent as the request parameter and used to pick the article out of the
     * response.
     */
    private static final String REQUEST_TIPS_CODE = "DepositSuccessWarmPrompt";//交押金后

    TextView mTVWarmTips;

    public static void launchFrom(Context context) {
        Intent i = new Intent(context, RechargeSuccessActivity.class);
        context.startActivity(i);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_success);

        navigationBar.setTitleText(R.string.P2_0_S3_2);
        navigationBar.useWhiteBgTheme();

        // throttleFirst ignores repeat taps within 800 ms of the first, so finish is called once
        // per burst of taps.
        RxView.clicks(findViewById(R.id.btn_bottom))
                .throttleFirst(800, TimeUnit.MILLISECONDS)
                .subscribe(aVoid -> finish());

        mTVWarmTips = (TextView) findViewById(R.id.tvWarmTips);
        requestWarmTips();
    }

    /**
     * 获取温馨提示
     */
    private void requestWarmTips() {
        // The activity's toString() is passed as the first argument, and the parameters built by
        // getParams_2 as the last.
        ApiClient.requestGetArticles(toString(), new ApiCallback<Articles>() {
            @Override public void onSuccess(Map<String, String> headers, Articles response) {
                if (response == null || response.data == null) return;
                ArrayList<Articles.Data.Article> items = response.data.items;
                if (ListUtil.isEmpty(items)) return;

                Articles.Data.Article article = null;
                for (Articles.Data.Article atc : items) {
                    // Items that are null or have no code are skipped, so the comparison below
                    // never reads a missing code.
                    if (atc == null || TextUtils.isEmpty(atc.code)) continue;
                    // Codes are compared case-insensitively, and the first matching item is used.
                    if (REQUEST_TIPS_CODE.toLowerCase().equals(atc.code.toLowerCase())) {
                        article = atc;
                        break;
                    }
                }

                if (article == null || TextUtils.isEmpty(article.body)) return;
                final String tips = article.body;
                // The view is updated through runOnUiThread so the text is set on the main thread
                // whatever thread the callback runs on.
                runOnUiThread(() -> mTVWarmTips.setText(Html.fromHtml(tips)));
            }

            // Failures and status-code callbacks do nothing, so the screen just keeps its default
            // tip.
            @Override public void onFailure(int statusCode, Map<String, String> headers, Throwable throwable,
                    String errorResponse) {
            }

            @Override public void onApiStatusCode(int statusCode, Map<String, String> headers, String responseJson) {
            }
        }, getParams_2());
    }

    /**
     * Puts the article code and the application name into a map and turns it into the string form
     * the request takes.
     */
    private String getParams_2() {
        final Map<String, Object> map = new HashMap<>();
        map.put("code", REQUEST_TIPS_CODE);
        map.put("application", "Bike");
        return StringUtil.mapToString(map);
    }
}
