package com.renladex.bike;

import com.bratarel.loginlib.ui.BaseActivity;

/**
 * Base of the app's own screens (the launcher, BaseUiActivity and the screens below it).
 */
public class AppBaseActivity extends BaseActivity {
}
