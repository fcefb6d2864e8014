package com.renladex.bike.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.bratarel.loginlib.event.SDKEventBus;
import com.renladex.bike.event.WechatEvent;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Opened by the WeChat app with its answer to a share request; the answer is posted as a
 * WechatEvent and the screen closes at once.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        SDKEventBus.getDefault().post(new WechatEvent(resp));
    }
}
