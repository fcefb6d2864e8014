/*
 * Follows a rider from place search to bike choice on the home screen. A place registered with
 * PlaceRegistry is found by typing into SearchLocationActivity, and the test passes its result
 * back to the home screen by hand to move the camera. The station tab's own map then picks bike
 * 100002, which shows its station and centres the home map. Finally ChooseBikeActivity reloads
 * bikes as its map moves and returns the tapped bike as its result. HomeMapTest reuses
 * searchButton, which finds the navigation bar's search view.
 */
package com.renladex.bike.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.PlaceRegistry;
import com.bratarel.loginlib.ui.widget.NavigationBar;
import com.renladex.bike.R;
import com.renladex.bike.model.response.Bike;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search a place, then choose a bike to see its stations. */
public class SearchAndChooseBikeTest extends HomeTestBase {

    @Test
    public void searchedPlaceMovesTheMapAndAChosenBikeShowsItsStations() {
        // The place search reads PlaceRegistry, so the place must be there before typing;
        // HomeTestBase clears it after each test.
        PlaceRegistry.addPlace("B001", "Jing'an Temple", "1686 Nanjing West Rd", "Shanghai", 31.2235, 121.4452);
        server.bikes().addStation("Nanjing Road", 2, LAT + .0012, LON - .0015, 10);
        MainActivity home = startHome();
        searchButton(home).performClick();
        SearchLocationActivity search = startNext(home, SearchLocationActivity.class);
        ((EditText) search.findViewById(R.id.et_search)).setText("Jing");
        idle(300);
        RecyclerView list = search.findViewById(R.id.rv_location);
        // The list is measured and laid out to 720×1000 by hand, because RecyclerView only creates
        // row views during layout, and texts and getChildAt(0) need them.
        list.measure(0, 0);
        list.layout(0, 0, 720, 1000);
        assertTrue(texts(list).contains("Jing'an Temple"));
        list.getChildAt(0).performClick();
        assertTrue(search.isFinishing());
        // The result is handed back by hand: the request the home screen started is paired with
        // the intent the search set, and delivered with RESULT_OK.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        idle(300);
        // The camera must then sit exactly on the place's coordinates.
        assertEquals(new LatLng(31.2235, 121.4452), map(home).getCameraPosition().target);

        home.findViewById(R.id.rbCheckStation).performClick();
        idle(500);
        // The station entry is a ViewBikeStationFragment with its own map, found as the first
        // MapView in its view tree.
        ViewBikeStationFragment entry = (ViewBikeStationFragment) home.getSupportFragmentManager().findFragmentByTag(ViewBikeStationFragment.TAG);
        AMap entryMap = map(entry.getView());
        assertTrue(idleUntil(() -> bikeMarker(entryMap, "100002") != null, 3000));
        // Tapping 100002 there closes the entry, shows its code in tvSelectedBikeCode and a
        // station marker on the home map, and centres the home camera on LAT - .002, LON + .001.
        entryMap.clickMarker(bikeMarker(entryMap, "100002"));
        assertTrue(idleUntil(() -> HomeMapTest.stationMarker(map(home)) != null, 3000));
        assertFalse(home.findViewById(R.id.viewStationsEntry).isShown());
        assertEquals("100002", ((TextView) home.findViewById(R.id.tvSelectedBikeCode)).getText().toString());
        assertEquals(new LatLng(LAT - .002, LON + .001), map(home).getCameraPosition().target);

        home.findViewById(R.id.tvChangeBike).performClick();
        idle(300);
        home.findViewById(R.id.rlChooseBikeEntry).performClick();
        ChooseBikeActivity choose = startNext(home, ChooseBikeActivity.class);
        // ChooseBikeActivity's map lives in the view mapView.
        AMap chooseMap = map(choose.findViewById(R.id.mapView));
        assertTrue(idleUntil(() -> bikeMarker(chooseMap, "200001") != null, 3000));
        // bikes are fetched anew once the map has moved over 500 m, however many moves that takes
        server.log().clear();
        // Each step adds 0.003° of latitude, about 333 m, so no single move passes 500 m but the
        // second brings the total to about 667 m; the log was cleared first, so a bikes request
        // seen below was caused by these moves.
        for (int i = 1; i <= 3; i++) chooseMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(LAT + .003 * i, LON)));
        assertTrue(idleUntil(() -> server.log().toString().contains("GET /bike/api/bikes?"), 3000));
        // Moving back to the start brings 200001 back among the loaded bikes before it is tapped.
        chooseMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(LAT, LON)));
        assertTrue(idleUntil(() -> bikeMarker(chooseMap, "200001") != null, 3000));
        // Tapping a bike marker finishes ChooseBikeActivity with that bike as a parcelable extra
        // under INTENT_KEY_SELECTED_BIKE.
        chooseMap.clickMarker(bikeMarker(chooseMap, "200001"));
        assertTrue(choose.isFinishing());
        Intent chosen = shadowOf(choose).getResultIntent();
        assertEquals("200001", ((Bike) chosen.getParcelableExtra(ChooseBikeActivity.INTENT_KEY_SELECTED_BIKE)).code);
    }

    /** The search button the home screen puts at the left of its navigation bar. */
    static View searchButton(Activity home) {
        // The search view has no id, so it is taken from the bar's direct children as the TextView
        // laid out left and vertically centred; the cast expects FrameLayout params on each child
        // that gets that far.
        NavigationBar bar = home.findViewById(R.id.navigationBar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            View v = bar.getChildAt(i);
            if (v instanceof TextView && v.getId() == View.NO_ID && ((FrameLayout.LayoutParams) v.getLayoutParams()).gravity == (Gravity.LEFT | Gravity.CENTER_VERTICAL)) return v;
        }
        // A missing button fails the calling test here, not later with a click on null.
        throw new AssertionError("no search button");
    }
}
