package com.renladex.bike.ui;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bratarel.loginlib.ui.BaseFragment;

/**
 * BaseFragment whose layoutId() view is bound with ButterKnife once inflated, and unbound with
 * the view.
 */
public class ButterKnifeBaseFragment extends BaseFragment {
    private Unbinder unbinder;

    @Override
    protected void afterViews() {
        unbinder = ButterKnife.bind(this, rootView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }
}
