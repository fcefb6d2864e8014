/*
 * Drives the app's location and track upload under Robolectric. A fixed location fix is handed to
 * the location client, the home screen is built, and android-job requests are run by hand, so the
 * location and upload jobs fire on virtual time. Static helpers sign a member in through the login
 * screen, start a ride on bike 100001 and read the track points the server has received; PushTest
 * reuses them, and this class in turn uses PushTest's push helpers to end a ride. The after-test
 * hook clears the fix, the places, every job request and the upload handler's queue, so a polling
 * loop from one test cannot add points in the next.
 */
package com.renladex.bike.job;

import android.app.Service;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.PlaceRegistry;
import com.bratarel.loginlib.LoginEntryActivity;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.ui.widget.PasswordEditText;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.evernote.android.job.v21.PlatformJobService;
import com.renladex.bike.AppTestBase;
import com.renladex.bike.R;
import com.renladex.bike.jpush.PushTest;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.service.AMapLocationService;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.bluetooth.BluetoothUnlockTest;
import com.renladex.bike.ui.unlock.UnlockBikeActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import server.BikeApi;
import server.Member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Location updates and track upload while riding. */
public class LocationTrackTest extends AppTestBase {
    /**
     * Public so that PushTest can look up the same member on the server after signing in through
     * these helpers.
     */
    public static final String MOBILE = "13800000040";

    /**
     * Public and an instance method so that PushTest can call it on a new instance from its own
     * after-test hook.
     */
    @After
    public void resetStandIns() {
        // A null fix leaves the location client with nothing to report in the next test.
        AMapLocationClient.setTestLocation(null);
        PlaceRegistry.clear();
        // Drops every scheduled request, so a later runJobs call does not execute jobs that this
        // test left behind.
        JobManager.instance().cancelAll();
        ReflectionHelpers.setStaticField(UploadTrackJob.class, "mIsUploadTrackPolling", false);
        // A null token matches every callback and message, so any upload tick still queued on this
        // static handler is removed.
        ReflectionHelpers.<Handler>getStaticField(UploadTrackJob.class, "mHandler").removeCallbacksAndMessages(null);
    }

    /** Opens the home screen with the device at the given point in Shanghai and runs the location job. */
    public static MainActivity startHome(double lat, double lon) {
        AMapLocationClient.setTestLocation(BluetoothUnlockTest.fix(lat, lon));
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets 4 seconds of virtual time pass, then runs whatever requests are due, so the
        // location job has run once before the screen is returned.
        runJobs(4);
        return home;
    }

