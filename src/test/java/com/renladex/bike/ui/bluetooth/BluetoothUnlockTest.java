/*
 * Tests of the Bluetooth unlock flow, plus static helpers other test classes reuse. lockNearby
 * must run before riderAtHome, so the app's Bluetooth client is already the StandInLock when the
 * home screen is built; shake then leads from home through the shake screen, fed an accelerometer
 * event, to the unlock screen. The lock and home controller are kept in statics, and leaveApp, run
 * after each test here and in other classes, closes home and resets the shared location, jobs and
 * bike manager. Tests poll the lock's locked flag, the server's reports and the latest dialog.
 */
package com.renladex.bike.ui.bluetooth;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.evernote.android.job.JobManager;
import com.renladex.bike.AppTestBase;
import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.job.LocationTrackTest;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.ui.unlock.BluetoothUnlockActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.util.Map;

import bikelock.StandInLock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bluetooth unlock against the stand-in lock of bike 200001. */
public class BluetoothUnlockTest extends AppTestBase {
    /**
     * Set by lockNearby and read by the tests, which may also replace its key.
     */
    private static StandInLock lock;
    /**
     * The controller built by riderAtHome; leaveApp destroys it and sets it to null so the next
     * test builds a fresh one.
     */
    private static ActivityController<MainActivity> home;

    @After
    public void standInsBack() {
        leaveApp();
    }

    /** Closes the home screen (so it hears no more app events) and resets the stand-ins' test state. */
    public static void leaveApp() {
        // Null when no home screen was built in this test.
        if (home != null) home.pause().stop().destroy();
        home = null;
        AMapLocationClient.setTestLocation(null);
        // Cancels scheduled jobs so none of them runs in the next test.
        JobManager.instance().cancelAll();
        // BikeManager is a singleton, so its state is reset here for the next test.
        BikeManager.getInstance().refresh(null, null);
    }

