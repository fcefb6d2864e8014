package com.renladex.bike.ui.station;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.navi.AMapNavi;
import com.renladex.bike.AppTestBase;
import com.renladex.bike.R;
import com.renladex.bike.job.LocationTrackTest;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.bike.BikeFinishActivity;
import com.renladex.bike.ui.bluetooth.BluetoothUnlockTest;
import com.renladex.bike.ui.navi.RouteNaviActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J16: parking the Bluetooth bike 200001 at the station near People's Square. */
public class BikeStationTest extends AppTestBase {

    @After
    public void standInsBack() {
        BluetoothUnlockTest.leaveApp();
    }

    /** Rides bike 200001 and opens the station screen with "finish now". */
    public static BikeStationActivity stationScreen() {
        ActivityController<MainActivity> home = BluetoothUnlockTest.ride200001();
        home.get().findViewById(R.id.unlock_qr).performClick();
        idle(1000);
        return startNext(home.get(), BikeStationActivity.class);
    }

    public static void slide(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, v.getHeight() / 2f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, v.getWidth() - 1, v.getHeight() / 2f, 0));
        idle(1500);
    }

    @Test
    public void walkToTheStationWithNavigationThenSlideToLockThere() {
        BikeStationActivity park = stationScreen();
        AMapLocationClient.setTestLocation(BluetoothUnlockTest.fix(31.2310, 121.4740));
        idle(500);
        Map<String, Object> station = server.bikes().stations.get(0);

        park.findViewById(R.id.btn_map_navi_mode).performClick();
        startNext(park, RouteNaviActivity.class);
        idle(500);
        AMapNavi navi = AMapNavi.getInstance(app());
        assertEquals(1, navi.getNaviType());
        assertEquals((Double) station.get("latitude"), navi.getRouteEnd().getLatitude(), 1e-9);

        slide(park.findViewById(R.id.slide_view));
        assertEquals("Completed", LocationTrackTest.ride().status);
        assertEquals(1, LocationTrackTest.ride().parkedInStation);
        assertEquals("Locked", server.bikes().bike("200001").get("lockStatus"));
        startNext(park, BikeFinishActivity.class);
    }

    @Test
    public void lockingOutsideTheRideAreaIsRefusedOnTheSpot() {
        BikeStationActivity park = stationScreen();
        AMapLocationClient.setTestLocation(BluetoothUnlockTest.fix(31.36, 121.4740));
        idle(500);
        server.log().clear();
        slide(park.findViewById(R.id.slide_view));
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(park.getString(R.string.out_of_scope_dialog_title)));
        assertFalse(server.log().toString().contains("bikeCommands"));
        assertEquals("Confirmed", LocationTrackTest.ride().status);
    }
}
