/*
 * Hosts the article screen. The static launchFrom overloads pack a title, an application, an
 * article type and a title-bar flag into Intent extras. onCreate reads them back and hands them to
 * a SDKArticleFragment shown full screen. The literal keys written by launchFrom must stay equal
 * to the fragment's BUNDLE_KEY constants, because onCreate reads the extras with those constants.
 */
package com.bratarel.loginlib.ui.article;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.ui.BaseActivity;

public class SDKArticleActivity extends BaseActivity {

    /**
     * The enum overloads send the constant's name through toString. The shorter overloads take the
     * application from the LoginLibrary singleton and default to the non-white title bar.
     */
    public static void launchFrom(Context context, String title, SDKArticleFragment.ArticleCode type) {
        launchFrom(context, title, LoginLibrary.getInstance().sApplication, false, type.toString());
    }

    public static void launchFrom(Context context, String title, String type) {
        launchFrom(context, title, LoginLibrary.getInstance().sApplication, false, type);
    }

    public static void launchFrom(Context context, String title, boolean useWhiteTitleBar, SDKArticleFragment.ArticleCode type) {
        launchFrom(context, title, LoginLibrary.getInstance().sApplication, useWhiteTitleBar, type.toString());
    }

    public static void launchFrom(Context context, String title, String application, boolean useWhiteTitleBar, String type) {
        Intent intent = new Intent(context, SDKArticleActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("application", application);
        intent.putExtra("type", type);
        intent.putExtra("white_title_bar", useWhiteTitleBar);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra(SDKArticleFragment.BUNDLE_KEY_TITLE);
        String application = getIntent().getStringExtra(SDKArticleFragment.BUNDLE_KEY_APPLICATION);
        String type = getIntent().getStringExtra(SDKArticleFragment.BUNDLE_KEY_TYPE);
        // A missing flag falls back to false, which matches the overloads that leave it out.
        boolean useWhiteTitleBar = getIntent().getBooleanExtra(SDKArticleFragment.BUNDLE_KEY_WHITE_TITLE_BAR, false);
        SDKArticleFragment articleFragment = SDKArticleFragment.newInstance(title, application, useWhiteTitleBar, type);
        showFullscreenFragment(articleFragment, SDKArticleFragment.TAG);
    }
}
