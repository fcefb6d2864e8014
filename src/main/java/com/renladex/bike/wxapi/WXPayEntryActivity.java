package com.renladex.bike.wxapi;

/**
 * Opened by the WeChat app with its answer to a payment request, which is handled as a share's.
 */
public class WXPayEntryActivity extends WXEntryActivity {
}
