package com.renladex.bike.event;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * The WeChat app's answer to a share or payment request.
 */
public class WechatEvent {
    public BaseResp baseResp;

    public WechatEvent(BaseResp baseResp) {
        this.baseResp = baseResp;
    }
}
