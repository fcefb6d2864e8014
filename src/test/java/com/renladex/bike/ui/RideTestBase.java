package com.renladex.bike.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.bratarel.loginlib.LoginEntryActivity;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.ui.widget.PasswordEditText;
import com.renladex.bike.AppTestBase;
import com.renladex.bike.R;
import com.renladex.bike.ui.bluetooth.BluetoothShakeActivity;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.ui.unlock.GetBikeCodeActivity;
import com.renladex.bike.ui.unlock.UnlockBikeActivity;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import me.dm7.barcodescanner.zbar.ZBarScannerView;

import server.BikeApi;
import server.Member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ride jobs: a verified member with the deposit paid, signed in on the home screen at the seed city. */
public abstract class RideTestBase extends AppTestBase {
    protected static final String MOBILE = "13900000012";
    protected static ActivityController<MainActivity> homeCtl;

    @After
    public void resetRide() {
        // The event buses outlive the test: a home screen left registered would answer the next test's events.
        if (homeCtl != null) {
            try {
                homeCtl.pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
            }
            homeCtl = null;
        }
        AMapLocationClient.setTestLocation(null);
        BikeManager.getInstance().refresh(null, null);
    }

    protected static Member me() {
        return server.member(MOBILE);
    }

    protected static MainActivity signInAtHome(double credit) {
        shadowOf(app()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.ACCESS_FINE_LOCATION);
        server.addMember(MOBILE, "secret1");
        me().foregift = 99;
        me().credit = credit;
        me().realNameVerified = true;
        AMapLocation here = new AMapLocation("test");
        here.setLatitude(31.2304);
        here.setLongitude(121.4737);
        here.setCity("Shanghai");
        here.setCityCode("310100");
        AMapLocationClient.setTestLocation(here);
        // As on a device, the sticky connectivity broadcast reaches each receiver registered for it.
        app().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        homeCtl = Robolectric.buildActivity(MainActivity.class).setup();
        idle(300);
        HomeTestBase.runLocationJob();
        idle(500);
        LoginEntryActivity login = Robolectric.buildActivity(LoginEntryActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.mobileField)).setText(MOBILE);
        ((PasswordEditText) login.findViewById(R.id.passwordLayout)).getClearEditText().setText("secret1");
        login.findViewById(R.id.loginClick).performClick();
        assertTrue(idleUntil(() -> LoginLibrary.getInstance().isUserSignedIn() && app().getUserInfo() != null, 10000));
        idle(1000);
        return homeCtl.get();
    }

    /** The home screen goes to the background while another screen is on top. */
    protected static void leaveHome() {
        homeCtl.pause().stop();
    }

    /** Back on the home screen (the screens above it closed). */
    protected static MainActivity backHome() {
        homeCtl.newIntent(new Intent()).restart().resume();
        idle(1500);
        return homeCtl.get();
    }

    /** Home's unlock button, the shake screen's "enter bike code": the scanner with its code entry. */
    protected static GetBikeCodeActivity openScanner(MainActivity home) {
        home.findViewById(R.id.unlock_bt).performClick();
        leaveHome();
        BluetoothShakeActivity shake = startNext(home, BluetoothShakeActivity.class);
        idle(300);
        shake.findViewById(R.id.tv_input_bikecode).performClick();
        idle(100);
        GetBikeCodeActivity scanner = startNext(shake, GetBikeCodeActivity.class);
        idle(600);
        return scanner;
    }

    /** The unlock screen the scanner opened, once it has waited for the bike to open (it polls every 10 s). */
    protected static UnlockBikeActivity unlocked(Activity scanner) {
        idleUntil(() -> shadowOf(scanner).peekNextStartedActivity() != null, 5000);
        UnlockBikeActivity unlock = startNext(scanner, UnlockBikeActivity.class);
        assertTrue(idleUntil(() -> openOrder() != null, 5000));
        idle(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        String done = unlock.getString(R.string.title_unlock_success);
        assertTrue(idleUntil(() -> texts(unlock.getWindow().getDecorView()).contains(done), 5000));
        // then it takes the rider back to the home screen
        assertTrue(idleUntil(() -> shadowOf(unlock).peekNextStartedActivity() != null, 3000));
        assertEquals(MainActivity.class.getName(), shadowOf(unlock).getNextStartedActivity().getComponent().getClassName());
        return unlock;
    }

    /** Signs in, unlocks the bike by a scanned code and returns home with the ride started the given seconds ago. */
    protected static MainActivity ridingAtHome(String code, long secondsAgo) {
        GetBikeCodeActivity scanner = openScanner(signInAtHome(10));
        assertTrue(ZBarScannerView.scan(code));
        unlocked(scanner);
        BikeApi.Order ride = openOrder();
        ride.startedAt -= secondsAgo * 1000;
        String startedAt = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").format(new java.util.Date(ride.startedAt));
        ride.trip.put("startedAt", startedAt);
        ride.bill.put("startedAt", startedAt);
        MainActivity home = backHome();
        idle(2500);
        return home;
    }

    /** Lets the app run in short steps until the condition holds (at most about the given time). */
    protected static boolean waitFor(java.util.function.BooleanSupplier condition, long millis) {
        for (long waited = 0; !condition.getAsBoolean(); waited += 200) {
            if (waited > millis) return false;
            idle(200);
        }
        return true;
    }

    /** The rider closed the lock by hand: the server ends the ride and pushes the order's end to the app. */
    protected static BikeApi.Order lockedByHand(String code) {
        BikeApi.Order ride = server.bikes().lockBike(code);
        app().sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").addCategory(app().getPackageName())
                .putExtra("cn.jpush.android.EXTRA", "{\"kind\":\"Order\",\"data\":{\"id\":\"" + ride.id
                        + "\",\"status\":\"Completed\",\"bikeId\":\"" + ride.bikeId + "\",\"bikeLocked\":true}}"));
        idle(3000);
        return ride;
    }

    /** The member's latest order on the server that is not closed. */
    protected static BikeApi.Order openOrder() {
        BikeApi.Order open = null;
        for (BikeApi.Order o : server.bikes().orders.values()) {
            if ("Pending".equals(o.status) || "Confirmed".equals(o.status)) open = o;
        }
        return open;
    }
}
