/*
 * Builds a shared screen frame. onCreateView inflates a base layout holding a navigation bar, a
 * top progress bar and a content FrameLayout, and stores them so subclasses can inflate their own
 * content into containerView after calling super.
 */
package com.bratarel.loginlib.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.renladex.bike.R;
import com.bratarel.loginlib.ui.widget.NavigationBar;

public abstract class BaseUiFragment extends BaseFragment {

    protected NavigationBar navigationBar;
    protected ProgressBar topProgressBar;
    protected FrameLayout containerView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.llloginsdk_ui_base, container, false);
        navigationBar = (NavigationBar) v.findViewById(R.id.navigationBar);
        topProgressBar = (ProgressBar) v.findViewById(R.id.topProgressBar);
        // Subclasses inflate their screens into this container, so super.onCreateView must run
        // before they touch it.
        containerView = (FrameLayout) v.findViewById(R.id.llloginsdk_content);
        return v;
    }

    public NavigationBar getNavigationBar() {
        return navigationBar;
    }

    public ProgressBar getTopProgressBar() {
        return topProgressBar;
    }
}
