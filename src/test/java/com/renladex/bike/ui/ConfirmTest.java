/*
 * Reserves bike 100001 from the home panel. The sign-in, order and member helpers come from
 * RideTestBase. With the Day package chosen, the booking goes through a confirmation screen that
 * shows the price and balance, and confirming creates a Pending order and takes the price from the
 * credit. A balance below the price disables the confirm button. A plain reservation starts the
 * countdown on the home panel and can be cancelled through a dialog.
 */
package com.renladex.bike.ui;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.renladex.bike.R;
import com.renladex.bike.model.response.RentalBillingRules;
import com.renladex.bike.ui.home.BikeManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import server.BikeApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reserve a bike from the home panel; a package is confirmed on its own screen; the countdown. */
public class ConfirmTest extends RideTestBase {

    /** Signs in and picks bike 100001 on the map, with the package rule chosen (as the scanner's package list does) or not. */
    static MainActivity bikeChosen(double credit, boolean dayPackage) {
        MainActivity home = signInAtHome(credit);
        AMap map = ((MapView) home.findViewById(R.id.map)).getMap();
        // The server log is the failure message, so a bike that never appears shows which requests
        // were made.
        assertTrue(server.log().toString(), waitFor(() -> HomeTestBase.bikeMarker(map, "100001") != null, 10000));
        map.clickMarker(HomeTestBase.bikeMarker(map, "100001"));
        // Lets the bike panel open and load the billing rules before a rule is chosen.
        idle(1500);
        if (dayPackage) {
            // The rule is set on the shared manager directly, the way the scanner's package list
            // would set it.
            BikeManager.getInstance().setCurRentalBillingRule(RentalBillingRules.getRentalBillingRule(home.getRentaBillingRules().items, "Day"));
        }
        return home;
    }

    static BikeConfirmActivity confirmScreen(MainActivity home) {
        home.findViewById(R.id.btn_subscribe).performClick();
        leaveHome();
        idle(300);
        BikeConfirmActivity confirm = startNext(home, BikeConfirmActivity.class);
        idle(300);
        return confirm;
    }

    @Test
    public void packageIsConfirmedThenCountsDown() {
        MainActivity home = bikeChosen(20, true);
        BikeConfirmActivity confirm = confirmScreen(home);
        String shown = texts(confirm.getWindow().getDecorView());
        // A credit of 20 against the package price of 10 is shown on the screen.
        assertTrue(shown, shown.contains("100001") && shown.contains("Price: 10") && shown.contains("Balance: 20"));

        confirm.findViewById(R.id.btn_confirm).performClick();
        assertTrue(idleUntil(confirm::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        BikeApi.Order order = openOrder();
        assertEquals("Pending", order.status);
        assertEquals("Day", order.billingCode);
        // Confirming takes the price from the credit: 20 - 10 = 10.
        assertEquals(10, me().credit, 0);

        home = backHome();
        String panel = texts(home.findViewById(R.id.top_subscribe_view));
        // Back home, the panel shows the countdown at 00:14: and the package cancel text.
        assertTrue(panel, panel.contains("00:14:") && panel.contains(home.getString(R.string.home_top_order_cancel_packet)));
    }

    @Test
    public void packageNeedsTheBalanceToCoverIt() {
        BikeConfirmActivity confirm = confirmScreen(bikeChosen(5, true));
        assertFalse(confirm.findViewById(R.id.btn_confirm).isEnabled());
        // The balance text is longer than the bare label, so something beyond the label is shown
        // when a balance of 5 cannot cover a price of 10.
        assertTrue(((TextView) confirm.findViewById(R.id.tv_wallet_balance)).getText().length()
                > confirm.getString(R.string.P1_6_S1_4).length());
    }

    @Test
    public void reservationCountsDownAndCanBeCancelled() {
        MainActivity home = bikeChosen(10, false);
        home.findViewById(R.id.btn_subscribe).performClick();
        // Without a package rule, the button books straight from the home panel and no
        // confirmation screen opens.
        assertTrue(idleUntil(() -> openOrder() != null, 5000));
        idle(1500);
        String panel = texts(home.findViewById(R.id.top_subscribe_view));
        assertTrue(panel, panel.contains("00:14:"));

        BikeApi.Order order = openOrder();
        // A second press on the same button, while the order is open, asks to cancel the
        // reservation.
        home.findViewById(R.id.btn_subscribe).performClick();
        idle(1000);
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.llloginsdk_ok).performClick();
        assertTrue(idleUntil(() -> "Cancelled".equals(order.status), 5000));
        idle(1000);
        // Once the server reports the order as Cancelled, the countdown leaves the top panel.
        assertFalse(texts(home.findViewById(R.id.home_top)).contains("00:14:"));
    }
}
