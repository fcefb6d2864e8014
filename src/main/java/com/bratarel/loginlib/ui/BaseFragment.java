/*
 * Base fragment for the login screens. When a subclass returns a layout resource from layoutId,
 * onCreateView inflates it into rootView and then calls afterViews so the subclass can bind its
 * widgets, and findViewById searches rootView. Resume and pause report page start and end to the
 * analytics agent under the class's simple name, and onDestroy cancels pending API requests tagged
 * with this fragment's toString. Helpers swap fragments into the activity's content area and
 * forward loading-dialog calls to the hosting BaseActivity.
 */
package com.bratarel.loginlib.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.util.ViewUtil;
import com.umeng.analytics.MobclickAgent;

public class BaseFragment extends Fragment {
    /**
     * Computed per instance from the runtime class, so each subclass is reported under its own
     * name, for example "LoginFragment".
     */
    private String className = getClass().getSimpleName();
    protected View rootView;

    public View getRootView() {
        return rootView;
    }

    public BaseFragment() {

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // -1 means "no layout": rootView stays null and null is returned. Subclasses that override
        // onCreateView, as BaseUiFragment does, never reach this path.
        if (layoutId() != -1) {
            // Inflated with a null parent, so the XML root's layout params are not resolved
            // against the container.
            rootView = inflater.inflate(layoutId(), null);
            afterViews();
        }
        return rootView;
    }

    protected int layoutId() {
        return -1;
    }

    protected void afterViews() { }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(className);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(className);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // toString serves as the request tag, so calls started under this fragment's tag are
        // cancelled once it is destroyed.
        SDKApiClient.getInstance().cancelAll(toString());
    }

    public void replaceFullscreenFragment(Fragment newFragment, String tag) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Replace the contents of the container with the new fragment
        ft.replace(android.R.id.content, newFragment, tag);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Complete the changes added above
        ft.commitAllowingStateLoss();
    }

    public void pushFragmentToStack(Fragment newFragment, String tag, String name) {
        pushFragmentToStack(newFragment, tag, name, FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
    }

    public void pushFragmentToStack(Fragment newFragment, String tag, String name, int transition) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Replace the contents of the container with the new fragment
        ft.replace(android.R.id.content, newFragment, tag);
        ft.setTransition(transition);
        // Callers pass a back-stack name so the stack can later be popped to that entry;
        // LoginFragment passes its BACK_STATE_NAME.
        ft.addToBackStack(name);
        ft.commitAllowingStateLoss();
    }
    public void showLoadingDialog(Context context) {
        // The cast requires a BaseActivity host. A detached fragment has no activity, so the call
        // is skipped.
        if(getActivity() != null){
            ((BaseActivity)getActivity()).showLoadingDialog(context);
        }
    }
    public void dismisLoading() {
        if(getActivity() != null){
            ((BaseActivity)getActivity()).dismisLoading();
        }
    }
    protected <T extends View> T findViewById(int id) {
        // rootView is set only when layoutId supplies a layout, so call this after onCreateView.
        return ViewUtil.findViewById(rootView, id);
    }
}
