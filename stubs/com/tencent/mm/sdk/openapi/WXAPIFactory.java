// Stand-in for the old WeChat SDK (com.tencent.mm.sdk). There is no WeChat app here: every request
// is recorded in SENT (a test reads it) and sendReq answers false, so nothing is shared or paid and
// no answer comes back unless a test posts one.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WXAPIFactory {
    public static final List<BaseReq> SENT = new CopyOnWriteArrayList<>();

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return req -> {
            SENT.add(req);
            return false;
        };
    }
}