    /** A member who may ride signs in through the login screen. */
    public static void signIn() {
        server.addMember(MOBILE, "secret1");
        Member me = server.member(MOBILE);
        // Long.MAX_VALUE keeps foregiftFreeUntil past any clock value. The credit and real-name
        // flag are set as well, so the member meets the ride checks.
        me.foregiftFreeUntil = Long.MAX_VALUE;
        me.credit = 10;
        me.realNameVerified = true;
        LoginEntryActivity login = Robolectric.buildActivity(LoginEntryActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.mobileField)).setText(MOBILE);
        ((PasswordEditText) login.findViewById(R.id.passwordLayout)).getClearEditText().setText("secret1");
        login.findViewById(R.id.loginClick).performClick();
        // Sign-in answers on other threads, so the looper is pumped for up to 10 s until the
        // library reports a signed-in user and the app holds its user info.
        assertTrue(idleUntil(() -> LoginLibrary.getInstance().isUserSignedIn() && app().getUserInfo() != null, 10000));
        // Zero seconds runs only the requests that are already due, without moving the clock.
        runJobs(0);
    }

    /** Lets virtual time pass, then runs the due android-job requests as the platform's scheduler would. */
    public static void runJobs(long seconds) {
        // The virtual clock is moved first, so that requests whose delay falls within the given
        // seconds are returned as pending below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        // JobProxy.Common needs a service context to run jobs, so the platform job service is
        // created for it.
        Service service = Robolectric.setupService(PlatformJobService.class);
        for (JobRequest r : JobManager.instance().getAllJobRequests()) {
            JobProxy.Common common = new JobProxy.Common(service, new JobCat("test"), r.getJobId());
            // A null result means the library will not run this request now, and it is skipped.
            JobRequest pending = common.getPendingRequest(true, false);
            if (pending != null) {
                // The request is marked as starting before it runs, in the same order the platform
                // service uses.
                common.markStarting(pending);
                common.executeJobRequest(pending, null);
            }
        }
        // Gives the jobs' server requests real time to answer on their threads and the looper time
        // to handle the replies.
        idle(200);
    }

    /** Starts a ride on bike 100001 from the unlock screen, as the bike-code screen hands it on. */
    public static UnlockBikeActivity unlock(MainActivity home) {
        // Only the code is filled in; it is all that launchFrom hands on to the unlock screen
        // here.
        Bike bike = new Bike();
        bike.code = "100001";
        UnlockBikeActivity.launchFrom(home, bike);
        UnlockBikeActivity unlock = startNext(home, UnlockBikeActivity.class);
        // Polls for up to 5 s until the server's first order reports Confirmed, that is, until the
        // unlock has gone through.
        assertTrue(idleUntil(() -> ride() != null && "Confirmed".equals(ride().status), 5000));
        return unlock;
    }

    /**
     * The server is reset before each test and these tests start at most one ride, so the first
     * order in the map is that ride; null means no ride yet.
     */
    public static BikeApi.Order ride() {
        return server.bikes().orders.isEmpty() ? null : server.bikes().orders.values().iterator().next();
    }

    /**
     * idleFor fires work posted with a delay inside the given virtual seconds; the extra 300 ms of
     * real time lets the server replies to that work arrive.
     */
    static void pass(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        idle(300);
    }

    static List<Map<String, Object>> tracks() {
        return server.bikes().tracks;
    }

    /** Waits for uploads in flight, then checks the number of track points the server holds. */
    static void expectTracks(int n) {
        // The wait result is ignored so that a shortfall still fails on the equality check with
        // both counts shown; a count above n also fails there.
        idleUntil(() -> tracks().size() >= n, 3000);
        assertEquals(n, tracks().size());
    }

    static long points(long bikeId) {
        // Values from the server map are read as Number, so the id compares the same whether it
        // was stored as an Integer or a Long.
        return tracks().stream().filter(t -> ((Number) t.get("bikeId")).longValue() == bikeId).count();
    }

    static long bikeId(String code) {
        // The server keeps a bike's id as a string, so it is parsed here.
        return Long.parseLong((String) server.bikes().bike(code).get("id"));
    }

    @Test
    public void fixReachesAppAndHomeMapAndTrackIsUploadedEvery30sWhileRiding() {
        PlaceRegistry.addPlace("sh", "Shanghai", "", "Shanghai", 31.23, 121.47);
        MainActivity home = startHome(31.2310, 121.4740);
        assertEquals(31.2310, app().getAppLocation().getLatitude(), 1e-9);
        assertTrue(idleUntil(() -> app().getLastCityInfo() != null, 5000));
        assertEquals("310100", app().getLastCityInfo().getCityCode());
        assertEquals(31.23, app().getLastCityInfo().getLatitude(), 1e-9);
        Marker me = null;
        // The user's own position is the marker titled "me"; if none is found, the next line fails
        // with a NullPointerException.
        for (Marker m : ((MapView) home.findViewById(R.id.map)).getMap().getMarkers()) if ("me".equals(m.getTitle())) me = m;
        assertEquals(new LatLng(31.2310, 121.4740), me.getPosition());

        signIn();
        unlock(home);
        pass(10);                                   // the unlock screen polls the ride after 10 s
        // These 4 seconds make the upload job that started with the ride due, and it sends the
        // first point.
        runJobs(4);
        expectTracks(1);
        assertEquals(ride().bikeId, ((Number) tracks().get(0).get("bikeId")).longValue());
        // The point carries the fix injected by startHome, so the latitude is 31.2310.
        assertEquals(31.2310, (Double) tracks().get(0).get("latitude"), 1e-9);
        // Another 30 s produces exactly one more point, which gives two in total.
        pass(30);
        expectTracks(2);

        server.bikes().lockBike("100001");              // the rider closes the lock; the server pushes the end
        PushTest.push(PushTest.MESSAGE, PushTest.EXTRA, PushTest.orderPush(ride(), "Completed", true));
        runJobs(4);
        expectTracks(3);           // the last point of the ride
        // Another 90 s would bring three more ticks if the loop were still running; the count
        // stays at 3, so uploading has stopped.
        pass(90);
        expectTracks(3);
    }

    @Test
    public void oneLoopPerBikeAndAMissingFixSkipsOnlyItsPoint() {
        startHome(31.2310, 121.4740);
        signIn();
        long first = bikeId("100001"), second = bikeId("100002");
        // Bike id 0 starts no upload, so no point is sent.
        AMapLocationService.startUploadTrack(app(), 0);
        runJobs(4);
        expectTracks(0);
        AMapLocationService.startUploadTrack(app(), first);
        runJobs(4);
        // A second start for the same bike keeps a single loop, so there is still one point after
        // both starts.
        AMapLocationService.startUploadTrack(app(), first);
        runJobs(4);
        expectTracks(1);
        // Switching to the second bike sends a closing point for the first and an opening point
        // for the second: 1 + 2 gives 3.
        AMapLocationService.startUploadTrack(app(), second);
        runJobs(4);
        expectTracks(3);           // the last point for the first bike, the first for the second
        assertEquals(2, points(first));

        // With no fix, the next 30 s tick skips its point but does not end the loop.
        AMapLocationClient.setTestLocation(null);
        pass(30);
        expectTracks(3);
        // The fix is restored, and the next tick sends point number 4 with the new latitude
        // 31.2320.
        AMapLocationClient.setTestLocation(BluetoothUnlockTest.fix(31.2320, 121.4750));
        pass(30);
        expectTracks(4);
        assertEquals(2, points(second));
        assertEquals(31.2320, (Double) tracks().get(3).get("latitude"), 1e-9);
        // Stopping sends one more point, 5 in total, and the 60 s that follow add none.
        AMapLocationService.stopUploadTrack(app());
        runJobs(4);
        pass(60);
        expectTracks(5);
    }
}
