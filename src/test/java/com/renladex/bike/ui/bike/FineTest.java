/*
 * Runs one scenario across several screens, reusing the station, Bluetooth and verification test
 * helpers. Bike 200001 is ridden and locked with the slider at a point outside the area while the
 * server allows finishing out of scope; the fine, the balance and the bill are checked. The
 * portage fee screen then refuses payment for the ended ride, and the fine is appealed with one
 * uploaded photo that the server records as a refund.
 */
package com.renladex.bike.ui.bike;

import android.view.View;
import android.view.ViewGroup;

import com.amap.api.location.AMapLocationClient;
import com.renladex.bike.AppTestBase;
import com.renladex.bike.R;
import com.renladex.bike.job.LocationTrackTest;
import com.renladex.bike.ui.PortagePayActivity;
import com.renladex.bike.ui.bluetooth.BluetoothUnlockTest;
import com.renladex.bike.ui.station.BikeStationActivity;
import com.renladex.bike.ui.station.BikeStationTest;
import com.renladex.bike.ui.user.VerificationTest;

import org.junit.After;
import org.junit.Test;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A fine for parking outside the area is charged with the ride, then appealed; the portage fee is for a ride going on. */
public class FineTest extends AppTestBase {

    @After
    public void standInsBack() {
        // leaveApp closes the home screen and resets the location, jobs and bike manager that
        // other tests share.
        BluetoothUnlockTest.leaveApp();
    }

    @Test
    public void aFineChargedWithTheRideIsAppealedWithAPhoto() throws Exception {
        // Without this setting the same out-of-area lock is refused on the spot, as
        // BikeStationTest checks; with it the ride ends and a fine is charged.
        server.bikes().settings.put("allowFinishOrderOutofScope", true);
        BikeStationActivity park = BikeStationTest.stationScreen();
        AMapLocationClient.setTestLocation(BluetoothUnlockTest.fix(31.36, 121.4740));
        idle(500);
        BikeStationTest.slide(park.findViewById(R.id.slide_view));
        BikeFinishActivity finish = startNext(park, BikeFinishActivity.class);
        idle(1000);
        // The map is taken from the server's list and read again after the appeal, so its status
        // there shows the change the appeal makes.
        Map<String, Object> fine = server.member(LocationTrackTest.MOBILE).fines.get(0);
        // charged from the balance with the ride: 2 for the ride and 20 for parking outside the area
        assertEquals("Paid", fine.get("status"));
        // From a credit of 10, 2 for the ride plus 20 for the fine leaves -12.
        assertEquals(10 - 22, server.member(LocationTrackTest.MOBILE).credit, 0);
        assertTrue(texts(finish.getWindow().getDecorView()).contains("22 paid"));

        // once the ride has ended there is no portage fee to pay for it
        PortagePayActivity.launchFrom(finish, true);
        PortagePayActivity pay = startNext(finish, PortagePayActivity.class);
        idle(500);
        assertEquals(View.GONE, pay.findViewById(R.id.llResearch).getVisibility());
        pay.findViewById(R.id.btn_bottom).performClick();
        // The server answers that the order is already finished, and the app shows that in a
        // dialog.
        assertTrue(idleUntil(() -> BikeStationTest.dialogTexts().contains(pay.getString(R.string.portage_pay_order_was_finished)), 5000));

        finish.findViewById(R.id.mistake_park).performClick();
        ApplyDrawbackActivity appeal = startNext(finish, ApplyDrawbackActivity.class);
        ((ViewGroup) appeal.findViewById(R.id.pplPhoto)).getChildAt(0).performClick();
        // The photo pick the app started for a result is answered with a picture; the poll then
        // waits for its upload before the appeal is committed.
        VerificationTest.answerWithPicture(appeal, shadowOf(appeal).getNextStartedActivityForResult().intent);
        assertTrue(idleUntil(() -> server.log().toString().contains("POST /infra/MemberFiles"), 5000));
        idle(1000);
        appeal.findViewById(R.id.btn_commit).performClick();
        assertTrue(idleUntil(() -> !server.bikes().refunds.isEmpty(), 5000));
        Map<String, Object> refund = server.bikes().refunds.get(0);
        // The refund refers to the fine by its id as a string and carries the one uploaded photo.
        assertEquals(String.valueOf(fine.get("id")), refund.get("referenceId"));
        assertEquals(1, ((List<?>) refund.get("photoUrls")).size());
        assertEquals("Refunding", fine.get("status"));
    }
}
