/*
 * Exercises the home screen's side drawer before and after sign-in. Signed out, each member entry
 * is expected to open LoginEntryActivity, while the guide and settings open directly. A member
 * with verification, deposit, a completed ride and one message is then signed in through the real
 * login screen. The drawer must show that member's nickname, badge, distance and calories, and
 * route each entry to its own screen. The second test signs in an unverified member and checks
 * both verification prompts; toggleDrawer is also used by HomeMapTest.
 */
package com.renladex.bike.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bratarel.loginlib.LoginEntryActivity;
import com.bratarel.loginlib.ui.widget.NavigationBar;
import com.bratarel.loginlib.ui.widget.PasswordEditText;
import com.renladex.bike.R;
import com.renladex.bike.ui.faq.UserGuideActivity;
import com.renladex.bike.ui.order.MyOrderActivity;
import com.renladex.bike.ui.user.AuthenticationActivity;
import com.renladex.bike.ui.user.MessageActivity;
import com.renladex.bike.ui.user.MyCreditActivity;
import com.renladex.bike.ui.user.settings.PersonalInfoActivity;
import com.renladex.bike.ui.user.settings.SettingsActivity;
import com.renladex.bike.ui.user.wallet.MyWalletActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;

import server.BikeApi;
import server.Member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home drawer, signed out and signed in. */
public class HomeDrawerTest extends HomeTestBase {
    /**
     * Mobile number of the member created mid-test; signIn always types the password secret1, so
     * addMember must be given the same one.
     */
    static final String MOBILE = "13800000003";

    @Test
    public void drawerShowsTheSummaryAndBadgeAndEachEntryOpensItsScreen() {
        MainActivity home = startHome();
        View drawer = home.findViewById(R.id.main_drawer_layout_drawer);
        // toggleDrawer clicks the navigation bar's left view and then draws frames, since the
        // drawer only slides while it is drawn.
        toggleDrawer(home);
        assertTrue(drawer.isShown());
        // Empties the application's queue of started activities, so each next() below returns the
        // activity started by the click just before it.
        while (next() != null) { }
        // Signed out, every one of these seven entries leads to the login screen instead of its
        // own page.
        for (int id : new int[]{R.id.login_or_register, R.id.avatar, R.id.flWallet, R.id.flpoint, R.id.flOrders, R.id.tvMyInvite, R.id.rl_message}) {
            home.findViewById(id).performClick();
            assertEquals(LoginEntryActivity.class.getName(), next().getComponent().getClassName());
        }
        // The guide and settings need no sign-in; opens clicks the entry and hands the next
        // started activity to startNext with the expected class.
        opens(home, R.id.tvTheUserGuide, UserGuideActivity.class);
        opens(home, R.id.settings, SettingsActivity.class);

        // The member's server record is edited before sign-in, so the drawer's first load after
        // sign-in already sees verification, deposit, order and message.
        server.addMember(MOBILE, "secret1");
        Member me = server.member(MOBILE);
        me.realNameVerified = true;
        me.foregift = 99;
        BikeApi.Order ride = new BikeApi.Order();
        ride.memberId = me.id;
        ride.status = "Completed";
        // completedAt is set 600 000 ms after the order's startedAt, a ten-minute completed ride.
        ride.completedAt = ride.startedAt + 600_000;
        ride.trip = new HashMap<>();
        // The trip's distance of 2500 is what the drawer must show as "2.5" in total_km, alongside
        // 155.4 in burned_Kcal.
        ride.trip.put("distance", 2500);
        server.bikes().orders.put(1L, ride);
        // One message for this member is what the message badge waited for below reflects.
        server.members().sendMessage(MOBILE, "Welcome", "Hello");
        signIn(MOBILE);
        // The nickname becoming shown marks the home screen having taken in the sign-in; the
        // activities started meanwhile are then drained.
        assertTrue(idleUntil(() -> home.findViewById(R.id.tv_nickname).isShown(), 5000));
        while (next() != null) { }
        toggleDrawer(home);
        toggleDrawer(home);
        assertTrue(idleUntil(() -> home.findViewById(R.id.messagebadge).isShown(), 3000));
        assertEquals("User0003", ((TextView) home.findViewById(R.id.tv_nickname)).getText().toString());
        assertEquals("2.5", ((TextView) home.findViewById(R.id.total_km)).getText().toString());
        assertEquals("155.4", ((TextView) home.findViewById(R.id.burned_Kcal)).getText().toString());

        // Signed in, the same entries open their own screens; flOrders and flTrips both lead to
        // MyOrderActivity.
        opens(home, R.id.tvMyCredit2, MyCreditActivity.class);
        opens(home, R.id.avatar, PersonalInfoActivity.class);
        opens(home, R.id.flWallet, MyWalletActivity.class);
        opens(home, R.id.flpoint, MyPointActivity.class);
        opens(home, R.id.flOrders, MyOrderActivity.class);
        opens(home, R.id.flTrips, MyOrderActivity.class);
        opens(home, R.id.tvMyInvite, InviteActivity.class);
        opens(home, R.id.rl_message, MessageActivity.class);
    }

    /** A member not yet verified sees the first step in the drawer; that step and the tip over the map lead to verification. */
    @Test
    public void anUnverifiedMemberIsLedToVerification() {
        MainActivity home = startHome();
        server.addMember(MOBILE, "secret1");
        signIn(MOBILE);
        // Without realNameVerified, need_authentication_container becomes VISIBLE; waiting on it
        // also waits out the sign-in.
        assertTrue(idleUntil(() -> home.findViewById(R.id.need_authentication_container).getVisibility() == View.VISIBLE, 5000));
        while (next() != null) { }
        // The tip over the map, btn_map_top, carries the verification prompt text.
        assertEquals("Verify your identity to ride", ((TextView) home.findViewById(R.id.btn_map_top)).getText().toString());
        // Both the drawer step and the map tip must start AuthenticationActivity.
        for (int id : new int[]{R.id.drawer_need_authentication_click, R.id.btn_map_top}) {
            home.findViewById(id).performClick();
            assertEquals(AuthenticationActivity.class.getName(), next().getComponent().getClassName());
        }
    }

    /**
     * Signs in through the real login screen with the password every member in these tests is
     * created with, returning once the application holds user info or failing after 10 s.
     */
    static void signIn(String mobile) {
        LoginEntryActivity login = Robolectric.buildActivity(LoginEntryActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.mobileField)).setText(mobile);
        ((PasswordEditText) login.findViewById(R.id.passwordLayout)).getClearEditText().setText("secret1");
        // The click only sends the request; user info arrives after the response is handled on the
        // main looper, hence the idle loop below.
        login.findViewById(R.id.loginClick).performClick();
        assertTrue(idleUntil(() -> app().getUserInfo() != null, 10000));
    }

    /** Taps the drawer button and lets the drawer slide. */
    static void toggleDrawer(Activity home) {
        ((NavigationBar) home.findViewById(R.id.navigationBar)).getLeftView().performClick();
        // frames draws the decor view 30 times, 20 ms apart, so the drawer's slide runs to its
        // end.
        frames(home);
    }

    /**
     * The next activity started anywhere in the application, or null when none is queued.
     */
    static Intent next() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /**
     * For entries whose screen opens directly: the click's started activity goes to startNext with
     * the screen class expected.
     */
    static void opens(Activity home, int id, Class<? extends Activity> screen) {
        home.findViewById(id).performClick();
        startNext(home, screen);
    }
}
