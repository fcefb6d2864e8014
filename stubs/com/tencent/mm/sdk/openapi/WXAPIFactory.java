// Stand-in for the old WeChat SDK (com.tencent.mm.sdk). There is no WeChat app here: every request
// is recorded in SENT (a test reads it) and answered as the WeChat app answers, by opening the
// app's answer activity (wxapi.WXPayEntryActivity for a payment, wxapi.WXEntryActivity otherwise)
// with the errCode that a test's own call to answer sets; until then the user cancels (-2), so
// nothing is shared or paid.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WXAPIFactory {
    private static final int CANCELLED = -2;
    public static final List<BaseReq> SENT = new CopyOnWriteArrayList<>();
    private static volatile int sAnswer = CANCELLED;

    public static void answer(int errCode) {
        sAnswer = errCode;
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean sendReq(BaseReq req) {
                SENT.add(req);
                String answerActivity = req instanceof PayReq ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity";
                context.startActivity(new Intent().setClassName(context, context.getPackageName() + answerActivity)
                        .putExtra("errCode", sAnswer).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                BaseResp resp = new BaseResp();
                resp.errCode = intent.getIntExtra("errCode", CANCELLED);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
