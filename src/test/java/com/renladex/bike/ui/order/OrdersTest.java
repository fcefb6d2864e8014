package com.renladex.bike.ui.order;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renladex.bike.R;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.RideTestBase;
import com.renladex.bike.ui.bike.BikeFinishActivity;
import com.renladex.bike.ui.bike.RouteDetailActivity;

import org.junit.Test;

import server.BikeApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J18: the trips list, an order's detail and a trip's route. */
public class OrdersTest extends RideTestBase {

    @Test
    public void finishedRideIsListedWithItsDetailAndRoute() {
        MainActivity home = ridingAtHome("100001", 600);
        server.bikes().moveBike("100001", 31.2331, 121.4737);
        BikeApi.Order ride = server.bikes().lockBike("100001");
        home.findViewById(R.id.flOrders).performClick();
        MyOrderActivity list = startNext(home, MyOrderActivity.class);
        idle(1500);
        String row = texts(list.findViewById(R.id.x_recycler_view));
        assertTrue(row, row.contains("Bike 100001") && row.contains("10 min") && row.contains(ride.trip.get("distance") + " m"));

        View item = ((ViewGroup) list.findViewById(R.id.x_recycler_view)).getChildAt(0);
        for (ViewGroup rv = list.findViewById(R.id.x_recycler_view); !(item instanceof ViewGroup && texts(item).contains("100001")); ) item = rv.getChildAt(1);
        item.performClick();
        RouteDetailActivity route = startNext(list, RouteDetailActivity.class);
        idle(1000);
        String shown = texts(route.getWindow().getDecorView());
        assertTrue(shown, shown.contains("100001") && shown.contains(ride.trip.get("distance") + " m"));
    }
}
