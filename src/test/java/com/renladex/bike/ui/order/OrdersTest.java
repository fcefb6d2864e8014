/*
 * Ends a ride of bike 100001 after 4200 s, moving the bike first so the trip has a distance, and
 * follows the finish screen's order detail, then the trips list and the route screen, checking
 * that each shows the bike, the time and the distance; the trips list is also reached from home.
 * clickRow picks rows by their text.
 */
package com.renladex.bike.ui.order;

import android.view.ViewGroup;

import com.renladex.bike.R;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.RideTestBase;
import com.renladex.bike.ui.bike.BikeFinishActivity;
import com.renladex.bike.ui.bike.RouteDetailActivity;

import org.junit.Test;

import server.BikeApi;

import static org.junit.Assert.assertTrue;

/** The trips list, an order's detail and a trip's route. */
public class OrdersTest extends RideTestBase {

    /**
     * Clicks each child whose texts contain the text, so a text matching several rows clicks them
     * all.
     */
    static void clickRow(ViewGroup rows, String text) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains(text)) rows.getChildAt(i).performClick();
        }
    }

    @Test
    public void finishedRideHasItsDetailTripsAndRoute() {
        MainActivity home = ridingAtHome("100001", 4200);
        server.bikes().moveBike("100001", 31.2331, 121.4737);
        BikeApi.Order ride = lockedByHand("100001");
        // The distance is read from the server's trip, so the checks follow however the server
        // measures the move.
        String distance = ride.trip.get("distance") + " m";
        BikeFinishActivity finish = startNext(home, BikeFinishActivity.class);
        idle(1500);
        clickRow(finish.findViewById(R.id.navigationBar), finish.getString(R.string.bike_finish_orderdetail));
        OrderDetailActivity detail = startNext(finish, OrderDetailActivity.class);
        String shown = texts(detail.getWindow().getDecorView());
        // 4200 s is exactly 70 min, so the ride is in its 71st minute, shown as 1 h 11 min; Paid 3
        // is three started half hours at 1 each.
        assertTrue(shown, shown.contains("100001") && shown.contains("Paid 3") && shown.contains("1 h 11 min") && shown.contains(distance));

        detail.findViewById(R.id.tv_tripdetail).performClick();
        MyOrderActivity trips = startNext(detail, MyOrderActivity.class);
        idle(1500);
        String rows = texts(trips.findViewById(R.id.x_recycler_view));
        assertTrue(rows, rows.contains("Bike 100001") && rows.contains("1 h 11 min") && rows.contains(distance));
        clickRow(trips.findViewById(R.id.x_recycler_view), "100001");
        RouteDetailActivity route = startNext(trips, RouteDetailActivity.class);
        idle(1000);
        shown = texts(route.getWindow().getDecorView());
        assertTrue(shown, shown.contains("100001") && shown.contains("1 h 11 min") && shown.contains(distance));

        home.findViewById(R.id.flOrders).performClick();
        MyOrderActivity all = startNext(home, MyOrderActivity.class);
        idle(1500);
        assertTrue(texts(all.findViewById(R.id.x_recycler_view)).contains("Bike 100001"));
    }
}
