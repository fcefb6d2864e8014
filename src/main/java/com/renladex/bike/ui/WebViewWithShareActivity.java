/*
 * Shows a web page with a share button in the navigation bar and sends the page to WeChat. The
 * static launcher packs the base web view extras together with a share URL, title and description
 * into an Intent. onCreate reads the three share strings back into fields before it wires the
 * button, so they are in place by the time any share runs. Tapping the button opens a share
 * dialog, and its two callbacks both call share, passing different WeChat scenes.
 */
package com.renladex.bike.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.renladex.bike.R;
import com.renladex.bike.ui.dialog.ShareDialog;
import com.renladex.bike.util.BitmapUtil;
import com.renladex.bike.webplugin.WebViewActivity;
import com.renladex.bike.webplugin.WebViewIntentExtras;
import com.bratarel.loginlib.LoginLibrary;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WebViewWithShareActivity extends WebViewActivity {
    public static final String KEY_SHARE_URL = "share_url";
    public static final String KEY_SHARE_TITLE = "share_title";
    public static final String KEY_SHARE_DESCRIPTION = "share_description";

    private String shareUrl;
    private String shareTitle;
    private String shareDescription;
    private ShareDialog shareDialog;

    /**
     * Starts this activity from any Context; the share values travel as plain string extras under
     * the KEY_ constants, and any of them may be null.
     */
    public static void launchForm(
            Context context, String shareUrl, String shareTitle, String shareDescription,
            WebViewIntentExtras webViewIntentExtras) {
        Intent intent = new Intent(context, WebViewWithShareActivity.class);
        // The base web view settings go under a literal key, not under one of the constants
        // declared in this class.
        intent.putExtra("web_view_intent_extras", webViewIntentExtras);
        intent.putExtra(KEY_SHARE_URL, shareUrl);
        intent.putExtra(KEY_SHARE_TITLE, shareTitle);
        intent.putExtra(KEY_SHARE_DESCRIPTION, shareDescription);
        context.startActivity(intent);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra leaves the field null; that null is later copied into the WeChat message
        // unchanged.
        shareUrl = getIntent().getStringExtra(KEY_SHARE_URL);
        shareTitle = getIntent().getStringExtra(KEY_SHARE_TITLE);
        shareDescription = getIntent().getStringExtra(KEY_SHARE_DESCRIPTION);

        navigationBar.addRightView(getString(R.string.share), v -> {
            // The first dialog callback shares into a WeChat chat session and the second into the
            // WeChat timeline; nothing else differs between them.
            shareDialog = ShareDialog.show(getSupportFragmentManager(), (v1) -> {
                share(SendMessageToWX.Req.WXSceneSession);
            }, v2 -> {
                share(SendMessageToWX.Req.WXSceneTimeline);
            });
        });
    }

    private void share(int scene) {
        //init webpage object
        WXWebpageObject webpage = new WXWebpageObject();
        // The page URL is attached only when the login library reports a signed-in user; otherwise
        // the webpage object keeps its default URL.
        if (LoginLibrary.getInstance().isUserSignedIn() == true) {
            webpage.webpageUrl = shareUrl;
        }
        //init msg
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareTitle;
        msg.description = shareDescription;
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_share);
        // The thumbnail bytes are taken from the bitmap before it is recycled, so this conversion
        // must stay ahead of the recycle call.
        msg.thumbData = BitmapUtil.Bitmap2Bytes(bmp);
        bmp.recycle();
        //init req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Every request carries the same fixed transaction string, so a response cannot be matched
        // to one particular share by this value.
        req.transaction = "1";
        req.message = msg;
        req.scene = scene;

        //launch share
        IWXAPI api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", true);
        // A new API handle is created for each share, with signature checking turned on by the
        // third argument.
        api.sendReq(req);
    }
}
