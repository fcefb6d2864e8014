/*
 * Switches the service city from the home screen. The home helpers, the map helpers and LAT and
 * LON come from HomeTestBase. In the first test a second city, Hangzhou, is seeded with a ride
 * area and one bike; choosing it in the city chooser must redraw the area and show that bike. In
 * the second test the my-location button re-centres the map on the device, or first offers to
 * switch back when the service city is another one.
 */
package com.renladex.bike.ui;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.PlaceRegistry;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.renladex.bike.R;
import com.renladex.bike.map.LocationInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choose another service city from the home screen. */
public class CityChooseTest extends HomeTestBase {

    @Test
    public void choosingAnotherCityShowsItsRideAreaAndBikes() {
        double lat = 30.2741, lon = 120.1551;
        // The ride area is a square 0.1 degree to each side of the Hangzhou point, for franchisee
        // 2 with city code 330100.
        server.bikes().addArea("Hangzhou", "330100", 2, new double[][]{{lat - .1, lon - .1}, {lat - .1, lon + .1}, {lat + .1, lon + .1}, {lat + .1, lon - .1}});
        // The bike sits 0.001 degree north of the centre, inside the area, and carries the area's
        // franchisee id 2.
        server.bikes().addBike("300001", 1, lat + .001, lon, null).put("franchiseeId", 2L);
        PlaceRegistry.addPlace("SH", "Shanghai", "", "Shanghai", LAT, LON);
        MainActivity home = startHome();
        ViewGroup bar = home.findViewById(R.id.navigationBar);
        TextView address = (TextView) bar.getChildAt(bar.getChildCount() - 1);
        // The bar shows the city name shortened: "Shanghai" appears as "S...i", and after the
        // switch "Hangzhou" appears as "H...u".
        assertEquals("S...i", address.getText().toString());
        address.performClick();
        CityChooseActivity choose = startNext(home, CityChooseActivity.class);
        assertEquals("Shanghai", ((TextView) choose.findViewById(R.id.tvCurrentCity)).getText().toString());
        GridView cities = choose.findViewById(R.id.gvCities);
        // The adapter builds the second grid cell by itself; the grid shows Hangzhou there as
        // "Han...hou".
        TextView hangzhou = (TextView) cities.getAdapter().getView(1, null, cities).findViewById(R.id.tvCity);
        assertEquals("Han...hou", hangzhou.getText().toString());
        hangzhou.performClick();
        // Choosing a city asks for confirmation first; accepting it finishes the chooser.
        ShadowDialog.getLatestDialog().findViewById(R.id.llloginsdk_ok).performClick();
        assertTrue(choose.isFinishing());

        // Robolectric does not return results between activities, so the chooser's request and
        // result code are delivered to the home screen by hand.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, shadowOf(choose).getResultCode(), null);
        AMap map = map(home);
        assertTrue(idleUntil(() -> bikeMarker(map, "300001") != null, 5000));
        assertEquals("H...u", address.getText().toString());
        // The first polygon is Hangzhou's area, which holds its centre point.
        assertTrue(map.getPolygons().get(0).contains(new LatLng(lat, lon)));
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
    }

    /** My-location returns the map to me in the service city; in another service city it first offers to switch back. */
    @Test
    public void myLocationOffersToSwitchBackWhenTheServiceCityIsAnother() {
        PlaceRegistry.addPlace("SH", "Shanghai", "", "Shanghai", LAT, LON);
        MainActivity home = startHome();
        AMap map = map(home);
        assertTrue(idleUntil(() -> app().getLastCityInfo() != null, 3000));
        // Moves the camera 0.05 degree north of the device, so the button has a change to undo.
        map.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(LAT + .05, LON)));
        home.findViewById(R.id.btn_map_my_location).performClick();
        idle(200);
        assertEquals(new LatLng(LAT, LON), map.getCameraPosition().target);
        // While the device is in the service city, the camera returns with no dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof CommonDialog);

        // The service city becomes Hangzhou while the device stays in Shanghai.
        app().setServiceCityInfo(new LocationInfo("Hangzhou", "330100"));
        home.findViewById(R.id.btn_map_my_location).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("You are in another city. Switch to it?"));
        ShadowDialog.getLatestDialog().findViewById(R.id.llloginsdk_ok).performClick();
        // Accepting switches the service city back to the device's city, code 310100, and the
        // Shanghai area is drawn again.
        assertEquals("310100", app().getServiceCityInfo().getCityCode());
        assertTrue(idleUntil(() -> !map.getPolygons().isEmpty() && map.getPolygons().get(0).contains(new LatLng(LAT, LON)), 3000));
    }
}
