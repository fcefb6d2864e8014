package com.bratarel.loginlib.ui;

import android.Manifest;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.bratarel.loginlib.ui.widget.LoadingDialog;
import com.bratarel.loginlib.util.PermissionUtil;

/** Base of the library's screens: loading dialog, full-screen fragments, camera permission. */
public class BaseActivity extends ClearFocusActivity {
    private LoadingDialog loadingDialog;

    public Context getContext() {
        return this;
    }

    public void showLoadingDialog(Context context) {
        if (isFinishing()) return;
        if (loadingDialog == null) loadingDialog = new LoadingDialog(context);
        if (!loadingDialog.isShowing()) loadingDialog.show();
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

    @Override
    protected void onDestroy() {
        dismisLoading();
        super.onDestroy();
    }
}
