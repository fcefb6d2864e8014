/*
 * Invite-friends screen that shows a promotional tip, shares an invite link over WeChat and opens
 * a QR code screen. On creation it requests the "CouponRelatedMessageGroup" ad group and puts the
 * first ad title of the group positioned "MessgeInInvitation" into the tip view. The share buttons
 * build a webpage message with the user's invite link, a nickname title and the launcher icon as
 * thumbnail, and send it to either the timeline or a chat. The activity registers on SDKEventBus
 * in onCreate and unregisters in onDestroy so that onEvent can receive WechatEvent share results.
 */
package com.renladex.bike.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.AdGroupsResponse;
import com.renladex.bike.event.WechatEvent;
import com.renladex.bike.model.request.AdGroup;
import com.renladex.bike.model.response.Ads;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.ListUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 邀请朋友
 */
public class InviteActivity extends BaseUiActivity {
    /**
     * Filled in by the view binding; its text is replaced by the ad title when one is found.
     */
    @BindView(R.id.tvInvitationTip)
    TextView mTVInvitationTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        ButterKnife.bind(this);
        // Registration lets onEvent receive WechatEvent results; it is undone in onDestroy.
        SDKEventBus.getDefault().register(this);
        navigationBar.setTitleText(R.string.invite_friend);
        requestMessgeInInvitation();
    }

    @OnClick(R.id.wechatmoments)
    public void onClickWechat() {
        // The button with id wechatmoments posts to the WeChat timeline scene.
        share(SendMessageToWX.Req.WXSceneTimeline);
    }

    @OnClick(R.id.wechat)
    public void onClickWechatMoments() {
        // The button with id wechat sends to a chat session scene.
        share(SendMessageToWX.Req.WXSceneSession);
    }

    @OnClick(R.id.qrCode)
    public void onClickQRCode() {
        QRCodeActivity.Companion.lunchQRCodeActivity(this);
    }

    private void requestMessgeInInvitation() {
        // onErrorResumeNext turns a failed request into an empty stream that simply completes,
        // leaving the tip text as it was.
        ApiClient.requestGetAdGroupsObservable(AdGroup.newInstance("CouponRelatedMessageGroup"))
                .onErrorResumeNext(throwable -> Observable.empty())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AdGroupsResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        DebugLog.w(e.getMessage());
                    }

                    @Override
                    public void onNext(AdGroupsResponse adGroupsResponse) {
                        AdGroupsResponse.Data data = adGroupsResponse.data;
                        // A response without data or items leaves the tip unchanged.
                        if (data == null || data.items == null) {
                            return;
                        }

                        // Only the first group with the matching position is used; the loop stops
                        // there.
                        for (AdGroupsResponse.Data.AdGroup adGroup : data.items) {
                            if ("MessgeInInvitation".equals(adGroup.adPosition)) {
                                processMessageInInvitation(adGroup);
                                break;
                            }
                        }
                    }
                });
    }

    /**
     * 获取并使用邀请好友页顶部广告语
     */
    private void processMessageInInvitation(AdGroupsResponse.Data.AdGroup adGroup) {
        DebugLog.i("processMessageInInvitation");
        ArrayList<Ads> adsList = adGroup.ads;
        if (ListUtil.isEmpty(adsList)) {
            DebugLog.i("ads list is empty");
            return;
        }

        Ads ads = ListUtil.getFirst(adsList);
        if (ads == null) {
            DebugLog.i("ads is null");
            return;
        }

        String tip = ads.data.title;
        runOnUiThread(() -> {
            mTVInvitationTip.setText(tip);
        });
    }

    private void share(int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        // The nickname is read whether or not the user is signed in and is used in both the link
        // and the title.
        String nickName = MainApplication.getApplication().getUserInfo().nickName;
        // The invite link is set only for a signed-in user; otherwise the webpage object is sent
        // without a URL.
        if (LoginLibrary.getInstance().isUserSignedIn()) {
            webpage.webpageUrl = ApiClient.getInviteUrl(LoginLibrary.getInstance().getSignInResponseData().getMemberId() + "", nickName);
        }
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = getResources().getString(R.string.invite_share_title_format, nickName);
        msg.description = getString(R.string.invite_description);
        // The launcher icon is decoded for each share, turned into PNG bytes for the thumbnail and
        // then recycled, since only the bytes are needed.
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        msg.thumbData = Bitmap2Bytes(bmp);
        bmp.recycle();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "1";
        req.message = msg;
        req.scene = scene;
        // A new WXAPI is created for each share, with signature checking turned on by the third
        // argument.
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.sendReq(req);
    }

    public void onEvent(WechatEvent wechatEvent) {
        // The share result arrives here through SDKEventBus; an errCode of 0 is the success code.
        int result = wechatEvent.baseResp.errCode;
        if (result == 0) {
        }
    }

    private byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Checks registration first so that unregister is only called for a registered subscriber.
        if (SDKEventBus.getDefault().isRegistered(this)) {
            SDKEventBus.getDefault().unregister(this);
        }
    }
}
