package com.renladex.bike.ui.home;

import com.renladex.bike.R;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.RideTestBase;
import com.renladex.bike.ui.bike.BikeFinishActivity;

import org.junit.Test;

import server.BikeApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The ride panel's timer and fee, and the lock command that ends the ride. */
public class RidePanelTest extends RideTestBase {

    @Test
    public void panelCountsTheRideAndTheLockCommandEndsIt() throws Exception {
        server.bikes().stations.clear();
        MainActivity home = ridingAtHome("200001", 8000);
        BikeApi.Order ride = openOrder();
        String panel = texts(home.findViewById(R.id.top_using_view));
        // 8000 s in the 134th minute; e-bikes cost 2 per started 30 min: 5 units
        assertTrue(panel, panel.contains("200001") && panel.contains("134 min") && panel.contains("Fee 10"));
        screenshot(home, "riding"); // draws the panel's labelled fields

        home.findViewById(R.id.unlock_qr).performClick();
        assertTrue(idleUntil(() -> openOrder() == null, 5000));
        assertEquals("Completed", ride.status);
        assertEquals(10.0, (Double) ride.bill.get("amount"), 0);
        assertEquals(true, server.bikes().bike("200001").get("isLocked"));
        idle(1000);
        startNext(home, BikeFinishActivity.class);
    }
}
