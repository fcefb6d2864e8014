/*
 * Checks the home map after startHome has placed the device at LAT, LON and loaded the seed bikes.
 * The first test follows one session: the "me" and bike markers, the station tab and back, a
 * refresh after the server moves a bike, the ride-area polygon behind a help dialog, a tapped bike
 * with its walking route and station, and the list of bikes around. The second checks the order in
 * which back presses act with the drawer open. The third launches without a location fix and
 * checks that search is refused until one arrives. stationMarker and walkRoute pick overlays off
 * the map for these checks.
 */
package com.renladex.bike.ui;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.renladex.bike.R;
import com.renladex.bike.model.response.BikeStation;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home map. */
public class HomeMapTest extends HomeTestBase {

    @Test
    public void mapShowsMeBikesStationsRideAreaAndWalksToAChosenBike() {
        // A second bike and a station are added near the city centre before the screen starts, so
        // its first bike load already includes them.
        server.bikes().addBike("200002", 2, LAT + .001, LON - .00195, "GB00200002");
        server.bikes().addStation("Nanjing Road", 2, LAT + .0012, LON - .0015, 10);
        MainActivity home = startHome();
        AMap map = map(home);
        Marker me = null;
        // The device's own position is the marker titled "me"; it must sit exactly on LAT, LON.
        for (Marker m : map.getMarkers()) if ("me".equals(m.getTitle())) me = m;
        assertEquals(new LatLng(LAT, LON), me.getPosition());
        // 100002 is one of the bikes the server is seeded with; bikeMarker counts only visible
        // markers.
        assertNotNull(bikeMarker(map, "100002"));

        home.findViewById(R.id.rbCheckStation).performClick();
        home.getSupportFragmentManager().executePendingTransactions(); // its map asks for bikes, and is left before they come
        assertTrue(home.findViewById(R.id.viewStationsEntry).isShown());
        home.findViewById(R.id.rbCheckBike).performClick();
        home.getSupportFragmentManager().executePendingTransactions();
        // After switching back to the bike tab, 300 ms of idling lets the station entry hide.
        idle(300);
        assertFalse(home.findViewById(R.id.viewStationsEntry).isShown());
        // Moving 100002 on the server changes nothing on the map until the refresh click fetches
        // bikes again; the wait holds until its marker reports the new position.
        server.bikes().moveBike("100002", LAT - .0005, LON);
        home.findViewById(R.id.map_refresh_container).performClick();
        assertTrue(idleUntil(() -> bikeMarker(map, "100002") != null && bikeMarker(map, "100002").getPosition().equals(new LatLng(LAT - .0005, LON)), 3000));

        // The ride-area button first shows a help dialog, taken as the manager's first fragment;
        // that dialog's button is what draws the area.
        home.findViewById(R.id.btn_ride_area).performClick();
        idle(200);
        DialogFragment help = (DialogFragment) home.getSupportFragmentManager().getFragments().get(0);
        help.getView().findViewById(R.id.button).performClick();
        // The area is one polygon, and a point 0.09° north and 0.09° west of the centre must lie
        // inside it.
        assertTrue(idleUntil(() -> map.getPolygons().size() == 1, 3000));
        assertTrue(map.getPolygons().get(0).contains(new LatLng(LAT + .09, LON - .09)));

        // Tapping bike 200001 asks for a walking route, found by walkRoute as the visible polyline
        // that starts at the device position.
        map.clickMarker(bikeMarker(map, "200001"));
        assertTrue(idleUntil(() -> walkRoute(map) != null, 3000));
        List<LatLng> route = walkRoute(map).getPoints();
        assertEquals(new LatLng(LAT, LON), route.get(0));
        // The route runs from the device to the chosen bike: the first point is LAT, LON and the
        // last is LAT + .001, LON - .002.
        assertEquals(new LatLng(LAT + .001, LON - .002), route.get(route.size() - 1));
        // The chosen bike's code must appear among the top panel's texts, and the station shown
        // must be Nanjing Road, the only station added.
        assertTrue(texts(home.findViewById(R.id.home_top)).contains("200001"));
        assertEquals("Nanjing Road", stationMarker(map).getTitle());

        // The around-bikes sheet is expected to hold exactly one row, and that row names 200002.
        home.findViewById(R.id.rlAroundBikes).performClick();
        idle(200);
        Fragment around = home.getSupportFragmentManager().findFragmentByTag("AroundBikesDialogFragment");
        ViewGroup list = around.getView().findViewById(R.id.llContainer);
        assertEquals(1, list.getChildCount());
        assertTrue(texts(list).contains("200002"));
    }

    /** Back closes an open drawer first; the screen ends only on a second press soon after the first. */
    @Test
    public void backClosesTheDrawerFirstThenLeavesOnlyOnASecondPress() {
        MainActivity home = startHome();
        HomeDrawerTest.toggleDrawer(home);
        // Toasts are cleared so the null check below sees only what this test's presses produce.
        ShadowToast.reset();
        // The first press only closes the drawer; frames lets it slide shut before its state is
        // read, and no exit toast may appear.
        home.onBackPressed();
        frames(home);
        assertFalse(((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
        assertNull(ShadowToast.getLatestToast());
        // The second press only warns, and a third straight after finishes the activity.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    /** Until a fix arrives there is no search; the first fix moves the map there and loads the bikes around it. */
    @Test
    public void withoutALocationFixSearchIsRefusedUntilTheFirstFix() {
        // launchHome does not call at(), so no test location is set, and after 500 ms the app
        // still has no fix.
        MainActivity home = launchHome();
        idle(500);
        // Without a fix, the search click shows a toast and starts no activity for result.
        SearchAndChooseBikeTest.searchButton(home).performClick();
        assertEquals("Location not ready, or a ride is in progress", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivityForResult());

        // The location set now becomes the first fix: the seed bike 100001 loads and the camera
        // centres exactly on LAT, LON.
        at(LAT, LON);
        assertTrue(idleUntil(() -> bikeMarker(map(home), "100001") != null, 5000));
        assertEquals(new LatLng(LAT, LON), map(home).getCameraPosition().target);
        SearchAndChooseBikeTest.searchButton(home).performClick();
        assertEquals(SearchLocationActivity.class.getName(), shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /**
     * Returns the first visible marker whose object is a BikeStation, or null; with one station
     * added, this is that station.
     */
    static Marker stationMarker(AMap map) {
        for (Marker m : map.getMarkers()) if (m.getObject() instanceof BikeStation && m.isVisible()) return m;
        return null;
    }

    /**
     * Finds the walking route by its first point being the device position; visible polylines
     * starting elsewhere are passed over.
     */
    static Polyline walkRoute(AMap map) {
        for (Polyline p : map.getPolylines()) if (p.isVisible() && p.getPoints().get(0).equals(new LatLng(LAT, LON))) return p;
        return null;
    }
}
