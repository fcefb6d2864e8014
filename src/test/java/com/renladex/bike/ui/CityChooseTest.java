package com.renladex.bike.ui;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.PlaceRegistry;
import com.renladex.bike.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J39: choose another service city from the home screen. */
public class CityChooseTest extends HomeTestBase {

    @Test
    public void choosingAnotherCityShowsItsRideAreaAndBikes() {
        double lat = 30.2741, lon = 120.1551;
        server.bikes().addArea("Hangzhou", "330100", 2, new double[][]{{lat - .1, lon - .1}, {lat - .1, lon + .1}, {lat + .1, lon + .1}, {lat + .1, lon - .1}});
        server.bikes().addBike("300001", 1, lat + .001, lon, null).put("franchiseeId", 2L);
        PlaceRegistry.addPlace("SH", "Shanghai", "", "Shanghai", LAT, LON);
        MainActivity home = startHome();
        ViewGroup bar = home.findViewById(R.id.navigationBar);
        TextView address = (TextView) bar.getChildAt(bar.getChildCount() - 1);
        assertEquals("S...i", address.getText().toString());
        address.performClick();
        CityChooseActivity choose = startNext(home, CityChooseActivity.class);
        assertEquals("Shanghai", ((TextView) choose.findViewById(R.id.tvCurrentCity)).getText().toString());
        GridView cities = choose.findViewById(R.id.gvCities);
        TextView hangzhou = (TextView) cities.getAdapter().getView(1, null, cities).findViewById(R.id.tvCity);
        assertEquals("Han...hou", hangzhou.getText().toString());
        hangzhou.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.llloginsdk_ok).performClick();
        assertTrue(choose.isFinishing());

        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, shadowOf(choose).getResultCode(), null);
        AMap map = map(home);
        assertTrue(idleUntil(() -> bikeMarker(map, "300001") != null, 5000));
        assertEquals("H...u", address.getText().toString());
        assertTrue(map.getPolygons().get(0).contains(new LatLng(lat, lon)));
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
    }
}
