package com.bratarel.loginlib.ui;

import android.Manifest;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;

import com.bratarel.loginlib.ui.widget.LoadingDialog;
import com.bratarel.loginlib.util.PermissionUtil;

/** Base of the library's screens: loading dialog, full-screen fragments, camera permission. */
public class BaseActivity extends ClearFocusActivity {
    private LoadingDialog loadingDialog;

    public Context getContext() {
        return this;
    }

    public void showLoadingDialog(Context context) {
        if (isFinishing() || (loadingDialog != null && loadingDialog.isShowing())) return;
        loadingDialog = new LoadingDialog(context);
        loadingDialog.show();
    }

    /** As above; with views given (e.g. the title bar buttons), touches outside the dialog still reach the screen. */
    public void showLoadingDialog(Context context, boolean cancelable, View... usableViews) {
        showLoadingDialog(context);
        if (loadingDialog == null) return;
        loadingDialog.setCancelable(cancelable);
        if (usableViews.length > 0 && loadingDialog.getWindow() != null) {
            loadingDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        }
    }

    public void dismisLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
    }

    /** Replaces the whole content area with the fragment. */
    public void showFullscreenFragment(Fragment fragment, String tag) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(android.R.id.content, fragment, tag);
        ft.commitAllowingStateLoss();
    }

    public void checkCameraPermission() {
        PermissionUtil.requestPermission(this, Manifest.permission.CAMERA, PermissionUtil.PERMISSION_REQUEST_CODE_CAMERA);
    }

    /** True when location may be used; otherwise asks for it and returns false. */
    public boolean checkLocationPermission() {
        if (!PermissionUtil.shouldCheckSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) return true;
        PermissionUtil.requestPermission(this, Manifest.permission.ACCESS_FINE_LOCATION, PermissionUtil.PERMISSION_REQUEST_CODE_LOCATION);
        return false;
    }

    @Override
    protected void onDestroy() {
        dismisLoading();
        super.onDestroy();
    }
}
