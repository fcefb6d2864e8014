/*
 * Reuses the web view screen by putting its extras into the launching intent: the charging URL,
 * two flags and the title.
 */
package com.renladex.bike.ui;

import android.os.Bundle;

import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.webplugin.WebViewActivity;
import com.renladex.bike.webplugin.WebViewIntentExtras;

/**
 * Guide page for charging a phone on the bike.
 */
public class BatteryChargingForMobileActivity extends WebViewActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras must be in the intent before super.onCreate runs.
        getIntent().putExtra(INTENT_KEY_EXTRAS, WebViewIntentExtras.newInstance(ApiClient.MOBILE_CHARGE_URL,
                true, false, getString(R.string.phone_charging_title)));
        super.onCreate(savedInstanceState);
    }
}
