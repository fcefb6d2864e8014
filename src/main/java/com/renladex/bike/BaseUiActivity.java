/*
 * Gives subclasses a shared screen frame. onCreate installs a base layout holding a navigation
 * bar, a top progress bar and a content frame, and both setContentView overrides put the
 * subclass's own view inside that frame instead of replacing the window. Subclasses must call
 * super.onCreate before setContentView, because containerView is only found there.
 */
package com.renladex.bike;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.bratarel.loginlib.ui.widget.NavigationBar;

public class BaseUiActivity extends AppBaseActivity {
    protected android.widget.FrameLayout containerView;
    protected NavigationBar         navigationBar;
    protected ProgressBar           topProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the superclass version directly because this class's overrides inflate into
        // containerView, which is still null at this point.
        super.setContentView(R.layout.llloginsdk_ui_base);
        navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        topProgressBar = (ProgressBar) findViewById(R.id.topProgressBar);
        containerView = (android.widget.FrameLayout) findViewById(R.id.llloginsdk_content);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        View.inflate(getContext(), layoutResID , containerView);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void setContentView(View contentView) {
        containerView.addView(contentView);
    }

    public NavigationBar getNavigationBar() {
        return navigationBar;
    }

    public ProgressBar getTopProgressBar() {
        return topProgressBar;
    }
}
