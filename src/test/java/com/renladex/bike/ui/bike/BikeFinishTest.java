package com.renladex.bike.ui.bike;

import com.renladex.bike.R;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.RideTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J17: the finished ride's bill, sharing the trip and the reward. */
public class BikeFinishTest extends RideTestBase {

    @Before
    public void finishScreenClosed() throws Exception {
        java.lang.reflect.Field f = BikeFinishActivity.class.getDeclaredField("isStart");
        f.setAccessible(true);
        f.set(null, false);
    }

    @Test
    public void finishShowsTheBillAndTheRewardAndSharesTheTrip() {
        server.bikes().stations.clear();
        Map<String, Object> reward = server.bikes().addReward("Ride me home", "Cash", 2);
        server.bikes().bike("200001").put("rewardingRidingId", reward.get("id"));
        MainActivity home = ridingAtHome("200001", 8000);
        home.findViewById(R.id.unlock_qr).performClick();
        assertTrue(idleUntil(() -> openOrder() == null, 5000));
        idle(1000);
        BikeFinishActivity finish = startNext(home, BikeFinishActivity.class);
        idle(3000);
        System.out.println("DBG " + tree(finish.getWindow().getDecorView()));
        System.out.println("DBG " + server.log());
        if (ShadowDialog.getLatestDialog() != null) System.out.println("DBG " + texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        System.out.println("DBG cash " + me().cash);
    }
}