    /** The lock of bike 200001 within reach: "GB", one character, then its lock code. */
    public static StandInLock lockNearby(int rssi) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C0:FF:EE:20:00:01");
        shadowOf(device).setName("GB_GB00200001");
        // The key is read from the server through the lambda each time it is asked for, so a test
        // can swap lock.key after this call.
        lock = new StandInLock(device, rssi, () -> server.bikes().blueKey("200001"));
        // The app's Bluetooth client is replaced before any screen uses it.
        MainApplication.bleClient = lock;
        return lock;
    }

    public static AMapLocation fix(double lat, double lon) {
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setCity("Shanghai");
        // Every fix is given Shanghai and its city code, whatever the coordinates.
        fix.setCityCode("310100");
        return fix;
    }

    /** The home screen near the station, with a rider signed in. */
    public static ActivityController<MainActivity> riderAtHome() {
        // The location is set before setup so the home screen's first fix is beside the station.
        AMapLocationClient.setTestLocation(fix(31.2310, 121.4740));
        home = Robolectric.buildActivity(MainActivity.class).setup();
        LocationTrackTest.runJobs(4);
        LocationTrackTest.signIn();
        // Drops the activities started so far, so the next startNext sees only what the test
        // itself starts.
        shadowOf(home.get()).clearNextStartedActivities();
        return home;
    }

    /**
     * The screen went back home (clearing those above it): home comes to the front again and, as
     * on a device, its network receiver gets the sticky connectivity broadcast.
     */
    public static void backHome(ActivityController<MainActivity> home, Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The screen being left must have started MainActivity; that intent is handed to home
        // below.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        app().sendStickyBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        // Home is paused, stopped and restarted and takes the new intent before resuming, as an
        // activity brought back to the front does.
        home.pause().stop().restart().newIntent(intent).resume();
        idle(500);
    }

    /** Rides bike 200001 (shake, unlock) and is back on the home screen, which shows the ride. */
    public static ActivityController<MainActivity> ride200001() {
        StandInLock lock = lockNearby(-50);
        riderAtHome();
        BluetoothUnlockActivity unlock = shake(home);
        // Waits up to 15 s for the lock's locked flag to clear.
        assertTrue(idleUntil(() -> !lock.locked, 15000));
        idle(1500);
        backHome(home, unlock);
        idle(1500);
        return home;
    }

    /** Opens the shake screen from home and closes the first-use help. */
    private static BluetoothShakeActivity shakeScreen(ActivityController<MainActivity> home) {
        home.get().findViewById(R.id.unlock_bt).performClick();
        BluetoothShakeActivity shake = startNext(home.get(), BluetoothShakeActivity.class);
        SensorManager sensors = (SensorManager) shake.getSystemService(Context.SENSOR_SERVICE);
        // The shake screen listens to an accelerometer, which Robolectric's SensorManager has only
        // once one is added.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
        idle(200);
        return shake;
    }

    /** Shakes the phone; the door animation hands on to the unlock screen. */
    public static BluetoothUnlockActivity shake(ActivityController<MainActivity> home) {
        BluetoothShakeActivity shake = shakeScreen(home);
        SensorManager sensors = (SensorManager) shake.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{0, 25, 9.8f}).build());
        idle(1000);
        return startNext(shake, BluetoothUnlockActivity.class);
    }

    private static String dialogTexts() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Empty when no dialog was shown or the latest one is closed, so a poll on it just keeps
        // waiting.
        return d == null || !d.isShowing() ? "" : texts(d.getWindow().getDecorView());
    }

    @Test
    public void shakeFindsTheLockAndOpensItWithTheKeyFromTheServer() {
        lockNearby(-50);
        BluetoothUnlockActivity unlock = shake(riderAtHome());
        assertTrue(idleUntil(() -> !lock.locked, 15000));
        idle(500);
        assertTrue(texts(unlock.getWindow().getDecorView()).contains(unlock.getString(R.string.unlock_success)));
        Map<String, Object> bike = server.bikes().bike("200001");
        assertEquals("Open", bike.get("lockStatus"));
        // The first order on the server is the one this unlock opened, now Confirmed.
        assertEquals("Confirmed", server.bikes().orders.values().iterator().next().status);
    }

    @Test
    public void aReplyOtherThanUnlockedIsReportedAsAnUnlockError() {
        lockNearby(-50);
        // With a key that isn't the server's, the lock's reply is not an unlock, and the app
        // reports it to the server.
        lock.key = () -> "00112233445566778899AABBCCDDEEFF";
        BluetoothUnlockActivity unlock = shake(riderAtHome());
        assertTrue(idleUntil(() -> !server.bikes().reports.isEmpty(), 15000));
        // The report's body carries the lock's reply under Data.
        assertEquals("ff00", ((Map<?, ?>) server.bikes().reports.get(0).get("body")).get("Data"));
        idle(300);
        assertTrue(dialogTexts().contains(unlock.getString(R.string.dialog_unlock_failed)));
        assertTrue(lock.locked);
    }

    @Test
    public void searchListsTheLockWithItsBikeAndUnlocksTheOneChosen() {
        // The lock is found through the search list and its dialog rather than by shaking.
        lockNearby(-60);
        BluetoothShakeActivity shake = shakeScreen(riderAtHome());
        shake.findViewById(R.id.tv_find_bluetooth_self).performClick();
        assertTrue(idleUntil(() -> dialogTexts().contains("200001"), 15000));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_unlock).performClick();
        startNext(shake, BluetoothUnlockActivity.class);
        assertTrue(idleUntil(() -> !lock.locked, 15000));
    }

    @Test
    public void aLockOutsideTheShakeRangeIsNotFoundAndNoCommandIsSent() {
        // At -80 the shake flow finds no device, so no bikeCommands request reaches the server.
        lockNearby(-80);
        BluetoothUnlockActivity unlock = shake(riderAtHome());
        assertTrue(idleUntil(() -> dialogTexts().contains(unlock.getString(R.string.unlock_un_find_device)), 15000));
        assertFalse(server.log().toString().contains("bikeCommands"));
    }
}
