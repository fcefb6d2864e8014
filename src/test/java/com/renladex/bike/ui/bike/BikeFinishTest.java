/*
 * Two tests end a ride and check the finish screen: one locks bike 200001, ridden 8000 s, with the
 * home screen's button and checks the bill, a reward dialog and sharing to a chat session; the
 * other ends a ride of 8900 s by hand and checks the tiered fee less a coupon against the member's
 * credit.
 */
package com.renladex.bike.ui.bike;

import android.app.Dialog;

import com.renladex.bike.R;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.RideTestBase;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.renladex.bike.wxapi.WXEntryActivity;
import com.bratarel.loginlib.event.SDKEventBus;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import server.BikeApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The finished ride's bill, the reward, sharing the trip. */
public class BikeFinishTest extends RideTestBase {

    @Test
    public void finishShowsTheBillAndTheRewardAndSharesTheTrip() {
        server.bikes().stations.clear();
        Map<String, Object> reward = server.bikes().addReward("Ride me home", "Cash", 2);
        // Links the bike to the reward so that ending this ride earns it; the poll below waits for
        // the member's cash to reach the reward's 2.
        server.bikes().bike("200001").put("rewardingRidingId", reward.get("id"));
        MainActivity home = ridingAtHome("200001", 8000);
        BikeApi.Order ride = openOrder();
        home.findViewById(R.id.unlock_qr).performClick();
        // The order closes on the server first, and only then is the finish screen started, hence
        // the poll and the extra idle.
        assertTrue(idleUntil(() -> openOrder() == null, 5000));
        idle(1000);
        BikeFinishActivity finish = startNext(home, BikeFinishActivity.class);
        assertTrue(idleUntil(() -> me().cash == 2, 5000));
        idle(1000);
        String bill = texts(finish.getWindow().getDecorView());
        // 8000 s falls in the 134th minute, shown as 2 h 14 min, and the fee 10 is five started
        // half hours at 2 each.
        assertTrue(bill, bill.contains("10 paid") && bill.contains("2 h 14 min"));
        Dialog prize = ShadowDialog.getLatestDialog();
        // The reward dialog's text starts with the amount 2 on its own line.
        assertTrue(texts(prize.getWindow().getDecorView()).startsWith("2\n"));
        prize.dismiss();

        finish.findViewById(R.id.share).performClick();
        idle(500);
        ShadowDialog.getLatestDialog().findViewById(R.id.wechat).performClick();
        // Sharing is seen in two places: the order is flagged shared on the server and the request
        // is recorded in WXAPIFactory.SENT.
        assertTrue(idleUntil(() -> ride.shared && !WXAPIFactory.SENT.isEmpty(), 5000));
        SendMessageToWX.Req sent = (SendMessageToWX.Req) WXAPIFactory.SENT.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneSession, sent.scene);
        assertTrue(SDKEventBus.getDefault().isRegistered(finish));
        startNext(finish, WXEntryActivity.class);
    }

    @Test
    public void tieredFeeLessCouponWhenTheLockIsClosedByHand() {
        MainActivity home = ridingAtHome("100001", 8900);
        server.bikes().addCoupon(MOBILE, "Welcome", 1, 30);
        // per ride: 1 per started 30 min up to 2 h, then 2 per started 30 min: 4 + 2
        String panel = texts(home.findViewById(R.id.top_using_view));
        assertTrue(panel, panel.contains("Fee 6"));

        lockedByHand("100001");
        BikeFinishActivity finish = startNext(home, BikeFinishActivity.class);
        idle(1500);
        String bill = texts(finish.getWindow().getDecorView());
        // 8900 s is about 148 min: the four half hours up to 2 h cost 1 each and the started fifth
        // costs 2, so 6; the coupon of 1 leaves 5 paid, which the credit of 10 drops by.
        assertTrue(bill, bill.contains("This ride 6") && bill.contains("5 paid"));
        assertEquals(5, 10 - me().credit, 0);
    }
}
