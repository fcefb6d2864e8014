/*
 * Tests of parking at a station, with helpers FineTest reuses: stationScreen rides bike 200001 and
 * opens the station screen, slide drags the slide-to-lock control, and dialogTexts reads the top
 * dialog. Each test moves the test location and slides, then checks the dialog, the order's status
 * and the bike's lock on the server. A no-parking spot and a point outside the area are refused, a
 * point at the station completes, and a point away from it needs the portage fee paid first. After
 * each test the app state and PayTask's answer are reset.
 */
package com.renladex.bike.ui.station;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.navi.AMapNavi;
import com.renladex.bike.AppTestBase;
import com.renladex.bike.R;
import com.renladex.bike.job.LocationTrackTest;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.PortagePayActivity;
import com.renladex.bike.ui.bike.BikeFinishActivity;
import com.renladex.bike.ui.bluetooth.BluetoothUnlockTest;
import com.renladex.bike.ui.navi.RouteNaviActivity;
import com.renladex.bike.ui.user.WalletTest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import server.BikeApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Parking the Bluetooth bike 200001 at the station near People's Square. */
public class BikeStationTest extends AppTestBase {

    @After
    public void standInsBack() {
        BluetoothUnlockTest.leaveApp();
        // Resets PayTask's answer, which one test sets to paid.
        PayTask.answerPaid(false);
    }

    /** Rides bike 200001 and opens the station screen with "finish now". */
    public static BikeStationActivity stationScreen() {
        ActivityController<MainActivity> home = BluetoothUnlockTest.ride200001();
        // During a ride the same button leads to the station screen.
        home.get().findViewById(R.id.unlock_qr).performClick();
        idle(1000);
        return startNext(home.get(), BikeStationActivity.class);
    }

    public static void slide(View v) {
        long t = SystemClock.uptimeMillis();
        // Down at the left edge and up at the right edge 300 ms later, halfway up the view, so the
        // slider is dragged its full width.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, v.getHeight() / 2f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, v.getWidth() - 1, v.getHeight() / 2f, 0));
        idle(1500);
    }

    /** Texts of the dialog on top. */
    public static String dialogTexts() {
        // Unlike BluetoothUnlockTest's version, this one assumes a dialog has been shown.
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    @Test
    public void walkToTheStationWithNavigationThenSlideToLockThere() {
        BikeStationActivity park = stationScreen();
        // the metro entrance is a no-parking area: the lock is refused with the app's dialog
        AMapLocationClient.setTestLocation(BluetoothUnlockTest.fix(31.2274, 121.4707));
        idle(500);
        slide(park.findViewById(R.id.slide_view));
        assertTrue(dialogTexts().contains(park.getString(R.string.forbidden_area_dialog_title)));
        // The refused lock leaves the ride open.
        assertEquals("Confirmed", LocationTrackTest.ride().status);
        ShadowDialog.getLatestDialog().dismiss();

        AMapLocationClient.setTestLocation(BluetoothUnlockTest.fix(31.2310, 121.4740));
        idle(500);
        // The first station is the one the navigation route is checked to end at.
        Map<String, Object> station = server.bikes().stations.get(0);

        park.findViewById(R.id.btn_map_navi_mode).performClick();
        startNext(park, RouteNaviActivity.class);
        idle(500);
        AMapNavi navi = AMapNavi.getInstance(app());
        assertEquals(1, navi.getNaviType());
        // Navigation ends at the station's latitude, compared to within 1e-9.
        assertEquals((Double) station.get("latitude"), navi.getRouteEnd().getLatitude(), 1e-9);

        slide(park.findViewById(R.id.slide_view));
        assertEquals("Completed", LocationTrackTest.ride().status);
        // The order records that it ended in a station.
        assertEquals(1, LocationTrackTest.ride().parkedInStation);
        assertEquals("Locked", server.bikes().bike("200001").get("lockStatus"));
        startNext(park, BikeFinishActivity.class);
    }

    @Test
    public void lockingOutsideTheRideAreaIsRefusedOnTheSpotAndAwayFromAStationUntilThePortageFeeIsPaid() throws Exception {
        BikeStationActivity park = stationScreen();
        AMapLocationClient.setTestLocation(BluetoothUnlockTest.fix(31.36, 121.4740));
        idle(500);
        // Cleared so the check below sees only requests made by this slide.
        server.log().clear();
        slide(park.findViewById(R.id.slide_view));
        assertTrue(dialogTexts().contains(park.getString(R.string.out_of_scope_dialog_title)));
        // No lock command reaches the server: the refusal is made in the app.
        assertFalse(server.log().toString().contains("bikeCommands"));
        assertEquals("Confirmed", LocationTrackTest.ride().status);
        ShadowDialog.getLatestDialog().findViewById(R.id.llloginsdk_ok).performClick();

        // back in the area, 300 m from the station: the portage fee the screen states is paid first
        AMapLocationClient.setTestLocation(BluetoothUnlockTest.fix(31.2340, 121.4740));
        idle(500);
        slide(park.findViewById(R.id.slide_view));
        assertTrue(dialogTexts().contains(park.getString(R.string.no_bike_station_portage_title)));
        assertEquals("Confirmed", LocationTrackTest.ride().status);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvCancel).performClick();
        PortagePayActivity pay = startNext(park, PortagePayActivity.class);
        idle(500);
        pay.findViewById(R.id.cbResearch1).performClick();
        PayTask.answerPaid(true);
        // The last payment id before paying lets paymentServiceConfirms tell the payment this
        // click makes.
        String before = server.lastPaymentId();
        pay.findViewById(R.id.btn_bottom).performClick();
        WalletTest.paymentServiceConfirms(before);
        // The pay screen closes once the payment is confirmed.
        assertTrue(idleUntil(pay::isFinishing, 5000));

        // the paid fee lets the ride end there, as its fine
        slide(park.findViewById(R.id.slide_view));
        BikeApi.Order ride = LocationTrackTest.ride();
        assertEquals("Completed", ride.status);
        Map<String, Object> fee = server.member(LocationTrackTest.MOBILE).fines.get(0);
        // The paid portage fee becomes the member's first fine, of 5, and the completed order
        // points to it.
        assertEquals(fee.get("id"), ride.fineId);
        assertEquals(5.0, (Double) fee.get("amount"), 0);
        startNext(park, BikeFinishActivity.class);
    }
}
