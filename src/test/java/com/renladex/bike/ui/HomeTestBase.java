package com.renladex.bike.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.PlaceRegistry;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.evernote.android.job.v21.PlatformJobService;
import com.renladex.bike.AppTestBase;
import com.renladex.bike.R;
import com.renladex.bike.job.LocationJob;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.ui.home.BikeManager;

import org.junit.After;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home screen jobs: the device is at the seed city's centre, online, and the system runs the app's location job. */
public abstract class HomeTestBase extends AppTestBase {
    static final double LAT = 31.2304, LON = 121.4737;

    @After
    public void resetStandIns() {
        AMapLocationClient.setTestLocation(null);
        PlaceRegistry.clear();
        BikeManager.getInstance().refresh(null, null);
    }

    public static void at(double lat, double lon) {
        AMapLocation l = new AMapLocation("test");
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(20);
        l.setCity("Shanghai");
        l.setCityCode("310100");
        AMapLocationClient.setTestLocation(l);
    }

    /** The home screen at the seed city centre, its bikes and billing rules loaded. */
    static MainActivity startHome() {
        at(LAT, LON);
        MainActivity home = launchHome();
        assertTrue(server.log().toString(), idleUntil(() -> bikeMarker(map(home), "100001") != null && home.getRentaBillingRules() != null, 5000));
        return home;
    }

    /** Starts the home screen as the system would: location allowed, the connectivity state a sticky broadcast, the location job run. */
    public static MainActivity launchHome() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        app().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        runLocationJob();
        return home;
    }

    /** The system runs the location job the app scheduled. */
    static void runLocationJob() {
        for (JobRequest r : JobManager.instance().getAllJobRequestsForTag(LocationJob.TAG)) {
            JobProxy.Common common = new JobProxy.Common(Robolectric.setupService(PlatformJobService.class), new JobCat("test"), r.getJobId());
            JobRequest pending = common.getPendingRequest(true, true);
            if (pending != null) common.executeJobRequest(pending, null);
        }
    }

    /** Lets the screen draw frames for a while (a sliding drawer moves as it is drawn). */
    static void frames(Activity activity) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 30; i++) {
            idle(20);
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    static AMap map(Activity activity) {
        return map(activity.findViewById(R.id.map));
    }

    /** The map of the first map view in the view tree. */
    static AMap map(View view) {
        if (view instanceof MapView) return ((MapView) view).getMap();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            AMap map = map(((ViewGroup) view).getChildAt(i));
            if (map != null) return map;
        }
        return null;
    }

    static Marker bikeMarker(AMap map, String code) {
        for (Marker m : map.getMarkers()) {
            if (m.getObject() instanceof Bike && code.equals(((Bike) m.getObject()).code) && m.isVisible()) return m;
        }
        return null;
    }
}
