package com.renladex.bike.ui.bike;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.renladex.bike.R;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.RideTestBase;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Map;

import server.BikeApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J17: the finished ride's bill, the reward, sharing the trip. */
public class BikeFinishTest extends RideTestBase {

    @Before
    public void nothingSent() throws Exception {
        WXAPIFactory.SENT.clear();
        // FileProvider keeps the folders of the first test in the JVM; each test has its own.
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @Test
    public void finishShowsTheBillAndTheRewardAndSharesTheTrip() {
        server.bikes().stations.clear();
        Map<String, Object> reward = server.bikes().addReward("Ride me home", "Cash", 2);
        server.bikes().bike("200001").put("rewardingRidingId", reward.get("id"));
        MainActivity home = ridingAtHome("200001", 8000);
        BikeApi.Order ride = openOrder();
        home.findViewById(R.id.unlock_qr).performClick();
        assertTrue(idleUntil(() -> openOrder() == null, 5000));
        idle(1000);
        BikeFinishActivity finish = startNext(home, BikeFinishActivity.class);
        assertTrue(idleUntil(() -> me().cash == 2, 5000));
        idle(1000);
        String bill = texts(finish.getWindow().getDecorView());
        assertTrue(bill, bill.contains("10 paid") && bill.contains("2 h 14 min"));
        Dialog prize = ShadowDialog.getLatestDialog();
        assertTrue(texts(prize.getWindow().getDecorView()).startsWith("2\n"));
        prize.dismiss();

        finish.findViewById(R.id.share).performClick();
        idle(500);
        ShadowDialog.getLatestDialog().findViewById(R.id.wechat).performClick();
        assertTrue(idleUntil(() -> ride.shared && !WXAPIFactory.SENT.isEmpty(), 5000));
        SendMessageToWX.Req sent = (SendMessageToWX.Req) WXAPIFactory.SENT.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneSession, sent.scene);
    }

    @Test
    public void tieredFeeLessCouponWhenTheLockIsClosedByHand() throws Exception {
        MainActivity home = ridingAtHome("100001", 8900);
        server.bikes().addCoupon(MOBILE, "Welcome", 1, 30);
        // per ride: 1 per started 30 min up to 2 h, then 2 per started 30 min: 4 + 2
        String panel = texts(home.findViewById(R.id.top_using_view));
        assertTrue(panel, panel.contains("Fee 6"));

        lockedByHand("100001");
        BikeFinishActivity finish = startNext(home, BikeFinishActivity.class);
        idle(1500);
        String bill = texts(finish.getWindow().getDecorView());
        assertTrue(bill, bill.contains("This ride 6") && bill.contains("5 paid"));
        assertEquals(5, 10 - me().credit, 0);

        // the rider photographs the parked bike for the next rider
        finish.findViewById(R.id.take_photo).performClick();
        UpLoadBikeActivity upload = startNext(finish, UpLoadBikeActivity.class);
        upload.findViewById(R.id.iv_photo).performClick();
        Intent camera = shadowOf(upload).getNextStartedActivityForResult().intent;
        Uri target = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = new FileOutputStream(new File(upload.getExternalCacheDir(), target.getPath().substring(1)))) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(upload).receiveResult(camera, Activity.RESULT_OK, null);
        idle(2000);
        System.out.println("DBG " + target + " " + upload.getExternalCacheDir() + " " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " " + upload.findViewById(R.id.btn_bottom).isEnabled());
        assertTrue(idleUntil(() -> upload.findViewById(R.id.btn_bottom).isEnabled(), 5000));
        upload.findViewById(R.id.btn_bottom).performClick();
        idle(2000);
        System.out.println("DBG " + server.log().subList(server.log().size() - 3, server.log().size()) + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(idleUntil(() -> server.bikes().bike("100001").get("photoUrl") != null && upload.isFinishing(), 5000));
    }
}
