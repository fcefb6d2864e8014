/*
 * Signs in through VerificationTest's helper, opens the invite screen from the drawer, and checks
 * three outputs built from the member's server id and nickname. The first is the web-page link
 * sent through the chat share API. The second is the QR code drawn on QRCodeActivity, decoded back
 * with ZXing. The third is the image file saved under external storage. WXAPIFactory.SENT holds
 * the requests the app sends, and the first one is read as the share.
 */
package com.renladex.bike.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.renladex.bike.AppTestBase;
import com.renladex.bike.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.renladex.bike.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.renladex.bike.ui.user.VerificationTest.MOBILE;
import static com.renladex.bike.ui.user.VerificationTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Invite friends: the member's link shared and as a QR code, saved. */
public class InviteTest extends AppTestBase {

    @Test
    public void inviteLinkIsSharedAndItsQrCodeSaved() throws Exception {
        MainActivity home = signIn();
        // The query every output must end with; it holds the member's server id, so it can only be
        // built after sign-in.
        String link = "inviterId=" + server.member(MOBILE).id + "&nickName=User0002";
        home.findViewById(R.id.tvMyInvite).performClick();
        InviteActivity invite = startNext(home, InviteActivity.class);
        invite.findViewById(R.id.wechat).performClick();
        SendMessageToWX.Req shared = (SendMessageToWX.Req) WXAPIFactory.SENT.get(0);
        // The share must go to a single chat session, as a web page whose URL ends in
        // /bike/signUp.html plus the invite query.
        assertEquals(SendMessageToWX.Req.WXSceneSession, shared.scene);
        assertTrue(((WXWebpageObject) shared.message.mediaObject).webpageUrl.endsWith("/bike/signUp.html?" + link));
        // Sharing starts WXEntryActivity, which is taken off the queue here so the next startNext
        // finds the QR screen.
        startNext(invite, WXEntryActivity.class);

        idle(100);
        invite.findViewById(R.id.qrCode).performClick();
        QRCodeActivity qr = startNext(invite, QRCodeActivity.class);
        ImageView code = qr.findViewById(R.id.image_qr_code);
        // The code image may be set after the screen opens, so the wait holds until the ImageView
        // carries a BitmapDrawable.
        assertTrue(idleUntil(() -> code.getDrawable() instanceof BitmapDrawable, 5000));
        Bitmap bitmap = ((BitmapDrawable) code.getDrawable()).getBitmap();
        // The bitmap's ARGB pixels are copied row by row into one array of width × height entries,
        // the layout RGBLuminanceSource reads; HybridBinarizer turns them black and white for the
        // reader.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        assertTrue(read, read.endsWith(link));

        qr.findViewById(R.id.btnSaveBit).performClick();
        assertEquals(qr.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
        // Saving must write exactly one non-empty file into a Bike folder at the root of external
        // storage, after a toast with the app's save_success string.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Bike").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
    }
}
