package com.renladex.bike.job;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.PlaceRegistry;
import com.bratarel.loginlib.LoginEntryActivity;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.ui.widget.PasswordEditText;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.evernote.android.job.v21.PlatformJobService;
import com.renladex.bike.AppTestBase;
import com.renladex.bike.R;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.unlock.UnlockBikeActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J40: location updates and track upload while riding. */
public class LocationTrackTest extends AppTestBase {
    static final String MOBILE = "13800000040";

    @After
    public void resetStandIns() {
        AMapLocationClient.setTestLocation(null);
        PlaceRegistry.clear();
    }

    static AMapLocation fix(double lat, double lon) {
        AMapLocation l = new AMapLocation("gps");
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setCity("Shanghai");
        l.setCityCode("310100");
        return l;
    }

    /** Signs the member in through the login screen (the home screen is open). */
    static void signIn(String mobile) {
        LoginEntryActivity login = Robolectric.buildActivity(LoginEntryActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.mobileField)).setText(mobile);
        ((PasswordEditText) login.findViewById(R.id.passwordLayout)).getClearEditText().setText("secret1");
        login.findViewById(R.id.loginClick).performClick();
        boolean ok = idleUntil(() -> LoginLibrary.getInstance().isUserSignedIn() && app().getUserInfo() != null, 10000);
        System.out.println("SIGNIN " + LoginLibrary.getInstance().isUserSignedIn() + " " + app().getUserInfo() + server.log());
        assertTrue(ok);
    }

    /** Lets virtual time pass, then runs the jobs the platform scheduler holds, as the system does. */
    static void runJobs(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        JobScheduler scheduler = app().getSystemService(JobScheduler.class);
        for (JobInfo info : scheduler.getAllPendingJobs()) {
            scheduler.cancel(info.getId());
            JobProxy.Common common = new JobProxy.Common(Robolectric.setupService(PlatformJobService.class), new JobCat("test"), info.getId());
            JobRequest request = common.getPendingRequest(true, false);
            System.out.println("JOB " + info.getId() + " " + request);
            if (request != null) {
                common.markStarting(request);
                common.executeJobRequest(request, null);
            }
        }
        idle(300);
    }

    @Test
    public void fixReachesAppAndMapAndTrackIsUploadedWhileRiding() {
        PlaceRegistry.addPlace("p1", "Shanghai", "", "Shanghai", 31.23, 121.47);
        AMapLocationClient.setTestLocation(fix(31.2310, 121.4740));
        server.addMember(MOBILE, "secret1");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        runJobs(4);
        idle(500);
        signIn(MOBILE);
        System.out.println("APP " + app().getAppLocation() + " " + app().getLastCityInfo());
        for (Marker m : ((MapView) home.findViewById(R.id.map)).getMap().getMarkers()) System.out.println("M " + m.getTitle() + " " + m.getPosition());

        Bike bike = new Bike();
        bike.code = "100001";
        UnlockBikeActivity.launchFrom(home, bike);
        UnlockBikeActivity unlock = startNext(home, UnlockBikeActivity.class);
        idleUntil(() -> false, 2000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        idle(2000);
        System.out.println("TRACKS " + server.bikes().tracks);
        runJobs(4);
        System.out.println("TRACKS " + server.bikes().tracks);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        idle(1000);
        System.out.println("TRACKS " + server.bikes().tracks);
    }
}
